/*
 * Shows a course catalogue of chapters, sections and lessons as one RecyclerView list. Expanding
 * or collapsing a row inserts or removes its child rows in the adapter's data. Chapter and section
 * rows toggle when tapped. Lesson rows show a type icon, a download state taken from two shared id
 * lists, and a highlight for the single selected lesson, which is recoloured through the "uncheck"
 * partial-bind payload. Each bind stores the row's adapter position in the item's displayPos,
 * which the next-lesson searches and refreshNextKnowldge read back. Download taps check the id
 * lists and DownloadManager, then pass the request to the registered onClickListner.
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
import io.dcloud.H57C6F73B.download.DownLoadBeen;
import io.dcloud.H57C6F73B.download.DownloadManager;
import io.dcloud.H57C6F73B.fragment.KnowledgeNewThreeFragment;
import io.dcloud.H57C6F73B.utils.BaseUtil;
import io.dcloud.H57C6F73B.utils.LogUtils;
import io.dcloud.H57C6F73B.utils.ToastNoRepeatUtil;
import io.dcloud.H57C6F73B.x5video.APPAplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Rows are Knowledge items, and each item's type picks its layout. The library's expand and
 * collapse add or remove a parent's children directly below it, so the row indexes below a parent
 * shift whenever that parent changes.
 */
public class KnowLedgeItemAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    private static final String TAG = KnowLedgeItemAdapter.class.getSimpleName();

    /**
     * Host callbacks for lesson taps and download requests. Every call site checks it for null, so
     * the adapter still works when none is set.
     */
    private KnowLedgeItemAdapter.onClickListner onClickListner;
    /**
     * The lesson currently drawn in yellow. Row taps and refreshNextKnowldge replace it, and each
     * first clears the checked flag of the previous lesson.
     */
    private Knowledge selected = null;
    /**
     * Written with the outgoing lesson each time the highlight moves.
     */
    private Knowledge lastSelected = null;
    /**
     * When this is a KnowledgeNewThreeFragment, expand and getNextKnowledge ask it to scroll the
     * list to the row involved.
     */
    private BaseFragment baseFragment;

    /**
     * Ids of lessons already downloaded, held by reference to the caller's list. A lesson whose id
     * is here shows the downloaded icon.
     */
    private CopyOnWriteArrayList<String> downloadedidList;
    /**
     * Ids of downloads in progress, held by reference to the caller's list. The download tap adds
     * ids and removeIdDowningID takes them out, so the caller sees both changes.
     */
    private CopyOnWriteArrayList<String> downloadingidList;

    private boolean isFirst = true;


    private String courseInfoId = "";

    /**
     * Chapter list fixed at construction. Values from getCapterPos index into it, and
     * getNextKnowledge1 compares them with its last index to tell whether more chapters follow.
     */
    private List<MultiItemEntity> knowledgeList = new ArrayList<>();

    /**
     * Item types map to layouts: 0 chapter, 1 section, 2 lesson, 8 a bottom row. convert binds
     * only the first three.
     */
    public KnowLedgeItemAdapter(List<MultiItemEntity> data, CopyOnWriteArrayList<String> downloadedidList, CopyOnWriteArrayList<String> downloadingidList) {
        super(data);
        addItemType(0, R.layout.item_knowledge_three_group_one);
        addItemType(1, R.layout.item_knowledge_three_group_two);
        addItemType(2, R.layout.item_knowledge_three_group_third);
        addItemType(8, R.layout.item_bottom_hui);


        this.downloadedidList = downloadedidList;
        this.downloadingidList = downloadingidList;

        // The chapters as given: expand and collapse insert rows into data, not into this copy.
        this.knowledgeList = new ArrayList<>(data);

    }

    /**
     * Only replaces the reference. No row is refreshed and the lesson's checked flag is left as it
     * is, so its colour changes only at its next bind.
     */
    public void setSelected(Knowledge selected) {
        this.selected = selected;
    }

    public KnowLedgeItemAdapter.onClickListner getOnClickListner() {
        return onClickListner;
    }

    public BaseFragment getBaseFragment() {
        return baseFragment;
    }

    public void setBaseFragment(BaseFragment baseFragment) {
        this.baseFragment = baseFragment;
    }

    /**
     * Redraws the first row whose id matches, provided it is a lesson row or a video or audio
     * item, so its icons follow the current id lists. The loop stops at that first match even when
     * the row is not redrawn. Every row up to the match is cast to Knowledge, and knowledgeid must
     * not be null because equals is called on it.
     */
    public void refreshState(String knowledgeid) {
        for (int i = 0; i < getData().size(); i++) {

            if (!knowledgeid.equals(((Knowledge) getData().get(i)).getId())) {
                continue;
            }
            Knowledge knowledge = (Knowledge) getData().get(i);
            if (2 == knowledge.getItemType() || 3 == knowledge.getItemType() ||
                    "VIDEO".equals(knowledge.getWeiketype()) || "AUDIO".equals(knowledge.getWeiketype())) {
                notifyItemChanged(i);

            }
            break;
        }
    }

    /**
     * Asks the host fragment to scroll to the row first, then lets the library insert the children
     * below it. Returns whatever the library's expand returns.
     */
    @Override
    public int expand(int position, boolean animate, boolean shouldNotify) {

        if (baseFragment instanceof KnowledgeNewThreeFragment) {
            ((KnowledgeNewThreeFragment) baseFragment).scrollToPostion(position);
        }
        return super.expand(position, animate, shouldNotify);
    }





    public String getCourseInfoId() {
        return courseInfoId;
    }

    /**
     * Once the id is gone, the next bind of that lesson shows the download icon instead of the
     * progress bar.
     */
    public void removeIdDowningID(String knowledgeId) {
        if (downloadingidList.contains(knowledgeId)) {
            downloadingidList.remove(knowledgeId);
        }
    }


    /**
     * 查找下一个视频课时，遇到章或小节时展开后继续查找
     */
    public Knowledge getNextKnowledge(MultiItemEntity item, int pos, BaseFragment baseFragment) {
        // A pos of -1 means start from the item's own row as recorded at its last bind.
        if (pos == -1) {
            pos = ((Knowledge) item).getDisplayPos();
        }

        // The first lesson row reached decides the result: a video is returned, and any other type
        // ends the search with null. A chapter or section row met before it is expanded in place
        // and scanned through recursion. Example: the current video is on row 4 and row 5 is a
        // collapsed section. expand(5) puts its lessons on rows 6 and 7, and the recursive call
        // returns row 6 if it is a video.
        for (int i = pos + 1; i < getData().size(); i++) {
            Knowledge knowledge = (Knowledge) getData().get(i);
            if (2 == knowledge.getItemType()) {
                if ("VIDEO".equals(knowledge.getWeiketype())) {
                    if (baseFragment instanceof KnowledgeNewThreeFragment) {
                        ((KnowledgeNewThreeFragment) baseFragment).scrollToPostion(i);
                    }
                    return knowledge;
                } else {
                    break;
                }
            } else if (knowledge.getItemType() == 0 || 1 == knowledge.getItemType()) {
                // The children land at i+1 onward, so the recursive scan, which starts at i+1,
                // reaches them first.
                expand(i, false, true);
                return getNextKnowledge(knowledge, i, baseFragment);
            }
        }
        // Reached when the rows run out or the first lesson found is not a video.
        return null;
    }

    /**
     * 查找当前课时之后的下一个视频课时
     */
    public Knowledge getNextKnowledge1(MultiItemEntity item) {
        Knowledge knowledge = (Knowledge) item;

        // Row of the lesson's parent: the chapter for level 2, the section for level 3. It is -1
        // when the parent is not in the list.
        int index = getParentPosition(knowledge);
        if (index == -1) {
            return null;
        }
        // Level 2 lessons sit directly under a chapter, and no rows are expanded on this path.
        if (2 == knowledge.getLevel()) {
            final Knowledge current = (Knowledge) getData().get(index);
            if (current.getCapterPos() == knowledgeList.size() - 1) {//章集合到头了

                if (knowledge.getKnowledgePos() >= current.getKnowledges().size() - 1) {//当前小节到头了
                    return null;
                } else {//非最后一课时 播放下一个课时

                    Knowledge next = (Knowledge) current.getKnowledges().get(knowledge.getKnowledgePos() + 1);
                    if ("VIDEO".equals(next.getWeiketype())) {
                        return next;
                    } else {
                        return null;
                    }
                }
            } else {//还有后续章节

                // From the lesson after this one in its own chapter on, the first chapter entry
                // with a lesson left decides the result; entries with none are skipped.
                for (int i = current.getCapterPos(); i < knowledgeList.size(); i++) {
                    // Example: for a lesson at knowledgePos 2 in chapter 1, chapter 1 is checked
                    // from index 3, then chapter 2 from index 0. If chapter 1 has only three
                    // entries it is skipped.
                    int first = i == current.getCapterPos() ? knowledge.getKnowledgePos() + 1 : 0;
                    if (((Knowledge) knowledgeList.get(i)).getKnowledges().size() <= first) continue;

                    Knowledge next = (Knowledge) ((Knowledge) knowledgeList.get(i)).getKnowledges().get(first);
                    if ("VIDEO".equals(next.getWeiketype())) {
                        return next;//直接去下一个章节
                    } else {
                        return null;
                    }
                }


            }

        } else if (3 == knowledge.getLevel()) {
            // Level 3 lessons sit under a section, which sits under a chapter row, so both parents
            // are found by row.
            Knowledge current = (Knowledge) getData().get(index);
            int sectionParent = getParentPosition(current);
            if (sectionParent == -1) {
                return null;
            }
            Knowledge currentC = (Knowledge) getData().get(sectionParent);

            // The last-chapter case never leaves the current chapter, because only its remaining
            // sections can follow.
            if (currentC.getCapterPos() == knowledgeList.size() - 1) {//章集合到头了
                if (current.getSectionPos() == currentC.getKnowledges().size() - 1) {
                    //到最后一小节
                    if (knowledge.getKnowledgePos() >= current.getKnowledges().size() - 1) {//当前小节最后课时
                        return null;
                    } else {//非最后一课时 播放下一个课时
                        Knowledge next = (Knowledge) current.getKnowledges().get(knowledge.getKnowledgePos() + 1);
                        if ("VIDEO".equals(next.getWeiketype())) {
                            return next;
                        } else {
                            return null;
                        }
                    }
                } else {
                    //还有下一小节
                    // A later section is reached only from the current section's last lesson, so
                    // counting one row per section from the row above it gives that section's row.
                    int displayPos = knowledge.getDisplayPos() - 1;
                    // Example: the lesson on row 10 is the last one of section 1. displayPos
                    // starts at 9, becomes 10 for section 1, which is passed over, then 11 for
                    // section 2. Row 11 is the row just below the lesson, and it is expanded so
                    // that section's first lesson appears.
                    for (int j = current.getSectionPos(); j < currentC.getKnowledges().size(); j++) {
                        displayPos++;
                        // Empty sections still take one row, so they are counted before being
                        // skipped.
                        if (((Knowledge) currentC.getKnowledges().get(j)).getKnowledges().size() == 0) continue;
                        if (j == current.getSectionPos()) {//当前小节
                            // On the last lesson of the current section nothing is returned here
                            // and the loop moves on to the next section.
                            if (knowledge.getKnowledgePos() < current.getKnowledges().size() - 1) {//非最后一个课时 播放下一课时
                                Knowledge next = (Knowledge) current.getKnowledges().get(knowledge.getKnowledgePos() + 1);
                                if ("VIDEO".equals(next.getWeiketype())) {
                                    return next;
                                } else {
                                    return null;
                                }
                            }
                        } else {//下一小节的第一课时
                            Knowledge next = (Knowledge) ((Knowledge) currentC.getKnowledges().get(j)).getKnowledges().get(0);
                            if ("VIDEO".equals(next.getWeiketype())) {
                                // Expands section row displayPos so the lesson's row appears, and
                                // marks the lesson checked before returning it.
                                expand(displayPos, false, true);
                                next.setChecked(true);
                                return next;
                            } else {
                                return null;
                            }
                        }
                    }
                }
            } else {
                //还有后续章节，按章节和小节依次查找
                int displayPos = 0;
                // The count starts at 0 and adds one for each chapter and each section visited.
                // Once the current section is reached, the count is reset to the lesson's own row,
                // and each later section or chapter adds one from there.
                for (int j = knowledge.getCapterPos(); j < knowledgeList.size(); j++) {
                    displayPos++;

                    if (j != knowledge.getCapterPos()) {
                        // Each later chapter is expanded at the counted row before its sections
                        // are examined.
                        expand(displayPos, false, true);
                    }

                    Knowledge chapter = (Knowledge) knowledgeList.get(j);
                    // The current chapter starts from the current section; later chapters start
                    // from their first section.
                    for (int z = j == knowledge.getCapterPos() ? knowledge.getSectionPos() : 0; z < chapter.getKnowledges().size(); z++) {
                        displayPos++;
                        if (((Knowledge) chapter.getKnowledges().get(z)).getKnowledges().size() == 0)
                            continue;

                        if (j == knowledge.getCapterPos() && z == knowledge.getSectionPos()) {//当前小节
                            // Resets the count to the lesson's row so that later sections are
                            // counted from it.
                            displayPos = knowledge.getDisplayPos();

                            if (knowledge.getKnowledgePos() < ((Knowledge) chapter.getKnowledges().get(z)).getKnowledges().size() - 1) {//非最后一个课时 播放下一课时
                                Knowledge next = (Knowledge) ((Knowledge) chapter.getKnowledges().get(z)).getKnowledges().get(knowledge.getKnowledgePos() + 1);
                                if ("VIDEO".equals(next.getWeiketype())) {
                                    return next;
                                } else {
                                    return null;
                                }
                            }
                        } else {//下一小节的第一课时
                            Knowledge next = (Knowledge) ((Knowledge) chapter.getKnowledges().get(z)).getKnowledges().get(0);
                            if ("VIDEO".equals(next.getWeiketype())) {
                                // Expands the counted section row so its first lesson, the one
                                // returned, gets a row.
                                expand(displayPos, false, true);
                                return next;
                            } else {
                                return null;
                            }
                        }
                    }
                }
            }
        }


        // Also reached when the level-2 loop finds no later entry, or when the level is neither 2
        // nor 3.
        return null;
    }





    public void setCourseInfoId(String courseInfoId) {
        this.courseInfoId = courseInfoId;
    }

    public void setOnClickListner(onClickListner onClickListner) {
        this.onClickListner = onClickListner;
    }


    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position, List<Object> payloads) {
        // An empty payload list means a full bind through convert.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position);
        } else {
            // The data index excludes header rows, so the header count is subtracted from the
            // adapter position.
            MultiItemEntity knowledge = getItem(position - getHeaderLayoutCount());
            int type = holder.getItemViewType();
            switch (type) {
                case 2:
                    // Only the first payload is read. Colour comes from isChecked, so the same
                    // "uncheck" key both clears the old highlight and shows the new one.
                    String key = (String) payloads.get(0);
                    if (BaseUtil.isnull(key)) {
                        return;
                    } else {
                        if ("uncheck".equals(key)) {


                            if (!((Knowledge) knowledge).isChecked) {
                                holder.setTextColor(R.id.item_knowledge_child_tv_name, mContext.getResources().getColor(R.color.hui3));

                            } else {
                                holder.setTextColor(R.id.item_knowledge_child_tv_name, mContext.getResources().getColor(R.color.yellow));
                            }

                        }
                    }
                    // Other view types given a payload keep their current look.
                    break;

            }


        }
    }

    @Override
    protected void convert(BaseViewHolder holder, MultiItemEntity item) {
        LogUtils.d(TAG, "convert ");
        if (item == null) {
            return;
        }
        // This adapter position, which counts any header rows, is what the binders store as
        // displayPos.
        final int position = holder.getAdapterPosition();
        int type = holder.getItemViewType();
        // Type 8 rows and any other type fall through with nothing bound.
        switch (type) {
            case 0:
                setCapterData(holder, (Knowledge) item, position);
                break;
            case 1:
                setSectionItemData(holder, (Knowledge) item, position);
                break;
            case 2:
                setLevel3Data(holder, item);
                break;
        }
    }

    /**
     * These collapse overloads only pass through to the library.
     */
    @Override
    public int collapse(int position) {
        return super.collapse(position);
    }


    @Override
    public int collapse(int position, boolean animate) {
        return super.collapse(position, animate);
    }

    @Override
    public int collapse(int position, boolean animate, boolean shouldNotify) {
        return super.collapse(position, animate, shouldNotify);
    }

    /**
     * Binds a section row: the title is prefixed by the section's position name, and the arrow
     * reflects the expanded state.
     */
    private void setSectionItemData(final BaseViewHolder holder, final Knowledge item, final int position) {

        // Holds the row as of this bind. Rows inserted or removed above do not update it until
        // this row is bound again.
        item.setDisplayPos(position);

        holder.setText(R.id.item_knowledge_tv_three_group_two_name, item.getSectionPosName() + item.getName());
        if (item.isExpanded()) {
            holder.setImageResource(R.id.item_knowledge_three_group_two_img, R.drawable.curriculum_catalog_arrow_hl);
        } else {
            holder.setImageResource(R.id.item_knowledge_three_group_two_img, R.drawable.curriculum_catalog_arrow);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The position is read at tap time, because rows above may have expanded or
                // collapsed since this bind.
                int pos = holder.getAdapterPosition();
                LogUtils.d(TAG, "Level 1 item pos: " + pos);
                if (item.isExpanded()) {
                    collapse(pos, false, true);
                } else {
                    expand(pos, false, true);
                }
            }
        });
    }

    /**
     * Binds a chapter row the same way as a section row, with the chapter's position name as the
     * prefix.
     */
    private void setCapterData(final BaseViewHolder holder, final Knowledge item, final int position) {

        // Stored so the next-lesson searches can start from this chapter's row.
        item.setDisplayPos(position);


        holder.setText(R.id.item_knowledge_tv_three_group_one_name, item.getCapterPosName() + item.getName());
        if (item.isExpanded()) {
            holder.setImageResource(R.id.item_knowledge_three_group_one_img, R.drawable.curriculum_catalog_arrow_hl);
        } else {
            holder.setImageResource(R.id.item_knowledge_three_group_one_img, R.drawable.curriculum_catalog_arrow);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // As with sections, the current position is used rather than the one captured at
                // bind time.
                int pos = holder.getAdapterPosition();
                LogUtils.d(TAG, "Level 0 item pos: " + pos);
                if (item.isExpanded()) {
                    collapse(pos, false, true);
                } else {
                    expand(pos, false, true);
                }
            }
        });
    }

    /**
     * Binds a lesson row: indent and title by level, highlight colour, type icon, download
     * controls, then the row and download click handlers.
     */
    private void setLevel3Data(final BaseViewHolder holder, MultiItemEntity item) {
        int position = holder.getAdapterPosition();
        final Knowledge knowledge = (Knowledge) item;
        knowledge.setDisplayPos(position);
        // The lesson's parent row. For level 3, that parent's own parent is the chapter row.
        int parentPos = getParentPosition(knowledge);

        RelativeLayout ll = holder.getView(R.id.ll);
        if (2 == knowledge.getLevel()) {
            final Knowledge parentItem = (Knowledge) getData().get(parentPos);

            holder.setText(R.id.item_knowledge_child_tv_name, knowledge.getName());
            // Level 2 rows are indented 38dp and level 3 rows 53dp, so lessons under a section sit
            // further right.
            ll.setPadding((int) BaseUtil.dip2px(38), 0, 0, 0);
        } else if (3 == knowledge.getLevel()) {
            int superParentPos = getParentPosition((Knowledge) getData().get(parentPos));
            // Level 3 titles use name when vipCourse is "0" and weikename otherwise. Level 2
            // titles always use name.
            String text = "0".equals(knowledge.getVipCourse()) ? knowledge.getName() : knowledge.getWeikename();
            holder.setText(R.id.item_knowledge_child_tv_name, text);
            final Knowledge superParentItem = (Knowledge) getData().get(superParentPos);
            ll.setPadding((int) BaseUtil.dip2px(53), 0, 0, 0);
        }


        if (!knowledge.isChecked) {

            holder.setTextColor(R.id.item_knowledge_child_tv_name, mContext.getResources().getColor(R.color.hui3));

        } else {
            holder.setTextColor(R.id.item_knowledge_child_tv_name, mContext.getResources().getColor(R.color.yellow));
        }
        // The tag carries the bound lesson, so the download click reads whichever lesson the
        // recycled view shows at tap time.
        holder.setTag(R.id.item_knowledge_child_img_download, knowledge);

        // Resets the recycled row's dividers, progress bar and download icon before the per-type
        // rules below change them.
        holder.setGone(R.id.item_knowledge_child_view_bottom, true);
        holder.setGone(R.id.item_knowledge_child_view_top, false);

        holder.setGone(R.id.item_knowledge_child_progressbar, false);

        holder.setImageResource(R.id.item_knowledge_child_img_download, R.drawable.course_icon_download);//下载标志

        holder.setVisible(R.id.item_knowledge_child_img_download, true);


        if ("VIDEO".equals(knowledge.getWeiketype()) || "AUDIO".equals(knowledge.getWeiketype())) {//视频
            if ("VIDEO".equals(knowledge.getWeiketype())) {
                holder.setImageResource(R.id.item_knowledge_child_img_play, R.drawable.course_resource_video);
            } else if ("AUDIO".equals(knowledge.getWeiketype())) {
                holder.setImageResource(R.id.item_knowledge_child_img_play, R.drawable.course_resource_audio);
            }


            // An in-progress download takes precedence over a finished one: an id in both lists
            // shows the progress bar.
            if (downloadingidList != null && downloadingidList.contains(knowledge.getId())) {
                holder.setImageResource(R.id.item_knowledge_child_img_download, R.drawable.course_icon_downloading);
                holder.setVisible(R.id.item_knowledge_child_progressbar, true);
                holder.setVisible(R.id.item_knowledge_child_img_download, false);
            } else {
                holder.setVisible(R.id.item_knowledge_child_progressbar, false);
                holder.setVisible(R.id.item_knowledge_child_img_download, true);
                holder.setImageResource(R.id.item_knowledge_child_img_download, R.drawable.course_icon_download);
                if (downloadedidList != null && downloadedidList.contains(knowledge.getId())) {
                    holder.setImageResource(R.id.item_knowledge_child_img_download, R.drawable.course_icon_downloaded);
                }
            }
        } else {

            // weiketype must not be null here, because switching on a null String throws
            // NullPointerException.
            String type = knowledge.getWeiketype();

            switch (type) {
                case "URL":
                    // Link lessons show no download button.
                    holder.setVisible(R.id.item_knowledge_child_img_download, false);
                    holder.setImageResource(R.id.item_knowledge_child_img_play, R.drawable.course_resource_link);

                    break;
                case "PDF":
                    holder.setImageResource(R.id.item_knowledge_child_img_play, R.drawable.course_resource_pdf);

                    break;
                case "EXCEL":
                    holder.setImageResource(R.id.item_knowledge_child_img_play, R.drawable.course_resource_excel);

                    break;
                case "PPT":
                    holder.setImageResource(R.id.item_knowledge_child_img_play, R.drawable.course_resource_ppt);

                    break;
                case "ZIP":
                    holder.setImageResource(R.id.item_knowledge_child_img_play, R.drawable.course_resource_zip);

                    break;
                case "WORD":
                    holder.setImageResource(R.id.item_knowledge_child_img_play, R.drawable.course_resource_word);

                    break;
                case "IMAGE":
                    holder.setImageResource(R.id.item_knowledge_child_img_play, R.drawable.course_resource_image);

                    break;
                case "BIMFACE":
                    holder.setImageResource(R.id.item_knowledge_child_img_play, R.drawable.course_resource_bim);

                    break;
                // Types not listed also hide the download button and get the unknown icon.
                default:
                    holder.setVisible(R.id.item_knowledge_child_img_download, false);
                    holder.setImageResource(R.id.item_knowledge_child_img_play, R.drawable.course_resource_unkown);

                    break;
            }
        }

        // A canWatch of "0" hides the download controls, whatever the type rules above set.
        if ("0".equals(knowledge.getCanWatch())) {
            holder.setVisible(R.id.item_knowledge_child_progressbar, false);
            holder.setVisible(R.id.item_knowledge_child_img_download, false);
        }


        // Moves the highlight: clears the old lesson, colours this row directly, then reports the
        // lesson with its chapter, section and lesson positions.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (selected != null) {
                    selected.setChecked(false);
                    lastSelected = selected;

                    // Its row as it is now (expanding or collapsing above it moves it); a hidden
                    // row is coloured when it is bound again.
                    int row = getData().indexOf(selected);
                    if (row >= 0)
                        notifyItemChanged(row, "uncheck");
                }
                knowledge.setChecked(true);

                // This row is recoloured in place rather than through a notify, since its holder
                // is at hand.
                holder.setTextColor(R.id.item_knowledge_child_tv_name, mContext.getResources().getColor(R.color.yellow));
                selected = knowledge;
                if (onClickListner != null) {
                    onClickListner.onChidClick(knowledge, knowledge.getCapterPos(), knowledge.getSectionPos(), knowledge.getKnowledgePos());
                }

            }
        });

        // Video, audio, link and zip lessons go through the local download checks. Other types go
        // to onDownWeiki by weike id.
        holder.getView(R.id.item_knowledge_child_img_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Knowledge tag = (Knowledge) holder.getView(R.id.item_knowledge_child_img_download).getTag();
                if (tag == null) {
                    return;
                }
                if ("VIDEO".equals(tag.getWeiketype()) || "AUDIO".equals(tag.getWeiketype()) || "URL".equals(tag.getWeiketype()) || "ZIP".equals(tag.getWeiketype())) {


                    // Already in progress: restores the progress view and shows a notice without
                    // starting anything.
                    if (downloadingidList != null && downloadingidList.contains(tag.getId())) {
                        holder.setVisible(R.id.item_knowledge_child_progressbar, true);
                        holder.setVisible(R.id.item_knowledge_child_img_download, false);
                        holder.setImageResource(R.id.item_knowledge_child_img_download, R.drawable.course_icon_downloading);
                        ToastNoRepeatUtil.showToast(mContext, "\u8be5\u89c6\u9891\u6b63\u5728\u4e0b\u8f7d");
                        return;
                    } else {
                        // Already downloaded: shows the done icon. The add changes nothing,
                        // because the id is already present.
                        if (downloadedidList != null && downloadedidList.contains(tag.getId())) {
                            holder.setVisible(R.id.item_knowledge_child_progressbar, false);
                            holder.setVisible(R.id.item_knowledge_child_img_download, true);
                            ToastNoRepeatUtil.showToast(mContext, "\u8be5\u89c6\u9891\u5df2\u7ecf\u4e0b\u8f7d\u5b8c\u6210");
                            downloadedidList.addIfAbsent(tag.getId());
                            holder.setImageResource(R.id.item_knowledge_child_img_download, R.drawable.course_icon_downloaded);
                        } else {

                            // Without a network connection the tap stops before DownloadManager is
                            // consulted.
                            if (!BaseUtil.isConnect(APPAplication.getInstance())) {
                                ToastNoRepeatUtil.showToast(APPAplication.getInstance(), "\u8bf7\u68c0\u67e5\u7f51\u7edc");
                                return;
                            }
                            // Looks up this lesson's stored download record by id. A record of
                            // type "2" ends the tap with the downloaded icon even when the id is
                            // missing from downloadedidList.
                            DownLoadBeen downLoadBeen = DownloadManager.getInstance().downed("knowledgeId", tag.getId());
                            if (downLoadBeen != null && "2".equals(downLoadBeen.getType())) {//已经下载完成了

                                holder.setVisible(R.id.item_knowledge_child_progressbar, false);
                                holder.setVisible(R.id.item_knowledge_child_img_download, true);
                                ToastNoRepeatUtil.showToast(mContext, "\u8be5\u89c6\u9891\u5df2\u7ecf\u4e0b\u8f7d\u5b8c\u6210");
                                holder.setImageResource(R.id.item_knowledge_child_img_download, R.drawable.course_icon_downloaded);

                                return;
                            }

                            // When DownloadManager reports its task limit reached for this course,
                            // chapter and lesson, the tap ends with a notice.
                            if (DownloadManager.getInstance().isTASKFull(tag.getCourseid(), tag.getCapterid(), tag.getKnowledgeid())) {
                                ToastNoRepeatUtil.showToast(mContext, "\u4eb2\uff0c\u6700\u591a\u53ea\u80fd\u540c\u65f6\u4e0b\u8f7d5\u4e2a\u5466~");
                                return;
                            }

                            // A record of type "1" and state "1" is treated as a running download:
                            // the id joins the in-progress list and the progress view is shown.
                            if (downLoadBeen != null && "1".equals(downLoadBeen.getType())
                                    && "1".equals(downLoadBeen.getState())) {

                                downloadingidList.addIfAbsent(tag.getId());
                                holder.setVisible(R.id.item_knowledge_child_progressbar, true);
                                holder.setVisible(R.id.item_knowledge_child_img_download, false);
                                holder.setImageResource(R.id.item_knowledge_child_img_download, R.drawable.course_icon_downloading);
                                ToastNoRepeatUtil.showToast(mContext, "\u8be5\u89c6\u9891\u6b63\u5728\u4e0b\u8f7d");

                                return;
                            }

                            // New download: the id joins the in-progress list and the button is
                            // disabled for 3000 ms so repeat taps are ignored. The host's onClick
                            // then receives the lesson.
                            holder.setGone(R.id.item_knowledge_child_progressbar, true);
                            holder.setVisible(R.id.item_knowledge_child_img_download, false);
                            ToastNoRepeatUtil.showToast(mContext, "\u5f00\u59cb\u4e0b\u8f7d");

                            downloadingidList.add(tag.getId());
                            holder.getView(R.id.item_knowledge_child_img_download).setEnabled(false);
                            // Re-enabled 3000 ms later through the view's own message queue.
                            holder.getView(R.id.item_knowledge_child_img_download).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    holder.getView(R.id.item_knowledge_child_img_download).setEnabled(true);
                                }
                            }, 3000);
                            if (onClickListner != null) {
                                onClickListner.onClick(tag);
                            }
                        }
                    }
                } else {
                    // Re-enables the button after 3000 ms, as on the download path.
                    holder.getView(R.id.item_knowledge_child_img_download).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            holder.getView(R.id.item_knowledge_child_img_download).setEnabled(true);
                        }
                    }, 3000);
                    if (onClickListner != null) {
                        onClickListner.onDownWeiki(tag.getWeikeid());
                    }
                }
            }
        });

    }

    /**
     * Moves the highlight to knowledge the way a row tap does, but without a host callback. Both
     * rows are addressed by the displayPos stored at their last bind, not by a data lookup. The
     * "uncheck" payload recolours each row from its checked flag, so the old row turns grey and
     * the new one yellow.
     */
    public void refreshNextKnowldge(Knowledge knowledge) {
        if (selected != null) {
            selected.setChecked(false);
            lastSelected = selected;
            notifyItemChanged(selected.getDisplayPos(), "uncheck");
        }
        selected = knowledge;
        knowledge.setChecked(true);
        notifyItemChanged(knowledge.getDisplayPos(), "uncheck");
    }

    /**
     * Host callbacks. onClick receives a lesson whose download was just marked in progress,
     * onChidClick a tapped lesson with its chapter, section and lesson positions, and onDownWeiki
     * the weike id of a file that is not a video, audio, link or zip.
     */
    public interface onClickListner {
        void onClick(Knowledge knowledgeTreeNode);

        void onChidClick(Knowledge knowledgeTreeNode, int selChapterPos, int selSectionPos, int selLevelPos);

        void onDownWeiki(String weikeid);
    }

}
