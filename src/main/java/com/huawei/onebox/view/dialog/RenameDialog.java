/*
 * Shows a rename dialog for a file or folder, prefilled with the current name, and on confirm
 * passes a valid, changed name to a file or folder rename action chosen by the item's type. The
 * caller's loading dialog is shown on confirm and hidden again on cancel, on an unchanged name or
 * on an invalid name; after a real rename request it stays up.
 */
package com.huawei.onebox.view.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.onebox.R;
import com.huawei.onebox.actions.FileAction;
import com.huawei.onebox.actions.FolderAction;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.entities.FileType;
import com.huawei.onebox.util.NameUtils;
import com.huawei.onebox.util.PublicTools;

/**
 * rename dialog.
 *
 */
public class RenameDialog {


    public RenameDialog() {
    }

    /**
     * Create a rename dialog when rename a folder or rename a file.
     */
    public void rename(Activity activity, FileFolderInfo fileInformation, final ProgressDialog loading_ll,
                       Handler msgHandler) {
        final String oldName = fileInformation.getName();
        final ClouddriveDialog rename = new ClouddriveDialog(activity, R.style.dialog_upload,
                R.layout.window_dialog_create_folder);
        WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        rename.setWidth(display.getWidth());
        rename.setPosition(Gravity.CENTER_HORIZONTAL, 0x10);
        View conventView = rename.getConventView();
        Button confirm_btn = (Button) conventView
                .findViewById(R.id.confirm_btn);
        Button cancle_btn = (Button) conventView.findViewById(R.id.cancle_btn);
        TextView tittleText = (TextView) conventView
                .findViewById(R.id.tittle_tv);
        final EditText rename_et = (EditText) conventView
                .findViewById(R.id.inputText_et);
        // Selecting the whole old name means typing replaces it outright.
        rename_et.setText(oldName);
        rename_et.selectAll();

        tittleText.setText(activity.getString(R.string.rename_title));
        cancle_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rename.dismiss();
                // Only hides the loading dialog if it is visible, so cancelling before any confirm
                // is harmless.
                if (loading_ll.isShowing()) {
                    loading_ll.dismiss();
                }
            }
        });
        confirm_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!loading_ll.isShowing()) {
                    loading_ll.show();
                }
                rename.dismiss();
                // Leading and trailing spaces are trimmed before validation and comparison, so "
                // a.txt " for an item named "a.txt" counts as unchanged.
                String newName = rename_et.getText().toString().trim();
                if (NameUtils.isValidFileName(newName)) {
                    // An unchanged name sends no request: it shows a toast and hides the loading
                    // dialog.
                    if (newName.equals(oldName)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("folderID", fileInformation.getParent());
                        Toast.makeText(activity, activity.getString(R.string.rename_filefolder_nochange), Toast.LENGTH_SHORT).show();
                        if (loading_ll.isShowing()) {
                            loading_ll.dismiss();
                        }
                    } else if (fileInformation.getIsFile() == FileType.File.value()) {
                        FileAction fileAction = new FileAction();
                        fileAction.renameFile(newName, fileInformation, activity, msgHandler);
                    } else {
                        FolderAction folderAction = new FolderAction();
                        folderAction.renameFolder(newName, fileInformation, activity, msgHandler);
                    }
                } else {
                    Toast.makeText(activity, activity.getString(R.string.allfile_file_name_not_standard), Toast.LENGTH_SHORT).show();
                    rename.dismiss();
                    if (loading_ll.isShowing()) {
                        loading_ll.dismiss();
                    }
                }
            }
        });
        rename.show();
        // Requested after show() so the keyboard opens on the edit text of a dialog that is
        // already up.
        PublicTools.showKey(rename_et, activity);
    }
}
