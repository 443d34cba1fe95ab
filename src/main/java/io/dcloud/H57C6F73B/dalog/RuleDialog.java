/*
 * Shows a centered, full-width dialog built from the dialog_rule layout. The constructor applies
 * the dialog style and runs init, which inflates the content through getView before it resizes the
 * window. Tapping the OK button, tapping outside or pressing back closes it.
 */
package io.dcloud.H57C6F73B.dalog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import io.dcloud.H57C6F73B.R;

public class RuleDialog extends Dialog implements View.OnClickListener {
    private Button dialog_rule_tv_ok;

    public RuleDialog(Context context) {
        super(context, R.style.dialog);
        init();
    }

    private void init() {
        getWindow().setGravity(Gravity.CENTER);
        setCancelable(true);
        setCanceledOnTouchOutside(true);//点击外部消失
        setContentView(getView());
        // lp.width takes the default display's full pixel width, and the height keeps whatever the
        // window attributes already held.
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = display.getWidth();//设置宽度
        getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        if (v == dialog_rule_tv_ok) {
            dismiss();
        }
    }

    public View getView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_rule, null);
        // The field is assigned only here, so the identity check in onClick can match only after
        // getView has run, which init does from the constructor.
        dialog_rule_tv_ok = view.findViewById(R.id.dialog_rule_tv_ok);
        dialog_rule_tv_ok.setOnClickListener(this);
        return view;
    }
}
