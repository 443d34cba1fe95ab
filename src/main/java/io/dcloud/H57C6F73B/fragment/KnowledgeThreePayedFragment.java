/*
 * Loads a course's catalogue and header and opens, plays or records the item the user picks.
 * onActivityCreated parses a JSON launch argument and sends two requests. Their answers, or
 * disk-cached copies when a request fails, fill the header through initCourseData and
 * setCourseData and the expandable list through initData and setData. The last picked chapter,
 * section, knowledge and weike indexes are kept in preferences per course id and are used to
 * preselect an item, expand its path and scroll to it. Header buttons share, collect, follow and
 * open a book purchase page, and their results come back through the same network callbacks.
 */
package io.dcloud.H57C6F73B.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import io.dcloud.H57C6F73B.BaseFragment;
import io.dcloud.H57C6F73B.BaseHttpInformation;
import io.dcloud.H57C6F73B.R;
import io.dcloud.H57C6F73B.activity.AudioActivity;
import io.dcloud.H57C6F73B.activity.CourseInforActivity;
import io.dcloud.H57C6F73B.activity.PlaybillActivity;
import io.dcloud.H57C6F73B.activity.WebviewActivity;
import io.dcloud.H57C6F73B.adapter.KnowLedgeItemPayedAdapter;
import io.dcloud.H57C6F73B.been.CourseInfoNew;
import io.dcloud.H57C6F73B.been.CourseInfoThree;
import io.dcloud.H57C6F73B.been.Knowledge;
import io.dcloud.H57C6F73B.dalog.ContactDialog;
import io.dcloud.H57C6F73B.dalog.DialogCourseInfor;
import io.dcloud.H57C6F73B.dalog.DialogShare;
import io.dcloud.H57C6F73B.diskLru.DiscCacheManger;
import io.dcloud.H57C6F73B.http.BaseNobackData;
import io.dcloud.H57C6F73B.http.NetManager;
import io.dcloud.H57C6F73B.result.BaseResult;
import io.dcloud.H57C6F73B.utils.BaseUtil;
import io.dcloud.H57C6F73B.utils.NetUtils;
import io.dcloud.H57C6F73B.utils.PrefUtils;
import io.dcloud.H57C6F73B.utils.ToastNoRepeatUtil;
import io.dcloud.H57C6F73B.x5video.APPAplication;
import io.dcloud.H57C6F73B.x5video.BMWebView;
import io.dcloud.H57C6F73B.x5video.x5webview;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已经购买的
 */
public class KnowledgeThreePayedFragment extends BaseFragment implements KnowLedgeItemPayedAdapter.onClickListner, View.OnClickListener {
    /**
     * Replaced in initData by the list the catalogue answer builds; the adapter made in setData
     * wraps whichever list is current at that moment.
     */
    private CopyOnWriteArrayList<MultiItemEntity> knowledgeList = new CopyOnWriteArrayList<MultiItemEntity>();
    /**
     * Created only in setData, so it stays null until a non-empty catalogue is parsed;
     * autoNextVideo checks for that, and scrollToPostion is only reached after it exists.
     */
    private KnowLedgeItemPayedAdapter knowledgeAdapter;
    /**
     * Catalogue model from the first element of the catalogue answer's data array. Its id prefixes
     * the four saved position keys, and onChidClick and setData do nothing while it is null.
     */
    private CourseInfoThree courseInfo;
    /**
     * Raw JSON string from the "sendData" argument; mJsonObject is parsed from it, and
     * video_record parses it again if mJsonObject is still null.
     */
    private String sendData;
    /**
     * Parsed launch arguments, read for the ticket, user fields, client id, course info and the
     * book map by the request builders and share handlers.
     */
    private JSONObject mJsonObject = null;
    private int mCurrentPosition = -1;
    /**
     * Course id from the arguments' courseInfo object, set in getKnowdgeListInfor and again in
     * setCourseData, where it is the key for the buy-book link.
     */
    private String courseId = "";
    /**
     * The plain action row and the _book row hold the same share, collect and follow controls, and
     * the _book row adds the buy-book button. setCourseData shows one of them, and every state
     * change updates both so either one is current.
     */
    private LinearLayout fm_knowledgethree_new_ln_name, fm_knowledgethree_new_ln_cout, fm_knowledgethree_new_ln_opear, fm_knowledgethree_new_ln_opear_book;
    private ImageView fm_knowledgethree_new_img_share, fm_knowledgethree_new_img_favarate, fm_knowledgethree_new_img_focuse, fm_knowledgethree_new_img_share_book, fm_knowledgethree_new_img_favarate_book, fm_knowledgethree_new_img_focuse_book, fm_knowledgethree_new_img_buybook_book;
    private TextView fm_knowledgethree_new_tv_name, fm_knowledgethree_new_tv_knowldgecout, fm_knowledgethree_new_tv_excisecout, fm_knowledgethree_new_tv_studycout, fm_knowledgethree_new_tv_infor, fm_knowledgethree_new_tv_share, fm_knowledgethree_new_tv_favarate, fm_knowledgethree_new_tv_facuse, fm_knowledgethree_new_tv_share_book, fm_knowledgethree_new_tv_favarate_book, fm_knowledgethree_new_tv_facuse_book, fm_knowledgethree_new_tv_buybook_book;
    private RecyclerView fm_knowledgethree_new_recycleview;
    /**
     * Course introduction model from the COURSEINFOR answer; onClick ignores every header tap
     * while it is null.
     */
    private CourseInfoNew courseInfoNew;
    private DialogCourseInfor dialogCourseInfor;
    private DialogShare dialogShare;
    /**
     * Item most recently selected, either by a tap or by initData's preselection; setData marks it
     * in each new adapter.
     */
    private Knowledge knowledge;
    /**
     * Each dialog is made on first use and then reused.
     */
    private ContactDialog contactDialog;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views must be bound before setListener registers this fragment on them; the data
        // requests start later, in onActivityCreated.
        View view = inflater.inflate(R.layout.fm_knowledgethree_new, container, false);
        bindViews(view);
        setListener();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters: getExtra fills sendData, initExtra parses it into mJsonObject, and
        // getKnowdgeListInfor reads mJsonObject to build both requests.
        getExtra();
        initExtra();
        // The dialog is cancelled at the start of callBackForServerSuccess, so it closes when the
        // first of the two answers arrives.
        showProgressDialog("加载中");
        getKnowdgeListInfor();
    }

    private void initExtra() {
        // An empty argument leaves mJsonObject null and no ticket is stored.
        if (BaseUtil.isnull(sendData)) {
            return;
        }
        try {
            // mJsonObject is assigned before the course checks, so it stays set even when they
            // fail and only the ticket step below is skipped. A missing courseInfo object makes
            // getJSONObject throw, which is caught here.
            mJsonObject = new JSONObject(sendData);
            if (mJsonObject.getJSONObject("courseInfo") == null) {
                return;
            }
            if (BaseUtil.isnull(mJsonObject.getJSONObject("courseInfo").optString("id"))) {
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        if (mJsonObject == null) {
            return;
        }
        // Stores the ticket on the application object before the requests that follow are sent.
        APPAplication.getInstance().setTicket(mJsonObject.optString("ticket"));
    }

    private void getExtra() {
        // Requires arguments carrying a "sendData" string; with no Bundle, getArguments returns
        // null and this call fails.
        sendData = getArguments().getString("sendData");
    }


    /**
     * Sends two independent requests with this fragment as the callback: the course introduction
     * (COURSEINFOR) and the catalogue (GET_CHARG_COUSRE_LIST). Their answers can arrive in either
     * order; one fills the header through initCourseData, the other the list through initData.
     */
    private void getKnowdgeListInfor() {
        try {
            courseId = mJsonObject.getJSONObject("courseInfo").optString("id");
            BaseHttpInformation baseHttpInformation = BaseHttpInformation.COURSEINFOR;
            HashMap<String, String> parms = new HashMap<>();
            parms.put("ticket", mJsonObject.optString("ticket"));
            parms.put("courseId", courseId);
            NetManager.getInstanse().requestDataObject(baseHttpInformation, parms, this);
            // The catalogue request carries the user's identity fields from the arguments and a
            // fixed student role, plus the course name and id.
            baseHttpInformation = BaseHttpInformation.GET_CHARG_COUSRE_LIST;
            parms = new HashMap<>();
            parms.put("clientid", mJsonObject.optString("clientId"));
            parms.put("userid", mJsonObject.optString("userId"));
            parms.put("fullname", mJsonObject.optString("name"));
            parms.put("mobile", mJsonObject.optString("userName"));
            parms.put("gusertype", "ROLE_STUDENT");
            parms.put("ticket", mJsonObject.optString("ticket"));
            parms.put("coursename", mJsonObject.getJSONObject("courseInfo").optString("name"));
            parms.put("courseId", mJsonObject.getJSONObject("courseInfo").optString("id"));
            NetManager.getInstanse().requestDataObject(baseHttpInformation, parms, this);
        } catch (JSONException e) {
            // A JSON error here means courseInfo was missing, so no answer will come to close the
            // dialog, and it is cancelled here instead.
            cancelProgressDialog();
            e.printStackTrace();
        }
    }


    /**
     * Called by the adapter when an item is tapped, with its chapter, section, knowledge and weike
     * indexes. It saves them, selects the item, then acts by type: a locked item shows the contact
     * dialog, AUDIO opens AudioActivity, VIDEO returns after the selection, and other types open
     * WebviewActivity when the network is up.
     */
    @Override
    public void onChidClick(final Knowledge knowledge, final int capterPos, final int sectionPos, final int knowledgePos, final int weikiPos) {
        if (courseInfo == null) {
            return;
        }
        if (knowledge == null) {
            return;
        }
        this.knowledge = knowledge;
        // The four indexes are written on a background thread under keys prefixed with the course
        // id; initData and disPlayLastSelKnowledge read them back, with -1 meaning none saved.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PrefUtils.putInt("capterPos:" + courseInfo.getId(), capterPos, getActivity());
                PrefUtils.putInt("sectionPos:" + courseInfo.getId(), sectionPos, getActivity());
                PrefUtils.putInt("knowledgePos:" + courseInfo.getId(), knowledgePos, getActivity());
                PrefUtils.putInt("weikiPos:" + courseInfo.getId(), weikiPos, getActivity());
            }
        }).start();
        // Selection runs before the canWatch check, so a locked item is still recorded and passed
        // to the host page.
        selectedKnowledge(knowledge);
        // A canWatch of "0" marks an item that may not be viewed.
        if ("0".equals(knowledge.getCanWatch())) {  //不可看
            if (contactDialog == null) {
                contactDialog = new ContactDialog(getActivity());
            }
            contactDialog.show();
            return;
        }
        if (BaseUtil.isnull(knowledge.getWeiketype())) {
            ToastNoRepeatUtil.showToast(getActivity(), "暂不支持该文件在线预览");
            return;
        }
        // For VIDEO nothing is started here beyond the selection above.
        if ("VIDEO".equals(knowledge.getWeiketype()) || "AUDIO".equals(knowledge.getWeiketype())) {
            if ("AUDIO".equals(knowledge.getWeiketype())) {
                Intent intent = new Intent(getActivity(), AudioActivity.class);
                intent.putExtra("pageType", "1");
                intent.putExtra("knowledge", knowledge);
                // The page's current course time is passed only when the host is
                // CourseInforActivity.
                if (getActivity() instanceof CourseInforActivity) {
                    intent.putExtra("nowCourseTime", ((CourseInforActivity) getActivity()).getNowCourseTime());
                }
                startActivity(intent);
            }
            return;
        }

        // Items other than audio and video are skipped with no message when offline.
        if (!NetUtils.isNetworkConnected(getActivity())) {
            return;
        }
        Intent intent = new Intent(getActivity(), WebviewActivity.class);
        // A URL item needs only its link; any other type needs a weike id, or a toast is shown.
        // Both kinds still get the course id, weike id and type extras.
        if ("URL".equals(knowledge.getWeiketype())) {
            intent.putExtra("weikeurl", knowledge.getWeikeurl());
        } else if (BaseUtil.isnull(knowledge.getWeikeid())) {
            ToastNoRepeatUtil.showToast(getActivity(), "资源文件出错");
            return;
        }
        intent.putExtra("courseId", knowledge.getCourseid());
        intent.putExtra("weikeid", knowledge.getWeikeid());
        if (getActivity() instanceof CourseInforActivity) {
            intent.putExtra("nowTime", ((CourseInforActivity) getActivity()).getNowCourseTime());
        }
        intent.putExtra("weikeType", knowledge.getWeiketype());
        startActivity(intent);
    }


    /**
     * Sends a VIDIEO_RECORD request for the item with the user id, course id, ticket and a fixed
     * "course" source, passing the item along with the request. No case in
     * callBackForServerSuccess handles its answer, so it only closes the progress dialog.
     */
    private void video_record(Knowledge knowledge) {
        try {
            // Parses the arguments again if initExtra left mJsonObject unset, and stores the
            // ticket again before the request.
            if (mJsonObject == null) {
                mJsonObject = new JSONObject(sendData);
            }
            APPAplication.getInstance().setTicket(mJsonObject.optString("ticket"));
            BaseHttpInformation baseHttpInformation = BaseHttpInformation.VIDIEO_RECORD;
            HashMap<String, String> parms = new HashMap<>();
            parms.put("knowlegeId", knowledge.getKnowledgeid());
            parms.put("userId", mJsonObject.optString("userId"));
            parms.put("courseId", knowledge.getCourseid());
            parms.put("ticket", mJsonObject.optString("ticket"));
            parms.put("src", "course");
            NetManager.getInstanse().requestDataObject(baseHttpInformation, parms, this, knowledge);
        } catch (JSONException e) {
            cancelProgressDialog();
            e.printStackTrace();
        }
    }


    /**
     * Looks up every header and list view by id in the inflated layout; the rest of the class uses
     * these fields without null checks.
     */
    private void bindViews(View view) {
        fm_knowledgethree_new_ln_name = view.findViewById(R.id.fm_knowledgethree_new_ln_name);
        fm_knowledgethree_new_tv_name = view.findViewById(R.id.fm_knowledgethree_new_tv_name);
        fm_knowledgethree_new_tv_infor = view.findViewById(R.id.fm_knowledgethree_new_tv_infor);
        fm_knowledgethree_new_ln_cout = view.findViewById(R.id.fm_knowledgethree_new_ln_cout);
        fm_knowledgethree_new_tv_knowldgecout = view.findViewById(R.id.fm_knowledgethree_new_tv_knowldgecout);
        fm_knowledgethree_new_tv_excisecout = view.findViewById(R.id.fm_knowledgethree_new_tv_excisecout);
        fm_knowledgethree_new_tv_studycout = view.findViewById(R.id.fm_knowledgethree_new_tv_studycout);
        fm_knowledgethree_new_ln_opear = view.findViewById(R.id.fm_knowledgethree_new_ln_opear);
        fm_knowledgethree_new_img_share = view.findViewById(R.id.fm_knowledgethree_new_img_share);
        fm_knowledgethree_new_tv_share = view.findViewById(R.id.fm_knowledgethree_new_tv_share);
        fm_knowledgethree_new_img_favarate = view.findViewById(R.id.fm_knowledgethree_new_img_favarate);
        fm_knowledgethree_new_tv_favarate = view.findViewById(R.id.fm_knowledgethree_new_tv_favarate);
        fm_knowledgethree_new_img_focuse = view.findViewById(R.id.fm_knowledgethree_new_img_focuse);
        fm_knowledgethree_new_tv_facuse = view.findViewById(R.id.fm_knowledgethree_new_tv_facuse);
        fm_knowledgethree_new_ln_opear_book = view.findViewById(R.id.fm_knowledgethree_new_ln_opear_book);
        fm_knowledgethree_new_img_share_book = view.findViewById(R.id.fm_knowledgethree_new_img_share_book);
        fm_knowledgethree_new_tv_share_book = view.findViewById(R.id.fm_knowledgethree_new_tv_share_book);
        fm_knowledgethree_new_img_favarate_book = view.findViewById(R.id.fm_knowledgethree_new_img_favarate_book);
        fm_knowledgethree_new_tv_favarate_book = view.findViewById(R.id.fm_knowledgethree_new_tv_favarate_book);
        fm_knowledgethree_new_img_focuse_book = view.findViewById(R.id.fm_knowledgethree_new_img_focuse_book);
        fm_knowledgethree_new_tv_facuse_book = view.findViewById(R.id.fm_knowledgethree_new_tv_facuse_book);
        fm_knowledgethree_new_img_buybook_book = view.findViewById(R.id.fm_knowledgethree_new_img_buybook_book);
        fm_knowledgethree_new_tv_buybook_book = view.findViewById(R.id.fm_knowledgethree_new_tv_buybook_book);
        fm_knowledgethree_new_recycleview = view.findViewById(R.id.fm_knowledgethree_new_recycleview);
    }


    /**
     * Runs on the main thread after initData. It builds a new adapter over the current
     * knowledgeList, marks the preselected item, then expands and scrolls to the saved path;
     * disPlayLastSelKnowledge must come after setAdapter because it expands rows of this adapter.
     */
    private void setData() {
        if (courseInfo == null) {
            return;
        }
        knowledgeAdapter = new KnowLedgeItemPayedAdapter(knowledgeList);
        knowledgeAdapter.setOnClickListner(this);
        knowledgeAdapter.setCourseInfoId(courseInfo.getId());
        knowledgeAdapter.setBaseFragment(this);
        if(knowledge!=null){
            knowledgeAdapter.setSelected(knowledge);
        }
        fm_knowledgethree_new_recycleview.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        fm_knowledgethree_new_recycleview.setAdapter(knowledgeAdapter);
        disPlayLastSelKnowledge();
    }

    /**
     * Runs on the main thread after initCourseData. It chooses the action row from the "bookdata"
     * argument, then fills the name, the counts and the collect and follow states of both rows
     * from courseInfoNew.
     */
    private void setCourseData() {
        fm_knowledgethree_new_ln_cout.setVisibility(View.VISIBLE);
        try {
            courseId = mJsonObject.optJSONObject("courseInfo").optString("id", "");
            // "bookdata" is a JSON object whose keys are course ids. When present it is stored on
            // the application object, and the entry for this course is read back from there.
            String buyCourseUrlJson = mJsonObject.optString("bookdata");
            if(!BaseUtil.isnull(buyCourseUrlJson)){
                APPAplication.getInstance().setBuyCourseUrlJson(buyCourseUrlJson);
            }
            String buyCourseUrl = "";
            if(!BaseUtil.isnull(buyCourseUrlJson)){
                JSONObject objectJSON=new JSONObject(APPAplication.getInstance().getBuyCourseUrlJson());
                buyCourseUrl = objectJSON.optString(courseId, "");
            }
            // When bookdata holds a non-empty entry under this courseId, that value goes into the
            // buy-book image's tag and the _book row is shown; otherwise the plain row is shown.
            // With an empty courseId neither visibility is changed.
            if(!BaseUtil.isnull(courseId)){
                if(BaseUtil.isnull(buyCourseUrl)){
                    fm_knowledgethree_new_ln_opear.setVisibility(View.VISIBLE);
                    fm_knowledgethree_new_ln_opear_book.setVisibility(View.GONE);
                }else{
                    fm_knowledgethree_new_img_buybook_book.setTag(buyCourseUrl);
                    fm_knowledgethree_new_ln_opear.setVisibility(View.GONE);
                    fm_knowledgethree_new_ln_opear_book.setVisibility(View.VISIBLE);
                }
            }
        } catch (JSONException e) {
            // A malformed bookdata string lands here; the header text below is still filled.
            e.printStackTrace();
        }
        fm_knowledgethree_new_ln_name.setVisibility(View.VISIBLE);
        fm_knowledgethree_new_tv_name.setText(courseInfoNew.getName());
        fm_knowledgethree_new_tv_knowldgecout.setText(courseInfoNew.getCount() + "个知识点");
        fm_knowledgethree_new_tv_excisecout.setText(courseInfoNew.getExeciseNum() + "个习题");
        fm_knowledgethree_new_tv_studycout.setText(courseInfoNew.getOnlineStudyUserNum() + "人在学习");
        // Each plain-row line and its _book-row twin test the same flag with the branches swapped,
        // so both rows agree: collected gives the selected icon and the cancel label.
        fm_knowledgethree_new_img_favarate.setImageResource(!courseInfoNew.getHasCollected() ? R.drawable.course_favarate : R.drawable.course_favarate_sel);
        fm_knowledgethree_new_img_favarate_book.setImageResource(courseInfoNew.getHasCollected() ? R.drawable.course_favarate_sel : R.drawable.course_favarate);
        fm_knowledgethree_new_tv_favarate.setText(!courseInfoNew.getHasCollected() ? "收藏" : "取消收藏");
        fm_knowledgethree_new_tv_favarate_book.setText(courseInfoNew.getHasCollected() ? "取消收藏" : "收藏");
        fm_knowledgethree_new_img_focuse.setImageResource(!courseInfoNew.getHasConcerned() ? R.drawable.course_focuse_un : R.drawable.course_focused);
        fm_knowledgethree_new_img_focuse_book.setImageResource(courseInfoNew.getHasConcerned() ? R.drawable.course_focused : R.drawable.course_focuse_un);
        fm_knowledgethree_new_tv_facuse.setText(!courseInfoNew.getHasConcerned() ? "关注" : "取消关注");
        fm_knowledgethree_new_tv_facuse_book.setText(courseInfoNew.getHasConcerned() ? "取消关注" : "关注");
    }

    /**
     * 展开上次选中的目录并滚动到上次选中的位置
     */
    private void disPlayLastSelKnowledge() {
        // Works on flat adapter positions: expanding a row inserts its children right after it,
        // and each earlier sibling on the path is counted as one row.
        if (BaseUtil.isnull(courseInfo.getId())) {
            return;
        }
        // -1 means nothing saved for that level.
        int capterPos = PrefUtils.getInt("capterPos:" + courseInfo.getId(), -1, getActivity());
        int sectionPos = PrefUtils.getInt("sectionPos:" + courseInfo.getId(), -1, getActivity());
        int knowledgePos = PrefUtils.getInt("knowledgePos:" + courseInfo.getId(), -1, getActivity());
        int weikiPos = PrefUtils.getInt("weikiPos:" + courseInfo.getId(), -1, getActivity());
        if (capterPos != -1) {
            knowledgeAdapter.expand(capterPos, false, true);
        }
        if (sectionPos != -1) {
            // Example: capterPos 1 and sectionPos 1 put the chapter at row 1 and its first child
            // at row 2, so the section row is 1 + 1 + 1 = 3.
            knowledgeAdapter.expand(capterPos + 1 + sectionPos, false, true);
            if (knowledgePos == -1) {
                return;
            }
            // Continuing the example, knowledgePos 1 puts the knowledge row at 3 + 1 + 1 = 5.
            knowledgeAdapter.expand(capterPos + 1 + sectionPos + 1 + knowledgePos, false, true);
            if (weikiPos != -1) {
                // With the numbers above and weikiPos 2, the weike row is counted past the
                // knowledge row, so the scroll target is row 5 + 1 + 2 = 8.
                scrollToPostion(capterPos + 1 + sectionPos + 1 + knowledgePos + 1 + weikiPos);
            }
            return;
        }
        // Without a section level the knowledge row sits directly under the chapter: capterPos 1
        // and knowledgePos 0 give row 2, and weikiPos 1 scrolls to 2 + 1 + 1 = 4.
        if (knowledgePos != -1) {
            knowledgeAdapter.expand(capterPos + 1 + knowledgePos, false, true);
            if (weikiPos != -1) {
                scrollToPostion(capterPos + 1 + knowledgePos + 1 + weikiPos);
            }
        }
    }

    /**
     * Shared by smoothMoveToPosition and the listeners added in scrollToPostion: set when the
     * target lies below the visible rows, so that a second move runs once the first scroll stops.
     */
    private boolean mShouldScroll;
    /**
     * Target row for that second move.
     */
    private int mToPosition;

    /**
     * RecyclerView 移动到当前位置
     *
     * @param n 要跳转的位置
     */
    private void smoothMoveToPosition(RecyclerView mRecyclerView, final int n) {
        // A target above the first visible row is scrolled to directly; a visible target is
        // scrolled by its child's top so it lands at the top; a target below the last visible row
        // is scrolled into view and moved again on idle. Example: rows 0 to 7 visible, target 12:
        // the first scroll ends with 12 at the bottom, say rows 5 to 12, and the idle call finds
        // it at child 7 and scrolls by that child's top.
        int firstItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(0));
        int lastItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 1));
        if (n < firstItem) {// 第一种可能:跳转位置在第一个可见位置之前
            mRecyclerView.smoothScrollToPosition(n);
        } else if (n <= lastItem) {// 第二种可能:跳转位置在第一个可见位置之后
            // Child indexes count from the first visible row, so the target's child index is n -
            // firstItem.
            int movePosition = n - firstItem;
            if (movePosition >= 0 && movePosition < mRecyclerView.getChildCount()) {
                int top = mRecyclerView.getChildAt(movePosition).getTop();
                mRecyclerView.smoothScrollBy(0, top);
            }
        } else {// 第三种可能:跳转位置在最后可见项之后
            mRecyclerView.smoothScrollToPosition(n);
            mToPosition = n;
            mShouldScroll = true;
        }
    }

    /**
     * Each call adds one more scroll listener; all of them read the shared fields, and the first
     * to see the idle state clears mShouldScroll.
     */
    public void scrollToPostion(int n) {
        mToPosition = n;
        fm_knowledgethree_new_recycleview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (mShouldScroll && RecyclerView.SCROLL_STATE_IDLE == newState) {
                    mShouldScroll = false;
                    smoothMoveToPosition(fm_knowledgethree_new_recycleview, mToPosition);
                }
            }
        });
        // -1 is the "no target" value. A row past the list (from positions saved while the
        // catalogue was longer) is never reached, and the idle listener would scroll on and on.
        if (mToPosition != -1 && mToPosition < knowledgeAdapter.getItemCount()) {
            smoothMoveToPosition(fm_knowledgethree_new_recycleview, mToPosition);
        }
    }


    /**
     * Answers may arrive off the main thread, so view changes are posted with runOnUiThread. The
     * progress dialog is cancelled for every request type; VIDIEO_RECORD and COMMON_ADD_LOG have
     * no case and stop there.
     */
    @Override
    public void callBackForServerSuccess(BaseNobackData mBaseNobackData) {
        cancelProgressDialog();
        switch (mBaseNobackData.getBaseHttpInformation()) {
            case GET_CHARG_COUSRE_LIST:
                JSONObject jsonObject = mBaseNobackData.getJsonObject();
                // A null body shows a failure toast and leaves the list unchanged; unlike a failed
                // request, it does not fall back to the cache.
                if (jsonObject == null) {
                    toastRunOnUiThread("加载失败");
                    return;
                }
                // true: a good answer is written to the disk cache.
                initData(jsonObject, true);
                break;
            case COURSE_COLLECTION: //收藏 取消收藏
                // Reads the raw body; a "success" of "false", or none at all, shows the server's
                // message and leaves the collected state unchanged.
                String responseResult = mBaseNobackData.getResponse();
                JSONObject object = null;
                try {
                    object = new JSONObject(responseResult);
                    if ("false".equals(object.optString("success", "false"))) {
                        ToastNoRepeatUtil.showToast(APPAplication.getInstance(), object.optString("message"));
                        return;
                    }
                    // The "deleted" parameter that onClick sent tells which way the toggle went:
                    // "1" for an uncollect, anything else for a collect.
                    if ("1".equals(mBaseNobackData.getParms().get("deleted"))) { //取消收藏
                        courseInfoNew.setHasCollected(false);
                    } else {
                        courseInfoNew.setHasCollected(true);
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastNoRepeatUtil.showToast(getActivity(), courseInfoNew.getHasCollected() ? "课程收藏成功" : "已取消收藏");
                            fm_knowledgethree_new_tv_favarate.setText(!courseInfoNew.getHasCollected() ? "收藏" : "取消收藏");
                            fm_knowledgethree_new_tv_favarate_book.setText(courseInfoNew.getHasCollected() ? "取消收藏" : "收藏");
                            fm_knowledgethree_new_img_favarate.setImageResource(!courseInfoNew.getHasCollected() ? R.drawable.course_favarate : R.drawable.course_favarate_sel);
                            fm_knowledgethree_new_img_favarate_book.setImageResource(courseInfoNew.getHasCollected() ? R.drawable.course_favarate_sel : R.drawable.course_favarate);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case COURSE_CONCERN: //关注
                // The follow answer is not inspected; any success callback marks the course
                // followed.
                courseInfoNew.setHasConcerned(true);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastNoRepeatUtil.showToast(getActivity(), "课程关注成功，相关动态将会通知您");
                        fm_knowledgethree_new_img_focuse.setImageResource(R.drawable.course_focused);
                        fm_knowledgethree_new_img_focuse_book.setImageResource(R.drawable.course_focused);
                        fm_knowledgethree_new_tv_facuse.setText("取消关注");
                        fm_knowledgethree_new_tv_facuse_book.setText("取消关注");
                    }
                });
                break;
            case COURSE_CONCERN_CANCEL: //取消关注
                // An empty body leaves the course marked followed.
                if (BaseUtil.isnull(mBaseNobackData.getResponse())) {
                    return;
                }
                courseInfoNew.setHasConcerned(false);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastNoRepeatUtil.showToast(getActivity(), "取消关注成功");
                        fm_knowledgethree_new_img_focuse.setImageResource(R.drawable.course_focuse_un);
                        fm_knowledgethree_new_img_focuse_book.setImageResource(R.drawable.course_focuse_un);
                        fm_knowledgethree_new_tv_facuse.setText("关注");
                        fm_knowledgethree_new_tv_facuse_book.setText("关注");
                    }
                });
                break;
            case COURSEINFOR:
                JSONObject jsonObjectCourseInfor = mBaseNobackData.getJsonObject();
                if (jsonObjectCourseInfor == null) {
                    return;
                }
                initCourseData(jsonObjectCourseInfor, true);
                break;
        }

    }


    /**
     * On a failed request the catalogue and introduction are loaded from the disk copies written
     * on earlier successes, under "course_catalogue_" and "course_Introduction_" plus the course
     * id from the arguments. Each step returns quietly when the arguments, the id or the cache
     * entry is missing; the collect and follow requests have no fallback.
     */
    @Override
    public void callBackForServerFailed(BaseNobackData mBaseNobackData, BaseResult mBaseResult) {
        super.callBackForServerFailed(mBaseNobackData, mBaseResult);
        switch (mBaseNobackData.getBaseHttpInformation()) {
            case GET_CHARG_COUSRE_LIST:
                if (mJsonObject == null) {
                    return;
                }
                if (mJsonObject.optJSONObject("courseInfo") == null) {
                    return;
                }
                if (BaseUtil.isnull(mJsonObject.optJSONObject("courseInfo").optString("id"))) {
                    return;
                }
                JSONObject jsonObjectFailed = DiscCacheManger.getInstanse().getCacheNoClose("course_catalogue_" + mJsonObject.optJSONObject("courseInfo").optString("id"));
                if (jsonObjectFailed == null) {
                    return;
                }
                // false: a cached copy is not written back.
                initData(jsonObjectFailed, false);
                break;
            case COURSEINFOR:
                if (mJsonObject == null) {
                    return;
                }
                if (mJsonObject.optJSONObject("courseInfo") == null) {
                    return;
                }
                if (BaseUtil.isnull(mJsonObject.optJSONObject("courseInfo").optString("id"))) {
                    return;
                }
                JSONObject jsonObjectCourseInforFailed = DiscCacheManger.getInstanse().getCacheNoClose("course_Introduction_" + mJsonObject.optJSONObject("courseInfo").optString("id"));
                if (jsonObjectCourseInforFailed == null) {
                    return;
                }
                initCourseData(jsonObjectCourseInforFailed, false);
                break;
        }
    }


    /**
     * Same cache fallback as callBackForServerFailed, reached through the other failure path.
     */
    @Override
    public void callBackForGetDataFailed(BaseNobackData mBaseNobackData, BaseResult mBaseResult) {
        super.callBackForGetDataFailed(mBaseNobackData, mBaseResult);
        switch (mBaseNobackData.getBaseHttpInformation()) {
            case GET_CHARG_COUSRE_LIST:
                if (mJsonObject == null) {
                    return;
                }
                if (mJsonObject.optJSONObject("courseInfo") == null) {
                    return;
                }
                if (BaseUtil.isnull(mJsonObject.optJSONObject("courseInfo").optString("id"))) {
                    return;
                }
                JSONObject jsonObjectFailed = DiscCacheManger.getInstanse().getCacheNoClose("course_catalogue_" + mJsonObject.optJSONObject("courseInfo").optString("id"));
                if (jsonObjectFailed == null) {
                    return;
                }
                initData(jsonObjectFailed, false);
                break;
            case COURSEINFOR:
                if (mJsonObject == null) {
                    return;
                }
                if (mJsonObject.optJSONObject("courseInfo") == null) {
                    return;
                }
                if (BaseUtil.isnull(mJsonObject.optJSONObject("courseInfo").optString("id"))) {
                    return;
                }
                JSONObject jsonObjectCourseInforFailed = DiscCacheManger.getInstanse().getCacheNoClose("course_Introduction_" + mJsonObject.optJSONObject("courseInfo").optString("id"));
                if (jsonObjectCourseInforFailed == null) {
                    return;
                }
                initCourseData(jsonObjectCourseInforFailed, false);
                break;
        }
    }

    @Override
    public void callBackForGetDataNoNet(BaseNobackData mBaseNobackData, BaseResult mBaseResult) {
        super.callBackForGetDataNoNet(mBaseNobackData, mBaseResult);
        // With no network the same cache fallback runs, after the base handling.
        callBackForGetDataFailed(mBaseNobackData, mBaseResult);
    }

    /**
     * 解析课程介绍
     */
    private void initCourseData(JSONObject jsonObject, boolean ifSava) {
        if (jsonObject == null) {
            return;
        }
        // Without a "data" object the header is left as it is.
        if (jsonObject.optJSONObject("data") == null) {
            return;
        }
        courseInfoNew = new CourseInfoNew(jsonObject.optJSONObject("data"));
        if (courseInfoNew == null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fm_knowledgethree_new_ln_cout.setVisibility(View.GONE);
                    fm_knowledgethree_new_ln_opear.setVisibility(View.GONE);
                    fm_knowledgethree_new_ln_name.setVisibility(View.GONE);
                }
            });
            return;
        }
        // The key uses the id from the answer, while the failure paths read with the id from the
        // arguments; the fallback finds the entry only when the two match.
        if (ifSava) {
            DiscCacheManger.getInstanse().setDiskLruCacheNoClose("course_Introduction_" + courseInfoNew.getId(), jsonObject.toString());
        }
        // A detached fragment has no activity, so the header is not filled; the cache write above
        // still happens.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setCourseData();
            }
        });

    }


    /**
     * Parses a catalogue answer, from the network or the cache, on the caller's thread. It builds
     * the course model and item list, picks an item to preselect from the saved indexes, caches
     * the answer when ifsave is true, and posts setData to the main thread.
     */
    private void initData(JSONObject jsonObjectSucess, boolean ifsave) {
        if (jsonObjectSucess == null) {
            return;
        }
        if (jsonObjectSucess.optJSONArray("data") == null) {
            return;
        }
        String clientId = mJsonObject.optString("clientId");
        // Only the first element of the data array is used; the client id, the system root path
        // and a fixed "1" also go to the model.
        courseInfo = new CourseInfoThree(jsonObjectSucess.optJSONArray("data").optJSONObject(0), BaseHttpInformation.SYS_ROOT.getUrlPath(), clientId, "1");
        courseInfo.setExeciseNum(jsonObjectSucess.optString("execiseNum"));
        knowledgeList = courseInfo.getKnowledges();
        int capterPos = PrefUtils.getInt("capterPos:" + courseInfo.getId(), -1, getActivity());
        int sectionPos = PrefUtils.getInt("sectionPos:" + courseInfo.getId(), -1, getActivity());
        int knowledgePos = PrefUtils.getInt("knowledgePos:" + courseInfo.getId(), -1, getActivity());
        int weikiPos = PrefUtils.getInt("weikiPos:" + courseInfo.getId(), -1, getActivity());
        // An empty list returns before caching and before setData, so no adapter is created for
        // it.
        if (knowledgeList.size() == 0) {
            return;
        }
        // -1 (nothing saved) passes this check and falls back to chapter 0; a saved chapter past
        // the end skips preselection but still caches and shows the list.
        if (capterPos <= knowledgeList.size() - 1) {
            Knowledge capterLastKnowledge = (Knowledge) knowledgeList.get(capterPos < 0 ? 0 : capterPos);
            // With a saved weike, this walks chapter, then section, then knowledge, ignoring any
            // index that is out of range, then takes the weike child. If that index is out of
            // range, the node itself is used when it has a weike type. If neither applies,
            // knowledge keeps its previous value, and nothing is selected when it has none.
            if (weikiPos >= 0) { //有上次选中的微课位置
                if (sectionPos >= 0) {
                    if (capterLastKnowledge.getKnowledges().size() > sectionPos) {
                        capterLastKnowledge = (Knowledge) capterLastKnowledge.getKnowledges().get(sectionPos);
                    }
                }
                if (knowledgePos >= 0) {
                    if (capterLastKnowledge.getKnowledges().size() > knowledgePos) {
                        capterLastKnowledge = (Knowledge) capterLastKnowledge.getKnowledges().get(knowledgePos);
                    }
                }
                if (capterLastKnowledge.getKnowledges().size() > weikiPos) {
                    knowledge = (Knowledge) capterLastKnowledge.getKnowledges().get(weikiPos);
                } else if (!BaseUtil.isnull(capterLastKnowledge.getWeiketype())) {
                    knowledge = capterLastKnowledge;
                }
                if (knowledge != null) {
                    knowledge.setChecked(true);
                    selectedKnowledge(knowledge);
                }
            } else if (capterLastKnowledge.getKnowledges().size() > 0) {
                // With no saved weike the first leaf is taken: if the chapter's first child is
                // level 1 the path is child 0 three times down, and if it is level 2 or 3 its own
                // child 0. An empty list on the way leaves nothing selected.
                capterLastKnowledge = (Knowledge) capterLastKnowledge.getKnowledges().get(0);
                if (capterLastKnowledge.getLevel() == 1) {
                    if (capterLastKnowledge.getKnowledges().size() > 0) {
                        capterLastKnowledge = (Knowledge) capterLastKnowledge.getKnowledges().get(0);
                        if (capterLastKnowledge.getKnowledges().size() > 0) {
                            knowledge = (Knowledge) capterLastKnowledge.getKnowledges().get(0);
                            knowledge.setChecked(true);
                            selectedKnowledge(knowledge);
                        }
                    }
                } else if (capterLastKnowledge.getLevel() == 2 || capterLastKnowledge.getLevel() == 3) {
                    if (capterLastKnowledge.getKnowledges().size() > 0) {
                        knowledge = (Knowledge) capterLastKnowledge.getKnowledges().get(0);
                        knowledge.setChecked(true);
                        selectedKnowledge(knowledge);
                    }
                }
            }
        }
        // Written only for network answers, under "course_catalogue_" plus the model's id.
        if (ifsave) {
            DiscCacheManger.getInstanse().setDiskLruCacheNoClose("course_catalogue_" + courseInfo.getId(), jsonObjectSucess.toString());
        }
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setData();
            }
        });

    }


    /**
     * The info label and both rows' controls all route to onClick, which tells them apart by view
     * identity.
     */
    private void setListener() {
        fm_knowledgethree_new_tv_infor.setOnClickListener(this);

        fm_knowledgethree_new_img_share.setOnClickListener(this);
        fm_knowledgethree_new_tv_share.setOnClickListener(this);
        fm_knowledgethree_new_img_favarate.setOnClickListener(this);
        fm_knowledgethree_new_tv_favarate.setOnClickListener(this);
        fm_knowledgethree_new_img_focuse.setOnClickListener(this);
        fm_knowledgethree_new_tv_facuse.setOnClickListener(this);
        fm_knowledgethree_new_img_share_book.setOnClickListener(this);
        fm_knowledgethree_new_tv_share_book.setOnClickListener(this);
        fm_knowledgethree_new_img_favarate_book.setOnClickListener(this);
        fm_knowledgethree_new_tv_favarate_book.setOnClickListener(this);
        fm_knowledgethree_new_img_focuse_book.setOnClickListener(this);
        fm_knowledgethree_new_tv_facuse_book.setOnClickListener(this);
        fm_knowledgethree_new_img_buybook_book.setOnClickListener(this);
        fm_knowledgethree_new_tv_buybook_book.setOnClickListener(this);
    }

    /**
     * 转义后放入 JS 单引号字符串
     */
    private static String escapeJs(String value) {
        // Null stays null, which string concatenation later turns into the text "null".
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so the ones added for quotes and line breaks are not
        // doubled again. Example: a\b's becomes a\\b\'s.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }


    @Override
    public void onClick(View view) {
        // Every header tap is ignored until the introduction has loaded.
        if (courseInfoNew == null) {
            return;
        }
        if (view == fm_knowledgethree_new_tv_infor) {   //课程信息
            if (dialogCourseInfor == null) {
                dialogCourseInfor = new DialogCourseInfor(getActivity());
            }
            dialogCourseInfor.show(courseInfoNew);
            return;
        }
        if (view == fm_knowledgethree_new_img_share ||
                view == fm_knowledgethree_new_tv_share ||
                view == fm_knowledgethree_new_img_share_book ||
                view == fm_knowledgethree_new_tv_share_book) {   //分享
            if (courseInfoNew == null) {
                return;
            }
            if (dialogShare == null) {
                dialogShare = new DialogShare(getActivity());
            }
            // The listener is set again on each open, so it always reads the current
            // courseInfoNew.
            dialogShare.setOnOrperaSelect(new DialogShare.OnOrperaSelect() {
                @Override
                public void onQQClick() {
                    // Calls share.shareTap in the current web view with channel "qq", the course
                    // id, "shop", an empty argument, the name and the description, each escaped
                    // for a single-quoted JS string.
                    String courseId = courseInfoNew.getId();
                    String courseName = courseInfoNew.getName();
                    String courseDecription = BaseUtil.delHTMLTag(courseInfoNew.getCourseDescription());
                    if (courseDecription.length() > 100) {
                        courseDecription = courseDecription.substring(0, 100);
                    }
                    // The description is stripped of tags and cut to 100 chars before use.
                    x5webview.instancecur.evalJS("share.shareTap('qq','" + escapeJs(courseId) + "','shop','','" + escapeJs(courseName) + "','" + escapeJs(courseDecription) + "')");
                }

                @Override
                public void onWeixinClick() {
                    // Same call as the QQ case with channel "weixin".
                    String courseId = courseInfoNew.getId();
                    String courseName = courseInfoNew.getName();
                    String courseDecription = BaseUtil.delHTMLTag(courseInfoNew.getCourseDescription());
                    if (courseDecription.length() > 100) {
                        courseDecription = courseDecription.substring(0, 100);
                    }
                    x5webview.instancecur.evalJS("share.shareTap('weixin','" + escapeJs(courseId) + "','shop','','" + escapeJs(courseName) + "','" + escapeJs(courseDecription) + "')");
                }

                @Override
                public void onWeixinFavarteClick() {
                    // Same call with channel "pengyouquan".
                    String courseId = courseInfoNew.getId();
                    String courseName = courseInfoNew.getName();
                    String courseDecription = BaseUtil.delHTMLTag(courseInfoNew.getCourseDescription());
                    if (courseDecription.length() > 100) {
                        courseDecription = courseDecription.substring(0, 100);
                    }
                    x5webview.instancecur.evalJS("share.shareTap('pengyouquan','" + escapeJs(courseId) + "','shop','','" + escapeJs(courseName) + "','" + escapeJs(courseDecription) + "')");
                }

                @Override
                public void onPlaybillClick() { //海报分享
                    // Needs the arguments for the user's name and id; the poster page also gets a
                    // link built from the course id, courseType "1" and the whole model.
                    if (mJsonObject == null) {
                        return;
                    }
                    String id = courseInfoNew.getId();
                    String name = mJsonObject.optString("name");
                    String userId = mJsonObject.optString("userId");
                    String content = "https://app.example/mobile/#/course-detail?id=" + courseInfoNew.getId();
                    Intent playBillIntent = new Intent(getActivity(), PlaybillActivity.class);
                    playBillIntent.putExtra("id", id);
                    playBillIntent.putExtra("name", name);
                    playBillIntent.putExtra("userId", userId);
                    playBillIntent.putExtra("content", content);
                    playBillIntent.putExtra("courseType", "1");
                    playBillIntent.putExtra("courseInfoNew", courseInfoNew);
                    startActivity(playBillIntent);

                }
            });
            dialogShare.show();
            return;
        }
        if (view == fm_knowledgethree_new_img_favarate ||
                view == fm_knowledgethree_new_tv_favarate ||
                view == fm_knowledgethree_new_img_favarate_book ||
                view == fm_knowledgethree_new_tv_favarate_book) { //收藏
            // deleted is "1" when the course is already collected, so one request type both
            // collects and uncollects; callBackForServerSuccess reads it back to set the new
            // state.
            showProgressDialog(courseInfoNew.getHasCollected() ? "取消收藏" : "收藏中");
            BaseHttpInformation baseHttpInformation = BaseHttpInformation.COURSE_COLLECTION;
            HashMap<String, String> parms = new HashMap<>();
            parms.put("courseId", courseInfoNew.getId());
            parms.put("deleted", (courseInfoNew.getHasCollected() ? "1" : "0"));
            parms.put("ticket", mJsonObject.optString("ticket"));
            NetManager.getInstanse().requestDataObject(baseHttpInformation, parms, this);
            return;
        }
        if (view == fm_knowledgethree_new_img_focuse ||
                view == fm_knowledgethree_new_tv_facuse ||
                view == fm_knowledgethree_new_img_focuse_book ||
                view == fm_knowledgethree_new_tv_facuse_book) { //关注
            // Follow and unfollow are separate request types chosen by the current state; only the
            // success handlers change that state.
            if (!courseInfoNew.getHasConcerned()) {
                showProgressDialog("关注中");
                BaseHttpInformation baseHttpInformation = BaseHttpInformation.COURSE_CONCERN;
                HashMap<String, String> parms = new HashMap<>();
                parms.put("courseId", courseInfoNew.getId());
                parms.put("ticket", mJsonObject.optString("ticket"));
                NetManager.getInstanse().requestDataObject(baseHttpInformation, parms, this);
                return;
            } else {
                showProgressDialog("取消关注");
                BaseHttpInformation baseHttpInformation = BaseHttpInformation.COURSE_CONCERN_CANCEL;
                HashMap<String, String> parms = new HashMap<>();
                parms.put("courseId", courseInfoNew.getId());
                parms.put("ticket", mJsonObject.optString("ticket"));
                NetManager.getInstanse().requestDataObject(baseHttpInformation, parms, this);
                return;
            }
        }
        if (view == fm_knowledgethree_new_img_buybook_book ||
                view == fm_knowledgethree_new_tv_buybook_book) { //配书
            // The link was stored in the tag by setCourseData, so with no link the tap does
            // nothing. The book page opens before the log request is sent.
            String fileUrl = (String) fm_knowledgethree_new_img_buybook_book.getTag();
            if(!BaseUtil.isnull(fileUrl)){
                Intent intentBM = new Intent(getActivity(), BMWebView.class);
                intentBM.putExtra("fileUrl", fileUrl);
                intentBM.putExtra("title", "配书购买");
                startActivity(intentBM);
                commitPayLog();
            }
            return;
        }


    }


    /**
     * Records the view through video_record, then hands the item to the host page when that page
     * is CourseInforActivity.
     */
    private void selectedKnowledge(final Knowledge knowledge) {
        video_record(knowledge);
        if (getActivity() instanceof CourseInforActivity) {
            // The catalogue answer arrives on a network thread; the page's player is used on the main thread only.
            final CourseInforActivity activity = (CourseInforActivity) getActivity();
            activity.runOnUiThread(() -> activity.selectedKnowledge(knowledge));
        }
    }

    /**
     * Asks the adapter for the item after the given one, highlights it, and saves its four indexes
     * synchronously, before the canWatch check, so a locked item is still remembered. VIDEO items
     * are selected in place; others open WebviewActivity with the whole item when online.
     */
    public void autoNextVideo(Knowledge knowledge) { //自动播放下一个
        if (knowledgeAdapter == null || courseInfo == null) {
            return;
        }
        // With no next item nothing changes.
        Knowledge nextKnowledge = knowledgeAdapter.getNextKnowledge(knowledge, -1, this);
        if (nextKnowledge == null) {
            return;
        }
        knowledgeAdapter.refreshNextKnowldge(nextKnowledge);
        PrefUtils.putInt("capterPos:" + courseInfo.getId(), nextKnowledge.getCapterPos(), getActivity());
        PrefUtils.putInt("sectionPos:" + courseInfo.getId(), nextKnowledge.getSectionPos(), getActivity());
        PrefUtils.putInt("knowledgePos:" + courseInfo.getId(), nextKnowledge.getKnowledgePos(), getActivity());
        PrefUtils.putInt("weikiPos:" + courseInfo.getId(), nextKnowledge.getWeikiPos(), getActivity());
        if ("0".equals(nextKnowledge.getCanWatch())) {  //不可看
            if (contactDialog == null) {
                contactDialog = new ContactDialog(getActivity());
            }
            contactDialog.show();
            return;
        }
        if ("VIDEO".equals(nextKnowledge.getWeiketype())) {
            ToastNoRepeatUtil.showToast(getActivity(), "正在加载下一个视频...");
            selectedKnowledge(nextKnowledge);
            return;
        }
        if (!NetUtils.isNetworkConnected(getActivity())) {
            return;
        }
        Intent intent = new Intent(getActivity(), WebviewActivity.class);
        intent.putExtra("knowledge", nextKnowledge);
        if (getActivity() instanceof CourseInforActivity) {
            intent.putExtra("nowTime", ((CourseInforActivity) getActivity()).getNowCourseTime());
        }
        startActivity(intent);
    }


    /**
     * 提交日志
     */
    private void commitPayLog() {
        // Needs both a course id and a ticket. The ticket goes both into the query string and into
        // the parameters, and the log text is a fixed prefix plus the course name, or the id when
        // the name is empty.
        if (BaseUtil.isnull(courseInfoNew.getId())) {
            return;
        }
        if (BaseUtil.isnull(mJsonObject.optString("ticket"))) {
            return;
        }
        BaseHttpInformation baseHttpInformation = BaseHttpInformation.COMMON_ADD_LOG;
        HashMap<String, String> parms = new HashMap<>();
        parms.put("logModel", "COURSE_BOOK_SEARCH");
        parms.put("logType", "LOG_TYPE_SEARCH");
        parms.put("keyWords", "");
        parms.put("ticket", mJsonObject.optString("ticket"));
        parms.put("logContent", "学生点击了配书购买".concat(BaseUtil.isnull(courseInfoNew.getName()) ? courseInfoNew.getId() : courseInfoNew.getName()));
        parms.put("courseId", courseInfoNew.getId());
        NetManager.getInstanse().requestDataObject(baseHttpInformation, ("?ticket=" + mJsonObject.optString("ticket")), parms, this);
    }

    @Override
    public void onClick(Knowledge knowledge) {
    }

}
