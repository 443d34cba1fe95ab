/*
 * Adds nothing to BaseNobackData; the constructor passes the JSON parent, request information and
 * parameters straight through.
 */
package io.dcloud.H57C6F73B.http;

import io.dcloud.H57C6F73B.BaseHttpInformation;

import java.util.HashMap;

import org.json.JSONObject;

public class BaseObjectData extends BaseNobackData{

    public BaseObjectData(JSONObject parent, BaseHttpInformation httpInformation, HashMap<String, String> params) {
        super(parent, httpInformation, params);
    }

}
