/*
 * Wraps the caller's change listener in an inner listener that checks each user change against the
 * drag limit. The limit can only rise through setMaxDragPrecent, while the force and reset methods
 * replace it outright.
 */
package io.dcloud.H57C6F73B.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * SeekBar whose drags can be held within a limit (ms, same unit as the progress): a drag past the
 * limit stops at it. A limit of -1 means no limit.
 */
public class CustomSeekBar extends SeekBar {
    /**
     * Compared directly with the progress value. Any negative value turns the check off.
     */
    private int maxDragPrecent = -1;
    /**
     * The caller's listener. Only the wrapper is registered with the superclass, so callbacks from
     * the superclass always pass through the limit check.
     */
    private OnSeekBarChangeListener listener;

    public CustomSeekBar(Context context) {
        super(context);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        listener = l;
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only changes made by the user are clamped, so setProgress from code can move
                // past the limit.
                if (fromUser && maxDragPrecent >= 0 && progress > maxDragPrecent) {
                    // setProgress reports again with fromUser false, so the listener receives the
                    // clamped value and never sees the over-limit one. With a limit of 60000, a
                    // drag to 90000 reaches the listener as 60000.
                    setProgress(maxDragPrecent);
                    return;
                }
                if (listener != null) listener.onProgressChanged(seekBar, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) listener.onStartTrackingTouch(seekBar);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) listener.onStopTrackingTouch(seekBar);
            }
        });
    }

    /** Raises the limit to this position; a lower value leaves it as it is. */
    public void setMaxDragPrecent(int maxDragPrecent) {
        // With a limit of 30000, a call with 20000 is ignored.
        if (maxDragPrecent > this.maxDragPrecent) {
            this.maxDragPrecent = maxDragPrecent;
        }
    }

    public void forceSetMaxDragPrecent(int maxDragPrecent) {
        // Unlike the raising setter, this can lower the limit or set −1 to remove it.
        this.maxDragPrecent = maxDragPrecent;
    }

    public void reSetMaxDragPrecent() {
        this.maxDragPrecent = -1;
    }

    public int getMaxDragPrecent() {
        return maxDragPrecent;
    }
}
