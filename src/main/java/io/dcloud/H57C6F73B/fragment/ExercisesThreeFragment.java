/*
 * Shows one course's exercises as an expandable chapter and section tree backed by knowledgeList.
 * onActivityCreated reads the "sendData" JSON argument and asks the free or paid endpoint for the
 * chapter list. iniData turns that reply into courseInfo, fills knowledgeList and installs the
 * adapter on the UI thread. Each group click sends a GET_EXE_BY_CHAPTER request tagged with the
 * clicked node's positions, and iniDataChild attaches the returned exercises to that node and
 * expands it. Network replies are written to the disk cache, and the failure callbacks read them
 * back; clicking an exercise opens ExerciseDetailInforActivity.
 */
package io.dcloud.H57C6F73B.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import io.dcloud.H57C6F73B.BaseFragment;
import io.dcloud.H57C6F73B.BaseHttpInformation;
import io.dcloud.H57C6F73B.R;
import io.dcloud.H57C6F73B.activity.ExerciseDetailInforActivity;
import io.dcloud.H57C6F73B.adapter.ExerciseExpandableItemAdapter;
import io.dcloud.H57C6F73B.been.CourseInfoThreeExercises;
import io.dcloud.H57C6F73B.been.KnowledgeExercise;
import io.dcloud.H57C6F73B.been.SubjectExcise;
import io.dcloud.H57C6F73B.been.SubjectExciseEmpty;
import io.dcloud.H57C6F73B.diskLru.DiscCacheManger;
import io.dcloud.H57C6F73B.http.BaseNobackData;
import io.dcloud.H57C6F73B.http.NetManager;
import io.dcloud.H57C6F73B.result.BaseResult;
import io.dcloud.H57C6F73B.utils.BaseUtil;
import io.dcloud.H57C6F73B.x5video.APPAplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExercisesThreeFragment extends BaseFragment implements ExerciseExpandableItemAdapter.onClickListner {

    /**
     * The list handed to the adapter in setData; iniData replaces its contents, and expand
     * positions are computed from indexOf on it.
     */
    private CopyOnWriteArrayList<MultiItemEntity> knowledgeList = new CopyOnWriteArrayList<>();
    private RecyclerView fm_knowledge_recycleview_three;

    /**
     * Stays -1 until a group is clicked. Each chapter request carries the positions it was sent
     * for, and its response or failure is ignored when they are -1.
     */
    private int mCurrentLevel1Position = -1;//当前点击一级position
    private int mCurrentLevel2Position = -1;//当前点击二级position

    /**
     * Any value other than "0" selects the paid endpoint and its key spelling; it is also passed
     * into CourseInfoThreeExercises.
     */
    private String vipCourse = "0";//默认不是VIP课程
    private ExerciseExpandableItemAdapter knowledgeAdapter;
    private String courseid = "";
    private CourseInfoThreeExercises courseInfo;
    /**
     * mShouldScroll and mToPosition carry a pending second scroll step from smoothMoveToPosition
     * to the scroll listener added in scrollToPostion.
     */
    private boolean mShouldScroll;
    private int mToPosition;

    private String sendData;
    /**
     * Parsed sendData, kept so callBackForServerFailed can rebuild the course cache key.
     */
    private JSONObject mJsonObject;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fm_knowledgethree, container, false);
        bindViews(inflate);
        return inflate;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getArguments() must be non-null; an absent "sendData" key leaves sendData null and
        // getExerciseList returns at once.
        sendData = getArguments().getString("sendData");
        getExerciseList();
    }

    private void getExerciseList() {
        if (BaseUtil.isnull(sendData)) {//没有数据直接返回
            return;
        }
        try {
            mJsonObject = new JSONObject(sendData);

            // Stored on the application so getData can send it with every later chapter request.
            APPAplication.getInstance().setTicket(mJsonObject.optString("ticket"));
            // getJSONObject throws JSONException when "courseInfo" is missing or not an object,
            // which the catch below handles by closing the progress dialog.
            JSONObject courseInfo = mJsonObject.getJSONObject("courseInfo");
            if (courseInfo == null) {
                cancelProgressDialog();
                return;
            }

            courseid = courseInfo.optString("id");
            if (BaseUtil.isnull(courseid)) {
                cancelProgressDialog();
                return;
            }
            vipCourse = courseInfo.optString("vipCourse", "0");
            // Free courses ("0") use KNOWLEDGE with the key "courseid"; any other value uses
            // GET_CHARG_COUSRE_LIST with the key "courseId". Both replies go to iniData.
            BaseHttpInformation information = "0".equals(vipCourse) ? BaseHttpInformation.KNOWLEDGE : BaseHttpInformation.GET_CHARG_COUSRE_LIST;
            HashMap<String, String> map = new HashMap<>();
            map.put("clientid", mJsonObject.optString("clientId"));
            map.put("userid", mJsonObject.optString("userId"));
            map.put("fullname", mJsonObject.optString("name"));
            map.put("mobile", mJsonObject.optString("userName"));
            map.put("gusertype", "ROLE_STUDENT");
            map.put("ticket", mJsonObject.optString("ticket"));
            map.put("coursename", courseInfo.optString("name"));
            String courseIdKey = "0".equals(vipCourse) ? "courseid" : "courseId";
            map.put(courseIdKey, courseid);
            // The reply comes back through callBackForServerSuccess or one of the failure
            // callbacks below.
            NetManager.getInstanse().requestDataObject(information, map, ExercisesThreeFragment.this);

        } catch (JSONException e) {
            cancelProgressDialog();
            e.printStackTrace();
        }
    }

    public ExercisesThreeFragment() {
    }

    /**
     * Only the first element of "data" is used. fromNetwork is true for a network result, which is
     * then cached. It is false when replaying that cache, so nothing is rewritten.
     */
    private void iniData(JSONObject jsonobject, boolean fromNetwork) {
        if (jsonobject != null && jsonobject.optJSONArray("data") != null) {
            JSONArray jsonArray = jsonobject.optJSONArray("data");
            JSONObject obj = jsonArray.optJSONObject(0);
            courseInfo = new CourseInfoThreeExercises(obj, vipCourse);
            if (courseInfo == null) return;
            // Cleared first so a second call, such as a cache replay, replaces the rows rather
            // than appending to them.
            knowledgeList.clear();
            knowledgeList.addAll(courseInfo.getKnowledges());
            if (knowledgeList.size() > 0) {
                // Requests exercises for the first entry right away. No group click asked for it,
                // so its reply is dropped.
                getData(((KnowledgeExercise) knowledgeList.get(0)).getId(), -1, -1);
            }
            if (fromNetwork) {
                // The failure path reads this entry back using the course id taken from sendData.
                DiscCacheManger.getInstanse().setDiskLruCacheNoClose("exercises" + courseInfo.getId(), jsonobject.toString());
            }
            // A detached fragment gets no adapter, though courseInfo and knowledgeList are already
            // filled.
            if (getActivity() == null) return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setData();
                }
            });

        }
    }

    /**
     * Fills the node at the positions of the group click the reply was asked for. Empty, null or
     * zero-length "data" becomes a single "暂无习题" placeholder one level below the node.
     */
    private void iniDataChild(JSONObject jsonobject, boolean fromNetwork, int level1Position, int level2Position) {
        if (courseInfo == null)
            return;
        if (courseInfo.getKnowledges().size() >= level1Position && courseInfo.getKnowledges().get(level1Position) == null && level2Position != -1)
            return;
        KnowledgeExercise level2 ;
        // -8 marks a chapter click, so the chapter itself is the node; any other value indexes
        // that chapter's sections. Flag "2,-8" picks chapter 2, and "2,1" picks its second
        // section.
        if (level2Position != -8) {
            KnowledgeExercise level = (KnowledgeExercise) courseInfo.getKnowledges().get(level1Position);
            level2 = (KnowledgeExercise) level.getKnowledges().get(level2Position);
        } else {
            level2 = (KnowledgeExercise) courseInfo.getKnowledges().get(level1Position);
        }
        if (level2 == null)
            return;
        if (fromNetwork) {
            // Read back by callBackForServerFailed when the chapter request fails.
            DiscCacheManger.getInstanse().setDiskLruCacheNoClose("exercisesChild" + level2.getId(), jsonobject.toString());
        }
        ArrayList<SubjectExcise> subjectsList = new ArrayList<>();
        if (jsonobject.isNull("data") || BaseUtil.isnull(jsonobject.optString("data"))) {
            SubjectExciseEmpty empty = new SubjectExciseEmpty("暂无习题", level2.getLevel() + 1);
            subjectsList.add(empty);
            level2.addSubItem(empty);
            level2.setSubjects(subjectsList);
            int displayPos = level2.getDisplayPos();
            if (getActivity() == null) return;
            // displayPos below 0 means the node is not currently displayed, so nothing is
            // expanded. The row is looked up when the expand runs, since another reply's expand may
            // have moved it.
            if (displayPos >= 0) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter position is the row's index in knowledgeList plus any header
                        // rows; expand runs without animation and notifies the adapter.
                        knowledgeAdapter.expand(knowledgeList.indexOf(level2) + knowledgeAdapter.getHeaderLayoutCount(), false, true);
                    }
                });
            }


        } else {
            JSONArray jsonArray = jsonobject.optJSONArray("data");
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                // Each exercise sits one level below the node and carries the node's chapter and
                // section positions plus its index i in the reply.
                SubjectExcise subject = new SubjectExcise<>(jsonArray.optJSONObject(i), level2.getLevel() + 1, level2.getCapterPos(), level2.getSectionPos(), i);
                subjectsList.add(subject);
                level2.addSubItem(subject);
            }
            // A present but empty array, such as "data":[], still gets the placeholder.
            if (length == 0) {
                SubjectExciseEmpty empty = new SubjectExciseEmpty("暂无习题", level2.getLevel() + 1);
                subjectsList.add(empty);
                level2.addSubItem(empty);
            }
            // The collected list is stored on the node as well as being added as its sub-items.
            level2.setSubjects(subjectsList);
            int displayPos = level2.getDisplayPos();
            if (getActivity() == null || displayPos < 0) return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    knowledgeAdapter.expand(knowledgeList.indexOf(level2) + knowledgeAdapter.getHeaderLayoutCount(), false, true);
                }
            });
        }
    }

    private void getData(String chapterId, int level1Position, int level2Position) {
        HashMap<String, String> map = new HashMap<>();
        // The ticket stored from sendData in getExerciseList.
        map.put("ticket", APPAplication.getInstance().getTicket());
        map.put("chapterId", chapterId);
        // Not sent ("flag" is skipped by NetManager): the positions of the node asked for, read back
        // by the callbacks, so a reply fills that node even after a later click.
        map.put("flag", level1Position + "," + level2Position);
        // Replies land in callBackForServerSuccess or callBackForServerFailed, carrying these same
        // params.
        NetManager.getInstanse().requestDataObject(BaseHttpInformation.GET_EXE_BY_CHAPTER, map, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    private void setData() {
        if (courseInfo == null) return;
        // A new adapter over knowledgeList is created each time iniData reaches this point,
        // replacing any earlier one on the RecyclerView.
        knowledgeAdapter = new ExerciseExpandableItemAdapter(knowledgeList);
        knowledgeAdapter.setOnClickListner(this);
        knowledgeAdapter.setCourseInfoId(courseInfo.getId());
        knowledgeAdapter.setBaseFragment(this);
        fm_knowledge_recycleview_three.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        fm_knowledge_recycleview_three.setAdapter(knowledgeAdapter);
    }

    private void bindViews(View inflate) {
        fm_knowledge_recycleview_three = inflate.findViewById(R.id.fm_knowledge_recycleview_three);
    }

    @Override
    public void callBackForServerSuccess(BaseNobackData baseNobackData) {
        super.callBackForServerSuccess(baseNobackData);
        switch (baseNobackData.getBaseHttpInformation()) {
            case KNOWLEDGE://免费课程
            case GET_CHARG_COUSRE_LIST://收费课程
                iniData(baseNobackData.getJsonObject(), true);
                break;
            case GET_EXE_BY_CHAPTER:
                JSONObject jsonObject = baseNobackData.getJsonObject();
                // flag holds the positions written by getData; "2,-8" splits into chapter 2 and
                // the chapter marker -8.
                String[] asked = baseNobackData.getParms().get("flag").split(",");

                // Drops chapter responses that no group click asked for, since there is no node to
                // attach them to.
                if (jsonObject == null || "-1".equals(asked[0])) return;
                // fromNetwork true makes iniDataChild cache the reply under the node's id.
                iniDataChild(jsonObject, true, Integer.parseInt(asked[0]), Integer.parseInt(asked[1]));
                break;
        }
    }

    @Override
    public void callBackForServerFailed(BaseNobackData baseNobackData, BaseResult baseResult) {
        super.callBackForServerFailed(baseNobackData, baseResult);
        JSONObject cacheNoClose = null;
        switch (baseNobackData.getBaseHttpInformation()) {
            case KNOWLEDGE://免费课程
            case GET_CHARG_COUSRE_LIST://收费课程
                // The cache key is rebuilt from the saved sendData, because courseInfo does not
                // exist yet when the first request fails.
                if (mJsonObject == null) return;
                if (mJsonObject.optJSONObject("courseInfo") == null) return;

                if (BaseUtil.isnull(mJsonObject.optJSONObject("courseInfo").optString("id")))
                    return;
                cacheNoClose = DiscCacheManger.getInstanse().getCacheNoClose("exercises" + mJsonObject.optJSONObject("courseInfo").optString("id"));
                if (cacheNoClose == null) return;
                // false keeps iniData from writing the cached copy back.
                iniData(cacheNoClose, false);
                break;
            case GET_EXE_BY_CHAPTER:
                // Bounds-checks the stored positions before indexing, since the list may have been
                // replaced since the click.
                // The positions index the chapter list, not the shown rows (knowledgeList), which
                // grow as groups expand. They are those of the click this request was sent for.
                String[] asked = baseNobackData.getParms().get("flag").split(",");
                int level1Position = Integer.parseInt(asked[0]), level2Position = Integer.parseInt(asked[1]);
                if (level1Position < 0 || courseInfo.getKnowledges().size() <= level1Position || (level2Position == -1 && courseInfo.getKnowledges().get(level1Position) == null))
                    return;
                KnowledgeExercise level2;
                if (level2Position != -8) {
                    KnowledgeExercise level = (KnowledgeExercise) courseInfo.getKnowledges().get(level1Position);
                    level2 = (KnowledgeExercise) level.getKnowledges().get(level2Position);
                } else {
                    level2 = (KnowledgeExercise) courseInfo.getKnowledges().get(level1Position);
                }
                // The same key iniDataChild writes for this node on a network reply; with no entry
                // nothing is shown.
                cacheNoClose = DiscCacheManger.getInstanse().getCacheNoClose("exercisesChild" + level2.getId());
                if (cacheNoClose == null) {
                    return;
                }
                iniDataChild(cacheNoClose, false, level1Position, level2Position);
                break;
        }
    }

    @Override
    public void callBackForGetDataFailed(final BaseNobackData baseNobackData, BaseResult baseResult) {
        super.callBackForGetDataFailed(baseNobackData, baseResult);
        // Data failures take the same cache fallback as server failures.
        callBackForServerFailed(baseNobackData, baseResult);
    }

    @Override
    public void callBackForGetDataNoNet(BaseNobackData baseNobackData, BaseResult baseResult) {
        super.callBackForGetDataNoNet(baseNobackData, baseResult);
        // No-network goes through callBackForGetDataFailed and so reaches the same cache fallback.
        callBackForGetDataFailed(baseNobackData, baseResult);
    }

    @Override
    public void onChidClick(SubjectExcise subjectExcise) {
        // An exercise with no id opens nothing.
        if (subjectExcise == null || BaseUtil.isnull(subjectExcise.getId())) {
            return;
        }
        Intent intent = new Intent(getActivity(), ExerciseDetailInforActivity.class);
        intent.putExtra("id", subjectExcise.getId());
        intent.putExtra("title", subjectExcise.getTitle());
        // The label is the 1-based position: getKnowledgePos 0 gives "1. ".
        intent.putExtra("postion", subjectExcise.getKnowledgePos() + 1 + ". ");
        startActivity(intent);
    }

    @Override
    public void onGroupLevel2Click(KnowledgeExercise knowledgeExercise) {
        if (knowledgeAdapter == null || knowledgeExercise == null) return;


        // The chapter index, sent as the first flag position.
        mCurrentLevel1Position = knowledgeExercise.getCapterPos();
        // The index in the chapter's section list; getSectionPos counts every child of the chapter.
        mCurrentLevel2Position = ((KnowledgeExercise) courseInfo.getKnowledges().get(mCurrentLevel1Position)).getKnowledges().indexOf(knowledgeExercise);

        getData(knowledgeExercise.getId(), mCurrentLevel1Position, mCurrentLevel2Position);
    }

    @Override
    public void onGroupLevel1Click(KnowledgeExercise knowledgeExercise) {
        if (knowledgeAdapter == null || knowledgeExercise == null)
            return;
        mCurrentLevel1Position = knowledgeExercise.getCapterPos();
        // -8 marks the chapter itself as the node; iniDataChild and the failure path both test for
        // it.
        mCurrentLevel2Position = -8;
        getData(knowledgeExercise.getId(), mCurrentLevel1Position, mCurrentLevel2Position);

    }

    /**
     * 平滑移动到目标
     *
     * @param recyclerView
     * @param mToPosition
     */
    private void smoothMoveToPosition(RecyclerView recyclerView, int mToPosition) {
        // Layout positions of the first and last attached children, that is, the visible range.
        int firstItem = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0));
        int lastItem = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(recyclerView.getChildCount() - 1));
        if (mToPosition < firstItem) {// item 需要向下 直接移动
            recyclerView.smoothScrollToPosition(mToPosition);
        } else if (mToPosition <= lastItem) {// item 需要向上
            // With rows 10 to 20 visible, target 14 gives n = 4, and scrolling by that child's top
            // brings it to the top edge.
            int n = mToPosition - firstItem;
            if (0 <= n && n < recyclerView.getChildCount()) {
                int top = recyclerView.getChildAt(n).getTop();
                recyclerView.smoothScrollBy(0, top);
            }
        } else {// 将item移动到屏幕 然后移动到头部
            // For a target below the visible range, such as 30 with rows 10 to 20 shown, the row
            // is first scrolled into view. mShouldScroll then lets the listener call this method
            // again once scrolling stops, and that call takes the middle case.
            recyclerView.smoothScrollToPosition(mToPosition);
            this.mToPosition = mToPosition;
            mShouldScroll = true;
        }
    }

    public void scrollToPostion(final int position) {
        mToPosition = position;
        // Each call adds another listener. When scrolling goes idle with mShouldScroll set, the
        // listener clears the flag before acting, so the second step runs once.
        fm_knowledge_recycleview_three.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (mShouldScroll && RecyclerView.SCROLL_STATE_IDLE == newState) {
                    mShouldScroll = false;
                    smoothMoveToPosition(fm_knowledge_recycleview_three, mToPosition);
                }

            }
        });
        // -1 means there is no target, so no scroll starts.
        if (mToPosition != -1) {
            smoothMoveToPosition(fm_knowledge_recycleview_three, mToPosition);
        }
    }

}
