/*
 * Holds one course's summary as read from a server JSON object: duration, cover, question count,
 * collect and follow flags, online learner count, material link with its extraction code, prices
 * and description. The field initializers only survive when the constructor gets a null object.
 * Otherwise optString overwrites them, which gives "" for a missing key unless a fallback is
 * passed. Only onlineStudyUserNum and courseDescription get explicit fallbacks. The setters let
 * callers change values after parsing, and toString feeds the constructor's log line.
 */
package io.dcloud.H57C6F73B.been;

import io.dcloud.H57C6F73B.BaseHttpInformation;
import io.dcloud.H57C6F73B.utils.LogUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class CourseInfoNew implements Serializable {
    private String count = "0";//课程总时长
    private String cover = "";//授课封面
    private String name = "";
    private String id = "";
    private String execiseNum = "0";//题目总数量
    private boolean hasCollected = false;
    private boolean hasConcerned = false;
    private String onlineStudyUserNum = "0";
    /**
     * These four fields have no initializer, so they are null when the constructor returns early
     * on a null object.
     */
    private String materialUrl;
    private String extractedCode;
    private String price;
    private String oldPrice;
    private String courseDescription;//课程简介


    public CourseInfoNew(JSONObject object) {
        // An early return keeps the initializer defaults, such as "0" for count and "" for cover.
        if (object == null) return;
        // Without a fallback, a missing "count" gives "" rather than the initial "0"; the same
        // holds for execiseNum.
        this.count = object.optString("count");
        // The full cover address is the path from BaseHttpInformation.SYS_ROOT.getUrlPath(), then
        // the cover name, then ".jpg". For example, root "R/" with cover "c1" gives "R/c1.jpg". A
        // missing cover still yields the root followed by ".jpg".
        this.cover = BaseHttpInformation.SYS_ROOT.getUrlPath()+object.optString("cover")+".jpg";
        this.name = object.optString("name");
        this.id = object.optString("id");
        hasCollected = object.optBoolean("hasCollected", false);
        hasConcerned = object.optBoolean("hasConcerned", false);
        onlineStudyUserNum = object.optString("onlineStudyUserNum", "0");
        execiseNum = object.optString("execiseNum");
        materialUrl = object.optString("materialUrl");
        extractedCode = object.optString("extractedCode");
        price = object.optString("price");
        oldPrice = object.optString("oldPrice");
        // The fallback text is used only when the key is absent.
        courseDescription = object.optString("courseDescription", "暂无简介");
        // Each parsed course is logged under the simple class name.
        LogUtils.i(getClass().getSimpleName(),toString());
    }



    public void setCount(String count) {
        this.count = count;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHasCollected(boolean hasCollected) {
        this.hasCollected = hasCollected;
    }

    public void setHasConcerned(boolean hasConcerned) {
        this.hasConcerned = hasConcerned;
    }


    @Override
    public String toString() {
        return "CourseInfoNew{" +
                "count='" + count + '\'' +
                ", cover='" + cover + '\'' +
                ", name='" + name + '\'' +
                ", id='" + id + '\'' +
                ", execiseNum='" + execiseNum + '\'' +
                ", hasCollected='" + hasCollected + '\'' +
                ", hasConcerned='" + hasConcerned + '\'' +
                ", onlineStudyUserNum='" + onlineStudyUserNum + '\'' +
                ", materialUrl='" + materialUrl + '\'' +
                ", extractedCode='" + extractedCode + '\'' +
                ", price='" + price + '\'' +
                ", oldPrice='" + oldPrice + '\'' +
                ", courseDescription='" + courseDescription + '\'' +
                '}';
    }

    public void setMaterialUrl(String materialUrl) {
        this.materialUrl = materialUrl;
    }

    public String getMaterialUrl() {
        return materialUrl;
    }

    public void setExtractedCode(String extractedCode) {
        this.extractedCode = extractedCode;
    }

    public String getExtractedCode() {
        return extractedCode;
    }

    public void setExeciseNum(String execiseNum) {
        this.execiseNum = execiseNum;
    }

    public String getExeciseNum() {
        return execiseNum;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }

    public void setOldPrice(String oldPrice) {
        this.oldPrice = oldPrice;
    }

    public String getOldPrice() {
        return oldPrice;
    }


    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }


    public String getCount() {
        return count;
    }

    public String getCover() {
        return cover;
    }

    public String getName() {
        return name;
    }

    public boolean getHasCollected() {
        return hasCollected;
    }

    public boolean getHasConcerned() {
        return hasConcerned;
    }

    public void setCourseDescription(String courseDescription) {
        this.courseDescription = courseDescription;
    }

    public String getCourseDescription() {
        return courseDescription;
    }

    public void setOnlineStudyUserNum(String onlineStudyUserNum) {
        this.onlineStudyUserNum = onlineStudyUserNum;
    }

    public String getOnlineStudyUserNum() {
        return onlineStudyUserNum;
    }
}
