/*
 * Shows a side popup with up to five playback-speed choices built from a caller-supplied array,
 * and reports the picked one through a callback. The constructor configures the window, binds the
 * layout's views, labels and reveals one button per array entry, then installs the content view.
 * This order matters because the labelling step reads the fields that the binding step fills. A
 * tap on a button sends its label and value to the callback and closes the popup.
 */
package io.dcloud.H57C6F73B.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import io.dcloud.H57C6F73B.R;
import io.dcloud.H57C6F73B.utils.LogUtils;

public class SpeedPopWindow extends PopupWindow implements View.OnClickListener {
    private RadioGroup pop_sepeed_group;
    private RadioButton pop_sepeed_rd1;
    private RadioButton pop_sepeed_rd2;
    private View pop_sepeed_rd2_view;
    private RadioButton pop_sepeed_rd3;
    private View pop_sepeed_rd3_view;
    private RadioButton pop_sepeed_rd4;
    private View pop_sepeed_rd4_view;
    private RadioButton pop_sepeed_rd5;
    private View pop_sepeed_rd5_view;
    private ListView pop_sepeed_list;
    /**
     * Speed values in button order: index 0 feeds the first button and index 4 the fifth. The
     * array must not be null, because the constructor reads its length, and its entries must not
     * be null, because they are unboxed to float.
     */
    private Float[] infos;
    /**
     * Called from onClick on every button tap, with no null check.
     */
    private speedOnclickListner speedOnclickListner;

    public SpeedPopWindow(Context context, Float[] infos, speedOnclickListner speedOnclickListner) {
        this.speedOnclickListner = speedOnclickListner;
        this.infos = infos;
        LogUtils.i("--tag--", "length:" + this.infos.length);
        // The layout is inflated with no parent, so the window's size comes from initPop rather
        // than from the root's layout attributes.
        View view = LayoutInflater.from(context).inflate(R.layout.pop_speed, null);
        initPop();
        initView(view);
        initDataByArry();

        setContentView(view);

    }

    private void initView(View view) {
        pop_sepeed_group = view.findViewById(R.id.pop_sepeed_group);
        pop_sepeed_group.setVisibility(View.VISIBLE);
        pop_sepeed_rd1 = view.findViewById(R.id.pop_sepeed_rd1);
        pop_sepeed_rd2 = view.findViewById(R.id.pop_sepeed_rd2);
        pop_sepeed_rd3 = view.findViewById(R.id.pop_sepeed_rd3);
        pop_sepeed_rd4 = view.findViewById(R.id.pop_sepeed_rd4);
        pop_sepeed_rd5 = view.findViewById(R.id.pop_sepeed_rd5);
        pop_sepeed_list = view.findViewById(R.id.pop_sepeed_list);
        pop_sepeed_rd2_view = view.findViewById(R.id.pop_sepeed_rd2_view);
        pop_sepeed_rd3_view = view.findViewById(R.id.pop_sepeed_rd3_view);
        pop_sepeed_rd4_view = view.findViewById(R.id.pop_sepeed_rd4_view);
        pop_sepeed_rd5_view = view.findViewById(R.id.pop_sepeed_rd5_view);
        pop_sepeed_rd1.setOnClickListener(this);
        pop_sepeed_rd2.setOnClickListener(this);
        pop_sepeed_rd3.setOnClickListener(this);
        pop_sepeed_rd4.setOnClickListener(this);
        pop_sepeed_rd5.setOnClickListener(this);
    }

    /**
     * Walks the buttons from fifth to first, revealing a button only when the array has an entry
     * at its index; buttons 2 to 5 also reveal the view paired with them. For example, {0.5, 1.0,
     * 1.5} reveals buttons 1 to 3, labelled "0.5x", "1.0x" and "1.5x", and checks the second.
     * Buttons past the array length keep whatever visibility the layout gives them.
     */
    private void initDataByArry() {
        if (infos.length > 4) {
            pop_sepeed_rd5_view.setVisibility(View.VISIBLE);
            pop_sepeed_rd5.setVisibility(View.VISIBLE);
            setRadioButtonText(pop_sepeed_rd5, infos[4]);
        }
        if (infos.length > 3) {
            pop_sepeed_rd4_view.setVisibility(View.VISIBLE);
            pop_sepeed_rd4.setVisibility(View.VISIBLE);
            setRadioButtonText(pop_sepeed_rd4, infos[3]);
        }
        if (infos.length > 2) {
            pop_sepeed_rd3_view.setVisibility(View.VISIBLE);
            pop_sepeed_rd3.setVisibility(View.VISIBLE);
            setRadioButtonText(pop_sepeed_rd3, infos[2]);
        }
        if (infos.length > 1) {
            pop_sepeed_rd2_view.setVisibility(View.VISIBLE);
            pop_sepeed_rd2.setVisibility(View.VISIBLE);
            setRadioButtonText(pop_sepeed_rd2, infos[1]);
        }
        if (infos.length > 0) {
            pop_sepeed_rd1.setVisibility(View.VISIBLE);
            setRadioButtonText(pop_sepeed_rd1, infos[0]);
        }
    }

    /**
     * The button is checked only when the value is exactly 1 and unchecked otherwise, so normal
     * speed shows as selected. The label is the float's string form plus "x": 1 gives "1.0x" and
     * 1.25 gives "1.25x".
     */
    private void setRadioButtonText(RadioButton pop_sepeed_rd, float speed) {
        if (speed == 1) {
            pop_sepeed_rd.setChecked(true);
        } else {
            pop_sepeed_rd.setChecked(false);
        }
        pop_sepeed_rd.setText(speed + "x");
    }

    /**
     * Fixes the width at 370 pixels and fills the parent's height. Setting a background together
     * with outside-touchable lets a touch outside the popup dismiss it.
     */
    private void initPop() {
        setTouchable(true);//设置PopupWindow可触摸
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable());
        setWidth(370);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setAnimationStyle(R.style.enterandentrance);
    }

    public SpeedPopWindow showPopupWindow(View parent) {
        // Anchors the popup to the right edge of the parent's window, offset 370 pixels downward,
        // and returns this so the call can be chained.
        showAtLocation(parent, Gravity.RIGHT, 0, 370);

        return this;

    }

    @Override
    public void onClick(View view) {
        // Matches the tapped view by identity and builds the label the same way setRadioButtonText
        // does, so 1.5 sends "1.5x" with 1.5. Each branch reads the array index of its own button,
        // so the array must hold that index.
        if (view == pop_sepeed_rd1) {
            speedOnclickListner.onClick(infos[0] + "x", infos[0]);
            dismiss();
        } else if (view == pop_sepeed_rd2) {
            speedOnclickListner.onClick(infos[1] + "x", infos[1]);
            dismiss();
        } else if (view == pop_sepeed_rd3) {
            speedOnclickListner.onClick(infos[2] + "x", infos[2]);
            dismiss();
        } else if (view == pop_sepeed_rd4) {
            speedOnclickListner.onClick(infos[3] + "x", infos[3]);
            dismiss();
        } else if (view == pop_sepeed_rd5) {
            speedOnclickListner.onClick(infos[4] + "x", infos[4]);
            dismiss();
        }
    }


    /**
     * Receives the chosen speed twice: once as display text and once as the raw value.
     */
    public interface speedOnclickListner {
        void onClick(String textSpeed, float dataSpeed);
    }
}
