/*
 * Lists the user's downloads. getDBDownFileInfors refills the list handed to the adapter with type
 * "1" rows and with one aggregated row per course built from type "2" rows. An EventBus event of
 * type 12 triggers a reload. Swiping a row reveals a delete item that asks for confirmation.
 * deleteVideo then cancels the download, removes its database rows and files off the main thread,
 * posts event 11 or 8, and drops the row from the list. Tapping a course row opens
 * MyDownLoadFileListActivity for that course. Event 10 is posted when the screen is destroyed.
 */
package io.dcloud.H57C6F73B.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration;

import de.greenrobot.event.EventBus;

import io.dcloud.H57C6F73B.BaseActivity;
import io.dcloud.H57C6F73B.R;
import io.dcloud.H57C6F73B.adapter.MyDownLoadListRecycleAdapter;
import io.dcloud.H57C6F73B.been.BaseEvent;
import io.dcloud.H57C6F73B.been.EventObjct;
import io.dcloud.H57C6F73B.dalog.CommonButtonDialog;
import io.dcloud.H57C6F73B.dbutil.DownInforDbHelper;
import io.dcloud.H57C6F73B.dbutil.DownLoadFileInfor;
import io.dcloud.H57C6F73B.download.DownLoadBeen;
import io.dcloud.H57C6F73B.download.DownloadManager;
import io.dcloud.H57C6F73B.utils.BaseUtil;
import io.dcloud.H57C6F73B.utils.FileUtils;
import io.dcloud.H57C6F73B.utils.LogUtils;
import io.dcloud.H57C6F73B.utils.ToastNoRepeatUtil;
import io.dcloud.H57C6F73B.view.MyLinearLayoutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import org.xutils.db.sqlite.WhereBuilder;

/**
 * 我的下载
 */
public class MyDownLoadCourseListActivity extends BaseActivity {

    private SwipeRecyclerView download_listview;
    /**
     * Passed to the adapter's constructor. getDBDownFileInfors clears and refills it, and the list
     * shows the change after notifyDataSetChanged.
     */
    private CopyOnWriteArrayList<DownLoadBeen> objects = new CopyOnWriteArrayList<>();
    //下载视频列表adapter
    private MyDownLoadListRecycleAdapter myDownLoadListAdapter;
    /**
     * Created lazily on the first swipe delete and reused afterwards.
     */
    private CommonButtonDialog commonButtonDialog;
    private ImageView tv_top_back;
    private TextView tv_top_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering lets EventBus deliver BaseEvent to onEventMainThread on the main thread. The
        // matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_download_list);
        setColor(this, getResources().getColor(R.color.them_blue));
        tv_top_back = findViewById(R.id.tv_top_back);
        tv_top_title = findViewById(R.id.tv_top_title);
        tv_top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onKeyDown(KeyEvent.KEYCODE_BACK, null);
            }
        });
        tv_top_title.setText("我的下载");
        download_listview = findViewById(R.id.download_listview);
        MyLinearLayoutManager linearLayoutManager = new MyLinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        download_listview.setLayoutManager(linearLayoutManager);
        download_listview.addItemDecoration(new DefaultItemDecoration(getResources().getColor(R.color.divider), download_listview.getMeasuredWidth(), 1));
        //避免添加和删除数据时 画面闪动
        download_listview.setItemViewCacheSize(0);
        download_listview.getItemAnimator().setAddDuration(0);
        download_listview.getItemAnimator().setChangeDuration(0);
        download_listview.getItemAnimator().setMoveDuration(0);
        download_listview.getItemAnimator().setRemoveDuration(0);
        ((SimpleItemAnimator) download_listview.getItemAnimator()).setSupportsChangeAnimations(false);
        SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(mContext);
                deleteItem.setText("删除");
                deleteItem.setTextSize(16);
                deleteItem.setTextColor(Color.WHITE);
                deleteItem.setBackground(new ColorDrawable(getResources().getColor(R.color.red)));
                // A fixed 90dp width, converted to pixels, for the red delete button; its height
                // fills the row.
                deleteItem.setWidth((int) BaseUtil.dip2px(90));
                deleteItem.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                rightMenu.addMenuItem(deleteItem);
            }
        };
        download_listview.setSwipeMenuCreator(swipeMenuCreator);
        OnItemMenuClickListener menuClickListener = new OnItemMenuClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge, final int adapterPosition) {
                // 任何操作必须先关闭菜单，否则你判断第一次点击的菜单还显示，不想关闭菜单，可以判断如果点击的是正在进行的Item不关闭。
                menuBridge.closeMenu();
                // Guards against a tap that lands after the adapter is cleared or on a position
                // with no item.
                if (myDownLoadListAdapter != null && myDownLoadListAdapter.getItem(adapterPosition) != null) {
                    final DownLoadBeen downLoadBeen = myDownLoadListAdapter.getItem(adapterPosition);
                    if (commonButtonDialog == null) {
                        commonButtonDialog = new CommonButtonDialog(MyDownLoadCourseListActivity.this);
                    }
                    // The listener is replaced on every swipe, so the confirm button always
                    // deletes the item and position of the latest swipe.
                    commonButtonDialog.setButtonListener(new CommonButtonDialog.OnButtonListener() {
                        @Override
                        public void onLeftButtonClick(CommonButtonDialog dialog) {
                            commonButtonDialog.cancel();
                        }

                        @Override
                        public void onRightButtonClick(CommonButtonDialog dialog) {
                            commonButtonDialog.cancel();
                            deleteVideo(downLoadBeen, adapterPosition);
                        }
                    });
                    // Type "2" marks an aggregated course row, so the prompt asks to delete its
                    // videos. Any other type is a single download, so the prompt asks to cancel
                    // it.
                    if ("2".equals(downLoadBeen.getType()))
                        commonButtonDialog.setText("确定要删除该课程下的微视？");
                    else
                        commonButtonDialog.setText("取消正在下载？");
                    commonButtonDialog.show();
                }
            }
        };
        download_listview.setOnItemMenuClickListener(menuClickListener);
        download_listview.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                if (myDownLoadListAdapter != null && myDownLoadListAdapter.getItem(position) != null) {
                    // Only course rows open the file list; taps on single download rows are
                    // ignored.
                    if ("2".equals(myDownLoadListAdapter.getItem(position).getType())) {
                        Intent intent = new Intent(MyDownLoadCourseListActivity.this, MyDownLoadFileListActivity.class);
                        intent.putExtra("courseId", myDownLoadListAdapter.getItem(position).getCourseId());
                        intent.putExtra("courseName", myDownLoadListAdapter.getItem(position).getCoursename());
                        startActivity(intent);
                    }
                }
            }
        });
        // The adapter gets the screen height less 40dp and the bar height reported by
        // BaseUtil.getBarHeight.
        myDownLoadListAdapter = new MyDownLoadListRecycleAdapter(this, objects, (int) (BaseUtil.getHeight(this) - BaseUtil.dip2px(40) - BaseUtil.getBarHeight(this)));
        download_listview.setAdapter(myDownLoadListAdapter);
        // This must follow adapter creation because setDowninforData calls notifyDataSetChanged on
        // the adapter.
        setDowninforData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelProgressDialog();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * 接受EventBus消息
     *
     * @param event
     */
    public void onEventMainThread(BaseEvent event) {
        LogUtils.e(TAG, this.toString());
        if (event == null) {
            return;
        }
        // Only type 12 reloads the list from the database; every other event type is ignored here.
        if (event.getType() == 12) {
            if (myDownLoadListAdapter == null) {
                setDowninforData();
                return;
            }
            getDBDownFileInfors();
            myDownLoadListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        // Event 10 goes to the other subscribers before this screen unregisters. The adapter is
        // nulled so a delete task finishing later skips its list update.
        EventBus.getDefault().post(new BaseEvent(10));
        EventBus.getDefault().unregister(this);
        if (myDownLoadListAdapter != null)
            myDownLoadListAdapter = null;

        super.onDestroy();
    }

    @Override
    public void setTranslucentStatus() {
        // On API 19 and above, the status bar is made translucent in place of the base class
        // behaviour.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Rebuilds the list from the database and refreshes the adapter; used for the first load.
     */
    private void setDowninforData() {
        objects.clear();
        getDBDownFileInfors();
        myDownLoadListAdapter.notifyDataSetChanged();
    }

    public void deleteVideo(final DownLoadBeen downLoadBeen, final int position) {
        //清除占用的空间
        AsyncTask<DownLoadBeen, Void, Void> deleteTask = new AsyncTask<DownLoadBeen, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if ("2".equals(downLoadBeen.getType()))
                    showProgressDialog("正在删除");
                else
                    showProgressDialog("正在取消");
            }

            @Override
            protected Void doInBackground(DownLoadBeen... downLoadBeens) {
                // The active download for this path is cancelled before its row and file are
                // removed.
                DownloadManager.getInstance().cancel(downLoadBeen.getPath());
                //判断删除的是否是lesson
                if ("1".equals(downLoadBeen.getType())) {
                    WhereBuilder wb = WhereBuilder.b("courseId", "=", downLoadBeen.getCourseId());
                    WhereBuilder whereBuilder = WhereBuilder.b("videoFileURL", "=", downLoadBeen.getVideoFileURL());
                    DownInforDbHelper.getInstance().deleteDataByCondition(DownLoadFileInfor.class, wb.and(whereBuilder));
                    if (new File(downLoadBeen.getPath()).exists())
                        FileUtils.deleteFile(new File(downLoadBeen.getPath()), false);
                    if (!BaseUtil.isnull(downLoadBeen.getCourseId())) {
                        EventObjct eventObjct = new EventObjct(downLoadBeen.getKnowledgeid());
                        eventObjct.setCourseId(downLoadBeen.getCourseId());
                        EventBus.getDefault().post(new BaseEvent(11, eventObjct));
                    }
                    return null;
                }
                // Otherwise this is a course row: every type "2" record of the course is
                // cancelled, removed from the database and deleted from disk, and then event 8
                // carries the course id.
                WhereBuilder wb = WhereBuilder.b("courseid", "=", downLoadBeen.getCourseId());
                WhereBuilder whereBuilder = WhereBuilder.b("type", "=", "2");
                ArrayList<DownLoadBeen> courseFiles = DownInforDbHelper.getInstance().
                        findDownLoadBeenByCondition(DownLoadFileInfor.class, wb.and(whereBuilder));
                if (courseFiles != null && courseFiles.size() > 0) {
                    for (DownLoadBeen been : courseFiles) {
                        DownloadManager.getInstance().cancel(been.getPath());
                        WhereBuilder wb1 = WhereBuilder.b("courseId", "=", been.getCourseId());
                        WhereBuilder wb2 = WhereBuilder.b("videoFileURL", "=", been.getVideoFileURL());
                        DownInforDbHelper.getInstance().deleteDataByCondition(DownLoadFileInfor.class, wb1.and(wb2));
                        if (new File(been.getPath()).exists())
                            FileUtils.deleteFile(new File(been.getPath()), false);
                    }
                }
                if (!BaseUtil.isnull(downLoadBeen.getCourseId()))
                    EventBus.getDefault().post(new BaseEvent(8, downLoadBeen.getCourseId()));
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // The adapter is null after onDestroy. The row is removed by object equality from
                // the adapter's list, without reloading the database.
                if (myDownLoadListAdapter != null) {
                    myDownLoadListAdapter.getObjects().remove(downLoadBeen);
                    myDownLoadListAdapter.notifyDataSetChanged();
                }

                // The dialog closes and the toast wording follows the type, matching the prompt
                // shown before.
                cancelProgressDialog();
                if ("2".equals(downLoadBeen.getType()))
                    ToastNoRepeatUtil.showToast(MyDownLoadCourseListActivity.this, "删除成功");
                else
                    ToastNoRepeatUtil.showToast(MyDownLoadCourseListActivity.this, "取消成功");

            }
        };
        deleteTask.execute(downLoadBeen);

    }

    public void getDBDownFileInfors() {
        // Clearing here makes every caller a full reload, so repeated calls never duplicate rows.
        objects.clear();
        // Each type "1" record becomes its own row and is listed before the course rows.
        WhereBuilder wb = WhereBuilder.b("type", "=", "1");
        ArrayList<DownLoadBeen> objects2 = DownInforDbHelper.getInstance().findDownLoadBeenByCondition(DownLoadFileInfor.class, wb);
        objects.addAll(objects2);

        // Type "2" records collapse into one row per courseId, carrying a total of size and a
        // record count. For example, three files of one course become a single row with count 3
        // and the sum of their three sizes.
        String sql = "select courseName,cover, SUM(size), count(*),type ,courseId  from " + DownLoadFileInfor.class.getSimpleName() + " where type='2' GROUP BY " + "courseId";
        objects2 = DownInforDbHelper.getInstance().findDbDownLoadBeensAll(sql);
        objects.addAll(objects2);
    }


}
