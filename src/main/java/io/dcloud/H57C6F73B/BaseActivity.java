/*
 * Base screen that the app's activities extend. onCreate registers the instance with
 * XActivityManager and pre-initialises the Umeng SDK, running the full UmInitConfig setup only
 * when the "umeng" preferences hold uminit = "1". It also builds a connectivity receiver that
 * onStart registers and onStop unregisters, which feeds onNetChange. One lazily created
 * GLDProgressDialog is shared by every showProgressDialog overload, cancelProgressDialog, finish
 * and the NetManager callbacks; the failure callbacks dismiss it and post the server message as a
 * toast on the UI thread. Slide transitions wrap startActivity and finish, and ACTION_DOWN touches
 * flagged by FastClick are dropped.
 */
package io.dcloud.H57C6F73B;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.umeng.commonsdk.UMConfigure;

import io.dcloud.H57C6F73B.dalog.GLDProgressDialog;
import io.dcloud.H57C6F73B.http.BaseNobackData;
import io.dcloud.H57C6F73B.http.NetManager;
import io.dcloud.H57C6F73B.http.NetStateChangeObserver;
import io.dcloud.H57C6F73B.http.NetworkType;
import io.dcloud.H57C6F73B.result.BaseResult;
import io.dcloud.H57C6F73B.umeng.SharedPreferencesHelper;
import io.dcloud.H57C6F73B.utils.FastClick;
import io.dcloud.H57C6F73B.utils.LogUtils;
import io.dcloud.H57C6F73B.utils.NetUtils;
import io.dcloud.H57C6F73B.utils.ToastNoRepeatUtil;
import io.dcloud.H57C6F73B.x5video.x5webview;

public class BaseActivity extends Activity implements NetManager.NetTaskExecuteListener,NetStateChangeObserver {
    public Context mContext;
    /**
     * Created on first show and then reused, so every overload only changes the text and
     * cancelability of the same dialog; finish cancels it immediately so it does not outlive the
     * closing screen.
     */
    private GLDProgressDialog progressDialog;
    /**
     * Set from the runtime subclass name in onCreate, so log lines name the concrete screen rather
     * than BaseActivity.
     */
    protected String TAG;
    SharedPreferencesHelper sharedPreferencesHelper;
    /**
     * The receiver has to be built here because onStart, which always runs after onCreate,
     * registers this same instance; building it does not start listening.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        XActivityManager.add(this);
        sharedPreferencesHelper=new SharedPreferencesHelper(this,"umeng");
        TAG = this.getClass().getSimpleName();
        mContext = this;
        //友盟的初始化
        UMConfigure.setLogEnabled(true);
        UMConfigure.preInit(getApplicationContext(),"YOUR_UMENG_APPKEY","Umeng");//预初始化
        // Full Umeng initialisation runs only when the stored flag is exactly "1"; otherwise only
        // the pre-init call above has taken effect for this launch.
        if(sharedPreferencesHelper.getSharedPreference("uminit","").equals("1")){//如果已经初始化了
            UmInitConfig umInitConfig = new UmInitConfig();
            umInitConfig.UMinit(getApplicationContext());
        }
        //初始化网络监听器广播事件
        netBroadcastReceiver=new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver is only built here. It is registered in onStart and unregistered
                // in onStop.
                if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    //更新网络状态
                    int netWorkState = NetUtils.getNetWorkState(context);
                    LogUtils.d(TAG, "CONNECTIVITY_CHANGE " + netWorkState);
                    //网络改变
                    onNetChange(netWorkState);
                }
            }
        };
    }
    @Override
    protected void onDestroy() {
        // Pairs with the add in onCreate so the manager drops this instance when the screen is
        // destroyed.
        XActivityManager.remove(this);
        super.onDestroy();
    }
    @Override
    protected void onPause() {
        LogUtils.e(TAG,"onPause");
        super.onPause();
    }
    //打开新页面
    @Override
    public void startActivity(Intent intent){
        super.startActivity(intent);
        // Applied right after the start call so the new screen slides in from the right while this
        // one slides out to the left; the startActivityForResult override below only calls super
        // and sets no animation.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }
    @Override
    public void startActivityForResult(Intent intent,int requestCode){
        super.startActivityForResult(intent, requestCode);
    }
    //关闭页面
    @Override
    public void finish(){
        // The dialog is dismissed before the activity finishes, and the reverse slide is set after
        // super.finish so it applies to this closing transition.
        if(progressDialog != null){
            progressDialog.cancelImmediately();
        }
        super.finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }
    public void setTranslucentStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * The overloads without isQuit make the dialog itself ignore back presses; the back key still
     * dismisses it through onKeyDown, which calls cancelProgressDialog.
     */
    public void showProgressDialog(int msgid) {
        if (progressDialog == null) {
            progressDialog = new GLDProgressDialog(this);
        }
        progressDialog.setText(msgid);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void showProgressDialog(String msg){
        if(progressDialog == null){
            progressDialog = new GLDProgressDialog(this);
        }
        progressDialog.setText(msg);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
    /**
     * isQuit decides whether the user can dismiss the dialog directly, e.g. by tapping back while
     * it has focus.
     */
    public void showProgressDialog(String msg,boolean isQuit) {
        if (progressDialog == null) {
            progressDialog = new GLDProgressDialog(this);
        }
        progressDialog.setText(msg);
        progressDialog.setCancelable(isQuit);
        progressDialog.show();
    }

    public void showProgressDialog(int msgid,boolean isQuit) {
        if (progressDialog == null) {
            progressDialog = new GLDProgressDialog(this);
        }
        progressDialog.setText(msgid);
        progressDialog.setCancelable(isQuit);
        progressDialog.show();
    }

    /**
     * Callable from worker threads because the dismissal is posted to the UI thread; it does
     * nothing when no dialog has been created yet.
     */
    public void cancelProgressDialog() {
        if(mContext!=null){
            //使用runOnUInThread防止子线程进入导致的闪退
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) {
                        progressDialog.setCancelable(false);
                        progressDialog.cancel();
                    }
                }
            });
        }
    }
    /**
     * Any key press dismisses the progress dialog. For BACK the method returns false without
     * calling super, so Activity's own onKeyDown handling is skipped for that key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        cancelProgressDialog();
        if (keyCode == KeyEvent.KEYCODE_BACK ) {

            cancelProgressDialog();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
    //------------------------------------------------------------------------------//
    //网络请求不同情况的回调
    @Override
    public void callBackForServerSuccess(BaseNobackData data) {
    }

    /**
     * Both failure callbacks behave alike: the switch cases only break, so every result, whatever
     * its information code, ends with the dialog cancelled and result.getMsg() shown as a
     * non-repeating toast posted to the UI thread.
     */
    @Override
    public void callBackForServerFailed(BaseNobackData data, final BaseResult result) {
        cancelProgressDialog();
        switch (result.getBaseHttpInformation()) {
            case ERROR_NOTNETWORK_EXCEPTION:	//连接服务器异常
                break;
            case ERROR_999_PLAINFORMER_EMPTYINPUT:	//验证输入项

                break;
        }
        if(mContext==null){//此时activity已经不存在
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cancelProgressDialog();
                ToastNoRepeatUtil.showToast(getApplicationContext(),result.getMsg());
            }
        });
    }

    @Override
    public void callBackForGetDataFailed(BaseNobackData data, final BaseResult result) {
        cancelProgressDialog();
        switch (result.getBaseHttpInformation()) {
            case ERROR_NOTNETWORK_EXCEPTION:	//连接服务器异常

                break;
            case ERROR_999_PLAINFORMER_EMPTYINPUT:	//验证输入项

                break;
        }
        if(mContext==null){//此时activity已经不存在
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cancelProgressDialog();
                ToastNoRepeatUtil.showToast(getApplicationContext(),result.getMsg());
            }
        });
    }

    /**
     * Handles an expired login: after the toast this screen finishes, and if a current x5webview
     * exists its JavaScript common.logout is run so the web side signs out too.
     */
    @Override
    public void callBackForGetDataLoginOut(BaseNobackData data, final BaseResult result) {
        cancelProgressDialog();
        if(mContext!=null){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastNoRepeatUtil.showToast(mContext,result.getMsg());//登录过期提示
                    finish();//关闭当前页面
                    if (null != x5webview.instancecur) {
                        x5webview.instancecur.evalJS("common.logout(function(){})");
                    }
                }
            });
        }
    }

    /**
     * With no network only the dialog is removed; unlike the failure callbacks, no toast is shown.
     */
    @Override
    public void callBackForGetDataNoNet(BaseNobackData data, BaseResult result) {
        cancelProgressDialog();//直接去掉加载
    }
    //设置上方系统提示栏的颜色
    public void setColor(Activity activity, int color) {
        // On 5.0 and later the window can paint the status bar itself, so setting the flag and one
        // color call is enough.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){//5.0以上
            Window window = activity.getWindow();
            //添加Flag把状态栏设为可绘制模式
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏颜色
            window.setStatusBarColor(color);
            return;
        }
        // On 4.4 the status bar can only be made translucent, so the color comes from a View of
        // status-bar height placed at the top of the content frame.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//4.4以上5.0以下
            Window window = activity.getWindow();
            ViewGroup contentView = activity.findViewById(android.R.id.content);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //动态修改Padding
            int statusBarHeight = getStatusBarHeight();
            View contentChild = contentView.getChildAt(0);
            if (contentChild != null) {
                //修改原本content的FitsSystemWindows属性
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) contentChild.getLayoutParams();
                // Pushes the first content child down by the bar height once, after which the
                // margin check fails. Example: with a 72 px bar and topMargin 0 the margin becomes
                // 72; a child whose height is exactly 72 is treated as a bar view and left alone.
                if (lp!=null&&lp.topMargin < statusBarHeight && lp.height != statusBarHeight) {
                    contentChild.setFitsSystemWindows(false);
                    lp.topMargin += statusBarHeight;
                    contentChild.setLayoutParams(lp);
                }
            }

            View statusBarView = contentView.getChildAt(0);
            // For a 72 px bar, a first child that is already 72 px tall is taken as the bar view
            // from an earlier call and only recolored, so repeated calls do not stack bars.
            if (statusBarView != null) {//已有状态栏高度的View时只改颜色，不重复添加
                if (statusBarView.getLayoutParams() != null &&
                        statusBarView.getLayoutParams().height == statusBarHeight) {
                    statusBarView.setBackgroundColor(color);
                    return;
                }
            }
            // Inserted at index 0 with full width and bar height, so it is the first child that
            // later calls check.
            statusBarView = new View(activity);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
            statusBarView.setBackgroundColor(color);
            contentView.addView(statusBarView, 0, lp);
        }
    }

    //获取状态栏的高度
    public int  getStatusBarHeight(){
        //获取status_bar_height资源的ID
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        //根据资源ID获取响应的尺寸值
        return getResources().getDimensionPixelSize(resourceId);
    }
    //提示消息
    public void toastRunOnUiThread(final String content){
        // Posted to the UI thread so background tasks can call it; nothing is shown while mContext
        // is null.
        if(mContext!=null){//此时activity已经不存在
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastNoRepeatUtil.showToast(mContext,content);
                }
            });
        }
    }
    //----------------------------------------------------------------//
    //网络监听器
    private int netWorkState;	//当前网络状态
    /**
     * Null until onCreate assigns it; onStart registers and onStop unregisters this same instance.
     */
    public BroadcastReceiver netBroadcastReceiver;
    @Override
    protected void onStart() {
        super.onStart();
        //注册网络状态监听
        try{
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // Registered on every start, paired with onStop. Failures are printed instead of thrown.
            registerReceiver(netBroadcastReceiver, filter);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    protected void onStop() {
        LogUtils.e(TAG,"onStop");
        super.onStop();
        // Unregistering a receiver that is not registered, for example because registration failed
        // in onStart, throws IllegalArgumentException; catching it keeps onStop from crashing.
        try {
            unregisterReceiver(netBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //网络连接成功
    @Override
    public void onNetConnected(NetworkType networkType) {
    }

    //网络连接断开
    @Override
    public void onNetDisconnected() {
    }

    //网络变化
    protected void onNetChange(int netWorkState) {
        // Records the NetUtils state code that the receiver passes in; subclasses override this
        // method to react to the change.
        this.netWorkState = netWorkState;
    }
    //用来判断快速点击事件和点击上下移动事件的处理---------------------
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 屏蔽快速点击事件
        if (event.getAction() == MotionEvent.ACTION_DOWN && FastClick.isFastClick()) {
            // Returning false for a fast ACTION_DOWN drops that touch before Activity's default
            // handling sees it.
            return false;
        }
        // 处理其它事件
        return super.onTouchEvent(event);
    }
}
