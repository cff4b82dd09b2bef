/*
 * Finds storage locations on the device: the camera folder on primary external storage, the
 * storage volumes that currently list at least one file, and the external storage path when it is
 * mounted. The class is a lazily created singleton reached through instance(), with a private
 * constructor. getCameraFolder also sets the static SDCARD_DRIECTORY the first time it finds it
 * blank.
 */
package com.huawei.onebox.util;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;

import com.huawei.sharedrive.sdk.android.util.StringUtil;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DeviceUtil {
  public static String SDCARD_DRIECTORY = ""; // SD card path.
  public static final String CAMERA_DIRECTORY = "DCIM/Camera";
  private static DeviceUtil deviceUtil = null;
  
  List<File> storageList = new ArrayList<File>();

  /**
   * Created on the first call; later calls return that same object.
   */
  public static DeviceUtil instance() {
      if (deviceUtil == null) {
          deviceUtil = new DeviceUtil();
      }
      return deviceUtil;
  }

  private DeviceUtil() {

  }
  
  public File getCameraFolder() {
      File root = Environment.getExternalStorageDirectory();
      File camera = null;
      if (root != null) {
          camera = new File(root, CAMERA_DIRECTORY);
          // Only a blank value is replaced, so a path stored earlier is kept.
          if (StringUtil.isBlank(SDCARD_DRIECTORY)) {
              SDCARD_DRIECTORY = root.getAbsolutePath();
          }
      }
      return camera;
  }

  public List<File> getStorageList(Context pContext) {
    List<File> list = new ArrayList<File>();
    // Keyed by path, so a volume reported twice appears only once.
    HashMap<String, File> storageMap = new HashMap<String, File>();
    StorageManager storagemanager =
            (StorageManager) pContext.getSystemService(Context.STORAGE_SERVICE);
    try {
        // StorageManager.getVolumePaths is hidden, so it is called by reflection
        Method method = storagemanager.getClass().getMethod("getVolumePaths");
        String[] paths = (String[]) method.invoke(storagemanager);
        for (String temp : paths) {
            storageMap.put(temp, new File(temp));
        }
    } catch (NoSuchMethodException e) {
        // Only when the hidden method is missing does the code fall back to primary external
        // storage. The other reflection failures leave the map empty, and the result is an empty
        // list.
        File sdcard = Environment.getExternalStorageDirectory();
        if (sdcard != null) {
            storageMap.put(sdcard.getAbsolutePath(), sdcard);
        }
        e.printStackTrace();
    } catch (IllegalArgumentException e) {
        e.printStackTrace();
    } catch (IllegalAccessException e) {
        e.printStackTrace();
    } catch (InvocationTargetException e) {
        e.printStackTrace();
    }

    if(!storageMap.isEmpty()) {
        Iterator<String> iter = storageMap.keySet().iterator();
        while(iter.hasNext()) {
            File temp =storageMap.get(iter.next());
            File[] files = temp.listFiles();
            // A volume is kept only if listFiles returns at least one entry, so empty or
            // unlistable paths are dropped. The order of the result follows the HashMap, not the
            // order the volumes were reported in.
            if(files != null && files.length > 0) {
                list.add(temp);
            }
        }
    }
    
    return list;
  }

  /**
   * Adds each child of file that passes fileFilter, keyed by its path; a missing directory or a
   * null listing adds nothing.
   */
  private void findMountSdCard(File file, FileFilter fileFilter, HashMap<String, File> pathList) {
      if (file != null && file.exists()) {
          File[] list = file.listFiles(fileFilter);
          if (null != list) {
              for (File f : list) {
                  pathList.put(f.getPath(), f);
              }
          }
      }
  }

  public boolean hasSDCard() {
      return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
  }

  public String getExtPath() {
      String path = "";
      // Returns "" unless the state is exactly mounted, so read-only media also yields "".
      if (hasSDCard()) {
          path = Environment.getExternalStorageDirectory().getPath();
      }
      return path;
  }
}
