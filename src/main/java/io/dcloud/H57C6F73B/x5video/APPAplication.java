/*
 * Sets up process-wide services when the process starts and exposes itself as a static singleton.
 * The session values below are kept only in memory for other screens to read and are lost when the
 * process ends.
 */
package io.dcloud.H57C6F73B.x5video;

import android.app.Application;
import android.content.Intent;

import io.dcloud.H57C6F73B.http.SimpleServerService;
import io.dcloud.H57C6F73B.utils.PrefUtils;

import org.xutils.x;

/**
 * 应用：初始化xUtils，启动本地文件服务（播放已下载的视频），保存网页层传来的登录信息
 */
public class APPAplication extends Application {
    /**
     * Null until onCreate runs.
     */
    private static APPAplication instance;
    private String ticket;
    private String userid;
    private String buyCourseUrlJson;
    private long bookdata;

    public static APPAplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // xUtils must be initialised here, before any screen uses it.
        x.Ext.init(this);
        // The service is started on every process start.
        startService(new Intent(this, SimpleServerService.class));
    }

    /**
     * 退出应用时收回移动网络下播放的许可，下次使用移动网络时重新询问
     */
    public void resetWifi() {
        // Writes the flag through the stored instance, so this relies on onCreate having run.
        PrefUtils.putBoolean("isNext", false, instance);
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getBuyCourseUrlJson() {
        return buyCourseUrlJson;
    }

    public void setBuyCourseUrlJson(String buyCourseUrlJson) {
        this.buyCourseUrlJson = buyCourseUrlJson;
    }

    public void setBookdata(long bookdata) {
        this.bookdata = bookdata;
    }

    /**
     * 用户在平台学习的天数
     */
    public long getBookdataDays() {
        // Returns the stored value unchanged.
        return bookdata;
    }
}
