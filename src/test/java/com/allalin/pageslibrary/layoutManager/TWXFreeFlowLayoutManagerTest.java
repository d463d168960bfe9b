/*
 * Checks TWXFreeFlowLayoutManager on a plain RecyclerView. setUp describes 20 boxes in two 100 px
 * columns with TWXLayoutData, and the manager places the attached children at those boxes.
 * layout() repeats measure and layout at 200 x 300 after any change, while attached() and child()
 * read back which positions have views and where they sit. The tests cover which boxes are
 * rendered, scaling, scroll limits and reset.
 */
package com.allalin.pageslibrary.layoutManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TWXFreeFlowLayoutManagerTest {
    private RecyclerView list;
    private TWXFreeFlowLayoutManager manager;

    /**
     * A 200 x 300 list of 20 cells in two columns of 100 x 100, starting at the top spacing of 10
     * as the collection calculators place them; the last cell keeps on screen. Decorations take
     * 5 px of each side.
     */
    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new RecyclerView(activity);
        manager = new TWXFreeFlowLayoutManager(0, activity); // 0: scrolls vertically
        // The tests treat 10 as the top spacing and 20 as the bottom spacing when checking where
        // scrolling stops.
        manager.setSpacing(10, 20, 0, 0);
        // Boxes up to 100 px beyond the view are laid out too, which is why rows with tops up to
        // 310 are attached in a 300 px view.
        manager.setExtraRenderSpace(100);
        list.setLayoutManager(manager);
        list.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every child view is its box shrunk by 5 px on each side. For example, cell 3's
                // box 100..200 x 110..210 gives a view at 105..195 x 115..205.
                outRect.set(5, 5, 5, 5);
            }
        });
        List<TWXLayoutData> data = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            // Integer division pairs cells into rows: cell 7 is in row 3, with top 310, bottom 410
            // and left 100.
            double top = 10 + (i / 2) * 100;
            double left = (i % 2) * 100;
            // Only cell 19 gets true for the last argument, the keep-on-screen flag.
            data.add(new TWXLayoutData(String.valueOf(i), top, top + 100, left, left + 100, i == 19));
        }
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Plain empty views; only their positions matter.
                return new RecyclerView.ViewHolder(new View(parent.getContext())) {};
            }
            @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {}
            // Must equal the 20 layout entries, one box per adapter position.
            @Override public int getItemCount() { return 20; }
        });
        manager.setLayoutData(data);
        layout();
    }

    private void layout() {
        list.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                     View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 200, 300);
    }

    private TreeSet<Integer> attached() {
        TreeSet<Integer> positions = new TreeSet<>();
        // A TreeSet sorts the positions, so the comparison does not depend on child order.
        for (int i = 0; i < list.getChildCount(); i++) positions.add(list.getChildAdapterPosition(list.getChildAt(i)));
        return positions;
    }

    private View child(int position) {
        return list.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void placesCellsAtTheirBoxesWithinTheRenderSpace() {
        // Rows meeting the view plus 100 px below it (tops 10..310), and the keep-on-screen cell.
        assertEquals(new TreeSet<>(List.of(0, 1, 2, 3, 4, 5, 6, 7, 19)), attached());
        // The box is the decorated bound: the cell itself is the box less the decoration.
        View cell = child(3);
        assertEquals(new Rect(105, 115, 195, 205), new Rect(cell.getLeft(), cell.getTop(), cell.getRight(), cell.getBottom()));
        // Content edges: the first top is 10, the last bottom is 10 + 10 * 100 = 1010, and the
        // right edge is 2 * 100 = 200.
        assertEquals(10, manager.getFirstHeightItemTop());
        assertEquals(1010, manager.getLastHeightItemBottom());
        assertEquals(200, manager.getLastWidthItemRight());

        // At scale 2 every coordinate doubles. Cell 1's box 100..200 x 10..110 becomes 200..400 x
        // 20..220, which gives 205..395 x 25..215 after the 5 px decoration.
        manager.setScale(2.0);
        layout();
        cell = child(1);
        assertEquals(new Rect(205, 25, 395, 215), new Rect(cell.getLeft(), cell.getTop(), cell.getRight(), cell.getBottom()));
    }

    @Test
    public void scrollingMovesTheBoxesWithinTheSpacing() {
        assertTrue(manager.isVerticalBegin());
        assertFalse(manager.canScrollHorizontally());
        // The last edge stops at the bottom spacing: 1010 + 20 - 300 = 730 px of scroll.
        list.scrollBy(0, 5000);
        // After 730 px the first top is 10 - 730 = -720 and the last bottom is 1010 - 730 = 280,
        // which is 20 above the view's bottom.
        assertEquals(-720, manager.getFirstHeightItemTop());
        assertEquals(280, manager.getLastHeightItemBottom());
        // Scrolling shifts the stored layout boxes themselves, not only the child views.
        assertEquals(-720, manager.getLayoutData().get(0).getTop(1.0));
        assertTrue(manager.isVerticalEnd());
        assertFalse(manager.isVerticalBegin());
        // The 100 px of extra space also applies above the view: row 6 at -120..-20 stays
        // attached, while row 5 at -220..-120 is dropped.
        assertEquals(new TreeSet<>(List.of(12, 13, 14, 15, 16, 17, 18, 19)), attached());
        // Back up, the first edge stops at the top spacing.
        list.scrollBy(0, -5000);
        assertEquals(10, manager.getFirstHeightItemTop());
        assertTrue(manager.isVerticalBegin());
        // A reset puts every box back where it started.
        list.scrollBy(0, 300);
        // reset restores the starting boxes even after the 300 px scroll.
        manager.reset();
        assertEquals(10, manager.getLayoutData().get(0).getTop(1.0));
    }
}
