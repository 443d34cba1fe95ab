/*
 * Shows the ratings and comments for one selected knowledge point and lets the student submit a
 * star score with a comment. A caller passes the point to selectKnowledge, which clears the shown
 * list and requests that point's replies. The response reaches callBackForServerSuccess and is
 * parsed by iniData. iniData then posts a runnable to the UI thread that refills the list the
 * adapter displays. onClick validates and submits a rating; on success the form is reset and the
 * list reloaded. The views exist only after onCreateView, and the adapter only after
 * onActivityCreated, so each UI update checks for null.
 */
package io.dcloud.H57C6F73B.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.dcloud.H57C6F73B.BaseFragment;
import io.dcloud.H57C6F73B.BaseHttpInformation;
import io.dcloud.H57C6F73B.R;
import io.dcloud.H57C6F73B.adapter.ReplyListAdapter;
import io.dcloud.H57C6F73B.been.Knowledge;
import io.dcloud.H57C6F73B.been.Reply;
import io.dcloud.H57C6F73B.diskLru.DiscCacheManger;
import io.dcloud.H57C6F73B.http.BaseNobackData;
import io.dcloud.H57C6F73B.http.NetManager;
import io.dcloud.H57C6F73B.result.BaseResult;
import io.dcloud.H57C6F73B.utils.BaseUtil;
import io.dcloud.H57C6F73B.utils.ToastNoRepeatUtil;
import io.dcloud.H57C6F73B.view.Star;
import io.dcloud.H57C6F73B.x5video.APPAplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReplyListFragment extends BaseFragment implements View.OnClickListener{
    private TextView fm_replylist_tv_name;
    private TextView fm_replylist_tv_star;
    private ListView fm_replylist_listview;
    private Star fm_replylist_star;
    private TextView fm_replylist_tv_score;
    private TextView fm_replylist_tv_score1;
    private EditText fm_replylist_edt_content;
    private TextView fm_replylist_tv_comit;
    private LinearLayout fm_replylist_ln_reply;
    private ReplyListAdapter replyListAdapter;
    private CheckBox fm_replylist_ck;
    private TextView fm_replylist_tv_nonymous;
    private RelativeLayout fm_replylist_ln_score;
    /**
     * Id of the shown knowledge point; null until selectKnowledge accepts one, and required before
     * a rating can be submitted.
     */
    private String knowledgeId;
    private String courseId;
    /**
     * The list is cleared and refilled on the UI thread, from runnables the network callbacks post.
     */
    private CopyOnWriteArrayList<Reply> objects = new CopyOnWriteArrayList<Reply>();
    /**
     * Starts empty so onActivityCreated leaves the title alone when no point was selected before
     * the view existed.
     */
    private String knowledgeName = "";
    /**
     * 复写的创建Viwe
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_replylist, container, false);
        bindViews(view);
        setListener();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If selectKnowledge ran before the view was created, its title update was skipped because
        // the view was null; this applies it now.
        if (!BaseUtil.isnull(knowledgeName)) {
            fm_replylist_tv_name.setText(knowledgeName+"的评价");
        }
        setReplyList();
    }
    /**
     * 选择的知识点
     * @param knowledge
     */
    public void selectKnowledge(final Knowledge knowledge) {
        // An empty id, or the id already shown, returns early, so reselecting a point neither
        // clears the list nor sends a second request.
        if (BaseUtil.isnull(knowledge.getKnowledgeid()) || knowledge.getKnowledgeid().equals(knowledgeId)) {
            return;
        }
        knowledgeId = knowledge.getKnowledgeid();
        courseId = knowledge.getCourseid();
        // Clearing before the new request keeps the previous point's replies from appearing under
        // the new title.
        objects.clear();
        knowledgeName = knowledge.getName();
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (fm_replylist_tv_name != null) {
                        fm_replylist_tv_name.setText(knowledge.getName()+"的评价");
                    }
                    if (replyListAdapter != null) {
                        replyListAdapter.notifyDataSetChanged();
                    }

                }
            });
        }
        // The request is sent even without an activity; iniData then drops the result.
        getReplyList();
    }

    //加载控件

    private void bindViews(View view) {
        //绑定控件
        fm_replylist_tv_name = view.findViewById(R.id.fm_replylist_tv_name);
        fm_replylist_tv_star = view.findViewById(R.id.fm_replylist_tv_star);
        fm_replylist_listview = view.findViewById(R.id.fm_replylist_listview);
        fm_replylist_star = view.findViewById(R.id.fm_replylist_star);
        fm_replylist_tv_score = view.findViewById(R.id.fm_replylist_tv_score);
        fm_replylist_tv_score1 = view.findViewById(R.id.fm_replylist_tv_score1);
        fm_replylist_edt_content = view.findViewById(R.id.fm_replylist_edt_content);
        fm_replylist_tv_comit = view.findViewById(R.id.fm_replylist_tv_comit);
        fm_replylist_ln_reply = view.findViewById(R.id.fm_replylist_ln_reply);
        fm_replylist_ln_score = view.findViewById(R.id.fm_replylist_ln_score);
        fm_replylist_ck = view.findViewById(R.id.fm_replylist_ck);
        fm_replylist_tv_nonymous = view.findViewById(R.id.fm_replylist_tv_nonymous);

    }

    /**
     * 设置监听器
     */
    private void setListener() {
        //评价
        fm_replylist_tv_comit.setOnClickListener(this);
        //评价评价
        fm_replylist_star.setStarChangeLister(new Star.OnStarChangeListener(){

            @Override
            public void onStarChange(Float mark) {
                // The label shows the star mark as an integer followed by the unit "分".
                fm_replylist_tv_score.setText(fm_replylist_star.getIntMark()+"分");
            }});
        fm_replylist_ln_score.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Width left in the score row after the label, score, checkbox and anonymous text.
                // The listener stays registered, so this is recomputed on every layout pass.
                int width =fm_replylist_ln_score.getMeasuredWidth() -fm_replylist_tv_star.getMeasuredWidth()-fm_replylist_tv_score1.getMeasuredWidth()
                        -fm_replylist_ck.getMeasuredWidth()-fm_replylist_tv_nonymous.getMeasuredWidth();
                float dip = BaseUtil.dip2px(35*3);
                // Reserves dip2px(35*3) pixels and splits the rest into four equal gaps. Example:
                // width 600 and a reserve of 210 give (600-210)/4 = 97.5, truncated to 97.
                int space = (int) ((width-dip)/4.0f);
                fm_replylist_star.setStarDistance(space);
            }
        });
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View view) {
        if (view == fm_replylist_tv_comit) {
            if (BaseUtil.isnull(knowledgeId)) {
                ToastNoRepeatUtil.showToast(getActivity(), "请选择要评价的知识点");
                return;
            }
            final String content = fm_replylist_edt_content.getText().toString().trim();
            // A mark of 0 means no star was chosen; both a comment and a score are required.
            if(BaseUtil.isnull(content)||fm_replylist_star.getMark()==0){
                ToastNoRepeatUtil.showToast(getActivity(), "请评价后提交");
                return;
            }
            if(BaseUtil.containsEmoji(content)){
                ToastNoRepeatUtil.showToast(getActivity(), "评论内容不可包含表情");
                return;
            }
            // The limit counts UTF-16 characters of the trimmed text, so 140 passes and 141 is
            // rejected.
            if(content.length()>140){
                ToastNoRepeatUtil.showToast(getActivity(), "您的评价太长了，不能超过140字");
                return;
            }
            HashMap<String,String> map = new HashMap<String, String>();
            map.put("knowledgeId", knowledgeId);
            map.put("anonymousFlag", fm_replylist_ck.isChecked()?"true":"false");
            map.put("score",String.valueOf(fm_replylist_star.getIntMark()));
            map.put("comment",content);
            map.put("ticket", APPAplication.getInstance().getTicket());
            // The server's answer comes back through callBackForServerSuccess under SUMBITSCORE,
            // or through one of the failure callbacks.
            NetManager.getInstanse().requestDataObject(BaseHttpInformation.SUMBITSCORE, map, this);
        }

    }

    /**
     * 请求服务器进行判断，请求成功
     */
    @Override
    public void callBackForServerSuccess(BaseNobackData serverData) {
        // The dialog is dismissed before dispatching, so it closes for every request type.
        cancelProgressDialog();
        super.callBackForServerSuccess(serverData);
        switch (serverData.getBaseHttpInformation()) {
            case GETKNOWLEDGESCORE://加载评价列表
                final JSONObject json = serverData.getJsonObject();
                if (json == null) {
                    toastRunOnUiThread("加载失败");
                } else {
                    // iniData is called with isFirst false here, so its disk-cache write does not
                    // run for this response.
                    iniData(json,false);
                }
                break;
            case SUMBITSCORE://评价
                final JSONObject comment = serverData.getJsonObject();
                if (comment == null) {
                    toastRunOnUiThread("评价失败");
                } else {
                    clearEditedContent();
                    // Reloads the list so the newly submitted rating appears.
                    getReplyList();
                }
                break;

            default:

                break;
        }
    }
    /**
     * 获取解析失败
     */
    @Override
    public void callBackForGetDataFailed(BaseNobackData serverData,
                                         BaseResult result) {
        super.callBackForGetDataFailed(serverData, result);
        // Both request types rely on the superclass alone; the list keeps whatever it showed
        // before.
        switch (serverData.getBaseHttpInformation()) {
            case GETKNOWLEDGESCORE://加载评价列表


                break;
            case SUMBITSCORE://评价

                break;
            default:

                break;
        }

    }

    /**
     * 服务器返回请求失败
     */
    @Override
    public void callBackForServerFailed(BaseNobackData serverData, BaseResult result) {
        super.callBackForServerFailed(serverData, result);
        // As in the parse-failure handler, nothing beyond the superclass runs; the form keeps its
        // text so the user can retry.
        switch (serverData.getBaseHttpInformation()) {
            case GETKNOWLEDGESCORE://加载评价列表

                break;
            case SUMBITSCORE://评价

                break;
            default:

                break;

        }
    }
    /**
     * 获取评价列表
     */
    private void getReplyList() {
        // Called only after knowledgeId is set, from selectKnowledge and after a successful
        // submit.
        HashMap<String,String> map = new HashMap<String, String>();
        map.put("knowledgeId", knowledgeId);
        map.put("ticket", APPAplication.getInstance().getTicket());
        map.put("role", "STUDENT");
        NetManager.getInstanse().requestDataObject(BaseHttpInformation.GETKNOWLEDGESCORE, map, this);
    }
    /**
     * 清空以前的评论内容消息
     */
    private void clearEditedContent() {
        if (getActivity() != null) {
            // Posted to the UI thread because this runs from a network callback. The toast comes
            // only after the form is reset.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {

                    fm_replylist_edt_content.setText("");
                    fm_replylist_star.setMark(0f);
                    fm_replylist_tv_score.setText("0分");
                    fm_replylist_ck.setChecked(false);
                    ToastNoRepeatUtil.showToast(getActivity(), "评价成功");
                }
            });
        }
    }
    /**
     * 设置评价列表
     */
    private void setReplyList() {
        if (replyListAdapter == null) {
            // Height passed to the adapter is the screen height minus 362dp minus the bar height.
            // Example: 1920 px, density 3 (362dp = 1086 px) and a 75 px bar give 759.
            replyListAdapter = new ReplyListAdapter(getActivity(), objects, (int) (BaseUtil.getHeight(getActivity()) - BaseUtil.dip2px(362) - BaseUtil.getBarHeight(getActivity())));
            replyListAdapter.setEmptyHit("还没有评论，快抢沙发吧");
            fm_replylist_listview.setAdapter(replyListAdapter);
        } else {
            // The adapter receives the same list instance it already holds.
            replyListAdapter.setObjects(objects);

        }
    }
    /**
     * 解析评价列表
     * @param json
     * @param isFirst
     */
    private void iniData(JSONObject json, boolean isFirst) {
        JSONObject data = json.optJSONObject("data");
        // Returns without touching the list when data or userCommentList is absent or blank. An
        // empty array "[]" is not blank, so it passes, empties the list and shows the empty hint.
        if (data == null||data.isNull("userCommentList")||BaseUtil.isnull(data.optString("userCommentList"))) {
            return;
        }
        JSONArray jsonArray = data.optJSONArray("userCommentList");
        if (jsonArray == null) {
            return;
        }
        final ArrayList<Reply> replies = new ArrayList<Reply>();
        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            // Each array element is wrapped as given, in server order.
            replies.add(new Reply(jsonArray.optJSONObject(i)));
        }
        // The raw response goes to disk only when isFirst is set, a knowledge id exists and
        // courseId is empty.
        if (isFirst&&!BaseUtil.isnull(knowledgeId)&&BaseUtil.isnull(courseId)) {
            DiscCacheManger.getInstanse().setDiskLruCacheNoClose("knowledge_replyList_"+courseId+"_"+knowledgeId, json.toString());
        }
        // The fragment may be detached by the time the response arrives; then nothing is shown.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Swapped in on the UI thread: a ListView must see its count change only together
                // with the notification.
                objects.clear();
                objects.addAll(replies);
                setReplyList();
            }
        });
    }


}
