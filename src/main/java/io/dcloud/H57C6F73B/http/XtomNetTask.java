/*
 * Holds the fixed data of one network request: its id, path, form parameters, optional file map
 * and description. It also keeps a mutable retry counter and leaves parsing of the JSON reply to
 * subclasses through parse.
 */
package io.dcloud.H57C6F73B.http;

import io.dcloud.H57C6F73B.exception.DataParseException;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class XtomNetTask extends XtomObject{
    private int id;
    private HashMap<String, String> params;
    private String path;
    private HashMap<String, String> files;

    /**
     * Starts at 0 and changes only through setTryTimes; nothing in this class increments it.
     */
    private int tryTimes = 0;
    
    private String description;

    public XtomNetTask(int id, String path, HashMap<String, String> params) {
        this.id = id;
        this.path = path;
        this.params = params;
    }

    public XtomNetTask(int id, String path, HashMap<String, String> params, String description) {
        this(id, path, params);
        this.description = description;
    }

    /**
     * Chains through the four-argument constructor, which chains through the three-argument one,
     * so every other field is set before the description.
     */
    public XtomNetTask(int id, String path, HashMap<String, String> params, HashMap<String, String> files, String description) {
        this(id, path, params, files);
        this.description = description;
    }
    
    public XtomNetTask(int id, String path, HashMap<String, String> params, HashMap<String, String> files) {
        this(id,path,params);
        this.files = files;
    }

    public int getId() {
        return id;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public String getPath() {
        return path;
    }
    
    public HashMap<String, String> getFiles(){
        return this.files;
    }

    public int getTryTimes() {
        return tryTimes;
    }

    public void setTryTimes(int tryTimes) {
        this.tryTimes = tryTimes;
    }
 
    public String getDescription() {
        return description;
    }

    /**
     * Subclasses turn the reply's JSON object into their result and signal bad data with
     * DataParseException.
     */
    public abstract Object parse(JSONObject jsonObject) throws DataParseException;
}
