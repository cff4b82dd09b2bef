/*
 * Plays a local video file in a VideoView with a VideoController, requesting landscape on the
 * hosting Activity. Construction starts playback at once and registers a receiver that pauses on
 * screen-off and resumes on screen-on. The file's permission is set to a read mode while in use
 * and reset to the default mode on error or in onDestory. An error shows a toast, sets the error
 * flag and finishes the Activity. onDestory unregisters the receiver registered here.
 */
package com.huawei.onebox.view.mdmview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.Toast;
import android.widget.VideoView;

import com.huawei.onebox.R;
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.util.PublicTools;
import com.huawei.onebox.view.viewImpl.VideoController;

public class VideoDao extends VideoView implements IVideoDao, IBaseDao {
    private static final String TAG = "VideoDao";
    private boolean videoError = false;
    /**
     * Mode strings passed to PublicTools.setFilePermission: READ_PERMISSION while playing,
     * DEFAULT_PERMISSION when playback ends by error or destruction.
     */
    private static final String DEFAULT_PERMISSION = "711";
    private static final String READ_PERMISSION = "744";

    private Context context;
    private Activity activity;
    private Uri uri;

    public VideoDao(Context context, Uri uri) {
        super(context);
        this.context = context;
        // The context must be an Activity for the orientation calls and finish().
        this.activity = (Activity) this.context;
        this.uri = uri;
        initData();
    }

    private void initData() {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        if (this.activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        PublicTools.setFilePermission(uri.getPath(), READ_PERMISSION);

        if (uri != null) {
            // Playback uses the Uri's path, and the Uri itself is kept as the view tag.
            this.setVideoPath(uri.getPath());
            this.setTag(uri);
        }

        VideoController mMediaController = new VideoController(context, this);
        this.setMediaController(mMediaController);

        this.setOnErrorListener(listen_video_err);
        this.setOnCompletionListener(listen_video_complete);
        // Playback starts during construction, before the view is attached by the caller.
        this.start();


        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        // Registered on the context; onDestory unregisters it and nulls the field, so a second
        // onDestory skips the unregister.
        context.registerReceiver(mReceiver_Screen_off_on, intentFilter);
    }

    private BroadcastReceiver mReceiver_Screen_off_on = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                VideoDao.this.pause();
            } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                VideoDao.this.start();
            }
        }
    };

    //video error listener
    private MediaPlayer.OnErrorListener listen_video_err = new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Returning true marks the error as handled, so MediaPlayer does not then call the
            // completion listener.
            videoError = true;
            Toast.makeText(context, context.getResources().getString(R.string.play_error), Toast.LENGTH_LONG).show();
            PublicTools.setFilePermission(uri.getPath(), DEFAULT_PERMISSION);
            activity.finish();
            return true;
        }
    };

    //play complete listener
    private MediaPlayer.OnCompletionListener listen_video_complete = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer arg0) {

            // On completion playback is paused, and the view stays on the last frame.
            VideoDao.this.pause();
        }
    };

    @Override
    public void onDestory() {
        LogUtil.i(TAG, "unregisterReceiver Broadcast mReceiver_Screen_off_on");
        PublicTools.setFilePermission(uri.getPath(), DEFAULT_PERMISSION);
        if (mReceiver_Screen_off_on != null) {
            context.unregisterReceiver(mReceiver_Screen_off_on);
            mReceiver_Screen_off_on = null;
        }
    }

    /**
     * 判断当前视频播放错误标示
     *
     * @return videoError
     */
    public boolean getVideoErrorState() {
        // Becomes true after any playback error and is never reset.
        return this.videoError;
    }

    @Override
    public void onStop() {
        this.pause();
    }

    @Override
    public void onResume() {
        this.start();
    }
}
