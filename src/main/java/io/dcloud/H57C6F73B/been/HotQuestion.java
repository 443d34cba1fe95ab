/*
 * Represents one question in a list, parsed from a JSON object with a fallback for every key. The
 * constructor leaves "" for missing strings, false for flags and 0 for askTimes. A null object
 * leaves strings null, flags false and the count 0. The addAskTimes and minusAskTimes methods keep
 * the isask flag and the askTimes count changing together.
 */
package io.dcloud.H57C6F73B.been;

import io.dcloud.H57C6F73B.utils.LogUtils;

import org.json.JSONObject;

public class HotQuestion {
    private String classId;
    private boolean isask;
    private String deleted;
    private String contents;//题目内容
    private String schoolId;
    private String planlistId;
    private String dirId;
    private boolean selfask;
    private int askTimes;
    private String questionerId;//提问人id
    private String id;
    private String schoolName;

    public HotQuestion(JSONObject object) {

        if (object != null) {
            classId = object.optString("classId", "");
            isask = object.optBoolean("isask", false);
            deleted = object.optString("deleted", "");
            contents = object.optString("contents", "");
            schoolId = object.optString("schoolId", "");
            planlistId = object.optString("planlistId", "");
            dirId = object.optString("dirId", "");
            selfask = object.optBoolean("selfask", false);
            // Stays 0 when the key is absent.
            askTimes = object.optInt("askTimes", 0);
            questionerId = object.optString("questionerId", "");
            id = object.optString("id", "");
            schoolName = object.optString("schoolName", "");
            LogUtils.i(getClass().getSimpleName(),toString());
        }
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getClassId() {
        return classId;
    }

    public void setIsask(boolean isask) {
        this.isask = isask;
    }

    /**
     * Raises the count with no guard, so calling it twice counts twice; for example, 4 goes to 6.
     */
    public void addAskTimes() {
        isask = true;
        askTimes += 1;
    }

    public void setAskTimes(int askTimes) {
        this.askTimes = askTimes;
    }

    /**
     * The count never drops below zero: 0 stays 0, while 3 becomes 2. The isask flag is cleared in
     * every case, so an add followed by a minus from 0 ends at 0 with isask false.
     */
    public void minusAskTimes() {
        if (askTimes > 0) {
            askTimes -= 1;
        }
        isask = false;
    }

    public boolean isIsask() {
        return isask;
    }

    public boolean isSelfask() {
        return selfask;
    }

    public String getDeleted() {
        return deleted;
    }

    public String getContents() {
        return contents;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public String getPlanlistId() {
        return planlistId;
    }

    public void setDirId(String dirId) {
        this.dirId = dirId;
    }

    public String getDirId() {
        return dirId;
    }

    public int getAskTimes() {
        return askTimes;
    }

    public String getQuestionerId() {
        return questionerId;
    }

    public String getId() {
        return id;
    }

    public String getSchoolName() {
        return schoolName;
    }
}
