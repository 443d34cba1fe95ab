/*
 * Adapter for a list of downloaded items that shows one placeholder row when the list is empty and
 * otherwise one row per item. Each row shows the item's name, its formatted size and an icon
 * picked by the item's isChecked string. Tapping the icon flips an item between "2" and "3",
 * redraws the list and, when the context is MyDownLoadFileListActivity, calls its setDelColor.
 * Items are held in the adapter's own list, which getObjects hands out for callers to change
 * before calling notifyDataSetChanged.
 */
package io.dcloud.H57C6F73B.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.dcloud.H57C6F73B.R;
import io.dcloud.H57C6F73B.activity.MyDownLoadFileListActivity;
import io.dcloud.H57C6F73B.download.DownLoadBeen;
import io.dcloud.H57C6F73B.utils.FastClick;
import io.dcloud.H57C6F73B.utils.FileUtils;

import java.util.ArrayList;

public class MyDownLoadCusListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The constructor copies the passed items into this list, so later changes to the caller's
     * list are not seen here, but the item objects themselves are shared.
     */
    private ArrayList<DownLoadBeen> objects = new ArrayList<>();
    private String emptyHit = "";
    /**
     * Pixel height given to the placeholder row's layout.
     */
    private int height;
    public MyDownLoadCusListAdapter(Context context, ArrayList<DownLoadBeen> objects, int height) {
        mContext = context;
        this.height = height;
        this.objects.clear();
        this.objects.addAll(objects);
    }

    @Override
    public int getCount() {
        // Reports one row when there are no items so that the placeholder row is drawn.
        return objects.size() == 0 ? 1 : objects.size();
    }

    public boolean isEmpty() {
        return objects.size() == 0;
    }

    public String getEmptyHit() {
        return emptyHit;
    }

    public void setEmptyHit(String emptyHit) {
        this.emptyHit = emptyHit;
    }

    public ArrayList<DownLoadBeen> getObjects() {
        return objects;
    }

    @Override
    public DownLoadBeen getItem(int i) {
        // Returns null for the placeholder row, so callers must not use the result while the list
        // is empty.
        return !isEmpty() ? objects.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (isEmpty()) {
            // The placeholder view gets no tag, so if it is later passed back for reuse, the tag
            // check below inflates a real row instead of using it.
            View view1 = LayoutInflater.from(mContext).inflate(R.layout.listitem_empty, null);
            RelativeLayout ln_empty = view1.findViewById(R.id.item_empty_ln);
            TextView tv_hit = view1.findViewById(R.id.item_empty_textview1);
            TextView tv_hit2 = view1.findViewById(R.id.item_empty_textview2);
            tv_hit.setText("去下载你要学习的微课吧");
            tv_hit2.setText("在课程详情页或者任务页面点击离线下载按钮进行下载");
            ln_empty.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
            // Consuming every touch keeps the placeholder row from reacting to taps.
            view1.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            return view1;
        }
        ViewHolder holder = null;
        if ((view == null || view.getTag() == null)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_download_list, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }
        // Binding runs on every call, recycled views included, so each row shows the item at its
        // current position.
        initializeViews(getItem(i), (ViewHolder) view.getTag());
        return view;
    }

    private void initializeViews(DownLoadBeen object, ViewHolder holder) {
        holder.item_download_list_tv_name.setText(object.getName());
        holder.item_download_list_tv_size.setText(FileUtils.FormetFileSize(object.getSize()));
        // Storing the item on the icon lets the click listener, attached once per holder, act on
        // whichever item the recycled row now shows.
        holder.item_download_list_img.setTag(object);
        // "1" gets a play icon, "2" download_checked_un, and any other value download_checked.
        if ("1".equals(object.getIsChecked())) {
            holder.item_download_list_img.setImageResource(R.drawable.download_video_play);
        } else if ("2".equals(object.getIsChecked())) {
            holder.item_download_list_img.setImageResource(R.drawable.download_checked_un);
        } else {
            holder.item_download_list_img.setImageResource(R.drawable.download_checked);
        }
    }

    class ViewHolder {
        private TextView item_download_list_tv_name, item_download_list_tv_size;
        private ImageView item_download_list_img;

        public ViewHolder(View view) {
            item_download_list_tv_name = view.findViewById(R.id.item_download_list_tv_name);
            item_download_list_tv_size = view.findViewById(R.id.item_download_list_tv_size);
            item_download_list_img = view.findViewById(R.id.item_download_list_img);
            item_download_list_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps that FastClick reports as too quick are ignored.
                    if (FastClick.isFastClick()) {
                        return;
                    }
                    if(item_download_list_img.getTag()==null){
                        return;
                    }
                    DownLoadBeen been= (DownLoadBeen) item_download_list_img.getTag();
                    // Items at "1" cannot be toggled; "2" and "3" swap, and notifyDataSetChanged
                    // redraws the icons from the new value.
                    if("1".equals(been.getIsChecked())){
                        return;
                    }else if("2".equals(been.getIsChecked())){
                        been.setIsChecked("3");
                        notifyDataSetChanged();
                        if(mContext instanceof MyDownLoadFileListActivity){
                            ((MyDownLoadFileListActivity)mContext).setDelColor();
                        }
                    }else if("3".equals(been.getIsChecked())){
                        been.setIsChecked("2");
                        notifyDataSetChanged();
                        if(mContext instanceof MyDownLoadFileListActivity){
                            ((MyDownLoadFileListActivity)mContext).setDelColor();
                        }
                    }
                }
            });
        }
    }
}
