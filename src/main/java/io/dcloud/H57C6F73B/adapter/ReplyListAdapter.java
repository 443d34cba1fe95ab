/*
 * List adapter for user reviews that always yields at least one row. With no replies it shows a
 * single placeholder row of the given height carrying emptyHit; otherwise it shows one row per
 * Reply with name, school, time, score, comment and an avatar that falls back to a gender-based
 * default image. Row views are reused through a ViewHolder stored under the item_reply_list layout
 * id as tag key. setObjects swaps in a new list and refreshes, and MyHandle refreshes on message
 * 2.
 */
package io.dcloud.H57C6F73B.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.dcloud.H57C6F73B.R;
import io.dcloud.H57C6F73B.been.Reply;
import io.dcloud.H57C6F73B.utils.BaseUtil;
import io.dcloud.H57C6F73B.view.RoundedImageView;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 *      用户点评列表
 */
public class ReplyListAdapter extends BaseAdapter {
    private Activity mContext;
    private CopyOnWriteArrayList<Reply> objects = new CopyOnWriteArrayList<>();
    private Handler mHandler = new MyHandle();
    private int height;
    private String emptyHit= "";
    /**
     * The clear only empties the field's initial list; the caller's list is then held by
     * reference, so later changes to it appear after a refresh.
     */
    public ReplyListAdapter(Activity mContext, CopyOnWriteArrayList<Reply> objects,int height) {
        this.mContext = mContext;
        this.objects.clear();
        this.objects = objects;
        this.height = height;
    }

    public CopyOnWriteArrayList<Reply> getObjects() {
        return objects;
    }

    public void setObjects(CopyOnWriteArrayList<Reply> objects) {
        this.objects = objects;

        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        // Example: 0 replies gives a count of 1 for the placeholder row, while 3 replies gives 3;
        // isEmpty still reports true in the first case, and getView and getItem both check it.
        return objects.size()==0?1: objects.size();
    }

    @Override
    public boolean isEmpty() {
        return objects.size() == 0 ;
    }


    public String getEmptyHit() {
        return emptyHit;
    }

    public void setEmptyHit(String emptyHit) {
        this.emptyHit = emptyHit;
    }

    @Override
    public Reply getItem(int position) {
        // Returns null for the placeholder position or any index past the list, and
        // initializeViews skips a null reply.
        return position < objects.size() && !isEmpty() ? objects.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The placeholder row is inflated fresh on each call, sized to the height passed to the
        // constructor, and never given the holder tag.
        if (isEmpty()) {
            View iview = LayoutInflater.from(mContext).inflate(R.layout.listitem_empty_common, null);
            TextView textView = iview.findViewById(R.id.item_empty_textview1);
            textView.setText(emptyHit);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height);
            iview.setLayoutParams(layoutParams);
            return iview;
        }
        View rowView = convertView;
        ViewHolder holder;
        // Views without the holder tag, such as a recycled placeholder row, are inflated again
        // instead of reused.
        if (rowView == null || rowView.getTag(R.layout.item_reply_list) == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_reply_list, null);
            holder = new ViewHolder(convertView);
            rowView = convertView;
            rowView.setTag(R.layout.item_reply_list, holder);
        }
        holder = (ViewHolder) rowView.getTag(R.layout.item_reply_list);
        this.initializeViews(getItem(position), holder);
        return rowView;

    }
    /**
     * 初始化列表项
     *
     * @param reply  点评数据对象
     * @param holder  数据绑定对象
     */
    private void initializeViews(Reply reply, ViewHolder holder) {
        if(reply==null){
            return;
        }
        String userName = reply.getUserName();
        String school = reply.getSchoolName();
        String time = reply.getCreateDate();
        String content = reply.getComment();
        holder.item_reply_list_tv_name.setText(userName);
        holder.item_reply_list_tv_school.setText(school);
        holder.item_reply_list_tv_time.setText(time);
        // The score is shown with the 分 suffix, e.g. a score of 4 becomes "4分".
        holder.item_reply_list_tv_score.setText(reply.getScore() + "分");
        holder.item_reply_list_tv_content.setText(content);
        // The gender-specific default image serves as both the placeholder and the error image
        // while the photo loads.
        if (reply.getIsFeMale()) {
            BaseUtil.loadImgCircleNoCache(R.drawable.defalut_female, R.drawable.defalut_female, reply.getPhoto(), mContext, holder.item_reply_list_img);
        } else {
            BaseUtil.loadImgCircleNoCache(R.drawable.defalut_man, R.drawable.defalut_man, reply.getPhoto(), mContext, holder.item_reply_list_img);
        }
    }
    class ViewHolder {
        private RoundedImageView item_reply_list_img;//用户头像
        private TextView item_reply_list_tv_name;//用户姓名
        private TextView item_reply_list_tv_school;//学校
        private TextView item_reply_list_tv_time;//评论的时间
        private TextView item_reply_list_tv_score;//评分
        private TextView item_reply_list_tv_content;//评论内容
        public ViewHolder(View view) {
            this.item_reply_list_img = view.findViewById(R.id.item_reply_list_img);
            item_reply_list_img.setCornerRadius(100);
            this.item_reply_list_tv_name = view.findViewById(R.id.item_reply_list_tv_name);
            this.item_reply_list_tv_school = view.findViewById(R.id.item_reply_list_tv_school);
            this.item_reply_list_tv_time = view.findViewById(R.id.item_reply_list_tv_time);
            this.item_reply_list_tv_score = view.findViewById(R.id.item_reply_list_tv_score);
            this.item_reply_list_tv_content = view.findViewById(R.id.item_reply_list_tv_content);
        }
    }
    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that constructs the adapter; what 2 refreshes the list, and other codes are ignored.
     */
    public class MyHandle extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    notifyDataSetChanged();
                    break;

                default:
                    break;
            }
        }

    }

}
