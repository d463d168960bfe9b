// Stands in for material-menu's com.balysv.materialmenu.MaterialMenuDrawable (not served by a
// registry): a toolbar icon of three strokes in one colour that shows a menu state (burger, arrow,
// X or check) and moves from one state to another over the transformation duration.
package com.balysv.materialmenu;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class MaterialMenuDrawable extends Drawable {
    public enum IconState { BURGER, ARROW, X, CHECK }

    public enum Stroke {
        /**
         * Only REGULAR (3 dp) is defined in this stub; the library's Stroke also offers THIN (2
         * dp) and EXTRA_THIN (1 dp).
         */
        REGULAR(3);

        final int dp;

        Stroke(int dp) {
            this.dp = dp;
        }
    }

    // Per state (in IconState's order) three strokes on a 24 x 24 grid: x1, y1, x2, y2 each.
    private static final float[][] STROKES = {
            {3, 6, 21, 6, 3, 12, 21, 12, 3, 18, 21, 18},
            {4, 12, 11, 5, 4, 12, 20, 12, 4, 12, 11, 19},
            {5, 5, 19, 19, 12, 12, 12, 12, 5, 19, 19, 5},
            {4, 13, 9, 18, 9, 18, 9, 18, 9, 18, 20, 6},
    };

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;
    private IconState from = IconState.BURGER;
    private IconState state = IconState.BURGER;
    private float fraction = 1f;
    private int duration = 800;
    private ValueAnimator animator;

    public MaterialMenuDrawable(Context context, int color, Stroke stroke) {
        float density = context.getResources().getDisplayMetrics().density;
        size = Math.round(24 * density);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(stroke.dp * density);
    }

    public IconState getIconState() {
        return state;
    }

    public void setIconState(IconState iconState) {
        if (animator != null) animator.cancel();
        from = state = iconState;
        fraction = 1f;
        invalidateSelf();
    }

    public void setTransformationDuration(int duration) {
        this.duration = duration;
    }

    public void animateIconState(IconState iconState) {
        if (animator != null) animator.cancel();
        from = state;
        state = iconState;
        fraction = 0f;
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(duration);
        animator.addUpdateListener(a -> {
            fraction = (float) a.getAnimatedValue();
            invalidateSelf();
        });
        animator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float scale = Math.min(b.width(), b.height()) / 24f;
        float[] p = STROKES[from.ordinal()], q = STROKES[state.ordinal()], at = new float[12];
        for (int i = 0; i < 12; i++) at[i] = (p[i] + (q[i] - p[i]) * fraction) * scale + (i % 2 == 0 ? b.left : b.top);
        for (int i = 0; i < 12; i += 4) canvas.drawLine(at[i], at[i + 1], at[i + 2], at[i + 3], paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
