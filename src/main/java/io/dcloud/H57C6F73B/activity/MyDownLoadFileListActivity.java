/*
 * Shows the downloaded media of one course, read from the local download database, and lets the
 * user play an item or delete a selection. onCreate wires the header and bottom-bar buttons with
 * findViewById, then setdata loads rows through getVideos and attaches the list adapter. Each
 * DownLoadBeen carries a check-state string shared with the adapter: "1" outside edit mode, "2" in
 * edit mode but unselected, "3" selected. After the user confirms, deleteVideo removes database
 * rows and folders on a worker thread, then posts a bus event and updates the list back on the UI
 * thread.
 */
package io.dcloud.H57C6F73B.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import io.dcloud.H57C6F73B.BaseActivity;
import io.dcloud.H57C6F73B.R;
import io.dcloud.H57C6F73B.adapter.MyDownLoadCusListAdapter;
import io.dcloud.H57C6F73B.been.BaseEvent;
import io.dcloud.H57C6F73B.been.EventObjct;
import io.dcloud.H57C6F73B.dalog.CommonButtonDialog;
import io.dcloud.H57C6F73B.dbutil.DownInforDbHelper;
import io.dcloud.H57C6F73B.dbutil.DownLoadFileInfor;
import io.dcloud.H57C6F73B.download.DownLoadBeen;
import io.dcloud.H57C6F73B.utils.BaseUtil;
import io.dcloud.H57C6F73B.utils.FastClick;
import io.dcloud.H57C6F73B.utils.FileUtils;
import io.dcloud.H57C6F73B.utils.ToastNoRepeatUtil;
import io.dcloud.H57C6F73B.x5video.FullScreenActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.xutils.db.sqlite.WhereBuilder;

/**
 * 微视频下载的详情
 *
 */
public class MyDownLoadFileListActivity extends BaseActivity {

    private ListView download_listview;// 视频学习listveiw
    private MyDownLoadCusListAdapter myDownLoadListAdapter;// 视频学习的适配器
    private ImageView tv_top_back;
    private TextView tv_top_title, tv_top_right;
    private RelativeLayout tv_top_header;
    private LinearLayout cusdownload_ln_bottom;
    private View cusdownload_view_bottom;
    private TextView cusdownload_tv_all, cusdownload_tv_delete;
    /**
     * Read from the launching intent; courseId filters the database query and courseName becomes
     * the header title.
     */
    private String courseId, courseName;
    /**
     * Created on the first confirmed delete request and reused for later ones.
     */
    private CommonButtonDialog commonButtonDialog;
    /**
     * Backing list passed to the adapter; getVideos clears and refills this same list object
     * rather than assigning a new one.
     */
    private ArrayList<DownLoadBeen> objects = new ArrayList<DownLoadBeen>();
    /**
     * Sent to the player as the "pathkey" extra.
     */
    private String pathkey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cusdownload_list);
        setColor(this, getResources().getColor(R.color.them_blue));
        findViewById();
        setdata();
    }

    /**
     * 监听返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is consumed: it closes any progress dialog, finishes, and returns true
        // so the key is not handled again; other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelProgressDialog();
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 初始化布局
     */
    private void findViewById() {
        download_listview = findViewById(R.id.download_listview);
        courseId = getIntent().getStringExtra("courseId");
        courseName = getIntent().getStringExtra("courseName");
        tv_top_back = findViewById(R.id.tv_top_back);
        tv_top_title = findViewById(R.id.tv_top_title);
        tv_top_header = findViewById(R.id.tv_top_header);
        tv_top_right = findViewById(R.id.tv_top_right);
        cusdownload_ln_bottom = findViewById(R.id.cusdownload_ln_bottom);
        cusdownload_tv_all = findViewById(R.id.cusdownload_tv_all);
        cusdownload_tv_delete = findViewById(R.id.cusdownload_tv_delete);
        cusdownload_view_bottom = findViewById(R.id.cusdownload_view_bottom);
        // The tag of the right header button stores whether edit mode is on, and the click handler
        // casts it to boolean, so it has to be set here before any click.
        tv_top_right.setText("编辑");
        tv_top_right.setTag(false);
        tv_top_title.setText(courseName);
        tv_top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through onKeyDown so the header arrow behaves like the hardware back key;
                // the back branch never reads the event, so passing null is fine.
                onKeyDown(KeyEvent.KEYCODE_BACK, null);
            }
        });
        tv_top_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving edit mode hides the bottom bar, greys the delete label and returns every
                // item to state "1".
                if ((boolean) tv_top_right.getTag()) {
                    tv_top_right.setText("编辑");
                    tv_top_right.setTag(false);
                    // Select-all is off again, so the next edit mode starts with nothing selected.
                    cusdownload_tv_all.setTag(false);
                    cusdownload_tv_delete.setTextColor(getResources().getColor(R.color.qianhui1));
                    cusdownload_ln_bottom.setVisibility(View.GONE);
                    cusdownload_view_bottom.setVisibility(View.GONE);
                    // The views are reset even before the adapter exists; only the item states and
                    // the refresh need it.
                    if (myDownLoadListAdapter == null) {
                        return;
                    }
                    for (DownLoadBeen been : objects) {
                        been.setIsChecked("1");
                    }
                    myDownLoadListAdapter.notifyDataSetChanged();
                } else {
                    // Entering edit mode shows the bottom bar and puts every item into the
                    // unselected state "2".
                    tv_top_right.setText("取消");
                    tv_top_right.setTag(true);
                    cusdownload_ln_bottom.setVisibility(View.VISIBLE);
                    cusdownload_view_bottom.setVisibility(View.VISIBLE);
                    if (myDownLoadListAdapter == null) {
                        return;
                    }
                    for (DownLoadBeen been : objects) {
                        been.setIsChecked("2");
                    }
                    myDownLoadListAdapter.notifyDataSetChanged();
                }
            }
        });
        // Select-all flag: false means the next tap selects everything, true means the next tap
        // clears the selection.
        cusdownload_tv_all.setTag(false);
        cusdownload_tv_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When everything is already selected, the tap sets all items to "2" and greys
                // delete; otherwise it marks every item "3" and turns delete yellow.
                if ((boolean) cusdownload_tv_all.getTag()) {
                    for (DownLoadBeen been : objects) {
                        been.setIsChecked("2");
                    }
                    myDownLoadListAdapter.notifyDataSetChanged();
                    cusdownload_tv_all.setTag(false);
                    cusdownload_tv_delete.setTextColor(getResources().getColor(R.color.qianhui1));
                } else {
                    for (DownLoadBeen been : objects) {
                        been.setIsChecked("3");
                    }
                    myDownLoadListAdapter.notifyDataSetChanged();
                    cusdownload_tv_all.setTag(true);
                    cusdownload_tv_delete.setTextColor(getResources().getColor(R.color.yellow));
                }
            }
        });
        cusdownload_tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myDownLoadListAdapter == null) {
                    return;
                }
                // An empty list has nothing to delete, so no dialog is shown.
                if (objects.size() == 0) {
                    return;
                }
                // Scans the adapter's items for state "3"; with none selected, a hint toast is
                // shown and the confirmation dialog is not opened.
                boolean ischeck = false;
                for (DownLoadBeen been : myDownLoadListAdapter.getObjects()) {
                    if ("3".equals(been.getIsChecked())) {
                        ischeck = true;
                        break;
                    }
                }
                if (!ischeck) {
                    ToastNoRepeatUtil.showToast(MyDownLoadFileListActivity.this, "请选择要删除的微课");
                    return;
                }

                if (commonButtonDialog == null) {
                    commonButtonDialog = new CommonButtonDialog(MyDownLoadFileListActivity.this);
                }
                // The button listener is set on each delete tap, just before the dialog is shown.
                commonButtonDialog.setButtonListener(new CommonButtonDialog.OnButtonListener() {
                    @Override
                    public void onRightButtonClick(CommonButtonDialog dialog) {
                        // Confirming closes the dialog, shows the progress dialog and starts the
                        // background deletion, which closes the progress dialog itself once the
                        // list is updated.
                        commonButtonDialog.cancel();
                        showProgressDialog("正在删除");
                        deleteVideo();
                    }

                    @Override
                    public void onLeftButtonClick(CommonButtonDialog dialog) {
                        commonButtonDialog.cancel();
                    }
                });
                commonButtonDialog.setText("确定删除选中的微视吗？");
                commonButtonDialog.show();
            }
        });
    }

    /**
     * Colours the delete label yellow if any adapter item is in state "3" and grey otherwise;
     * deleteVideo calls it after removing items so the label matches what is still selected.
     */
    public void setDelColor() {
        boolean ischeck = false;
        for (DownLoadBeen been : myDownLoadListAdapter.getObjects()) {
            if ("3".equals(been.getIsChecked())) {
                ischeck = true;
                break;
            }
        }
        if (ischeck) {
            cusdownload_tv_delete.setTextColor(getResources().getColor(R.color.yellow));
        } else {
            cusdownload_tv_delete.setTextColor(getResources().getColor(R.color.qianhui1));
        }
    }

    /**
     * 删除选中的视频 并发送学习明细更新事件
     */
    public void deleteVideo() {
        // Database and file deletion run on a worker thread. Every view change, and the removal
        // of the deleted items from the adapter's list, is posted back through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // courseid ends up holding the course of the last selected item, and knowledgeids
                // gets a comma before each id, so selecting ids 7 and 9 gives ",7,9".
                String courseid = "", knowledgeids = "";
                // Deleted items are gathered here and removed from the adapter list later, on the
                // UI thread, after this loop has finished iterating.
                final ArrayList<DownLoadBeen> deleted = new ArrayList<DownLoadBeen>();
                for (Iterator<DownLoadBeen> it = myDownLoadListAdapter.getObjects().iterator(); it.hasNext(); ) {
                    DownLoadBeen been = it.next();
                    if ("3".equals(been.getIsChecked())) {
                        courseid = been.getCourseId();
                        knowledgeids += "," + been.getKnowledgeid();
                        // Rows are matched on both course id and video URL, so only the record of
                        // this item's download is removed.
                        WhereBuilder b = WhereBuilder.b("courseId", "=", been.getCourseId());
                        b.and(WhereBuilder.b("videoFileURL", "=", been.getVideoFileURL()));
                        DownInforDbHelper.getInstance().deleteDataByCondition(DownLoadFileInfor.class, b);
                        // The path is the download's own folder (absolute), removed with its files.
                        String path = been.getPath();
                        if (new File(path).exists()) {
                            FileUtils.deleteFile(new File(path), false);
                        }
                        deleted.add(been);
                    }
                }
                // If mContext is null no event is posted and the list is not updated, although the
                // rows and folders are already deleted at this point.
                if (mContext != null) {
                    final String finalCourseId = courseid;
                    final String finalknowledgeids = knowledgeids;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The event with code 12 is posted only when the course id taken from
                            // the last selected item is not empty.
                            if (!BaseUtil.isnull(finalCourseId)) {
                                BaseEvent baseEvent = new BaseEvent(12, finalCourseId);
                                baseEvent.setObject1(finalknowledgeids);// 返回课程courseId 和他包含的视频ids
                                EventBus.getDefault().post(baseEvent);// 发送学习明细事件
                            }
                            if (myDownLoadListAdapter != null) {
                                myDownLoadListAdapter.getObjects().removeAll(deleted);
                                myDownLoadListAdapter.notifyDataSetChanged();
                                // When no items remain, the edit button and bottom bar are hidden,
                                // since there is nothing left to edit.
                                if (myDownLoadListAdapter.getObjects().size() == 0) {
                                    tv_top_right.setVisibility(View.GONE);
                                    cusdownload_view_bottom.setVisibility(View.GONE);
                                    cusdownload_ln_bottom.setVisibility(View.GONE);
                                }
                            }
                            setDelColor();
                            cancelProgressDialog();
                            ToastNoRepeatUtil.showToast(MyDownLoadFileListActivity.this, "删除成功");
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 设置透明状态栏
     */
    @Override
    public void setTranslucentStatus() {
        // The translucent status flag exists only from KitKat onward, so older versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 从数据库中获取数据并设置列表适配器
     */
    private void setdata() {
        // Starts the load from an empty list; getVideos fills it from the database before the
        // adapter is created or refreshed.
        objects.clear();
        getVideos();

        if (myDownLoadListAdapter == null) {
            // The third argument is the screen height minus the header height, the bottom bar
            // height and the status bar height, as measured at this point.
            myDownLoadListAdapter = new MyDownLoadCusListAdapter(this, objects,
                    BaseUtil.getHeight(this) - tv_top_header.getMeasuredHeight()
                            - cusdownload_ln_bottom.getMeasuredHeight() - BaseUtil.getBarHeight(this));
            download_listview.setAdapter(myDownLoadListAdapter);
            // listview 监听事件
            download_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (FastClick.isFastClick()) {
                        return;
                    }
                    if (myDownLoadListAdapter == null) {
                        return;
                    }
                    if (myDownLoadListAdapter.getItem(position) == null) {
                        return;
                    }
                    DownLoadBeen downLoadBeen = myDownLoadListAdapter.getItem(position);
                    // Audio items open AudioActivity by knowledge id with pageType "4"; any other
                    // file type is handled as a video.
                    if ("mp3".equals(downLoadBeen.getFileType())) {// 如果是音频文件 播放音频
                        Intent in = new Intent(MyDownLoadFileListActivity.this, AudioActivity.class);
                        in.putExtra("pageType", "4");
                        in.putExtra("knowledgeId", downLoadBeen.getKnowledgeid());
                        startActivity(in);
                    } else {
                        // A video with no download URL cannot be played, so a toast is shown and
                        // its record and folder are deleted; if it has a course id, event code 10
                        // is posted with its knowledge id and course id.
                        if (BaseUtil.isnull(downLoadBeen.getVideoFileURL())) {
                            // 判断下载链接是否为空
                            Toast.makeText(MyDownLoadFileListActivity.this, "视频资源出错", Toast.LENGTH_SHORT).show();
                            // The same course id and URL condition as in deleteVideo, here
                            // matching the empty URL of this item.
                            WhereBuilder b = WhereBuilder.b("courseId", "=", downLoadBeen.getCourseId());
                            b.and(WhereBuilder.b("videoFileURL", "=", downLoadBeen.getVideoFileURL()));
                            DownInforDbHelper.getInstance().deleteDataByCondition(DownLoadFileInfor.class, b);
                            String path = downLoadBeen.getPath();
                            // 先判断文件是否存在 进行删除
                            if (new File(path).exists()) {
                                // 当前文件存在 进行删除
                                FileUtils.deleteFile(new File(path), false);
                            }
                            if (!BaseUtil.isnull(downLoadBeen.getCourseId())) {
                                // 修改key 用户下载状态同步
                                EventObjct eventObjct = new EventObjct(downLoadBeen.getKnowledgeid());
                                eventObjct.setCourseId(downLoadBeen.getCourseId());
                                BaseEvent baseEvent = new BaseEvent(10, eventObjct);
                                EventBus.getDefault().post(baseEvent);
                            }
                            return;
                        }
                        // Playable videos open FullScreenActivity with the play URL, pathkey and
                        // item name, using request code 0 and a slide-in-from-right transition.
                        Intent in = new Intent(MyDownLoadFileListActivity.this, FullScreenActivity.class);
                        in.putExtra("url", downLoadBeen.getPlayURL());
                        in.putExtra("pathkey", pathkey);
                        in.putExtra("title", downLoadBeen.getName());
                        startActivityForResult(in, 0);
                        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    }
                }
            });
        } else {
            // On a repeat call the adapter already holds the refilled objects list, so a refresh
            // is enough.
            myDownLoadListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 从数据库中获取当前课程已下载的数据
     */
    public void getVideos() {
        // Clears and refills the shared list with rows of type "2" whose courseId equals the one
        // from the intent; setdata refreshes the adapter afterwards.
        objects.clear();
        WhereBuilder b = WhereBuilder.b("courseId", "=", courseId);
        b.and(WhereBuilder.b("type", "=", "2"));
        objects.addAll(DownInforDbHelper.getInstance().findDownLoadBeenByCondition(DownLoadFileInfor.class, b));
    }
}
