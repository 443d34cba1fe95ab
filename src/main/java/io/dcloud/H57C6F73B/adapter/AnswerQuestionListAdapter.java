/*
 * Shows a question's answers as list rows, either as text or as a voice bubble whose width grows
 * with the clip's length. All rows share one DMPlayer along with two fields, playingIcon and
 * curPlayUrl. Tapping a bubble releases the current player, builds a new one, records the clip URL
 * and plays it, with the holder's listener returning the icon to its static image when playback
 * ends or fails. When rows are rebound during scrolling, the row whose URL matches curPlayUrl gets
 * its animation back while the player is still playing. An empty list shows a single placeholder
 * row with the emptyHit text, sized to the given height.
 */
package io.dcloud.H57C6F73B.adapter;

import android.app.Activity;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;

import io.dcloud.H57C6F73B.R;
import io.dcloud.H57C6F73B.been.QuestionAnswer;
import io.dcloud.H57C6F73B.exo.DMPlayListener;
import io.dcloud.H57C6F73B.exo.DMPlayer;
import io.dcloud.H57C6F73B.utils.BaseUtil;
import io.dcloud.H57C6F73B.view.RoundedImageView;

import java.util.ArrayList;

public class AnswerQuestionListAdapter extends BaseAdapter {
    /**
     * Used to inflate rows, to read the screen width, to create players and to post icon resets
     * onto the main thread from player callbacks.
     */
    private Activity mContext;
    /**
     * The constructor replaces this initial list with the caller's list, so the adapter holds that
     * same list and shows changes to it after notifyDataSetChanged.
     */
    private ArrayList<QuestionAnswer> objects=new ArrayList<QuestionAnswer>();
    /**
     * The single player shared by every row. It is null after releasePlayer, and startPlayVoice
     * creates a new one on the next tap.
     */
    private DMPlayer mPlayer;
    /**
     * Refreshes the whole list when it receives a message whose what is 2.
     */
    private Handler mHandler=new MyHandle();
    private String emptyHit="";
    /**
     * The audio icon of the row that was started last. The player listener and releasePlayer set
     * it back to the static image.
     */
    private ImageView playingIcon;
    /**
     * Height in pixels given to the placeholder row shown for an empty list.
     */
    private int height;
    /**
     * Screen width, used to turn a clip duration into a bubble width.
     */
    private int screenWidth=0;
    /**
     * The URL last handed to the player. Binding compares it with each voice row to decide which
     * row shows the playing animation.
     */
    private String curPlayUrl="";
    public AnswerQuestionListAdapter(Activity context, ArrayList<QuestionAnswer> objects,int height) {
        this.mContext = context;
        // This clears only the adapter's own empty initial list, because the field has not been
        // pointed at the caller's list yet, so the caller's data is untouched.
        this.objects.clear();
        this.objects = objects;
        this.height=height;
        screenWidth= BaseUtil.getWidth(context);
        // The first tap releases this player before creating a fresh one, so this instance only
        // serves the isPlaying check made during binding.
        mPlayer=new DMPlayer(mContext);
    }

    /**
     * Frees the player and nulls the field so that startPlayVoice builds a new one. It also puts
     * the last playing icon back to the static image. Every tap on a bubble calls this first, so
     * only one clip plays at a time.
     */
    public void releasePlayer(){
        if (mPlayer!=null){
            mPlayer.release();
            mPlayer=null;
        }
        if (playingIcon!=null){
            playingIcon.setImageResource(R.drawable.voice_play3);
        }
    }
    public ImageView getPlayingIcon(){return playingIcon;}

    /**
     * Returns the live list, so edits made by a caller act on the rows directly.
     */
    public ArrayList<QuestionAnswer> getObjects() { return objects; }

    // An empty list still shows one placeholder row
    @Override
    public int getCount() {
        return objects.size() == 0 ? 1 : objects.size();
    }
    /**
     * Checks the data, not getCount, which returns 1 for an empty list because of the placeholder
     * row.
     */
    public boolean isEmpty(){return this.objects.size()==0;}

    public String getEmptyHit() {
        return emptyHit;
    }

    public void setEmptyHit(String emptyHit) {
        this.emptyHit = emptyHit;
    }

    @Override
    public QuestionAnswer getItem(int i) {
        // For the placeholder position of an empty list this returns null, and initializeViews
        // then returns without binding anything.
        return i < objects.size() && !isEmpty() ? objects.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so the list has no stable ids.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The placeholder is inflated fresh on each call and never reused. Its layout params are
        // set explicitly so that the row takes the configured height.
        if (isEmpty()) {
            view = LayoutInflater.from(mContext).inflate(R.layout.listitem_empty_common, null);
            TextView item_empty_textview1 = view.findViewById(R.id.item_empty_textview1);
            ImageView item_empty_img =view.findViewById(R.id.item_empty_img);
            item_empty_textview1.setText(emptyHit);
            item_empty_img.setImageResource(R.drawable.question_empty_img);
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
            return view;
        }
        // The tag keyed by the layout id marks views built from the answer layout. A recycled
        // placeholder view has no such tag and is replaced by a newly inflated row.
        if (view == null || view.getTag(R.layout.item_qustion_answer) == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_qustion_answer, null);
            view.setTag(R.layout.item_qustion_answer, new ViewHolder(view));
        }
        ViewHolder holder = (ViewHolder) view.getTag(R.layout.item_qustion_answer);
        QuestionAnswer data = getItem(i);
        initializeViews(data, holder);
        return view;
    }

    /**
     * Hides both the text body and the voice body first because a recycled holder may still show
     * the previous row's type. It then reveals the one that matches the answer type. An answer
     * that is neither TEXT nor VOICE shows only its header and avatar.
     */
    private void initializeViews(QuestionAnswer object, ViewHolder holder) {
        if (object==null)return;
        // Stores the bound answer on the icon so the holder's click handler plays the answer shown
        // now, not the one from an earlier bind.
        holder.item_questin_answer_img_audio.setTag(R.id.item_questin_answer_img_audio,object);
        holder.item_questin_answer_tv_name.setText(object.getUserName());
        holder.item_questin_answer_tv_time.setText(BaseUtil.getSimpFormatData(object.getCreateDatetime_str()));
        holder.item_questin_answer_tv_content.setVisibility(View.GONE);
        holder.item_questin_answer_ln_audio.setVisibility(View.GONE);
        if ("TEXT".equals(object.getAnswerType())) {
            holder.item_questin_answer_tv_content.setVisibility(View.VISIBLE);
            holder.item_questin_answer_tv_content.setText(object.getContent());
        } else if ("VOICE".equals(object.getAnswerType())) {
            holder.item_questin_answer_audio_time.setText(object.getTimeDuration()+"s");
            // Sixty seconds span the screen width minus the duration label. For example, with a
            // width of 1080 and a label of 80, each second adds 1000/60, about 16.7 px, so a 30 s
            // clip gets 500 px. A 3 s clip would get 50 px and is raised to the 100 dp minimum. A
            // label that has not been measured yet reports 0, so the full screen width is used.
            float w=(screenWidth-holder.item_questin_answer_audio_time.getMeasuredWidth())/60f*object.getTimeDuration();
            if (w<BaseUtil.dip2px(100)) w=BaseUtil.dip2px(100);
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams((int) w, (int) BaseUtil.dip2px(40));
            holder.item_questin_answer_ln_audio.setLayoutParams(params);
            holder.item_questin_answer_ln_audio.setVisibility(View.VISIBLE);
            // Each voice row starts from the static icon, so a recycled view does not keep another
            // row's animation.
            holder.item_questin_answer_img_audio.setImageResource(R.drawable.voice_play3);
            // Only a row whose URL equals curPlayUrl while the player reports playing regains the
            // animated icon. Every other row stays static.
            if (mPlayer!=null&&mPlayer.isPlaying()&&!BaseUtil.isnull(object.getVoiceOssUrl())
                    && object.getVoiceOssUrl().equals(curPlayUrl))
            {
                // This icon is now the one the player's listener and releasePlayer reset.
                playingIcon=holder.item_questin_answer_img_audio;
                holder.item_questin_answer_img_audio.setImageResource(R.drawable.voice_play_animation);
                ((AnimationDrawable)holder.item_questin_answer_img_audio.getDrawable()).start();
            }
        }
        // Any gender other than FEMALE, including null, falls back to the male default avatar
        // while the photo loads or if it fails.
        if ("FEMALE".equals(object.getGender())){
            BaseUtil.loadImgCircleNoCache(R.drawable.defalut_female,R.drawable.defalut_female,object.getPhoto(),
                    mContext,holder.item_questin_answer_img);
        }else{
            BaseUtil.loadImgCircleNoCache(R.drawable.defalut_man,R.drawable.defalut_man,object.getPhoto(),
                    mContext,holder.item_questin_answer_img);
        }
    }

    /**
     * Holds one row's views and handles taps on its voice bubble. The listener resets the icon of
     * the row playing (playingIcon), which follows the answer when it is rebound to another holder.
     */
    class ViewHolder  implements View.OnClickListener
    {
        private RoundedImageView item_questin_answer_img;
        private TextView item_questin_answer_tv_name;
        private TextView item_questin_answer_tv_time;
        private TextView item_questin_answer_audio_time;
        private LinearLayout item_questin_answer_ln_audio;
        private ImageView item_questin_answer_img_audio;
        private ImageView item_questin_answer_img_answered;
        private TextView item_questin_answer_tv_content;
        /**
         * Created once per holder and added to the player each time playback starts from this
         * holder. It resets whatever playingIcon points to at that moment, which may be another
         * holder's icon.
         */
        private DMPlayListener mDmPlayListener;
        public ViewHolder(View view){
            item_questin_answer_img=view.findViewById(R.id.item_questin_answer_img);
            item_questin_answer_img.setCornerRadius(100);
            item_questin_answer_tv_name=view.findViewById(R.id.item_questin_answer_tv_name);
            item_questin_answer_tv_time=view.findViewById(R.id.item_questin_answer_tv_time);

            item_questin_answer_audio_time=view.findViewById(R.id.item_questin_answer_audio_time);

            item_questin_answer_ln_audio=view.findViewById(R.id.item_questin_answer_ln_audio);
            item_questin_answer_img_audio=view.findViewById(R.id.item_questin_answer_img_audio);
            item_questin_answer_img_answered=view.findViewById(R.id.item_questin_answer_img_answered);
            item_questin_answer_tv_content=view.findViewById(R.id.item_questin_answer_tv_content);
            // Taps land on the bubble container. The icon inside it is used only to carry the
            // bound answer.
            item_questin_answer_ln_audio.setOnClickListener(this);
            item_questin_answer_ln_audio.setTag(false);
            mDmPlayListener=new DMPlayListener(){
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    super.onPlayerStateChanged(playWhenReady, playbackState);
                    // runOnUiThread is used so the view changes run on the main thread, and it
                    // runs them at once if the callback is already there.
                    if (playbackState== ExoPlayer.STATE_ENDED){
                        if (mContext!=null) {
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Stops the animation before swapping the image, so the frame
                                    // animation does not keep running on a drawable that is being
                                    // replaced.
                                    if (playingIcon.getDrawable() instanceof Animatable) {
                                        Animatable animatable=(Animatable) playingIcon.getDrawable();
                                        if (animatable.isRunning()) {
                                            animatable.stop();
                                        }
                                    }
                                    playingIcon.setImageResource(R.drawable.voice_play3);
                                }
                            });
                        }
                    }
                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    // The same reset as at the end of a clip, so a clip that fails to play does
                    // not leave its icon animating.
                    if (mContext!=null){
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (playingIcon.getDrawable() instanceof Animatable) {
                                    Animatable animatable=(Animatable) playingIcon.getDrawable();
                                    if (animatable.isRunning()) {
                                        animatable.stop();
                                    }
                                }
                                playingIcon.setImageResource(R.drawable.voice_play3);
                            }
                        });
                    }
                }
            };
        }
        @Override
        public void onClick(View view) {
            // The answer is read from the icon's tag rather than kept in the holder, because the
            // holder is rebound to different positions as the list scrolls.
            QuestionAnswer data=(QuestionAnswer) item_questin_answer_img_audio.getTag(R.id.item_questin_answer_img_audio);
            if (data==null)return;
            if (view==item_questin_answer_ln_audio){
                // Releasing first discards the previous player together with its listeners and
                // resets the old icon, and only then does the new clip start.
                releasePlayer();
                startPlayVoice(data.getVoiceOssUrl());
            }
        }

        /**
         * Acts only while the player is playing: it pauses, restores the static icon and releases
         * the player, but leaves the mPlayer reference in place.
         */
        private void stopPlayVoice(){
            if (mPlayer.isPlaying()){
                mPlayer.pause();
                if (playingIcon!=null){
                    playingIcon.setImageResource(R.drawable.voice_play3);
                }
                mPlayer.release();
            }
        }
        /**
         * Sets playingIcon and the animation drawable, creates a player if the last one was
         * released, and records the URL so that rebinding can restore the animation. It then
         * attaches this holder's listener, starts playback and finally starts the frame animation.
         */
        private void startPlayVoice(String voiceurl){
            playingIcon=item_questin_answer_img_audio;
            item_questin_answer_img_audio.setImageResource(R.drawable.voice_play_animation);
            if (mPlayer==null)
                mPlayer=new DMPlayer(mContext);
            mPlayer.setUrl(voiceurl);
            curPlayUrl=voiceurl;
            mPlayer.addListener(mDmPlayListener);
            mPlayer.play();
            ((AnimationDrawable)item_questin_answer_img_audio.getDrawable()).start();
        }
    }
    /**
     * Releases the player when the host is torn down. Unlike releasePlayer, it neither resets the
     * icon nor clears the field.
     */
    public void onDestroy(){
        if (mPlayer!=null){
            mPlayer.release();
        }
    }
    /**
     * Any message whose what is not 2 is passed to the base handler and otherwise ignored.
     */
    public class MyHandle extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==2){
                AnswerQuestionListAdapter.this.notifyDataSetChanged();
            }
        }
    }


}
