/*
 * Every fragment that extends this class reacts to NetManager answers in one place. A server or
 * data failure cancels the shared progress dialog and toasts the result's message. No network only
 * cancels the dialog. An expired login also finishes the host activity and runs the web layer's
 * logout script. callBackForServerSuccess is left empty for subclasses to override. Anything that
 * touches the UI is posted with runOnUiThread and is skipped once getActivity() returns null, so
 * callbacks that arrive after the fragment is detached do nothing.
 */
package io.dcloud.H57C6F73B;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import io.dcloud.H57C6F73B.dalog.GLDProgressDialog;
import io.dcloud.H57C6F73B.http.BaseNobackData;
import io.dcloud.H57C6F73B.http.NetManager;
import io.dcloud.H57C6F73B.result.BaseResult;
import io.dcloud.H57C6F73B.utils.ToastNoRepeatUtil;
import io.dcloud.H57C6F73B.x5video.x5webview;

/**
 * Base for the app's fragments: the NetManager listener of their requests, with one reusable
 * progress dialog, toasts posted to the UI thread (answers arrive on network threads), and the
 * same failure and login-expired handling as BaseFragmentActivity.
 */
public class BaseFragment extends Fragment implements NetManager.NetTaskExecuteListener {
    /**
     * Evaluated per instance, so it holds the simple name of the concrete subclass rather than
     * BaseFragment.
     */
    protected String TAG = getClass().getSimpleName();
    /**
     * Created on the first showProgressDialog and then reused, so repeated show and cancel calls
     * act on the same dialog.
     */
    private GLDProgressDialog progressDialog;

    /**
     * Shows the dialog directly, unlike the cancel and toast helpers, so it has to be called on
     * the main thread. Each call replaces the hint text of the one reused dialog. The dialog
     * cannot be dismissed with back or an outside touch, so a matching cancelProgressDialog is
     * needed.
     */
    public void showProgressDialog(String text) {
        if (getActivity() == null) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new GLDProgressDialog(getActivity());
        }
        progressDialog.setText(text);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Posted to the UI thread so network callbacks may call it. It does nothing if no dialog was
     * ever created.
     */
    public void cancelProgressDialog() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) {
                        progressDialog.cancel();
                    }
                }
            });
        }
    }

    /**
     * 主线程toast
     */
    public void toastRunOnUiThread(final String content) {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastNoRepeatUtil.showToast(activity, content);
                }
            });
        }
    }

    @Override
    public void callBackForServerSuccess(BaseNobackData baseNobackData) {

    }

    @Override
    public void callBackForServerFailed(BaseNobackData baseNobackData, BaseResult baseResult) {
        // The dialog is cancelled before the toast is posted, so a failed request never leaves the
        // spinner showing.
        cancelProgressDialog();
        toastRunOnUiThread(baseResult.getMsg());
    }

    @Override
    public void callBackForGetDataFailed(BaseNobackData baseNobackData, BaseResult baseResult) {
        cancelProgressDialog();
        toastRunOnUiThread(baseResult.getMsg());
    }

    @Override
    public void callBackForGetDataNoNet(BaseNobackData baseNobackData, BaseResult baseResult) {
        // Without a network only the dialog is dropped; no toast is shown.
        cancelProgressDialog();
    }

    /**
     * Login expired: the screen holding this fragment closes and the web layer is told to log out.
     */
    @Override
    public void callBackForGetDataLoginOut(BaseNobackData baseNobackData, final BaseResult baseResult) {
        // Inside the posted runnable the toast uses the activity before finish() is called. The
        // logout script runs only when x5webview.instancecur holds a web view at that moment.
        cancelProgressDialog();
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastNoRepeatUtil.showToast(activity, baseResult.getMsg());
                    activity.finish();
                    if (x5webview.instancecur != null) {
                        x5webview.instancecur.evalJS("common.logout(function(){})");
                    }
                }
            });
        }
    }
}
