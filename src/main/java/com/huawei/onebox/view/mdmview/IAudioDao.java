/*
 * Empty marker type, implemented here by the audio and APK views.
 */
package com.huawei.onebox.view.mdmview;

public interface IAudioDao
{

}
