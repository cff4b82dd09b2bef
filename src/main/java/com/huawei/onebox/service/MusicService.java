/*
 * Plays one local audio file at a time through a MediaPlayer fed from an SvnFileInputStream, and
 * mirrors its position in a notification that opens FileDownloadActivity. readyMusic must run
 * first: its first call (state 0) creates the player, a progress thread and the notification,
 * while later calls (state 1) only load the new file. The background thread posts a message to the
 * handler every second while playing and waits on itself when paused, and play, setProgress and
 * destory wake it with notify. destory stops playback, ends the thread's loop and returns state to
 * 0.
 */
package com.huawei.onebox.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.huawei.onebox.FileDownloadActivity;
import com.huawei.onebox.R;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.svn.sdk.fsm.SvnFile;
import com.huawei.svn.sdk.fsm.SvnFileInputStream;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Random;

public class MusicService extends AbstractBaseService implements IMusicService {

    private Context context;
    private NotificationManager manager;
    private Notification mNotification;
    private RemoteViews notificationView;
    private MediaPlayer player;
    private boolean isPlaying;
    private int currentDuration = 0;
    private String currentPath;
    private FileFolderInfo fileinfo;
    private SvnFileInputStream fis;
    /**
     * Keeps the progress thread alive, and is cleared by destory and by the player's error
     * listener.
     */
    private boolean isLoop = true;
    /**
     * Set on completion, so getProgress reports -1 until a new file is prepared or play is called
     * again.
     */
    private boolean isFinish;

    private int duration;
    /**
     * A random value from 0 to 99, used both as the notification id and as the PendingIntent
     * request code.
     */
    private int notificationId = new Random().nextInt(100);
    /**
     * 0 means the player and notification are not set up yet, and 1 means a file has been
     * prepared; readyMusic and getProgress branch on it.
     */
    private int state = 0;
    private Thread notificationThread;
    
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages 0 (pause) and 1 (periodic tick) both redraw the time text and the progress
            // bar as a percentage. For example, at 30000 ms of a 120000 ms track the bar reads
            // 30000*100/120000 = 25. Message 2, sent on completion, removes the notification.
            switch (msg.what) {
            case 0:
                notificationView.setTextViewText(R.id.mdmview_notification_musicTime, formatData(getProgress())
                        + "/" + formatData(duration));
                notificationView.setProgressBar(R.id.mdmview_notification_musicProgress, 100, getProgress() * 100
                        / duration, false);
                mNotification.flags = Notification.FLAG_AUTO_CANCEL;
                setIntent();
                manager.notify(notificationId, mNotification);
                break;
            case 1:
                notificationView.setTextViewText(R.id.mdmview_notification_musicTime, formatData(getProgress())
                        + "/" + formatData(duration));
                notificationView.setProgressBar(R.id.mdmview_notification_musicProgress, 100, getProgress() * 100
                        / duration, false);
                mNotification.flags = Notification.FLAG_AUTO_CANCEL;
                setIntent();
                manager.notify(notificationId, mNotification);
                break;
            case 2:
                if (mNotification != null && manager != null) {
                    manager.cancel(notificationId);
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * The player and its listeners are created only once and then reused. A new progress thread is
     * built on every call, so that after destory ends the old one, initNotification can start a
     * fresh one.
     */
    private void initData() {
        if (player == null) {
            player = new MediaPlayer();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    isFinish = true;
                    isPlaying = false;
                    Message.obtain(handler, 2, 0).sendToTarget();
                }
            });

            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    mp.reset();
                    state = 0;
                    isLoop = false;
                    isPlaying = false;
                    return false;
                }
            });
        }
        notificationThread = new Thread() {
            @Override
            public void run() {
                // The outer loop parks the thread with wait() on itself whenever playback stops,
                // and the inner loop posts a tick once a second while playing. Both loops end when
                // isLoop is false, after which destory's notify lets the thread exit.
                while (isLoop) {
                    while (isLoop && isPlaying) {
                        Message.obtain(handler, 1, 0).sendToTarget();
                        try {
                            sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    synchronized (this) {
                        try {
                            wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
    }

    @Override
    public int readyMusic(Context context, final FileFolderInfo path) {
        isLoop = true;
        this.context = context;
        fileinfo = path;
        Log.i("MusicService", path.getMusicPath());
        // A repeat call for the already prepared file returns the cached duration without
        // reloading. Otherwise the file is loaded, and any exception from loading returns -1 and
        // leaves state as it was.
        if (path.getMusicPath().equals(currentPath) && duration != 0 && state == 1) {
            return duration;
        } else {
            try {
                if (state == 0) {
                    Log.i("MusicService", "state==0");
                    initData();
                    initPlayer();
                    initNotification();
                    state = 1;
                } else if (state == 1) {
                    Log.i("MusicService", "state==1");
                    initPlayer();
                    // For a later file, only the existing notification is refreshed, with its
                    // name, progress and time text reset.
                    if (notificationView != null) {
                        notificationView.setTextViewText(R.id.mdmview_notification_musicName, fileinfo.getName());
                        notificationView.setProgressBar(R.id.mdmview_notification_musicProgress, 100, 0, false);
                        notificationView.setTextViewText(R.id.mdmview_notification_musicTime, formatData(0) + "/"
                                + formatData(duration));
                        manager.notify(notificationId, mNotification);
                        setIntent();
                    }
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return -1;
            } catch (SecurityException e) {
                e.printStackTrace();
                return -1;
            } catch (IllegalStateException e) {
                e.printStackTrace();
                return -1;
            } catch (IOException e) {
                e.printStackTrace();
                return -1;
            }
            duration = player.getDuration();
            return duration;
        }
    }

    /**
     * FLAG_UPDATE_CURRENT with the same request code replaces the extras of any earlier
     * PendingIntent. Tapping the notification therefore opens FileDownloadActivity for the current
     * fileinfo in music mode.
     */
    private void setIntent() {
        Intent intent = new Intent(context, FileDownloadActivity.class);
        intent.putExtra("fileFolderInfo", fileinfo);
        intent.putExtra("isMusic", true);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        mNotification.contentIntent = pendingIntent;
    }

    /**
     * Opens the file named by getMusicPath through SvnFile, gives its descriptor to the reset
     * player, and prepares it synchronously; exceptions reach readyMusic, which returns -1.
     * currentPath is recorded only after prepare succeeds, and that is what lets readyMusic skip a
     * reload later.
     */
    private void initPlayer() throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {
        isPlaying = false;
        isFinish=false;
        SvnFile musicFile = new SvnFile(fileinfo.getMusicPath());
        Log.i("MusicService","musicFileIsExit:"+musicFile.exists());
        fis = new SvnFileInputStream(musicFile);
        player.reset();
        player.setDataSource(fis.getFD());
        player.prepare();
        currentPath = fileinfo.getMusicPath();
        currentDuration = 0;
    }

    /**
     * Needs context and fileinfo from readyMusic and the thread from initData. It runs once per
     * setup cycle, because starting the same thread twice throws.
     */
    private void initNotification() {
        mNotification = new Notification();
        mNotification.icon = R.mipmap.icon_logo_b;
        mNotification.flags = Notification.FLAG_AUTO_CANCEL;
        mNotification.tickerText = "onebox-music";
        manager = (NotificationManager) (context.getSystemService(Context.NOTIFICATION_SERVICE));
        notificationView = new RemoteViews(context.getPackageName(), R.layout.notification_musicplayer);
        notificationView.setTextViewText(R.id.mdmview_notification_musicName, fileinfo.getName());
        notificationView.setProgressBar(R.id.mdmview_notification_musicProgress, 100, 0, false);
        mNotification.contentView = notificationView;
        setIntent();
        notificationThread.start();
    }

    /**
     * The int is formatted as a Date of that many milliseconds, so only the minute and second
     * fields show. For example, 125000 gives 02:05 in a time zone whose offset is whole hours.
     */
    private String formatData(int times) {
        SimpleDateFormat df = new SimpleDateFormat("mm:ss");
        return df.format(times);
    }

    @Override
    public void play() {
        player.start();
        isPlaying = true;
        isFinish=false;
        synchronized (notificationThread) {
            notificationThread.notify();
        }
    }

    @Override
    public void pause() {
        player.pause();
        isPlaying = false;
        // Posts message 0 so the notification shows the paused position at once; the ticking
        // thread leaves its inner loop within a second and waits.
        Message.obtain(handler, 0, 0).sendToTarget();
    }

    @Override
    public int getProgress() {
        // Returns -1 after completion, 0 before any file is prepared, and otherwise the player
        // position in milliseconds.
        if(isFinish){
            isPlaying = false;
            return -1;
        }
        if(state!=0){
            currentDuration = player.getCurrentPosition();
            return currentDuration;
        }else{
            return 0;           
        }
    }

    @Override
    public void setProgress(int msec) {
        player.seekTo(msec);
        // Notifies the progress thread's monitor only while playing, so a thread waiting there
        // resumes ticking.
        if (isPlaying) {
                synchronized (notificationThread) {
                    notificationThread.notify();
                }
        }
    }

    @Override
    public boolean isMusicPlaying() {
        return isPlaying;
    }

    @Override
    public void destory() {
        Log.i("MusicService", "musicdestory");
        // isLoop is cleared before the notify so the woken thread leaves both loops. The player is
        // stopped and reset but kept, so the next readyMusic reuses it after rebuilding the thread
        // and notification.
        isLoop = false;
        isPlaying = false;
        state = 0;
        currentDuration = 0;
        if(notificationThread!=null){
            synchronized (notificationThread) { 
                notificationThread.notify();
            }
        }
        if (player != null) {
            player.stop();
            player.reset();
        }
        if (manager != null) {
            manager.cancel(notificationId);
        }
        if (fis != null) {
            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
