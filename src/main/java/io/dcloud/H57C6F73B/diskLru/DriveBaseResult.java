/*
 * Passes the JSON to the base result constructor, which may throw DataParseException, and keeps
 * the raw object so getJsonObject can return it.
 */
package io.dcloud.H57C6F73B.diskLru;

import io.dcloud.H57C6F73B.exception.DataParseException;
import io.dcloud.H57C6F73B.result.BaseResult;

import org.json.JSONObject;

public class DriveBaseResult extends BaseResult {
    private JSONObject  jsonObject;
    public DriveBaseResult(JSONObject json) throws DataParseException {
        super(json);
        // A null json leaves jsonObject null, so getJsonObject then returns null.
        if(json!=null){
            this.jsonObject=json;
        }
    }
    public JSONObject getJsonObject(){
        return jsonObject;
    }

}
