/*
 * Adds nothing to FocusePopWindow. Its constructor passes the context, the resolution labels and
 * the ClarityCallBack straight through.
 */
package io.dcloud.H57C6F73B.widget;

import android.content.Context;

import io.dcloud.H57C6F73B.popWindow.FocusePopWindow;

/**
 * The clarity chooser the players open: the list form of FocusePopWindow (one row per resolution,
 * the current one highlighted; a tap reports label and index, then closes).
 */
public class ClarityPopWindow extends FocusePopWindow {

    public ClarityPopWindow(Context context, String[] infos, ClarityCallBack callBack) {
        super(context, infos, callBack);
    }
}
