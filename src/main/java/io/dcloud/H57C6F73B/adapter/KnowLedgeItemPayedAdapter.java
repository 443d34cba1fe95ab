/*
 * Binds a chapter, section and resource catalogue to a RecyclerView through the BRVAH multi-item
 * adapter: group rows toggle expand and collapse, and leaf rows form a single selection. Each bind
 * records the row's adapter position on its Knowledge as displayPos, which the next-item lookups
 * and refreshNextKnowledge later read, so those values are only as current as the last bind. Two
 * lookups find the video that follows a leaf. getNextKnowledge walks the flat data rows and
 * expands groups as it meets them, while getNextKnowledge1 walks the chapter tree kept in
 * knowledgeList. Selection state is held in selected and in each item's checked flag. The partial
 * refreshes send the "uncheck" payload, which recolours a leaf from that flag.
 */
package io.dcloud.H57C6F73B.adapter;

import android.view.View;
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import io.dcloud.H57C6F73B.BaseFragment;
import io.dcloud.H57C6F73B.R;
import io.dcloud.H57C6F73B.been.Knowledge;
import io.dcloud.H57C6F73B.fragment.KnowledgeThreePayedFragment;
import io.dcloud.H57C6F73B.utils.BaseUtil;
import io.dcloud.H57C6F73B.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class KnowLedgeItemPayedAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    private static final String TAG = KnowLedgeItemPayedAdapter.class.getSimpleName();
    private onClickListner onClickListner;
    /**
     * The highlighted leaf, null until the first selection; replaced on each leaf click and by
     * refreshNextKnowledge.
     */
    private Knowledge selected = null;
    /**
     * The selection replaced most recently, written just before selected changes.
     */
    private Knowledge lastSelected = null;
    /**
     * Searched by id in setKnowledeMuUrl; being copy-on-write, it can be iterated while another
     * thread adds entries without a ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<Knowledge> isDownknowledges = new CopyOnWriteArrayList<>();
    private boolean isFirst = true;
    /**
     * Starts as an empty string, not null, so getCourseInfoId returns a string even before
     * setCourseInfoId is called.
     */
    private String courseInfoId="";
    /**
     * The collapse overloads only delegate to the base adapter; unlike expand, they ask the host
     * for no scroll.
     */
    @Override
    public int collapse(int position) {
      return   super.collapse(position);
    }


    @Override
    public int collapse(int position, boolean animate) {
        return super.collapse(position, animate);
    }

    @Override
    public int collapse(int position, boolean animate, boolean notify) {
        return super.collapse(position,animate,notify);
    }

    /**
     * Host fragment; when it is a KnowledgeThreePayedFragment, expand and getNextKnowledge ask it
     * to scroll.
     */
    private BaseFragment baseFragment;

    public void setSelected(Knowledge selected) {
        this.selected = selected;
    }

    public onClickListner getOnClickListner() {
        return onClickListner;
    }

    public BaseFragment getBaseFragment() {
        return baseFragment;
    }

    public void setBaseFragment(BaseFragment baseFragment) {
        this.baseFragment = baseFragment;
    }

    /**
     * The host scrolls to the group row before the base class inserts the children; the base
     * class's return value is passed back unchanged.
     */
    @Override
    public int expand(int position, boolean animate, boolean notify) {
        if(baseFragment instanceof KnowledgeThreePayedFragment)
            ((KnowledgeThreePayedFragment) baseFragment).scrollToPostion(position);
        return super.expand(position,animate,notify);
    }

    public String getCourseInfoId() {
        return courseInfoId;
    }

    /**
     * Scans the data rows after position for the next leaf, and the first leaf met decides: a
     * video is returned with the host scrolled to it, and any other type ends the search with
     * null. A group row met first is expanded in place, and the search restarts below it. Example:
     * from row 5, if row 6 is a collapsed section, it is expanded and the scan resumes at row 7,
     * its first child. Reaching the end returns null.
     */
    public Knowledge getNextKnowledge(MultiItemEntity item, int position, BaseFragment baseFragment) {
        Knowledge knowledge = null;
        // -1 means the caller has no row, so the item's displayPos from its last bind is used.
        if(position == -1)
            position = ((Knowledge)item).getDisplayPos();

        for(int i = position + 1;i < this.getData().size();i++){

            Knowledge know = (Knowledge)this.getData().get(i);
            // Rows of type 2 are leaves, and types 0, 1 and 4 are groups; any other type, such as
            // the bottom row 8, is passed over.
            if(2 == know.getItemType()){
                if("VIDEO".equals(know.getWeiketype())){
                    knowledge = know;
                    if(baseFragment instanceof KnowledgeThreePayedFragment)
                        ((KnowledgeThreePayedFragment) baseFragment).scrollToPostion(i);
                    break;
                }
                else{
                    // Only a video as the very next leaf counts; a document or any other type ends
                    // the search.
                    return null;
                }

            }else if(know.getItemType() == 0 || 1 == know.getItemType() || 4 == know.getItemType()){
                // Expanding inserts the group's children right after row i, so the recursive call
                // meets them first; returning at once stops this loop, whose size bound came from
                // before the insert.
                this.expand(i,false,true);
                return getNextKnowledge(know,i,baseFragment);
            }

        }
        return knowledge;
    }

    /**
     * Finds the video after a leaf by walking the chapter tree in knowledgeList instead of the
     * flat rows, using positions stored on each item: capterPos indexes knowledgeList, sectionPos
     * a chapter's children and knowledgePos a parent's children. Level 2 leaves hang directly
     * under a chapter and level 3 leaves under a section. In each branch only the first following
     * leaf counts, and a non-video there gives null. Other levels, an unfound parent row or
     * nothing following all give null.
     */
    public Knowledge getNextKnowledge1(MultiItemEntity item) {
        Knowledge next = null;
        Knowledge knowledge = (Knowledge)item;
        // Row index in data of the item's parent, or -1 when it has no parent there.
        int position = getParentPosition(knowledge);
        if(position == -1)
            return next;

        if(2 == knowledge.getLevel()){
            Knowledge parentknowledge = (Knowledge)this.getData().get(position);
            // In the last chapter only the next sibling can follow; after the chapter's last item,
            // nothing does.
            if(parentknowledge.getCapterPos() == this.knowledgeList.size() -1){
                if(knowledge.getKnowledgePos() < parentknowledge.getKnowledges().size() -1){
                    next = (Knowledge) parentknowledge.getKnowledges().get(knowledge.getKnowledgePos() + 1);
                    if(! "VIDEO".equals(next.getWeiketype())){
                        next = null;
                    }
                }
            }else{
                // From the sibling after the item in its own chapter on, the first chapter with an
                // item left decides.
                for(int i = parentknowledge.getCapterPos();i < this.knowledgeList.size();i++){
                    // Example: the item at knowledgePos 3 in a chapter of 4 items gives first = 4,
                    // out of range, so the loop moves to index 0 of the next chapter, passing over
                    // empty chapters.
                    int first = i == parentknowledge.getCapterPos() ? knowledge.getKnowledgePos() + 1 : 0;
                    if(((Knowledge) this.knowledgeList.get(i)).getKnowledges().size() > first){
                        Knowledge candidate = (Knowledge) ((Knowledge) this.knowledgeList.get(i)).getKnowledges().get(first);
                        if("VIDEO".equals(candidate.getWeiketype())){
                            // Unlike the level 3 branches, nothing is expanded here.
                            next = candidate;
                        }
                        break;
                    }
                }
            }
        }else if(3 == knowledge.getLevel()){
            // The parent is the section row, and the section's own parent row is the chapter.
            Knowledge parentknowledge = (Knowledge)this.getData().get(position);
            int sectionPos = getParentPosition(parentknowledge);
            if(sectionPos == -1)
                return next;
            Knowledge capterknowledge = (Knowledge)this.getData().get(sectionPos);
            // In the last chapter the search stays among this chapter's sections.
            if(capterknowledge.getCapterPos() == this.knowledgeList.size() -1){
                // In the last section of the last chapter only the next sibling can follow.
                if(parentknowledge.getSectionPos() == capterknowledge.getKnowledges().size()-1){
                    if(knowledge.getKnowledgePos() < parentknowledge.getKnowledges().size()-1){
                        next = (Knowledge) parentknowledge.getKnowledges().get(knowledge.getKnowledgePos() + 1);
                        if(! "VIDEO".equals(next.getWeiketype())){
                            next = null;
                        }
                    }
                }else{
                    // Example: the item at row 12 is the last of its section; its own section's
                    // pass gives 12, and the next section gives 13, the row just below the item,
                    // which is that section's header and is expanded.
                    int displayPos = knowledge.getDisplayPos() - 1;

                    // Starts at the item's own section. displayPos grows by one per section
                    // visited from the row above the item. A later section is reached only from
                    // its own section's last item, so displayPos is then that section's row.
                    for(int i = parentknowledge.getSectionPos();i < capterknowledge.getKnowledges().size();i++){
                        displayPos  = displayPos + 1;
                        // An empty section still adds one to displayPos but never supplies a
                        // candidate.
                        if(((Knowledge) capterknowledge.getKnowledges().get(i)).getKnowledges().size() != 0) {
                            if(i != parentknowledge.getSectionPos()){
                                Knowledge candidate = (Knowledge) ((Knowledge) capterknowledge.getKnowledges().get(i)).getKnowledges().get(0);
                                if("VIDEO".equals(candidate.getWeiketype())){
                                    expand(displayPos,false,true);
                                    // Of all the paths, only this one also sets the candidate's
                                    // checked flag.
                                    candidate.setChecked(true);
                                    next = candidate;
                                }
                                break;
                            }else{
                                // When the item is its section's last, this branch does not break,
                                // so the loop moves on to the next section.
                                if(knowledge.getKnowledgePos() < parentknowledge.getKnowledges().size()-1){
                                    Knowledge candidate = (Knowledge) parentknowledge.getKnowledges().get(knowledge.getKnowledgePos()+1);
                                    if("VIDEO".equals(candidate.getWeiketype())){
                                        next = candidate;
                                        break;
                                    }else{
                                        break;
                                    }
                                }
                            }
                        }
                    }

                }
            }else{
                // Not the last chapter, so the search may cross into later chapters, expanding
                // each chapter and section it moves into.
                int position2 = knowledge.getCapterPos();
                // Until the item's own section is reached, this count is not a row index; the
                // own-section branch resets it to the item's row, and from there each chapter or
                // section passed adds one.
                int displayPos = 0;
                for(int j = position2; j < this.knowledgeList.size();j++){
                    displayPos = displayPos + 1;
                    // A later chapter is expanded as soon as it is entered, so its section rows
                    // are in data before one of them is expanded.
                    if(j!= knowledge.getCapterPos())
                        expand(displayPos,false,true);
                    // In the item's own chapter the scan starts at the item's section; later
                    // chapters start at section 0.
                    for(int k = (j == knowledge.getCapterPos() ? knowledge.getSectionPos():0); k < ((Knowledge) this.knowledgeList.get(j)).getKnowledges().size();k++){
                        displayPos = displayPos + 1;
                        if(((Knowledge) ((Knowledge) this.knowledgeList.get(j)).getKnowledges().get(k)).getKnowledges().size() != 0){
                            if(j != knowledge.getCapterPos() || k != knowledge.getSectionPos()){
                                Knowledge candidate = (Knowledge) ((Knowledge) ((Knowledge) this.knowledgeList.get(j)).getKnowledges().get(k)).getKnowledges().get(0);
                                if("VIDEO".equals(candidate.getWeiketype())){
                                    expand(displayPos,false,true);
                                    next = candidate;
                                }
                                // The first later non-empty section decides, video or not.
                                return next;
                            }else{
                                // From here displayPos follows real rows: with the item at row 20
                                // as the last of its section, the next section tried is counted as
                                // row 21.
                                displayPos = knowledge.getDisplayPos();
                                if(knowledge.getKnowledgePos() < ((Knowledge) ((Knowledge) this.knowledgeList.get(j)).getKnowledges().get(k)).getKnowledges().size()-1){
                                    Knowledge candidate = (Knowledge) ((Knowledge) ((Knowledge) this.knowledgeList.get(j)).getKnowledges().get(k)).getKnowledges().get(knowledge.getKnowledgePos()+1);
                                    if("VIDEO".equals(candidate.getWeiketype())) {
                                        next = candidate;
                                    }
                                    return next;
                                }
                            }

                        }
                    }
                }
            }

        }

        // Reached with null for levels other than 2 and 3, or when no section or chapter yields a
        // leaf.
        return next;
    }

    public void setCourseInfoId(String courseInfoId) {
        this.courseInfoId = courseInfoId;
    }

    /**
     * Copies the playlist URL onto the first isDownknowledges entry whose id matches; null entries
     * are skipped, and with no match nothing changes. The argument's id must not be null, because
     * equals is called on it.
     */
    public void setKnowledeMuUrl(Knowledge knowledge){
        for(Knowledge downKnowledge : isDownknowledges){
            if(downKnowledge != null && knowledge.getId().equals(downKnowledge.getId())) {
                downKnowledge.setMuPlistUrl(knowledge.getMuPlistUrl());
                break;
            }
        }
    }

    /**
     * Partial bind: without payloads the full convert path runs. With payloads, only leaf rows
     * react, and only to an "uncheck" first payload, recolouring the name from the checked flag,
     * so one payload serves both to clear and to highlight.
     */
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position, List<Object> payloads) {
    if(payloads.isEmpty())
        super.onBindViewHolder(holder,position);
    else{
        // The adapter position counts header rows but getItem indexes data, hence the subtraction.
        MultiItemEntity multiItemEntity = getItem(position - getHeaderLayoutCount());
        if(holder.getItemViewType() == 2){
            // Only the first payload is read, and it is cast to String, so payloads sent to a leaf
            // row must be Strings.
            String str = (String)payloads.get(0);
            if(!BaseUtil.isnull(str) && "uncheck".equals(str)){
                if(!((Knowledge)multiItemEntity).isChecked){
                    holder.setTextColor(R.id.item_knowledge_child_tv_name,mContext.getResources().getColor(R.color.hui3));
                }else{
                    holder.setTextColor(R.id.item_knowledge_child_tv_name,mContext.getResources().getColor(R.color.yellow));
                }
            }
        }
    }
    }

    public void setOnClickListner(KnowLedgeItemPayedAdapter.onClickListner onClickListner) {
        this.onClickListner = onClickListner;
    }

    /**
     * Registers a layout per item type: 0, 1 and 4 are expandable group rows, 2 is a leaf resource
     * row and 8 a bottom row that convert leaves unbound.
     */
    public KnowLedgeItemPayedAdapter(List<MultiItemEntity> data) {
        super(data);
        addItemType(0, R.layout.item_knowledge_three_group_one);
        addItemType(1, R.layout.item_knowledge_three_group_two);
        addItemType(4, R.layout.item_knowledge_three_group_three);
        addItemType(2, R.layout.item_knowledge_three_group_third);
        addItemType(8,R.layout.item_bottom_hui);

        // knowledgeList is a copy of the list passed in, used as the top-level chapter tree:
        // expand and collapse insert rows into data, not into this copy.
        this.knowledgeList = new ArrayList<>(data);

    }
    /**
     * This initializer runs before the constructor body, which then replaces the list with the
     * copy.
     */
    private  List<MultiItemEntity> knowledgeList = new ArrayList<>();
    @Override
    protected void convert(BaseViewHolder holder, MultiItemEntity item) {
        LogUtils.d(TAG, "convert ");
        if (item == null)
            return;
        int position = holder.getAdapterPosition();
        switch (holder.getItemViewType()) {
            case 0:{
                Knowledge knowledge = (Knowledge) item;
                knowledge.setDisplayPos(position);
                holder.setText(R.id.item_knowledge_tv_three_group_one_name,knowledge.getCapterPosName()+knowledge.getName());
                // The arrow is set on every bind because holders are reused across rows.
                if(knowledge.isExpanded()){
                    holder.setImageResource(R.id.item_knowledge_three_group_one_img,R.drawable.curriculum_catalog_arrow_hl);
                }else{
                    holder.setImageResource(R.id.item_knowledge_three_group_one_img,R.drawable.curriculum_catalog_arrow);
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read again at click time, as rows above may have been
                        // inserted or removed since the bind.
                        int position = holder.getAdapterPosition();
                        LogUtils.d(TAG, "Level 1 item pos: " + position);
                        if(knowledge.isExpanded()){
                            collapse(position,false,true);
                        }else{
                            expand(position,false,true);
                        }
                    }
                });

                break;
            }
            case 1:{
                Knowledge knowledge = (Knowledge) item;
                knowledge.setDisplayPos(position);

                holder.setText(R.id.item_knowledge_tv_three_group_two_name,knowledge.getSectionPosName()+knowledge.getName());

                if(knowledge.isExpanded()){
                    holder.setImageResource(R.id.item_knowledge_three_group_two_img,R.drawable.curriculum_catalog_arrow_hl);
                }else{
                    holder.setImageResource(R.id.item_knowledge_three_group_two_img,R.drawable.curriculum_catalog_arrow);
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = holder.getAdapterPosition();
                        LogUtils.d(TAG, "Level 2 item pos: " + position);
                        if(knowledge.isExpanded()){
                            collapse(position,false,true);
                        }else{
                            expand(position,false,true);
                        }
                    }
                });
                break;
            }
            case 4:{
                final Knowledge knowledge = (Knowledge) item;
                knowledge.setDisplayPos(position);
                holder.setText(R.id.item_knowledge_tv_three_group_three_name,knowledge.getName());
                RelativeLayout ll = holder.getView(R.id.ll);
                // Type 4 rows are indented by level, 28dp for level 2 and 48dp for level 3; other
                // levels leave the view's padding as it is.
                if(2 == knowledge.getLevel()){
                    ll.setPadding((int)BaseUtil.dip2px(28.0F),0,0,0);
                }else if(3 == knowledge.getLevel()){
                    ll.setPadding((int)BaseUtil.dip2px(48.0F),0,0,0);
                }

                if(knowledge.isExpanded()){
                    holder.setImageResource(R.id.item_knowledge_three_group_three_img,R.drawable.curriculum_catalog_arrow_hl);
                }else{
                    holder.setImageResource(R.id.item_knowledge_three_group_three_img,R.drawable.curriculum_catalog_arrow);
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = holder.getAdapterPosition();
                        LogUtils.d(TAG, "Leve3 3 item pos: " + position);
                        if(knowledge.isExpanded()){
                            collapse(position,false,true);
                        }else{
                            expand(position,false,true);
                        }
                    }
                });
                break;
            }

            case 2:
                setLevel3Data(holder, item);

                break;
            // Type 8 and any unregistered type get no binding.
            default:
                break;
        }

    }

    /**
     * Level 3 数据设置
     *
     * @param helper
     */
    private void setLevel3Data(BaseViewHolder helper, MultiItemEntity item) {
        // Records the row as displayPos, shows the name for KNOWLEDGE items and the resource name
        // otherwise, indents by level, colours by the checked flag and picks the icon from the
        // resource type.
        int position = helper.getAdapterPosition();
        final Knowledge knowledge = (Knowledge) item;
        knowledge.setDisplayPos(position);
        int parentPos = getParentPosition(knowledge);
        RelativeLayout ll = helper.getView(R.id.ll);
        if ("KNOWLEDGE".equals(knowledge.getType())) {
            helper.setText(R.id.item_knowledge_child_tv_name, knowledge.getName());
        } else {
            helper.setText(R.id.item_knowledge_child_tv_name, knowledge.getWeikename());
        }

        // Leaf indents step with depth: 35dp, 53dp and 77dp for levels 2, 3 and 4.
        if(2 == knowledge.getLevel()){
            ll.setPadding((int)BaseUtil.dip2px(35.0F),0,0,0);
        }else if(3 == knowledge.getLevel()){
            ll.setPadding((int)BaseUtil.dip2px(53.0F),0,0,0);
        }else if(4 == knowledge.getLevel()){
            ll.setPadding((int)BaseUtil.dip2px(77.0F),0,0,0);
        }

        // The colour is derived from isChecked on each bind, so a recycled holder does not keep
        // another item's highlight.
        if (!knowledge.isChecked) {
            helper.setTextColor(R.id.item_knowledge_child_tv_name, mContext.getResources().getColor(R.color.hui3));
        } else {
            helper.setTextColor(R.id.item_knowledge_child_tv_name, mContext.getResources().getColor(R.color.yellow));
        }

        // The item rides on the download view's tag, so code holding that view can reach it.
        helper.setTag(R.id.item_knowledge_child_img_download, knowledge);
        // setGone hides a view when passed false: the download icon, top divider and progress bar
        // are hidden, and the bottom divider is shown.
        helper.setGone(R.id.item_knowledge_child_img_download, false);
        helper.setGone(R.id.item_knowledge_child_view_bottom, true);
        helper.setGone(R.id.item_knowledge_child_view_top, false);
        helper.setGone(R.id.item_knowledge_child_progressbar, false);


        // The type must not be null, as a switch on a null String throws NullPointerException;
        // unlisted types fall to the generic icon.
        switch (knowledge.getWeiketype()){
            case "WORD":
                helper.setImageResource(R.id.item_knowledge_child_img_play, R.drawable.course_resource_word);
                break;
            case "PDF":
                helper.setImageResource(R.id.item_knowledge_child_img_play, R.drawable.course_resource_pdf);
                break;
            case "EXCEL":
                helper.setImageResource(R.id.item_knowledge_child_img_play, R.drawable.course_resource_excel);
                break;
            case "IMAGE":
                helper.setImageResource(R.id.item_knowledge_child_img_play, R.drawable.course_resource_image);
                break;
            case "AUDIO":
                helper.setImageResource(R.id.item_knowledge_child_img_play, R.drawable.course_resource_audio);
                break;
            case "VIDEO":
                helper.setImageResource(R.id.item_knowledge_child_img_play, R.drawable.course_resource_video);
                break;
            case "URL":
                helper.setImageResource(R.id.item_knowledge_child_img_play, R.drawable.course_resource_link);
                break;
            case "ZIP":
                helper.setImageResource(R.id.item_knowledge_child_img_play, R.drawable.course_resource_zip);
                break;
            case "PPT":
                helper.setImageResource(R.id.item_knowledge_child_img_play, R.drawable.course_resource_ppt);
                break;
            case "BIMFACE":
                helper.setImageResource(R.id.item_knowledge_child_img_play, R.drawable.course_resource_bim);
                break;
            default:
                helper.setImageResource(R.id.item_knowledge_child_img_play, R.drawable.course_resource_unkown);

        }

        // Single selection. The previous selection is unchecked and refreshed with the "uncheck"
        // payload, and lastSelected keeps it. The new row is coloured directly on the holder, and
        // then the listener gets the item's tree positions.
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = helper.getAdapterPosition();
                /**
                 * 判断是否已有选中数据,有则取消改选
                 */
                if (null != selected) {
                    selected.setChecked(false);
                    lastSelected = selected;
                    // Its row as it is now (expanding or collapsing above it moves it); a hidden
                    // row is coloured when it is bound again.
                    int row = getData().indexOf(selected);
                    if (row >= 0)
                        notifyItemChanged(row,"uncheck");
                }

                // Setting the flag first means a later rebind of this row keeps the highlight that
                // is painted directly on the holder.
                knowledge.setChecked(true);

                helper.setTextColor(R.id.item_knowledge_child_tv_name,mContext.getResources().getColor(R.color.yellow));

                selected = knowledge;

                if (null != onClickListner) {
                    onClickListner.onChidClick(knowledge,knowledge.getCapterPos(),knowledge.getSectionPos(),knowledge.getKnowledgePos(),knowledge.getWeikiPos());
                }
            }
        });
    }


    /**
     * Moves the selection to knowledge, for instance an item a next-item lookup returned;
     * knowledge must not be null. Unlike the click handler, both rows are located by their
     * displayPos from the last bind, not by searching data.
     */
    public void refreshNextKnowldge(Knowledge knowledge) {
        if (null != selected) {
            selected.setChecked(false);
            lastSelected = selected;
            notifyItemChanged(selected.getDisplayPos(),"uncheck");
        }

        selected = knowledge;
        selected.setChecked(true);
        // The same "uncheck" payload highlights here because the flag was set to true just before.
        notifyItemChanged(knowledge.getDisplayPos(),"uncheck");

    }

    /**
     * Callbacks to the host; onChidClick fires on each leaf click with the item and its stored
     * chapter, section, item and resource positions.
     */
    public interface onClickListner {
        void onChidClick(Knowledge knowledge, int capterPos, int sectionPos, int oldPos, int weikePos);

        void onClick(Knowledge knowledge);
    }
}
