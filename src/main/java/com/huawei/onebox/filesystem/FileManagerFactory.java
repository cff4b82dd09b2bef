/*
 * Hands out one shared file manager, built on first call from that call's context and returned to
 * every later caller, whatever context or path they pass.
 */
package com.huawei.onebox.filesystem;

import android.content.Context;

public class FileManagerFactory {
    private static iFileManager contextFileManager = null;
    
    public static iFileManager getFileManager(Context context) {
        return instanceLocalFileManagerImpl(context);
    }

    private static iFileManager instanceLocalFileManagerImpl(Context context) {
        if (contextFileManager == null) {
            contextFileManager = new LocalFileManageImpl(context);
        }
        
        return contextFileManager;
    }
    
    public static iFileManager getFileManager(Context context, String path) {
        return instanceLocalFileManagerImpl(context);
    }
}
