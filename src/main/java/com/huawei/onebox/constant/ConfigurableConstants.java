/*
 * Loads the asset file system.properties into one static Properties object and copies its
 * onebox_server_URL entry into ClientConfig.SERVICEADD, using an empty string if the key is
 * missing. getProperty then reads from that same object. Before init runs, or if loading fails,
 * the object stays empty and every lookup returns the caller's default.
 */
package com.huawei.onebox.constant;

import android.content.Context;
import android.util.Log;

import com.huawei.onebox.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 读取proerties文件
 * 
 */
public class ConfigurableConstants {
	private static Properties systemProperties = new Properties();

	/**
	 * 初始化，从system.properties文件（APK 的所有资源在assets文件夹下，无法直接访问，
	 * 但可以通过AssetManager类访问）中读取系统配置信息并赋值给systemProperties变量
	 */
	public static void init(Context context) {
		Log.i("ConfigurableConstants","start");
	    InputStream is = null;
	    try {
	      is = context.getAssets().open("system.properties");
	      if (is != null){
	    	  Log.i("ConfigurableConstants","notnull");
	        systemProperties.load(is);
	        // A missing key yields an empty string rather than null, so SERVICEADD is never set to
	        // null here.
	        ClientConfig.SERVICEADD = systemProperties.getProperty("onebox_server_URL", "");
	        Log.i("ConfigurableConstants",ClientConfig.SERVICEADD);
	      }else{
	    	  Log.i("ConfigurableConstants","null");
	      }
	    }
	    catch (IOException e)
	    {
	      // On a read failure the error is only logged; SERVICEADD keeps whatever value it had
	      // before.
	      LogUtil.e("load system.properties into Constants error!");
	    }
	    finally
	    {
	      // Closing in finally releases the asset stream whether or not loading succeeded.
	      if (is != null)
	        try
	        {
	          is.close();
	        }
	        catch (IOException e)
	        {
	          LogUtil.e("close system.properties error!");
	        }
	    }
	  }

  /**
   * 通过key获取对应的值
   * @param key
   * @param defaultValue
   * @return
   */
  public static String getProperty(String key, String defaultValue) {
	if(systemProperties !=null){
		Log.i("ConfigurableConstants","p>>>>notnull>>>"+key+">>>"+defaultValue);

	}
    return systemProperties.getProperty(key, defaultValue);
  }

}
