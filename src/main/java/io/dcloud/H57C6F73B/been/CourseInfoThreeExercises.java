/*
 * Builds a course for exercise lists, turning each JSON "children" entry into a KnowledgeExercise
 * for a multi-item list adapter. The vipCourse value is passed unchanged to every chapter.
 */
package io.dcloud.H57C6F73B.been;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import io.dcloud.H57C6F73B.utils.BaseUtil;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseInfoThreeExercises {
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
     * Keeps the caller's list itself rather than a copy, and the other fields keep their defaults.
     */
    public CourseInfoThreeExercises(String name, CopyOnWriteArrayList<MultiItemEntity> knowledges) {
        this.name = name;
        this.knowledges = knowledges;
    }

    /**
     * Cover is not read from JSON here, so it stays "" and every chapter gets that empty cover.
     * The execiseNum field also stays "0".
     */
    public CourseInfoThreeExercises(JSONObject object, String vipCourse) {

        if (object == null)
            return;
        this.count = object.optString("count");
        this.name = object.optString("name");
        this.id = object.optString("id");
        this.course_description = object.optString("course_description");
        this.weiketype = object.optString("weiketype");
        // Chapters are skipped when "children" is absent or null, or when BaseUtil.isnull flags
        // its string form.
        if (!object.isNull("children") && !BaseUtil.isnull(object.optString("children"))) {
            JSONArray childrens = object.optJSONArray("children");
            int length = childrens.length();
            for (int i = 0; i < length; i++) {
                //章节列表，序号从1开始
                knowledges.add(new KnowledgeExercise(childrens.optJSONObject(i), id, name, "", i + 1 + "", cover, 0, 0, i, -1, -1, vipCourse));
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
