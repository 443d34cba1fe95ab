/*
 * A custom view whose mark, from 0 to 10, drives both drawing and touch. onMeasure sizes the view
 * for five stars plus gaps. onDraw paints each star grey and then clips the orange fill to the
 * part of the star the mark covers. onTouchEvent maps the touch x to a star index and half.
 * setMark clamps and redraws without calling the listener, while a touch that changes the mark
 * notifies it.
 */
package io.dcloud.H57C6F73B.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of five stars for a score from 0 to 10: a whole star is worth 2 points, a half star 1.
 * A touch sets the mark and tells the listener.
 */
public class Star extends View {
    private static final int STAR_COUNT = 5;
    /**
     * Two points per star gives a maximum of 10.
     */
    private static final int MAX_MARK = STAR_COUNT * 2;

    private float mark = 0f;
    private int starSize;
    private int starDistance;
    private OnStarChangeListener onStarChangeListener;
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();

    public Star(Context context) {
        this(context, null);
    }

    public Star(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Star(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        // The star size and gap are fixed in dp and converted once with the screen density. At
        // density 2 this gives 42 px and 12 px.
        starSize = (int) (21 * density);
        starDistance = (int) (6 * density);
        emptyPaint.setColor(Color.parseColor("#DDDDDD"));
        fillPaint.setColor(Color.parseColor("#F5A623"));
    }

    public interface OnStarChangeListener {
        /**
         * The mark is passed boxed as a Float.
         */
        void onStarChange(Float mark);
    }

    public void setStarChangeLister(OnStarChangeListener onStarChangeListener) {
        this.onStarChangeListener = onStarChangeListener;
    }

    public float getMark() {
        return mark;
    }

    public int getIntMark() {
        // Math.round rounds halves up, so 7.5 gives 8.
        return Math.round(mark);
    }

    public void setMark(float mark) {
        // The value is clamped to 0 to 10, so 12 becomes 10 and −1 becomes 0. The listener is not
        // called.
        this.mark = Math.max(0, Math.min(MAX_MARK, mark));
        invalidate();
    }

    public void setStarDistance(int starDistance) {
        // Negative gaps become 0. Layout is requested only when the value actually changes.
        starDistance = Math.max(0, starDistance);
        if (this.starDistance != starDistance) {
            this.starDistance = starDistance;
            requestLayout();
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At density 2 the natural width is 5 × 42 + 4 × 12 = 258 px plus padding. resolveSize
        // still yields to an exact or smaller spec.
        int w = getPaddingLeft() + getPaddingRight() + STAR_COUNT * starSize + (STAR_COUNT - 1) * starDistance;
        int h = getPaddingTop() + getPaddingBottom() + starSize;
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Any extra height is split evenly above and below the star row.
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - starSize) / 2f;
        for (int i = 0; i < STAR_COUNT; i++) {
            float left = getPaddingLeft() + i * (starSize + starDistance);
            buildStar(left, top);
            canvas.drawPath(starPath, emptyPaint);
            // Star i covers marks 2i to 2i + 2. With mark 7, star 3 gets (7 − 6) / 2 = 0.5, a half
            // fill, and star 4 gets 0.
            float fill = Math.max(0, Math.min(2, mark - 2 * i)) / 2f;
            if (fill > 0) {
                canvas.save();
                // Clipping to the left part of the star's box draws only the filled fraction.
                canvas.clipRect(left, top, left + starSize * fill, top + starSize);
                canvas.drawPath(starPath, fillPaint);
                canvas.restore();
            }
        }
    }

    private void buildStar(float left, float top) {
        starPath.reset();
        // The centre sits 5% below the box middle, which lowers the shape within its box.
        float r = starSize / 2f, cx = left + r, cy = top + r * 1.05f;
        for (int p = 0; p < 10; p++) {
            // Ten points are placed 36° apart, starting straight up. Even points lie on the outer
            // radius and odd points at 0.45 of it, forming five tips.
            double a = Math.PI / 5 * p - Math.PI / 2;
            float rr = p % 2 == 0 ? r : r * 0.45f;
            float x = (float) (cx + rr * Math.cos(a)), y = (float) (cy + rr * Math.sin(a));
            if (p == 0) starPath.moveTo(x, y);
            else starPath.lineTo(x, y);
        }
        starPath.close();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float x = event.getX() - getPaddingLeft();
                // The index is clamped, so touches left of the first star count as star 0 and
                // touches past the end count as the last star.
                int i = Math.max(0, Math.min(STAR_COUNT - 1, (int) (x / (starSize + starDistance))));
                float offset = x - i * (starSize + starDistance);
                // The left half of a star gives an odd mark and anything further, including the
                // gap, gives an even mark. With 42 px stars and 12 px gaps, x = 70 gives i = 1 and
                // offset 16, which is under 21, so the mark is 3. A touch never produces 0.
                float newMark = 2 * i + (offset < starSize / 2f ? 1 : 2);
                if (newMark != mark) {
                    mark = newMark;
                    invalidate();
                    if (onStarChangeListener != null) {
                        onStarChangeListener.onStarChange(mark);
                    }
                }
                // Returning true for DOWN is what makes the following MOVE and UP events arrive.
                return true;
        }
        // Other actions, such as CANCEL, go to the default handling.
        return super.onTouchEvent(event);
    }
}
