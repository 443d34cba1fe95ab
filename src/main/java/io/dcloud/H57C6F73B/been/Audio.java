/*
 * Describes one audio resource as a row of the xUtils "Audio" table, with one column per public
 * field. It can be parsed from a server JSON object, made from just a name and description, or
 * created empty through the no-argument constructor. Both the database layer and the JSON parser
 * fill the same public fields, and getters and setters expose them.
 */
package io.dcloud.H57C6F73B.been;

import io.dcloud.H57C6F73B.utils.LogUtils;

import java.io.Serializable;

import org.json.JSONObject;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 资源表
 */
@Table(name = "Audio")
public class Audio implements Serializable {

    @Column(name = "audioDescription")
    public String audioDescription;
    @Column(name = "imageUrl")
    public String imageUrl;
    @Column(name = "weikeDuration")
    public int weikeDuration;
    @Column(name = "audioOldName")
    public String audioOldName;

    @Column(name = "name")
    public String name;
    @Column(name = "newName")
    public String newName;
    @Column(name = "type")
    public String type;
    @Column(name = "audioDownloadUrl")
    public String audioDownloadUrl;
    /**
     * Kept as a string flag; the JSON constructor defaults it to "0" when the key is absent.
     */
    @Column(name = "collected")
    public String collected;

    /**
     * Gives the database layer a way to create instances before filling columns; all fields start
     * null or 0.
     */
    public Audio() {

    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getCollected() {
        return collected;
    }

    public void setCollected(String collected) {
        this.collected = collected;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Missing string keys become "" through optString and a missing duration becomes 0. The name
     * and imageUrl fields are never read here, so they stay null. A null object leaves every field
     * unset.
     */
    public Audio(JSONObject object) {
        if (object != null) {
            this.newName = object.optString("newName");
            this.audioDescription = object.optString("audioDescription");
            this.weikeDuration = object.optInt("weikeDuration", 0);
            this.audioOldName = object.optString("audioOldName");
            this.type = object.optString("type");
            this.audioDownloadUrl = object.optString("audioDownloadUrl");
            collected = object.optString("collected", "0");
            // Every parsed object is logged through LogUtils.
            LogUtils.i("Audio: ", toString());
        }
    }


    /**
     * Only name and description are set; the other strings stay null and weikeDuration stays 0.
     */
    public Audio(String name, String audioDescription) {
        this.audioDescription = audioDescription;
        this.name = name;
    }

    /**
     * Leaves out name, imageUrl and collected, so these never show in log lines.
     */
    @Override
    public String toString() {
        return "Audio{" +
                "newName='" + newName + '\'' +
                ", audioDescription='" + audioDescription + '\'' +
                ", weikeDuration='" + weikeDuration + '\'' +
                ", audioOldName='" + audioOldName + '\'' +
                ", type='" + type + '\'' +
                ", audioDownloadUrl='" + audioDownloadUrl + '\'' +
                '}';
    }

    public String getNewName() {
        return newName;
    }

    public String getAudioDescription() {
        return audioDescription;
    }

    public int getWeikeDuration() {
        return weikeDuration;
    }

    public String getAudioOldName() {
        return audioOldName;
    }

    public String getType() {
        return type;
    }

    public String getAudioDownloadUrl() {
        return audioDownloadUrl;
    }
}
