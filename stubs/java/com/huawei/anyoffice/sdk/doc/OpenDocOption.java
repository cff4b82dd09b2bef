// Stand-in for the maker's secure document reader options (com.huawei.anyoffice.sdk.doc, no
// registry serves it).
package com.huawei.anyoffice.sdk.doc;

import android.content.Context;

public class OpenDocOption {

    private Context context;

    private String filePath;

    private String packageName;

    private String openMode;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setOpenMode(String openMode) {
        this.openMode = openMode;
    }
}
