/*
 * Keeps one shared registry of HLS-video and single-file download tasks and passes them through a
 * bounded queue to a background thread that starts at most one task at a time. downloadHLS and
 * downloadFile reuse or build a task keyed by its directory path. Each new task gets a listener
 * that writes its connect, failure, completion and cancel states into the DownLoadFileInfor table,
 * and then goes to addTask. A task sits in three shared collections: downloadTasks, the queue and
 * runningTasks. removeTask clears it from all three, which frees the running slot. The isTASKFull
 * variants cap work at five by combining an in-memory count with a count of unfinished (type "1")
 * database rows.
 */
package io.dcloud.H57C6F73B.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import de.greenrobot.event.EventBus;

import io.dcloud.H57C6F73B.been.BaseEvent;
import io.dcloud.H57C6F73B.been.EventObjct;
import io.dcloud.H57C6F73B.dbutil.DownInforDbHelper;
import io.dcloud.H57C6F73B.dbutil.DownLoadFileInfor;
import io.dcloud.H57C6F73B.utils.BaseUtil;
import io.dcloud.H57C6F73B.utils.LogUtils;
import io.dcloud.H57C6F73B.utils.ToastNoRepeatUtil;
import io.dcloud.H57C6F73B.x5video.APPAplication;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;

/**
 * 下载管理类：下载任务的添加、暂停、取消等
 */
public class DownloadManager {

    /** 视频(HLS)与文件下载的根目录名，在存储根目录下 */
    public static final String ROOTVIDEOSNAME = "GlodonVideos";
    public static final String ROOTFILENAME = "GlodonFiles";

    /**
     * 最大同步运行的任务数, 多余的需要等待
     */
    private static final int MAX_RUNNING = 1;

    /**
     * 最大任务数 : 下载任务 + 等待任务 , 如果超过最大任务数则不再接收新的任务
     */
    private static final int MAX_TASK = 5;

    /**
     * Holds the lazily created singleton; compareAndSet in getInstance decides which of several
     * racing constructions becomes the shared instance.
     */
    private static final AtomicReference<DownloadManager> INSTANCE = new AtomicReference<DownloadManager>();

    private String TAG = DownloadManager.class.getSimpleName();

    /**
     * 从队列前部获取要进行下载的任务的线程
     */
    private Thread arrayBlockingQueueRunThread;
    /**
     * Bound to the main looper, so the completion toast runs on the UI thread whatever thread the
     * listener callbacks arrive on.
     */
    private Handler mHandler = new MyHandle(Looper.getMainLooper());

    /**
     * Only what == 1 is handled; both complete listeners send it with the knowledge name as obj,
     * and any other message is ignored.
     */
    public class MyHandle extends Handler {

        public MyHandle(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                ToastNoRepeatUtil.showToast(APPAplication.getInstance(), msg.obj.toString() + "已下载完成");
                LogUtils.e(TAG, "下载完成：" + msg.obj.toString());
            }
        }
    }


    /**
     * Lock-free lazy init: read the reference, and if it is empty build an instance and try to
     * install it with compareAndSet; if another thread installed one first, the loop rereads and
     * returns that one.
     */
    public static DownloadManager getInstance() {
        for (; ; ) {
            DownloadManager instance = INSTANCE.get();
            if (instance != null) {
                return instance;
            }
            instance = new DownloadManager();
            if (INSTANCE.compareAndSet(null, instance)) {
                return instance;
            }
        }
    }

    /**
     * 下载任务队列
     */
    private ArrayBlockingQueue<SDownLoadTask> arrayBlockingQueue;
    /**
     * 运行中的任务列表
     */
    private CopyOnWriteArrayList<SDownLoadTask> runningTasks;
    /**
     * 下载中和等待中的任务列表
     */
    private CopyOnWriteArrayList<SDownLoadTask> downloadTasks;


    /**
     * Queue capacity is 100, so a further add throws IllegalStateException, which addTask turns
     * into a false result.
     */
    private DownloadManager() {
        arrayBlockingQueue = new ArrayBlockingQueue<SDownLoadTask>(100);
        runningTasks = new CopyOnWriteArrayList<SDownLoadTask>();
        downloadTasks = new CopyOnWriteArrayList<SDownLoadTask>();
        // 初始化app的时候，将所连接中的状态的改为未连接状态
        WhereBuilder whereBuilder = WhereBuilder.b("type", "=", "1");
        KeyValue keyValue = new KeyValue("state", "2");
        // The reset runs before the dispatcher thread starts, so every unfinished row begins in
        // the same state "2" that the cancel listeners write.
        DownInforDbHelper.getInstance().updateData(DownLoadFileInfor.class, whereBuilder, keyValue);

        LogUtils.d(TAG, " new Thread  ");
        // Dispatcher loop: on each pass it holds the runningTasks monitor, and if fewer than
        // MAX_RUNNING tasks are running it takes the next queued task and starts it. It sleeps 100
        // ms between passes, so a full running list is polled instead of spun. An interrupt is
        // only printed and the loop keeps going.
        arrayBlockingQueueRunThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        synchronized (runningTasks) {
                            if (runningTasks.size() < MAX_RUNNING) {
                                LogUtils.d(TAG, "arrayBlockingQueue take");
                                // take waits until addTask queues something; the slot check comes
                                // first, so a task is taken only when the running list has room.
                                SDownLoadTask sDownLoadTask = arrayBlockingQueue.take();
                                LogUtils.d(TAG, "arrayBlockingQueue sDownLoadTask = " + sDownLoadTask);
                                if (sDownLoadTask != null) {
                                    // A task is recorded as running before it starts, so a task
                                    // that ends at once still frees its slot. The contains check
                                    // keeps a task from appearing twice in the running list.
                                    if (!runningTasks.contains(sDownLoadTask)) {
                                        runningTasks.add(sDownLoadTask);
                                    }
                                    // The slot stays taken until removeTask runs, from a failure,
                                    // complete or cancel callback or from cancel(dirPath); until
                                    // then the loop starts nothing else.
                                    sDownLoadTask.startDownload();
                                }
                            }
                        }
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        arrayBlockingQueueRunThread.start();
        LogUtils.d(TAG, " arrayBlockingQueueRunThread.start() ");
    }

    /**
     * Linear scan of downloadTasks for an exact directory-path match; the first match wins, and a
     * path that BaseUtil.isnull rejects returns null at once.
     */
    public SDownLoadTask getSDownLoadTaskByFileDirPath(String fileDirPath) {
        if (BaseUtil.isnull(fileDirPath)) {
            return null;
        }
        for (SDownLoadTask sDownLoadTask : downloadTasks) {
            if (fileDirPath.equals(sDownLoadTask.getFileDirPath())) {
                return sDownLoadTask;
            }
        }
        return null;
    }

    /**
     * Same scan keyed on the request URL; isTASKFullFile uses it to let an already registered URL
     * through.
     */
    public SDownLoadTask getSDownLoadTaskByRequestURL(String requestURL) {
        if (BaseUtil.isnull(requestURL)) {
            return null;
        }
        for (SDownLoadTask sDownLoadTask : downloadTasks) {
            if (requestURL.equals(sDownLoadTask.getRequestURL())) {
                return sDownLoadTask;
            }
        }
        return null;
    }

    /**
     * 下载hls视频
     *
     * @param videoUrl 视频url
     * @param dirPath  保存路径
     * @return true:任务已放进等待队列; false:添加失败
     */
    public boolean downloadHLS(final String videoUrl, final String dirPath, final int resolutionIndex) {

        // An existing task for dirPath is reused together with its listener; the cast assumes the
        // task registered under that path is an HLSDownloadTask.
        HLSDownloadTask task = (HLSDownloadTask) getSDownLoadTaskByFileDirPath(dirPath);
        if (task == null) {
            task = new HLSDownloadTask(videoUrl, dirPath, resolutionIndex);
            if (downloadTasks == null) {
                downloadTasks = new CopyOnWriteArrayList<SDownLoadTask>();
            }
            /**
             * 对任务的监听，状态的修改到下载表
             *
             * 监听里完成真正定状态了。
             */
            task.addHasDownInforListener(new BaseHasDownInforListener() {
                @Override
                public void connect(String url, String filePath, boolean isExistFile, SDownLoadTask sDownLoadTask) {
                    // Listeners are attached only when the task is new, so a reused task never
                    // gets a second one. Every callback looks up the row by filePath and writes
                    // nothing when no row exists.
                    super.connect(url, filePath, isExistFile, sDownLoadTask);
                    WhereBuilder whereBuilder = WhereBuilder.b("filePath", "=", filePath);
                    DownLoadFileInfor findfirst = DownInforDbHelper.getInstance().findFirstDataByCondition(DownLoadFileInfor.class, whereBuilder);
                    if (findfirst != null) {
                        KeyValue keyValue1 = new KeyValue("state", "1");
                        DownInforDbHelper.getInstance().updateData(DownLoadFileInfor.class, whereBuilder, keyValue1);
                    }
                }

                @Override
                public void failure(String url, String filePath, SDownLoadTask sDownLoadTask) {
                    super.failure(url, filePath, sDownLoadTask);
                    WhereBuilder whereBuilder = WhereBuilder.b("filePath", "=", filePath);
                    DownLoadFileInfor findfirst = DownInforDbHelper.getInstance().findFirstDataByCondition(DownLoadFileInfor.class, whereBuilder);
                    if (findfirst != null) {
                        // getPercent is a fraction, so 0.42 is stored as 42.0; state "3" marks the
                        // failure.
                        KeyValue keyValue2 = new KeyValue("size", sDownLoadTask.getFileLength());
                        KeyValue keyValue3 = new KeyValue("state", "3");
                        KeyValue keyValue4 = new KeyValue("percent", sDownLoadTask.getPercent() * 100);
                        DownInforDbHelper.getInstance().updateData(DownLoadFileInfor.class, whereBuilder, keyValue2, keyValue3, keyValue4);
                    }
                    // Removing the task frees the single running slot, so the dispatcher can start
                    // the next queued task.
                    removeTask(sDownLoadTask);
                }

                @Override
                public void complete(String url, String filePath, SDownLoadTask sDownLoadTask) {
                    super.complete(url, filePath, sDownLoadTask);
                    WhereBuilder whereBuilder = WhereBuilder.b("filePath", "=", filePath);
                    DownLoadFileInfor findfirst = DownInforDbHelper.getInstance().findFirstDataByCondition(DownLoadFileInfor.class, whereBuilder);
                    if (findfirst != null) {
                        String mResponseUrl = "http://127.0.0.1:8088" + sDownLoadTask.getLocalFilePath();
                        // Type "2" takes the record out of the type "1" counts used by isTASKFull
                        // and isExists.
                        KeyValue keyValue = new KeyValue("type", "2");
                        // The values are written in one update call, so type, URL, size, state and
                        // percent change together.
                        KeyValue keyValue0 = new KeyValue("requestURL", mResponseUrl);
                        KeyValue keyValue2 = new KeyValue("size", sDownLoadTask.getFileLength());
                        KeyValue keyValue3 = new KeyValue("state", "2");
                        KeyValue keyValue4 = new KeyValue("percent", sDownLoadTask.getPercent() * 100);
                        // 移动到完成列表中
                        DownInforDbHelper.getInstance().updateData(DownLoadFileInfor.class, whereBuilder, keyValue, keyValue2, keyValue3, keyValue0, keyValue4);

                        //给课弹发送课下载完成消息
                        String knowledgeId = findfirst.getKnowledgeId();
                        // HLS completion posts event code 7 with an EventObjct that carries the
                        // knowledge id; file completion posts code 13 with the bare id, and
                        // subscribers tell them apart by code.
                        EventBus.getDefault().post(new BaseEvent(7, new EventObjct(knowledgeId, "")));

                        // The toast goes through mHandler so it is shown on the main thread.
                        Message msg = mHandler.obtainMessage();
                        msg.what = 1;
                        msg.obj = findfirst.getKnowledgeName();
                        mHandler.sendMessage(msg);
                    }
                    // removeTask runs even when no row was found, so the slot is always released
                    // on completion.
                    removeTask(sDownLoadTask);
                }

                @Override
                public void cancel(String url, String filePath, SDownLoadTask sDownLoadTask) {
                    super.cancel(url, filePath, sDownLoadTask);
                    WhereBuilder whereBuilder = WhereBuilder.b("filePath", "=", filePath);
                    DownLoadFileInfor findfirst = DownInforDbHelper.getInstance().findFirstDataByCondition(DownLoadFileInfor.class, whereBuilder);
                    if (findfirst != null) {
                        KeyValue keyValue2 = new KeyValue("size", sDownLoadTask.getFileLength());
                        // Cancel writes state "2" but leaves type "1", so the row still counts as
                        // unfinished in isTASKFull and isExists.
                        KeyValue keyValue3 = new KeyValue("state", "2");
                        KeyValue keyValue4 = new KeyValue("percent", sDownLoadTask.getPercent() * 100);
                        DownInforDbHelper.getInstance().updateData(DownLoadFileInfor.class, whereBuilder, keyValue2, keyValue3, keyValue4);
                    }
                    removeTask(sDownLoadTask);
                }
            });
        }
        // -6 is set on both new and reused tasks before queueing; getDownLoadingCount counts every
        // state except -4, so this task is counted.
        task.setState(-6);
        // Saved progress is looked up by videoFileURL rather than filePath; a stored percent of 42
        // becomes 0.42 on the task, and the saved size is restored too.
        WhereBuilder task_whereBuilder = WhereBuilder.b("videoFileURL", "=", videoUrl);
        DownLoadFileInfor task_findfirst = DownInforDbHelper.getInstance().findFirstDataByCondition(DownLoadFileInfor.class, task_whereBuilder);

        if (task_findfirst != null) {
            task.setPercent(task_findfirst.getPercent() / 100f);
            task.setFileLength(task_findfirst.getSize());
        }
        // addTask removes any task already registered for the same path, which for a reused task
        // is this same object, and then requeues it.
        return addTask(task);
    }

    /**
     * 添加单个文件类型的下载
     *
     * @param url
     * @param dirPath
     */
    public boolean downloadFile(final String url, final String dirPath) {
        // Same reuse rule as downloadHLS; the cast assumes any task under dirPath is a
        // FileDownloadTask.
        FileDownloadTask task = (FileDownloadTask) getSDownLoadTaskByFileDirPath(dirPath);
        if (task == null) {
            task = new FileDownloadTask(url, dirPath);
            if (downloadTasks == null) {
                downloadTasks = new CopyOnWriteArrayList<SDownLoadTask>();
            }
            task.addHasDownInforListener(new BaseHasDownInforListener() {
                @Override
                public void onProgressChange(String url, String dirPath, float progress, SDownLoadTask sDownLoadTask) {
                    super.onProgressChange(url, dirPath, progress, sDownLoadTask);
                    // Only the callback with progress exactly 0 touches the database; it records
                    // the size once when the transfer begins.
                    if (progress == 0) {
                        WhereBuilder whereBuilder = WhereBuilder.b("filePath", "=", dirPath);
                        DownLoadFileInfor findfirst = DownInforDbHelper.getInstance().findFirstDataByCondition(DownLoadFileInfor.class, whereBuilder);
                        if (findfirst != null) {
                            findfirst.setSize(sDownLoadTask.getFileLength());
                            // updateData writes only the named columns from the entity; state and
                            // percent are written back as they were read, and size takes the
                            // task's file length.
                            DownInforDbHelper.getInstance().updateData(findfirst, "state", "size", "percent");
                        }
                    }
                }

                @Override
                public void connect(String url, String filePath, boolean isExistFile, SDownLoadTask sDownLoadTask) {
                    super.connect(url, filePath, isExistFile, sDownLoadTask);
                    WhereBuilder whereBuilder = WhereBuilder.b("filePath", "=", filePath);
                    DownLoadFileInfor findfirst = DownInforDbHelper.getInstance().findFirstDataByCondition(DownLoadFileInfor.class, whereBuilder);
                    if (findfirst != null) {
                        // The entity is changed in memory, but only the listed "state" column is
                        // written, so the row's state becomes "1".
                        findfirst.setState("1");
                        findfirst.setSize(sDownLoadTask.getFileLength());
                        DownInforDbHelper.getInstance().updateData(findfirst, "state");

                    }
                }

                @Override
                public void failure(String url, String filePath, SDownLoadTask sDownLoadTask) {
                    super.failure(url, filePath, sDownLoadTask);
                    WhereBuilder whereBuilder = WhereBuilder.b("filePath", "=", filePath);
                    DownLoadFileInfor findfirst = DownInforDbHelper.getInstance().findFirstDataByCondition(DownLoadFileInfor.class, whereBuilder);
                    if (findfirst != null) {
                        findfirst.setState("3");
                        findfirst.setSize(sDownLoadTask.getFileLength());
                        // The int cast truncates, e.g. a fraction of 0.429 is stored as 42.
                        findfirst.setPercent((int) (sDownLoadTask.getPercent() * 100));
                        DownInforDbHelper.getInstance().updateData(findfirst, "state", "size", "percent");
                    }
                    removeTask(sDownLoadTask);
                }

                @Override
                public void complete(String url, String filePath, SDownLoadTask sDownLoadTask) {
                    super.complete(url, filePath, sDownLoadTask);
                    WhereBuilder whereBuilder = WhereBuilder.b("filePath", "=", filePath);
                    DownLoadFileInfor findfirst = DownInforDbHelper.getInstance().findFirstDataByCondition(DownLoadFileInfor.class, whereBuilder);
                    if (findfirst != null) {
                        // Same loopback URL rule as the HLS listener; type "2" takes the row out
                        // of the unfinished counts.
                        String mResponseUrl = "http://127.0.0.1:8088" + sDownLoadTask.getLocalFilePath();
                        findfirst.setState("2");
                        findfirst.setType("2");
                        findfirst.setRequestURL(mResponseUrl);
                        findfirst.setSize(sDownLoadTask.getFileLength());
                        findfirst.setPercent((int) (sDownLoadTask.getPercent() * 100));
                        DownInforDbHelper.getInstance().updateData(findfirst, "requestURL", "type", "state", "size", "percent");
                        //给课弹发送课下载完成消息
                        String knowledgeId = findfirst.getKnowledgeId();
                        // Event code 13 carries the knowledge id as a plain value, unlike the HLS
                        // code 7 event.
                        EventBus.getDefault().post(new BaseEvent(13, knowledgeId));


                        Message msg = mHandler.obtainMessage();
                        msg.what = 1;
                        msg.obj = findfirst.getKnowledgeName();
                        mHandler.sendMessage(msg);
                    }
                    // The slot is freed whether or not a matching row existed.
                    removeTask(sDownLoadTask);
                }

                @Override
                public void cancel(String url, String filePath, SDownLoadTask sDownLoadTask) {
                    super.cancel(url, filePath, sDownLoadTask);
                    WhereBuilder whereBuilder = WhereBuilder.b("filePath", "=", filePath);
                    DownLoadFileInfor findfirst = DownInforDbHelper.getInstance().findFirstDataByCondition(DownLoadFileInfor.class, whereBuilder);
                    if (findfirst != null) {
                        findfirst.setState("2");
                        findfirst.setSize(sDownLoadTask.getFileLength());
                        findfirst.setPercent((int) (sDownLoadTask.getPercent() * 100));
                        // Cancel keeps type "1" and sets state "2", the same values the
                        // constructor gives to interrupted rows.
                        DownInforDbHelper.getInstance().updateData(findfirst, "state", "size", "percent");
                    }
                    removeTask(sDownLoadTask);
                }
            });
        }
        // Same -6 marker as the HLS path, so the task counts in getDownLoadingCount.
        task.setState(-6);
        return addTask(task);
    }

    /**
     * 为目标地址dirPath文件添加新的下载任务
     * 任务已安放到等待队列中
     *
     * @return true:任务添加成功; false:添加失败
     */
    private boolean addTask(SDownLoadTask task) {
        // Any task already registered for the same directory path is cleared from all three
        // collections first, so each path appears at most once in downloadTasks.
        try {
            if (task != null) {
                SDownLoadTask sDownLoadTaskByFileDirPath = getSDownLoadTaskByFileDirPath(task.getFileDirPath());
                if (sDownLoadTaskByFileDirPath != null) {
                    removeTask(sDownLoadTaskByFileDirPath);
                }
            }
            downloadTasks.add(task);
            // The task is in downloadTasks before the queue add. If the queue already holds 100
            // tasks, add throws, and the catch makes the method return false.
            return arrayBlockingQueue.add(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 列表是否已满
     *
     * @return 满了：true; 没有：false
     */
    public boolean isTASKFull() {
        // True when five or more in-memory tasks are in a state other than -4, or when five or
        // more type "1" rows exist. For example, 3 tasks in memory with 5 unfinished rows still
        // returns true.
        if (getDownLoadingCount() >= MAX_TASK) {
            return true;
        }
        WhereBuilder whereBuilder = WhereBuilder.b("type", "=", "1");
        List<DownLoadBeen> unfinished = DownInforDbHelper.getInstance().findDownLoadBeenByCondition(DownLoadFileInfor.class, whereBuilder);
        return unfinished.size() >= MAX_TASK;
    }

    /**
     * A path that already has a task returns false before the limits are checked, so re-adding an
     * existing download is never blocked.
     */
    public boolean isTASKFull(String filePath) {
        LogUtils.d(TAG, "isTASKFull filePath = " + filePath);
        SDownLoadTask sDownLoadTaskByFileDirPath = getSDownLoadTaskByFileDirPath(filePath);
        if (sDownLoadTaskByFileDirPath != null) {
            return false;
        }
        if (getDownLoadingCount() >= MAX_TASK) {
            return true;
        }
        WhereBuilder whereBuilder = WhereBuilder.b("type", "=", "1");
        List<DownLoadBeen> unfinished = DownInforDbHelper.getInstance().findDownLoadBeenByCondition(DownLoadFileInfor.class, whereBuilder);
        return unfinished.size() >= MAX_TASK;
    }

    /**
     * Same rule keyed on the request URL instead of the path.
     */
    public boolean isTASKFullFile(String requestURL) {
        LogUtils.d(TAG, "isTASKFull requestURL = " + requestURL);
        SDownLoadTask sDownLoadTaskByRequestURL = getSDownLoadTaskByRequestURL(requestURL);
        if (sDownLoadTaskByRequestURL != null) {
            return false;
        }
        if (getDownLoadingCount() >= MAX_TASK) {
            return true;
        }
        WhereBuilder whereBuilder = WhereBuilder.b("type", "=", "1");
        List<DownLoadBeen> unfinished = DownInforDbHelper.getInstance().findDownLoadBeenByCondition(DownLoadFileInfor.class, whereBuilder);
        return unfinished.size() >= MAX_TASK;
    }

    /**
     * An unfinished row for this course, chapter and knowledge returns false first; otherwise the
     * same two limits apply.
     */
    public boolean isTASKFull(String courseId, String capterId, String knowledgeId) {
        if (isExists(courseId, capterId, knowledgeId)) {
            return false;
        }
        if (getDownLoadingCount() >= MAX_TASK) {
            return true;
        }
        WhereBuilder whereBuilder = WhereBuilder.b("type", "=", "1");
        List<DownLoadBeen> unfinished = DownInforDbHelper.getInstance().findDownLoadBeenByCondition(DownLoadFileInfor.class, whereBuilder);
        return unfinished.size() >= MAX_TASK;
    }

    /**
     * Tasks stay in downloadTasks until removeTask or deleteTaskByFileDirPath, so only state -4
     * keeps a listed task out of the count.
     */
    public int getDownLoadingCount() {
        int count = 0;
        for (SDownLoadTask downLoadTask : downloadTasks) {
            if (downLoadTask.getState() != -4) {
                ++count;
            }
        }
        return count;
    }

    /**
     * Only type "1" rows match, so a finished (type "2") record returns false here.
     */
    public boolean isExists(String courseId, String capterId, String knowledgeId) {
        WhereBuilder whereBuilder = WhereBuilder.b("type", "=", "1");
        whereBuilder.and(WhereBuilder.b("courseId", "=", courseId));
        whereBuilder.and(WhereBuilder.b("capterId", "=", capterId));
        whereBuilder.and(WhereBuilder.b("knowledgeId", "=", knowledgeId));

        List<DownLoadBeen> unfinished = DownInforDbHelper.getInstance().findDownLoadBeenByCondition(DownLoadFileInfor.class, whereBuilder);
        if (unfinished.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Removing an element that is not present does nothing, so calling this for a task already
     * partly removed is harmless. downloadTasks goes first, so lookups stop finding the task at
     * once.
     */
    private void removeTask(SDownLoadTask sDownLoadTask) {
        downloadTasks.remove(sDownLoadTask);
        arrayBlockingQueue.remove(sDownLoadTask);
        runningTasks.remove(sDownLoadTask);
    }

    /**
     * 取消dirPath指向本地的下载。
     * <p>
     * 同时清除任务的运行列表、进短队列中存储的任务。
     */
    public void cancel(String dirPath) {
        // An unknown or empty path does nothing. Otherwise the task is cancelled and released,
        // dropped from all three collections, and released again.
        SDownLoadTask sDownLoadTaskByFileDirPath = getSDownLoadTaskByFileDirPath(dirPath);
        if (sDownLoadTaskByFileDirPath != null) {
            LogUtils.e("cancle", "cancel:------- " + dirPath);
            sDownLoadTaskByFileDirPath.cancel();
            sDownLoadTaskByFileDirPath.release();
            removeTask(sDownLoadTaskByFileDirPath);
            sDownLoadTaskByFileDirPath.release();
            System.gc();
        }
    }

    /**
     * 将指定路径的任务从下载列表中移除
     */
    public void deleteTaskByFileDirPath(String dirPath) {
        // Unlike removeTask, this leaves the task in the queue and in the running list; it only
        // stops lookups and counts from seeing it.
        SDownLoadTask sDownLoadTaskByFileDirPath = getSDownLoadTaskByFileDirPath(dirPath);
        if (sDownLoadTaskByFileDirPath != null) {
            downloadTasks.remove(sDownLoadTaskByFileDirPath);
        }
    }

    /**
     * 根据参数列名称和参数获取下载文件信息实体类
     *
     * @param columnNames 列名称
     * @param parameter   参数
     * @return 第一条匹配记录对应的实体类，没有记录时为null
     */
    public DownLoadBeen downed(String columnNames, String parameter) {
        // The column name goes straight into the where clause, and the first matching row is
        // turned into a DownLoadBeen; no match returns null.
        WhereBuilder whereBuilder = WhereBuilder.b(columnNames, "=", parameter);
        List<DownLoadFileInfor> findfirst = DownInforDbHelper.getInstance().findDataByCondition(DownLoadFileInfor.class, whereBuilder);
        if (findfirst != null && findfirst.size() != 0) {
            DownLoadFileInfor s0 = findfirst.get(0);
            DownLoadBeen s = new DownLoadBeen(s0.getCourseName(), s0.getFilePath(), s0.getKnowledgeName(),
                    s0.getSize(), s0.getRequestURL(), s0.getPercent(), s0.getState(), s0.getCourseId(), s0.getCapterId(), s0.getCover(), s0.getKnowledgeId(), s0.getTotleTime(), s0.getFileType(), s0.getVideoFileURL());
            // Type is not a constructor argument, so it is copied after construction.
            s.setType(s0.getType());
            return s;
        }
        return null;
    }

    /**
     * Collects the knowledge id of every row that matches the caller's condition, in query order
     * with duplicates kept; no match gives an empty list, never null.
     */
    public CopyOnWriteArrayList<String> downedKnowledgeId(WhereBuilder whereBuilder) {
        CopyOnWriteArrayList<String> strings = new CopyOnWriteArrayList<>();
        List<DownLoadFileInfor> findfirst = DownInforDbHelper.getInstance().findDataByCondition(DownLoadFileInfor.class, whereBuilder);
        if (findfirst != null && findfirst.size() != 0) {
            for (DownLoadFileInfor s : findfirst) {
                strings.add(s.getKnowledgeId());
            }
            LogUtils.e(TAG, "条件：" + whereBuilder.toString() + "\n个数1：" + findfirst.size() + "\n个数2：" + strings.size());
        }
        return strings;
    }
}
