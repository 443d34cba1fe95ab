/*
 * Builds one node of a course outline tree (chapter, section, knowledge point or resource) from a
 * JSON object, for display in an expandable multi-type list. The large constructor copies the
 * node's own JSON fields and takes course-wide context from its caller. It derives a comma-joined
 * id path and chapter/section ordinal labels, then walks the "children" array and builds each
 * child with the same constructor, so the whole subtree is built in one call. Each child is
 * registered in three places in the same order: level1Items, knowledges and the expandable item's
 * sub-item list via addSubItem. Whether vipCourse is "0" decides which child types are recognised
 * and the level and itemType each child gets; getLevel and getItemType hand these values to the
 * list adapter.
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

/**
 * T is the expandable item's sub-item type; the constructor adds child Knowledge objects to it
 * through unchecked casts, so T must accept Knowledge.
 */
public class Knowledge<T> extends AbstractExpandableItem<T> implements Serializable,MultiItemEntity {
    /**
     * The JSON constructor fills most of these string fields from the JSON key of the same name
     * via optString, which gives an empty string rather than null for a missing key. isWatch,
     * istry, muUrl, muPlistUrl, audio and dirid are never read from JSON and are set only through
     * their setters; after the no-arg constructor every string field is null unless it has an
     * initializer.
     */
    private String canWatch;
    private String isWatch;
    private String count;
    private String localurl;
    private String weikeid;
    private String weikeduration;
    private String downloadid;
    private String type;//节点类型：SECTION、KNOWLEDGE，资源节点为""
    private String istry;
    private String weikename;
    private String cover;
    private String name;
    private String downloadstatus;
    private String id;
    private String weikeurl;
    private String videosize;
    private String clientId;
    private String course_description;
    private String weiketype;
    /**
     * Starts as "" with the no-arg constructor, but the JSON constructor stores "0" when the key
     * is absent.
     */
    private String collected="";

    private String muUrl;
    private String courseid;

    /**
     * Filled only through setAudio; no constructor touches it.
     */
    private Audio audio;
    private String dirid;
    private String coursename;
    private String imgUrl;

    private String muPlistUrl;

    public String getMuPlistUrl() {
        return muPlistUrl;
    }

    /**
     * Stays -1 unless setDisplayPos is called, because the JSON constructor never assigns it.
     */
    public int getDisplayPos() {
        return displayPos;
    }

    public void setDisplayPos(int displayPos) {
        this.displayPos = displayPos;
    }

    public void setMuPlistUrl(String muPlistUrl) {
        this.muPlistUrl = muPlistUrl;
    }

    /**
     * Returns the live list, which holds the same child objects as level1Items and the adapter
     * sub-items, so changing it changes this node's children.
     */
    public ArrayList<Knowledge> getKnowledges() {
        return knowledges;
    }

    public Audio getAudio() {
        return audio;
    }

    public void setAudio(Audio audio) {
        this.audio = audio;
    }

    /**
     * Because level1Items and knowledges both hold the child nodes, printing one node recursively
     * prints its whole subtree, and every child appears twice at each level, so the output grows
     * quickly with tree size.
     */
    @Override
    public String toString() {
        return "Knowledge{" +
                "canWatch='" + canWatch + '\'' +
                ", isWatch='" + isWatch + '\'' +
                ", count='" + count + '\'' +
                ", localurl='" + localurl + '\'' +
                ", weikeid='" + weikeid + '\'' +
                ", weikeduration='" + weikeduration + '\'' +
                ", downloadid='" + downloadid + '\'' +
                ", type='" + type + '\'' +
                ", istry='" + istry + '\'' +
                ", weikename='" + weikename + '\'' +
                ", cover='" + cover + '\'' +
                ", name='" + name + '\'' +
                ", downloadstatus='" + downloadstatus + '\'' +
                ", id='" + id + '\'' +
                ", weikeurl='" + weikeurl + '\'' +
                ", videosize='" + videosize + '\'' +
                ", clientId='" + clientId + '\'' +
                ", course_description='" + course_description + '\'' +
                ", weiketype='" + weiketype + '\'' +
                ", collected='" + collected + '\'' +
                ", muUrl='" + muUrl + '\'' +
                ", courseid='" + courseid + '\'' +
                ", dirid='" + dirid + '\'' +
                ", coursename='" + coursename + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", muPlistUrl='" + muPlistUrl + '\'' +
                ", level1Items=" + level1Items +
                ", idFullPath='" + idFullPath + '\'' +
                ", parentName='" + parentName + '\'' +
                ", parentId='" + parentId + '\'' +
                ", level=" + level +
                ", itemType=" + itemType +
                ", knowledges=" + knowledges +
                ", displayPos=" + displayPos +
                ", capterPos=" + capterPos +
                ", sectionPos=" + sectionPos +
                ", knowledgePos=" + knowledgePos +
                ", weikiPos=" + weikiPos +
                ", capterid='" + capterid + '\'' +
                ", capterName='" + capterName + '\'' +
                ", sectionName='" + sectionName + '\'' +
                ", sectionid='" + sectionid + '\'' +
                ", knowledgeid='" + knowledgeid + '\'' +
                ", vipCourse='" + vipCourse + '\'' +
                ", resourceid='" + resourceid + '\'' +
                ", capterPosName='" + capterPosName + '\'' +
                ", sectionPosName='" + sectionPosName + '\'' +
                ", nowTime='" + nowTime + '\'' +
                ", isChecked=" + isChecked +
                '}';
    }

    /**
     * The JSON constructor never sets this, so it stays "" until setNowTime is called.
     */
    private String nowTime="";//已学位置

    public String getNowTime() {
        return nowTime;
    }

    public void setNowTime(String nowTime) {
        this.nowTime = nowTime;
    }

    /**
     * Stays -1 except on nodes that carry a resource: either a child built for one of several
     * resources, or a KNOWLEDGE node whose only child is a resource.
     */
    public int getWeikiPos() {
        return weikiPos;
    }

    public void setCanWatch(String canWatch) {
        this.canWatch = canWatch;
    }

    public void setIsWatch(String isWatch) {
        this.isWatch = isWatch;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setLocalurl(String localurl) {
        this.localurl = localurl;
    }

    public void setWeikeid(String weikeid) {
        this.weikeid = weikeid;
    }

    public void setWeikeduration(String weikeduration) {
        this.weikeduration = weikeduration;
    }

    public void setDownloadid(String downloadid) {
        this.downloadid = downloadid;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setIstry(String istry) {
        this.istry = istry;
    }

    public void setWeikename(String weikename) {
        this.weikename = weikename;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDownloadstatus(String downloadstatus) {
        this.downloadstatus = downloadstatus;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setWeikeurl(String weikeurl) {
        this.weikeurl = weikeurl;
    }

    public void setVideosize(String videosize) {
        this.videosize = videosize;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setCourse_description(String course_description) {
        this.course_description = course_description;
    }

    public void setWeiketype(String weiketype) {
        this.weiketype = weiketype;
    }

    public void setCourseid(String courseid) {
        this.courseid = courseid;
    }

    public void setDirid(String dirid) {
        this.dirid = dirid;
    }

    public void setCoursename(String coursename) {
        this.coursename = coursename;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    /**
     * Replaces only level1Items; knowledges and the adapter's sub-item list keep the children the
     * constructor added.
     */
    public void setLevel1Items(ArrayList<MultiItemEntity> level1Items) {
        this.level1Items = level1Items;
    }

    public String getIdFullPath() {
        return idFullPath;
    }

    /**
     * 拼接全路径id
     * @param parentIdFullPath 父id全路径
     * @param myId 自己的id
     */
    public void setIdFullPath(String parentIdFullPath, String myId) {
        if(BaseUtil.isnull(myId)){
            return;
        }
        if(!BaseUtil.isnull(parentIdFullPath)){
            this.idFullPath = parentIdFullPath+","+myId;
        }else{
            this.idFullPath = myId;
        }
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    /**
     * Replaces only this list; level1Items and the adapter sub-items are left unchanged.
     */
    public void setKnowledges(ArrayList<Knowledge> knowledges) {
        this.knowledges = knowledges;
    }

    public void setCapterPos(int capterPos) {
        this.capterPos = capterPos;
    }

    public void setSectionPos(int sectionPos) {
        this.sectionPos = sectionPos;
    }

    public void setKnowledgePos(int knowledgePos) {
        this.knowledgePos = knowledgePos;
    }

    public void setCapterid(String capterid) {
        this.capterid = capterid;
    }

    public void setCapterName(String capterName) {
        this.capterName = capterName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public void setSectionid(String sectionid) {
        this.sectionid = sectionid;
    }

    public void setKnowledgeid(String knowledgeid) {
        this.knowledgeid = knowledgeid;
    }

    public void setVipCourse(String vipCourse) {
        this.vipCourse = vipCourse;
    }

    public void setResourceid(String resourceid) {
        this.resourceid = resourceid;
    }

    public void setWeikiPos(int weikiPos) {
        this.weikiPos = weikiPos;
    }

    /**
     * Holds the same children as knowledges, added in the same order by the constructor.
     */
    private ArrayList<MultiItemEntity> level1Items=new ArrayList<>();//一级下可以展开
    private String idFullPath="";//从父路径到本节点的id全路径
    private String parentName;//直属父知识名称
    private String parentId;//直属父知识id

    /**
     * Depth reported to the expandable adapter through getLevel; the constructor sets it from its
     * argument, and the single-resource case later overrides it with 2 or 3.
     */
    private int level = 0;
    private int itemType = 2;
    /**
     * Leaves every position at -1, idFullPath at "", both child lists empty and itemType at 2.
     */
    public Knowledge(){};

    private ArrayList<Knowledge> knowledges=new ArrayList<>();

    private int displayPos=-1;//排序位置

    /**
     * -1 means the position is not known; the JSON constructor overwrites these only when the
     * argument is not -1, so passing -1 keeps the default.
     */
    private int capterPos=-1;
    private int sectionPos=-1;
    private int knowledgePos=-1;
    private int weikiPos=-1;//wik资源位置

    private String capterid;
    private String capterName;
    private String sectionName;
    private String sectionid;
    private String knowledgeid;
    private String vipCourse;
    private String resourceid;

    /**
     * Filled only when the matching position argument is not -1; otherwise it stays null.
     */
    private String capterPosName;
    private String sectionPosName;

    public String getCapterName() {
        return capterName;
    }
    public String getCapterPosName(){
        return capterPosName;
    }
    public String getSectionPosName(){
        return sectionPosName;
    }

    public String getSectionName() {
        return sectionName;
    }

    public String getCapterid() {
        return capterid;
    }

    public String getSectionid() {
        return sectionid;
    }

    public String getKnowledgeid() {
        return knowledgeid;
    }

    public int getCapterPos() {
        return capterPos;
    }

    public int getSectionPos() {
        return sectionPos;
    }

    public int getKnowledgePos() {
        return knowledgePos;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getCourseid() {
        return courseid;
    }

    public String getVipCourse() {
        return vipCourse;
    }

    public String getResourceid() {
        return resourceid;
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

    public String getClientId() {
        return clientId;
    }

    public String getCanWatch() {
        return canWatch;
    }

    public String getIsWatch() {
        return isWatch;
    }

    public String getCount() {
        return count;
    }

    public String getLocalurl() {
        return localurl;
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

    /**
     * Each positional argument of -1 and each blank id or name argument means the caller has no
     * value for it, and the field keeps its default. parentIdPath is the parent's idFullPath, used
     * to extend the path. level and itemType are stored as given, except where a lone resource
     * child overrides them further down.
     */
    public Knowledge(JSONObject json, String clientId, String courseid, String coursename, String imgUrl, int level,
                     int itemType, int capterPos, int sectionPos, int knowledgePos, String capterid, String sectionid, String knowledgeid, String vipCourse,
                     String capterName, String sectionName, String parentIdPath) {
        // With a null json nothing is assigned, including the context arguments, and the node
        // keeps its default state.
        if (json != null) {
            this.canWatch = json.optString("canWatch");
            this.count = json.optString("count");
            this.localurl = json.optString("localurl");
            this.weikeid = json.optString("weikeid");
            this.weikeduration = json.optString("weikeduration");
            this.downloadid = json.optString("downloadid");
            this.type = json.optString("type");
            this.weikename = json.optString("weikename");
            this.cover = json.optString("cover");
            this.collected = json.optString("collected","0");

            this.name = json.optString("name");
            this.downloadstatus = json.optString("downloadstatus");
            this.id = json.optString("id");
            this.weikeurl = json.optString("weikeurl");
            this.videosize = json.optString("videosize");
            this.course_description = json.optString("course_description");
            this.weiketype = json.optString("weiketype","");

            this.clientId = clientId;

            this.imgUrl = imgUrl;
            this.courseid = courseid;
            this.vipCourse = vipCourse;
            this.coursename = coursename;
            // A blank chapter or section name leaves the field null, so children built below
            // receive null and also skip the assignment.
            if(!BaseUtil.isnull(capterName)){
                this.capterName = capterName;
            }
            if(!BaseUtil.isnull(sectionName)){
                this.sectionName = sectionName;
            }
            this.level = level;    //自己的层级
            this.itemType = itemType;  //自己的类型
            // A blank parentIdPath leaves idFullPath as "". A level-0 node takes the parent path
            // unchanged. A resource node (weiketype non-blank, type blank) appends weikeid; any
            // other node appends id, so path "7,12" with id "40" becomes "7,12,40".
            if(!BaseUtil.isnull(parentIdPath)) {
                if(level==0){
                    this.idFullPath = parentIdPath;
                }else{
                    if(!BaseUtil.isnull(weiketype)&&BaseUtil.isnull(type)){
                        this.idFullPath = parentIdPath + "," + weikeid;
                    }else{
                        this.idFullPath = parentIdPath + "," + id;
                    }
                }
            }//取绝对路径
            if (capterPos != -1) {
                this.capterPos = capterPos;
                // Converts the zero-based position to one-based and wraps NumberToChn's result
                // with 第 and 章 plus two trailing spaces; for example, capterPos 2 passes "3" to
                // toChinese.
                this.capterPosName = "第"+NumberToChn.toChinese(""+ (capterPos+1) )+"章  ";
            }
            if (sectionPos != -1) {
                this.sectionPos = sectionPos;
                this.sectionPosName = "第"+NumberToChn.toChinese(""+ (sectionPos+1) )+"节  ";
            }
            // knowledgePos gets no label; only chapter and section positions have display names.
            if (knowledgePos != -1) {
                this.knowledgePos = knowledgePos;
            }
            if (!BaseUtil.isnull(capterid)) {
                this.capterid = capterid;
            }
            if (!BaseUtil.isnull(sectionid)) {
                this.sectionid = sectionid;
            }
            if (!BaseUtil.isnull(knowledgeid)) {
                this.knowledgeid = knowledgeid;
            }
            // Children are read only when the key exists, is not JSON null and its string form is
            // not blank.
            if (!json.isNull("children") && !BaseUtil.isnull(json.optString("children"))) {
                //解析children，逐个生成子节点
                JSONArray children = json.optJSONArray("children");
                // If "children" is not a JSON array, the method ends here with no children; this
                // is safe only because nothing follows this block.
                if (children == null) return;
                // childCount counts every entry, including entries that are not objects and are
                // skipped below. It also decides the single-resource case further down.
                int childCount = children.length();
                for (int j = 0; j < childCount; j++) {
                    JSONObject jo = children.optJSONObject(j);
                    // Entries that are not JSON objects are skipped but still occupy an index, so
                    // j positions keep matching the array.
                    if (jo == null) continue;
                    // When vipCourse is "0", a child with no type is treated as KNOWLEDGE. A child
                    // whose type is present but empty matches no case and is dropped, so resources
                    // are not built in this branch.
                    if ("0".equals(vipCourse)) {
                        switch (jo.optString("type", "KNOWLEDGE")) {
                            case "SECTION":
                                // A section child gets level 1, itemType 1, sectionPos j and its
                                // own id and name as sectionid and sectionName. It inherits this
                                // node's capterid and capterName and receives an empty
                                // knowledgeid.
                                Knowledge section = new Knowledge(children.optJSONObject(j), clientId, courseid, coursename, imgUrl, 1, 1,   //节点自己是1级
                                        capterPos, j, -1, this.capterid, children.optJSONObject(j).optString("id"), "", vipCourse, this.capterName, children.optJSONObject(j).optString("name"),this.idFullPath
                                );
                                // Parent id and name are set after the child constructor returns,
                                // so the child's own children were built before these were
                                // assigned.
                                section.setParentId(id);
                                section.setParentName(name);
                                // Every branch adds the child to the same three collections in
                                // this order, which keeps their indices aligned.
                                level1Items.add(section);
                                knowledges.add(section);
                                addSubItem((T) section);
                                break;
                            case "KNOWLEDGE":
                                // A knowledge point sits one level deeper under a SECTION node (3)
                                // than directly under a chapter (2). knowledgePos is its index j
                                // and knowledgeid is its own id.
                                int plvl = "SECTION".equals(getType()) ? 3 : 2;
                                Knowledge point = new Knowledge(children.optJSONObject(j), clientId, courseid, coursename, imgUrl, plvl,
                                        2, capterPos, sectionPos, j, this.capterid, this.sectionid, children.optJSONObject(j).optString("id"), vipCourse, this.capterName, this.sectionName,this.idFullPath
                                );
                                point.setParentId(id);
                                point.setParentName(name);
                                level1Items.add(point);
                                knowledges.add(point);
                                addSubItem((T) point);
                                break;
                        }
                    } else {//vipCourse不为"0"
                        // In this branch a child with no type falls to the empty-type resource
                        // case instead of KNOWLEDGE.
                        switch (jo.optString("type", "")) {
                            case "SECTION":
                                Knowledge section = new Knowledge(children.optJSONObject(j), clientId, courseid, coursename, imgUrl, 1, 1,
                                        capterPos, j, -1, this.capterid, children.optJSONObject(j).optString("id"), "", vipCourse, this.capterName, children.optJSONObject(j).optString("name"),this.idFullPath
                                );
                                section.setParentId(id);
                                section.setParentName(name);
                                level1Items.add(section);
                                knowledges.add(section);
                                addSubItem((T) section);
                                break;
                            // Resource children under any node whose type is not KNOWLEDGE are
                            // dropped.
                            case "":
                                //资源子节点，只在KNOWLEDGE节点下处理
                                if ("KNOWLEDGE".equals(getType())) {
                                    // With exactly one entry in children, the resource is merged
                                    // into this node and no child is created, so the knowledge
                                    // point itself shows and plays the resource. weikename takes
                                    // the node's own name, and level becomes 2 without a sectionid
                                    // argument or 3 with one; idFullPath keeps ending with this
                                    // node's id.
                                    if (childCount == 1) {//只有一个资源时直接放在本节点上
                                        this.weikeid = jo.optString("weikeid", "");
                                        this.resourceid = jo.optString("id", "");
                                        this.weikeurl = jo.optString("weikeurl", "");
                                        this.weikename = name;
                                        this.weiketype=jo.optString("weiketype","");
                                        this.weikiPos = j;
                                        this.level = BaseUtil.isnull(sectionid)?2:3;
                                        this.itemType = 2;
                                    } else {//多个资源时逐个生成子节点
                                        // Each resource child sits one level below the knowledge
                                        // point (3, or 4 inside a section). It reuses the parent's
                                        // knowledgePos and knowledgeid, takes the parent's name,
                                        // and records its own index in weikiPos.
                                        int plvl = BaseUtil.isnull(sectionid)?3:4;
                                        Knowledge resource = new Knowledge(children.optJSONObject(j), clientId, courseid, coursename, imgUrl, plvl,
                                                2, capterPos, sectionPos, knowledgePos, this.capterid, this.sectionid, this.knowledgeid, vipCourse, this.capterName, this.sectionName,this.idFullPath
                                        ); resource.setParentId(id); resource.setParentName(name); resource.setName(name);
                                        resource.setWeikiPos(j);
                                        level1Items.add(resource);
                                        knowledges.add(resource);
                                        addSubItem((T) resource);
                                    }
                                }
                                break;
                            case "KNOWLEDGE":
                                // Same as the knowledge case of the "0" branch, except itemType is
                                // 4, so the adapter can choose a different row type for these
                                // points.
                                Knowledge point = new Knowledge(children.optJSONObject(j), clientId, courseid, coursename, imgUrl, "SECTION".equals(getType()) ? 3 : 2,
                                        4, capterPos, sectionPos, j, this.capterid, this.sectionid, children.optJSONObject(j).optString("id"), vipCourse, this.capterName, this.sectionName,this.idFullPath
                                );
                                point.setParentId(id);
                                point.setParentName(name);
                                level1Items.add(point);
                                knowledges.add(point);
                                addSubItem((T) point);
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Public field as well as accessors; toString reports it, and the constructors leave it false.
     */
    public boolean isChecked = false;//条目是否选中

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    /**
     * The value the list adapter uses to pick a row layout: the constructor assigns 1 for
     * sections, 2 for knowledge points and resources, and 4 for knowledge points when vipCourse is
     * not "0".
     */
    @Override
    public int getItemType() {
        return itemType;
    }

    /**
     * Depth the expandable adapter reads for this node; the constructor sets it between 0 and 4
     * depending on node kind and whether a section lies above it.
     */
    @Override
    public int getLevel() {
        return level;
    }

    /**
     * Changes only this node; children keep the levels assigned when they were built.
     */
    public void setLevel(int level) {
        this.level = level;
    }
}
