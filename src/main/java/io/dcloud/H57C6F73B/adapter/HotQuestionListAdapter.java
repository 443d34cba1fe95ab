/*
 * Lists hot questions, each with its text, its ask count and an icon showing whether the user has
 * already asked the same question. The bound question is stored in the icon's tag. When the host
 * is an AskQuestionActivity, tapping the icon passes that question to toggleSameAsk, except for
 * the user's own questions, which are ignored.
 */
package io.dcloud.H57C6F73B.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.dcloud.H57C6F73B.R;
import io.dcloud.H57C6F73B.activity.AskQuestionActivity;
import io.dcloud.H57C6F73B.been.HotQuestion;

import java.util.ArrayList;

public class HotQuestionListAdapter extends BaseAdapter {
    private Activity mContext;
    private ArrayList<HotQuestion> hotQuestions=new ArrayList<HotQuestion>();
    public HotQuestionListAdapter(Activity context, ArrayList<HotQuestion> objects) {
        this.mContext = context;
        this.hotQuestions.clear();
        // The adapter keeps the caller's list itself, not a copy of its contents. The clear above
        // empties only the initial list.
        this.hotQuestions = objects;
    }

    public ArrayList<HotQuestion> getHotQuestions() { return hotQuestions; }

    @Override
    public int getCount() { return hotQuestions.size() == 0 ? 0 : hotQuestions.size(); }

    @Override
    public HotQuestion getItem(int i) {
        // Returns null for any position past the end, and initializeViews then skips binding.
        return i < hotQuestions.size() && !isEmpty() ? hotQuestions.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null || view.getTag(R.layout.item_hot_question) == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_hot_question, null);
            view.setTag(R.layout.item_hot_question, new ViewHolder(view));
        }
        ViewHolder holder = (ViewHolder) view.getTag(R.layout.item_hot_question);
        HotQuestion data = getItem(i);
        initializeViews(data, holder);
        return view;
    }

    private void initializeViews(HotQuestion object, ViewHolder holder) {
        if (object==null)return;
        holder.item_hot_question_tv_name.setText(object.getContents());
        // The icon reflects isIsask, the flag the toggle acts on.
        holder.item_ask_question_img.setImageResource(object.isIsask()?R.drawable.question_loveed:R.drawable.question_love_un);
        // Concatenating with an empty string makes the count text. Passing an int to setText would
        // be read as a string resource id.
        holder.item_hot_question_tv_count.setText(""+ object.getAskTimes());
        holder.item_ask_question_img.setTag(object);
    }

    class ViewHolder  implements View.OnClickListener {
        private TextView item_hot_question_tv_name;
        private TextView item_hot_question_tv_count;
        private ImageView item_ask_question_img;
        public ViewHolder(View view) {
            item_hot_question_tv_name=view.findViewById(R.id.item_hot_question_tv_name);
            item_hot_question_tv_count=view.findViewById(R.id.item_hot_question_tv_count);
            item_ask_question_img=view.findViewById(R.id.item_ask_question_img);
            item_ask_question_img.setOnClickListener(this);
        }
        @Override
        public void onClick(View view) {
            // The question comes from the tapped icon's tag, so a recycled holder acts on the
            // question bound to it now.
            HotQuestion data=(HotQuestion)view.getTag();
            if (data==null)return;
            if (view==item_ask_question_img){
                // A question the user asked themselves cannot be toggled.
                if (data.isSelfask()){
                    return;
                }
                // Taps are ignored when the host is any activity other than AskQuestionActivity.
                if (mContext instanceof AskQuestionActivity){
                    ((AskQuestionActivity)mContext).toggleSameAsk(data);
                }
            }
        }
    }

}
