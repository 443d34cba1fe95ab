/*
 * Holds one answer to a question, parsed from JSON, and turns its stored keys into full URLs when
 * it is built. Text fields default to empty strings, the duration and timestamp to 0, and
 * answerType to TEXT when absent. A non-empty photo is prefixed with the image preview base path.
 * A non-empty voice key becomes a download URL carrying the application's current ticket. The
 * setters store values exactly as given, with no prefixing.
 */
package io.dcloud.H57C6F73B.been;

import io.dcloud.H57C6F73B.BaseHttpInformation;
import io.dcloud.H57C6F73B.utils.BaseUtil;
import io.dcloud.H57C6F73B.utils.LogUtils;
import io.dcloud.H57C6F73B.x5video.APPAplication;

import java.io.Serializable;

import org.json.JSONObject;

public class QuestionAnswer implements Serializable {

    private long createDatetime;
    private String questionId;
    private String gender;
    private String voiceOssUrl;
    private String answerType;
    private String createDatetime_str;
    private String mobile;
    private String photo;
    private String userName;
    private String content;
    private int timeDuration;
    private String teacherId;
    private String id;

    public QuestionAnswer(JSONObject answerJson){
        // A null object leaves every field null or 0, answerType included, because the defaults
        // below are never applied.
        if (answerJson == null)return;

        this.createDatetime = answerJson.optLong("createDatetime",0);
        this.questionId = answerJson.optString("questionId","");
        this.gender = answerJson.optString("gender","");
        this.voiceOssUrl = answerJson.optString("voiceOssUrl","");
        this.createDatetime_str = answerJson.optString("createDatetime_str","");
        this.mobile = answerJson.optString("mobile","");
        this.photo = answerJson.optString("photo","");
        this.userName = answerJson.optString("userName","");
        this.content = answerJson.optString("content","");
        this.answerType = answerJson.optString("answerType","TEXT");
        this.timeDuration = answerJson.optInt("timeDuration",0);
        this.teacherId = answerJson.optString("teacherId","");
        this.id = answerJson.optString("id","");


        // Relies on the empty-string defaults above: with no photo key the field stays empty and
        // no base path is prepended, so an empty photo still means none.
        if (!BaseUtil.isnull(photo)){
            this.photo = BaseHttpInformation.IMAGPREVIEW.getUrlPath() + photo;
        }
        // Example: key k gives SYS_ROOT's path + common/download/k?ticket= plus the ticket read at
        // this moment. The ticket is copied into the string once, so a later change to it does not
        // reach answers already built.
        if (!BaseUtil.isnull(voiceOssUrl)){//voiceOSS 录音
            this.voiceOssUrl = BaseHttpInformation.SYS_ROOT.getUrlPath() + "common/download/"
                    + voiceOssUrl + "?ticket=" + APPAplication.getInstance().getTicket();
        }
        LogUtils.i("QuestionAnswer: ",toString());
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setVoiceOssUrl(String voiceOssUrl) {
        this.voiceOssUrl = voiceOssUrl;
    }

    public String getVoiceOssUrl() {
        return voiceOssUrl;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getGender() {
        return gender;
    }

    public void setAnswerType(String answerType) {
        this.answerType = answerType;
    }

    public String getAnswerType() {
        return answerType;
    }

    public void setCreateDatetime_str(String createDatetime_str) {
        this.createDatetime_str = createDatetime_str;
    }

    public String getCreateDatetime_str() {
        return createDatetime_str;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMobile() {
        return mobile;
    }

    /**
     * Stores the value as given; unlike the constructor it adds no preview base path, so a bare
     * key stays bare.
     */
    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getPhoto() {
        return photo;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setTimeDuration(int timeDuration) {
        this.timeDuration = timeDuration;
    }

    public int getTimeDuration() {
        return timeDuration;
    }


    public void setCreateDatetime(long createDatetime) {
        this.createDatetime = createDatetime;
    }

    public long getCreateDatetime() {
        return createDatetime;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }


}
