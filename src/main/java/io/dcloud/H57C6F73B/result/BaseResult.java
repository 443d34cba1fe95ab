/*
 * Holds the outcome of a request, either given field by field or read from the server's JSON
 * reply.
 */
package io.dcloud.H57C6F73B.result;

import io.dcloud.H57C6F73B.BaseHttpInformation;
import io.dcloud.H57C6F73B.exception.DataParseException;

import org.json.JSONObject;

/**
 * 请求结果：是否成功、提示信息、状态码和请求的接口
 */
public class BaseResult {
    private boolean success;
    private String msg;
    private int code;
    private BaseHttpInformation baseHttpInformation;

    public BaseResult(boolean success, String msg, int code, BaseHttpInformation baseHttpInformation) {
        this.success = success;
        this.msg = msg;
        this.code = code;
        this.baseHttpInformation = baseHttpInformation;
    }

    public BaseResult(JSONObject jsonObject) throws DataParseException {
        // A null object leaves success false, msg null and code 0. This constructor never sets
        // baseHttpInformation.
        if (jsonObject != null) {
            // optString gives "" for a missing key, so a reply without success counts as success.
            // Only the value false, as text or as a boolean, marks a failure.
            success = !"false".equals(jsonObject.optString("success"));
            msg = jsonObject.optString("message");
            code = jsonObject.optInt("code");
        }
    }

    public String getMsg() {
        return msg;
    }

    public BaseHttpInformation getBaseHttpInformation() {
        return baseHttpInformation;
    }
}
