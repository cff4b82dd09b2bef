/*
 * Holds the string and number constants the SDK shares: REST paths for the v1 and v2 APIs, URL
 * suffixes and query pieces, HTTP header names and status codes, integer message codes for
 * part-by-part upload, and the upload part size. Most fields are final. The server addresses, the
 * preferences name, the two part-upload URL suffixes and the part size are plain static fields
 * that any code can reassign, and every later reader sees the new value. Paths begin with a slash
 * and suffixes carry none, so callers join them with SLASH, QUESTION and AND.
 */
package com.huawei.sharedrive.sdk.android.common;

/**
 * 文件存储系统常量，目前存放的静态变量，方便使用。
 * <p>
 * 可根据实际需要，抽出变量为局部变量。
 */
public final class Constants {

    /**
     * 服务器地址（含IP和端口号），该变量用于SERVER_URL获取服务器其它相关服务器地址
     */
    public static String SERVER_ADDRESS = "";
    /**
     * Empty until assigned at runtime, and reassignable like SERVER_ADDRESS, since neither field
     * is final.
     */
    public static String UAM_ADDRESS = "";
    public static String UFM_ADDRESS = "";
    public static final String UAM = "uam";
    public static final String UFM= "ufm";

    /**
     * HTTP 206 Partial Content, the status a server returns when it serves only the byte range
     * asked for in a Range request header.
     */
    public static final int RANGE_DATA_STREAM_SUCCESS = 206;
    /**
     * 8 differs from each upload message code defined below, which run from 1 to 7.
     */
    public static final int CALL_BACK_ONSTART = 8;
    
    /**
     * Same text as NODES and LINK_V3, so any of the three builds the same URL.
     */
    public static final String NODE_PATH_PREFIX="/api/v2/nodes";
    public static final String NODES = "/api/v2/nodes";
    
    /**
     * 自定义消息标记，标记当前文件分片上传结果为成功
     */
    public static final int MESSAGE_SUCCESS = 1;
    /**
     * 自定义消息标记，标记当前文件分片上传结果为失败
     */
    public static final int MESSAGE_FAILURE = 2;
    /**
     * 自定义消息标记，标记当前文件分片上传结果为失败，但是需要继续上传当前分片
     */
    public static final int FILE_UPLOAD_PARTS = 2;
    /**
     * 自定义消息标记，标记当前文件上传成功，全部完成
     */
    public static final int FILE_COMMAND_SERVER_FINISH = 3;
    /**
     * 自定义消息标记，标记文件不需要续传
     */
    public static final int FIlE_COTINUE_UPLOAD_NONEDD = 4;
    /**
     * 自定义消息标记，标记当前文件为续传文件
     */
    public static final int FILE_CONTINE_UPLOAD_NEED = 5;
    /**
     * 自定义消息标记，标记当前分片在多次失败后需要进入暂停状态
     */
    public static final int FILE_UPLOAD_TOTAL = 6;


    public static final int FAILRUE = 7;

    /**
     * HTTP 409 Conflict, the status a server returns when a request clashes with the current state
     * of the target resource.
     */
    public static final int STATE_CODE_EXIST = 409;
    public static final int CLIENT_TYPE = 2;
    public static final String CLIENT_TYPE_NAME = "ANDROID";
    public static final String USER_LDAPUSER = "/api/v2/users/ldapuser";
    public static final String USER_SEARCH = "/api/v2/users/search";

    /**
     * Not final, so it can be reassigned at runtime and every later reader sees the new name.
     */
    public static String SHAREPREFERENCES_NAME = "uploading";

    /** SERVER_URL:获取服务器其它相关服务器地址 **/

    public static final String SERVER_URL = "/api/v2/serverurl?";

    /** TOKEN URL:获取用户token信息 **/
    public static final String RESOURCE_TOKEN = "/api/v1/auth/token";

    /** 登录 **/
    public static final String LOGIN = "/api/v2/login";
    /** LOGOUT登出 **/
    public static final String RESOURCE_LOGOUT = "/api/v1/auth/logout";

    /** UPLOAD URL:获取上传文件相关信息 **/
    public static final String RESOURCE_FILE = "/api/v1/files";

    /** Folder URL:获取文件夹相关信息 **/
    public static final String RESOURCE_FOLDER = "/api/v1/folders";

    /** 登录 **/
    public static final String RESOURCE_LOGIN = "/api/v1/auth/login";
    /** 文件 **/
    public static final String FILE = "/api/v2/files";
    /** 文件夹 **/
    public static final String FOLDER = "/api/v2/folders";
    /** 异步任务 **/
    public static final String ASYNC_TASK = "/api/v2/tasks/nodes";
    /** 获取团队空间列表 **/
    public static final String TEAM_SPACE = "/api/v2/teamspaces";


    /**
     * 团队空间&成员
     */
    public static final String TEAM_SPACE_MEMBER = "memberships";
    /**
     * WEB客户端/CLOUDAPP
     */
    public static final String CLOUDAPP = "cloudapp";

    public static final String LOGINV2SSL = "/api/v2/ssl";

    public static final String USER_TOKEN = "/api/v2/token";

    /**
     * Query strings are built as path + QUESTION + a=1 + AND + b=2, which gives path?a=1&b=2.
     */
    public static final String QUESTION = "?";

    public static final String AND = "&";

    /**
     * Standard HTTP request header name, spelled exactly as HTTP defines it.
     */
    public static final String HTTP_AUTHOR = "Authorization";

    public static final String HTTP_ACCEPT = "Accept";

    /** Header info **/
    public static final String HEADER_LIMIT = "limit";
    public static final String HEADER_OFFSET = "offset";
    public static final String HEADER_ORDER_BY = "orderby";
    public static final String HEADER_DES = "des";

    /**
     * The JSON media type, as used in Accept and Content-Type header values.
     */
    public static final String JSON_TYPE = "application/json";

    public static final String TEAM_SPACE_MY_LIST = "items";
    public static final String TEAM_SPACE_ALL_LIST = "all";

    /** 分享相关接口URL **/
    public static final String RESOURCE_SHARE = "/api/v1/share";
    public static final String RESOURCE_SHARE_V2 = "/api/v2/shares";

    /** META DATA URL:获取文件夹及子目录相关元数据 **/
    public static final String RESOURCE_METADATA = "/api/v1/metadata";
    public static final String RESOURCE_METADATA_V2 = "/api/v2/metadata";

    /**
     * Already ends with a question mark, so parameters follow directly and are joined with AND;
     * SERVER_URL works the same way.
     */
    public static final String RESOURCE_GETUSERLIST = "/api/v1/users?";

    /** 地域接口 **/
    public static final String RESOURCE_REGIONLIST = "/api/v1/regions/list";

    /** 修改用户所在地域接口 **/
    public static final String RESOURCE_SETREGION = "/api/v1/regions";

    public static final String RESOURCE_SEARCH = "/api/v1/search";

    /** 强制分享获取链接地址 **/
    public static final String LINK_V1 = "/api/v1/link/forceGet/";
    public static final String LINK_V3 = "/api/v2/nodes";
    public static final String LINK = "/api/v2/links";
    /**
     * Already carries a query, so any further parameter must be joined with AND, not QUESTION.
     */
    public static final String LINK_CONFIG = "/api/v2/config?option=linkAccessKeyRule";

    /** 下载 **/
    public static final String CLIENT_DOWNLOAD = "/api/v2/client/download";

    public static final String CLIENT_VERSION = "/api/v2/client/info";

    /**
     * Suffixes hold no slashes, so a URL is joined as base path + SLASH + id + SLASH + suffix, for
     * example .../123/move.
     */
    public static final String SUFFIX_CHANGE_METADATA = "change";
    /** 秒传URL后缀 **/
    public static final String SUFFIX_FILE_PRE_UPLOAD = "preupload";
    public static final String SUFFIX_UPLOAD_REFRESHTOKEN = "refreshToken";
    /** 移动、复制、重命名后缀 **/
    public static final String SUFFIX_FOLDER_MOVE = "move";
    /**
     * The file and folder variants hold the same text, move and copy, so they build identical
     * suffixes.
     */
    public static final String SUFFIX_FOLDER_COPY = "copy";
    public static final String SUFFIX_FILE_MOVE = "move";
    public static final String SUFFIX_FILE_COPY = "copy";
    public static final String SUFFIX_FILE_RENAME = "rename";

    /** 路径后缀 **/
    public static final String SUFFIX_PATH = "path";

    /** 下载和续传的后缀 **/
    public static final String SUFFIX_FILE_CONTENTS = "contents";
    public static final String SUFFIX_FILE_VERSIONS = "versions";
    public static final String SUFFIX_OBJECTID_URL = "url";

    /**
     * 创建外发链接
     */
    public static final String SUFFIX_FILE_SHARELINK = "sharelink";

    /**
     * 用户相关参数添加
     */
    public static final String PARAM_SYNCVERSION = "syncVersion";
    public static final String PARAM_DELETE_SHARED_USER = "deleteUsers";
    public static final String PARAM_LIST_AD_USER = "listADUser";
    public static final String PARAM_LIST_USER = "listUser";
    public static final String PARAM_REJECT_SHARE = "reject";

    /**
     * Most paths here end without a slash, so SLASH separates them from ids and suffixes; LINK_V1
     * is the one path that already ends with one.
     */
    public static final String SLASH = "/";

    /**
     * The HTTP Range request header name; a server that honours it answers with status 206, held
     * in RANGE_DATA_STREAM_SUCCESS.
     */
    public static final String RANGE = "Range";

    /**
     * 分片上传参数
     */
    public static String FINISHE_UPLOADFILE_BYPARTS_URL_SUFFIX = "?commit=true";
    /**
     * Both part-upload suffixes start with a question mark, so they must open the query; the part
     * number goes after the equals sign, e.g. appending 3 gives ?partId=3. Both fields are
     * non-final.
     */
    public static String FILE_UPLOADFILE_BYPARTS_URL_SUFFIX = "?partId=";

    /** 分享目录 **/
    public static final String SUFFIX_SHARE = "share";
    /** 分享目录列表 **/
    public static final String SUFFIX_SHARE_LIST = "list";
    /** 分享目录给人 **/
    public static final String SUFFIX_SHARE_PUT_SHARE = "add";
    public static final String SUFFIX_SHARE_DISTRIBUTED = "distributed";

    /** 用户分享URL后缀 **/
    public static final String SHARESHIPS_V2 = "/api/v2/shareships";

    /** 刷新上传地址后缀 **/
    public static final String SUFFIX_FRFRESH_UPLOAD_PATH = "refreshurl";

    /** 分片上传的分片大小-单片，5M **/
    public static long SINGLE_FILEPART_MAXSIZE = 1024 * 1024 * 5;

	/* ********************************接口相关数据*************************************/


    /** email 外部链接的后缀 **/
    public static final String SUFFIX_EMAIL_LINK = "sendemail";

    /**
     * 外部链接修改的URL后缀
     */
    public static final String SUFFIX_EMAIL_LINK_UPDATE = "update";

    /** 邮件URL **/
    public static final String MAIL = "/api/v2/mail";
    public static final String MAIL_MSG = "/api/v2/mailmsgs";

    /** 客户端类型及应用ID **/
    public static final String CLIENT_TYPE_ANDROID = "android";
    /**
     * CLIENT_TYPE_NAME holds the same platform word in upper case, and String.equals treats
     * ANDROID and android as different values.
     */
    public static final String CLIENT_APPID_ONEBOX = "OneBox";

}
