/*
 * Bottom sheet with favourite, download and cancel rows. The favourite row reports 1 and the
 * download row reports 2 through OnOrperaSelect and then dismisses; cancel only dismisses.
 * setFavarate, setFavarateVisible and setCout change the rows' text, icon, visibility and download
 * badge. They use views created during construction, so they can be called before show.
 */
package io.dcloud.H57C6F73B.dalog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.dcloud.H57C6F73B.R;

public class DialogMore extends BottomDialog implements View.OnClickListener {

    private LinearLayout dialog_more_ln_favarate;
    private ImageView dialog_more_img_favarate;
    private TextView dialog_more_tv_favarate;
    private LinearLayout dialog_more_ln_download;
    private TextView dialog_more_tv_download_hit;
    private ImageView dialog_more_img_download;
    private TextView dialog_more_tv_cancle;

    /**
     * While this is null, tapping favourite or download does nothing and the dialog stays open.
     */
    private OnOrperaSelect onOrperaSelect; //选择处理接口
    private boolean isCollected = false;
    private Activity mActivity;

    public DialogMore(Activity context) {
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

    @Override
    public View getView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_more, null);
        dialog_more_ln_favarate = view.findViewById(R.id.dialog_more_ln_favarate);
        dialog_more_img_favarate = view.findViewById(R.id.dialog_more_img_favarate);
        dialog_more_tv_favarate = view.findViewById(R.id.dialog_more_tv_favarate);
        dialog_more_ln_download = view.findViewById(R.id.dialog_more_ln_download);
        dialog_more_tv_download_hit = view.findViewById(R.id.dialog_more_tv_download_hit);
        dialog_more_img_download = view.findViewById(R.id.dialog_more_img_download);
        dialog_more_tv_cancle = view.findViewById(R.id.dialog_more_tv_cancle);

        dialog_more_ln_favarate.setOnClickListener(this);
        dialog_more_ln_download.setOnClickListener(this);
        dialog_more_tv_cancle.setOnClickListener(this);


        return view;
    }


    /**
     * Records the state that isCollected returns and switches the label and icon together: true
     * shows the selected icon with "已收藏", and false shows the plain icon with "收藏".
     */
    public void setFavarate(boolean isFavate) {
        isCollected = isFavate;
        if (isFavate) {
            dialog_more_tv_favarate.setText("已收藏");
            dialog_more_img_favarate.setImageResource(R.drawable.course_favarate_sel);
        } else {
            dialog_more_tv_favarate.setText("收藏");
            dialog_more_img_favarate.setImageResource(R.drawable.course_favarate);
        }
    }


    /**
     * Expects a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void setFavarateVisible(int  visible) {
        dialog_more_ln_favarate.setVisibility(visible);
    }

    /**
     * Counts below 1 hide the badge, e.g. 0 or -2; a count of 5 shows "5".
     */
    public void setCout(int coutNum) {
        if (coutNum < 1) {
            dialog_more_tv_download_hit.setVisibility(View.GONE);
        } else {
            dialog_more_tv_download_hit.setText(coutNum + "");
            dialog_more_tv_download_hit.setVisibility(View.VISIBLE);
        }
    }



    @Override
    public void onClick(View v) {
        if (v == dialog_more_ln_download) {
            if (onOrperaSelect == null) return;
            onOrperaSelect.onOrperaclick(2);
            this.dismiss();
        } else if (v == dialog_more_ln_favarate) {
            if (onOrperaSelect == null) return;
            onOrperaSelect.onOrperaclick(1);
            this.dismiss();
        } else if (v == dialog_more_tv_cancle) {
            this.dismiss();
        }
    }


    /**
     * Implemented by the caller; onOrperaclick runs before the dialog dismisses, with 1 for
     * favourite and 2 for download.
     */
    public interface OnOrperaSelect {
        void onOrperaclick(int index);
    }
}
