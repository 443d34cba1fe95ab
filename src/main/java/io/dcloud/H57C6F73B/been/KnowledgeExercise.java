/*
 * Builds one node of a course outline tree from a JSON object and keeps it as an expandable list
 * item. The constructor copies the flat string fields and formats a chapter label. When a section
 * position is given, it also formats a section label. It then walks the "children" array and
 * builds a node recursively for each child whose type is SECTION. Each child goes into
 * level1Items, knowledges and the expandable item's sub-item list, so code reading any of the
 * three sees the same sections. The caller picks level and item type for the node it builds, while
 * children always get level 1 and item type 1.
 */
package io.dcloud.H57C6F73B.been;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import io.dcloud.H57C6F73B.utils.BaseUtil;
import io.dcloud.H57C6F73B.utils.NumberToChn;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class KnowledgeExercise<T> extends AbstractExpandableItem<T> implements Serializable , MultiItemEntity {

    private String postion;//章节信息
    private String courseid;
    private String dirid;
    private String coursename;
    private ArrayList<SubjectExcise> subjects;
    private String sectionPosName;
    public ArrayList<SubjectExcise> getSubjects() {
        return subjects;
    }

    public void setSubjects(ArrayList<SubjectExcise> subjects) {
        this.subjects = subjects;
    }
    private String vipCourse;//vip课程标记
    /**
     * Starts at -1 and changes only through setDisplayPos; the constructor never touches it.
     */
    private int displayPos = -1;
    public String getMuPlistUrl() {
        return muPlistUrl;
    }

    public int getDisplayPos() {
        return displayPos;
    }

    public void setDisplayPos(int displayPos) {
        this.displayPos = displayPos;
    }

    public void setMuPlistUrl(String muPlistUrl) {
        this.muPlistUrl = muPlistUrl;
    }

    private String muPlistUrl;
    private String muUrl;//音频url

    private String imgUrl;//章节图标url
    /**
     * Starts as an empty string rather than null, and the constructor never fills it, so only
     * setCollected changes it.
     */
    private String collected = "";
    public ArrayList<KnowledgeExercise> getKnowledges() {
        return knowledges;
    }

    public String getSectionPosName() {
        return sectionPosName;
    }

    public void setSectionPosName(String sectionPosName) {
        this.sectionPosName = sectionPosName;
    }

    /**
     * Holds the same child sections as level1Items, but typed as KnowledgeExercise so their fields
     * can be read without casting.
     */
    private ArrayList<KnowledgeExercise> knowledges = new ArrayList<>();
    private ArrayList<MultiItemEntity> level1Items = new ArrayList<>();
    private int level = 0;
    /**
     * Stays 2, with level staying 0, only when the constructor returns early on a null json;
     * otherwise the itemType argument replaces it.
     */
    private int itemType = 2;

    /**
     * The three positions stay -1 unless the caller passes a value other than -1.
     */
    private int capterPos = -1;//第几章
    private int sectionPos =  -1;//第几节
    private int knowledgePos =  -1;//第几个知识点


    public int getCapterPos() {
        return capterPos;
    }

    public int getSectionPos() {
        return sectionPos;
    }

    public int getKnowledgePos() {
        return knowledgePos;
    }

    public String getLocalurl() {
        return localurl;
    }

    private String canWatch;

    public String getIsWatch() {
        return isWatch;
    }

    private String isWatch;
    private String count;
    private String localurl;
    private String weikeid;
    private String weikeduration;
    private String downloadid;
    private String type;
    private String istry;

    public String getImgUrl() {
        return imgUrl;
    }

    public String getPostion() {
        return postion;
    }

    public String getCourseid() {
        return courseid;
    }

    public String getDirid() {
        return dirid;
    }

    public String getCoursename() {
        return coursename;
    }

    public String getMuUrl() {
        return muUrl;
    }

    public void setMuUrl(String muUrl) {
        this.muUrl = muUrl;
    }

    public String getCollected() {
        return collected;
    }

    public void setCollected(String collected) {
        this.collected = collected;
    }

    public String getCanWatch(){
        return canWatch;
    }

    public String getCount(){
        return count;
    }

    public String getWeikeid() {
        return weikeid;
    }

    public String getWeikeduration() {
        return weikeduration;
    }

    public String getDownloadid() {
        return downloadid;
    }

    public String getType() {
        return type;
    }

    public String getIstry() {
        return istry;
    }

    public String getWeikename() {
        return weikename;
    }

    public String getCover() {
        return cover;
    }

    public String getName() {
        return name;
    }

    public String getDownloadstatus() {
        return downloadstatus;
    }

    public String getId() {
        return id;
    }

    public String getWeikeurl() {
        return weikeurl;
    }

    public String getVideosize() {
        return videosize;
    }

    public String getCourse_description() {
        return course_description;
    }

    public String getWeiketype() {
        return weiketype;
    }

    private String weikename;
    private String cover;
    private String name;
    private String downloadstatus;
    private String id;
    private String weikeurl;
    private String videosize;
    private String course_description;
    private String weiketype;

    /**
     * With a null json it returns before assigning anything, leaving null strings, empty lists,
     * level 0 and item type 2. Absent string keys become empty strings through optString.
     */
    public KnowledgeExercise(JSONObject json, String courseid, String coursename,
                             String dirid, String postion, String imgUrl, int level, int itemType,
                             int capterPos_, int sectionPos_, int knowledgePos_, String vipCourse) {

        if (json == null)return;

        this.canWatch = json.optString("canWatch");
        this.count = json.optString("count");
        this.localurl = json.optString("localurl");
        this.weikeid = json.optString("weikeid");
        this.weikeduration = json.optString("weikeduration");
        this.downloadid = json.optString("downloadid");
        this.type = json.optString("type");
        this.weikename = json.optString("weikename");
        this.cover = json.optString("cover");
        this.name = json.optString("name");
        this.downloadstatus = json.optString("downloadstatus");
        this.id = json.optString("id");
        this.weikeurl = json.optString("weikeurl");
        this.videosize = json.optString("videosize");
        this.course_description = json.optString("course_description");
        this.weiketype = json.optString("weiketype");

        // Wraps NumberToChn.toChinese(postion) between 第 and 章 plus two spaces, using the number
        // as given, while the section label below adds one to its zero-based index.
        this.postion = "第" + NumberToChn.toChinese(postion) + "章  ";

        this.imgUrl = imgUrl;
        this.courseid = courseid;
        this.coursename = coursename;
        this.dirid = dirid ;
        this.level = level;
        this.itemType = itemType;
        this.vipCourse = vipCourse;

        if (capterPos_ != -1)this.capterPos = capterPos_;//第?章
        if (knowledgePos_ != -1)this.knowledgePos = knowledgePos_;//第?个知识点

        // Example: sectionPos_ 2 stores 2 and builds the label from toChinese("3"), so section
        // labels count from one while positions count from zero.
        if (sectionPos_ != -1) {
            this.sectionPos = sectionPos_;//第?节
            sectionPosName = "第" + NumberToChn.toChinese(sectionPos_+1+"") + "节  ";
        }


        // Stops with no children when the key is absent, is JSON null, or its string form is
        // judged empty by BaseUtil.isnull.
        if (json.isNull("children") || BaseUtil.isnull(json.optString("children")))return;
        //sub
        JSONArray jsonArray = json.optJSONArray("children");
        int size = jsonArray.length();
        for (int b = 0; b < size; b++) {
            JSONObject jsonSub = jsonArray.optJSONObject(b);
            // A non-object entry is skipped but still uses up its index b, so later sections keep
            // their array index as position.
            if (jsonSub == null)continue;
            // A child with no type counts as KNOWLEDGE, and only SECTION children are built, so
            // every other type is dropped; this local shadows the type field.
            String type = jsonSub.optString("type","KNOWLEDGE");
            switch (type){
                case "SECTION":
                    // The child receives this node's id as its dirid and its index b both as
                    // position string and as section position. It also gets the parent's chapter
                    // position, knowledge position -1, level 1 and item type 1. The same
                    // constructor then handles its own children.
                    KnowledgeExercise knowledge = new KnowledgeExercise(jsonArray.optJSONObject(b),courseid,coursename,id,b+"",imgUrl,1,1, capterPos_,b,-1, vipCourse);
                    level1Items.add(knowledge);//小节
                    knowledges.add(knowledge);
                    // The raw-typed child is cast to T to fit the expandable item's sub-item list,
                    // the list that holds what appears under this node when expanded.
                    addSubItem((T) knowledge);
                    break;
            }
        }
    }

    /**
     * Public and also settable through setChecked; it is never read from JSON, so every node
     * starts unchecked.
     */
    public boolean isChecked = false;//知识点是否被选中了

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public boolean isChecked() {
        return isChecked;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    /**
     * Returns the depth given to the constructor, or whatever setLevel stored later.
     */
    @Override
    public int getLevel() {
        return level;
    }

    public void setLevel(int level){
        this.level = level;
    }
}
