package com.huawei.onebox.view.viewImpl;

import android.content.Context;
import android.widget.MediaController;

import com.huawei.onebox.view.mdmview.VideoDao;

/**
 * Playback controls of VideoDao. They are not shown once the video has failed to play, since the
 * screen is closing then.
 */
public class VideoController extends MediaController {

    private VideoDao videoDao;

    public VideoController(Context context, VideoDao videoDao) {
        super(context);
        this.videoDao = videoDao;
    }

    @Override
    public void show(int timeout) {
        if (videoDao != null && videoDao.getVideoErrorState()) {
            return;
        }
        super.show(timeout);
    }
}
