/*
 * Loads a bitmap from a file path and later frees it again.
 */
package com.huawei.onebox.view.mdmview;

public interface IPictureDao
{

    /**
     *设置bitmap
     * 
     * @param path
     */
    void setBitmapImage(String path);

    /**
     *释放bitmap
     * 
     */
    void recycleBitmap();
}
