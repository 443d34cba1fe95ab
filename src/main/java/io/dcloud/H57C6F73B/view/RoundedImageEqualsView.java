/*
 * Lets RoundedImageView measure first, then replaces the measured height with the measured width.
 * Inside list or grid cells sized by width, the image is therefore always square whatever height
 * the parent allowed, and the rounding still follows from RoundedImageView.
 */
package io.dcloud.H57C6F73B.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A RoundedImageView that is always square: its height follows its measured width.
 */
public class RoundedImageEqualsView extends RoundedImageView {

    public RoundedImageEqualsView(Context context) {
        super(context);
    }

    public RoundedImageEqualsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
