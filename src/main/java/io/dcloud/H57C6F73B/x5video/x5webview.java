/*
 * Exposes native methods to the hybrid app's JavaScript through the DCloud StandardFeature base.
 * Each method receives the calling webview and a JSON array whose element 0 is a callback id and
 * whose element 1 is a JSON-encoded array of arguments. Most methods unpack those arguments into
 * intent extras, open a native activity with a slide-in transition, and answer through
 * JSUtil.execCallback with "ok", or with null when parsing fails. The other methods work on
 * download records kept through DownInforDbHelper: they restore records, delete records with their
 * files and Glide caches, and add up stored and cached sizes. Methods that open pages or change
 * records store the caller in the static instancecur.
 */
package io.dcloud.H57C6F73B.x5video;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.bumptech.glide.Glide;

import io.dcloud.H57C6F73B.R;
import io.dcloud.H57C6F73B.activity.AudioActivity;
import io.dcloud.H57C6F73B.activity.CourseInforActivity;
import io.dcloud.H57C6F73B.activity.CourseInforTaskActivity;
import io.dcloud.H57C6F73B.activity.MyDownLoadCourseListActivity;
import io.dcloud.H57C6F73B.dbutil.DownInforDbHelper;
import io.dcloud.H57C6F73B.dbutil.DownLoadFileInfor;
import io.dcloud.H57C6F73B.diskLru.DiscCacheManger;
import io.dcloud.H57C6F73B.utils.BaseUtil;
import io.dcloud.H57C6F73B.utils.FastClick;
import io.dcloud.H57C6F73B.utils.FileUtils;
import io.dcloud.H57C6F73B.utils.GlideCacheUtil;
import io.dcloud.H57C6F73B.utils.LogUtils;
import io.dcloud.H57C6F73B.utils.ToastNoRepeatUtil;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.db.table.DbModel;

public class x5webview extends StandardFeature {
    /**
     * Log tag used only by restoreDownloadInfor.
     */
    private String TAG ="x5webview";
    /**
     * Shared by openFile and openTaskDetails, so each call replaces the intent built by the
     * previous one; the other methods build local intents.
     */
    private Intent intent;
    /**
     * Holds the webview of the most recent call that set it. It is assigned before argument
     * parsing, so it changes even when that parsing then fails.
     */
    public static  IWebview instancecur;
    /**
     * Expects element 1 to be [url, courseInfo JSON text, optional cover image] and opens
     * CourseInforActivity with them.
     */
    public void openFile(IWebview pWebview, JSONArray array) {
        // A rejected fast click returns before any callback, so the JavaScript side waiting on the
        // id gets no answer.
        if (FastClick.isFastClick()) {
            return;
        }
        String id=array.optString(0);
        JSONArray array2;
        String result=null;
        try {
            instancecur=pWebview;
            // getString throws JSONException when fewer than two elements exist; the catch leaves
            // result null, and the callback still reports JSUtil.OK.
            array2=new JSONArray(array.optString(1));
            String url=array2.getString(0);
            String courseInfo=array2.getString(1);
            String myCourseThumCoverImg="";
            // Without a third element, extendData is sent as an empty string.
            if(array2.length()>=3)
                myCourseThumCoverImg=array2.getString(2);


            Bundle bd = new Bundle();
            JSONObject sendData=new JSONObject(courseInfo);
            // Requires a nested courseInfo object whose id BaseUtil.isnull accepts. Otherwise a
            // toast is shown and the method returns without a callback.
            if(sendData.optJSONObject("courseInfo")==null|| BaseUtil.isnull(sendData.optJSONObject("courseInfo").optString("id"))){
                ToastNoRepeatUtil.showToast(APPAplication.getInstance(),"课程信息异常");
                return;
            }
            // A missing vipCourse defaults to "0". Only "0" makes isPayed false: "1" gives true,
            // and so does any other text.
            String isVipCourse=sendData.optJSONObject("courseInfo").optString("vipCourse","0");
            intent = new Intent(pWebview.getActivity(),CourseInforActivity.class);
            bd.putString("fileUrl", url);
            bd.putString("sendData", courseInfo);
            bd.putBoolean("isPayed",!"0".equals(isVipCourse));
            bd.putString("extendData", myCourseThumCoverImg);
            intent.putExtras(bd);
            pWebview.getActivity().startActivity(intent);
            pWebview.getActivity().overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
            result="ok";
        } catch (JSONException e) {
            e.printStackTrace();

        }
        JSUtil.execCallback(pWebview, id, result, JSUtil.OK, false);

    }
    /**
     * Expects element 1 to be [url, title] and opens FullScreenActivity with them under the keys
     * url and title.
     */
    public void opendownloadVideo(IWebview pWebview, JSONArray array) {
        if (FastClick.isFastClick()) {
            return;
        }
        String id=array.optString(0);
        JSONArray array2;
        String result=null;
        try {
            instancecur=pWebview;
            array2=new JSONArray(array.optString(1));
            String url=array2.getString(0);
            String title=array2.getString(1);

            Bundle bd = new Bundle();
            bd.putString("url", url);
            bd.putString("title", title);
            Intent in = new Intent(pWebview.getActivity(), FullScreenActivity.class);
            in.putExtras(bd);
            pWebview.getActivity().startActivity(in);
            pWebview.getActivity().overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
            result="ok";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSUtil.execCallback(pWebview, id, result, JSUtil.OK, false);

    }
    /**
     * Opens the download list without passing any data. Element 1 must still parse as a JSON array
     * for the callback to carry "ok".
     */
    public void openMyDownloadVideo(IWebview pWebview, JSONArray array) {
        if (FastClick.isFastClick()) {
            return;
        }
        String id=array.optString(0);
        JSONArray array2;
        String result=null;
        try {
            instancecur=pWebview;
            array2=new JSONArray(array.optString(1));
            Intent intent = new Intent(pWebview.getActivity(), MyDownLoadCourseListActivity.class);
            pWebview.getActivity().startActivity(intent);
            pWebview.getActivity().overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
            result="ok";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSUtil.execCallback(pWebview, id, result, JSUtil.OK, false);

    }
    public void openAuidoDetails(IWebview pWebview, JSONArray array) {
        if (FastClick.isFastClick()) {
            return;
        }
        // A null array returns without a callback.
        if(null==array){
            return;
        }
        String id=array.optString(0,"");
        JSONArray array2;
        String result=null;
        try {
            instancecur=pWebview;
            array2=new JSONArray(array.optString(1));

            Intent intent = new Intent(pWebview.getActivity(), AudioActivity.class);
            // The whole argument array is passed on as one JSON string, together with pageType
            // "3".
            intent.putExtra("arryString",array2.toString());
            intent.putExtra("pageType","3");
            pWebview.getActivity().startActivity(intent);
            pWebview.getActivity().overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
            result="ok";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSUtil.execCallback(pWebview, id, result, JSUtil.OK, false);

    }

    /**
     * Rebuilds download records that the JavaScript side knows about but the local database lacks.
     * Element 1 is an array whose first element is itself JSON text listing the records.
     */
    public void restoreDownloadInfor(IWebview pWebview, JSONArray pArgs){
        // A null pArgs returns without a callback.
        if(null==pArgs){
            return;
        }
        String id=pArgs.optString(0,"");
        JSONArray data=null;
        String result=null;
        try {
            instancecur=pWebview;
            data=new JSONArray(pArgs.optString(1));
           // An empty outer array skips the restore but still answers "ok".
           if(data.length()>0) {
               JSONArray dataList = new JSONArray(data.optString(0));
               for (int i = 0; i < dataList.length(); i++) {
                   // getJSONObject throws when an entry is not an object. That ends the loop,
                   // keeps the rows already saved, and answers null.
                   JSONObject object=dataList.getJSONObject(i);
                   Log.d(TAG,object.toString());
                   String knowledgeId = object.optString("id");
                   String knowledgeName = object.optString("name");
                   String videoFileURL = object.optString("loacalurl");
                   String courseId = object.optString("courseid");
                   String catalogId =object.optString("dirid");
                   String courseName= object.optString("coursename");
                   String courseImg=object.optString("cover");
                   // A missing totalsize becomes 0.
                   long   totals=object.optLong("totalsize");
                   //下载完成

                       WhereBuilder builder = WhereBuilder.b("knowledgeId", "=",  knowledgeId);
                       // Records are matched only by knowledgeId, so an existing row is left as it
                       // is even if its other fields differ.
                       DownLoadFileInfor taskInfor = DownInforDbHelper
                                   .getInstance()
                                   .findFirstDataByCondition(
                                           DownLoadFileInfor.class, builder);
                       // Only unknown entries are inserted. They are written as fully downloaded,
                       // with completedPercent fixed at 100.
                       if (null== taskInfor) {
                           int index=videoFileURL.lastIndexOf("/");
                           // Keeps everything up to and including the last slash, without the
                           // "file:" prefix, e.g. "file:/a/b/v.mp4" gives "/a/b/". With no slash,
                           // index is -1 and the result is "".
                           String localDir=videoFileURL.substring(0,index+1).replaceFirst("file:","");
                          int  completedPercent= 100;
                           //数据库里没有该视频数据时 重新刷入该条数据
                           DownLoadFileInfor infor = new DownLoadFileInfor(courseId,catalogId,knowledgeId,
                                   videoFileURL,knowledgeName,"","",courseName,localDir,"","",
                                   videoFileURL.replaceFirst("file:",""),courseImg,totals,"2","2",
                                   completedPercent,videoFileURL.lastIndexOf(".")<0?"":videoFileURL.substring(videoFileURL.lastIndexOf(".")+1),0,"","","","","","","","","","","1");
                           // The stored file path drops the "file:" prefix ("/a/b/v.mp4"), and the
                           // extension after the last dot is "mp4" (empty with no dot).
                           DownInforDbHelper
                                   .getInstance()
                                   .saveOrUpdate(infor);

                       }

               }

           }
            // Logs each element of the outer array, not the restored entries.
            for (int i = 0; i < data.length(); i++) {
                LogUtils.e("第" + i + "个值:" + data.optString(i));
            }

            result="ok";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSUtil.execCallback(pWebview, id, result, JSUtil.OK, false);

    }
    /**
     * Expects element 1 to be [courseInfo JSON text, optional boolean] and opens
     * CourseInforTaskActivity.
     */
    public void openTaskDetails(IWebview pWebview, JSONArray array) {
        if (FastClick.isFastClick()) {
            return;
        }
        String id=array.optString(0);
        JSONArray array2;
        String result=null;
        try {
            instancecur=pWebview;
            array2=new JSONArray(array.optString(1));
            String courseInfo=array2.getString(0);
            Bundle bd = new Bundle();
            intent = new Intent(pWebview.getActivity(),CourseInforTaskActivity.class);
            bd.putString("sendData", courseInfo);
            // A missing or non-boolean second element gives isCompleteTask false.
            bd.putBoolean("isCompleteTask",array2.optBoolean(1,false));
            intent.putExtras(bd);
            pWebview.getActivity().startActivity(intent);
            pWebview.getActivity().overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
            result="ok";
        } catch (JSONException e) {
            e.printStackTrace();

        }
        JSUtil.execCallback(pWebview, id, result, JSUtil.OK, false);
    }
    /**
     * Expects element 1 to be [courseId, url, title, optional flag]. Any three strings satisfy
     * getString, and FullScreenActivity is then opened read-only.
     */
    public void opentask(IWebview pWebview, JSONArray array) {
        if (FastClick.isFastClick()) {
            return;
        }
        String id=array.optString(0);
        JSONArray array2;
        String result=null;
        try {
            instancecur=pWebview;
            array2=new JSONArray(array.optString(1));
            String courseId=array2.getString(0);
            String url=array2.getString(1);
            String title=array2.getString(2);

            Bundle bd = new Bundle();
            bd.putString("url", url);
            bd.putString("title", title);
            // isOperable is always false on this path.
            bd.putBoolean("isOperable", false);
            // The fourth element is inverted. true gives isTask false, false gives true, and a
            // missing element gives true. A present but non-boolean value falls back to
            // optBoolean's default true and so gives false.
            bd.putBoolean("isTask",array2.length()>3?!array2.optBoolean(3,true):true);
            Intent in = new Intent(pWebview.getActivity(), FullScreenActivity.class);
            in.putExtras(bd);
            pWebview.getActivity().startActivity(in);
            pWebview.getActivity().overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);


            result="ok";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSUtil.execCallback(pWebview, id, result, JSUtil.OK, false);

    }
    //清除下载的视频文件和缓存
    public void clearDownVideo(IWebview pWebview, JSONArray pArgs){
        // A null pArgs returns without a callback.
        if(null==pArgs){
            return;
        }
        String id=pArgs.optString(0,"");
        // data is never assigned, so the callback always carries null, even after a successful
        // clear.
        Object data=null;
        instancecur=pWebview;

        try {
            // Every stored download record is visited, whatever course it belongs to.
            List<DownLoadFileInfor>downinforAll=DownInforDbHelper.getInstance().loadDataList(DownLoadFileInfor.class);
            if(null!=downinforAll) {
                if(downinforAll.size()>0){
                    for (DownLoadFileInfor item:downinforAll) {
                            WhereBuilder builder = WhereBuilder.b("courseId", "=", item.getCourseId());
                            WhereBuilder builder1 = WhereBuilder.b("videoFileURL", "=", item.getVideoFileURL());
                            // Deletes by courseId and videoFileURL together, so this also removes
                            // any other rows sharing both values with the current item.
                            DownInforDbHelper
                                    .getInstance().deleteDataByCondition(DownLoadFileInfor.class, builder.and(builder1));
                            // The file is removed after its row. Records whose file no longer
                            // exists only lose their row.
                            File file=new File(item.getFilePath());
                            if(!file.exists()){
                                continue;
                            }
                            FileUtils.deleteFile(file, false);
                    }
                }
            }
            // Glide's disk and memory caches are cleared after the downloads, so an exception in
            // the loop skips them too. Glide clears its disk cache only off the main thread, and its
            // memory only on it.
            new Thread(() -> Glide.get(APPAplication.getInstance()).clearDiskCache()).start();
            pWebview.getActivity().runOnUiThread(() -> {
                Glide.get(APPAplication.getInstance()).clearMemory();
                GlideCacheUtil.getInstance().clearImageAllCache(APPAplication.getInstance());
            });

        } catch (Exception e) {
            // Any exception in the loop or the cache clearing is logged, and the callback below
            // still runs.
            e.printStackTrace();
        }


        JSUtil.execCallback(pWebview, id, (String)data, JSUtil.OK, false);
    }
    //获取所有缓存大小
    public void getCashSize(IWebview pWebview, JSONArray pArg){
        // A null pArg returns without a callback.
        if(null==pArg){
            return;
        }
        String id= pArg .optString(0,"");
        long  cashSize=0;
        try {
            // SUM yields one row, and its value is null when the table has no rows; that case is
            // skipped below.
            String sqlString="select  SUM(size) from "+ DownLoadFileInfor.class.getSimpleName();

            DbModel model = null;
            List<DbModel> list= DownInforDbHelper.getInstance().findDbModelAll(sqlString);
            if(null!=list){
                if(list.size()>0){
                    Iterator<DbModel> it= list.iterator();
                    while (it.hasNext()) {
                        model=it.next();
                        String sum=model.getString("SUM(size)");
                        if(sum!=null){
                            // Long.valueOf throws on non-integer text, for example "1.5". The
                            // catch then sends the total gathered so far, which here is 0.
                            cashSize=cashSize+Long.valueOf(sum);
                        }
                    }

                }
            }
            // The disk cache size is read before closeCache, because the size cannot be read after
            // the cache is closed.
            cashSize=cashSize+ DiscCacheManger.getInstanse().getCacheSize();
            DiscCacheManger.getInstanse().closeCache();
            // Example: 1000 bytes of downloads, 200 of disk cache and 300 of Glide cache give
            // 1500, sent as the text "1500".
            cashSize=cashSize+GlideCacheUtil.getInstance().getCacheSizeNum(APPAplication.getInstance());
        } catch (Exception e) {
            e.printStackTrace();

        }
        // The total travels as a decimal string. If an exception was caught, only the parts added
        // before it are included.
        JSUtil.execCallback(pWebview, id, cashSize+"", JSUtil.OK, false);
    }
    public void closeApp(IWebview pWebview, JSONArray array){
        // There is no null check here, so a null array throws before any callback.
        String id=array.optString(0);
        JSONArray array2;
        String result=null;
        try {
            array2=new JSONArray(array.optString(1));
            // resetWifi runs only after element 1 parses as a JSON array. A parse failure skips it
            // and answers null.
            new APPAplication().resetWifi();
            result="ok";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSUtil.execCallback(pWebview, id, result, JSUtil.OK, false);
    }

    public void myDownloadPageShow(IWebview pWebview, JSONArray array){
        if (FastClick.isFastClick()) {
            return;
        }
        String id=array.optString(0);
        // The bundle is empty, so the list page receives no extras. instancecur is also left
        // unchanged by this method.
        Bundle bd = new Bundle();
        //打开下载列表
        Intent intent = new Intent(pWebview.getActivity(), MyDownLoadCourseListActivity.class);
        intent.putExtras(bd);
        pWebview.getActivity().startActivity(intent);
        pWebview.getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        // The callback always carries null, even when the page opens.
        JSUtil.execCallback(pWebview, id, (String)null, JSUtil.OK, false);

    }
    /**
     * Answers "ok" when element 1 parses as a JSON array and null otherwise; it does no other
     * work.
     */
    public void updateApp(IWebview pWebview, JSONArray array){
        String id=array.optString(0);
        JSONArray array2;
        String result=null;
        try {
            array2=new JSONArray(array.optString(1));
            result="ok";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSUtil.execCallback(pWebview, id, result, JSUtil.OK, false);
    }
}
