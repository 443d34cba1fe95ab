/*
 * Feeds a RecyclerView that lists offline course downloads, with three kinds of row: a full-height
 * placeholder when the list is empty, an in-progress row for a single file, and a finished row
 * that sums up a whole course. Binding an in-progress row reads its database record and its live
 * download task, copies the task's state into the list item, and attaches a listener. That
 * listener keeps updating the same row until the holder is rebound or the file finishes. Finished
 * rows get their file count and total size from an aggregate SQL query per course. When a file
 * completes, its record is marked finished and the item is moved so each course keeps one finished
 * entry, then the whole list is refreshed through the adapter's handler.
 */
package io.dcloud.H57C6F73B.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.dcloud.H57C6F73B.R;
import io.dcloud.H57C6F73B.dbutil.DownInforDbHelper;
import io.dcloud.H57C6F73B.dbutil.DownLoadFileInfor;
import io.dcloud.H57C6F73B.download.BaseHasDownInforListener;
import io.dcloud.H57C6F73B.download.DownLoadBeen;
import io.dcloud.H57C6F73B.download.DownloadManager;
import io.dcloud.H57C6F73B.download.SDownLoadTask;
import io.dcloud.H57C6F73B.utils.BaseUtil;
import io.dcloud.H57C6F73B.utils.FastClick;
import io.dcloud.H57C6F73B.utils.FileUtils;
import io.dcloud.H57C6F73B.utils.LogUtils;
import io.dcloud.H57C6F73B.utils.ToastNoRepeatUtil;
import io.dcloud.H57C6F73B.x5video.APPAplication;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;

public class MyDownLoadListRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private String TAG = "MyDownLoadListRecycleAdapter";
    private Activity mContext;
    /**
     * Backing list; the constructor replaces it with the caller's list, so the caller and the
     * adapter share one instance and changes either side makes show after a refresh.
     */
    private CopyOnWriteArrayList<DownLoadBeen> objects = new CopyOnWriteArrayList();
    /**
     * Built with the no-argument Handler constructor, so it runs posted work on the looper of the
     * thread that creates the adapter; download callbacks route their view updates through it.
     */
    private Handler mHandler = new MyHandle();
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private final int TYPEDOWNING = 0;
    private final int TYPEDOWNED = 1;
    private final int EMPTY = 2;
    /**
     * Pixel height given to the empty placeholder so it can fill the list area.
     */
    private int height;

    public MyDownLoadListRecycleAdapter(Activity context, CopyOnWriteArrayList<DownLoadBeen> objects, int height) {
        this.mContext = context;
        // Clears only the field's initial empty list, which the next line discards; the caller's
        // list is not touched.
        this.objects.clear();
        this.objects = objects;
        this.height = height;
    }

    /**
     * Returns the live list itself, so edits by the caller change what the adapter shows on its
     * next refresh.
     */
    public CopyOnWriteArrayList<DownLoadBeen> getObjects() {
        return objects;
    }

    /**
     * True when there are no items; getItemCount still reports one row in that case so the
     * placeholder can be drawn.
     */
    public boolean isEmpty() {
        return objects.size() == 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LogUtils.d(TAG, "onCreateViewHolder: viewType = " + viewType);
        if (viewType == EMPTY) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.listitem_empty, viewGroup, false);
            return new ViewHolderEmpty(view);
        } else if (viewType == TYPEDOWNING) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_download_course_list_downing, viewGroup, false);
            return new ViewHolderDowing(view);
        } else if (viewType == TYPEDOWNED) {//已完成
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_download_course_list_downed, viewGroup, false);
            return new ViewHolderDowed(view);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        LogUtils.d(TAG, "onBindViewHolder: " + position);
        // Records the bound position on the row view; download callbacks and the pause button read
        // it back to check which item a reused holder shows now.
        viewHolder.itemView.setTag(R.id.tv_position, position);
        if (viewHolder instanceof ViewHolderEmpty) {
            ViewHolderEmpty holderEmpty = (ViewHolderEmpty) viewHolder;
            holderEmpty.item_empty_textview1.setText("去下载你要学习的微课吧");
            holderEmpty.item_empty_textview2.setText("在课程详情页或者任务页面点击离线下载按钮进行下载");
            // Uses the height passed to the constructor so the placeholder fills that space.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            holderEmpty.item_empty_ln.setLayoutParams(params);

            // Returning true consumes every touch on the placeholder, so no click gets past it.
            holderEmpty.itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        } else if (viewHolder instanceof ViewHolderDowing) {
            // Binding errors are logged and swallowed, and the row keeps whatever it showed
            // before.
            try {
                initializeViewsDowing(position, getItem(position), (ViewHolderDowing) viewHolder);
            } catch (Exception e) {
                e.printStackTrace();
            }catch (Error e){
                e.printStackTrace();
            }
        } else if (viewHolder instanceof ViewHolderDowed) {
            try {
                initializeViewsDowed(getItem(position), (ViewHolderDowed) viewHolder);
            } catch (Exception e) {
                e.printStackTrace();
            }catch (Error e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        LogUtils.d(TAG, "onViewRecycled: " + holder+ "holder.getPosition = "+holder.getPosition());
    }

    @Override
    public int getItemViewType(int position) {
        if (isEmpty())//如果是空的，显示空界面，防止其他item点击
            return EMPTY;
        // A null item, which comes from a position outside the list, is drawn as a finished row;
        // that row then binds nothing because initializeViewsDowed returns on null.
        DownLoadBeen downLoadBeen = getItem(position);
        if (downLoadBeen == null) {
            return TYPEDOWNED;
        } else if ("2".equals(downLoadBeen.getType())) // 1 表示課程沒有下載完成，2 已完成
            return TYPEDOWNED;
        else if ("1".equals(downLoadBeen.getType()))
            return TYPEDOWNING;
        else {//当下载状态是其他的时候显示已下载界面
            return TYPEDOWNED;
        }
    }

    public DownLoadBeen getItem(int position) {
        // Gives null instead of throwing for a negative position, an empty list or a position at
        // or past the end; for example position 3 in a three-item list gives null.
        if (position > -1 && !isEmpty() && position < objects.size()) {
            return objects.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        // Reports one row when the list is empty so the placeholder shows; for example zero items
        // gives 1, while five items gives 5.
        return objects.size() == 0 ? 1 : objects.size();
    }


    /**
     * Fills a finished row with course-level totals read from the database rather than the item's
     * own numbers.
     */
    private void initializeViewsDowed(DownLoadBeen mDownLoadBeen, ViewHolderDowed viewHolder) {
        if (mDownLoadBeen == null)
            return;
        // 单引号转义，避免拼接进SQL时破坏语句
        String courseId = String.valueOf(mDownLoadBeen.getCourseId()).replace("'", "''");
        // Selects only the finished records of this course, and SUM(size) and count(*) add them
        // up: two finished files of 10 MB and 5 MB give size 15 MB and count 2, shown as
        // "downloaded 2 micro-videos".
        StringBuilder stringBuilder = new StringBuilder(" where type='2' and courseId='" + courseId + "'");
        String sqlSub = "select courseName,cover, SUM(size), count(*),type ,courseId  from " + DownLoadFileInfor.class.getSimpleName();
        String sql = sqlSub + stringBuilder.toString();
        List<DownLoadBeen> downLoadFileInfors = DownInforDbHelper.getInstance().findDbDownLoadBeensAll(sql);
        // When the query returns no row, the item keeps the size and count it already had.
        if (downLoadFileInfors.size() > 0) {
            DownLoadBeen downLoadFileBeen = downLoadFileInfors.get(0);
            mDownLoadBeen.setSize(downLoadFileBeen.getSize());
            mDownLoadBeen.setCount(downLoadFileBeen.getCount());
        }
        viewHolder.item_download_list_tv_cousename.setText(mDownLoadBeen.getCoursename());
        viewHolder.item_download_list_tv_count.setText("已下载" + mDownLoadBeen.getCount() + "个微视");
        viewHolder.item_download_list_tv_size.setText(FileUtils.FormetFileSize(mDownLoadBeen.getSize()));
        BaseUtil.loadImgCircleCache(R.drawable.defalt_img, R.drawable.defalt_img, mDownLoadBeen.getImgUrl(), mContext, viewHolder.item_download_list_img);
    }

    /**
     * 只初始化布局里面需要变化的UI
     *
     * @param downLoadBeen
     * @param holderDowing
     */
    private void initializeViewsDowing(final int position, final DownLoadBeen downLoadBeen, final ViewHolderDowing holderDowing) {
        Log.d(TAG, "initializeViewsDowing: " + position);

        if (downLoadBeen == null)
            return;
        holderDowing.item_download_list_tv_cousename.setText(downLoadBeen.getCoursename());
        holderDowing.item_download_list_tv_name.setText(downLoadBeen.getName());
        BaseUtil.loadImgNoCache(R.drawable.defalt_img, R.drawable.defalt_img, downLoadBeen.getImgUrl(), mContext, holderDowing.item_download_list_img);
        // A size of 0 leaves the size text blank instead of showing a formatted zero.
        holderDowing.item_download_list_tv_size.setText(downLoadBeen.getSize() == 0 ? "" : FileUtils.FormetFileSize(downLoadBeen.getSize()));

        if (downLoadBeen != null) {
            // Detaches every UI listener from the task first, so a listener left by an earlier
            // binding of this holder stops writing into it before the new one is added below.
            SDownLoadTask sDownLoadTask = DownloadManager.getInstance().getSDownLoadTaskByFileDirPath(downLoadBeen.getPath());
            if (sDownLoadTask != null)
                sDownLoadTask.removeUIHasDownInforListenerALL();
            System.gc();
        }

        // The file's database record supplies its stored size and percent; without a record, the
        // row keeps only the name, cover and size set above and gets no state and no listener.
        WhereBuilder whereBuilder = WhereBuilder.b("videoFileURL", "=", downLoadBeen.getVideoFileURL());
        DownLoadFileInfor downLoadFileInfor = DownInforDbHelper.getInstance().findFirstDataByCondition(DownLoadFileInfor.class, whereBuilder);
        if (downLoadFileInfor == null)
            return;
        downLoadBeen.setSize(downLoadFileInfor.getSize());
        downLoadBeen.setPercent(downLoadFileInfor.getPercent());

        /**获取任务*/
        SDownLoadTask sDownLoadTask = DownloadManager.getInstance().getSDownLoadTaskByFileDirPath(downLoadBeen.getPath());
        // With no live task for this path, the row is shown as paused, with the stored percent.
        if (sDownLoadTask == null) {
            downLoadBeen.setState("2");
            initDataDownloading(downLoadBeen, holderDowing, position);
        } else {
            sDownLoadTask.removeUIHasDownInforListenerALL();
            // Length and percent now come from the live task and override the stored values read
            // above.
            downLoadBeen.setSize(sDownLoadTask.getFileLength());
            // getPercent is a fraction. Times 100 and cast to int, it fits the progress bar's
            // range of 0 to 100; for example 0.456 becomes 45.
            downLoadBeen.setPercent((int) (sDownLoadTask.getPercent() * 100));
            // Each task state code is copied into the item as a display state string and a type;
            // in this block only code -4 sets type "2" and count 1, which makes getItemViewType
            // draw the item as finished on the next refresh.
            if (sDownLoadTask.getState() == -6) {
                downLoadBeen.setState("4");
                downLoadBeen.setType("1");
            }
            if (sDownLoadTask.getState() == -4) {
                downLoadBeen.setState("2");
                downLoadBeen.setType("2");
                downLoadBeen.setCount(1);
            }
            if (sDownLoadTask.getState() == -5) {
                downLoadBeen.setState("5");
                downLoadBeen.setType("1");
            }
            if (sDownLoadTask.getState() == -1) {//正在下載
                downLoadBeen.setState("1");
                downLoadBeen.setType("1");
            }
            if (sDownLoadTask.getState() == -3) {//下载失败
                downLoadBeen.setState("3");
                downLoadBeen.setType("1");
            }
            if (sDownLoadTask.getState() == -2) {//取消
                downLoadBeen.setState("2");
                downLoadBeen.setType("1");
            }
            initDataDownloading(downLoadBeen, holderDowing, position);
            Log.d(TAG, "initializeViewsDowing: sDownLoadTask getState" + sDownLoadTask.getState());
            Log.d(TAG, "initializeViewsDowing: downLoadBeen getState " + downLoadBeen.getState());
            // The listener captures this item, holder and position, and every callback passes
            // through initDataDownloading, whose position check drops updates once the holder
            // shows another row.
            sDownLoadTask.addUIHasDownInforListener(new BaseHasDownInforListener() {
                @Override
                public void complete(String url, String dirPath, SDownLoadTask task) {
                    // Removes itself first, so a finished task no longer calls into this row.
                    task.removeUIHasDownInforListener(this);
                    if (downLoadBeen != null) {
                        downLoadBeen.setType("2");
                        downLoadBeen.setCount(1);
                        downLoadBeen.setSize(task.getFileLength());
                        downLoadBeen.setPercent((int) (sDownLoadTask.getPercent() * 100));
                        // The database record is marked finished before the list is rearranged, so
                        // the finished row's aggregate query already counts this file.
                        saveDownLoaded(task.getRequestURL(), task);
                        notifyDataDownLoaded(downLoadBeen, position);
                    }
                }

                @Override
                public void connect(String url, String dirPath, boolean isExistFile, SDownLoadTask task) {
                    if (downLoadBeen != null) {
                        // State "5" is the one displayed as "connecting to resource".
                        downLoadBeen.setState("5");
                        downLoadBeen.setSize(task.getFileLength());
                        downLoadBeen.setPercent((int) (sDownLoadTask.getPercent() * 100));
                    }
                    initDataDownloading(downLoadBeen, holderDowing, position);
                }

                @Override
                public void cancel(String url, String dirPath, SDownLoadTask task) {
                    if (downLoadBeen != null) {
                        downLoadBeen.setState("2");
                        downLoadBeen.setSize(sDownLoadTask.getFileLength());
                        downLoadBeen.setPercent((int) (sDownLoadTask.getPercent() * 100));
                    }
                    initDataDownloading(downLoadBeen, holderDowing, position);
                }

                @Override
                public void failure(String url, String dirPath, SDownLoadTask task) {
                    if (downLoadBeen != null) {
                        downLoadBeen.setState("3");
                        downLoadBeen.setSize(sDownLoadTask.getFileLength());
                        downLoadBeen.setPercent((int) (sDownLoadTask.getPercent() * 100));
                    }
                    initDataDownloading(downLoadBeen, holderDowing, position);
                }

                @Override
                public void onProgressChange(String url, String dirPath, float percent, SDownLoadTask task) {
                    if (downLoadBeen != null) {
                        // Progress forces the item back to the downloading state, so a row shown
                        // as waiting or connecting switches to the percent display.
                        downLoadBeen.setType("1");
                        downLoadBeen.setState("1");
                        downLoadBeen.setSize(task.getFileLength());
                        downLoadBeen.setPercent((int) (task.getPercent() * 100));
                    }
                    initDataDownloading(downLoadBeen, holderDowing, position);
                }
            });
            Log.d(TAG, ":addUIHasDownInforListener: " + position);
        }
    }

    /**
     * 根据正在下载的状态现实
     *
     * @param holderDowing
     * @param downLoadBeen
     */
    private void initDataDownloading(final DownLoadBeen downLoadBeen, final ViewHolderDowing holderDowing, int position) {
        // Drops the update when the holder has since been bound to another position, for example a
        // listener captured for position 2 firing after the holder was reused for position 7.
        if (holderDowing.itemView.getTag(R.id.tv_position) != null && !((int) holderDowing.itemView.getTag(R.id.tv_position) == position)) {
            return;
        }
        try {
            // A second check by file path: the item now at the tagged position must be this same
            // download; a null tag or null item throws and is caught below.
            if (!getItem((int) holderDowing.itemView.getTag(R.id.tv_position)).getPath().equals(downLoadBeen.getPath())) {
                return;
            }
            // The view changes run on the handler's looper thread, whichever thread the callback
            // arrived on.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    LogUtils.d(TAG, "flush data in View ; state = " + downLoadBeen.getState());
                    // Each state below picks the icon, text colour and label; a state outside "1"
                    // to "5" only makes the button visible and leaves everything else as it was.
                    holderDowing.item_download_list_img_pause.setVisibility(View.VISIBLE);
                    // State "1" shows yellow percent text and the pause icon; for example percent
                    // 45 shows "45%" and fills the bar to 45 of 100.
                    if ("1".equals(downLoadBeen.getState())) {
                        holderDowing.item_download_list_tv_state.setTextColor(mContext.getResources().getColor(R.color.yellow));
                        holderDowing.item_download_list_img_pause.setImageResource(R.drawable.download_pause);
                        holderDowing.item_download_list_tv_size.setVisibility(View.VISIBLE);
                        holderDowing.item_download_list_tv_size.setText(downLoadBeen.getSize() == 0 ? "" : FileUtils.FormetFileSize(downLoadBeen.getSize()));
                        holderDowing.item_download_list_tv_state.setText(downLoadBeen.getPercent() + "%");
                        holderDowing.item_download_list_tv_progressbar.setProgress(downLoadBeen.getPercent());
                    } else if ("2".equals(downLoadBeen.getState())) {
                        holderDowing.item_download_list_tv_size.setVisibility(View.VISIBLE);
                        holderDowing.item_download_list_tv_size.setText(downLoadBeen.getSize() == 0 ? "" : FileUtils.FormetFileSize(downLoadBeen.getSize()));
                        holderDowing.item_download_list_tv_state.setTextColor(mContext.getResources().getColor(R.color.hui1));
                        holderDowing.item_download_list_tv_state.setText("已暂停");
                        holderDowing.item_download_list_img_pause.setImageResource(R.drawable.download);
                        holderDowing.item_download_list_tv_progressbar.setProgress(downLoadBeen.getPercent());
                    } else if ("3".equals(downLoadBeen.getState())) {
                        holderDowing.item_download_list_tv_size.setVisibility(View.VISIBLE);
                        holderDowing.item_download_list_tv_size.setText(downLoadBeen.getSize() == 0 ? "" : FileUtils.FormetFileSize(downLoadBeen.getSize()));
                        holderDowing.item_download_list_img_pause.setImageResource(R.drawable.download);
                        holderDowing.item_download_list_tv_state.setTextColor(mContext.getResources().getColor(R.color.hui1));
                        holderDowing.item_download_list_tv_state.setText("下载失败，点击重试");
                        holderDowing.item_download_list_tv_progressbar.setProgress(downLoadBeen.getPercent());
                    } else if ("4".equals(downLoadBeen.getState())) {
                        holderDowing.item_download_list_tv_size.setVisibility(View.VISIBLE);
                        holderDowing.item_download_list_tv_size.setText(downLoadBeen.getSize() == 0 ? "" : FileUtils.FormetFileSize(downLoadBeen.getSize()));
                        holderDowing.item_download_list_img_pause.setImageResource(R.drawable.download);
                        holderDowing.item_download_list_tv_state.setTextColor(mContext.getResources().getColor(R.color.hui1));
                        holderDowing.item_download_list_tv_state.setText("等待中");
                        holderDowing.item_download_list_tv_progressbar.setProgress(downLoadBeen.getPercent());
                    } else if ("5".equals(downLoadBeen.getState())) {
                        holderDowing.item_download_list_tv_size.setVisibility(View.VISIBLE);
                        holderDowing.item_download_list_tv_size.setText(downLoadBeen.getSize() == 0 ? "" : FileUtils.FormetFileSize(downLoadBeen.getSize()));
                        holderDowing.item_download_list_img_pause.setImageResource(R.drawable.download_pause);
                        holderDowing.item_download_list_tv_state.setTextColor(mContext.getResources().getColor(R.color.hui1));
                        holderDowing.item_download_list_tv_state.setText("正在连接资源");
                        holderDowing.item_download_list_tv_progressbar.setProgress(downLoadBeen.getPercent());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存下載完成後的記錄
     *
     * @param videoFileURL
     * @param sDownLoadTask
     */
    private void saveDownLoaded(String videoFileURL, SDownLoadTask sDownLoadTask) {
        // Finds the record whose videoFileURL equals the task's request URL; if none matches,
        // nothing is written.
        WhereBuilder whereBuilder = WhereBuilder.b("videoFileURL", "=", videoFileURL);
        DownLoadFileInfor downLoadFileInfor = DownInforDbHelper.getInstance().findFirstDataByCondition(DownLoadFileInfor.class, whereBuilder);
        if (downLoadFileInfor != null) {
            String localFilePath = sDownLoadTask.getLocalFilePath();
            // The new requestURL is the local file path appended to a fixed local HTTP origin.
            String url = "http://127.0.0.1:8088" + localFilePath;
            KeyValue keyValue_TYPE = new KeyValue("type", "2");
            KeyValue keyValue_REQUEST = new KeyValue("requestURL", url);
            KeyValue keyValue_SIZE = new KeyValue("size", sDownLoadTask.getFileLength());
            KeyValue keyValue_STATE = new KeyValue("state", "2");
            // Sets type and state to "2" along with the final length, so the finished-course query
            // in initializeViewsDowed includes this record.
            DownInforDbHelper.getInstance().updateData(DownLoadFileInfor.class, whereBuilder, keyValue_TYPE, keyValue_SIZE, keyValue_STATE, keyValue_REQUEST);
        }
    }


    /**
     * 继续下载
     *
     * @param mDownLoadBeen
     */
    private void continueDownload(final DownLoadBeen mDownLoadBeen, final ViewHolderDowing holderDowing) {
        // An existing task is resumed in place; otherwise a new task is started from the stored
        // record.
        SDownLoadTask sDownLoadTask = DownloadManager.getInstance().getSDownLoadTaskByFileDirPath(mDownLoadBeen.getPath());
        if (sDownLoadTask != null) {
            sDownLoadTask.startDownload();//恢复任务
        } else {
            WhereBuilder whereBuilder = WhereBuilder.b("videoFileURL", "=", mDownLoadBeen.getVideoFileURL());
            final DownLoadFileInfor downLoadFileInfor = DownInforDbHelper.getInstance().findFirstDataByCondition(DownLoadFileInfor.class, whereBuilder);
            // Without a record there is nothing to restart from, so the item is set to the failed
            // state, the row shows a retry hint, and a failure toast appears.
            if (downLoadFileInfor == null) {
                mDownLoadBeen.setState("3");
                holderDowing.item_download_list_tv_size.setVisibility(View.VISIBLE);
                holderDowing.item_download_list_img_pause.setImageResource(R.drawable.download);
                holderDowing.item_download_list_tv_state.setTextColor(mContext.getResources().getColor(R.color.hui1));
                holderDowing.item_download_list_tv_state.setText("点击重试");
                ToastNoRepeatUtil.showToast(mContext, "下载失败");
            } else {
                /**新建任务执行下载*/
                downLoadFileInfor.setState("4");//正常创建新任务
                // The record is saved as waiting before the download call, so the database already
                // shows state "4" when the new task begins.
                DownInforDbHelper.getInstance().saveOrUpdate(downLoadFileInfor);
                mDownLoadBeen.setState("4");
                // Items with file type "ts" go through the HLS downloader; any other file type
                // uses the plain file download.
                if ("ts".equals(mDownLoadBeen.getFileType())) {
                    DownloadManager.getInstance().downloadHLS(mDownLoadBeen.getVideoFileURL(), mDownLoadBeen.getPath(), 0);
                } else {
                    DownloadManager.getInstance().downloadFile(mDownLoadBeen.getVideoFileURL(), mDownLoadBeen.getPath());
                }
            }
        }
    }

    /**
     * Moves a completed item into the finished part of the list and schedules a full refresh.
     */
    public void notifyDataDownLoaded(DownLoadBeen downLoadBeen, int position) {
        LogUtils.d(TAG, "notifyDataDownLoaded downLoadBeen = " + downLoadBeen);
        // Locked on the list so that concurrent completions cannot interleave their remove, scan
        // and add steps.
        synchronized (objects) {
            // The item leaves its place among the in-progress rows and is added back at the end
            // only if no finished item of the same course is present, so each course shows one
            // finished row; if course 7 already has one, a second finished file of course 7 just
            // leaves the list and is counted by that row's query.
            objects.remove(downLoadBeen);
            boolean isIn = false;
            for (DownLoadBeen downLoadBeen1 : objects) {
                if ("2".equals(downLoadBeen1.getType()) && downLoadBeen1.getCourseId().equals(downLoadBeen.getCourseId()))
                    isIn = true;
            }
            if (!isIn)
                objects.add(downLoadBeen);
            try {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.d(TAG, "notifyDataSetChanged");
                        // The full refresh rebinds every row, which also redraws the completed
                        // item with the finished layout because its type is now "2".
                        notifyDataSetChanged();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Refreshes the whole list on a message whose what is 2; it ignores other messages.
     */
    public class MyHandle extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2) {
                LogUtils.d(TAG, "Handler notifyDataSetChanged");
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Holder for an in-progress row; its pause button listener is set once here and looks up its
     * item on each tap.
     */
    class ViewHolderDowing extends RecyclerView.ViewHolder {
        private TextView item_download_list_tv_name, item_download_list_tv_cousename;
        private ImageView item_download_list_img, item_download_list_img_pause;
        private TextView item_download_list_tv_state, item_download_list_tv_size;
        private ProgressBar item_download_list_tv_progressbar;

        public ViewHolderDowing(View itemView) {
            super(itemView);
            item_download_list_tv_name = itemView.findViewById(R.id.item_download_list_tv_name);
            item_download_list_tv_cousename = itemView.findViewById(R.id.item_download_list_tv_cousename);
            item_download_list_img = itemView.findViewById(R.id.item_download_list_img);

            item_download_list_img_pause = itemView.findViewById(R.id.item_download_list_img_pause);

            item_download_list_tv_state = itemView.findViewById(R.id.item_download_list_tv_state);
            item_download_list_tv_size = itemView.findViewById(R.id.item_download_list_tv_size);
            item_download_list_tv_progressbar = itemView.findViewById(R.id.item_download_list_tv_progressbar);
            // Matches the 0 to 100 percent values written into the items.
            item_download_list_tv_progressbar.setMax(100);
            item_download_list_img_pause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Ignores taps that FastClick judges to come too soon after the previous one.
                    if (FastClick.isFastClick()) {
                        return;
                    }
                    // Reads the item through the bound position tag, so a reused holder acts on
                    // the row it currently shows.
                    DownLoadBeen obj = getItem((Integer) ViewHolderDowing.this.itemView.getTag(R.id.tv_position));
                    if (!BaseUtil.isConnect(APPAplication.getInstance())) {
                        ToastNoRepeatUtil.showToast(APPAplication.getInstance(), "请检查网络");
                        return;
                    }
                    // Only unfinished items react: paused ("2") or failed ("3") ones resume, and
                    // any other state is cancelled and shown as paused.
                    if (obj != null && !"2".equals(obj.getType())) {
                        if ("2".equals(obj.getState()) || "3".equals(obj.getState())) {
                            obj.setState("4");
                            // Shows the label at once instead of waiting for a task callback.
                            ViewHolderDowing.this.item_download_list_tv_state.setText("等待中");//主动控制的时候立即显示界面
                            continueDownload(obj, ViewHolderDowing.this);
                        } else {
                            DownloadManager.getInstance().cancel(obj.getPath());//暂停瞬间默认为未下载状态
                            obj.setState("2");
                        }
                        LogUtils.d(TAG, "notifyDataSetChanged");
                        // Rebinding makes initializeViewsDowing read the task's state again and
                        // attach a fresh listener.
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Holds the views of a finished-course row, filled by initializeViewsDowed.
     */
    class ViewHolderDowed extends RecyclerView.ViewHolder {
        public TextView item_download_list_tv_size, item_download_list_tv_cousename, item_download_list_tv_count;
        public ImageView item_download_list_img;

        public ViewHolderDowed(View itemView) {
            super(itemView);
            item_download_list_tv_size = itemView.findViewById(R.id.item_download_list_tv_size);
            item_download_list_tv_cousename = itemView.findViewById(R.id.item_download_list_tv_cousename);
            item_download_list_tv_count = itemView.findViewById(R.id.item_download_list_tv_count);
            item_download_list_img = itemView.findViewById(R.id.item_download_list_img);
        }
    }

    /**
     * Placeholder row; item_empty_ln receives the height set in onBindViewHolder.
     */
    class ViewHolderEmpty extends RecyclerView.ViewHolder {
        public TextView item_empty_textview1, item_empty_textview2;
        public RelativeLayout item_empty_ln;

        public ViewHolderEmpty(View itemView) {
            super(itemView);
            item_empty_ln = itemView.findViewById(R.id.item_empty_ln);
            item_empty_textview1 = itemView.findViewById(R.id.item_empty_textview1);
            item_empty_textview2 = itemView.findViewById(R.id.item_empty_textview2);
        }
    }
}
