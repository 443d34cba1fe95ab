/*
 * Drives a list of course tasks, one row each, and falls back to a single placeholder row with a
 * hint text when the task list is empty. getView inflates or recycles a row, and initializeViews
 * fills it from the Task: an action label, a coloured status badge after the course name, a type
 * icon and a download button or progress bar. Download state comes from two course-id lists shared
 * with the caller, checked again when the row's ViewHolder handles a click. Play, download and ask
 * clicks go to an onClickListner set by the owner or to the hosting TaskFragment.
 */
package io.dcloud.H57C6F73B.adapter;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.dcloud.H57C6F73B.BaseFragment;
import io.dcloud.H57C6F73B.R;
import io.dcloud.H57C6F73B.been.Task;
import io.dcloud.H57C6F73B.download.DownLoadBeen;
import io.dcloud.H57C6F73B.download.DownloadManager;
import io.dcloud.H57C6F73B.fragment.TaskFragment;
import io.dcloud.H57C6F73B.utils.BaseUtil;
import io.dcloud.H57C6F73B.utils.FileUtils;
import io.dcloud.H57C6F73B.utils.ToastNoRepeatUtil;
import io.dcloud.H57C6F73B.view.RadiusBackgroundSpan;
import io.dcloud.H57C6F73B.x5video.APPAplication;

import java.util.concurrent.CopyOnWriteArrayList;

public class TaskAdapter extends BaseAdapter {
    /**
     * Replaced by the caller's list in the constructor, so later changes the caller makes to that
     * list show up here after notifyDataSetChanged.
     */
    private CopyOnWriteArrayList<Task> objects = new CopyOnWriteArrayList<Task>();
    private BaseFragment mContext;
    private onClickListner onClickListner;
    /**
     * Pixel height given to the empty-list placeholder row so it can fill the list area.
     */
    private int height;
    private String emptyHit = "";
    /**
     * Course ids already downloaded; a VIDEO or AUDIO row whose course id is in this list gets the
     * downloaded icon.
     */
    private CopyOnWriteArrayList<String> downloadedidList = new CopyOnWriteArrayList<String>();
    /**
     * Course ids being downloaded; rows in this list show the progress bar instead of the button,
     * and a started download adds its id here.
     */
    private CopyOnWriteArrayList<String> downloadingidList = new CopyOnWriteArrayList<String>();

    public TaskAdapter(BaseFragment context, CopyOnWriteArrayList<Task> objects, int height, CopyOnWriteArrayList<String> downloadedidList, CopyOnWriteArrayList<String> downloadingidList) {
        this.mContext = context;
        this.objects.clear();
        this.objects = objects;
        this.height = height;
        this.downloadedidList = downloadedidList;
        this.downloadingidList = downloadingidList;
    }

    public TaskAdapter.onClickListner getOnClickListner() {
        return onClickListner;
    }

    public void setOnClickListner(TaskAdapter.onClickListner onClickListner) {
        this.onClickListner = onClickListner;
    }

    public CopyOnWriteArrayList<Task> getObjects() {
        return objects;
    }

    @Override
    public int getCount() {
        // Reports one row when there are no tasks, so the placeholder row built in getView is
        // still drawn; for example 0 tasks gives 1 row and 3 tasks give 3 rows.
        return objects.size() == 0 ? 1 : objects.size();
    }

    @Override
    public boolean isEmpty() {
        return objects.size() == 0;
    }

    public String getEmptyHit() {
        return emptyHit;
    }

    public void setEmptyHit(String emptyHit) {
        this.emptyHit = emptyHit;
    }

    @Override
    public Task getItem(int position) {
        // Null for the placeholder row and for any position past the end; initializeViews returns
        // early on null.
        return (position < objects.size() && !isEmpty()) ? objects.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row gets id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        View rootView = convertView;

        // The placeholder is inflated fresh on each call and carries no holder tag, so it is never
        // reused as a task row.
        if (isEmpty()) {
            LayoutInflater layoutInflater = LayoutInflater.from(mContext.getActivity());
            View view = layoutInflater.inflate(R.layout.listitem_empty_common, null);
            TextView emptyTextView = view.findViewById(R.id.item_empty_textview1);
            emptyTextView.setText(emptyHit);
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            return view;
        } else {
            // A recycled view is reused only if it carries a holder under the listitem_task key; a
            // placeholder view passed back as convertView fails this check and a new row is
            // inflated.
            if (rootView == null || rootView.getTag(R.layout.listitem_task) == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(mContext.getActivity());
                rootView = layoutInflater.inflate(R.layout.listitem_task, null);
                TaskAdapter.ViewHolder holder = new TaskAdapter.ViewHolder(rootView);
                rootView.setTag(R.layout.listitem_task, holder);
            }

            TaskAdapter.ViewHolder holder = (TaskAdapter.ViewHolder) rootView.getTag(R.layout.listitem_task);

            initializeViews(getItem(position), holder);
        }


        return rootView;
    }

    private void initializeViews(final Task object, TaskAdapter.ViewHolder holder) {


        if (object == null) {
            return;
        }

        // The task is stored on the play button so the shared ViewHolder click handler can find
        // the task this recycled row currently shows.
        holder.listitem_task_tv_play.setTag(object);

        // Only VIDEO rows get the "播放" label; every other type, including AUDIO and a null type,
        // gets "查看".
        if (!"VIDEO".equals(object.getWeiketype())) {
            holder.listitem_task_tv_play.setText("查看");
        }else {
            holder.listitem_task_tv_play.setText("播放");
        }

        // The badge is picked in order: task status "over" wins, then a submitted plan, otherwise
        // the default "未学习" text on the blue colour; the first two use the grey colour.
        String statusStr = "未学习";
        int bgColor = mContext.getResources().getColor(R.color.qianhui1);
        if ("over".equals(object.getTaskStatus())) {
            statusStr = "已结束";
            bgColor = mContext.getResources().getColor(R.color.qianhui1);
        } else {
            if (object.isPlanissubmit()) {
                statusStr = "已完成";
                bgColor = mContext.getResources().getColor(R.color.qianhui1);
            } else {
                bgColor = mContext.getResources().getColor(R.color.them_blue);
            }
        }

        // Cleared before appending because recycled rows still hold the previous task's name and
        // badge.
        holder.listitem_task_tv_name.setText("");

        holder.listitem_task_tv_name.append(object.getCoursename() + "  ");
        holder.listitem_task_tv_name.setTextColor(mContext.getResources().getColor(R.color.black2));
        if (object.isChecked()) {
            holder.listitem_task_tv_name.setTextColor(mContext.getResources().getColor(R.color.yellow));
        }

        // The badge text is wrapped in a RadiusBackgroundSpan over its whole length and appended
        // after the name and two spaces, so name and badge share one TextView.
        holder.spannableString = new SpannableString(statusStr);
        holder.spannableString.setSpan(new RadiusBackgroundSpan(bgColor, 2, Color.WHITE, (int) mContext.getResources().getDimension(R.dimen.textsize_5)),
                0, holder.spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        holder.listitem_task_tv_name.append(holder.spannableString);

        // Button and progress bar are reset to the default state first, so a recycled row never
        // keeps the progress or hidden state of the task it showed before.
        holder.listitem_task_img_down.setVisibility(View.VISIBLE);
        holder.listitem_task_img_down.setImageResource(R.drawable.course_icon_download);
        holder.listitem_task_img_down_progressbar.setVisibility(View.GONE);
        switch (object.getWeiketype()) {
            case "VIDEO":
            case "AUDIO":
                //下载中的也全部显示
                if (downloadingidList != null && downloadingidList.contains(object.getCourseid())) {

                    holder.listitem_task_img_down.setVisibility(View.GONE);
                    holder.listitem_task_img_down.setImageResource(R.drawable.course_icon_downloading);
                    holder.listitem_task_img_down_progressbar.setVisibility(View.VISIBLE);
                } else {
                    holder.listitem_task_img_down.setImageResource(R.drawable.course_icon_download);
                    holder.listitem_task_img_down.setVisibility(View.VISIBLE);
                    holder.listitem_task_img_down_progressbar.setVisibility(View.GONE);

                    if (downloadedidList != null && downloadedidList.contains(object.getCourseid())) {
                        holder.listitem_task_img_down.setImageResource(R.drawable.course_icon_downloaded);
                    }
                }

                if("AUDIO".equals(object.getWeiketype())){
                    holder.listitem_task_img_type.setImageResource(R.drawable.course_resource_audio);
                }else {
                    holder.listitem_task_img_type.setImageResource(R.drawable.course_resource_video);
                }

                break;
            // PPT, IMAGE, WORD, PDF, EXCEL and BIMFACE keep the visible download button from the
            // reset above; clicks on it go to onDownWeiki.
            case "PPT":
                holder.listitem_task_img_type.setImageResource(R.drawable.course_resource_ppt);
                break;
            case "IMAGE":
                holder.listitem_task_img_type.setImageResource(R.drawable.course_resource_image);
                break;
            case "WORD":
                holder.listitem_task_img_type.setImageResource(R.drawable.course_resource_word);
                break;
            case "PDF":
                holder.listitem_task_img_type.setImageResource(R.drawable.course_resource_pdf);
                break;
            case "EXCEL":
                holder.listitem_task_img_type.setImageResource(R.drawable.course_resource_excel);
                break;
            case "ZIP":
                // ZIP, URL and unrecognised types hide the download button, so these rows cannot
                // start a download.
                holder.listitem_task_img_down.setVisibility(View.GONE);
                holder.listitem_task_img_type.setImageResource(R.drawable.course_resource_zip);
                break;
            case "BIMFACE":
                holder.listitem_task_img_type.setImageResource(R.drawable.course_resource_bim);
                break;
            case "URL":
                holder.listitem_task_img_down.setVisibility(View.GONE);
                holder.listitem_task_img_type.setImageResource(R.drawable.course_resource_link);
                break;
            default:
                holder.listitem_task_img_down.setVisibility(View.GONE);
                holder.listitem_task_img_type.setImageResource(R.drawable.course_resource_unkown);
                break;
        }

    }

    /**
     * One holder is created per inflated row and stays attached to it; it listens to the play, ask
     * and download views and reads the current task from the play button's tag on each click.
     */
    class ViewHolder implements View.OnClickListener {
        private ImageView listitem_task_img_type;
        private TextView listitem_task_tv_name;
        private TextView listitem_task_tv_play;
        private TextView listitem_task_tv_ask;
        private ImageView listitem_task_img_down;
        private ProgressBar listitem_task_img_down_progressbar;
        private SpannableString spannableString;

        public ViewHolder(View view) {
            listitem_task_img_type = view.findViewById(R.id.listitem_task_img_type);
            listitem_task_tv_name = view.findViewById(R.id.listitem_task_tv_name);
            listitem_task_tv_play = view.findViewById(R.id.listitem_task_tv_play);
            listitem_task_tv_ask = view.findViewById(R.id.listitem_task_tv_ask);
            listitem_task_img_down = view.findViewById(R.id.listitem_task_img_down);
            listitem_task_img_down_progressbar = view.findViewById(R.id.listitem_task_img_down_progressbar);

            listitem_task_tv_play.setOnClickListener(this);
            listitem_task_tv_ask.setOnClickListener(this);
            listitem_task_img_down.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taken from the tag set in initializeViews, so the click acts on the task the row
            // shows now, not the one it held when the holder was created.
            Task object = (Task) listitem_task_tv_play.getTag();
            if (object == null) {
                return;
            }
            if (v == listitem_task_tv_play) {
                if (onClickListner != null) {
                    onClickListner.onPlay(object);
                }
            } else if (v == listitem_task_tv_ask) {

                // Ask clicks are handled only when the host fragment is a TaskFragment; under any
                // other fragment they do nothing.
                if (mContext instanceof TaskFragment) {
                    ((TaskFragment) mContext).askClick(object.getCourseid(), object.getCoursename(), object);
                }
            } else if (v == listitem_task_img_down) {
                // Types other than VIDEO, AUDIO, URL and ZIP are fetched through onDownWeiki by
                // weike id, not through the download manager; the button is disabled for 3000 ms
                // so quick repeat taps make only one request.
                if (!"VIDEO".equals(object.getWeiketype()) && !"AUDIO".equals(object.getWeiketype())
                        && !"URL".equals(object.getWeiketype()) && !"ZIP".equals(object.getWeiketype())) {
                    listitem_task_img_down.setEnabled(false);
                    listitem_task_img_down.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listitem_task_img_down.setEnabled(true);
                        }
                    }, 3000);
                    if (onClickListner != null) {
                        onClickListner.onDownWeiki(object.getWeikeId());
                    }
                    return;
                }

                // The shared lists are checked before the network test, so known downloading or
                // downloaded rows answer with a toast even when offline.
                if (downloadingidList != null && downloadingidList.contains(object.getCourseid())) {


                    // Sets the same progress-bar state initializeViews would draw for this id, in
                    // case the row was bound before the id was added to the list.
                    listitem_task_img_down_progressbar.setVisibility(View.VISIBLE);
                    listitem_task_img_down.setVisibility(View.GONE);
                    listitem_task_img_down.setImageResource(R.drawable.course_icon_downloading);

                    ToastNoRepeatUtil.showToast(mContext.getActivity(), "该视频正在下载");
                    return;
                }

                if (downloadedidList != null && downloadedidList.contains(object.getCourseid())) {

                    ToastNoRepeatUtil.showToast(mContext.getActivity(), "该视频已经下载完成");
                    downloadedidList.addIfAbsent(object.getCourseid());

                    listitem_task_img_down_progressbar.setVisibility(View.GONE);
                    listitem_task_img_down.setVisibility(View.VISIBLE);
                    listitem_task_img_down.setImageResource(R.drawable.course_icon_downloaded);
                    return;
                }

                //网络连接才能下载
                if (!BaseUtil.isConnect(APPAplication.getInstance())) {
                    ToastNoRepeatUtil.showToast(mContext.getActivity(), "请检查网络");
                    return;
                }
                // The manager record is looked up by "knowledgeId" with getCourseid(), as the lists
                // are. Type "2" means finished, and type "1" with state "1" means in
                // progress.
                DownLoadBeen downLoadBeen = DownloadManager.getInstance().downed("knowledgeId", object.getCourseid());
                //已经下载完了
                if (downLoadBeen != null && "2".equals(downLoadBeen.getType())) {
                    ToastNoRepeatUtil.showToast(mContext.getActivity(), "该视频已经下载完成");

                    listitem_task_img_down_progressbar.setVisibility(View.GONE);
                    listitem_task_img_down.setVisibility(View.VISIBLE);
                    listitem_task_img_down.setImageResource(R.drawable.course_icon_downloaded);

                    return;
                }
                FileUtils.getSDPath();
                // Asked after the finished check, so a download that already completed is reported
                // as done rather than blocked by the limit.
                boolean isFull = DownloadManager.getInstance().isTASKFull(object.getRealCourseid(), object.getDirId(), object.getCourseid());
                if (isFull) {
                    ToastNoRepeatUtil.showToast(mContext.getActivity(), "亲，最多只能同时下载5个呦~");
                    return;
                }
                //正在下载
                if (downLoadBeen != null && "1".equals(downLoadBeen.getType()) && "1".equals(downLoadBeen.getState())) {
                    listitem_task_img_down_progressbar.setVisibility(View.VISIBLE);
                    listitem_task_img_down.setVisibility(View.GONE);
                    listitem_task_img_down.setImageResource(R.drawable.course_icon_downloading);

                    ToastNoRepeatUtil.showToast(mContext.getActivity(), "该视频正在下载");
                    return;
                }

                // A new download starts here: the row switches to the progress bar and the course
                // id joins the downloading list, so later clicks and rebinds show it as in
                // progress.
                listitem_task_img_down_progressbar.setVisibility(View.VISIBLE);
                listitem_task_img_down.setVisibility(View.GONE);
                ToastNoRepeatUtil.showToast(mContext.getActivity(), "开始下载");
                if (downloadingidList != null) {
                    downloadingidList.add(object.getCourseid());
                }
                // Disabled for 3000 ms so a fast second tap cannot reach onDown again before the
                // first request is handled.
                listitem_task_img_down.setEnabled(false);
                listitem_task_img_down.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listitem_task_img_down.setEnabled(true);
                    }
                }, 3000);
                if (onClickListner != null) {
                    onClickListner.onDown(object);
                }
            }
        }
    }

    /**
     * Callbacks supplied by the owner: onPlay for the play label, onDown for VIDEO and AUDIO
     * downloads that pass every check, and onDownWeiki with the weike id for the other
     * downloadable types.
     */
    public interface onClickListner {
        void onPlay(Task task);

        void onDown(Task task);

        void onDownWeiki(String weikiId);
    }

    /**
     * Redraws the list from its current data when a message with what 2 arrives; any other message
     * gets only the base Handler handling.
     */
    public class MyHandle extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2) {// 刷新UI
                notifyDataSetChanged();
            }
        }
    }
}
