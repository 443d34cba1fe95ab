/*
 * Sends form-encoded POST requests through one shared OkHttpClient and sorts each reply into one
 * of the NetTaskExecuteListener outcomes. Callers get the singleton from getInstanse() and then
 * call a requestDataObject overload; the URL is the BaseHttpInformation path plus an optional
 * suffix. requestDatainit builds and registers the Call. The enqueue callbacks then unregister it,
 * wrap the body in a BaseNobackData that carries the caller's object, and pick the callback from
 * the exception type, the HTTP status and the body.
 */
package io.dcloud.H57C6F73B.http;

import android.text.TextUtils;

import io.dcloud.H57C6F73B.BaseHttpInformation;
import io.dcloud.H57C6F73B.R;
import io.dcloud.H57C6F73B.result.BaseResult;
import io.dcloud.H57C6F73B.utils.BaseUtil;
import io.dcloud.H57C6F73B.utils.LogUtils;
import io.dcloud.H57C6F73B.x5video.APPAplication;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NetManager {
     public static NetManager netManager;
     private static OkHttpClient mClient;
     /**
      * Holds each call from its creation in requestDatainit until it completes. Every access
      * synchronizes on the list itself, because the callbacks run on OkHttp's dispatcher threads.
      */
     private ArrayList<Call> calls =new ArrayList<>();
     /**
      * The first call creates both the instance and the static client with a 600-second connect
      * timeout; later calls return the same instance, so every request shares one client.
      */
     public static NetManager  getInstanse(){
         if (netManager==null){
             netManager =  new NetManager();
             mClient = new OkHttpClient.Builder()
                     .connectTimeout(600, TimeUnit.SECONDS)
                     .build();
         }
         return netManager;
     }
     
    /**
     * These overloads fill in an empty path suffix and a null object.
     */
    public void requestDataObject(BaseHttpInformation baseHttpInformation, HashMap<String, String> parms, NetTaskExecuteListener netTaskExecuteListener) {
        requestDataObject(baseHttpInformation,"",parms,netTaskExecuteListener);
    }
    public void requestDataObject(BaseHttpInformation baseHttpInformation,String pathADD, HashMap<String, String> parms, NetTaskExecuteListener netTaskExecuteListener) {
        requestDataObject(baseHttpInformation,pathADD,parms,netTaskExecuteListener,null);
    }
    public void requestDataObject(BaseHttpInformation baseHttpInformation, HashMap<String, String> parms, NetTaskExecuteListener netTaskExecuteListener,Object object) {
        requestDataObject(baseHttpInformation,"",parms,netTaskExecuteListener,object);
    }
    private      String  Tag="NetManager";
    /**
     * The listener runs on an OkHttp background thread, not the main thread, so UI work inside it
     * needs a hand-off. With a null listener the request is still sent, but its result is dropped.
     */
    public void requestDataObject(final BaseHttpInformation baseHttpInformation,final String pathADD, final HashMap<String, String> parms, final NetTaskExecuteListener netTaskExecuteListener,final Object object) {
        Call call= requestDatainit(baseHttpInformation.getUrlPath()+(TextUtils.isEmpty(pathADD)?"":pathADD),parms);
        call.enqueue(new Callback() { 
            @Override
            public void onFailure(Call call, IOException e) {
                synchronized (calls) {
                    calls.remove(call);
                }
                if (netTaskExecuteListener==null){
                    return ;
                }
                BaseNobackData baseNobackData = new BaseNobackData(null,baseHttpInformation,parms);
                baseNobackData.setObject(object);
                // An unknown host is reported as FAILED_NONETWORK with msg_nonet; every other
                // IOException gets code -3 and the request description. Both go to
                // callBackForServerFailed, and callBackForGetDataNoNet is never called here.
                if (e instanceof UnknownHostException){
                    netTaskExecuteListener.callBackForServerFailed(baseNobackData,new BaseResult(false,APPAplication.getInstance().getResources().getString(R.string.msg_nonet),XtomNetWorker.FAILED_NONETWORK,baseHttpInformation));
                }else {  
                    netTaskExecuteListener.callBackForServerFailed(baseNobackData,new BaseResult(false,baseHttpInformation.getDescription()+APPAplication.getInstance().getResources().getString(R.string.msg_nonetfile),-3,baseHttpInformation));
                    e.printStackTrace();
                }
            } 

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                synchronized (calls) {
                    calls.remove(call);
                }
                if (netTaskExecuteListener==null){
                    return ;
                }
                // The body can be read only once, so it is kept in one string that is both logged
                // and stored on the data object.
                String body=response.body().string();
                LogUtils.i(Tag,"————————————————————————————"+
                        "\n【请求接口】："+baseHttpInformation.getDescription()+
                        "\n【请求地址】："+baseHttpInformation.getUrlPath()+(TextUtils.isEmpty(pathADD)?"":pathADD)+
                        "\n【请求参数】："+ BaseUtil.getParms(parms)+
                        "\n【返回结果】："+response+
                        "\n【返回字符串】："+body+
                        "————————————————————————————");
                int  code = response.code();
                BaseNobackData baseNobackData = new BaseNobackData(null,baseHttpInformation,parms);
                baseNobackData.setObject(object);
                baseNobackData.setResponse(body);
                // A 401 becomes a logout when the JSON field "code" is "000_6" (msg_nologin) or
                // "000_4" (msg_login_invalid). Any other 401, including one with no JSON object,
                // goes to callBackForGetDataFailed with the raw body as its message.
                if (code==401){
                    if (baseNobackData.getJsonObject()!=null) {
                        String codeSuccess = baseNobackData.getJsonObject().optString("code");
                        if (!BaseUtil.isnull(codeSuccess)&& "000_6".equals(codeSuccess) || "000_4".equals(codeSuccess)) {
                            netTaskExecuteListener.callBackForGetDataLoginOut(baseNobackData,new BaseResult(false,"000_6".equals(codeSuccess)?APPAplication.getInstance().getResources().getString(R.string.msg_nologin):APPAplication.getInstance().getResources().getString(R.string.msg_login_invalid),code,baseHttpInformation));
                            return;
                        }
                    }
                    netTaskExecuteListener.callBackForGetDataFailed(baseNobackData,new BaseResult(false,body,code,baseHttpInformation));
                    return;
                }
                String message=response.message();
                // Any status other than 200, other 2xx codes included, is treated as a failure.
                // The status-line message is preferred: a 404 with "Not Found" reports that text
                // with code 404. With no message, a 500 uses msg_data and any other code uses the
                // description plus msg_nonetfile.
                if (code!=200){
                    if (!BaseUtil.isnull(message)){
                        netTaskExecuteListener.callBackForGetDataFailed(baseNobackData,new BaseResult(false,message,code,baseHttpInformation));
                    }else {
                        if (code == 500) {
                            netTaskExecuteListener.callBackForGetDataFailed(baseNobackData,new BaseResult(false,APPAplication.getInstance().getResources().getString(R.string.msg_data),code,baseHttpInformation));
                        } else {
                            netTaskExecuteListener.callBackForGetDataFailed(baseNobackData,new BaseResult(false,baseHttpInformation.getDescription()+APPAplication.getInstance().getResources().getString(R.string.msg_nonetfile),code,baseHttpInformation));
                        }
                    }
                    return;
                }
                // A 200 whose body BaseUtil.isnull rejects is reported as a server failure, not as
                // success.
                if (BaseUtil.isnull(body)){
                    netTaskExecuteListener.callBackForServerFailed(baseNobackData,new BaseResult(false,baseHttpInformation.getDescription()+APPAplication.getInstance().getResources().getString(R.string.msg_nonetfile),code,baseHttpInformation));
                    return;
                }
                
                // On success the listener receives the raw body stored on the data object; turning
                // it into result objects is left to the listener.
                netTaskExecuteListener.callBackForServerSuccess(baseNobackData);
            }
        });
    }
    /**
     * Builds the POST but does not send it. The returned Call is already in calls, and only the
     * enqueue callbacks in requestDataObject remove it.
     */
    public Call requestDatainit(String path, HashMap<String, String> parms) {
        FormBody.Builder builder=new FormBody.Builder();
        // parms must not be null. The "flag" entry is never sent: {"flag":"1","page":"2"} posts
        // only page=2.
        for (Map.Entry<String,String> entry : parms.entrySet()){
            if ("flag".equals(entry.getKey())){
                continue;
            }
            builder.add(entry.getKey(),entry.getValue());
        }
        Request request=new Request.Builder().url(path).post(builder.build()).removeHeader("User-Agent")
                .addHeader("User-Agent", BaseUtil.getUserAgent(APPAplication.getInstance()))
                .addHeader("Content-Type","application/x-www-form-urlencoded; charset=UTF-8; ")
                .addHeader("Connection", "keep-alive;").build();
        // mClient is set only in getInstanse(), so it stays null until that method has run once.
        Call call=mClient.newCall(request);
        synchronized (calls) {
            calls.add(call);
        }
        return call;


    }

    /**
     * Each completed request reaches at most one of these methods.
     */
    public interface NetTaskExecuteListener {
        void callBackForServerSuccess(BaseNobackData baseNobackData);

        void callBackForServerFailed(BaseNobackData baseNobackData, BaseResult baseResult);

        void callBackForGetDataFailed(BaseNobackData baseNobackData, BaseResult baseResult);

        void callBackForGetDataNoNet(BaseNobackData baseNobackData, BaseResult baseResult);

        void callBackForGetDataLoginOut(BaseNobackData baseNobackData, BaseResult baseResult);
    }
}
