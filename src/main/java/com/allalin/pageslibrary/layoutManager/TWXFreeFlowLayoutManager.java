/*
 * A RecyclerView layout manager that places items at free boxes from a shared list of
 * TWXLayoutData rather than in rows or columns. Zooming, scrolling, reset and setInitialOffset all
 * shift those data objects in place, and each change ends in requestLayout or fill. fill reads the
 * boxes at the current scale, measures and places the views in range, and records on each data
 * object whether it is visible and which view holds it. The scroll limits come from the outermost
 * box edges and the spacing on each side.
 */
package com.allalin.pageslibrary.layoutManager;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Places each item at the box of its TWXLayoutData (same index as the adapter position), in
 * unscaled units times the scale. Scrolling moves the layout data itself, so the data always
 * holds the current on-screen boxes. Scroll direction: 0 vertical, 1 horizontal, 2 both, 3 none.
 */
public class TWXFreeFlowLayoutManager extends RecyclerView.LayoutManager {

    private int scrollDirection;
    private double scale = 1.0;
    @Nullable
    private List<? extends TWXLayoutData> layoutData;
    /**
     * Margin in pixels around the view within which items are still laid out; changing it takes
     * effect at the next fill, as no relayout is requested.
     */
    private int extraRenderSpace;
    private int spacingTop;
    private int spacingBottom;
    private int spacingLeft;
    private int spacingRight;
    // Offset of the last setInitialOffset in unscaled units; reset returns to it
    private double initialDx;
    private double initialDy;
    private final Rect insets = new Rect();

    public TWXFreeFlowLayoutManager(int scrollDirection, @Nullable Context context) {
        this.scrollDirection = scrollDirection;
    }

    public int getScrollDirection() {
        return scrollDirection;
    }

    public void setScrollDirection(int scrollDirection) {
        this.scrollDirection = scrollDirection;
        requestLayout();
    }

    public double getScale() {
        return scale;
    }

    /**
     * Unlike rescale, the boxes are not moved, so the content grows or shrinks around the view's
     * top-left corner.
     */
    public void setScale(double scale) {
        this.scale = scale;
        requestLayout();
    }

    @Nullable
    public List<? extends TWXLayoutData> getLayoutData() {
        return layoutData;
    }

    public void setLayoutData(@Nullable List<? extends TWXLayoutData> layoutData) {
        // The list is held by reference; scroll and zoom steps change its elements in place, so
        // whoever passed it sees the moved boxes.
        this.layoutData = layoutData;
        requestLayout();
    }

    public void setExtraRenderSpace(int extraRenderSpace) {
        this.extraRenderSpace = extraRenderSpace;
    }

    public void setSpacing(int top, int bottom, int left, int right) {
        spacingTop = top;
        spacingBottom = bottom;
        spacingLeft = left;
        spacingRight = right;
        requestLayout();
    }

    public int getSpacingTop() {
        return spacingTop;
    }

    public int getSpacingBottom() {
        return spacingBottom;
    }

    public int getSpacingLeft() {
        return spacingLeft;
    }

    public int getSpacingRight() {
        return spacingRight;
    }

    /**
     * Moves every box to its original place plus the given pixel offset at the current scale.
     */
    public void setInitialOffset(int dx, int dy) {
        // Stored in unscaled units so that a reset after a later zoom keeps the same content
        // offset: dx 100 at scale 2 stores 50.
        initialDx = dx / scale;
        initialDy = dy / scale;
        reset();
    }

    /**
     * Puts every box back at its original place plus the initial offset.
     */
    public void reset() {
        if (layoutData != null) {
            for (TWXLayoutData data : layoutData) data.updateDataFromOrig(initialDx, initialDy);
        }
        requestLayout();
    }

    /**
     * Adds factor to the scale and moves the boxes so the content under the focus point stays put.
     */
    public void rescale(double factor, float focusX, float focusY) {
        // The factor is added, not multiplied: factor 0.5 at scale 1 gives 1.5.
        double newScale = scale + factor;
        if (layoutData != null) {
            // A focus point stays fixed when the boxes move by focus/newScale minus focus/scale;
            // with focusX 300 and scale 1 to 1.5 that is 200 minus 300, so boxes move 100 units
            // left and (300 − 100) × 1.5 puts the same content back at 300.
            double dx = focusX / newScale - focusX / scale;
            double dy = focusY / newScale - focusY / scale;
            for (TWXLayoutData data : layoutData) data.updateData(dx, dy);
        }
        scale = newScale;
        requestLayout();
    }

    /** Smallest top of all boxes in pixels, 0 without data. */
    public int getFirstHeightItemTop() {
        int value = Integer.MAX_VALUE;
        if (layoutData != null) for (TWXLayoutData data : layoutData) value = Math.min(value, data.getTop(scale));
        return value == Integer.MAX_VALUE ? 0 : value;
    }

    public int getFirstWidthItemLeft() {
        int value = Integer.MAX_VALUE;
        if (layoutData != null) for (TWXLayoutData data : layoutData) value = Math.min(value, data.getLeft(scale));
        return value == Integer.MAX_VALUE ? 0 : value;
    }

    /** Largest bottom of all boxes in pixels, 0 without data. */
    public int getLastHeightItemBottom() {
        int value = Integer.MIN_VALUE;
        if (layoutData != null) for (TWXLayoutData data : layoutData) value = Math.max(value, data.getBottom(scale));
        return value == Integer.MIN_VALUE ? 0 : value;
    }

    public int getLastWidthItemRight() {
        int value = Integer.MIN_VALUE;
        if (layoutData != null) for (TWXLayoutData data : layoutData) value = Math.max(value, data.getRight(scale));
        return value == Integer.MIN_VALUE ? 0 : value;
    }

    // Scroll range from the current position: content may move until its first edge reaches the
    // leading spacing and its last edge the trailing spacing; content that fits does not move.
    private int minScrollY() {
        // Negative when content starts above the top spacing: a first top of −250 with spacing 20
        // gives −270, the furthest dy may go upward, which brings that top to exactly 20.
        return Math.min(getFirstHeightItemTop() - spacingTop, 0);
    }

    private int maxScrollY() {
        // A last bottom of 1500, spacing 20 and height 1000 give 520, the furthest dy may go down;
        // content shorter than the view gives 0.
        return Math.max(getLastHeightItemBottom() + spacingBottom - getHeight(), 0);
    }

    private int minScrollX() {
        return Math.min(getFirstWidthItemLeft() - spacingLeft, 0);
    }

    private int maxScrollX() {
        return Math.max(getLastWidthItemRight() + spacingRight - getWidth(), 0);
    }

    public boolean isVerticalBegin() {
        // The minimum is never positive, so 0 means the first top already lies at or below the top
        // spacing.
        return minScrollY() == 0;
    }

    public boolean isVerticalEnd() {
        return maxScrollY() == 0;
    }

    public boolean isHorizontalBegin() {
        return minScrollX() == 0;
    }

    public boolean isHorizontalEnd() {
        return maxScrollX() == 0;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollVertically() {
        return scrollDirection == 0 || scrollDirection == 2;
    }

    @Override
    public boolean canScrollHorizontally() {
        return scrollDirection == 1 || scrollDirection == 2;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The requested dy is clamped into the range from minScrollY to maxScrollY, so dy 600 with
        // a maximum of 520 scrolls 520; RecyclerView takes the returned amount as the distance
        // actually scrolled.
        int scrolled = Math.max(minScrollY(), Math.min(dy, maxScrollY()));
        if (scrolled != 0) {
            // Boxes move against the scroll and in unscaled units, so scrolling 100 pixels at
            // scale 2 moves them up by 50.
            for (TWXLayoutData data : layoutData) data.updateData(0.0, -scrolled / scale);
            fill(recycler, state);
        }
        return scrolled;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = Math.max(minScrollX(), Math.min(dx, maxScrollX()));
        if (scrolled != 0) {
            for (TWXLayoutData data : layoutData) data.updateData(-scrolled / scale, 0.0);
            fill(recycler, state);
        }
        return scrolled;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Every layout pass rebuilds all children from the boxes; no anchor or earlier position is
        // kept, as the data already holds the scrolled places.
        fill(recycler, state);
    }

    /**
     * Lays out the items whose box meets the view grown by the extra render space on each side,
     * plus every keep-on-screen item; all others are recycled. Each box is the item's decorated
     * bounds, so decoration offsets come out of the view's own size.
     */
    private void fill(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // All children go to the scrap first so each fill starts empty; views needed again come
        // back from the scrap, and what is left there is recycled at the end.
        detachAndScrapAttachedViews(recycler);
        // Only positions present both in the adapter and in the layout data are laid out; extra
        // entries on either side are ignored.
        int count = layoutData == null ? 0 : Math.min(state.getItemCount(), layoutData.size());
        for (int i = 0; i < count; i++) {
            TWXLayoutData data = layoutData.get(i);
            int left = data.getLeft(scale);
            int top = data.getTop(scale);
            int right = data.getRight(scale);
            int bottom = data.getBottom(scale);
            // Visibility uses the bare view bounds, before the extra render space widens them; a
            // box that only touches an edge counts as outside.
            data.setVisible(right > 0 && left < getWidth() && bottom > 0 && top < getHeight());
            boolean inRenderSpace = right > -extraRenderSpace && left < getWidth() + extraRenderSpace
                    && bottom > -extraRenderSpace && top < getHeight() + extraRenderSpace;
            if (!inRenderSpace && !data.isKeepOnScreen()) {
                // Items out of range drop their view reference, so the data does not keep pointing
                // at a view that may be recycled for another position.
                data.setV(null);
                continue;
            }
            View view = recycler.getViewForPosition(i);
            addView(view);
            // The decoration insets are taken off the box before measuring, so a 10-pixel top
            // inset leaves a 200-pixel box a view 190 pixels high; negative sizes become 0.
            calculateItemDecorationsForChild(view, insets);
            view.measure(
                    View.MeasureSpec.makeMeasureSpec(Math.max(right - left - insets.left - insets.right, 0), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(Math.max(bottom - top - insets.top - insets.bottom, 0), View.MeasureSpec.EXACTLY));
            layoutDecorated(view, left, top, right, bottom);
            data.setV(view);
        }
        // The scrap list is copied because removing views changes it during the loop.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(recycler.getScrapList())) {
            removeAndRecycleView(holder.itemView, recycler);
        }
    }
}
