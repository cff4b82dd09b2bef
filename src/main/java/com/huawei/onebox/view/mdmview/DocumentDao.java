/*
 * Opens a document in an external app as soon as the view is built, after checking that the file
 * exists and that its name does not start with a dot. The view draws nothing; it hands the file to
 * the system chooser and then closes the hosting activity.
 */
package com.huawei.onebox.view.mdmview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.huawei.onebox.R;
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.util.PublicTools;
import com.huawei.svn.sdk.fsm.SvnFile;

public class DocumentDao extends View implements IBaseDao {
    private static final String TAG = "OfficeDao";

    public DocumentDao(final Context context, final String filePath) {
        super(context);
        LogUtil.i(TAG, "OfficeDao filePath:" + filePath);
        openDocument(filePath);

    }

    private void openDocument(String filePath) {
        SvnFile svnFile = new SvnFile(filePath);
        if (!svnFile.exists()) {
            Toast.makeText(getContext(), getContext()
                .getString(R.string.allfile_filefolder_no_exist),
                Toast.LENGTH_SHORT).show();
            return;
        }
        //检查文件名是否合法,名字开头不能以“.”开头
        String fname;
        fname = svnFile.getName();
        if (fname.startsWith(".")) {
            Toast.makeText(getContext(), getContext().getString(R.string.file_name_is_invalied),
                Toast.LENGTH_SHORT).show();
            return;
        }
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            fname.lastIndexOf(".");
            intent.setDataAndType(Uri.fromFile(new SvnFile(filePath)), "*/*");
            getContext().startActivity(intent);
        } catch (RuntimeException e) {
            LogUtil.i(TAG, "openDocument failed:" + e.getMessage());
        } finally {
            PublicTools.finishActivity(getContext());// 无论如何都终止展示界面
        }
    }

    private String getOpenFileApp(String extName) {

        String type = "";

        if (extName == null || extName.equals("") || extName.equals(".")) {
            return type;
        }
        String extNameLC = extName.toLowerCase();

        type = "*/*";// 把类型固定，系统会自动列出打开有应用进行选择打开
        for (int i = 0; i < PublicTools.MIME_MapTable.length; i++) {
            if (extNameLC.equals(PublicTools.MIME_MapTable[i][0])) {
                type = PublicTools.MIME_MapTable[i][1];
            }
        }
        return type;
    }

    @Override
    public void onDestory() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onResume() {

    }
}
