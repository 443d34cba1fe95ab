/*
 * Carries the ids and names for one knowledge section, together with its download client id, task
 * id, directory id and audio URLs. Each of the four constructors fills a different subset of the
 * fields. Any field a constructor does not set keeps its initializer: "0" for weikeId, "" for the
 * other initialized strings, and null for dirid, taskid, muUrl and muPlistUrl. The courseId and
 * muPlistUrl fields are set only through their setters.
 */
package io.dcloud.H57C6F73B.been;

public class EventObjct {

    private String weikeId = "0";//大章节
    private String knowledgeId = "";//小节id
    private String knowledgeName = "";//小节名称
    private String clientId = "";//下载的clientid;
    private String collected = "";
    private String courseId = "";//课程id
    /**
     * Set only by the two-argument and seven-argument constructors; it has a getter but no setter.
     */
    private String dirid;
    /**
     * Set only by the three-argument constructor and readable only through getTaskid.
     */
    private String taskid;
    private String muUrl;//音频根路径；音频下载地址
    /**
     * No constructor sets this field; it is null until setMuPlistUrl is called.
     */
    private String muPlistUrl;

    public String getTaskid() {
        return taskid;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setCollected(String collected) {
        this.collected = collected;
    }

    /**
     * Only knowledgeId is set; weikeId stays "0".
     */
    public EventObjct(String knowledgeId) {

        this.knowledgeId = knowledgeId;
    }
    /**
     * Sets knowledgeId and dirid, leaving clientId "" and taskid null.
     */
    public EventObjct(String knowledgeId, String dirid) {
        this.knowledgeId = knowledgeId;
        this.dirid = dirid;
    }

    /**
     * Used where a download's client id and task id travel with the section id. The dirid field
     * stays null here.
     */
    public EventObjct(String knowledgeId, String clientId,String taskid) {
        this.knowledgeId = knowledgeId;
        this.clientId = clientId;
        this.taskid = taskid;
    }

    /**
     * Fills everything except taskid, courseId and muPlistUrl.
     */
    public EventObjct(String weikeId, String knowledgeId, String knowledgeName, String clientId, String collected,String muUrl,String dirid) {
        this.weikeId = weikeId;
        this.knowledgeId = knowledgeId;
        this.knowledgeName = knowledgeName;
        this.clientId = clientId;
        this.collected = collected;
        this.muUrl = muUrl;
        this.dirid = dirid;
    }

    /**
     * Leaves out courseId and taskid.
     */
    @Override
    public String toString() {
        return "EventObjct{" +
                "weikeId='" + weikeId + '\'' +
                ", knowledgeId='" + knowledgeId + '\'' +
                ", knowledgeName='" + knowledgeName + '\'' +
                ", clientId='" + clientId + '\'' +
                ", collected='" + collected + '\'' +
                ", muUrl='" + muUrl + '\'' +
                ", dirid='" + dirid + '\'' +
                ", muPlistUrl='" + muPlistUrl + '\'' +
                '}';
    }

    public String getMuPlistUrl() {
        return muPlistUrl;
    }

    public void setMuPlistUrl(String muPlistUrl) {
        this.muPlistUrl = muPlistUrl;
    }

    public String getMuUrl() {
        return muUrl;
    }

    public String getDirid() {
        return dirid;
    }

    public void setMuUrl(String muUrl) {
        this.muUrl = muUrl;
    }

    public String getCollected() {
        return collected;
    }

    public String getClientId() {
        return clientId;
    }

    public String getWeikeId() {
        return weikeId;
    }

    public void setWeikeId(String weikeId) {
        this.weikeId = weikeId;
    }

    public String getKnowledgeName() {
        return knowledgeName;
    }

    public void setKnowledgeName(String knowledgeName) {
        this.knowledgeName = knowledgeName;
    }

    public String getKnowledgeId() {
        return knowledgeId;
    }

    public void setKnowledgeId(String knowledgeId) {
        this.knowledgeId = knowledgeId;
    }
}
