/*
 * Finishes a multipart upload on a worker thread by asking the server to combine parts numbered 0
 * to counts-1, then reports the outcome to the Handler. A success posts message code 3. A failure
 * clears the saved upload record for fileUniqeID, posts code 7 carrying the exception, and then
 * tries to cancel the multipart upload on the server.
 */
package com.huawei.sharedrive.sdk.android.uploadfile;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.service.FileClient;

import java.util.ArrayList;
import java.util.List;

public class FinishUploadRunnable implements Runnable {
    private int counts;
    private FileClient fClient;
    private String uploadURL;
    private Handler mHandler;
    private String authorization;
    private SharedPreferences sPreferences;
    private String fileUniqeID;

    public FinishUploadRunnable(int counts, Handler mHandler, FileClient fClient, String uploadURL, String authorization,
            SharedPreferences sPreferences, String fileUniqeID) {
        super();
        this.counts = counts;
        this.fClient = fClient;
        this.uploadURL = uploadURL;
        this.mHandler = mHandler;
        this.authorization = authorization;
        this.sPreferences = sPreferences;
        this.fileUniqeID = fileUniqeID;
    }

    @Override
    public synchronized void run() {
        try {
            // Part identifiers are the decimal strings "0" to counts-1, so counts = 3 gives ["0",
            // "1", "2"]; counts of zero or less sends an empty list.
            List<String> listRequest = new ArrayList<String>();
            for (int i = 0; i < counts; i++) {
                listRequest.add(i + "");
            }
            fClient.finsheUploadFileEveryParts(listRequest, uploadURL, authorization);
            mHandler.sendEmptyMessage(3);
        } catch (ClientException e) {
            // Writes null under fileUniqeID so the stored record for this upload no longer points
            // at a live multipart session.
            sPreferences.edit().putString(fileUniqeID, null).commit();
            Message msg = Message.obtain();
            msg.what = 7;
            // The exception is wrapped in a one-element Object array, so the receiver of what = 7
            // reads it as ((Object[]) msg.obj)[0].
            msg.obj = new Object[] {
                e };
            mHandler.sendMessage(msg);
            // The failure message is already posted before the cancel request runs, so the Handler
            // can act on it before the cancel finishes.
            try {
                // send request for cancel upload.
                fClient.cancleFileUploadByMutiPart(uploadURL, authorization);
            } catch (ClientException e1) {
                // clear recorde
                sPreferences.edit().putString(fileUniqeID, null).commit();
            }
        }
    }

}
