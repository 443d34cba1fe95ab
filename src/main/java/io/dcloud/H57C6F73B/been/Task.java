/*
 * Holds one task record as plain fields, filled either by the no-argument constructor plus setters
 * or by the JSONObject constructor. The JSON constructor copies twenty-three keys by exact name,
 * turns each missing key into an empty string or false, and then passes toString to LogUtils.i.
 * The second group of fields (request URLs, display name, checked flag, time, real course id,
 * position) is never read from JSON and changes only through setters. A freshly parsed Task
 * therefore has null for most of those fields, an empty nowTime and a position of -1.
 */
package io.dcloud.H57C6F73B.been;

import io.dcloud.H57C6F73B.utils.LogUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class Task implements Serializable {

    private boolean planiswatch;
    private String taskStatus;
    private String coursename;
    private boolean isWatch = false;
    /**
     * weikeid and weikeId are separate fields fed from two JSON keys that differ only in case.
     * JSONObject keys are case-sensitive, so a payload that sends only one of them leaves the
     * other as an empty string.
     */
    private String weikeid;
    private String weikeId;
    private String weikeduration;
    private String localurl;
    private String downloadstate;
    private String downloadid;
    private String belongToSystem;
    private boolean isSubmit = false;
    private String weikename;
    private String sysOldId;
    private String videoscreenshot;
    private String exeNum;
    private boolean planissubmit = false;
    private String dirId;
    private String planid;
    private String id;
    private String courseid;
    private String coursecover;
    private String weiketype;
    /**
     * Stays -1 until setPostion is called, because neither constructor assigns it, so -1 marks a
     * task whose position was never set.
     */
    private int postion = -1;

    //中转url
    private String requestURL;
    //作为显示名称的中转
    private String realCourseName;
    /**
     * Selection flag kept only in memory on this object; the JSON constructor never touches it, so
     * every parsed task starts unchecked.
     */
    private boolean checked = false;
    private String requestPlistURL;
    /**
     * The other setter-only strings start as null, but nowTime starts as an empty string, so
     * getNowTime returns "" rather than null before any setter call.
     */
    private String nowTime = "";
    private String realCourseid;

    /**
     * Leaves every JSON-backed String field null and every boolean false. Getters therefore return
     * null here, whereas the JSON constructor gives "" for a missing key.
     */
    public Task() {
    }

    public Task(JSONObject jsonObject) {
        // A null JSONObject leaves the object in the same state as the no-argument constructor and
        // skips the log call.
        if (jsonObject != null) {
            this.planiswatch = jsonObject.optBoolean("planiswatch", false);
            // An absent key yields the "" fallback, and a numeric value is returned as its text,
            // e.g. a taskStatus of 3 becomes "3".
            this.taskStatus = jsonObject.optString("taskStatus", "");
            this.coursename = jsonObject.optString("coursename", "");
            this.isWatch = jsonObject.optBoolean("isWatch", false);
            this.weikeid = jsonObject.optString("weikeid", "");
            this.weikeId = jsonObject.optString("weikeId", "");
            this.weikeduration = jsonObject.optString("weikeduration", "");
            this.localurl = jsonObject.optString("localurl", "");
            this.downloadstate = jsonObject.optString("downloadstate", "");
            this.downloadid = jsonObject.optString("downloadid", "");
            this.belongToSystem = jsonObject.optString("belongToSystem", "");
            this.isSubmit = jsonObject.optBoolean("isSubmit", false);
            this.weikename = jsonObject.optString("weikename", "");
            this.sysOldId = jsonObject.optString("sysOldId", "");
            this.videoscreenshot = jsonObject.optString("videoscreenshot", "");
            this.exeNum = jsonObject.optString("exeNum", "");
            this.planissubmit = jsonObject.optBoolean("planissubmit", false);
            this.dirId = jsonObject.optString("dirId", "");
            this.planid = jsonObject.optString("planid", "");
            this.id = jsonObject.optString("id", "");
            this.courseid = jsonObject.optString("courseid", "");
            this.coursecover = jsonObject.optString("coursecover", "");
            this.weiketype = jsonObject.optString("weiketype", "");

            // Runs after all twenty-three fields are assigned, so the logged text shows the parsed
            // values rather than defaults.
            LogUtils.i(toString());
        }
    }

    public String getRequestURL() {
        return requestURL;
    }

    public String getRealCourseName() {
        return realCourseName;
    }

    public void setRealCourseName(String realCourseName) {
        this.realCourseName = realCourseName;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setRequestURL(String requestURL) {
        this.requestURL = requestURL;
    }

    public String getRequestPlistURL() {
        return requestPlistURL;
    }

    public void setPlaniswatch(boolean planiswatch) {
        this.planiswatch = planiswatch;
    }

    public void setWatch(boolean watch) {
        isWatch = watch;
    }

    public void setRequestPlistURL(String requestPlistURL) {
        this.requestPlistURL = requestPlistURL;
    }

    public String getNowTime() {
        return nowTime;
    }

    public void setNowTime(String nowTime) {
        this.nowTime = nowTime;
    }

    public String getRealCourseid() {
        return realCourseid;
    }

    public void setRealCourseid(String realCourseid) {
        this.realCourseid = realCourseid;
    }

    public void setTaskStatus(String taskStatus) {
        this.taskStatus = taskStatus;
    }

    public int getPostion() {
        return postion;
    }

    public void setPostion(int postion) {
        this.postion = postion;
    }

    /**
     * Lists the JSON-backed fields other than taskStatus, each as name='value', with booleans
     * printed as 'true' or 'false'. The setter-only fields do not appear, so the constructor's log
     * shows nothing of them.
     */
    @Override
    public String toString() {
        return "Task{" +
                "planiswatch='" + planiswatch + '\'' +
                ", coursename='" + coursename + '\'' +
                ", isWatch='" + isWatch + '\'' +
                ", weikeid='" + weikeid + '\'' +
                ", weikeId='" + weikeId + '\'' +
                ", weikeduration='" + weikeduration + '\'' +
                ", localurl='" + localurl + '\'' +
                ", downloadstate='" + downloadstate + '\'' +
                ", downloadid='" + downloadid + '\'' +
                ", belongToSystem='" + belongToSystem + '\'' +
                ", isSubmit='" + isSubmit + '\'' +
                ", weikename='" + weikename + '\'' +
                ", sysOldId='" + sysOldId + '\'' +
                ", videoscreenshot='" + videoscreenshot + '\'' +
                ", exeNum='" + exeNum + '\'' +
                ", planissubmit='" + planissubmit + '\'' +
                ", dirId='" + dirId + '\'' +
                ", planid='" + planid + '\'' +
                ", id='" + id + '\'' +
                ", courseid='" + courseid + '\'' +
                ", coursecover='" + coursecover + '\'' +
                ", weiketype='" + weiketype + '\'' +
                '}';
    }

    public String getCoursename() {
        return coursename;
    }

    public String getWeikeid() {
        return weikeid;
    }

    public String getWeikeId() {
        return weikeId;
    }

    public String getWeikeduration() {
        return weikeduration;
    }

    public String getLocalurl() {
        return localurl;
    }

    public String getDownloadstate() {
        return downloadstate;
    }

    public String getDownloadid() {
        return downloadid;
    }

    public String getBelongToSystem() {
        return belongToSystem;
    }

    public String getWeikename() {
        return weikename;
    }

    public String getSysOldId() {
        return sysOldId;
    }

    public String getVideoscreenshot() {
        return videoscreenshot;
    }

    public String getExeNum() {
        return exeNum;
    }

    public boolean isPlaniswatch() {
        return planiswatch;
    }


    public void setSubmit(boolean submit) {
        isSubmit = submit;
    }

    public void setPlanissubmit(boolean planissubmit) {
        this.planissubmit = planissubmit;
    }

    public boolean isWatch() {
        return isWatch;
    }

    public boolean isSubmit() {
        return isSubmit;
    }

    public boolean isPlanissubmit() {
        return planissubmit;
    }

    public String getTaskStatus() {
        return taskStatus;
    }

    public String getDirId() {
        return dirId;
    }

    public String getPlanid() {
        return planid;
    }

    public String getId() {
        return id;
    }

    public String getCourseid() {
        return courseid;
    }

    public String getCoursecover() {
        return coursecover;
    }

    public String getWeiketype() {

        return weiketype;
    }
}
