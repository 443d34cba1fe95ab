/*
 * Two-button confirmation dialog. onCreate wires both buttons to onClick, which always closes the
 * dialog and runs the callback only for the continue button.
 */
package io.dcloud.H57C6F73B.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import io.dcloud.H57C6F73B.R;

/**
 * The mobile-data warning before a video plays: "continue" runs the callback, "cancel" only closes.
 */
public class CustomDialog extends Dialog implements View.OnClickListener {
    private final OnItemCheckListener listener;

    public interface OnItemCheckListener {
        void onItemCheck();
    }

    public CustomDialog(Context context, OnItemCheckListener listener) {
        super(context, R.style.dialog);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_custom);
        // Touching outside does not close the dialog, so it closes only through the buttons or the
        // back key.
        setCanceledOnTouchOutside(false);
        findViewById(R.id.dialog_custom_tv_cancel).setOnClickListener(this);
        findViewById(R.id.dialog_custom_tv_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The dialog is cancelled before the callback runs, so it is already closing when playback
        // starts. A null listener just closes it.
        cancel();
        if (v.getId() == R.id.dialog_custom_tv_ok && listener != null) {
            listener.onItemCheck();
        }
    }
}
