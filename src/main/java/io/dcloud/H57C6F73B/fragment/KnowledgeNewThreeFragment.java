/*
 * Shows one course's header (name, counts, and buttons to collect, follow, share or buy a book)
 * above its expandable catalogue of knowledge items in a RecyclerView. onActivityCreated parses
 * the "sendData" argument into mJsonObject and sends two requests: course info and catalogue.
 * Their answers come back through callBackForServerSuccess, are cached to disk and are drawn on
 * the UI thread by setCourseData and setData; on failure the cached copies are drawn instead. The
 * chapter, section and item positions last opened are kept in PrefUtils per course id and are used
 * to preselect an item and to expand and scroll the list. EventBus events and the host activity's
 * shared id lists keep each row's download state current.
 */
package io.dcloud.H57C6F73B.fragment;

import android.content.Intent;
import android.net.Uri;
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

import de.greenrobot.event.EventBus;

import io.dcloud.H57C6F73B.BaseFragment;
import io.dcloud.H57C6F73B.BaseHttpInformation;
import io.dcloud.H57C6F73B.R;
import io.dcloud.H57C6F73B.activity.AudioActivity;
import io.dcloud.H57C6F73B.activity.CourseInforActivity;
import io.dcloud.H57C6F73B.activity.PlaybillActivity;
import io.dcloud.H57C6F73B.activity.WebviewActivity;
import io.dcloud.H57C6F73B.adapter.KnowLedgeItemAdapter;
import io.dcloud.H57C6F73B.been.BaseEvent;
import io.dcloud.H57C6F73B.been.CourseInfoNew;
import io.dcloud.H57C6F73B.been.CourseInfoThree;
import io.dcloud.H57C6F73B.been.EventObjct;
import io.dcloud.H57C6F73B.been.Knowledge;
import io.dcloud.H57C6F73B.dalog.ContactDialog;
import io.dcloud.H57C6F73B.dalog.DialogCourseInfor;
import io.dcloud.H57C6F73B.dalog.DialogShare;
import io.dcloud.H57C6F73B.diskLru.DiscCacheManger;
import io.dcloud.H57C6F73B.download.DownloadManager;
import io.dcloud.H57C6F73B.http.BaseNobackData;
import io.dcloud.H57C6F73B.http.NetManager;
import io.dcloud.H57C6F73B.result.BaseResult;
import io.dcloud.H57C6F73B.utils.BaseUtil;
import io.dcloud.H57C6F73B.utils.LogUtils;
import io.dcloud.H57C6F73B.utils.NetUtils;
import io.dcloud.H57C6F73B.utils.PrefUtils;
import io.dcloud.H57C6F73B.utils.ToastNoRepeatUtil;
import io.dcloud.H57C6F73B.x5video.APPAplication;
import io.dcloud.H57C6F73B.x5video.BMWebView;
import io.dcloud.H57C6F73B.x5video.x5webview;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.db.sqlite.WhereBuilder;

/**
 * Item taps and download taps from KnowLedgeItemAdapter arrive through onChidClick, onDownWeiki
 * and onClick(Knowledge). Header button taps arrive through onClick(View).
 */
public class KnowledgeNewThreeFragment extends BaseFragment implements KnowLedgeItemAdapter.onClickListner,View.OnClickListener {
    /**
     * mShouldScroll is set when the target row lies below the visible rows. The listener added in
     * scrollToPostion reads it, together with mToPosition, when the list comes to rest, and then
     * makes a second move.
     */
    private boolean mShouldScroll;
    private int mToPosition;

    /**
     * initData replaces this with the course's top-level entries, and setData passes that same
     * list object to the adapter.
     */
    private CopyOnWriteArrayList<MultiItemEntity> knowledgeList=new CopyOnWriteArrayList<>();
    /**
     * In CourseInforActivity both lists are swapped for the activity's own lists in
     * onActivityCreated. Changes made here are then seen by the activity, and also by the adapter,
     * which gets these references in setData.
     */
    private CopyOnWriteArrayList<String> downloadedidList = new CopyOnWriteArrayList<>();//下载完成的id
    private CopyOnWriteArrayList<String> downloadingidList = new CopyOnWriteArrayList<>();//正在下载的id

    /**
     * Raw JSON argument. The code reads ticket, clientId, userId, name, userName, bookdata and a
     * courseInfo object with id and name from it.
     */
    private String sendData;
    /**
     * The selected catalogue item. setData hands it to the adapter so that row shows as selected.
     */
    private Knowledge knowledge;
    /**
     * Parsed sendData. It stays null until getExtra parses it, and video_record parses it again if
     * it is still null.
     */
    private JSONObject mJsonObject = null;
    /**
     * Built from the catalogue answer. Most handlers return early while it is null, because they
     * compare its id or key preferences by it.
     */
    private CourseInfoThree courseInfo;

    /**
     * Course id from sendData. It is set both when the requests are sent and when the header is
     * drawn.
     */
    private String courseId="";

    /**
     * Created in setData after the catalogue arrives. Before that, events and refresh calls do
     * nothing.
     */
    private KnowLedgeItemAdapter knowledgeAdapter;

    /**
     * Header views filled by setCourseData. The "_book" group below is a second action bar with a
     * buy-book button. It replaces the plain bar when a book link exists for the course.
     */
    LinearLayout fm_knowledgethree_new_ln_name;
    private TextView fm_knowledgethree_new_tv_name;
    private TextView fm_knowledgethree_new_tv_infor;
    LinearLayout fm_knowledgethree_new_ln_cout;
    private TextView fm_knowledgethree_new_tv_knowldgecout;
    private TextView fm_knowledgethree_new_tv_excisecout;
    private TextView fm_knowledgethree_new_tv_studycout;
    LinearLayout fm_knowledgethree_new_ln_opear;
    private ImageView fm_knowledgethree_new_img_share;
    private TextView fm_knowledgethree_new_tv_share;
    private ImageView fm_knowledgethree_new_img_favarate;
    private TextView fm_knowledgethree_new_tv_favarate;
    private ImageView fm_knowledgethree_new_img_focuse;
    private TextView fm_knowledgethree_new_tv_facuse;

    private LinearLayout fm_knowledgethree_new_ln_opear_book;
    private ImageView fm_knowledgethree_new_img_share_book;
    private TextView fm_knowledgethree_new_tv_share_book;
    private ImageView fm_knowledgethree_new_img_favarate_book;
    private TextView fm_knowledgethree_new_tv_favarate_book;
    private ImageView fm_knowledgethree_new_img_focuse_book;
    private TextView fm_knowledgethree_new_tv_facuse_book;
    private ImageView fm_knowledgethree_new_img_buybook_book;
    private TextView fm_knowledgethree_new_tv_buybook_book;

    /**
     * Catalogue list. Its adapter and layout manager are set in setData, not when the view is
     * created.
     */
    private RecyclerView fm_knowledgethree_new_recycleview;


    /**
     * Only builds the view and wires clicks. Loading waits for onActivityCreated, so every view
     * used by the callbacks is already bound.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_knowledgethree_new, container, false);
        bindViews(view);
        setListener();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registering here delivers BaseEvent to onEventMainThread on the main thread, even before
        // the adapter exists. The handlers return early until knowledgeAdapter is set.
        EventBus.getDefault().register(this);
        // getExtra reads the same argument again before parsing it.
        sendData = getArguments().getString("sendData");
        getExtra();
        // Stores the ticket app-wide. getDownLoadURL later reads it from there rather than from
        // mJsonObject.
        APPAplication.getInstance().setTicket(mJsonObject.optString("ticket"));
        // Closed by cancelProgressDialog at the top of callBackForServerSuccess, when either
        // request answers first, or in the catch of getCoursAndKnowldgeInfor.
        showProgressDialog("加载中");
        // The swap comes before getCoursAndKnowldgeInfor so the lists given to the adapter are the
        // ones the activity updates.
        if(getActivity() instanceof CourseInforActivity)
        {
            downloadedidList = ((CourseInforActivity)getActivity()).getDownloadedidList();
            downloadingidList = ((CourseInforActivity)getActivity()).getDownloadingidList();
        }
        getCoursAndKnowldgeInfor();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 接收事件
     *
     * @param event
     */
    public void onEventMainThread(BaseEvent event) {
        // Logs the fragment itself, not the event.
        LogUtils.e(TAG,toString());
        if (event == null)
            return;

        if ( event.getType() == 7
                || event.getType() == 13) {
            if (knowledgeAdapter == null) {
                return;
            }
            if (event.getObject() == null) {
                return;
            }
            // The id comes from an EventObjct's knowledge id or from a String payload. Any other
            // payload leaves "" and returns just below.
            String id = "";
            if(event.getObject() instanceof EventObjct)
            {
                id = ((EventObjct)event.getObject()).getKnowledgeId();
            }
            if (event.getObject() instanceof String) {
                id = (String)event.getObject();
            }

            if(BaseUtil.isnull(id))
            {
                return;
            }
            if(downloadingidList == null)
            {
                downloadingidList = new CopyOnWriteArrayList<>();
            }
            boolean changed = false;
            //如果下载中有这个id，先移除
            if(downloadingidList.contains(id))
            {
                if(downloadingidList.remove(id))
                    changed = true;
            }
                //判断完成队列中如果没有这个id，就添加
            if(downloadedidList == null)
                downloadedidList = new CopyOnWriteArrayList<>();
            if(!downloadedidList.contains(id))
            {
                if(downloadedidList.add(id))
                    changed = true;
            }
            // changed is true only if a list actually changed, so a repeated event for the same id
            // does not redraw.
            if(changed)
            knowledgeAdapter.refreshState(id);
        }else if(event.getType() == 11)
        {
            // courseInfo is needed here because the event's course id is compared with it. Events
            // for other courses are ignored.
            if (knowledgeAdapter == null || courseInfo == null) {
                return;
            }
            if (event.getObject() == null) {
                return;
            }
            if(event.getObject() instanceof EventObjct)
            {
                String courseId = ((EventObjct)event.getObject()).getCourseId();
                String knowledgeId = ((EventObjct)event.getObject()).getKnowledgeId();
                if(BaseUtil.isnull(courseId)||BaseUtil.isnull(knowledgeId))
                    return;
                if(!courseId.equals(courseInfo.getId()))
                    return;
                //如果下载中有这个id，先移除
                if(downloadingidList == null)
                {
                    downloadingidList = new CopyOnWriteArrayList<>();
                    return;
                }
                if(downloadingidList.contains(knowledgeId))
                {
                    downloadingidList.remove(knowledgeId);
                }
                // Runs even when the id was not in the list, so the row is redrawn either way.
                knowledgeAdapter.refreshState(knowledgeId);
            }
        } else if(event.getType() == 10)
        {
            if (knowledgeAdapter == null || courseInfo == null) {
                return;
            }
            if (event.getObject() == null) {
                return;
            }
            if(event.getObject() instanceof EventObjct)
            {
                String courseId = ((EventObjct)event.getObject()).getCourseId();
                String knowledgeId = ((EventObjct)event.getObject()).getKnowledgeId();
                if(BaseUtil.isnull(courseId)||BaseUtil.isnull(knowledgeId))
                    return;
                if(!courseId.equals(courseInfo.getId()))
                    return;
                //如果下载完成的列表中有这个id，先移除
                if(downloadedidList == null)
                {
                    downloadedidList = new CopyOnWriteArrayList<>();
                    return;
                }
                if(downloadedidList.contains(knowledgeId))
                {
                    downloadedidList.remove(knowledgeId);
                }
                // Redraws the row whether or not the id was in the downloaded list.
                knowledgeAdapter.refreshState(knowledgeId);
            }
        }
        else if(event.getType() == 8 || event.getType() == 12)
        {
            if (knowledgeAdapter == null || courseInfo == null) {
                return;
            }
            if (event.getObject() == null) {
                return;
            }
            // For these types the payload must be the course id as a String. An EventObjct payload
            // is ignored.
            if(event.getObject() instanceof String)
            {
                String courseId = (String)event.getObject();

                if(!courseId.equals(courseInfo.getId()))
                    return;
                //删除当前课程所有已下载完成的id
                if(downloadedidList == null)
                    downloadedidList = new CopyOnWriteArrayList<>();
                else
                    downloadedidList.clear();
                //重新获取下载完成的列表id
                WhereBuilder b = WhereBuilder.b("type", "=", "2");
                downloadedidList.addAll(DownloadManager.getInstance().downedKnowledgeId(b));
                knowledgeAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Lets code outside the fragment redraw the catalogue. It does nothing before setData has
     * built the adapter.
     */
    public void refresh()
    {
        if(knowledgeAdapter != null)
            knowledgeAdapter.notifyDataSetChanged();
    }

    /**
     * Parses the argument into mJsonObject. If "courseInfo" is missing, getJSONObject throws; the
     * exception is printed and mJsonObject keeps the object already parsed. An empty argument
     * leaves mJsonObject unchanged.
     */
    private void getExtra() {
        sendData = getArguments().getString("sendData");
        if (BaseUtil.isnull(sendData))
            return;
        try {
            mJsonObject = new JSONObject(sendData);
            if(mJsonObject.getJSONObject("courseInfo") == null)
                return;
            if(BaseUtil.isnull(mJsonObject.getJSONObject("courseInfo").optString("id")))
                return;
            if(mJsonObject == null)
                return;

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every id must exist in R.layout.fm_knowledgethree_new, because setListener and the callbacks
     * use these fields without null checks.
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
     * The image and the text of each action get the same handler. onClick(View) tells them apart
     * by comparing view identity. The name and count views get no listener.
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

    @Override
    public void callBackForServerSuccess(BaseNobackData informationType) {

        cancelProgressDialog();
        switch (informationType.getBaseHttpInformation()) {
            case KNOWLEDGE:
                JSONObject jsonObject = informationType.getJsonObject();
                if (jsonObject == null) {
                    toastRunOnUiThread("加载失败");
                    return;
                }
                // isOnLine true makes initData write this answer to the disk cache used by the
                // failure path.
                initData(jsonObject,true);
                break;
            case PREVIEW_FILE://预览文件
                // The PREVIEW_FILE response body is taken as the file's URL and passed to
                // intentToDown, which hands it to an external viewer.
                final String resUrl = informationType.getResponse();
                if (BaseUtil.isnull(resUrl)) {
                    toastRunOnUiThread("出错了~请重试");
                    return;
                }
                if (getActivity() == null)
                    return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        intentToDown(resUrl);
                    }
                });
                break;
            case COURSE_CONCERN://关注
                // The model is updated before the activity check, so the follow state matches the
                // server even when the labels cannot be redrawn.
                courseInfoNew.setHasConcerned(true);
                if(getActivity()==null)
                    return;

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
            case COURSE_CONCERN_CANCEL://取消关注
                // An empty response leaves the follow state and labels unchanged.
                String courseCancel = informationType.getResponse();
                if (BaseUtil.isnull(courseCancel)) {
                    return;
                } else {
                    courseInfoNew.setHasConcerned(false);
                    if(getActivity()==null)
                        return;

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
                }
                break;
            case COURSEINFOR://获取课程信息
                JSONObject courseinforJSONObject = informationType.getJsonObject();
                if (courseinforJSONObject == null) {
                    return;
                }
                // isOnLine true caches the header answer under the key that
                // callBackForGetDataFailed reads.
                initCourseData(courseinforJSONObject,true);

                break;

            case COURSE_COLLECTION://收藏
                String collection = informationType.getResponse();
                try {
                    // A missing "success" field counts as "false". The server's message is then
                    // shown and the collect state is left as it was.
                    JSONObject collectionJson = new JSONObject(collection);
                    if("false".equals(collectionJson.optString("success","false")))
                    {
                        ToastNoRepeatUtil.showToast(APPAplication.getInstance(),collectionJson.optString("message"));
                        return;
                    }
                    // The "deleted" value is read back from the request sent in onClick(View).
                    // Example: collected course, request sent with "1", state becomes not
                    // collected, labels show "收藏" and the plain icon.
                    if ("1".equals(informationType.getParms().get("deleted"))) {
                        courseInfoNew.setHasCollected(false);

                    } else {
                        courseInfoNew.setHasCollected(true);
                    }
                    if(getActivity()==null)
                        return;

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastNoRepeatUtil.showToast(getActivity(),courseInfoNew.getHasCollected()?"课程收藏成功":"已取消收藏");
                            // Both action bars are updated, so whichever one setCourseData made
                            // visible shows the new state.
                            fm_knowledgethree_new_tv_favarate.setText(!courseInfoNew.getHasCollected()?"收藏":"取消收藏");
                            fm_knowledgethree_new_tv_favarate_book.setText(courseInfoNew.getHasCollected()?"取消收藏":"收藏");
                            fm_knowledgethree_new_img_favarate.setImageResource(!courseInfoNew.getHasCollected()?R.drawable.course_favarate:R.drawable.course_favarate_sel);
                            fm_knowledgethree_new_img_favarate_book.setImageResource(courseInfoNew.getHasCollected()?R.drawable.course_favarate_sel:R.drawable.course_favarate);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void callBackForServerFailed(BaseNobackData informationType,
                                        BaseResult result) {
        super.callBackForServerFailed(informationType, result);
        callBackForGetDataFailed(informationType, result);
    }

    @Override
    public void callBackForGetDataNoNet(BaseNobackData informationType,
                                        BaseResult result) {
        super.callBackForGetDataNoNet(informationType, result);
        callBackForGetDataFailed(informationType, result);
    }

    @Override
    public void callBackForGetDataFailed(BaseNobackData informationType,
                                         BaseResult result) {
        super.callBackForGetDataFailed(informationType, result);
        switch (informationType.getBaseHttpInformation()) {
            case KNOWLEDGE:
                // Both the courseInfo object and a non-empty id are needed to build the cache key.
                if (mJsonObject != null) {
                    if(mJsonObject.optJSONObject("courseInfo")!=null&&!BaseUtil.isnull(mJsonObject.optJSONObject("courseInfo").optString("id"))) {
                        JSONObject localRes = DiscCacheManger.getInstanse().getCacheNoClose("course_catalogue_" + mJsonObject.optJSONObject("courseInfo").optString("id"));
                        if (localRes == null)
                            return;
                        initData(localRes,false);
                    }
                }
                break;
            case COURSEINFOR://获取课程信息
                if (mJsonObject != null) {
                    if(mJsonObject.optJSONObject("courseInfo")!=null&&!BaseUtil.isnull(mJsonObject.optJSONObject("courseInfo").optString("id"))) {
                        JSONObject localRes = DiscCacheManger.getInstanse().getCacheNoClose("course_Introduction_" + mJsonObject.optJSONObject("courseInfo").optString("id"));
                        if (localRes == null)
                            return;
                        initCourseData(localRes,false);
                    }
                }
                break;
        }
    }

    /**
     * 获取课程介绍及目录
     */
    private void getCoursAndKnowldgeInfor() {
        try {
            BaseHttpInformation informationType = BaseHttpInformation.COURSEINFOR;
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("ticket", mJsonObject.optString("ticket"));
            params.put("courseId", mJsonObject.getJSONObject("courseInfo").optString("id"));
            NetManager.getInstanse().requestDataObject(informationType, params, this);

            // Kept in the field so the catalogue request and setCourseData use the same id.
            courseId=mJsonObject.optJSONObject("courseInfo").optString("id");
            BaseHttpInformation informationTypeKnowlegde = BaseHttpInformation.KNOWLEDGE;
            HashMap<String, String> params1 = new HashMap<String, String>();
            // Catalogue parameters all come from sendData, apart from the fixed user type
            // "ROLE_TEACHER".
            params1.put("clientid", mJsonObject.optString("clientId"));
            params1.put("userid", mJsonObject.optString("userId"));
            params1.put("fullname", mJsonObject.optString("name"));
            params1.put("mobile", mJsonObject.optString("userName"));
            params1.put("gusertype", "ROLE_TEACHER");
            params1.put("ticket", mJsonObject.optString("ticket"));
            params1.put("coursename", mJsonObject.optJSONObject("courseInfo").optString("name"));
            params1.put("courseid", courseId);
            NetManager.getInstanse().requestDataObject(informationTypeKnowlegde, params1, this);
        } catch (JSONException e) {
            cancelProgressDialog();
            e.printStackTrace();
        }
    }

    @Override
    public void onChidClick(final Knowledge knowledge,final int capterPos, final int sectionPos, final int knowledgePos) {
        if(courseInfo==null)
            return;
        if(knowledge==null)
            return;
        this.knowledge = knowledge;
        // Writes the path off the main thread under keys ending in the course id. initData and
        // disPlayLastSelKnowledge read them back on the next load.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PrefUtils.putInt("capterPos:" + courseInfo.getId(), capterPos, getActivity());
                PrefUtils.putInt("sectionPos:" + courseInfo.getId(), sectionPos, getActivity());
                PrefUtils.putInt("knowledgePos:" + courseInfo.getId(), knowledgePos, getActivity());
            }
        }).start();

        // This runs before the canWatch check, so a locked item is still recorded and passed to
        // the host activity.
        selectedKnowledge(this.knowledge);

        if("0".equals(knowledge.getCanWatch()))
        {
            if (contactDialog == null)
                contactDialog = new ContactDialog(getActivity());
            contactDialog.show();
            return;
        }

        if(BaseUtil.isnull(knowledge.getWeiketype()))
        {
            ToastNoRepeatUtil.showToast(getActivity(),"暂不支持该文件在线预览");
            return;
        }
        // VIDEO does nothing more here; only AUDIO starts another screen in this branch.
        if("VIDEO".equals(knowledge.getWeiketype())||"AUDIO".equals(knowledge.getWeiketype()))
        {
            if ("AUDIO".equals(knowledge.getWeiketype())) {
                Intent intent = new Intent(getActivity(), AudioActivity.class);
                intent.putExtra("knowledge", knowledge);
                intent.putExtra("pageType", "1");
                if (getActivity() instanceof CourseInforActivity) {
                    intent.putExtra("nowCourseTime", ((CourseInforActivity) getActivity()).getNowCourseTime());
                }
                startActivity(intent);
            }
            return;
        }
        //判断网络状态
        if (!NetUtils.isNetworkConnected(getActivity())) {
            // 网络错误
            return;
        }
        Intent intent = new Intent(getActivity(), WebviewActivity.class);
        // "URL" items pass their address to the web view. Every other type must have a weikeid, or
        // an error toast is shown.
        if ("URL".equals(knowledge.getWeiketype())) {//在线预览
            intent.putExtra("weikeurl", knowledge.getWeikeurl());
        } else {//非在线预览
            if (BaseUtil.isnull(knowledge.getWeikeid())) {
                ToastNoRepeatUtil.showToast(getActivity(), "资源文件出错");
                return;
            }
        }
        // weikeid is sent for every type, including "URL".
        intent.putExtra("weikeid", knowledge.getWeikeid());
        if(getActivity() instanceof CourseInforActivity)
        {
            intent.putExtra("nowTime",((CourseInforActivity)getActivity()).getNowCourseTime());
        }
        intent.putExtra("weikeType", knowledge.getWeiketype());
        startActivity(intent);
    }

    @Override
    public void onDownWeiki(String weikeid) {
        getDownLoadURL(weikeid);
    }
    private void getDownLoadURL(String weikeid) {
        BaseHttpInformation informationType = BaseHttpInformation.PREVIEW_FILE;//预览文件
        HashMap<String, String> params = new HashMap<String, String>();
        // The ticket is read from the app-wide store that onActivityCreated and video_record fill.
        params.put("ticket", APPAplication.getInstance().getTicket());//登陆凭证
        NetManager.getInstanse().requestDataObject(informationType, weikeid, params, this);
    }

    /**
     * 自动播放
     */
    public void autoNextVideo(Knowledge knowledge) {
        if (knowledgeAdapter == null || courseInfo == null) {
            return;
        }
        final Knowledge next = knowledgeAdapter.getNextKnowledge(knowledge, -1,this);
        if (next == null) {
            return;
        }
        knowledgeAdapter.refreshNextKnowldge(next);
        // The path comes from the next item's own position fields, not from a tap.
        PrefUtils.putInt("capterPos:" + courseInfo.getId(), next.getCapterPos(), getActivity());
        PrefUtils.putInt("sectionPos:" + courseInfo.getId(), next.getSectionPos(), getActivity());
        PrefUtils.putInt("knowledgePos:" + courseInfo.getId(), next.getKnowledgePos(), getActivity());
        //设置播放记录
        video_record(knowledge);

        if("0".equals(next.getCanWatch()))
        {
            if (contactDialog == null)
                contactDialog = new ContactDialog(getActivity());
            contactDialog.show();
            return;
        }
        if("VIDEO".equals(next.getWeiketype()))
        {
            ToastNoRepeatUtil.showToast(getActivity(),"正在加载下一个视频...");
            selectedKnowledge(next);
            return;
        }
        //判断网络状态
        if (!NetUtils.isNetworkConnected(getActivity())) {
            // 网络错误
            return;
        }
        //交给webview处理
        Intent intent = new Intent(getActivity(), WebviewActivity.class);
        // Here the web view gets the Knowledge object itself, unlike onChidClick, which passes
        // separate extras.
        intent.putExtra("knowledge", next);
        if(getActivity() instanceof CourseInforActivity)
        {
            intent.putExtra("nowTime",((CourseInforActivity)getActivity()).getNowCourseTime());
        }
        startActivity(intent);
    }

    public void notifyFail(Knowledge knowledge)
    {
        if(knowledge==null|| BaseUtil.isnull(knowledge.getId()))
            return;
        if(knowledgeAdapter!=null)
        {
            knowledgeAdapter.removeIdDowningID(knowledge.getId());
            knowledgeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs on the UI thread after each catalogue answer, cached or live. Each call builds a new
     * adapter around the same list references. Without courseInfo no adapter exists, and the event
     * handlers stay idle.
     */
    private void setData() {
        if (courseInfo == null) {
            return;
        }
        knowledgeAdapter = new KnowLedgeItemAdapter(knowledgeList,downloadedidList,downloadingidList);
        knowledgeAdapter.setOnClickListner(this);
        knowledgeAdapter.setCourseInfoId(courseInfo.getId());
        knowledgeAdapter.setBaseFragment(this);
        // The item chosen in initData is marked before the list is shown.
        if (knowledge != null) {
            knowledgeAdapter.setSelected(knowledge);
        }
        fm_knowledgethree_new_recycleview.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        fm_knowledgethree_new_recycleview.setAdapter(knowledgeAdapter);
        // Must follow setAdapter, because the expand and scroll calls act on the adapter just
        // attached.
        disPlayLastSelKnowledge();
    }

    /**
     * Header model from the course-info answer. The collect and follow callbacks change it, and
     * onClick(View) ignores every tap while it is null.
     */
    private CourseInfoNew courseInfoNew;
    /**
     * Picks which action bar to show, then fills the name, counts and the collect and follow
     * labels of both bars. Runs on the UI thread from initCourseData.
     */
    private void setCourseData() {
        fm_knowledgethree_new_ln_cout.setVisibility(View.VISIBLE);

        try {
            courseId=mJsonObject.optJSONObject("courseInfo").optString("id","");
            // "bookdata" maps course ids to purchase links and is stored app-wide. Example:
            // bookdata {"c1":"x"} with courseId "c1" gives bookUrl "x", which shows the book bar
            // with tag "x". Empty bookdata leaves bookUrl "" even if an older copy is stored
            // app-wide.
            String bookUrlJson = mJsonObject.optString("bookdata");
            if(!BaseUtil.isnull(bookUrlJson))
                APPAplication.getInstance().setBuyCourseUrlJson(bookUrlJson);
            String bookUrl = "";
            if(!BaseUtil.isnull(bookUrlJson))
              bookUrl = new JSONObject(APPAplication.getInstance().getBuyCourseUrlJson()).optString(courseId,"");

            // With an empty course id, neither bar's visibility is changed here.
            if(!BaseUtil.isnull(courseId))
            {
                if(BaseUtil.isnull(bookUrl))
                {
                    fm_knowledgethree_new_ln_opear.setVisibility(View.VISIBLE);
                    fm_knowledgethree_new_ln_opear_book.setVisibility(View.GONE);
                }else
                {
                    // The tag carries the link to the buy-book branch of onClick(View).
                    fm_knowledgethree_new_img_buybook_book.setTag(bookUrl);
                    fm_knowledgethree_new_ln_opear.setVisibility(View.GONE);
                    fm_knowledgethree_new_ln_opear_book.setVisibility(View.VISIBLE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        fm_knowledgethree_new_ln_name.setVisibility(View.VISIBLE);
        fm_knowledgethree_new_tv_name.setText(courseInfoNew.getName());
        // Values are joined as text, so a missing count shows as whatever the model returns.
        fm_knowledgethree_new_tv_knowldgecout.setText(courseInfoNew.getCount()+"个知识点");
        fm_knowledgethree_new_tv_excisecout.setText(courseInfoNew.getExeciseNum()+"个习题");
        fm_knowledgethree_new_tv_studycout.setText(courseInfoNew.getOnlineStudyUserNum()+"人在学习");

        // The plain and book bars use opposite ternary forms, but both end up showing the same
        // state.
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
     * 展示上次选中的要学习的知识点
     */
    private void disPlayLastSelKnowledge() {
        if(BaseUtil.isnull(courseInfo.getId()))
            return;
        int capterPos = PrefUtils.getInt("capterPos:" + courseInfo.getId(), -1, getActivity());
        int sectionPos = PrefUtils.getInt("sectionPos:" + courseInfo.getId(), -1, getActivity());
        int knowledgePos = PrefUtils.getInt("knowledgePos:" + courseInfo.getId(), -1, getActivity());

        if (capterPos != -1)
            knowledgeAdapter.expand(capterPos, false, true);//一级展开

        if (sectionPos != -1) {
            knowledgeAdapter.expand((capterPos + 1 + sectionPos), false, true);//二级展开
            if (knowledgePos != -1) {//滚动
                scrollToPostion(capterPos + 1 + sectionPos + 1 + knowledgePos);
            }
        } else {
            if (knowledgePos != -1) {
                scrollToPostion(capterPos + 1 + knowledgePos);
            }
        }

    }

    /**
     * Handles three cases. A target above the visible rows is brought into view. A visible target
     * is scrolled by its top so it sits at the top edge; for example, first visible 10 and target
     * 14 scrolls by child 4's top. A target below the visible rows only reaches the bottom edge,
     * so the flag asks the idle listener for a second move.
     */
    private void smoothMoveToPosition(RecyclerView mRecyclerView, final int position) {
        int firstItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(0));
        int lastItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 1));
        if (position < firstItem) {
            mRecyclerView.smoothScrollToPosition(position);
        } else if (position <= lastItem) {
            int movePosition = position - firstItem;
            if (movePosition >= 0 && movePosition < mRecyclerView.getChildCount()) {
                int top = mRecyclerView.getChildAt(movePosition).getTop();
                mRecyclerView.smoothScrollBy(0, top);
            }
        } else {
            mRecyclerView.smoothScrollToPosition(position);
            mToPosition = position;
            mShouldScroll = true;
        }
    }

    /**
     * Stores the target and adds the listener that makes the follow-up move once the first smooth
     * scroll ends.
     */
    public void scrollToPostion(int position) {
        mToPosition = position;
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

        // A row past the list (from positions saved while the catalogue was longer) is never
        // reached, and the idle listener would scroll on and on.
        if (mToPosition != -1 && mToPosition < knowledgeAdapter.getItemCount()) {
            smoothMoveToPosition(fm_knowledgethree_new_recycleview, mToPosition);
        }
    }

    @Override
    public void onClick(Knowledge knowledge) {//点击下载
        if(getActivity() instanceof CourseInforActivity)
            ((CourseInforActivity)getActivity()).MakeStartDown(knowledge);
    }

    /**
     * Rejects anything BaseUtil.isHttpUrl does not accept. Otherwise it opens the address with
     * ACTION_VIEW and CATEGORY_BROWSABLE, so a browser or another app handles the file.
     */
    private void intentToDown(String sourceUrl) {
        if (BaseUtil.isnull(sourceUrl) || !BaseUtil.isHttpUrl(sourceUrl)) {
            ToastNoRepeatUtil.showToast(getActivity(), "资源文件出错");
            return;
        }
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        final Uri content_url = Uri.parse(sourceUrl);
        intent.setData(content_url);
        startActivity(intent);
    }

    /**
     * Builds courseInfo from the first element of "data" and the exercise count from the top
     * level, and replaces knowledgeList. It then picks the item to select, caches live answers and
     * posts setData. An empty catalogue returns before caching, so no adapter is built.
     */
    private void initData(JSONObject  jsonObject,boolean isOnLine) {
        if (jsonObject == null||jsonObject.optJSONArray("data") == null)
            return;
        String clientId = mJsonObject.optString("clientId");
        courseInfo = new CourseInfoThree(jsonObject.optJSONArray("data").optJSONObject(0), BaseHttpInformation.SYS_ROOT.getUrlPath(), clientId, "0");
        courseInfo.setExeciseNum(jsonObject.optString("execiseNum"));
        knowledgeList = courseInfo.getKnowledges();
        int capterPos = PrefUtils.getInt("capterPos:" + courseInfo.getId(), -1, getActivity());
        int sectionPos = PrefUtils.getInt("sectionPos:" + courseInfo.getId(), -1, getActivity());
        int knowledgePos = PrefUtils.getInt("knowledgePos:" + courseInfo.getId(), -1, getActivity());

        if (knowledgeList.size() == 0)
            return;
        // A saved capterPos of -1 also passes this check. It then falls into the default branch,
        // because knowledgePos is -1 whenever nothing was saved. Positions saved on an earlier
        // visit that lie past the catalogue as it is now (it may have shrunk) also take the
        // default branch.
        if (capterPos <= (knowledgeList.size() - 1)) {//如果取到的是数组内
            // Example: chapter 1, section -1, item 2 selects child 2 of chapter 1. Chapter 1,
            // section 0, item 2 selects child 2 of chapter 1's first section. Any index outside
            // the current lists makes saved null and falls to the default.
            List<?> saved = capterPos < 0 ? null : ((Knowledge) knowledgeList.get(capterPos)).getKnowledges();
            if (saved != null && sectionPos >= 0)
                saved = sectionPos < saved.size() ? ((Knowledge) saved.get(sectionPos)).getKnowledges() : null;
            if (knowledgePos >= 0 && saved != null && knowledgePos < saved.size()) {
                if (sectionPos < 0) {
                    knowledge = ((Knowledge) ((Knowledge) knowledgeList.get(capterPos)).getKnowledges().get(knowledgePos));
                    knowledge.setChecked(true);
                    // selectedKnowledge also sends a play record and tells the host activity, so
                    // loading the catalogue already records the preselected item.
                    selectedKnowledge(knowledge);
                } else {
                    knowledge = (Knowledge) ((Knowledge) ((Knowledge) knowledgeList.get(capterPos)).getKnowledges().get(sectionPos)).getKnowledges().get(knowledgePos);
                    knowledge.setChecked(true);
                    selectedKnowledge(knowledge);
                }
            } else {
                // The default is the first item. If the first chapter's first child is level 1,
                // its own first child is taken; if it is level 2 or 3, that child is taken. Any
                // other level selects nothing.
                Knowledge firstChapter = (Knowledge) knowledgeList.get(0);
                if (firstChapter.getKnowledges().size() > 0) {
                    Knowledge firstChild = (Knowledge) firstChapter.getKnowledges().get(0);
                    if (firstChild.getLevel() == 1)
                    {
                        if (firstChild.getKnowledges().size() > 0) {
                            this.knowledge = (Knowledge) firstChild.getKnowledges().get(0);
                            this.knowledge.setChecked(true);
                            selectedKnowledge(this.knowledge);
                        }
                    } else if (firstChild.getLevel() == 2 || firstChild.getLevel() == 3)
                    {
                        this.knowledge = firstChild;
                        this.knowledge.setChecked(true);
                        selectedKnowledge(this.knowledge);
                    }
                }
            }
        }
        // Only network answers are written, so a cached copy is never written back over itself.
        if(isOnLine)
        DiscCacheManger.getInstanse().setDiskLruCacheNoClose("course_catalogue_" + courseInfo.getId(), jsonObject.toString());
        if(getActivity()==null)
            return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setData();
            }
        });
    }


    /**
     * Sends a play record for the item, then passes it to CourseInforActivity. Under any other
     * host only the record is sent.
     */
    private void selectedKnowledge(final Knowledge knowledge)
    {
        video_record(knowledge);
        if(getActivity() instanceof CourseInforActivity)
        {
            // The catalogue answer arrives on a network thread; the page's player is used on the main thread only.
            final CourseInforActivity activity = (CourseInforActivity) getActivity();
            activity.runOnUiThread(() -> activity.selectedKnowledge(knowledge));
        }
    }

    /**
     * Builds the header model from "data" and caches live answers under the id the server returns.
     * The failure path reads by the id from sendData, so the two keys match only when these ids
     * agree.
     */
    private void initCourseData(JSONObject courseinforJSONObject,boolean isOnLine) {
        if(courseinforJSONObject==null||courseinforJSONObject.optJSONObject("data") == null)
            return;
        courseInfoNew = new CourseInfoNew(courseinforJSONObject.optJSONObject("data"));
        if(courseInfoNew==null)
        {
            if(getActivity()!=null){
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fm_knowledgethree_new_ln_cout.setVisibility(View.GONE);
                        fm_knowledgethree_new_ln_opear.setVisibility(View.GONE);
                        fm_knowledgethree_new_ln_name.setVisibility(View.GONE);
                    }
                });
            }
            return;
        }
        if(isOnLine)
        DiscCacheManger.getInstanse().setDiskLruCacheNoClose("course_Introduction_" + courseInfoNew.getId(), courseinforJSONObject.toString());
        if(getActivity()==null)
            return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setCourseData();
            }
        });

    }

    /**
     * 转义后放入JS单引号字符串中
     */
    private static String escapeJs(String s) {
        if (s == null)
            return null;
        return s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * The dialogs are created on first use and reused afterwards.
     */
    private DialogShare dialogShare;
    private ContactDialog contactDialog;
    private DialogCourseInfor dialogCourseInfor;
    @Override
    public void onClick(View v) {
        if(courseInfoNew==null)
            return;
        if(v==fm_knowledgethree_new_tv_infor)
        {
            if(dialogCourseInfor==null)
                dialogCourseInfor = new DialogCourseInfor(getActivity());
            dialogCourseInfor.show(courseInfoNew);
            return;
        }
        if(v==fm_knowledgethree_new_img_share||v==fm_knowledgethree_new_tv_share
                ||v==fm_knowledgethree_new_img_share_book||v==fm_knowledgethree_new_tv_share_book)
        {
            if(courseInfoNew==null)
                return;
            if (dialogShare == null)
                dialogShare = new DialogShare(getActivity());
            // The listener is set again on every opening, and its callbacks read courseInfoNew at
            // the moment of the tap.
            dialogShare.setOnOrperaSelect(new DialogShare.OnOrperaSelect() {
                @Override
                public void onQQClick() {
                    String courseId = courseInfoNew.getId();
                    String courseName = courseInfoNew.getName();
                    // The description has its HTML tags removed, is cut to 100 characters and
                    // escaped, then passed with the course name to the page script's
                    // share.shareTap. The three channel callbacks differ only in the first
                    // argument.
                    String des = BaseUtil.delHTMLTag(courseInfoNew.getCourseDescription());
                    if (des.length() > 100)
                        des = des.substring(0, 100);
                    x5webview.instancecur.evalJS("share.shareTap('qq','" + courseId + "','','" + "" + "','" + escapeJs(courseName)  + "','" + escapeJs(des) + "')");
                }

                @Override
                public void onWeixinClick() {
                    String courseId = courseInfoNew.getId();
                    String courseName = courseInfoNew.getName();
                    String des = BaseUtil.delHTMLTag(courseInfoNew.getCourseDescription());
                    if (des.length() > 100)
                        des = des.substring(0, 100);
                    x5webview.instancecur.evalJS("share.shareTap('weixin','" + courseId + "','','" + "" + "','" + escapeJs(courseName)  + "','" + escapeJs(des) + "')");
                }

                @Override
                public void onWeixinFavarteClick() {
                    String courseId = courseInfoNew.getId();
                    String courseName = courseInfoNew.getName();
                    String des = BaseUtil.delHTMLTag(courseInfoNew.getCourseDescription());
                    if (des.length() > 100)
                        des = des.substring(0, 100);
                    x5webview.instancecur.evalJS("share.shareTap('pengyouquan','" + courseId + "','','" + "" + "','" + escapeJs(courseName)  + "','" + escapeJs(des) + "')");
                }

                @Override
                public void onPlaybillClick() {
                    if(mJsonObject==null)
                        return;
                    String courseId = courseInfoNew.getId();
                    String fullName = mJsonObject.optString("name");
                    String userId = mJsonObject.optString("userId");
                    // The share link is a fixed page address with the course id appended.
                    String shareUrl = "https://course.example/mobile/#/course-detail?id="+courseInfoNew.getId();
                    Intent intent = new Intent(getActivity(), PlaybillActivity.class);
                    intent.putExtra("id", courseId);
                    intent.putExtra("name", fullName);
                    intent.putExtra("userId", userId);
                    intent.putExtra("content", shareUrl);
                    intent.putExtra("courseType", "0");
                    intent.putExtra("courseInfoNew",courseInfoNew);
                    startActivity(intent);

                }
            });
            dialogShare.show();
            return;
        }
        if(v==fm_knowledgethree_new_img_favarate||v==fm_knowledgethree_new_tv_favarate
                ||v==fm_knowledgethree_new_img_favarate_book||v==fm_knowledgethree_new_tv_favarate_book)
        {
            // The label shows the action about to happen. The "deleted" flag goes to the server
            // and is read back in the COURSE_COLLECTION callback to set the new state.
            showProgressDialog(courseInfoNew.getHasCollected()?"取消收藏":"收藏中");
            BaseHttpInformation informationType = BaseHttpInformation.COURSE_COLLECTION;
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("courseId", courseInfoNew.getId());
            params.put("deleted", courseInfoNew.getHasCollected() ? "1" : "0");
            params.put("ticket", mJsonObject.optString("ticket"));
            NetManager.getInstanse().requestDataObject(informationType, params, this);
        }
        if(v==fm_knowledgethree_new_img_focuse||v==fm_knowledgethree_new_tv_facuse
                ||v==fm_knowledgethree_new_img_focuse_book||v==fm_knowledgethree_new_tv_facuse_book)
        {
            // Sends follow or unfollow, chosen by the current state. The matching callback flips
            // the state and the labels.
            if (!courseInfoNew.getHasConcerned()) {
                showProgressDialog("关注中");
                BaseHttpInformation informationType = BaseHttpInformation.COURSE_CONCERN;
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("courseId", courseInfoNew.getId());
                params.put("ticket", mJsonObject.optString("ticket"));
                NetManager.getInstanse().requestDataObject(informationType, params, this);
            } else {
                showProgressDialog("取消关注");
                BaseHttpInformation informationType = BaseHttpInformation.COURSE_CONCERN_CANCEL;
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("courseId", courseInfoNew.getId());
                params.put("ticket", mJsonObject.optString("ticket"));
                NetManager.getInstanse().requestDataObject(informationType, params, this);
            }
            return;
        }
        if(v==fm_knowledgethree_new_img_buybook_book||v==fm_knowledgethree_new_tv_buybook_book)
        {
            if(courseInfoNew==null)
                return;
            // Uses the link setCourseData put in the tag. An empty tag means no page is opened and
            // no log is sent.
            String bookUrl = (String)fm_knowledgethree_new_img_buybook_book.getTag();
            if(!BaseUtil.isnull(bookUrl))
            {
                Intent intent = new Intent(getActivity(), BMWebView.class);
                intent.putExtra("fileUrl", bookUrl);
                intent.putExtra("title", "配书购买");
                startActivity(intent);
                // The purchase log is sent after the page is opened.
                commitPayLog();

            }
        }
    }

    /**
     * Sends a log entry only when both a course id and a ticket exist. The ticket goes out both as
     * a query string and as a parameter, and the content names the course by name, or by id when
     * the name is empty.
     */
    private void commitPayLog()
    {
        //添加日志
        if(BaseUtil.isnull(courseInfoNew.getId()))
            return;
        if(!BaseUtil.isnull(mJsonObject.optString("ticket")))
        {//提交日志

            BaseHttpInformation informationType = BaseHttpInformation.COMMON_ADD_LOG;
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("logModel", "COURSE_BOOK_SEARCH");//添加购买日志
            params.put("logType", "LOG_TYPE_SEARCH");
            params.put("keyWords", "");
            params.put("ticket", mJsonObject.optString("ticket"));
            params.put("logContent", "学生点击了配书购买" + (BaseUtil.isnull(courseInfoNew.getName())?courseInfoNew.getId():courseInfoNew.getName()));
            params.put("courseId", courseInfoNew.getId());
            NetManager.getInstanse().requestDataObject(informationType,
                    "?ticket=" + mJsonObject.optString("ticket"),
                    params, this);
        }
    }


    /**
     * 设置视频播放记录
     * @param knowledge
     */
    private void video_record(Knowledge knowledge)
    {
        try {
            if((mJsonObject==null))
            mJsonObject=new JSONObject(sendData);
            APPAplication.getInstance().setTicket(mJsonObject.optString("ticket"));
            BaseHttpInformation informationType= BaseHttpInformation.VIDIEO_RECORD;
            HashMap<String,String>params=new HashMap<String, String>();
            params.put("knowlegeId", knowledge.getKnowledgeid());
            params.put("userId", mJsonObject.optString("userId"));
            params.put("courseId", knowledge.getCourseid());
            params.put("ticket", mJsonObject.optString("ticket"));
            params.put("src","course");
            NetManager.getInstanse().requestDataObject(informationType, params, this,knowledge);
        } catch (JSONException e) {
            cancelProgressDialog();
            e.printStackTrace();
        }
    }

}
