/*
 * Link-sharing helpers built on Actions, each of which calls checkToken before any service or mail
 * call. updateLink only logs failures, while sendMail reports them to exceptionHandler and returns
 * whether the mail went out.
 */
package com.huawei.onebox.actions;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.constant.MessageCode;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.service.ICloudDriveService;
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.util.PublicTools;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.modelV2.request.LinkCreateRequestV2;
import com.huawei.sharedrive.sdk.android.serviceV2.MailClientV2;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class LinkAction extends Actions {
    private static final String TAG = "LinkAction";

    public LinkAction(Context context) {
        super(context);
    }

    /**
     * 取消分享
     */
    public boolean removeLinkShare(ICloudDriveService service, Handler exceptionHandler,FileFolderInfo fileInformation) {
        LogUtil.i(TAG, "removeLinkShare[Actions]");
        if (checkToken(service, exceptionHandler)) {
            return true;
        }
        return false;
    }

    /**
     * Checks the token without an exception handler, then updates the link. Any exception,
     * including a failed update, is only logged, so the caller gets no signal.
     */
    public void updateLink(ICloudDriveService service, FileFolderInfo fileInformation,
                           LinkCreateRequestV2 linkRequest) {
        LogUtil.i(TAG, "setLink[Actions]");

        try {
            if (checkToken(service, null)) {
                service.updateLink(fileInformation, linkRequest);
            }
        } catch (Exception e) {
            LogUtil.e(TAG,e.getMessage());
        }
    }

    /**
     * Returns true only when the token check passes and the mail client call returns without
     * throwing. A failed token check returns false and sends no message from this method.
     */
    public boolean sendMail(ICloudDriveService service, Handler exceptionHandler, List<String> emailList,
                            String message, String nodeName, String linkUrl, String plainAccessCode) {
        LogUtil.i(TAG, "setLink[Actions]");
        try {
        	
            if (checkToken(service, null)) {
            	MailClientV2.getInstance().sendLinkMail(
                        ShareDriveApplication.getInstance().getAuthorization(), emailList,
                        message, nodeName, PublicTools.getClientUserName(getContext()),
                        linkUrl, plainAccessCode);
                return true;
            }
        } catch (ClientException e) {
            LogUtil.e(TAG, e.getCode() + "_" + e.getStatusCode());
            // The ClientException is passed on with what set to its HTTP status code and its error
            // code stored in the data under the key "code".
            Message uiMsg = new Message();
            uiMsg.what = e.getStatusCode();
            uiMsg.getData().putString("code", e.getCode());
            exceptionHandler.sendMessage(uiMsg);
            
        } catch (UnsupportedEncodingException e) {
        	LogUtil.e(TAG,e.getMessage());
            Message uiMsg = new Message();
            // An encoding failure is reported with the fixed code LINK_MAIL_FAIL.
            uiMsg.what = MessageCode.LINK_MAIL_FAIL;
            exceptionHandler.sendMessage(uiMsg);
		}
        return false;
    }
}
