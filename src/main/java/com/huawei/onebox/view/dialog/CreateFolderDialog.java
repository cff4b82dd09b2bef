/*
 * Shows a centred, full-width dialog that asks for a folder name. On confirm it sends a create
 * request for that name, under the given parent folder and owner, through FolderAction, which
 * reports back via the handler. The shared loading dialog is shown while a request can be pending
 * and dismissed on cancel or on a rejected name. A rejected name makes the method call itself,
 * opening a fresh dialog so the user can retry.
 */
package com.huawei.onebox.view.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.onebox.R;
import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.actions.FolderAction;
import com.huawei.onebox.util.NameUtils;
import com.huawei.onebox.util.PublicTools;
import com.huawei.sharedrive.sdk.android.model.request.FolderCreateRequest;

public class CreateFolderDialog
{
    public void createFolder(final Activity activity, final String ownerId, final String folderId,
        final Handler msgHandler, final ProgressDialog loading_ll)
    {

        final ClouddriveDialog createFolder =
            new ClouddriveDialog(activity, R.style.dialog_upload, R.layout.window_dialog_create_folder);

        WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();

        // Display.getWidth gives the screen width in pixels; it is set before show, which reads it
        // when installing the content.
        createFolder.setWidth(display.getWidth());
        createFolder.setPosition(Gravity.CENTER_HORIZONTAL, Gravity.CENTER_VERTICAL);
        // The cached view is fetched before show so the buttons and input can be bound; show later
        // installs this same view.
        View conventView = createFolder.getConventView();
        TextView confirm_btn = (TextView)conventView.findViewById(R.id.confirm_btn);
        final TextView cancle_btn = (TextView)conventView.findViewById(R.id.cancle_btn);
        TextView tittleText = (TextView)conventView.findViewById(R.id.tittle_tv);
        final EditText input_et = (EditText)conventView.findViewById(R.id.inputText_et);

        tittleText.setText(activity.getString(R.string.create_folder));

        cancle_btn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                createFolder.dismiss();
                if (loading_ll.isShowing()) // 存在弹出dialog，隐藏之
                {
                    loading_ll.dismiss();
                }
            }
        });

        confirm_btn.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Rapid repeated taps are ignored, so one confirm does not send two requests.
                if (!ShareDriveApplication.getInstance().isFastDoubleClick())
                {
                    // The loading dialog appears only when the network is up, the only case that
                    // can lead to a request.
                    if (ShareDriveApplication.getInstance().getWifiController().getNetworkState()
                        && !loading_ll.isShowing())
                    {
                        loading_ll.show();
                    }
                    createFolder.dismiss();

                    if (!ShareDriveApplication.getInstance().getWifiController().getNetworkState())
                    {
                        Toast.makeText(activity,
                            activity.getString(R.string.allfile_search_is_not_vailible),
                            Toast.LENGTH_SHORT).show();
                    }
                    else if (!NameUtils.isValidFileName(input_et.getText().toString()))
                    {
                        Toast.makeText(activity,
                            activity.getString(R.string.allfile_file_name_not_standard),
                            Toast.LENGTH_SHORT).show();

                        if (loading_ll.isShowing()) // 存在弹出dialog，隐藏之
                        {
                            loading_ll.dismiss();
                        }
                        // A new dialog instance is built for the retry, so the text typed before
                        // is not kept.
                        createFolder(activity, ownerId, folderId, msgHandler, loading_ll);
                    }
                    else
                    {
                        FolderCreateRequest fcr = new FolderCreateRequest();
                        fcr.setName(input_et.getText().toString());
                        fcr.setParent(folderId);
                        FolderAction fa = new FolderAction();
                        // On this path the loading dialog is left showing.
                        fa.createFolder(ownerId, fcr, activity, msgHandler);
                    }
                }
            }
        });

        createFolder.show();
        //弹出键盘
        PublicTools.showKey(input_et, activity);
    }

}
