/*
 * Adapts a BaseHttpInformation to the XtomNetTask constructor by copying its id, URL path and
 * description. It also keeps the information object so subclasses can read it back through
 * getHttpInformation().
 */
package io.dcloud.H57C6F73B.http;

import io.dcloud.H57C6F73B.BaseHttpInformation;

import java.util.HashMap;

/**
 * 基础网络请求类，可以继承此类，自动获取BaseHttpInformation参数
 */
public abstract class BaseNetTask extends XtomNetTask{
    /**
     * Delegates with the file map set to null.
     */
    public BaseNetTask(BaseHttpInformation httpInformation,HashMap<String, String> params) {
       this(httpInformation,params,null);
    }
    public BaseHttpInformation getHttpInformation() {
        return requestInformation;
    }

    private BaseHttpInformation requestInformation;

    public BaseNetTask(BaseHttpInformation httpInformation, HashMap<String, String> params, HashMap<String, String> files) {
        super(httpInformation.getId(), httpInformation.getUrlPath(), params, files,httpInformation.getDescription());
        this.requestInformation = httpInformation;
    }

}
