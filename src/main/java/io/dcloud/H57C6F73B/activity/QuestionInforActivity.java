/*
 * Shows one question passed in the Intent: the asker's name, a photo with a gender-based default
 * image, a formatted time, the question text, and its answers in a list. All views are filled in
 * setListener, and only when a question arrived. Tapping the info text opens TaskInforActivity
 * with the task and the question's knowledge id and name. The list adapter holds a player that
 * onStop releases.
 */
package io.dcloud.H57C6F73B.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.dcloud.H57C6F73B.BaseActivity;
import io.dcloud.H57C6F73B.R;
import io.dcloud.H57C6F73B.adapter.AnswerQuestionListAdapter;
import io.dcloud.H57C6F73B.been.Question;
import io.dcloud.H57C6F73B.been.Task;
import io.dcloud.H57C6F73B.utils.BaseUtil;
import io.dcloud.H57C6F73B.view.RoundedImageView;

public class QuestionInforActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Null when the Intent carries no question; the screen then shows only the title.
     */
    private Question question;
    /**
     * Only forwarded to TaskInforActivity, never shown here.
     */
    private Task task;
    private ImageView tv_top_back;
    private TextView tv_top_title;
    private RelativeLayout tv_top_header;
    private RoundedImageView question_infor_img;
    private TextView question_infor_tv_name;
    private TextView question_infor_tv_time;
    private TextView question_infor_tv_infor;
    private TextView question_infor_tv_content;
    private ListView question_infor_listview;
    private AnswerQuestionListAdapter answerQuestionListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questioninfor);
        setColor(this, getResources().getColor(R.color.them_blue));
        // bindViews must precede setListener, and getExtra must too, because setListener reads
        // question.
        bindViews();
        getExtra();
        setListener();
    }

    private void bindViews() {
        tv_top_header = findViewById(R.id.tv_top_header);
        tv_top_back = findViewById(R.id.tv_top_back);
        tv_top_title = findViewById(R.id.tv_top_title);
        question_infor_img = findViewById(R.id.question_infor_img);
        question_infor_tv_name = findViewById(R.id.question_infor_tv_name);
        question_infor_tv_time = findViewById(R.id.question_infor_tv_time);
        question_infor_tv_infor = findViewById(R.id.question_infor_tv_infor);
        question_infor_tv_content = findViewById(R.id.question_infor_tv_content);
        question_infor_listview = findViewById(R.id.question_infor_listview);
    }

    @Override
    protected void onStop() {
        // The adapter exists only when a question was shown; its player is released before the
        // activity stops.
        if (answerQuestionListAdapter != null) {
            answerQuestionListAdapter.releasePlayer();
        }
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        if (v == tv_top_back) {
            onKeyDown(KeyEvent.KEYCODE_BACK, null);
        } else if (v == question_infor_tv_infor) {
            // Only question is checked; task is forwarded as-is, even when null.
            if (question == null) {
                return;
            }
            Intent intent=new Intent(QuestionInforActivity.this,TaskInforActivity.class);
            intent.putExtra("task",task);
            intent.putExtra("knowledgeid", question.getDirId());
            intent.putExtra("knowledgeName", question.getKnowledgeName());
            startActivity(intent);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back dismisses any progress dialog and finishes. The header back button passes a null
        // event, which this branch never reads.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                cancelProgressDialog();
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void getExtra() {
        question = (Question) getIntent().getSerializableExtra("question");
        task=(Task) getIntent().getSerializableExtra("task");
    }

    private void setListener() {
        tv_top_title.setText("提问详情");
        question_infor_tv_infor.setOnClickListener(this);
        tv_top_back.setOnClickListener(this);
        if (question != null) {
            question_infor_tv_name.setText(question.getUserName());
            // The female or male default image is the placeholder and error image while the photo
            // loads.
            if (question.getIsFeMale()) {
                BaseUtil.loadImgCircleNoCache(R.drawable.defalut_female, R.drawable.defalut_female, question.getPhoto(), mContext, question_infor_img);
            } else {
                BaseUtil.loadImgCircleNoCache(R.drawable.defalut_man, R.drawable.defalut_man, question.getPhoto(), mContext, question_infor_img);
            }
            // The raw creation time string is reformatted for display.
            question_infor_tv_time.setText(BaseUtil.getSimpFormatData(question.getCreateDatetime_str()));
            question_infor_tv_content.setText(question.getContents());
            setQuestionData();
        }
    }


    private void setQuestionData() {
        if (answerQuestionListAdapter == null) {
            // The list gets the screen height minus 271 dp: if getHeight gives 1920 and
            // dip2px(271) gives 813, the adapter receives 1107.
            int height = (int) (BaseUtil.getHeight(this) - BaseUtil.dip2px(271));
            answerQuestionListAdapter = new AnswerQuestionListAdapter(this, question.getAnswerList(), height);
            // Hint text shown when the question has no answers.
            answerQuestionListAdapter.setEmptyHit("还没有老师给你解答...");
            question_infor_listview.setAdapter(answerQuestionListAdapter);
        } else {
            // Later calls refresh the existing adapter instead of building a new one.
            answerQuestionListAdapter.notifyDataSetChanged();
        }
    }
}
