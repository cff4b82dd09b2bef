// Stand-in for the maker's secure document reader (com.huawei.anyoffice.sdk.doc, no registry
// serves it): hands the file to the system's viewer with an ACTION_VIEW intent.
package com.huawei.anyoffice.sdk.doc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.huawei.anyoffice.sdk.exception.NoRMSAppFoundException;
import com.huawei.anyoffice.sdk.exception.NoRecommendedAppException;

import java.io.File;

public class SecReader {

    /**
     * @return true when a viewer was started, false when no installed app views this file
     */
    public boolean openDocWithSDK(OpenDocOption option)
            throws NoRMSAppFoundException, NoRecommendedAppException {
        Context context = option.getContext();
        File file = new File(option.getFilePath());
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), mimeType == null ? "*/*" : mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        context.startActivity(intent);
        return true;
    }
}
