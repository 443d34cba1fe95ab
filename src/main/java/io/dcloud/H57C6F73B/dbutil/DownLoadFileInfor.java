/*
 * Holds one downloadable course file as a row of the DownLoadFileInfor table, mapped field by
 * field through xUtils table and column annotations, and it is Serializable. Callers build a
 * record with one of three constructors, adjust it through plain setters and read it back through
 * getters. The constructors fill different subsets of fields, and only the longest one derives
 * fileFullPath. Fields without an initializer start as null, 0 or 0L. type starts as "1" and
 * resolutionByIndex as 0 until a constructor or setter replaces them.
 */
package io.dcloud.H57C6F73B.dbutil;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "DownLoadFileInfor")
public class DownLoadFileInfor implements Serializable {
    /**
     * Primary key of the row. No constructor here assigns it, so a freshly built record has id 0
     * until the database or setId supplies one.
     */
    @Column(name = "id", isId = true)
    private int id;

    @Column(name = "courseId")
    private String courseId;

    @Column(name = "capterId")
    private String capterId;

    @Column(name = "knowledgeId")
    private String knowledgeId;

    /**
     * Set by the two longer constructors and by setVideoFileURL. The nine-argument constructor
     * leaves it null.
     */
    @Column(name = "videoFileURL")
    private String videoFileURL;

    @Column(name = "knowledgeName")
    private String knowledgeName;

    @Column(name = "pindex")
    private String pindex;

    @Column(name = "cindex")
    private String cindex;

    @Column(name = "courseName")
    private String courseName;

    @Column(name = "filePath")
    private String filePath;

    @Column(name = "fileName")
    private String fileName;

    @Column(name = "urlCatalogues")
    private String urlCatalogues;

    @Column(name = "requestURL")
    private String requestURL;

    @Column(name = "cover")
    private String cover;

    @Column(name = "size")
    private long size;

    /**
     * Keeps "1" for the no-argument and nine-argument constructors. The two longer constructors
     * overwrite it with their type argument, even when that argument is null.
     */
    @Column(name = "type")
    private String type = "1";

    @Column(name = "state")
    private String state;

    /**
     * Stored as given with no range check, so any int, including negatives or values above 100, is
     * kept.
     */
    @Column(name = "percent")
    private int percent;


    @Column(name = "fileType")
    private String fileType;

    @Column(name = "totleTime")
    private int totleTime;


    @Column(name = "sectionId")
    private String sectionId;

    @Column(name = "parentId")
    private String parentId;

    @Column(name = "capterName")
    private String capterName;

    @Column(name = "sectionName")
    private String sectionName;

    @Column(name = "parentName")
    private String parentName;

    /**
     * Stored as its own column, apart from filePath and fileName. setFilePath and setFileName do
     * not refresh it, so code that changes either one must also call setFileFullPath to keep the
     * three columns consistent.
     */
    @Column(name = "fileFullPath")
    private String fileFullPath;

    @Column(name = "extend")
    private String extend;


    @Column(name = "weikeid")
    private String weikeid;

    @Column(name = "weikeName")
    private String weikeName;
    /**
     * Assigned only by the longest constructor and by setIdFullPath.
     */
    @Column(name = "idFullPath")
    private String idFullPath;

    /**
     * Assigned by the longest and the nine-argument constructors. The nine-argument one sets it in
     * place of videoFileURL.
     */
    @Column(name = "requestPlistURL")
    private String requestPlistURL;

    @Column(name = "belongToSystem")
    private String belongToSystem; //所属体系



    /**
     * Like audioDescription and resolutionByIndex, this is set only through its setter, because no
     * constructor assigns it.
     */
    @Column(name = "fileResorse")
    private String fileResorse;

    @Column(name = "audioDescription")
    private String audioDescription;  //是否具有音频解说

    /**
     * No constructor takes this value, so it stays 0 until setResolutionByIndex is called.
     */
    @Column(name = "resolutionByIndex")
    private int    resolutionByIndex = 0;

    public int getResolutionByIndex() {
        return resolutionByIndex;
    }

    public void setResolutionByIndex(int resolutionByIndex) {
        this.resolutionByIndex = resolutionByIndex;
    }

    public String getAudioDescription() {
        return audioDescription;
    }

    public void setAudioDescription(String audioDescription) {
        this.audioDescription = audioDescription;
    }

    public String getFileResorse() {
        return fileResorse;
    }

    public void setFileResorse(String fileResorse) {
        this.fileResorse = fileResorse;
    }

    public String getBelongToSystem() {
        return belongToSystem;
    }

    public void setBelongToSystem(String belongToSystem) {
        this.belongToSystem = belongToSystem;
    }

    /**
     * Leaves every field at its initial value: type is "1", resolutionByIndex is 0, numbers are 0
     * and all other strings are null.
     */
    public DownLoadFileInfor() {
    }

    public String getRequestPlistURL() {
        return requestPlistURL;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getCapterId() {
        return capterId;
    }

    public String getKnowledgeId() {
        return knowledgeId;
    }

    public String getKnowledgeName() {
        return knowledgeName;
    }

    public String getPindex() {
        return pindex;
    }

    public String getCindex() {
        return cindex;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setPindex(String pindex) {
        this.pindex = pindex;
    }

    public void setTotleTime(int totleTime) {
        this.totleTime = totleTime;
    }

    public String getFileName() {
        return fileName;
    }

    public void setVideoFileURL(String videoFileURL) {
        this.videoFileURL = videoFileURL;
    }

    public void setRequestURL(String requestURL) {
        this.requestURL = requestURL;
    }


    public void setRequestPlistURL(String requestPlistURL) {
        this.requestPlistURL = requestPlistURL;
    }

    public String getUrlCatalogues() {
        return urlCatalogues;
    }

    public String getVideoFileURL() {
        return videoFileURL;
    }

    public String getRequestURL() {
        return requestURL;
    }

    public String getCover() {
        return cover;
    }

    public long getSize() {
        return size;
    }

    public String getType() {
        return type;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Fills every column except id, fileResorse, audioDescription and resolutionByIndex, and
     * derives fileFullPath from the path and the name. In this parameter list, type comes after
     * cover and size.
     */
    public DownLoadFileInfor(String courseId, String capterId, String knowledgeId, String videoFileURL, String knowledgeName,
                             String pindex, String cindex, String courseName, String filePath,
                             String fileName, String urlCatalogues, String requestURL, String cover, long size,
                             String type, String state, int percent,String fileType,int totleTime,
                             String sectionId,String parentId,String capterName,String sectionName,
                             String parentName,String extend,String weikeid,String weikeName,String idFullPath,String requestPlistURL,String belongToSystem) {
        super();
        this.courseId = courseId;
        this.capterId = capterId;
        this.knowledgeId = knowledgeId;
        this.videoFileURL = videoFileURL;
        this.knowledgeName = knowledgeName;
        this.pindex = pindex;
        this.cindex = cindex;
        this.courseName = courseName;
        this.filePath = filePath;
        this.fileName = fileName;
        this.urlCatalogues = urlCatalogues;
        this.requestURL = requestURL;
        this.cover = cover;
        this.size = size;
        this.type = type;
        this.state = state;
        this.percent = percent;
        this.fileType = fileType;
        this.totleTime = totleTime;
        this.sectionId = sectionId;
        this.parentId = parentId;
        this.capterName = capterName;
        this.sectionName = sectionName;
        this.parentName = parentName;
        // Plain string concatenation. For example, filePath "/data/dl" and fileName "a.mp4" give
        // "/data/dl/a.mp4". A null part becomes the text "null", and a filePath already ending in
        // "/" produces a double slash.
        this.fileFullPath = this.filePath+ "/" +this.fileName ;
        this.extend = extend;
        this.weikeid = weikeid;
        this.weikeName = weikeName;
        this.idFullPath = idFullPath;
        this.requestPlistURL = requestPlistURL;
        this.belongToSystem = belongToSystem;
    }
    /**
     * Sets only the core download fields. sectionId, parentId, capterName, sectionName,
     * parentName, extend, weikeid, weikeName, idFullPath, requestPlistURL, belongToSystem and
     * fileFullPath all stay null. Here type comes before cover and size, the reverse of the
     * longest constructor, so positional arguments cannot be carried over between the two
     * unchanged.
     */
    public DownLoadFileInfor(String courseId, String capterId, String knowledgeId, String videoFileURL, String knowledgeName,
                             String pindex, String cindex, String courseName, String filePath,
                             String fileName, String urlCatalogues, String requestURL,String type, String cover, long size,
                              String state, int percent,String fileType,int totleTime) {
        super();
        this.courseId = courseId;
        this.capterId = capterId;
        this.knowledgeId = knowledgeId;
        this.videoFileURL = videoFileURL;
        this.knowledgeName = knowledgeName;
        this.pindex = pindex;
        this.cindex = cindex;
        this.courseName = courseName;
        this.filePath = filePath;
        this.fileName = fileName;
        this.totleTime = totleTime;
        this.urlCatalogues = urlCatalogues;
        this.requestURL = requestURL;
        this.cover = cover;
        this.size = size;
        this.type = type;
        this.state = state;
        this.fileType = fileType;
        this.percent = percent;

    }




    /**
     * Fills only the ids, names, indexes, cover and requestPlistURL. The fourth argument goes to
     * requestPlistURL, not videoFileURL. type keeps its default "1", and size, percent and
     * totleTime stay 0.
     */
    public DownLoadFileInfor(String courseId, String capterId, String knowledgeId,
                             String requestPlistURL, String knowledgeName,String pindex,
                             String cindex,
                             String courseName, String cover) {
        super();
        this.courseId = courseId;
        this.capterId = capterId;
        this.knowledgeId = knowledgeId;
        this.requestPlistURL = requestPlistURL;
        this.knowledgeName = knowledgeName;
        this.pindex = pindex;
        this.cindex = cindex;
        this.cover = cover;
        this.courseName = courseName;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setCapterId(String capterId) {
        this.capterId = capterId;
    }

    public void setKnowledgeId(String knowledgeId) {
        this.knowledgeId = knowledgeId;
    }

    public void setKnowledgeName(String knowledgeName) {
        this.knowledgeName = knowledgeName;
    }

    public void setCindex(String cindex) {
        this.cindex = cindex;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setUrlCatalogues(String urlCatalogues) {
        this.urlCatalogues = urlCatalogues;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }
    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setCapterName(String capterName) {
        this.capterName = capterName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public void setFileFullPath(String fileFullPath) {
        this.fileFullPath = fileFullPath;
    }
    public void setExtend(String extend) {
        this.extend = extend;
    }

    public void setWeikeid(String weikeid) {
        this.weikeid = weikeid;
    }

    public void setWeikeName(String weikeName) {
        this.weikeName = weikeName;
    }

    public void setIdFullPath(String idFullPath) {
        this.idFullPath = idFullPath;
    }

    public String getState() {
        return state;
    }

    public int getPercent() {
        return percent;
    }

    public String getFileType() {
        return fileType;
    }

    public int getTotleTime() {
        return totleTime;
    }


    public String getSectionId() {
        return sectionId;
    }

    public String getParentId() {
        return parentId;
    }

    public String getCapterName() {
        return capterName;
    }

    public String getSectionName() {
        return sectionName;
    }

    public String getParentName() {
        return parentName;
    }

    public String getFileFullPath() {
        return fileFullPath;
    }

    public String getExtend() {
        return extend;
    }

    public String getWeikeid() {
        return weikeid;
    }

    public String getWeikeName() {
        return weikeName;
    }

    public String getIdFullPath() {
        return idFullPath;
    }

    @Override
    public String toString() {
        // Lists every column, including id, in declaration order for logging. String values are
        // wrapped in single quotes, so a null shows as 'null'. resolutionByIndex is quoted too,
        // even though it is an int.
        return "DownLoadFileInfor{" +
                "id=" + id +
                ", courseId='" + courseId + '\'' +
                ", capterId='" + capterId + '\'' +
                ", knowledgeId='" + knowledgeId + '\'' +
                ", videoFileURL='" + videoFileURL + '\'' +
                ", knowledgeName='" + knowledgeName + '\'' +
                ", pindex='" + pindex + '\'' +
                ", cindex='" + cindex + '\'' +
                ", courseName='" + courseName + '\'' +
                ", filePath='" + filePath + '\'' +
                ", fileName='" + fileName + '\'' +
                ", urlCatalogues='" + urlCatalogues + '\'' +
                ", requestURL='" + requestURL + '\'' +
                ", cover='" + cover + '\'' +
                ", size=" + size +
                ", type='" + type + '\'' +
                ", state='" + state + '\'' +
                ", percent=" + percent +
                ", fileType='" + fileType + '\'' +
                ", totleTime=" + totleTime +
                ", sectionId='" + sectionId + '\'' +
                ", parentId='" + parentId + '\'' +
                ", capterName='" + capterName + '\'' +
                ", sectionName='" + sectionName + '\'' +
                ", parentName='" + parentName + '\'' +
                ", fileFullPath='" + fileFullPath + '\'' +
                ", extend='" + extend + '\'' +
                ", weikeid='" + weikeid + '\'' +
                ", weikeName='" + weikeName + '\'' +
                ", idFullPath='" + idFullPath + '\'' +
                ", requestPlistURL='" + requestPlistURL + '\'' +
                ", belongToSystem='" + belongToSystem + '\'' +
                ", fileResorse='" + fileResorse + '\'' +
                ", audioDescription='" + audioDescription + '\'' +
                ", resolutionByIndex='" + resolutionByIndex + '\'' +
                '}';
    }
}
