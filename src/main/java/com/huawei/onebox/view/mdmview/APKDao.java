/*
 * Starts installing an APK file and closes the hosting activity as soon as the view is built; the
 * view itself shows nothing and its lifecycle callbacks do no work.
 */
package com.huawei.onebox.view.mdmview;

import android.content.Context;
import android.view.View;

import com.huawei.onebox.util.PublicTools;

public class APKDao extends View implements IAudioDao,IBaseDao{
    public APKDao(final Context context, final String path) {
        super(context);
        installApk(context, path);
    }

    private void installApk(Context context, String path) {
        PublicTools.installApk(context, path);
        PublicTools.finishActivity(context);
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
