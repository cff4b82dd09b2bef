package com.huawei.onebox.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.huawei.onebox.PreparedActivity;
import com.huawei.onebox.constant.ClientConfig;
import com.huawei.onebox.database.DAOFactory;
import com.huawei.onebox.filesystem.FileManagerFactory;
import com.huawei.onebox.manager.ActivityTaskManager;
import com.huawei.onebox.service.FileHelper;
import com.huawei.onebox.service.UserControl;
import com.huawei.onebox.util.image.IconVerification;
import com.huawei.sharedrive.sdk.android.exception.ClientException;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Locale;

/**
 * App-wide helpers. Most of them keep the login and the user's settings in the "settings"
 * preferences (ClientConfig.settings), under the ClientConfig keys that other code also reads and
 * clears directly:
 * <ul>
 * <li>USERNAME / LOGINPASSWORD: the account the app is logged in with (the "client" user), used
 * for background re-logins;</li>
 * <li>CURRENTUSERNAME / CURRENTPASSWORD: what was last typed on the login screen (the "login"
 * user);</li>
 * <li>AUTHORIZATION, REFRESHTOKEN, EXPIREDAT, OWNERID: the session;</li>
 * <li>SERVER_ADDRESS, UAM_ADDRESS, UFM_ADDRESS: the server addresses.</li>
 * </ul>
 * Passwords are stored encrypted with AESEncryptorUtil and the app's key; the getters return
 * them in plain text.
 */
public final class PublicTools {
    private static final String TAG = "PublicTools";

    /**
     * A token that expires within this time counts as timed out, the same margin the download
     * screens use before they re-authorize.
     */
    private static final long TOKEN_TIMEOUT_MARGIN_MILLIS = 3000;

    /** Request code of the camera capture; FileBrowserPictureActivity handles its result. */
    private static final int REQUEST_CAPTURE_PICTURE = 145;

    /** File suffix (lower case, with the dot) to MIME type. */
    public static final String[][] MIME_MapTable = {
        {".3gp", "video/3gpp"}, {".apk", "application/vnd.android.package-archive"},
        {".avi", "video/x-msvideo"}, {".bmp", "image/bmp"}, {".doc", "application/msword"},
        {".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
        {".gif", "image/gif"}, {".htm", "text/html"}, {".html", "text/html"}, {".jpeg", "image/jpeg"},
        {".jpg", "image/jpeg"}, {".log", "text/plain"}, {".mp3", "audio/mpeg"}, {".mp4", "video/mp4"},
        {".mpeg", "video/mpeg"}, {".pdf", "application/pdf"}, {".png", "image/png"},
        {".ppt", "application/vnd.ms-powerpoint"},
        {".pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
        {".rar", "application/x-rar-compressed"}, {".txt", "text/plain"}, {".wav", "audio/x-wav"},
        {".wma", "audio/x-ms-wma"}, {".xls", "application/vnd.ms-excel"},
        {".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
        {".xml", "text/xml"}, {".zip", "application/zip"}
    };

    private PublicTools() {
    }

    private static SharedPreferences settings(Context context) {
        return context.getSharedPreferences(ClientConfig.settings, Context.MODE_APPEND);
    }

    private static String getString(Context context, String key, String defValue) {
        return settings(context).getString(key, defValue);
    }

    private static void putString(Context context, String key, String value) {
        settings(context).edit().putString(key, value).commit();
    }

    private static String encrypt(String plain) {
        try {
            return AESEncryptorUtil.encryptAndBase64(AESEncryptorUtil.getSpesPwd(), plain);
        } catch (GeneralSecurityException e) {
            LogUtil.e(TAG, "encrypt password fail: " + e.getMessage());
            return "";
        }
    }

    private static String decrypt(String encrypted) {
        try {
            return AESEncryptorUtil.decryptBase64(AESEncryptorUtil.getSpesPwd(), encrypted);
        } catch (GeneralSecurityException e) {
            LogUtil.e(TAG, "decrypt password fail: " + e.getMessage());
            return "";
        }
    }

    // ---------------------------------------------------------------- login and session

    public static String getClientUserName(Context context) {
        return getString(context, ClientConfig.USERNAME, "");
    }

    public static void setClientUserName(Context context, String userName) {
        putString(context, ClientConfig.USERNAME, userName);
    }

    public static String getClientUserPassFail(Context context) {
        return decrypt(getString(context, ClientConfig.LOGINPASSWORD, ""));
    }

    public static void setClientUserPassFail(Context context, String password) {
        putString(context, ClientConfig.LOGINPASSWORD, encrypt(password));
    }

    public static String getLoginUserName(Context context) {
        return getString(context, ClientConfig.CURRENTUSERNAME, "");
    }

    public static void setLoginUserName(Context context, String userName) {
        putString(context, ClientConfig.CURRENTUSERNAME, userName);
    }

    public static String getLoginUserPassFail(Context context) {
        return decrypt(getString(context, ClientConfig.CURRENTPASSWORD, ""));
    }

    public static void setLoginUserPassFail(Context context, String password) {
        putString(context, ClientConfig.CURRENTPASSWORD, encrypt(password));
    }

    /**
     * The login password as stored, encrypted: the form kept in the local user table, which the
     * offline login compares with the typed password encrypted the same way.
     */
    public static String getEncryptorLoginPassFail(Context context) {
        return getString(context, ClientConfig.CURRENTPASSWORD, "");
    }

    /**
     * True when a login has succeeded and its account is still stored, so it can be repeated
     * without the login screen.
     */
    public static boolean isLoginSuccess(Context context) {
        return settings(context).getBoolean(ClientConfig.LOGIN_STATE, false)
                && getClientUserName(context).length() > 0 && getClientUserPassFail(context).length() > 0;
    }

    public static String getAuthorization(Context context) {
        return getString(context, ClientConfig.AUTHORIZATION, "");
    }

    public static void setAuthorization(Context context, String authorization) {
        putString(context, ClientConfig.AUTHORIZATION, authorization);
    }

    public static void setRefreshToken(Context context, String refreshToken) {
        putString(context, ClientConfig.REFRESHTOKEN, refreshToken);
    }

    public static String getOwnerId(Context context) {
        return getString(context, ClientConfig.OWNERID, "");
    }

    public static void setOwnerId(Context context, String ownerId) {
        putString(context, ClientConfig.OWNERID, ownerId);
    }

    /**
     * Stores when the token expires. timeout is the token's lifetime in seconds, as the login and
     * refresh answers give it; 0 (or less) marks the token as expired.
     */
    public static void setExpiredAt(Context context, long timeout) {
        long expiredAt = timeout > 0 ? System.currentTimeMillis() + timeout * 1000L : 0L;
        settings(context).edit().putLong(ClientConfig.EXPIREDAT, expiredAt).commit();
    }

    /**
     * The time (in milliseconds, as System.currentTimeMillis) at which the token expires; 0 when
     * there is none.
     */
    public static long getExpiredAt(Context context) {
        return settings(context).getLong(ClientConfig.EXPIREDAT, 0L);
    }

    /**
     * Milliseconds until the token expires, negative once it has.
     */
    public static int getAvaliedTimeMillis(Context context) {
        long left = getExpiredAt(context) - System.currentTimeMillis();
        return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, left));
    }

    /**
     * True when there is no token or it expires within the margin, so it must be renewed before
     * the next request.
     */
    public static boolean isAuthiorzationGotoTimeout(Context context) {
        return getExpiredAt(context) - System.currentTimeMillis() <= TOKEN_TIMEOUT_MARGIN_MILLIS;
    }

    /**
     * Logs in again with the stored account. The login answer stores the new token, its expiry and
     * the owner id (ShareDriveApplication's login callback).
     */
    public static void reGetTokenByLoginInBanck(Context context) throws ClientException {
        LogUtil.i(TAG, "token timeout, login again in background");
        UserControl.Login(context, getClientUserName(context), getClientUserPassFail(context));
    }

    public static String getServerAddress(Context context) {
        String address = getString(context, ClientConfig.SERVER_ADDRESS, "");
        return address.trim().length() == 0 ? ClientConfig.SERVICEADD : address;
    }

    public static void setServerAddress(Context context, String address) {
        putString(context, ClientConfig.SERVER_ADDRESS, address);
    }

    public static String getUAMAddress(Context context) {
        return getString(context, ClientConfig.UAM_ADDRESS, "");
    }

    public static void setUAMADDRESS(Context context, String address) {
        putString(context, ClientConfig.UAM_ADDRESS, address);
    }

    public static String getUFMAddress(Context context) {
        return getString(context, ClientConfig.UFM_ADDRESS, "");
    }

    public static void setUFMADDRESS(Context context, String address) {
        putString(context, ClientConfig.UFM_ADDRESS, address);
    }

    /**
     * Closes every open screen and starts the app again from its first screen.
     */
    public static void restartApp(Context context) {
        LogUtil.i(TAG, "restart app");
        ActivityTaskManager.getInstance().closeAllActivity();
        Intent intent = new Intent(context, PreparedActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    // ---------------------------------------------------------------- user settings

    /** Sort direction of the file list: "ASC" or "DESC". */
    public static String getDes(Context context) {
        return getString(context, ClientConfig.CLOUD_DES, "DESC");
    }

    public static void setDes(Context context, String des) {
        putString(context, ClientConfig.CLOUD_DES, des);
    }

    /** Sort field of the file list: "name", "size" or "modifiedAt". */
    public static String getOrderBy(Context context) {
        return getString(context, ClientConfig.CLOUD_ORDERBY, "modifiedAt");
    }

    public static void setOrderBy(Context context, String orderBy) {
        putString(context, ClientConfig.CLOUD_ORDERBY, orderBy);
    }

    /** Whether to ask before downloading over a mobile network. */
    public static boolean getDownloadRemind(Context context) {
        return settings(context).getBoolean(ClientConfig.CLOUD_DOWNLOADREMIND, true);
    }

    public static void setDownloadRemind(Context context, boolean remind) {
        settings(context).edit().putBoolean(ClientConfig.CLOUD_DOWNLOADREMIND, remind).commit();
    }

    public static boolean getAlbumBackup(Context context) {
        return settings(context).getBoolean(ClientConfig.ALBUM_BACKUP, false);
    }

    public static void setAlbumBackup(Context context, boolean backup) {
        settings(context).edit().putBoolean(ClientConfig.ALBUM_BACKUP, backup).commit();
    }

    /** When the shared-file temp data was last cleaned (milliseconds). */
    public static long getCleanTempTime(Context context) {
        return settings(context).getLong(ClientConfig.CLEANTEMPTIME, 0L);
    }

    public static void setCleanTempTime(Context context, long time) {
        settings(context).edit().putLong(ClientConfig.CLEANTEMPTIME, time).commit();
    }

    /** Measured height of the share list, 0 until measured. */
    public static int getScrollViewHeight(Context context) {
        return settings(context).getInt(ClientConfig.SCROLLVIEWHEIGHT, 0);
    }

    public static void setScrollViewHeight(Context context, int height) {
        settings(context).edit().putInt(ClientConfig.SCROLLVIEWHEIGHT, height).commit();
    }

    /** Measured height of one file list row, 0 until measured. */
    public static int getItemHeight(Context context) {
        return settings(context).getInt(ClientConfig.ITEMVIEW, 0);
    }

    public static void setItemHeight(Context context, int height) {
        settings(context).edit().putInt(ClientConfig.ITEMVIEW, height).commit();
    }

    // ---------------------------------------------------------------- app and device

    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * True when the package is installed on the device.
     */
    public static boolean checkIsFixed(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True when the device is rooted, seen by an su binary in the usual places.
     */
    public static boolean mdmRootCheck() {
        String[] suPaths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su", "/vendor/bin/su"};
        for (String path : suPaths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isLocaleLanguageCN() {
        return "zh".equals(Locale.getDefault().getLanguage());
    }

    public static int getWindowWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getWindowHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static DisplayMetrics getScreenWidthAndHeight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    public static int dipTopx(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Shows the data this app has sent and received (since the device started) as a toast.
     */
    public static void FlowFileCount(Activity activity, String packageName) {
        try {
            int uid = activity.getPackageManager().getApplicationInfo(packageName, 0).uid;
            long rx = TrafficStats.getUidRxBytes(uid);
            long tx = TrafficStats.getUidTxBytes(uid);
            long total = (rx < 0 ? 0 : rx) + (tx < 0 ? 0 : tx);
            Toast.makeText(activity, "\u2193" + formatFileLength(rx < 0 ? 0 : rx) + "  \u2191"
                    + formatFileLength(tx < 0 ? 0 : tx) + "  \u03a3" + formatFileLength(total), Toast.LENGTH_LONG).show();
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, "flow count: no package " + packageName);
        }
    }

    // ---------------------------------------------------------------- input and views

    public static void hideSoftInput(InputMethodManager inputManager, EditText editText) {
        if (inputManager != null && editText != null) {
            inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public static void showSoftInput(InputMethodManager inputManager, EditText editText) {
        if (inputManager != null && editText != null) {
            editText.requestFocus();
            inputManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Focuses the field and opens the keyboard for it once the dialog holding it is shown.
     */
    public static void showKey(final EditText editText, Context context) {
        final InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (inputManager != null) {
                    inputManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, 300);
    }

    /**
     * Inflates the layout (when item is null), measures the view with the given id in it (the
     * whole item when there is none) at its natural size, and returns the measured view.
     */
    public static View getMeasureItem(Context context, int layoutId, int viewId, View item) {
        if (item == null) {
            item = LayoutInflater.from(context).inflate(layoutId, null);
        }
        View target = item.findViewById(viewId);
        if (target == null) {
            target = item;
        }
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        target.measure(spec, spec);
        return target;
    }

    public static void finishActivity(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /**
     * Takes a picture with the camera into the take-photo folder, under a new name kept in
     * ClientConfig.PICTURE_NAME for the result handler.
     */
    public static void capturePicture(Activity activity) {
        File dir = new File(ClientConfig.ONEBOX_TAKE_PHOHO_DIC);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        ClientConfig.PICTURE_NAME = "IMG_" + DateUtil.getDateFormatString(System.currentTimeMillis(), "yyyyMMdd_HHmmss") + ".jpg";
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(dir, ClientConfig.PICTURE_NAME)));
        activity.startActivityForResult(intent, REQUEST_CAPTURE_PICTURE);
    }

    public static void installApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // ---------------------------------------------------------------- files and formats

    /**
     * True when the file name ends with one of the suffixes, ignoring case.
     */
    public static boolean isFileType(String fileName, String[] suffixes) {
        return fileName != null && suffixes != null && IconVerification.checkEndsWithInStringArray(fileName, suffixes);
    }

    /**
     * A byte count as text with its unit (B, KB, MB, GB).
     */
    public static String formatFileLength(long length) {
        return FileHelper.formatFileSize(length);
    }

    /**
     * Like formatFileLength, for a byte count given as text; text that is no number counts as 0.
     */
    public static String changeBKM(String length) {
        long size = 0;
        try {
            size = Long.parseLong(length.trim());
        } catch (RuntimeException e) {
            LogUtil.e(TAG, "not a size: " + length);
        }
        return formatFileLength(size);
    }

    /**
     * A time in milliseconds as "yyyy-MM-dd HH:mm".
     */
    public static String longToString(long time) {
        return DateUtil.getDateFormatString(time, "yyyy-MM-dd HH:mm");
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * The account name without a "domain\" or "domain/" prefix, as the login answer names the
     * user; null stays null.
     */
    public static String checkUserNameFormat(String userName) {
        if (userName == null) {
            return null;
        }
        String name = userName.trim();
        int cut = Math.max(name.lastIndexOf('\\'), name.lastIndexOf('/'));
        return cut >= 0 ? name.substring(cut + 1) : name;
    }

    /**
     * Sets the file's access mode (such as "744") with chmod.
     */
    public static void setFilePermission(String path, String mode) {
        try {
            Runtime.getRuntime().exec(new String[] {"chmod", mode, path}).waitFor();
        } catch (IOException e) {
            LogUtil.e(TAG, "chmod " + mode + " " + path + " fail: " + e.getMessage());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Deletes everything in the folder; the folder itself stays.
     */
    public static void deleteFileCache(String path) {
        File[] children = new File(path).listFiles();
        if (children != null) {
            for (File child : children) {
                FileUtil.deleteAll(child);
            }
        }
    }

    /**
     * Makes the app's folders on the external storage: the cache root, downloads and logs.
     */
    public static void createLocalFolad() {
        String[] folders = {ClientConfig.CACHE_DEFAULT_PATH, ClientConfig.FILEDOWNLOADPATH, ClientConfig.LOGPATH};
        for (String folder : folders) {
            File dir = new File(folder);
            if (!dir.exists() && !dir.mkdirs()) {
                LogUtil.e(TAG, "can not create " + folder);
            }
        }
    }

    /**
     * Bytes held in the RMS document folder.
     */
    public static double getCloudDriveRMSDocmentSize() {
        return folderSize(new File(ClientConfig.FILEDATARMSPATH));
    }

    private static double folderSize(File file) {
        if (file.isFile()) {
            return file.length();
        }
        double size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += folderSize(child);
            }
        }
        return size;
    }

    /**
     * Clears the local cache of the cloud drive: the current user's cached files and RMS documents
     * go, and the cached file and folder records (own and shared) lose their local copy and sync
     * state. The records themselves stay.
     */
    public static void clearCloudDriveData(Context context) {
        FileManagerFactory.getFileManager(context).clearCloudDriveCache();
        deleteFileCache(ClientConfig.FILEDATARMSPATH);
        DAOFactory dao = DAOFactory.instance(context);
        dao.getFileDao().cleanCatch();
        dao.getFolderDao().cleanCatch();
        dao.getShareFileDao().cleanCatch();
        dao.getShareFolderDao().cleanCatch();
        dao.getShareINodeDao().cleanCatch();
    }

    /**
     * Wipes the app's local data of every user (on a rooted device): the cloud drive cache as in
     * clearCloudDriveData, and then all users' folders under the cache path.
     */
    public static void clearData(Context context) {
        clearCloudDriveData(context);
        FileUtil.deleteAll(new File(DirectoryUtil.getCurrentCachePath(context), "data"));
    }
}
