/*
 * Decides how a download starts. With no network it shows a toast. On a connection other than
 * Wi-Fi, with the download-remind preference on, it asks for confirmation in a full-screen dialog.
 * Otherwise it proceeds at once. Both the confirm button and the direct path end in
 * executeDownloadTask, an empty protected hook here.
 */
package com.huawei.onebox.view.dialog;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.huawei.onebox.R;
import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.network.WifiController;
import com.huawei.onebox.util.PublicTools;

public class DownloadDialogWithCheckWifi
{
    public final void download(final Context context, final FileFolderInfo fileFolderInfo)
    {
        WifiController wc = ShareDriveApplication.getInstance().getWifiController();

        if (!wc.getNetworkState())
        {
            Toast.makeText(context, R.string.clouddrive_mode_without_internet, Toast.LENGTH_SHORT)
                .show();
        }
        else if (!"NETWORK_ISWIFI".equals(wc.getWifiType())
            && PublicTools.getDownloadRemind(context))
        {
            final ClouddriveDialog menuDialog =
                new ClouddriveDialog(context, R.style.myDialogTheme, R.layout.window_wifi_dialog);
            menuDialog.setHeigth(ViewGroup.LayoutParams.MATCH_PARENT);
            menuDialog.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            menuDialog.setCanceledOnTouchOutside(true);
            // Show installs the cached view, so the buttons looked up right after it belong to the
            // visible dialog.
            menuDialog.show();
            View conventView = menuDialog.getConventView();
            final Button confirmBt = (Button)conventView.findViewById(R.id.confirm_btn);
            confirmBt.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    menuDialog.dismiss();
                    executeDownloadTask(fileFolderInfo);
                }
            });
            final Button cancleBt = (Button)conventView.findViewById(R.id.cancle_btn);
            cancleBt.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    menuDialog.dismiss();
                }
            });
        }
        else
        {
            executeDownloadTask(fileFolderInfo);
        }
    }

    /**
     * 执行下载操作
     * 
     */
    protected void executeDownloadTask(FileFolderInfo fileFolderInfo)
    {
    }
}
