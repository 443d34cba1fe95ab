/*
 * Holds one answer option of a question, built either from a JSON object plus a content path or
 * from a right-flag and text pair.
 */
package io.dcloud.H57C6F73B.been;

import io.dcloud.H57C6F73B.utils.BaseUtil;

import org.json.JSONObject;

public class Answer {
    private String isRight,content,position;
    private String optionImage;

    /**
     * The position is stored even when the object is null, so a null object yields an answer with
     * only its position set.
     */
    public Answer(JSONObject object, String position, String contentpath) {
        if (object != null) {
            this.isRight = object.optString("isRight");
            this.content = object.optString("content");
            optionImage = object.optString("optionImage","");
            // When BaseUtil.isnull does not flag the name, it becomes contentpath + name + ".jpg";
            // for example, "a1" under "p/" becomes "p/a1.jpg".
            if (!BaseUtil.isnull(optionImage))
                optionImage = contentpath + optionImage + ".jpg";
        }
        this.position = position;
    }

    public String getOptionImage() {
        return optionImage;
    }

    public String getPosition() {
        return position;
    }

    public Answer(String isRight, String content) {
        this.isRight = isRight;
        this.content = content;
    }

    public String getIsRight() {
        return isRight;
    }

    public String getContent() {
        return content;
    }
}
