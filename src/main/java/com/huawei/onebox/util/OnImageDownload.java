/*
 * Callback that receives a downloaded bitmap, its local file path and the ImageView it belongs to.
 */
package com.huawei.onebox.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface OnImageDownload {
	public void onDownloadSucc(Bitmap bitmap, String localPath, ImageView imageView);
}
