/*
 * Drives a list of questions from users and shows a single placeholder row with a hint and an
 * empty-question image when the list is empty. Each row shows the asker's round avatar, name,
 * knowledge point, formatted creation time, question text and an answered marker. The placeholder
 * row's height comes from setHeight and its text from setEmptyHit, and both should be set before
 * the list first draws. A Handler made with the adapter redraws the list when it gets a message
 * with what 2.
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
import android.widget.ImageView;
import android.widget.TextView;

import io.dcloud.H57C6F73B.R;
import io.dcloud.H57C6F73B.been.Question;
import io.dcloud.H57C6F73B.utils.BaseUtil;
import io.dcloud.H57C6F73B.view.RoundedImageView;

import java.util.concurrent.CopyOnWriteArrayList;

public class TaskQuestionListAdapter extends BaseAdapter {
    /**
     * Replaced by the caller's list in the constructor, so the adapter and the caller share one
     * list.
     */
    private CopyOnWriteArrayList<Question> objects = new CopyOnWriteArrayList<Question>();
    private Activity mContext;
    /**
     * Created when the adapter is built, so with the no-argument Handler constructor it runs on
     * the looper of the thread that built the adapter.
     */
    private Handler mHandler = new TaskQuestionListAdapter.MyHandle();
    /**
     * Height of the empty placeholder row; it stays 0 until setHeight is called.
     */
    private int height;
    private String emptyHit = "";

    public TaskQuestionListAdapter(Activity context, CopyOnWriteArrayList<Question> objects) {
        this.mContext = context;
        this.objects.clear();
        this.objects = objects;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public CopyOnWriteArrayList<Question> getObjects() {
        return objects;
    }

    @Override
    public int getCount() {
        // Reports one row when there are no questions so the placeholder is drawn; getItem returns
        // null for that row.
        return objects.size() == 0 ? 1 : objects.size();
    }

    @Override
    public boolean isEmpty() {
        return objects.size() == 0;
    }

    public String getEmptyHit() {
        return emptyHit;
    }

    public void setEmptyHit(String emptyHit) {
        this.emptyHit = emptyHit;
    }

    @Override
    public Question getItem(int position) {
        return (position < objects.size() && !isEmpty()) ? objects.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        View rootView = convertView;

        // The placeholder has no holder tag, so if it is later passed back as convertView for a
        // real row the tag check below fails and a fresh row is inflated.
        if (isEmpty()) {
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            View view = layoutInflater.inflate(R.layout.listitem_empty_common, null);
            TextView emptyTextView = view.findViewById(R.id.item_empty_textview1);
            ImageView imageView = view.findViewById(R.id.item_empty_img);
            emptyTextView.setText(emptyHit);
            imageView.setImageResource(R.drawable.question_empty_img);
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            return view;
        } else {
            if (rootView == null || rootView.getTag(R.layout.item_task_question) == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(mContext);
                rootView = layoutInflater.inflate(R.layout.item_task_question, null);
                TaskQuestionListAdapter.ViewHolder holder = new TaskQuestionListAdapter.ViewHolder(rootView);
                rootView.setTag(R.layout.item_task_question, holder);
            }

            TaskQuestionListAdapter.ViewHolder holder = (TaskQuestionListAdapter.ViewHolder) rootView.getTag(R.layout.item_task_question);

            initializeViews(getItem(position), holder);
        }


        return rootView;
    }

    private void initializeViews(final Question object, TaskQuestionListAdapter.ViewHolder holder) {

        if (object == null) {
            return;
        }

        holder.item_ask_question_tv_name.setText(object.getUserName());
        holder.item_ask_question_tv_knowldge.setText(object.getKnowledgeName());
        holder.item_ask_question_tv_time.setText(BaseUtil.getSimpFormatData(object.getCreateDatetime_str()));
        holder.item_ask_question_tv_content.setText(object.getContents());
        // The answered marker shows only when the question has at least one answer; an empty
        // answer list hides it.
        holder.item_ask_question_img_answered.setVisibility(object.getAnswerList().size() > 0 ? View.VISIBLE : View.GONE);
        // The avatar is loaded from the photo address with a gender default image, which serves as
        // both the placeholder and the error image.
        if (object.getIsFeMale()) {
            BaseUtil.loadImgCircleNoCache(R.drawable.defalut_female, R.drawable.defalut_female, object.getPhoto(), mContext, holder.item_ask_question_img);
        } else {
            BaseUtil.loadImgCircleNoCache(R.drawable.defalut_man, R.drawable.defalut_man, object.getPhoto(), mContext, holder.item_ask_question_img);
        }

    }

    class ViewHolder {

        private RoundedImageView item_ask_question_img;
        private TextView item_ask_question_tv_name;
        private TextView item_ask_question_tv_knowldge;
        private TextView item_ask_question_tv_time;
        private ImageView item_ask_question_img_answered;
        private TextView item_ask_question_tv_content;

        public ViewHolder(View view) {
            item_ask_question_img = view.findViewById(R.id.item_ask_question_img);
            // A 100f corner radius is set once when the holder is made, so recycled rows keep the
            // round avatar.
            item_ask_question_img.setCornerRadius(100f);
            item_ask_question_tv_name = view.findViewById(R.id.item_ask_question_tv_name);
            item_ask_question_tv_knowldge = view.findViewById(R.id.item_ask_question_tv_knowldge);
            item_ask_question_tv_time = view.findViewById(R.id.item_ask_question_tv_time);
            item_ask_question_img_answered = view.findViewById(R.id.item_ask_question_img_answered);
            item_ask_question_tv_content = view.findViewById(R.id.item_ask_question_tv_content);

        }

    }


    /**
     * Messages with what 2 call notifyDataSetChanged, so the rows are redrawn from the shared
     * question list; other messages only go through the base Handler.
     */
    public class MyHandle extends Handler {

        @Override
        public void handleMessage(Message msg) {


            super.handleMessage(msg);
            if (msg.what == 2) {// 刷新UI
                notifyDataSetChanged();
            }


        }
    }
}
