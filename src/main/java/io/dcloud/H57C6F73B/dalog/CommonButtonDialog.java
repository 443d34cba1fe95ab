/*
 * Builds a two-button confirmation dialog from the dialog_common_button layout and sends both
 * clicks through a single onClick. Callers set the message, the button texts and then a listener.
 * Without a listener any button click just cancels the dialog. With a listener the dialog stays
 * open until the listener closes it through the dialog instance it receives.
 */
package io.dcloud.H57C6F73B.dalog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import io.dcloud.H57C6F73B.R;

/**
 * Confirm dialog: a message and two buttons, left = cancel ("取消"), right = confirm ("确定").
 * The listener decides what each button does (and whether the dialog closes).
 */
public class CommonButtonDialog extends Dialog implements View.OnClickListener {
    private TextView textView;
    private TextView leftButton;
    private TextView rightButton;
    private OnButtonListener buttonListener;

    /**
     * The views are looked up right after setContentView, so the text setters work before show()
     * is called.
     */
    public CommonButtonDialog(Activity context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_common_button);
        textView = (TextView) findViewById(R.id.dialog_common_button_tv_text);
        leftButton = (TextView) findViewById(R.id.dialog_common_button_tv_left);
        rightButton = (TextView) findViewById(R.id.dialog_common_button_tv_right);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    public void setButtonListener(OnButtonListener buttonListener) {
        this.buttonListener = buttonListener;
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setLeftButtonText(String text) {
        leftButton.setText(text);
    }

    public void setRightButtonText(String text) {
        rightButton.setText(text);
    }

    /**
     * Once a listener is set, a click on any view other than the two buttons does nothing.
     */
    @Override
    public void onClick(View v) {
        if (buttonListener == null) {
            cancel();
        } else if (v == leftButton) {
            buttonListener.onLeftButtonClick(this);
        } else if (v == rightButton) {
            buttonListener.onRightButtonClick(this);
        }
    }

    public interface OnButtonListener {
        void onLeftButtonClick(CommonButtonDialog dialog);

        void onRightButtonClick(CommonButtonDialog dialog);
    }
}
