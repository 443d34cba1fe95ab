/*
 * Holds one reply parsed from JSON, with a display photo URL and a female check derived from its
 * fields. Optional string keys default to empty, gender to MALE and score to 10. A JSONException
 * from the lookup helper is caught and printed, and any fields not yet assigned stay null.
 */
package io.dcloud.H57C6F73B.been;

import io.dcloud.H57C6F73B.BaseHttpInformation;
import io.dcloud.H57C6F73B.utils.BaseUtil;
import io.dcloud.H57C6F73B.utils.LogUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Reply implements Serializable {

    private String hasAccepted;//是否接受互评
    private String gender;//性别
    private String photo;
    private String comment;
    private String schoolName;
    private String userName;
    private String createDate;
    private String score;

    public String getScore() {
        return score;
    }

    /**
     * Tests for FEMALE; since the constructor defaults gender to MALE, a missing gender gives
     * false.
     */
    public boolean getIsFeMale() {
        return BaseUtil.isnull(gender) ? false : "FEMALE".equals(gender);
    }


    public String getHasAccepted() {
        return hasAccepted;
    }

    public String getGender() {
        return gender;
    }

    public String getPhoto() {
        return photo;
    }

    public String getComment() {
        return comment;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getUserName() {
        return userName;
    }

    public String getCreateDate() {
        return createDate;
    }


    public Reply(JSONObject json) {
        if (json == null)return;

        try {
            this.hasAccepted = json.optString("hasAccepted","");
            this.gender = json.optString("gender","MALE");
            //photo 需要输入一张图片
            String photo_str = get(json,"photo");
            // Only a non-empty key becomes a URL, built as the image base path + key + .jpg;
            // otherwise photo stays null.
            if (!BaseUtil.isnull(photo_str)){
                this.photo = BaseHttpInformation.GETIMGURL.getUrlPath() + photo_str + ".jpg";
            }
            this.comment = get(json,"comment");
            this.score  = json.optString("score","10");//评分
            this.schoolName = json.optString("schoolName","");
            this.userName = json.optString("userName","");
            this.createDate = json.optString("createDate","");
            LogUtils.i("Reply: ",toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty string when the key is absent, is JSON null, or holds the literal string
     * null; otherwise returns the value through getString.
     */
    protected String get(JSONObject json,String name) throws JSONException {
        if (json.isNull(name) || json.get(name) == null || "null".equals(json.get(name))){
            return "";
        }
        return json.getString(name);
    }

}
