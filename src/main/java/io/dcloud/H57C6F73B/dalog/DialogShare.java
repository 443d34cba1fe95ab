/*
 * Share sheet with four share rows plus cancel. Each share row calls its own OnOrperaSelect method
 * (onQQClick, onWeixinClick, onWeixinFavarteClick or onPlaybillClick) and then dismisses; cancel
 * only dismisses. showPlaybill shows or hides the playbill row, which otherwise responds like the
 * others.
 */
package io.dcloud.H57C6F73B.dalog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.dcloud.H57C6F73B.R;

public class DialogShare extends BottomDialog implements View.OnClickListener {

    private LinearLayout dialog_share_ln_qq;
    private LinearLayout dialog_share_ln_weixin;
    private LinearLayout dialog_share_ln_weixin_favarate;
    private LinearLayout dialog_share_ln_playbill;
    private TextView dialog_share_tv_cancel;

    private boolean isCollected = false;
    private Activity mActivity;

    public DialogShare(Activity context) {
        super(context);
        mActivity = context;
    }


    public boolean isCollected() {
        return isCollected;
    }

    public OnOrperaSelect getOnOrperaSelect() {
        return onOrperaSelect;
    }

    public void setOnOrperaSelect(OnOrperaSelect onOrperaSelect) {
        this.onOrperaSelect = onOrperaSelect;
    }


    /**
     * Assigned only through setOnOrperaSelect. While it is null, a tap on any of the four share
     * rows returns early and leaves the dialog open.
     */
    private OnOrperaSelect onOrperaSelect;

    @Override
    public View getView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_share, null);
        dialog_share_ln_qq = view.findViewById(R.id.dialog_share_ln_qq);
        dialog_share_ln_weixin = view.findViewById(R.id.dialog_share_ln_weixin);
        dialog_share_ln_weixin_favarate = view.findViewById(R.id.dialog_share_ln_weixin_favarate);
        dialog_share_ln_playbill = view.findViewById(R.id.dialog_share_ln_playbill);
        dialog_share_tv_cancel = view.findViewById(R.id.dialog_share_tv_cancel);

        dialog_share_ln_qq.setOnClickListener(this);
        dialog_share_ln_weixin.setOnClickListener(this);
        dialog_share_ln_weixin_favarate.setOnClickListener(this);
        dialog_share_tv_cancel.setOnClickListener(this);
        dialog_share_ln_playbill.setOnClickListener(this);


        return view;
    }


    /**
     * Takes a View visibility constant. The row is created in getView during construction, so this
     * works before show.
     */
    public void showPlaybill(int visible){
        dialog_share_ln_playbill.setVisibility(visible);
    }


    @Override
    public void onClick(View v) {
        // The listener method runs before dismiss, so the dialog is still showing while it runs.
        if (v == dialog_share_ln_qq) {
            if (onOrperaSelect == null) return;
            onOrperaSelect.onQQClick();
            this.dismiss();
        } else if (v == dialog_share_ln_weixin) {
            if (onOrperaSelect == null) return;
            onOrperaSelect.onWeixinClick();
            this.dismiss();
        } else if (v == dialog_share_ln_weixin_favarate) {
            if (onOrperaSelect == null) return;
            onOrperaSelect.onWeixinFavarteClick();
            this.dismiss();
        } else if (v == dialog_share_ln_playbill) {
            if (onOrperaSelect == null) return;
            onOrperaSelect.onPlaybillClick();
            this.dismiss();
        } else if (v == dialog_share_tv_cancel) {
            this.dismiss();
        }
    }


    /**
     * Implemented by the caller; each row tap invokes exactly one of these methods.
     */
    public interface OnOrperaSelect {
        void onQQClick();

        void onWeixinClick();

        void onWeixinFavarteClick();

        void onPlaybillClick();
    }
}
