/*
 * Central constants and shared static state for the client: SharedPreferences key names, storage
 * paths, message codes, paging and thumbnail sizes, and a few mutable fields other classes read
 * and write directly. The path constants call Environment.getExternalStorageDirectory() once, when
 * the class is first initialized, so they hold the storage root from that moment. SERVICEADD
 * starts empty and is filled only by ConfigurableConstants.init from system.properties, so code
 * that reads it must run after init. The mutable statics (SERVICEADD, LOGINSTATE, LOACK_DATA,
 * NOTIFICATION_ID, PICTURE_NAME) have no synchronization, so every thread sees the same unguarded
 * copy.
 */
package com.huawei.onebox.constant;

import android.os.Environment;

import java.util.Date;

public class ClientConfig {
	public static final String SERVER_ADDRESS = "SERVER_ADDRESS";// 云端服务器地址
	public static final String OWNERID = "OWNERID";
	public static final String LOGIN_BACKGROUND = "LOGIN_BACKGROUND"; // 登录界面的背景的值
	public static final String AUTO_SAFETY_LOCK = "autoSafetyLock"; // 自动锁定
	/**
	 * One day in milliseconds: the cast makes 24 a long, so the product is computed in long
	 * arithmetic, giving 24 × 3600 × 1000 = 86,400,000.
	 */
	public static final long CLEAN_TIME = (long) 24 * 3600 * 1000;
	/** 緩存在sdcard根目录下公共name */
	public static final String CACHE_DEFAULT_PATH = Environment.getExternalStorageDirectory() + "/CloudDrive" ;
	/**
	 * Name of the SharedPreferences file; Constant.setShareWithoutLogin and getShareWithoutLogin
	 * open this same file, so their key shares a namespace with every other key written here.
	 */
	public static final String settings = "settings";
	public static final String CLEANTEMPTIME = "CLEANTEMPTIME";// 缓存清除时间
	/**
	 * 登录状态
	 */
	public final static String LOGIN_STATE = "login_status";
	/**
	 * Ends with a separator, so a file name can be appended directly; the doubled separators
	 * resolve to the same directory as single ones on the device file system.
	 */
	public static final String ONEBOX_TAKE_PHOHO_DIC = Environment.getExternalStorageDirectory() + "//CloudDrive//takephoto//";

	// 刷新请求状态
	public final static int RESET = 0;// 可用
	public final static int REFRESHING = 1;// 刷新中
	/** 刷新间隔（毫秒） */
	public static final int REFRESH_TIME = 1800000;

	/** 用户名，用于登录云端 */
	public static final String USERNAME = "USERNAME";
	/** 用户密码，用于登录云端 */
	public static final String PASSWORD = "PASSWORD";
	/** 当前用户名key,用于过滤是否同一用户 */
	public static final String CURRENTUSERNAME = "CURRENTUSERNAME";
	/**
	 * Path fragment with a separator at both ends, meant to sit between two other path parts.
	 */
	public static final String CACHE_CONTEXT = "/data/";
	/** 当前用户密码key,用于过滤是否同一用户 */
	public static final String CURRENTPASSWORD = "CURRENTPASSWORD";
	/** 权限,用于判读权限 */
	public static final String AUTHORIZATION = "AUTHORIZATION";
	/** 过期时间 */
	public static final String EXPIREDAT = "EXPIREDAT";
	/** 刷新令牌 */
	public static final String REFRESHTOKEN = "REFRESHTOKEN";
	/** 自动登录key */
	public static final String AUTOLOGIN = "AUTOLOGIN";
	/** 自动登录设置key,用于显示设置 */
	public static final String AUTOLOGIN_SETTING = "AUTOLOGIN_SETTING";
	/** 资源文件密码key */
	public static final String LOACKPASSWORE = "LOACKPASSWORE";
	/** 当前时间 */
	public static final String CURRENTTIME = "CURRENTTIME";
	/** 保存时间 */
	public static final String SAVEDTIME = "SAVEDTIME";
	/** 服务器地址 */
	public static String SERVICEADD = "";
	/** 跳转等待动画 */
	public static final String LOGINWAITACTIVITY = "LOGINWAITACTIVITY";
	/** 登录密码 */
	public static final String LOGINPASSWORD = "LOGINPASSWORD";

	/**
	 * Mutable global login state, starting at 0 and changed at runtime by other classes, not a
	 * fixed constant.
	 */
	public static int LOGINSTATE = 0;

	/**
	 * 用于存放用户权限
	 */
	public final static String RESOURCE_CLASS = "RESOURCE_CLASS";
	
	/** 保存更新信息 */
	public static final String PRF_NAME_ABOUT_UPDATE = "PRE_NAME_ABOUT_UPDATE";

	/**
	 * Upload size limit for pictures in bytes: 8 × 1024 × 1024 = 8,388,608, computed in int and
	 * widened to long.
	 */
	public static final long PICTURESIZELIMIT = 8 * 1024 * 1024;// 上传图片的大小限制；

	/** 当前缓存路径key */
	public static final String CURRENT_CACHE_PATH = "CURRENTCACHEPATH";

	/** 第一次更新后是否不再提示key */
	public static final String NOT_NEED_NOTIFY = "notNotify";

	/** 网络状态key */
	public static final String NETWORK_IS3G = "NETWORK_IS3G";
	public static final String NETWORK_ISWIFI = "NETWORK_ISWIFI";
	public static final String NETWORK_IS_NOT_AVAILIBLE = "NETWORK_IS_NOT_AVAILIBLE";
	/** 网络状态 */
	public static final String INTERNETSTATE = "INTERNETSTATE";
	/** 设置参数文仙IS3GWIFI */
	public static final String IS3GWIFI = "IS3GWIFI";
	public static final String ITEMVIEW = "ITEMVIEW";
	public static final String SCROLLVIEWHEIGHT = "SCROLLVIEWHEIGHT";

	public static final String HTTP_INTERNET_DOMAIN = "http://www.google.com/huaweicopyright";

	/**
	 * Message codes for results of server operations. Declaration order is not numeric order (1013
	 * comes after 1020, and 1023 to 1030 follow later), so check the whole set before picking a
	 * value for a new code.
	 */
	public static final int SENDFROMUPGRAGE = 1000;// 版本更新
	public static final int SENDFROMCREATEFOLDER = 1001;// 创建文件夹
	public static final int SENDFROMDELETEFILE = 1002;// 删除文件
	public static final int SENDFROMMOVEFILE = 1003;// 移动文件
	public static final int SENDFROMLOGIN = 1004; //登录
	public static final int SENDFROMRENAMEFILE = 1005; //重命名文件
	public static final int SENDFROMREFRESHTOKEN = 1006; //刷新令牌
	public static final int UPLODADUPDATE = 1007;
	public static final int SENDFROMGETRESOURCE = 1008; // 得到资源和文件夹列表
	public static final int SENDFROMDELETEFOLDER = 1009; //删除文件夹
	public static final int SENDFROMMOVEFOLDER = 1010; //移动文件夹
	public static final int SENDFROMRENAMEFOLDER = 1011; //重命名文件夹
	public static final int SENDFROMUPLOADFILE = 1012; //上传文件
	public static final int SENDFROMGETSHAREBASERESOURCE = 1014; //查询关天我的分享
	public static final int SENDFROMGETSHARERESOURCE = 1015; //查询共享给我的
	public static final int SENDFROMSHARERESOURCE = 1016; //共享资源
	public static final int INODEDELETEFILEORFOLDERLOGINFAIL = 1017; //删除文件或文件夹失败
	public static final int INODEDELETEFILEORFOLDERLOGINSUCCESS = 1018; //删除文件或文件夹成功
	public static final int TARGETFILEFAIL = 1019; //失败
	public static final int TARGETFILESUCCESS = 1020; //成功
	public static final int SENDFROMDOWNLOADFILE = 1013; //下载文件
	public static final int SENDFROMGETLINK = 1021;
	public static final int SENDFROMSHARELINK = 1022;
	/**
	 * Uses 5, outside the 1000-series codes above, so it cannot clash with any of them.
	 */
	public final static int FAILTOOBTAINLIST = 5; //所有文件的获取失败

	/**
	 * These four codes are declared out of order (1025, 1024, 1030, 1023); 1026 to 1029 are
	 * unused.
	 */
	public static final int SEND_FROM_GET_UFM_ADDRESS = 1025;
	public static final int SEND_FROM_GET_UAM_ADDRESS = 1024;
	public static final int SEND_FROM_GET_NODEINFOMATION = 1030;
	public static final int FILEPATH_NOT_CHANGE = 1023;
	public static final String FILELIST_ORDERBY = "ORDERBY";// 文件列表排序方式
	public static final String CLOUD_ORDERBY = "CLOUD_ORDERBY";
	public static final String CLOUD_DES = "CLOUD_DES";
	public static final String CLOUD_DOWNLOADREMIND = "CLOUD_DOWNLOADREMIND";
	/**
	 * File-list category selectors: 0 all files, 1 shares, 2 favorites.
	 */
	public static final int SHARES = 1;
	public static final int FAVORITE = 2;
	public static final int ALLFILE = 0;

	public static final String FILE_FOLDER_INFO = "fileFolderInfo";

	public static final String GETLISTSUCCESS = "GETLISTSUCCESS";// 刷新界面总状态

	/** 资源提示,我的下载 */
	public static final String MYDOWNLOAD = "/mydownload/";
	/** 资源提示,临时下载 */
	public static final String TEMPDOWNLOAD = "/tempdownload/";
	/** 资源提示,共享下载 */
	public static final String SHAREDOWNLOAD = "/sharedownload/";
	/** 我的缩略图 */
	public static final String MY_THUMBNAIL = "/mythumbnail/";
	/** 共享缩略图 */
	public static final String SHARED_THUMBNAIL = "/sharedthumbnail/";
	/** email */
	public static final String EMAIL_ATTACHMENT_PATH = "/EmailAttachment/";

	/**
	 * Paging values: listing starts at offset 0, with 25 items per page for cloud lists and 10 for
	 * shared lists.
	 */
	public static final int CLOUD_COUNT_offset = 0;
	public static final int CLOUD_COUNT_PER_PAGE = 25;
	public static final int SHARED_COUNT_PER_PAGE = 10;

	/** 本地http缓存缩略图大小 */
	public static final int LOCAL_THUMBNAIL_WIDTH = 180;
	/**
	 * Width and height are equal, so locally cached thumbnails are square.
	 */
	public static final int LOCAL_THUMBNAIL_HEIGHT = 180;

	/** 缩略图大小 */
	public static final int THUMBNAIL_WIDTH = 75;
	/**
	 * Also square, and smaller than the locally cached size above.
	 */
	public static final int THUMBNAIL_HEIGHT = 75;

	public final static String UAM_ADDRESS = "UAM_ADDRESS";
	public final static String UFM_ADDRESS = "UFM_ADDRESS";

	/**
	 * Mutable shared state: starts null, and the notification id starts at 1000 and can be changed
	 * by callers.
	 */
	public static Date LOACK_DATA = null;
	public static int NOTIFICATION_ID = 1000;
	public static String PICTURE_NAME = "";

	public static final String ALBUM_BACKUP="ALBUM_BACKUP";
	/**
	 * Sharing state codes: 0 means shared, 1 means not shared, 2 means not yet known, so 0 is the
	 * "true" value, unlike a C-style boolean.
	 */
	public static final int NODE_SHARED_STATE_TRUE = 0;
	public static final int NODE_SHARED_STATE_FALSE = 1;
	public static final int NODE_SHARED_STATE_UNKNOWN = 2;
	public static final String UPGRADE_APK_DOWNLOAD_STATUS = "newApkIsDownloading";

	/**
	 * Relative fragment with no leading separator; it must be appended to a base that already ends
	 * with one.
	 */
	public static final String LOG = "LOG/";
	public static final String DEVICEINFO_IMEI = "deviceinfo_imei";
	public static final String ENABLE_ALBUM= "enable_album";
	public static final String ANYOFFICE_PACKAGE_NAME = "com.huawei.svn.hiwork";

	/**
	 * MIME wildcard that matches any image type.
	 */
	public static final String IMAGE_UNSPECIFIED = "image/*";
	// 文件下载保存路径
	public static final String FILEDOWNLOADPATH = Environment.getExternalStorageDirectory().toString() + "/CloudDrive/download/";
	// 数据库保存路径
	public static final String FILEDATABASEPATH = Environment.getExternalStorageDirectory().toString() + "/CloudDrive/Database/";
	// 文件日志保存路径
	public static final String FILELOGPATH = Environment.getExternalStorageDirectory().toString() + "//CloudDrive//log//";
	// 相册路径
	public static final String ALBUM_PATH = Environment.getExternalStorageDirectory() + "/DCIM/Camera/";
	// rms文档保存路径
	public static final String FILEDATARMSPATH = Environment.getExternalStorageDirectory().toString() + "//CloudDrive//rmsdocment//";
	//日志保存路径
	public static final String LOGPATH = Environment.getExternalStorageDirectory().toString() + "/CloudDrive/log/";

	/********************************* 团队空间成员权限状态 *****************************/
	//admin,相当于所有者
	public static final String TEAM_SPACE_ADMIN = "admin";
	//auther,相当于管理
	public static final String TEAM_SPACE_AUTHER = "auther";
	//Editor,相当于编辑
	public static final String TEAM_SPACE_EDITOR = "editor";
	//	Viewer,相当于查看
	public static final String TEAM_SPACE_VIEWER = "viewer";
	//	Member,仅仅为成员
	public static final String TEAM_SPACE_MEMBER = "member";
	//	Manager,相当于管理者
	public static final String TEAM_SPACE_MANAGER = "manager";

	/** 权限 */
	public static final String TEAM_SPACE_AUTHORITY = "team_space_authority";

}
