/*
 * Controls audio playback: readyMusic prepares a FileFolderInfo with a Context and returns an int,
 * then play, pause, progress and destory act on it.
 */
package com.huawei.onebox.service;

import android.content.Context;

import com.huawei.onebox.entities.FileFolderInfo;

public interface IMusicService {
    // 播放音乐
    public void play();

    // 暂停音乐
    public void pause();

    // 音乐中断
    public void destory();

    // 是否正在播放
    public boolean isMusicPlaying();

    // 音乐播放进度
    public int getProgress();

    public void setProgress(int progress);

    // 准备音乐
    public int readyMusic(Context context, FileFolderInfo fileFolderInfo);
}
