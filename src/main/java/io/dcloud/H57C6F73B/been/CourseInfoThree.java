/*
 * Builds a course for the tree-and-list course screen, turning each entry of the JSON "children"
 * array into a Knowledge item for a multi-item list adapter. The chapters are collected in a
 * CopyOnWriteArrayList, and the getters hand that same list out.
 */
package io.dcloud.H57C6F73B.been;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import io.dcloud.H57C6F73B.utils.BaseUtil;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 *课程列表界面 [左边树结构，右边列表]的课程传值
 *
 */
public class CourseInfoThree {
    //课程总时长
    private String count = "0";
    //授课封面
    private String cover = "";
    //课程名称
    private String name = "";
    //课程id
    private String id = "";
    //课程描述
    private String course_description = "";
    //微课 问卷 or 音频
    private String weiketype = "VIDEO";
    //题目总数量
    private String execiseNum = "0";

    //章节
    private CopyOnWriteArrayList<MultiItemEntity> knowledges = new CopyOnWriteArrayList<>();

    /**
     * Keeps the caller's list itself rather than a copy, so later changes on either side show in
     * both. The other fields keep their defaults.
     */
    public CourseInfoThree(String name,CopyOnWriteArrayList<MultiItemEntity> knowledges) {
       this.name =  name;
        this.knowledges =  knowledges;
    }

    /**
     * The cover argument is a prefix for the cover name. The photoUrl and jumpDuration arguments
     * are only passed on to each chapter. The execiseNum field is not read here and stays "0"
     * unless setExeciseNum is called.
     */
    public CourseInfoThree(JSONObject object,String cover, String photoUrl, String jumpDuration) {

        if (object == null)
            return;
        this.count = object.optString("count");
        // For example, prefix "P/" with cover "c2" gives "P/c2.jpg".
        this.cover = cover + object.optString("cover") + ".jpg";
        this.name = object.optString("name");
        this.id = object.optString("id");
        this.course_description = object.optString("course_description");
        this.weiketype = object.optString("weiketype");
        // Chapters are skipped when "children" is absent or null, or when BaseUtil.isnull flags
        // its string form.
        if (!object.isNull("children") && !BaseUtil.isnull(object.optString("children"))) {
            JSONArray childrens = object.optJSONArray("children");
            int length = childrens.length();
            // Each Knowledge receives this course's id, name and finished cover, so those fields
            // must be set before this loop. It also receives the index i and the child's own id
            // and name.
            for (int i = 0; i < length; i++) {
                //章节列表
                knowledges.add(new Knowledge(childrens.optJSONObject(i), photoUrl, id, name, this.cover, 0, 0, i, -1, -1, childrens.optJSONObject(i).optString("id"), "", "", jumpDuration, childrens.optJSONObject(i).optString("name"), "", childrens.optJSONObject(i).optString("id")));
            }
        }
    }

    public String getExeciseNum() {
        return execiseNum;
    }

    public void setExeciseNum(String execiseNum) {
        this.execiseNum = execiseNum;
    }

    public String getCount() {
        return count;
    }

    public String getCover() {
        return cover;
    }

    public String getId() {
        return id;
    }

    public String getCourse_description() {
        return course_description;
    }

    public String getWeiketype() {
        return weiketype;
    }

    public String getName() {
        return name;
    }

    public CopyOnWriteArrayList<MultiItemEntity> getKnowledges() {
        return knowledges;
    }
}
