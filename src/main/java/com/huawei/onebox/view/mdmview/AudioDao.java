/*
 * Audio player view that plays a file through CloudDriveService and keeps a seek bar and time
 * label in step with it. bindService connects to the service, and once connected startThread
 * builds a main-thread Handler and a worker thread. The worker polls the playback position once a
 * second while isPlaying is set and otherwise waits on the thread object's monitor. The play/pause
 * button and seek bar change playback on the service, set isPlaying and notify that monitor to
 * resume polling. onDestory clears isLoop, wakes the worker so it exits, and unbinds the service.
 */
package com.huawei.onebox.view.mdmview;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;

import com.huawei.onebox.R;
import com.huawei.onebox.service.CloudDriveService;

import java.io.File;
import java.text.SimpleDateFormat;

public class AudioDao extends RelativeLayout implements IAudioDao,IBaseDao
{

    /**
     * File to play; only its name is shown, in the title and the notification.
     */
    private String path;

    /**
     * Track length used to scale between seek-bar percent and position; while it is zero the
     * handler skips the percent update.
     */
    private int maxTime = 0;

    private ImageView btnPlayOrPause;

    private SeekBar seekBar;

    private TextView musicName_tv;

    private TextView currentTime_tv;

    private TextView maxTime_tv;

    private Activity context;

    private RelativeLayout back;

    private ServiceConnection conn;

    private CloudDriveService cloudDriveService;

    private Handler handler;

    private int currentTime;

    private Thread workThread;

    /**
     * Written on the UI thread and read by the worker, hence volatile; clearing it ends the
     * worker's outer loop.
     */
    private volatile boolean isLoop;

    /**
     * Tracks whether playback was started from this view; while true the worker polls, while false
     * it waits.
     */
    private volatile boolean isPlaying;

    public AudioDao(Context context, String path)
    {
        super(context);
    }

    /**
     * Posts notification 1 with the music player layout, the file name and a progress bar at 0 of
     * 100.
     */
    private void test(){
        Notification mNotification=new Notification();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        RemoteViews view_custom = new RemoteViews(context.getPackageName(), R.layout.notification_musicplayer);
        view_custom.setTextViewText(R.id.mdmview_notification_musicName, new File(path).getName());
        view_custom.setProgressBar(R.id.progress, 100, 0, false);
        mNotification.contentView = view_custom;
        notificationManager.notify(1, mNotification);
    }
    private void startThread()
    {
        // Created without a Looper argument, so it runs on the calling thread, which is the main
        // thread when reached from onServiceConnected.
        handler = new Handler(){

            @Override
            public void handleMessage(Message msg)
            {
                // msg.obj is the Integer from getMusicProgress; the value -1 resets the button,
                // bar and label to the start.
                currentTime = (Integer)msg.obj;
                if(currentTime == -1){ //播放完毕
                    isPlaying = false;
                    btnPlayOrPause.setImageResource(R.mipmap.bt_widget_play_nor);
                    seekBar.setProgress(0);
                    currentTime_tv.setText(formatData(0));
                } else {
                    if (maxTime > 0)
                    {
                        // For example 30000 of 120000 gives 25; setProgress also fires
                        // onProgressChanged, so the exact time is written to the label after it.
                        seekBar.setProgress(currentTime * 100 / maxTime);
                    }
                    currentTime_tv.setText(formatData(currentTime));
                }
            }
        };
        isLoop = true;
        workThread = new Thread(){

            public void run()
            {
                // The outer loop lives until onDestory; the inner loop sends one position per
                // second while playing, and an InterruptedException is printed without ending
                // either loop.
                while(isLoop){
                    while(isLoop && isPlaying){
                        Message.obtain(handler, 0, cloudDriveService.getMusicProgress()).sendToTarget();
                        try
                        {
                            sleep(1000);
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    synchronized (workThread){
                        try
                        {
                            // The state is checked again under the lock, so a play started before
                            // this point skips the wait instead of missing its notify.
                            if (isLoop && !isPlaying)
                            {
                                wait();
                            }
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        workThread.start();
        Log.i("devtag", "isplaying2:"+isPlaying);
    }

    /**
     * Binds with action musicPlayer and BIND_AUTO_CREATE; the worker and handler are only created
     * once the service connects, so everything that uses workThread or cloudDriveService depends
     * on that callback having run.
     */
    private void bindService()
    {
        Intent intent = new Intent(context,CloudDriveService.class);
        intent.setAction("musicPlayer");
        conn = new ServiceConnection()
        {

            @Override
            public void onServiceDisconnected(ComponentName name)
            {
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service)
            {
                cloudDriveService = ((CloudDriveService.CenterShareDriveServiceServiceBinder) service)
                                                    .getService();
                initData();
                startThread();
            }
        };
        context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    /**
     * 初始化监听器
     */
    private void initListener()
    {
        back.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                context.finish();
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                Log.i("progress", seekBar.getProgress()+"");
                // When already playing only the position moves; otherwise playback starts, the
                // position is set, and the waiting worker is woken.
                if (cloudDriveService.isMusicPlaying())
                {
                    // Converts the 0-100 seek percentage to a position. For example, maxTime
                    // FILE_ACTION_BASE_CODE at 50 gives SHARE_ACTION_BASE_CODE.
                    cloudDriveService.setMusicProgress(maxTime * seekBar.getProgress() / 100);
                } else {
                    btnPlayOrPause.setImageResource(R.mipmap.bt_widget_pause_nor);
                    cloudDriveService.playMusic();
                    isPlaying = true;
                    cloudDriveService.setMusicProgress(maxTime * seekBar.getProgress() / 100);
                    synchronized (workThread)
                    {
                        workThread.notify();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Shows the time the thumb points at while dragging, e.g. 30 percent of 200000 is
                // 60000, printed as 01:00.
                currentTime_tv.setText(formatData(maxTime * progress / 100));
            }
        });
        btnPlayOrPause.setOnClickListener(playOrPauseListener);
    }

    private void initData()
    {
    }

    /**
     * The value goes to SimpleDateFormat as epoch milliseconds and only minutes and seconds are
     * printed, so whole hours are dropped.
     */
    private String formatData(int time)
    {
        return new SimpleDateFormat("mm:ss").format(time);
    }

    private void initView()
    {
        View musicLayout = View.inflate(context, R.layout.mdmview_musicplayer,null);

        btnPlayOrPause = (ImageView)musicLayout.findViewById(R.id.PlayOrPause_iv);
        seekBar = (SeekBar)musicLayout.findViewById(R.id.seekBar_music);
        musicName_tv = (TextView)musicLayout.findViewById(R.id.music_name_tv);
        currentTime_tv = (TextView)musicLayout.findViewById(R.id.music_currenttime);
        back = (RelativeLayout)musicLayout.findViewById(R.id.mdmview_musicplayer_layout_back);
        maxTime_tv = (TextView)musicLayout.findViewById(R.id.music_alltime);
        musicName_tv.setText(new File(path).getName());
        btnPlayOrPause.setImageResource(R.mipmap.bt_widget_play_nor);
        addView(musicLayout);
    }

    /**
     * 播放/暂停按钮监听器
     */
    OnClickListener playOrPauseListener = new OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            // Pausing only clears isPlaying, so the worker drops into its wait; resuming must
            // notify under workThread's lock to wake it.
            if(cloudDriveService.isMusicPlaying()){
                btnPlayOrPause.setImageResource(R.mipmap.bt_widget_play_nor);
                cloudDriveService.pauseMusic();
                isPlaying = false;
            } else {
                btnPlayOrPause.setImageResource(R.mipmap.bt_widget_pause_nor);
                cloudDriveService.playMusic();
                isPlaying = true;
                synchronized (workThread)
                {
                    workThread.notify();
                }
            }
        }
    };
    public static int convertPxToDip(Context context, int px)
    {
        float scale = context.getResources().getDisplayMetrics().density;
        // The cast truncates toward zero, so adding half with the sign of px rounds half away from
        // zero: 30 px at density 2 gives 15.5, cast to 15; -3 px gives -2.
        return (int) (px / scale + 0.5f * (px >= 0
                                   ? 1
                                   : -1));
    }

    public static int convertDiptoPx(Context context, int px)
    {
        float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in the other direction: 10 at density 1.5 gives 15.5, cast to 15.
        return (int) (px * scale + 0.5f * (px >= 0
                                   ? 1
                                   : -1));
    }

    @Override
    public void onDestory()
    {
        // isLoop is cleared before the notify so the woken worker sees it and leaves both loops.
        isLoop = false;
        if (workThread != null)
        {
            synchronized (workThread)
            {
                workThread.notify();
            }
        }
        // conn is set only by bindService, so without a bind there is nothing to unbind.
        if (conn != null)
        {
            context.unbindService(conn);
        }
    }

    @Override
    public void onStop()
    {
    
    }

    @Override
    public void onResume()
    {
    }
}
