/*
 * Replaces the spanned characters with a rounded badge. getSize measures the text at the badge's
 * own text size plus padding and stores the width, and draw uses that stored width for the
 * rectangle. The shared Paint is restored after each use so the surrounding text is unchanged.
 */
package io.dcloud.H57C6F73B.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/**
 * Draws the spanned text as a small badge: a rounded rectangle in bgColor with the text in
 * textColor and textSize, vertically centred on the line.
 */
public class RadiusBackgroundSpan extends ReplacementSpan {
    private final int bgColor;
    private final int radius;
    private final int textColor;
    private final int textSize;
    /**
     * Written by getSize and read by draw. Layout measures a span before drawing it, so draw sees
     * the current width.
     */
    private int width;

    public RadiusBackgroundSpan(int bgColor, int radius, int textColor, int textSize) {
        this.bgColor = bgColor;
        this.radius = radius;
        this.textColor = textColor;
        this.textSize = textSize;
    }

    private int padding() {
        // The padding on each side is a third of the text size, so a text size of 30 gives 10 px.
        return textSize / 3;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        float old = paint.getTextSize();
        paint.setTextSize(textSize);
        // For text measuring 40 px at text size 30, the width is 40 + 2 × 10 = 60 px. The font
        // metrics argument is left unchanged, so the line height follows the surrounding text.
        width = (int) (paint.measureText(text, start, end) + 2 * padding());
        paint.setTextSize(old);
        return width;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        int oldColor = paint.getColor();
        float oldSize = paint.getTextSize();
        paint.setTextSize(textSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float textHeight = fm.descent - fm.ascent;
        float centre = (top + bottom) / 2f;
        // The rectangle is the badge text's height plus 2 px above and below, centred between top
        // and bottom.
        RectF rect = new RectF(x, centre - textHeight / 2f - 2, x + width, centre + textHeight / 2f + 2);
        paint.setColor(bgColor);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(textColor);
        // Ascent is negative, so subtracting the average of ascent and descent centres the glyphs.
        // With centre 50, ascent −28 and descent 8, the baseline falls at 60.
        canvas.drawText(text, start, end, x + padding(), centre - (fm.ascent + fm.descent) / 2f, paint);
        paint.setColor(oldColor);
        paint.setTextSize(oldSize);
    }
}
