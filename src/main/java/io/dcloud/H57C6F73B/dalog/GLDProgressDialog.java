/*
 * Loading dialog built from the dialog_gld_progress layout with the shared dialog style. Its only
 * kept view is the hint text, which either setText overload replaces, by resource id or by string.
 */
package io.dcloud.H57C6F73B.dalog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import io.dcloud.H57C6F73B.R;

/**
 * 加载中对话框：转圈和一行提示文字
 */
public class GLDProgressDialog extends Dialog {
    private TextView textView;

    public GLDProgressDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_gld_progress);
        textView = (TextView) findViewById(R.id.dialog_gld_progress_tv);
    }

    public void setText(int resid) {
        textView.setText(resid);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    /**
     * 立即关闭，不等动画
     */
    public void cancelImmediately() {
        // The isShowing guard makes repeated calls harmless once the dialog is already closed.
        if (isShowing()) {
            dismiss();
        }
    }
}
