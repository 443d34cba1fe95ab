/*
 * Base activity that subclasses extend to share lifecycle wiring and network handling. onCreate
 * registers each instance with XActivityManager and onDestroy removes it. A connectivity receiver
 * runs between onStart and onStop and passes each new state to onNetChange. One lazily created
 * progress dialog backs every showProgressDialog overload, and finish and cancelProgressDialog
 * close it. The NetManager callbacks close that dialog and toast the server message. A logout
 * callback also finishes the activity and runs the web view's logout script.
 */
package io.dcloud.H57C6F73B;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.MotionEvent;

import androidx.fragment.app.FragmentActivity;

import io.dcloud.H57C6F73B.dalog.GLDProgressDialog;
import io.dcloud.H57C6F73B.http.BaseNobackData;
import io.dcloud.H57C6F73B.http.NetManager;
import io.dcloud.H57C6F73B.http.NetStateChangeObserver;
import io.dcloud.H57C6F73B.http.NetworkType;
import io.dcloud.H57C6F73B.result.BaseResult;
import io.dcloud.H57C6F73B.utils.FastClick;
import io.dcloud.H57C6F73B.utils.LogUtils;
import io.dcloud.H57C6F73B.utils.NetUtils;
import io.dcloud.H57C6F73B.utils.ToastNoRepeatUtil;
import io.dcloud.H57C6F73B.x5video.x5webview;

public class BaseFragmentActivity extends FragmentActivity implements NetStateChangeObserver, NetManager.NetTaskExecuteListener {
    /**
     * Set to this in onCreate. The toast and dialog helpers post to the UI thread only when it is
     * non-null, so calls made before onCreate do nothing.
     */
    public Context mContext;
    /**
     * Simple name of the runtime subclass, so each subclass logs under its own tag.
     */
    protected String TAG;
    public BroadcastReceiver netBroadcastReceiver;
    /**
     * One dialog shared by all showProgressDialog overloads. It is built on first use, and each
     * call resets its text and cancelable flag before showing it.
     */
    private GLDProgressDialog progressDialog;
    /**
     * Holds the last state passed to onNetChange.
     */
    private int netWorkState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // XActivityManager.add ignores an instance it already holds, so a repeated onCreate adds
        // no second entry.
        XActivityManager.add(this);
        TAG = getClass().getSimpleName();
        mContext = this;
        // Built once per onCreate. It is registered in onStart and unregistered in onStop. The
        // try/catch blocks there absorb the exception Android throws when unregistering a receiver
        // that is not registered.
        netBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    int netWorkState = NetUtils.getNetWorkState(context);
                    LogUtils.d(TAG, "CONNECTIVITY_CHANGE " + netWorkState);
                    // Subclasses override onNetChange to react to the change. An override that
                    // does not call super leaves netWorkState unchanged.
                    onNetChange(netWorkState);
                }
            }
        };
    }

    @Override
    protected void onDestroy() {
        // Pairs with the add in onCreate, so the registry holds no destroyed activity.
        XActivityManager.remove(this);
        super.onDestroy();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        //调整activity动画效果为从右弹出
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * These overloads pass false to setCancelable. The two-argument overloads let the caller
     * choose instead.
     */
    public void showProgressDialog(int resid) {
        if (progressDialog == null) {
            progressDialog = new GLDProgressDialog(BaseFragmentActivity.this);
        }
        progressDialog.setText(resid);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public void finish() {
        if (progressDialog != null) {
            // Closes any dialog still open before the activity finishes.
            progressDialog.cancelImmediately();
        }
        super.finish();
        //调整activity动画效果为从左侧弹出
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    public void showProgressDialog(String text) {
        if (progressDialog == null) {
            progressDialog = new GLDProgressDialog(BaseFragmentActivity.this);
        }
        progressDialog.setText(text);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void showProgressDialog(String text, boolean iscancelable) {
        if (progressDialog == null) {
            progressDialog = new GLDProgressDialog(BaseFragmentActivity.this);
        }
        progressDialog.setText(text);
        progressDialog.setCancelable(iscancelable);
        progressDialog.show();
    }

    public void showProgressDialog(int resid, boolean iscancelable) {
        if (progressDialog == null) {
            progressDialog = new GLDProgressDialog(BaseFragmentActivity.this);
        }
        progressDialog.setText(resid);
        progressDialog.setCancelable(iscancelable);
        progressDialog.show();
    }

    /**
     * Posts to the UI thread, so it can be called from any thread. It is a no-op when no dialog
     * has been shown.
     */
    public void cancelProgressDialog() {
        if (mContext != null)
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

    @Override
    public void callBackForServerSuccess(BaseNobackData datas) {

    }

    @Override
    public void callBackForServerFailed(final BaseNobackData data, final BaseResult baseResult) {
        // The dialog is closed first. The toast is posted to the UI thread with the message from
        // baseResult, using the application context.
        cancelProgressDialog();
        switch (baseResult.getBaseHttpInformation().ordinal()) {
        }
        if (mContext != null)
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cancelProgressDialog();
                    ToastNoRepeatUtil.showToast(getApplicationContext(), baseResult.getMsg());
                }
            });
    }

    @Override
    public void callBackForGetDataFailed(final BaseNobackData data, final BaseResult baseResult) {
        // Same handling as callBackForServerFailed: the dialog is closed and the result message is
        // shown as a toast.
        cancelProgressDialog();
        switch (baseResult.getBaseHttpInformation().ordinal()) {
        }
        if (mContext != null)
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cancelProgressDialog();
                    ToastNoRepeatUtil.showToast(getApplicationContext(), baseResult.getMsg());
                }
            });
    }

    @Override
    public void callBackForGetDataLoginOut(final BaseNobackData data, final BaseResult baseResult) {
        // On logout the activity shows the message and finishes. If an x5webview instance is
        // current, it also runs common.logout in that page.
        cancelProgressDialog();
        if (mContext != null)
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastNoRepeatUtil.showToast(mContext, baseResult.getMsg());
                    finish();
                    if (x5webview.instancecur != null) {
                        x5webview.instancecur.evalJS("common.logout(function(){})");
                    }
                }
            });
    }

    @Override
    public void onNetConnected(NetworkType networkType) {

    }

    @Override
    public void callBackForGetDataNoNet(BaseNobackData data, BaseResult baseResult) {
        // When there is no network, only the dialog is closed and no toast is shown.
        cancelProgressDialog();
    }

    @Override
    public void onNetDisconnected() {

    }

    /**
     * 主线程toast
     */
    public void toastRunOnUiThread(final String content) {
        if (mContext != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // ToastNoRepeatUtil shows the content, posted to the UI thread because callers
                    // may be on other threads.
                    ToastNoRepeatUtil.showToast(mContext, content);
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered on each onStart and unregistered on each onStop, so broadcasts arrive only
        // while the activity is started.
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            this.registerReceiver(netBroadcastReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            this.unregisterReceiver(netBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onNetChange(int netWorkState) {
        this.netWorkState = netWorkState;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is checked. Returning false reports the touch as not handled, and other
        // actions always reach super.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (FastClick.isFastClick()) {
                return false;
            }
        }
        return super.onTouchEvent(event);
    }
}
