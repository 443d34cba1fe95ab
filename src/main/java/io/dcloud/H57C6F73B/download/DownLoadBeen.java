/*
 * Holds one download entry as a Serializable bean. Three constructors fill different subsets of
 * fields, and anything a constructor skips keeps its declared default: null, 0, or "1" for type
 * and isChecked. The fourteen-argument constructor fills the per-item fields, while the
 * nine-argument one carries count and type but no path, name or URLs. dirid, knowledgeid, fileType
 * and videoFileURL have getters but no setters, so only a constructor can set them.
 */
package io.dcloud.H57C6F73B.download;

import java.io.Serializable;

public class DownLoadBeen implements Serializable {

    private String path;
    private String playURL;
    private String playListURL;
    private String name;
    private String coursename;
    private String courseId;
    private String imgUrl;//图片地址
    private long size;
    /**
     * Kept as a String; every constructor except the nine-argument one leaves it at "1".
     */
    private String type = "1";
    /**
     * Only the nine-argument constructor and setCount move it off 0.
     */
    private int count = 0;
    /**
     * setPercent stores whatever int it is given, with no range check here.
     */
    private int percent = 0;
    private String state;
    /**
     * Kept as a String and "1" after every constructor; only setIsChecked changes it.
     */
    private String isChecked = "1";
    private String dirid;
    private String knowledgeid;
    private int weikeDuration;
    private String fileType;//文件类型
    private String videoFileURL;


    /**
     * Sets only playURL and size, so path, name, courseId and the rest stay null until setters
     * run; for example new DownLoadBeen(url, 2048) prints path='null', size=2048, type='1',
     * isChecked='1'.
     */
    public DownLoadBeen(String playURL, long size) {
        this.playURL = playURL;
        this.size = size;
    }


    /**
     * Per-item record. Leaves type at "1", count at 0 and playListURL null.
     */
    public DownLoadBeen(String coursename, String path, String name, long size, String playURL, int percent, String state, String courseId
            , String dirid, String imgUrl, String knowledgeid, int weikeDuration, String fileType, String videoFileURL) {
        this.coursename = coursename;
        this.path = path;
        this.name = name;
        this.size = size;
        this.percent = percent;
        this.state = state;
        this.weikeDuration = weikeDuration;
        this.playURL = playURL;
        this.courseId = courseId;
        this.dirid = dirid;
        this.imgUrl = imgUrl;
        this.videoFileURL = videoFileURL;
        this.knowledgeid = knowledgeid;
        this.fileType = fileType;
    }

    /**
     * Sets count and type directly, leaving path, name, playURL, dirid, knowledgeid and
     * videoFileURL null and weikeDuration 0.
     */
    public DownLoadBeen(String coursename, String imgUrl, long size, int count, String type, String courseId,
                        int percent, String state, String fileType) {
        this.coursename = coursename;
        this.imgUrl = imgUrl;
        this.size = size;
        this.count = count;
        this.type = type;
        this.percent = percent;
        this.state = state;
        this.courseId = courseId;
        this.fileType = fileType;
    }


    /**
     * Returns 0 unless the fourteen-argument constructor or setWeikeDuration supplied a value.
     */
    public int getWeikeDuration() {
        return weikeDuration;
    }

    public void setWeikeDuration(int weikeDuration) {
        this.weikeDuration = weikeDuration;
    }

    public String getDirid() {
        return dirid;
    }

    public String getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(String isChecked) {
        this.isChecked = isChecked;
    }

    public String getCourseId() {
        return courseId;
    }

    @Override
    public String toString() {
        // Lists every field in declaration order, and null Strings print inside the quotes as the
        // text null, for example playListURL='null'.
        return "DownLoadBeen{" +
                "path='" + path + '\'' +
                ", playURL='" + playURL + '\'' +
                ", playListURL='" + playListURL + '\'' +
                ", name='" + name + '\'' +
                ", coursename='" + coursename + '\'' +
                ", courseId='" + courseId + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", size=" + size +
                ", type='" + type + '\'' +
                ", count=" + count +
                ", percent=" + percent +
                ", state='" + state + '\'' +
                ", isChecked='" + isChecked + '\'' +
                ", dirid='" + dirid + '\'' +
                ", knowledgeid='" + knowledgeid + '\'' +
                ", weikeDuration=" + weikeDuration +
                ", fileType='" + fileType + '\'' +
                ", videoFileURL='" + videoFileURL + '\'' +
                '}';
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getCoursename() {
        return coursename;
    }

    public void setCoursename(String coursename) {
        this.coursename = coursename;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getVideoFileURL() {
        return videoFileURL;
    }

    public String getKnowledgeid() {
        return knowledgeid;
    }

    public String getFileType() {
        return fileType;
    }


    public String getPlayURL() {
        return playURL;
    }

    public void setPlayURL(String playURL) {
        this.playURL = playURL;
    }

    /**
     * No constructor sets playListURL, so it stays null until setPlayListURL is called.
     */
    public String getPlayListURL() {
        return playListURL;
    }

    public void setPlayListURL(String playListURL) {
        this.playListURL = playListURL;
    }
}
