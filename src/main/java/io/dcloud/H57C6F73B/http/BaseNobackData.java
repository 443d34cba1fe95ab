/*
 * Carries one request through its life. The constructor stores the interface, the parameters and a
 * starting JSON object. setResponse later records the raw reply and parses it again, replacing
 * that JSON. setObject attaches any extra value that should come back with the result.
 */
package io.dcloud.H57C6F73B.http;

import io.dcloud.H57C6F73B.BaseHttpInformation;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一次请求的结果：请求的接口、参数、附带对象，以及返回的字符串和解析出的JSON
 */
public class BaseNobackData {
    private BaseHttpInformation baseHttpInformation;
    private HashMap<String, String> parms;
    private JSONObject jsonObject;
    private String response;
    private Object object;

    public BaseNobackData(JSONObject parent, BaseHttpInformation httpInformation, HashMap<String, String> params) {
        this.jsonObject = parent;
        this.baseHttpInformation = httpInformation;
        this.parms = params;
    }

    public BaseHttpInformation getBaseHttpInformation() {
        return baseHttpInformation;
    }

    public HashMap<String, String> getParms() {
        return parms;
    }

    /**
     * 返回的JSON对象，返回内容不是JSON对象时为null
     */
    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        // The parse replaces whatever JSON the constructor stored. A null response throws
        // NullPointerException, and text that is not a JSON object throws JSONException; in both
        // cases getJsonObject() returns null while getResponse() keeps the raw text.
        this.response = response;
        try {
            jsonObject = new JSONObject(response);
        } catch (JSONException | NullPointerException e) {
            jsonObject = null;
        }
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
