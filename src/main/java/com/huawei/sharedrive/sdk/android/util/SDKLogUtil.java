/*
 * Logs to Android logcat and appends the same lines to a daily file under external storage.
 * openLog has to run first: it sets the file name from today's date and either creates the log
 * directory or deletes files in it older than ten days. Each level method drops messages below
 * logLevel, adds a timestamp and the calling stack frame, then writes the line to logcat and
 * through writeIntoFile to the file. Until openLog has run, logFileName is null and no file write
 * takes place.
 */
package com.huawei.sharedrive.sdk.android.util;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @description：Log类
 */

@SuppressLint("SimpleDateFormat")
public final class SDKLogUtil {

	// Log tag
	private static final String LOG_TAG = "CloudDriveSDK";
	/**
	 * This is set only by openLog, so the file keeps the date of that call even when logging
	 * continues past midnight.
	 */
	private static String logFileName;
	// Log level
	private static final int Log_Level_verbose = 0;
	private static final int Log_Level_debug = 1;
	private static final int Log_Level_info = 2;
	private static final int Log_Level_warn = 3;
	private static final int Log_Level_error = 4;
	private static final boolean Log_IN_FILE = true;

	// 设置打印的log等级，高于设定等级的将被打印
	private static int logLevel = Log_Level_info;

	// 设置打印log的文件路径
	public static final String FILELOGPATH = Environment
			.getExternalStorageDirectory() + "//CloudDrive//log//";

	// 打印详细的位置信息
	private static final boolean Log_WITH_POSTION = true;

	@SuppressLint("SimpleDateFormat")
	public static void openLog() {
		Date CurDate = new Date(System.currentTimeMillis());
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String strDate = format.format(CurDate);
		// The name has the form shareDirve-yyyy-MM-dd.log, so each day that calls openLog gets its
		// own file.
		logFileName = FILELOGPATH + "/shareDirve-"+strDate + ".log";
		Log.d(LOG_TAG, "log file path:" + logFileName);
		// 判断日志保存路径是否存在，以及删除过期日志
		try {

			File pathFile = new File(FILELOGPATH);
			if (!pathFile.exists()) {
				pathFile.mkdirs();
				Log.d(LOG_TAG, "mkdirs sucess:" + FILELOGPATH);
			} else {
				// Pruning runs only when the directory already existed, because a freshly created
				// one is empty.
				SDKLogUtil.deleteOverdueFiles(FILELOGPATH);
			}
		} catch (Exception e) {
			e(LOG_TAG, "Check file path exception:" + e.toString());
		}

	}

	// 删除过期的log文件
	public static void deleteOverdueFiles(String Path) {
		try {
			long curDate = System.currentTimeMillis(); // 获取当前时间的ms
			// listFiles returns null when the path cannot be listed, and the resulting exception
			// is caught below.
			File[] files = new File(Path).listFiles();
			for (int i = 0; i < files.length; i++) {
				File f = files[i];
				if (f.isFile()) {
					long fileDate = f.lastModified();
					// 相隔10天以前的文件
					if (curDate - fileDate > 1000 * 60 * 60 * 24 * 10) {
						f.delete();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// format ms time
	public static String CurrentTime() {
		// Returns "" if formatting fails, so the message is still logged, just without a time.
		String date = "";
		try {
			SimpleDateFormat sDateFormat = new SimpleDateFormat(
					"MM-dd HH:mm:ss");
			date = sDateFormat.format(new java.util.Date());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date;
	}

	public static void v(String msg) {
		v(LOG_TAG, msg);
	}

	public static void v(String tag, String msg) {
		try {
			if (logLevel <= Log_Level_verbose) {
				String info = "$ " + CurrentTime() + msg;
				if (Log_WITH_POSTION) {
					// Index 1 is the frame that called this method; for the one-argument overloads
					// that frame is the overload itself, not the original caller.
					info += " - "
							+ new Throwable().getStackTrace()[1].toString();
				}
				Log.v(tag, info);
				if (Log_IN_FILE) {
					writeIntoFile("CloudDriveSDK v: " + info);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void d(String msg) {
		d(LOG_TAG, msg);
	}

	public static void d(String tag, String info) {
		try {
			// This is the same threshold test as in v, written the other way round: the message
			// prints when this level is at least logLevel.
			if (Log_Level_debug >= logLevel) {
				info = "$ " + CurrentTime() + info;
				if (Log_WITH_POSTION) {
					info += " - "
							+ new Throwable().getStackTrace()[1].toString();
				}
				Log.d(tag, info);
				if (Log_IN_FILE) {
					writeIntoFile("CloudDriveSDK d: " + info);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void i(String info) {
		i(LOG_TAG, info);
	}

	public static void i(String tag, String info) {
		try {
			if (Log_Level_info >= logLevel) {
				info = "$ " + CurrentTime() + info;
				if (Log_WITH_POSTION) {
					info += " - "
							+ new Throwable().getStackTrace()[1].toString();
				}
				Log.i(tag, info);
				if (Log_IN_FILE) {
					writeIntoFile("CloudDriveSDK i: " + info);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void w(String msg) {
		w(LOG_TAG, msg);
	}

	public static void w(String tag, String info) {

		try {
			if (Log_Level_warn >= logLevel) {
				info = "$ " + CurrentTime() + info;
				if (Log_WITH_POSTION) {
					info += " - "
							+ new Throwable().getStackTrace()[1].toString();
				}
				Log.w(tag, info);
				if (Log_IN_FILE) {
					writeIntoFile("CloudDriveSDK w: " + info);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void e(String msg) {
		e(LOG_TAG, msg);
	}

	public static void e(String tag, String info) {
		try {
			if (Log_Level_error >= logLevel) {
				info = "$ " + CurrentTime() + info;
				if (Log_WITH_POSTION) {
					info += " - "
							+ new Throwable().getStackTrace()[1].toString();
				}
				if (info != null) {
					Log.e(tag, info);
				}
				if (Log_IN_FILE) {
					writeIntoFile("CloudDriveSDK e: " + info);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds "title: exception text", or "title: null" when there is no exception, and logs it at
	 * error level under the default tag.
	 */
	public static void e(String title, Exception e) {
		String msg = null;

		try {

			if (e == null) {
				msg = title + ": " + "null";
			} else {
				msg = title + ": " + e.toString();
			}

		} catch (Exception e1) {
			e.printStackTrace();
		}
		e(msg);

	}

	/**
	 * Write log into a file.
	 * 
	 * 
	 * @return result True - Write success; False - "Write file faied"
	 */
	public static boolean writeIntoFile(String log) {

		boolean result = false;
		// Every entry ends with "# " and a newline so that entries stay on separate lines in the
		// file.
		log += "# \n";
		try {

			File logFile = new File(logFileName);

			File path = new File(FILELOGPATH);
			// Returns false without writing when the log directory is missing; this method does
			// not recreate it.
			if (!path.exists()) {
				result = false;
			} else {
				FileOutputStream outStream;
				// The file is opened in append mode and closed after each entry, so nothing stays
				// open between calls.
				outStream = new FileOutputStream(logFile, true);
				try {
					outStream.write(log.getBytes());
					result = true;
				} finally {
					outStream.close();
				}
			}

		} catch (FileNotFoundException e) {
			Log.e(LOG_TAG, e.toString());
		} catch (IOException e) {
			Log.e(LOG_TAG, e.toString());
		}

		return result;

	}

}
