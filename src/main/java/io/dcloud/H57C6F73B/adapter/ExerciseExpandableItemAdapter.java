/*
 * Drives a RecyclerView tree of exercises with four row types: top-level knowledge groups (0),
 * second-level groups (1), exercise rows (2) and empty-placeholder rows (3). Tapping a group
 * expands it when its children are already present; otherwise the group is handed to the click
 * listener, which can load them. Expanding also scrolls the host when that host is an
 * ExercisesThreeFragment. Exercise taps are passed to onChidClick. A partial refresh carrying the
 * "uncheck" payload recolours a type-2 KnowledgeExercise row by its checked flag, while a full
 * refresh rebinds through convert. Exercise and placeholder rows are indented by their level.
 */
package io.dcloud.H57C6F73B.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import io.dcloud.H57C6F73B.BaseFragment;
import io.dcloud.H57C6F73B.R;
import io.dcloud.H57C6F73B.been.KnowledgeExercise;
import io.dcloud.H57C6F73B.been.SubjectExcise;
import io.dcloud.H57C6F73B.been.SubjectExciseEmpty;
import io.dcloud.H57C6F73B.fragment.ExercisesThreeFragment;
import io.dcloud.H57C6F73B.utils.BaseUtil;
import io.dcloud.H57C6F73B.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class ExerciseExpandableItemAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    private static final String TAG = ExerciseExpandableItemAdapter.class.getSimpleName();
    /**
     * When this is null, taps on exercise rows and on groups whose children are not loaded do
     * nothing.
     */
    private onClickListner onClickListner;
    /**
     * Only used when it is an ExercisesThreeFragment, in which case expand scrolls it to the
     * tapped row.
     */
    private BaseFragment baseFragment;
    public BaseFragment getBaseFragment() {
        return baseFragment;
    }

    public void setBaseFragment(BaseFragment baseFragment) {
        this.baseFragment = baseFragment;
    }

    /**
     * Kept and returned here only, with no effect on binding.
     */
    private String courseInfoId="";
    private List<MultiItemEntity> knowledgeList=new ArrayList<MultiItemEntity>();
    /**
     * The numbers are the item types that entities must report. convert casts types 0 and 1 to
     * KnowledgeExercise, type 2 to SubjectExcise and type 3 to SubjectExciseEmpty, so an entity
     * with a mismatched class fails at binding.
     */
    public ExerciseExpandableItemAdapter(List<MultiItemEntity> data) {
        super(data);
        addItemType(0, R.layout.item_knowledge_three_group_one);
        addItemType(1, R.layout.item_knowledge_three_group_two);
        addItemType(2, R.layout.item_exercise_child);
        addItemType(3, R.layout.item_empty_textview_three);
        // The same list reference that was passed to the base adapter.
        this.knowledgeList=data;
    }

    public onClickListner getOnClickListner() {
        return onClickListner;
    }
    public String getCourseInfoId() {
        return courseInfoId;
    }

    public void setCourseInfoId(String courseInfoId) {
        this.courseInfoId = courseInfoId;
    }
    public void setOnClickListner(onClickListner onClickListner) {
        this.onClickListner = onClickListner;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder helper, int position,List<Object> payloads) {
        if (payloads.isEmpty()) {//payloads为空，是全局刷新
            super.onBindViewHolder(helper, position);
        } else {//部分刷新
            // The adapter position counts header rows, so the header count is subtracted before
            // indexing the data.
            MultiItemEntity lv=getItem(position - getHeaderLayoutCount());
            int type=helper.getItemViewType();
            // Only type-2 rows holding a KnowledgeExercise handle partial refresh. An exercise row
            // holds a SubjectExcise, which has no checked state, so it stays as bound. Only the
            // first payload is read, and it must be a String.
            if (2==type && lv instanceof KnowledgeExercise){
                String data=(String) payloads.get(0);
                // The payload only triggers the recolour. The name turns black when isChecked is
                // false and red when it is true.
                if (!BaseUtil.isnull(data)&&"uncheck".equals(data)) {
                    KnowledgeExercise knowledgeExercise = (KnowledgeExercise) lv;
                    if (!knowledgeExercise.isChecked) {
                        helper.setTextColor(R.id.item_knowledge_child_tv_name, Color.BLACK);
                    } else {
                        helper.setTextColor(R.id.item_knowledge_child_tv_name, Color.RED);
                    }
                }
            }
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        LogUtils.d(TAG, "convert ");
        if (item == null) return;
        // The position includes header rows and is stored on group and exercise items through
        // setDisplayPos.
        final  int pos = helper.getAdapterPosition();
        switch (helper.getItemViewType()) {
            case 0:
                final KnowledgeExercise lv0=(KnowledgeExercise)item;
                lv0.setDisplayPos(pos);
                // The title is getPostion followed by the name with no separator.
                helper.setText(R.id.item_knowledge_tv_three_group_one_name, lv0.getPostion()+lv0.getName());
                if (lv0.isExpanded()) {
                    helper.setImageResource(R.id.item_knowledge_three_group_one_img, R.drawable.curriculum_catalog_arrow_hl);
                } else {
                    helper.setImageResource(R.id.item_knowledge_three_group_one_img, R.drawable.curriculum_catalog_arrow);
                }
                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time, not taken from pos captured at bind,
                        // because expanding or collapsing rows above shifts this row after it was
                        // bound.
                        int position = helper.getAdapterPosition();//注意这里加了HeaderView的数量
                        LogUtils.d(TAG, "Level 0 item pos: " + position);
                        if (lv0.isExpanded()) {
                            collapse(position, false, true);
                        } else {
                            // Expands at once when sub-groups exist or when the subjects list is
                            // non-null, even if that list is empty. This assumes getKnowledges
                            // never returns null. Only when neither holds is the group passed to
                            // onGroupLevel1Click.
                            if (lv0.getKnowledges().size()>0){
                                expand(position, false, true);
                                return;
                            }
                            if (lv0.getSubjects()!=null){//数据已经加载
                                expand(position, false, true);
                                return;
                            }
                            if (onClickListner!=null){
                                onClickListner.onGroupLevel1Click(lv0);
                            }
                        }
                    }
                });
                break;
            case 1:
                final KnowledgeExercise lv1=(KnowledgeExercise)item;
                lv1.setDisplayPos(pos);
                helper.setText(R.id.item_knowledge_tv_three_group_two_name, lv1.getSectionPosName()+lv1.getName());
                if (lv1.isExpanded()) {
                    helper.setImageResource(R.id.item_knowledge_three_group_two_img, R.drawable.curriculum_catalog_arrow_hl);
                } else {
                    helper.setImageResource(R.id.item_knowledge_three_group_two_img, R.drawable.curriculum_catalog_arrow);
                }
                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = helper.getAdapterPosition();//注意这里加了HeaderView的数量
                        LogUtils.d(TAG, "Level 1 item pos: " + position);
                        if (lv1.isExpanded()) {
                            collapse(position, false, true);
                        } else {
                            // Second-level groups check only their subjects list, so an unloaded
                            // group is passed to onGroupLevel2Click.
                            if (lv1.getSubjects()!=null){
                                expand(position, false, true);
                                return;
                            }
                            if (onClickListner!=null){
                                onClickListner.onGroupLevel2Click(lv1);
                            }
                        }
                    }
                });
                break;
            case 2:
                setLevel3Data(helper,item);
                break;
            case 3:
                SubjectExciseEmpty subjectExciseEmpty=(SubjectExciseEmpty) item;
                helper.setText(R.id.item_empty_tv_name, subjectExciseEmpty.getEmptyName());
                LinearLayout ll= helper.getView(R.id.item_empty_tv_name_ll);
                // Indents the placeholder by 37 dp at level 1 and 60 dp at level 2. Any other
                // level leaves the padding as it was.
                if (1==subjectExciseEmpty.getLevel()){
                    ll.setPadding((int) BaseUtil.dip2px(37),0,0,0);
                }else if(2==subjectExciseEmpty.getLevel()){
                    ll.setPadding((int) BaseUtil.dip2px(60),0,0,0);
                }
                break;
        }
    }
    /**
     * Scrolls the fragment to the clicked position first, then performs the library expansion and
     * returns its result.
     */
    @Override
    public int expand(int position, boolean animate, boolean shouldNotify) {
        if (baseFragment instanceof ExercisesThreeFragment){
            ((ExercisesThreeFragment) baseFragment).scrollToPostion(position);
        }
        return super.expand(position,animate,shouldNotify);
    }

    /**
     * Passes straight through to the library collapse with no extra behaviour.
     */
    @Override
    public int collapse(int pos, boolean animate, boolean shouldNotify) {
        return super.collapse(pos, animate, shouldNotify);
    }

    /**
     * Numbers the exercise as knowledgePos plus 1, so position 0 shows as "1. " followed by the
     * title. It hides the bottom divider, indents the row by level with an added 15 dp top
     * padding, and labels the row single choice, multiple choice or true/false. Any other exercise
     * type leaves the label text and background as they were.
     */
    private void setLevel3Data(BaseViewHolder helper,MultiItemEntity item){
        int pos=helper.getAdapterPosition();
        final SubjectExcise subjectExcise=(SubjectExcise)item;
        subjectExcise.setDisplayPos(pos);
        helper.setText(R.id.item_exercise_child_tv_name, (subjectExcise.getKnowledgePos()+1)+". "+subjectExcise.getTitle());
        helper.setGone(R.id.item_exercise_child_view_bottom,true);
        RelativeLayout rl= helper.getView(R.id.item_exercise_child_ll);
        if (1==subjectExcise.getLevel()){
            rl.setPadding((int) BaseUtil.dip2px(37), (int) BaseUtil.dip2px(15),0,0);
        }else if(2==subjectExcise.getLevel()){
            rl.setPadding((int) BaseUtil.dip2px(60), (int) BaseUtil.dip2px(15),0,0);
        }
        // The listener captures the SubjectExcise from this bind, and each rebind replaces it, so
        // a tap always reports the exercise shown now.
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListner!=null){
                    onClickListner.onChidClick(subjectExcise);
                }
            }
        });
        if ("SINGLE".equals(subjectExcise.getExercisesType())){
            helper.setText(R.id.item_exercise_child_tv_type,"单选");
            helper.setBackgroundRes(R.id.item_exercise_child_tv_type, R.drawable.bg_button_single);
        }else if ("MULTIPLE".equals(subjectExcise.getExercisesType())){
            helper.setText(R.id.item_exercise_child_tv_type,"多选");
            helper.setBackgroundRes(R.id.item_exercise_child_tv_type, R.drawable.bg_button_more);
        }else if("TRUEORFALSE".equals(subjectExcise.getExercisesType())){
            helper.setText(R.id.item_exercise_child_tv_type,"判断");
            helper.setBackgroundRes(R.id.item_exercise_child_tv_type, R.drawable.bg_button_tf);
        }
    }

    /**
     * Callbacks for a tapped exercise and for first- or second-level groups. The group callbacks
     * are called only when the group's children are not already present.
     */
    public interface onClickListner{
        void onChidClick(SubjectExcise subjectExcise);
        void onGroupLevel1Click(KnowledgeExercise knowledgeExercise);
        void onGroupLevel2Click(KnowledgeExercise knowledgeExercise);
    }
}
