/*
 * Clips the normal ImageView drawing to a rounded rectangle the size of the view. Setting the
 * radius triggers a redraw, and drawing with no radius or no size falls back to the plain
 * ImageView path.
 */
package io.dcloud.H57C6F73B.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn inside a rounded rectangle. The corner radius is in pixels and is capped at
 * half the shorter side, so a large value (the callers use 100 for avatars) gives a circle.
 */
public class RoundedImageView extends ImageView {
    /**
     * The default of 0 means no clipping at all.
     */
    private float cornerRadius;
    /**
     * The path and rectangle are reused across draws, so onDraw allocates nothing.
     */
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cornerRadius > 0 && getWidth() > 0 && getHeight() > 0) {
            // For an 80 × 60 view with radius 100, the cap is 60 / 2 = 30, which gives round ends.
            float radius = Math.min(cornerRadius, Math.min(getWidth(), getHeight()) / 2f);
            rect.set(0, 0, getWidth(), getHeight());
            clipPath.reset();
            clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
            // Save and restore limit the clip to this view's own drawing.
            canvas.save();
            canvas.clipPath(clipPath);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }
}
