/*
 * A right-side popup lets the user pick one option and reports the choice through ClarityCallBack.
 * One constructor shows a fixed three-button RadioGroup preselected from a label string. The other
 * shows a ListView built from a string array by the inner ClarityPopAdapter. Both constructors run
 * initPop for window settings, then build the content view, then install it. In list mode the
 * shared currentItem index decides which row is tinted, and both tapping a row and calling
 * setCurrentItem update it.
 */
package io.dcloud.H57C6F73B.popWindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import io.dcloud.H57C6F73B.R;
import io.dcloud.H57C6F73B.utils.LogUtils;

public class FocusePopWindow extends PopupWindow {
    public interface ClarityCallBack {
        void clarityInfo(String str, int position);
    }

    private Context context;
    /**
     * Labels for list mode; the adapter reads this field on every call, so replacing it changes
     * what rows show.
     */
    private String[] infos;
    /**
     * Label used in radio mode to choose which button starts checked.
     */
    private String info;
    private RadioButton button1;
    private RadioButton button2;
    private RadioButton button3;
    private ClarityCallBack callBack;
    private ListView listView;
    /**
     * Index of the highlighted list row; -1 matches no position, so no row is highlighted until
     * one is chosen.
     */
    private int currentItem=-1;

    private ClarityPopAdapter adapter;

    /**
     * Radio-mode constructor: info must be assigned before initView, because initRadio compares it
     * to the button labels.
     */
    public FocusePopWindow(Context context, String info, ClarityCallBack callBack) {
        this.callBack = callBack;
        this.info = info;
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.pop_clarity, null);
        initPop();
        initView(view);
        setContentView(view);
    }

    /**
     * List-mode constructor: infos must be non-null here, since its length is logged and the
     * adapter reads it.
     */
    public FocusePopWindow(Context context, String[] infos, ClarityCallBack callBack) {
        this.callBack = callBack;
        this.context=context;
        this.infos = infos;
        LogUtils.i("--tag--", "length:" + this.infos.length);
        View view = LayoutInflater.from(context).inflate(R.layout.pop_clarity, null);
        initPop();
        initList(view);
        setContentView(view);

    }

    /**
     * The adapter reads the infos field, so re-setting the same adapter makes the list rebuild
     * from the new array.
     */
    public void setInfos(String[] str){
        infos=str;
        listView.setAdapter(adapter);
    }

    /**
     * Stores the highlight index and redraws rows so only that position gets the selected colour.
     */
    public void setCurrentItem(int index){
        currentItem=index;
        adapter.notifyDataSetChanged();
    }
    private void initList(View view) {
        listView= view.findViewById(R.id.pop_clarity_list);
        listView.setVisibility(View.VISIBLE);
        adapter=new ClarityPopAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener reports the tapped label and index, updates the highlight, and then
                // closes the popup.
                callBack.clarityInfo(infos[position],position);
                currentItem=position;
                LogUtils.i("--tag","position"+currentItem);
                adapter.notifyDataSetChanged();
                dismiss();

            }
        });
    }

    private void initView(View view) {
        RadioGroup group = view.findViewById(R.id.pop_clarity_group);
        group.setVisibility(View.VISIBLE);
        button1 = view.findViewById(R.id.pop_clarity_rad1);
        button2 = view.findViewById(R.id.pop_clarity_rad2);
        button3 = view.findViewById(R.id.pop_clarity_rad3);
        initRadio(group, info);
        // The listener is attached after initRadio, so the initial preselection does not trigger
        // the callback; only a user change reports a label and index 0, 1 or 2.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.pop_clarity_rad1:
                        callBack.clarityInfo("流畅", 0);
                        dismiss();
                        break;
                    case R.id.pop_clarity_rad2:
                        callBack.clarityInfo("标清", 1);
                        dismiss();
                        break;
                    case R.id.pop_clarity_rad3:
                        callBack.clarityInfo("高清", 2);
                        dismiss();
                        break;
                }
            }
        });

    }

    /**
     * Together with setOutsideTouchable, the background drawable lets touches outside the popup
     * dismiss it.
     */
    private void initPop() {
        setTouchable(true);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable());
        // Width is fixed at 370 pixels.
        setWidth(370);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setAnimationStyle(R.style.enterandentrance);
    }

    /**
     * A label that matches none of the three leaves every button unchecked.
     */
    private void initRadio(RadioGroup group, String s) {
        if (s.equals("流畅")) {
            button1.setChecked(true);
        } else if (s.equals("标清")) {
            button2.setChecked(true);
        } else if (s.equals("高清")) {
            button3.setChecked(true);
        }


    }


    public FocusePopWindow showPopupWindow(View v) {
        // Gravity.RIGHT pins the popup to the right edge of the window holding v, shifted down 370
        // pixels; returning this allows chained calls.
        this.showAtLocation(v, Gravity.RIGHT, 0, 370);
        return this;
    }


    private final class ViewHolder{
         TextView mTextView;
    }
    class ClarityPopAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return infos.length;
        }

        @Override
        public Object getItem(int position) {
            return infos[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a new row stores its TextView in a ViewHolder tag, and a reused
            // row reads it back.
            ViewHolder holder=null;;
            if(convertView==null){
                convertView=LayoutInflater.from(context).inflate(R.layout.pop_clarity_item,parent,false);
                holder=new ViewHolder();
                holder.mTextView= convertView.findViewById(R.id.pop_clarity_item_type);
                convertView.setTag(holder);
            }else{
                holder= (ViewHolder) convertView.getTag();
            }
            holder.mTextView.setText(infos[position]);
            // For example, after the third row is tapped, currentItem is 2, so that row gets
            // clarity_select and every other row gets ffffff.
            if(position==currentItem){
                holder.mTextView.setTextColor(context.getResources().getColor(R.color.clarity_select));
            }else{
                holder.mTextView.setTextColor(context.getResources().getColor(R.color.ffffff));
            }

            return convertView;
        }
    }

}
