/*
 * Adds nothing beyond its constructor, which passes the orientation and reverse-layout flag
 * straight to LinearLayoutManager.
 */
package io.dcloud.H57C6F73B.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * The list layout manager of the download screens (a plain LinearLayoutManager).
 */
public class MyLinearLayoutManager extends LinearLayoutManager {

    public MyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
