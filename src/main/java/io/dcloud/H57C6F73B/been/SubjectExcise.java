/*
 * An exercise question that can be a row in an expandable multi-type list. It parses the same
 * question fields as Subject and also records its place in the outline through chapter, section
 * and knowledge positions plus a level. Its item type is always 2. Unlike Subject, it keeps the
 * title image key as read and takes option images from the GETIMGURL base path.
 */
package io.dcloud.H57C6F73B.been;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import io.dcloud.H57C6F73B.BaseHttpInformation;
import io.dcloud.H57C6F73B.utils.AsciiUtil;
import io.dcloud.H57C6F73B.utils.BaseUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubjectExcise<T> extends AbstractExpandableItem<T> implements Serializable,MultiItemEntity {
    private String id;
    private String  title;
    private ArrayList<Answer> options = new ArrayList<>();
    private String answer;
    private String analysis;
    private String exercisesType;
    private String titleImage;//题目图片
    private int level = 0;
    /**
     * Starts at -1 and only setDisplayPos changes it; the constructor leaves it alone.
     */
    private int displayPos = -1;

    public int getDisplayPos() {
        return displayPos;
    }

    public void setDisplayPos(int displayPos) {
        this.displayPos = displayPos;
    }

    public int getCapterPos() {
        return capterPos;
    }

    public void setCapterPos(int capterPos) {
        this.capterPos = capterPos;
    }

    private int capterPos = -1;//第几章

    public int getSectionPos() {
        return sectionPos;
    }

    public void setSectionPos(int sectionPos) {
        this.sectionPos = sectionPos;
    }

    private int sectionPos =  -1;//第几节

    public int getKnowledgePos() {
        return knowledgePos;
    }

    public void setKnowledgePos(int knowledgePos) {
        this.knowledgePos = knowledgePos;
    }

    private int knowledgePos =  -1;//第几个知识点

    @Override
    public int getItemType() {
        return 2;
    }

    /**
     * Positions and level are stored before the null check, so a null json still gives an item
     * placed in the outline, with empty options and null text; SubjectExciseEmpty builds its rows
     * this way.
     */
    public SubjectExcise(JSONObject json, int level, int capterPos_, int sectionPos_, int knowledgePos_){
        this.capterPos = capterPos_;
        this.sectionPos = sectionPos_;
        this.knowledgePos = knowledgePos_;
        this.level = level;

        if (json == null)return;

        // No base path is added here, so getTitleImage returns the bare key or an empty string.
        titleImage = json.optString("titleImage");
        id = json.optString("id");
        title = json.optString("title");
        answer = json.optString("answer");
        analysis = json.optString("analysis");
        exercisesType = json.optString("exercisesType");

        if (!json.isNull("options") && !BaseUtil.isnull(json.optString("options"))){
            JSONArray jsonArrayOptions = json.optJSONArray("options");
            int length = jsonArrayOptions.length();
            for (int i = 0; i < length; i++) {
                // Labels follow JSON order as in Subject, starting from 65 for the first option.
                options.add(new Answer(jsonArrayOptions.optJSONObject(i), AsciiUtil.AToString( 65 + i), BaseHttpInformation.GETIMGURL.getUrlPath()));
            }
        }

    }

    public String getAnswer() {
        return answer;
    }

    public ArrayList<Answer> getOptions() {
        return options;
    }

    public String getAnalysis() {
        return analysis;
    }

    public String getTitleImage() {
        return titleImage;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getExercisesType() {
        return exercisesType;
    }

    @Override
    public int getLevel() {
        return level;
    }

    public void setLevel(int level){
        this.level = level;
    }

}
