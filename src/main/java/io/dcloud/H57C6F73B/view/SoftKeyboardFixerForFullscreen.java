/*
 * The static entry point creates an instance that attaches a global layout listener to the first
 * child of the content frame. Every layout pass then compares the visible window bottom with the
 * root height and sets that child's height. The listener keeps the instance alive, so callers need
 * not hold it. It must be called after setContentView, or there is no child and nothing is
 * attached.
 */
package io.dcloud.H57C6F73B.view;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * A full-screen window does not shrink for the soft keyboard, so an input near the bottom (the
 * rating box of the course page) would stay hidden under it. This watches the visible part of the
 * window and gives the content view that height while the keyboard is up, and the full height
 * again when it goes down.
 */
public class SoftKeyboardFixerForFullscreen {
    private final View childOfContent;
    /**
     * Holds the visible bottom from the last resize. It starts at 0, so the first real layout
     * always runs.
     */
    private int usableHeightPrevious;

    public static void assistActivity(Activity activity) {
        new SoftKeyboardFixerForFullscreen(activity);
    }

    private SoftKeyboardFixerForFullscreen(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        childOfContent = content.getChildAt(0);
        if (childOfContent == null) {
            return;
        }
        childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        childOfContent.getWindowVisibleDisplayFrame(r);
        // The bottom of the visible frame moves up when the keyboard covers the window.
        int usableHeightNow = r.bottom;
        // Changing the height triggers another layout pass. Skipping unchanged values stops that
        // pass from resizing again in a loop.
        if (usableHeightNow == usableHeightPrevious || usableHeightNow <= 0) {
            return;
        }
        int usableHeightSansKeyboard = childOfContent.getRootView().getHeight();
        int heightDifference = usableHeightSansKeyboard - usableHeightNow;
        ViewGroup.LayoutParams params = childOfContent.getLayoutParams();
        // A gap larger than a quarter of the root counts as the keyboard. For a root of 1920 and a
        // visible bottom of 1100, the gap is 820, which exceeds 480, so the height becomes 1100.
        // Smaller gaps, such as bars, restore MATCH_PARENT.
        if (heightDifference > usableHeightSansKeyboard / 4) {
            params.height = usableHeightSansKeyboard - heightDifference;
        } else {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        childOfContent.requestLayout();
        usableHeightPrevious = usableHeightNow;
    }
}
