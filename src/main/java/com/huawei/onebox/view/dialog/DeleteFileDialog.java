/*
 * Shows a centred, full-width dialog asking the user to confirm deleting one file or folder.
 * Cancel only closes it. OK closes it, makes sure the shared loading dialog is visible, and passes
 * the item to FileAction or FolderAction depending on its type, with the handler receiving the
 * outcome. The loading dialog is not dismissed here.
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
import android.widget.Button;
import android.widget.TextView;

import com.huawei.onebox.R;
import com.huawei.onebox.actions.FileAction;
import com.huawei.onebox.actions.FolderAction;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.entities.FileType;

public class DeleteFileDialog
{
    public void delete(final Activity activity, final String ownerId,
        final FileFolderInfo fileFolderInfo, final Handler msgHandler, final ProgressDialog loading_ll)
    {
        final ClouddriveDialog delete =
            new ClouddriveDialog(activity, R.style.dialog_upload, R.layout.dialog_filedelete);
        // The cached content view is fetched before show to find the buttons; show installs the
        // same view.
        View conventView = delete.getConventView();
        Button dialog_cancal = (Button)conventView.findViewById(R.id.dialog_add_file_cancal_bt);

        WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // Set before show because ClouddriveDialog reads the width when it installs the content.
        delete.setWidth(display.getWidth());
        delete.setPosition(Gravity.CENTER_HORIZONTAL, Gravity.CENTER_VERTICAL);
        Button dialog_OK = (Button)conventView.findViewById(R.id.dialog_add_file_ok_bt);
        TextView dialog_prompt_tv = (TextView)conventView.findViewById(R.id.dialog_prompt_tv);
        dialog_prompt_tv.setText(activity.getString(R.string.allfile_confirm_delete_filefolder));
        dialog_cancal.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                delete.dismiss();
            }
        });

        dialog_OK.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                delete.dismiss();
                if (!loading_ll.isShowing())
                {
                    loading_ll.show();
                }
                
                // The item is treated as a file only when its flag equals FileType.File's value;
                // any other value takes the folder path.
                if (FileType.File.value() == fileFolderInfo.getIsFile())
                {
                    FileAction fa = new FileAction();
                    fa.deleteFile(activity, fileFolderInfo, msgHandler);
                }
                else
                {
                    new FolderAction().deleteFolder(activity, fileFolderInfo, msgHandler);
                }

            }
        });

        delete.show();
    }
}
