/*
 * Holds one posted question parsed from JSON together with its answers. The constructor reads the
 * question's own fields, turning absent keys into empty strings or 0, and builds a QuestionAnswer
 * for each entry of answerList. Gender, photo and userName are never read from JSON and change
 * only through their setters.
 */
package io.dcloud.H57C6F73B.been;

import io.dcloud.H57C6F73B.utils.BaseUtil;
import io.dcloud.H57C6F73B.utils.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Question implements Serializable {

    private String gender;
    private String photo;
    private String userName;

    private long createDatetime;
    private String contents;
    private String createDatetime_str;
    private String knowledgeName;
    private String dirId;

    private String id;
    private String askTimes;

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getPhoto() {
        return photo;
    }

    /**
     * True only when gender is exactly 女; a null, empty or any other value gives false.
     */
    public boolean getIsFeMale() {
        return BaseUtil.isnull(gender) ? false : "女".equals(gender);
    }
    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getCreateDatetime() {
        return createDatetime;
    }

    public String getContents() {
        return contents;
    }

    public String getKnowledgeName() {
        return knowledgeName;
    }

    public String getDirId() {
        return dirId;
    }

    public ArrayList<QuestionAnswer> getAnswerList() {
        return answerList;
    }

    public String getCreateDatetime_str() {
        return createDatetime_str;
    }

    public String getId() {
        return id;
    }

    public String getAskTimes() {
        return askTimes;
    }

    /**
     * Starts empty so getAnswerList never returns null, even after an early return on null json.
     */
    private ArrayList<QuestionAnswer> answerList = new ArrayList<QuestionAnswer>();

    public Question(JSONObject json) {
        if (json == null)return;

        this.createDatetime = json.optLong("createDatetime",0);
        this.contents = json.optString("contents","");
        this.createDatetime_str = json.optString("createDatetime_str","");
        this.knowledgeName = json.optString("knowledgeName","");
        this.dirId = json.optString("dirId","");
        this.id = json.optString("id","");
        this.askTimes = json.optString("askTimes","");

        // Filled only when the key is present, not JSON null, and not an empty string. A null
        // array element still yields a QuestionAnswer whose fields all stay at their defaults.
        if (!json.isNull("answerList") && !BaseUtil.isnull(json.optString("answerList"))){
            JSONArray array = json.optJSONArray("answerList");
            int length = array.length();
            for (int i = 0; i < length ; i ++){
                answerList.add(new QuestionAnswer(array.optJSONObject(i)));
            }
        }

        LogUtils.i("Question: ",toString());
    }

}
