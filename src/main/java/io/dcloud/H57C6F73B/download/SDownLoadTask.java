/*
 * Runs one download on its own thread and sends its events to two listener lists. startDownload
 * creates the worker thread, which makes the directory, runs the subclass's download() and then
 * ends the round as complete or failed. The subclass calls connected() once lengths are known and
 * progress() as data arrives. It opens every HTTP request through execute(), so cancel() can abort
 * it, and calls checkCancelled() inside its loops. Worker and callers share state through volatile
 * fields, and end() lets only the first of complete, failure or cancel take effect in a round.
 */
package io.dcloud.H57C6F73B.download;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载任务：文件都保存在 fileDirPath 目录下（删除下载即删除该目录）。
 * startDownload 立即返回，下载在任务自己的线程里进行；回调在该线程或调用 cancel 的线程上。
 * 状态：-6 等待，-5 连接中，-1 下载中，-2 已取消（暂停），-3 失败，-4 完成
 */
public abstract class SDownLoadTask {

    /**
     * One client is shared by every task, so connections and threads are reused. The 30-second
     * connect and read timeouts make a stalled transfer fail instead of hanging.
     */
    static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    protected final String requestURL;
    protected final String fileDirPath;
    /** 可播放的本地文件：HLS 为本地 m3u8，单文件为保存的文件 */
    protected String localFilePath;
    protected volatile long fileLength;
    /** 0~1 */
    protected volatile float percent;
    private volatile int state;
    private final CopyOnWriteArrayList<HasDownInforListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Kept apart from listeners so a screen can drop its own listeners with
     * removeUIHasDownInforListenerALL or release() while the plain listeners stay registered.
     */
    private final CopyOnWriteArrayList<HasDownInforListener> uiListeners = new CopyOnWriteArrayList<>();
    private Thread thread;
    /**
     * The latest request, kept so cancel() can abort it from another thread.
     */
    private volatile Call call;
    protected volatile boolean cancelled;

    protected SDownLoadTask(String requestURL, String fileDirPath) {
        this.requestURL = requestURL;
        this.fileDirPath = fileDirPath;
    }

    /** 在任务线程里下载，所需的都取完后返回；取消时抛出 IOException */
    protected abstract void download() throws IOException;

    public synchronized void startDownload() {
        // A second start while the worker is alive is ignored. After the worker ends, a new round
        // resets cancelled and sets state to -5 directly, bypassing end(), so a paused or failed
        // task can run again.
        if (thread != null && thread.isAlive()) {
            return;
        }
        cancelled = false;
        state = -5;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    new File(fileDirPath).mkdirs();
                    download();
                    // complete is sent only if cancel did not end the round first.
                    if (end(-4)) {
                        percent = 1;
                        for (HasDownInforListener l : all()) {
                            l.complete(requestURL, fileDirPath, SDownLoadTask.this);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Every exception lands here, including the Canceled IOException. After a
                    // cancel, state is already -2, so end(-3) returns false and no failure is
                    // reported.
                    if (end(-3)) {
                        for (HasDownInforListener l : all()) {
                            l.failure(requestURL, fileDirPath, SDownLoadTask.this);
                        }
                    }
                }
            }
        }, "download " + fileDirPath);
        thread.start();
    }

    public void cancel() {
        // Set first so the worker's next checkCancelled or execute call throws.
        cancelled = true;
        // Paused before the call is cut, so the worker's failure on the closed socket is not taken
        // for a failed download.
        boolean paused = end(-2);
        Call c = call;
        if (c != null) {
            c.cancel();
        }
        if (paused) {
            for (HasDownInforListener l : all()) {
                l.cancel(requestURL, fileDirPath, this);
            }
        }
    }

    public void release() {
        listeners.clear();
        uiListeners.clear();
    }

    /** 结束状态只设一次：已取消、失败或完成的这一轮不再改变 */
    private synchronized boolean end(int newState) {
        if (state == -2 || state == -3 || state == -4) {
            return false;
        }
        state = newState;
        return true;
    }

    private CopyOnWriteArrayList<HasDownInforListener> all() {
        // Copies both lists before dispatch, so a listener removed during a dispatch still gets
        // that event and adding or removing never disturbs the loop.
        CopyOnWriteArrayList<HasDownInforListener> all = new CopyOnWriteArrayList<>(listeners);
        all.addAll(uiListeners);
        return all;
    }

    /** 连上资源、长度已知：回调 connect，再以当前进度回调一次 */
    protected void connected(boolean isExistFile) {
        synchronized (this) {
            // Only a waiting or connecting state moves to downloading. A terminal state set by
            // cancel is left alone, though connect and progress are still sent.
            if (state == -5 || state == -6) {
                state = -1;
            }
        }
        for (HasDownInforListener l : all()) {
            l.connect(requestURL, fileDirPath, isExistFile, this);
        }
        progress();
    }

    protected void progress() {
        for (HasDownInforListener l : all()) {
            l.onProgressChange(requestURL, fileDirPath, percent, this);
        }
    }

    protected Response execute(Request.Builder builder) throws IOException {
        // Checked both before and after the call is stored. If cancel runs between the two checks,
        // it finds call null or the previous call, so the second check cancels the new call
        // itself.
        if (cancelled) {
            throw new IOException("Canceled");
        }
        Call c = CLIENT.newCall(builder.build());
        call = c;
        if (cancelled) {
            c.cancel();
        }
        return c.execute();
    }

    protected void checkCancelled() throws IOException {
        if (cancelled) {
            throw new IOException("Canceled");
        }
    }

    public void addHasDownInforListener(HasDownInforListener listener) {
        listeners.add(listener);
    }

    public void addUIHasDownInforListener(HasDownInforListener listener) {
        uiListeners.add(listener);
    }

    public void removeUIHasDownInforListener(HasDownInforListener listener) {
        uiListeners.remove(listener);
    }

    public void removeUIHasDownInforListenerALL() {
        uiListeners.clear();
    }

    public String getFileDirPath() {
        return fileDirPath;
    }

    public String getRequestURL() {
        return requestURL;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public float getPercent() {
        return percent;
    }

    public void setPercent(float percent) {
        this.percent = percent;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
