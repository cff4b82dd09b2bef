/*
 * Shared constants for time and size units, upload sync states saved to the database, negative
 * download error codes, transfer states 0 to 7, UI handler message values, broadcast action
 * strings, and file-extension arrays used to classify files by type. The two static methods store
 * and read one boolean flag in the same "settings" SharedPreferences file as ClientConfig.
 */
package com.huawei.onebox.constant;

import android.content.Context;
import android.content.SharedPreferences;

public class Constant {

	public static final int SECOND = 1000;// 一秒钟的毫秒数
	/**
	 * 60 × 1000 = 60,000 milliseconds; MUNIUTE below is the same minute counted in seconds.
	 */
	public static final int MILLIS_OF_MINIUTE=60 * 1000;
	public static final int MUNIUTE = 60;// 一分钟的秒数
	/**
	 * ONE_KB is a long, so the larger units are computed in long arithmetic: ONE_MB = 1,048,576
	 * and ONE_GB = 1,073,741,824, and multiples of ONE_GB stay free of int overflow.
	 */
	public static final long ONE_KB= 1024L;
	public static final long ONE_MB= ONE_KB * ONE_KB;
	public static final long ONE_GB= ONE_KB * ONE_MB;

	public final static int FIRST_PAGE_INDEX = 0;

	/** 0代表文件夹 */
	public static final int FOLDER = 0;

	/** 上传成功，存到数据库中的值 */
	public static final String UPLOAD_SYNC_FINISH = "finish";
	/**
	 * The three upload sync strings (finish, waiting, fail) are the values written to the
	 * database, so changing one breaks matching against rows already stored.
	 */
	public static final String UPLOAD_SYNC_WAITING = "waiting";
	public static final String UPLOAD_SYNC_FAIL = "fail";
	public static final String ALL_FILL="";
	public static final String FILE_NAME_SEPERATE="_";
	/**
	 * Upload type values: 0 for an ordinary upload, 1 for an album upload.
	 */
	public static final int UPLOAD_TYPE_COMMON=0;
	public static final int UPLOAD_TYPE_ALBUM=1;

	public final static int SAVE_TO_ONEBOX_fail = 10000;
	// 最大浏览图片大小	
	public final static int MAX_ALLOWED_VIEW_PICTURE_SIZE = 10444800;
	/**
	 * Download failure codes run from -1000 down to -1007, each a distinct negative value, so none
	 * can be confused with the non-negative state codes elsewhere in this class.
	 */
	public static final int DOWNLOAD_FAIL_FILEDID_NULL_CODE =  -1000;// 下载失败向刷新adapter发送消息
	public static final int DOWNLOAD_CANCEL_SUCCESS_CODE = -1001;// 下载失败向刷新adapter发送消息
	/** 下载异常 原因：磁盘空间不足，tmp文件转存异常 */
	public static final int DOWNLOAD_FAIL_EXCEPTION_CODE = -1002;// 下载失败向刷新adapter发送消息
	/** 下载完成后，关闭文件IO出错 */
	public static final int DOWNLOAD_FAIL_CLOSEIO_CODE = -1003;// 下载失败向刷新adapter发送消息
	public static final int DOWNLOAD_THREAD_ERROR_CODE = -1004;// 下载失败向刷新adapter发送消息
	public static final int DOWNLOAD_WRITE_FILE_ERROR_CODE = -1005;// 下载失败向刷新adapter发送消息
	public static final int DOWNLOAD_FAIL_FILE_LARGERTHAN_CACHESIZE = -1006;// 下载失败向刷新adapter发送消息
	public static final int DOWNLOAD_FAIL_FILE_ASSIGN_CACHESIZE = -1007;// 下载失败向刷新adapter发送消息


	// MD5分块大小
	public static final int MD5BLOCK_KB_SIZE = 256 * 1024;//256K
	/**
	 * Holds 256, while MD5BLOCK_KB_SIZE above holds 256 × 1024 = 262,144; pick between them by the
	 * value you need.
	 */
	public static final int MD5BLOCK_B_SIZE = 256;
	
	public final static String CLOUD_UPGRADE_STATE = "CLOUD_UPGRADE_STATE";
	/**
	 * Preference key used by setShareWithoutLogin and getShareWithoutLogin below.
	 */
	public final static String SHARE_WITHOUT_LOGIN = "upload_from_share_not_finish";
	/**
	 * 最多分享1000条
	 */
	public static final int MAX_SHARE_COUNT = 1000;

	
	/** 文件类型,无效值 0 */
	public static final int TRANSLATE_IS_NOTHING = 0;
	/** 文件类型,等待 1 */
	public static final int TRANSLATE_IS_WAITING = 1;
	/** 文件类型,开始 2 */
	public static final int TRANSLATE_IS_STARTED = 2;
	/** 文件类型,运行 3 */
	public static final int TRANSLATE_IS_RUNNING = 3;
	/** 文件类型,停止 4 */
	public static final int TRANSLATE_IS_STOPED = 4;
	/** 文件类型,取消 5 */
	public static final int TRANSLATE_IS_CANCELED = 5;
	/** 文件类型,失败 6 */
	public static final int TRANSLATE_IS_FAILURED = 6;
	/** 文件类型,成功 7 */
	public static final int TRANSLATE_IS_SUCCESS = 7;
	/********************************* 用于UI上 *****************************/
	/** 为0是查询文件获取显示数据 */
	public static final int CLOUD_ADAPTER_HANDLER_INITUI = 0;
	/** 为1是查询文件刷新界面 */
	public static final int CLOUD_ADAPTER_HANDLER_FILEUI = 1;
	/** 为2是查询区别是否有文件正在上传 */
	public static final int CLOUD_ADAPTER_HANDLER_FILE_ISUPLOAD = 2;
	/** 为3是查询区别是否有文件在上传 */
	public static final int CLOUD_ADAPTER_HANDLER_FILE_NOUPLOAD = 3;
	/** 为4是查询转入文件夹刷新界面 */
	public static final int CLOUD_ADAPTER_HANDLER_FOLDERUI = 4;

	/** 下载不改数据库 */
	public static final int DOWNLOAD_NON_UPDATE_DB = 0;
	/** 下载等待改数据库 */
	public static final int DOWNLOAD_ISWAITING_UPDATE_DB = 1;
	/** 下载修改存数据库 */
	public static final int DOWNLOAD_ISRUNNING_UPDATE_DB = 2;
	/** 下载成功改数据库 */
	public static final int DOWNLOAD_SUCCESS_UPDATE_DB = 3;
	/** 取消下载改数据库 */
	public static final int DOWNLOAD_CANCEL_UPDATE_DB = 4;
	/** 下载失败改数据库 */
	public static final int DOWNLOAD_FAIL_UPDATE_DB = 5;
	/** 下载内容不同步 */
	public static final int DOWNLOAD_CONTENT_NOT_SYNCHRONIZATION = 6;
	/** 删除 */
	public static final int DELETE = 12;
	/** 移动 */
	public static final int MOVE = 11;
	/** 创建文件夹 */
	public static final int CREATEFOLDER = 10;
	/** 重命名 */
	public static final int RENAME = 13;
	/** 数据是存储在ONEBOX缓存还是在DATABASE中：0:onebox;1:database; */
	public static final int DOWNLOAD_STATUS_INODE = 0;
	/**
	 * Storage location values: 0 means the data is in the cache, 1 means it is in the database.
	 */
	public static final int DOWNLOAD_STATUS_NOT_INODE = 1;
	
	/**
	 * Cache-in-database flag: 0 not cached, 1 cached.
	 */
	public static final int DOWNLOAD_STATUS_NOCACHE_DB = 0;
	public static final int DOWNLOAD_STATUS_CACHE_DB = 1;
	/** 资源未找到 */
	public static final int DOWNLOAD_RES_NOEXIST_NORIGHT = 7;
	/** 云端容量不够 */
	public static final int DOWNLOAD_RES_NOSPACE = 8;
	/** 下载暂停 */
	public static final int DOWNLOAD_STOP_UPDATE_DB = 9;
	/**
	 * List source values: 0 for the user's own cloud list, 1 for the shared list.
	 */
	public static final int MYCLOUD_GET_FILE_LIST_STATE = 0;
	public static final int SHARED_GET_FILE_LIST_STATE = 1;

	/**
	 * Broadcast action strings; a sender and a receiver only match when both use exactly the same
	 * string.
	 */
	public final static String REFRESH_ALLFILESTATE_ACTION = "com.huawei.sharedrive.ALLFILESTATE";
	public final static String REFRESH_APPSTORE_ACTION = "com.huawei.sharedrive.NOTIFY_RESLIST";
	public final static String STATE_SHARED_FRO_ME = "com.huawei.sharedrive.SHAREDFORMESTATE";
	public final static String REFRESH_GETFILELIST_ISSUCCESS = "com.huawei.sharedrive.GET_FILE_SUCCESS";// 文件列表获取状态一定要判断 请自觉维护此状态

	/**
	 * The root folder id is the string "0", not the int constant FOLDER.
	 */
	public final static String ROOT_FOLDER_ID = "0";
	/**
	 * Link role strings, compared as exact text.
	 */
	public final static String LINK_ROLE_VIEW = "viewer";
	public final static String LINK_ROLE_PREVIEW = "previewer";
	public final static String LINK_ROLE_UPLOAD_VIEWER = "uploadAndView";
	public final static String LINK_ROLE_UPLOADER = "uploader";
	
	/**
	 * Request codes 0x91 and 0x92 (145 and 146 in decimal), distinct from each other.
	 */
	public static final int REQUEST_CODE_TAKE_PICTURE = 0x0091;
	public static final int REQUEST_PHOTO_RESULT = 0x0092;

	/** 图片文件的后缀 */
	public static final String[] IMAGE_TYPE = { ".png", ".jpg", ".gif", ".bmp", ".jpeg", ".pg" };

	/** Word文件的后缀 */
	public static final String[] WORD_TYPE = { ".doc", ".docx" };

	/** PPT文件的后缀 */
	public static final String[] PPT_TYPE = { ".ppt", ".pptx" };

	/** 表格文件的后缀 */
	public static final String[] EXCEL_TYPE = { ".xls", ".xlsx" };

	/** 文档文件的后缀 */
	public static final String[] PDF_TYPE = { ".pdf" };

	public static final String[] RAR_TYPE = { ".rar" };

	public static final String[] ZIP_TYPE = { ".zip" };

	public static final String[] MUSIC_TYPE = { ".mp3" };

	/**
	 * Lists ".rmvb" twice and ".mp2t" in both lower and upper case; a membership check finds
	 * either entry, but counting the entries gives more than the number of distinct types.
	 */
	public static final String[] VIDEO_TYPE = { ".avi",
		".rmvb", ".mp4", ".mpeg4", ".gpp",".3gpp2",".mp2t",".MP2T", ".mpeg", ".rmvb", ".real", ".wma" };

	/** 显示为txt文档的文件的后缀 */
	public static final String[] TXT_TYPE = { ".txt", ".log", ".xml" };

	public static final String[] APK_TYPE = { ".apk" };
	/** 文档类文件的后缀 */
	public static final String[] DOCUMENT_TYPE = { ".doc", ".docx", ".ppt", ".pptx", ".xls", ".xlsx", ".pdf", ".txt",
			".pps", ".ppsx", ".xlt", ".xltx", ".dot", ".dotx" };
	
	

	
	/**
	 * 将是否继续上传存到配置文件中
	 * 
	 * @param context
	 * @param flag
	 *            true表示继续上传，false表示不继续
	 */
	public static void setShareWithoutLogin(Context context, boolean flag) {
		// Opens the same "settings" file that ClientConfig keys use.
		SharedPreferences setting = context.getSharedPreferences(ClientConfig.settings, android.content.Context.MODE_APPEND);
		SharedPreferences.Editor settingEdit = setting.edit();
		settingEdit.putBoolean(SHARE_WITHOUT_LOGIN, flag);
		// commit() writes synchronously and returns whether the write succeeded; that result is
		// ignored here.
		settingEdit.commit();
	}
	
	/**
	 * @param context
	 * @return true为还在上传
	 */
	public static boolean getShareWithoutLogin(Context context) {
		SharedPreferences setting = context.getSharedPreferences(ClientConfig.settings, android.content.Context.MODE_APPEND);
		// Returns false when the flag has never been written.
		return  setting.getBoolean(SHARE_WITHOUT_LOGIN, false);
	}

}
