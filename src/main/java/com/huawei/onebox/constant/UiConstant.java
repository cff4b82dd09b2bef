/*
 * Holds the int and String codes that screens, list items and background tasks use to tag
 * callbacks and UI messages, plus key names for sort choices. Most codes come in bands: a
 * BASE_CODE constant ending in zeros, then members at base plus 1, base plus 2 and so on. The
 * bases run from 100000 to 900000, plus one at 410000, and no member reaches the next base, so
 * codes in different bands never collide. The smaller codes are not banded, and several share a
 * value with another constant, which matters wherever both can reach the same switch. Each sort
 * group pairs key Strings, whose values are their own names, with ints starting at 1.
 */
package com.huawei.onebox.constant;

public class UiConstant {

    /**
     * 第一级页面
     */
    public static final int SHAREFRAGMENT = 1;


    /**
     * The five first-level page codes take each value from 0 to 4 exactly once (all files 0, share
     * 1, setting 2, download 3, upload 4), so they are distinct and fit a five-slot array.
     */
    public static final int ALLFILEFRAGMENT = 0;


    public static final int UPLOADFRAGMENT = 4;

    public static final int DOWNLOADFRAGMENT = 3;


    public static final int SETTINGFRAGMENT = 2;

    /**
     * 文件夹在系统缓存文件夹的一级目录
     */
    public static final int DIR_CODE_BASE = 0;
    /**
     * The directory codes 0, 1, 25, 200, 1001 and -1 are not evenly spaced, so none can be derived
     * from another by arithmetic; refer to them by name.
     */
    public static final int DIR_CODE_1 = 1;
    public static final int DIR_CODE_25 = 25;
    public static final int DIR_CODE_200 = 200;
    public static final int DIR_CODE_1001 = 1001;

    /**
     * -1 is also the value of OPEN_FOLDER_BY_FILEFOLDERINFO below.
     */
    public static final int DIR_CODE_N1 = -1;

    public static final int ONCONNECTCOMPLETE = 10;

    /**
     * This and ONCONNECTCOMPLETE are both 10, so one switch cannot have both as case labels, and a
     * handler cannot tell them apart by value alone.
     */
    public static final int GET_FILE_FOLDER_LIST = 10;

    /**显示文件夹详情页面*/
    public static final int DISPLAY_FILELIST_UI_VIEW = -3;
    /**
     * 从文件夹缓存库中查找数据
     */
    public static final int OPEN_FOLDER_BY_FILEFOLDERINFO = -1;

    /**
     * 根据文件夹名称搜索数据库
     */
    public static final int SEARCH_FILE_BY_NAME = -2;


    /**
     * The folder-view codes -3, -2, -1 and 1 are distinct from each other, but 1 also equals
     * DIR_CODE_1.
     */
    public static final int REFRESH_FILELIST_UI_VIEW = 1;

    /**
     * FileFolderCache cache回调
     */
    public static final int FOLDER_NAME_IS_INVALID = 24;

    public static final int SUCCESS_ON_FILE_FOLDER_INFO_CHANGED = 2;

    /**
     * 13 is shared with HIDE_SEARCH_BAR.
     */
    public static final int SUCCESS_ON_FILE_FOLDER_REMOVE = 13;
    public static final int RENAME_FILE_WHEN_TYPEISCHANGE = 23;

    /**
     * 15 is also NEED_NOTIFY_INSTALL_ANYOFFICE, so these two cannot both be case labels in one
     * switch.
     */
    public static final int RENAME_FILEFOLDER_ITEM = 15;

    /**
     * 12 is shared with HIDE_TOP_PROGRESSBAR.
     */
    public static final int MOVE_FILE_FOLDER_ITEM = 12;

    /**
     * 16 is shared with ON_ANIMATION_END.
     */
    public static final int DELETE_FILEFOLDER_ITEM = 16;

    public static final int NEED_NOTIFY_INSTALL_ANYOFFICE = 15;

    /**
     * 200 equals both DIR_CODE_200 and FILE_FOLDER_SHARE_BASE.
     */
    public static final int SUCCESS_GET_SHARED_USER_FOR_FILEFOLDER = 200;

    public static final int ON_ANIMATION_END = 16;

    public static final int CLEAN_LOCAL_CACHE = 11;

    public static final int HIDE_TOP_PROGRESSBAR = 12;

    public static final int HIDE_SEARCH_BAR = 13;

    public static final int NETWORK_OBSTRUCTED = 20;

    public static final int ERROR_OCURRED_CONNECT_SERVER = 19;

    public static final int HIDE_LODING_PROGREESS = 50;

    public static final int SET_SHARE_LINK = 26;

    public static final int NOTFOUND_ON_DELETE_FILE_FOLDER = 52;

    public static final int POPUP_SHARE_LINK_UI = 27;

    public static final int SUCCESS_GET_SERVER_FOLDER_INFOMATION = 54;

    public static final int SHOW_SEARCH_BAR = 14;

    /**
     * At -101010 this value lies far from every other code in the class, so it never matches one
     * of them.
     */
    public static final int REFRESH_LIST_COMPLATE = -101010;

    /**
     * FileFolder相关列表页有关，属于NotifyConstant
     * ---------------------start----------------------
     */
    public static final int FOLDER_IS_DOWNLOADDING = 100;
    /**
     * The download-state block starts at FOLDER_IS_DOWNLOADDING's 100, which equals
     * FILE_FOLDER_VIEW_BASE, and runs to 116 with 103, 106 and 113 not assigned.
     */
    public static final int FILE_IS_DOWNLOADDING = 101;
    public static final int FILE_DOWNLOAD_CANCEL = 102;
    public static final int INIT_VIEW_DOWNLOAD_STATE = 104;
    public static final int CANCEL_SYNC_FILE = 105;


    /** 下载完成之后所对应的类型 */
    public static final  int FILE_DOWNLOAD_SUCCESS = 107;
    public static final  int CURRENT_ITEM_VIEW_NEED_UPLOAD = 108;
    public static final  int REQUEST_CANCEL_DOWNLOAD = 109;
    /**
     * 110, 111 and 112 here equal SETTING_ALBUM_ACTIVITY_REQUEST_CODE, RETURN_CODE and SAVE_CODE,
     * so the value alone does not say which group a code came from.
     */
    public static final int GET_FOLDER_SUB_COLLECTION_FAILED = 110;
    public static final int CURRENT_ITEM_RESOURCE_NOT_EXITST = 111;

    /**当前缩略图下载完成之后的类型*/
    public static final int THUMBNAIL_DOWNLOAD_SUCCESS = 112;
    public static final int SHOW_BEGIN_DOWNLOAD_TYPE_ICON = 114;
    public static final int UPDATE_TYPE_ICON = 115;

    public static final int FILE_DOWNLOAD_FINISHED = 116;

    /**
     * The update-group codes take their own 900000 band, from base plus 1 to base plus 4.
     */
    public static final int UPDATE_GROUP_BASE = 900000;
    public static final int UPDATE_GROUP_FILE = 900001;
    public static final int UPDATE_GROUP_SHARE = 900002;
    public static final int UPDATE_GROUP_TEAM = 900003;
    public static final int UPDATE_GROUP_MORE = 900004;

    /**
     * FileFolderCache cache回调
     * ----------------------------end-----------------------------
     */
    public static final int FILE_FOLDER_SHARE_BASE = 200;
    /**
     * 共享界面回调
     */
    public static final int FILE_FOLDER_VIEW_BASE

            = 100;
    /**
     * Share-action callbacks are the base plus 1 to 6, and 100006 is declared before 100005, so
     * declaration order does not follow numeric order.
     */
    public static final int SHARE_ACTION_BASE_CODE                          = 100000;
    public static final int SHARE_ACTION_DELETE_SHARE_SHIPS_SUCCESS         = 100001;
    public static final int SHARE_ACTION_EXECUTE_SHARE_SHIPS_SUCCESS        = 100002;
    public static final int SHARE_ACTION_GET_SHARE_RESOURCE_BYME            = 100003;
    public static final int SHARE_ACTION_GET_SHARE_RESOURCE_TOME            = 100004;

     /**删除全部共享成功的回调*/
    public static final int SHARE_ACTION_DELETE_ALL_SHARE_SHIPS_SUCCESS     = 100006;

    /** 父页面需要监听*/
    public static final int SHARE_ACTION_SAVE_SHARE_RESOURCE                =100005;





    /**
     * NODES相关列表页有关，属于NotifyConstant
     * ---------------------start----------------------
     */
    public static final int NODES_ACTION_BASE_CODE                          = 410000;
    /**
     * Node-list move results use the base plus 1 to 5 and copy results the base plus 7 to 10,
     * leaving 410006 free between the two groups.
     */
    public static final int NODES_ACTION_MOVE_ALL_SUCCESS                   = 410001;
    public static final int NODES_ACTION_MOVE_ITEM_SUCCESS                  = 410002;
    public static final int NODES_ACTION_MOVE_SOME_SUCCESS                  = 410003;
    public static final int NODES_ACTION_MOVE_CANCAL                         = 410004;
    public static final int NODES_ACTION_MOVE_TAGET_SAME_PARENT             = 410005;

    public static final int NODES_ACTION_COPY_ALL_SUCCESS                   = 410007;
    public static final int NODES_ACTION_COPY_ITEM_SUCCESS                  = 410008;
    public static final int NODES_ACTION_COPY_SOME_SUCCESS                  = 410009;
    public static final int NODES_ACTION_COPY_TEMA_CANCEL                         = 410010;

    /**
     * Being non-final and not initialized, this starts at 0 and can change at run time; it is not
     * a constant expression, so it cannot be a switch case label.
     */
    protected static int NODES_ACTION_COPY_CANCEL;
    /**
     * NodesFragment callBack
     */
    public static final int NODE_ACTION_BASE_CODE                           = 400000;
    /**
     * Single-node callbacks run from the base plus 1 to 9 and stay below 410000, so they never
     * overlap the node-list band.
     */
    public static final int NODE_ACTION_MOVE_SUCCESS                        = 400001;
    public static final int NODE_ACTION_SHARE_TEAMSPACE_SUCCESS             = 400002;
    public static final int NODE_ACTION_DELETE_SUCCESS                      = 400003;
    public static final int NODE_ACTION_DOWNLOAD_SOME_SUCCESS               = 400004;
    public static final int NODE_ACTION_SYNC_SUCCESS                        = 400005;
    public static final int NODE_SEARCH_BY_KEYWORD                          = 400006;
    public static final int NODE_ACTION_MOVE_CANCEL                         = 400007;
    /**
     * Despite its SHARE_ACTION prefix, this takes 400008 from the node band, not a value from the
     * 100000 share band.
     */
    public static final int SHARE_ACTION_SAVE_CANCEL                        = 400008;
    public static final int NODE_ACTION_GET_PATH                            = 400009;


    /**
     * Item-state codes start at 500001 and have no BASE constant of their own.
     */
    public static final int ITEM_SETITEM_SELECTED = 500001;
    public static final int ITEM_SETITEM_UNSELECTED = 500002;
    public static final int ITEM_SETITEM_HAVE_UPLOAD = 500003;
    public static final int ITEM_SETITEM_NOT_UPLOAD = 500004;
    public static final int ITEM_UPDATA_EXTENDS_VIEW = 500005;
    public static final int ITEM_DELETE_EXTENDS_VIEW = 500006;

    /**
     *  SettingFragment相机备份和相册选择界面确定之后的回调值
     */
    public static final int SETTING_ALBUM_ACTIVITY_REQUEST_CODE = 110;
    public static final int SETTING_ALBUM_ACTIVITY_RETURN_CODE = 111;
    public static final int SETTING_ALBUM_ACTIVITY_SAVE_CODE = 112;

    /**
     * 文件排序 - allFileFragment
     * param 分别是名称排序、大小排序、时间排序
     */
    public static final String FILE_SORT_CURRENT = "FILE_SORT_CURRENT";
    public static final String FILE_SORT_NAME = "FILE_SORT_NAME";
    public static final String FILE_SORT_SIZE = "FILE_SORT_SIZE";
    public static final String FILE_SORT_TIME = "FILE_SORT_TIME";
    /**
     * SORT_BY_NAME, SIZE and TIME are 1, 2 and 3, and every sort group below reuses 1 to 3, so a
     * sort value only names a field together with its group; for example, 2 means size for
     * TEMA_SUB but author for SHARE_RECIVE.
     */
    public static final int SORT_BY_NAME = 1;
    public static final int SORT_BY_SIZE = 2;
    public static final int SORT_BY_TIME = 3;

    public static final String NODE_MOVE_DATAS = "NODE_MOVE_DATAS";

    /**
     * 相册传输通道
     **/
    public static final int ALBUM_ACTION_BASE_CODE = 600000;

    /**
     * Album backup is the only member of the 600000 band.
     */
    public static final int ALBUM_ACTION_BACKUP_PIC = 600001;

    /**
     * 在子页面上的回调值；
     * ONE_BOX能通过callBack的值获取到子页面相应的操作，但子页面不能获取父页面的操作；
     */
    public static final int CALL_BACK_BASE_CODE = 700000;

    /**
     * Callback stages run from the base plus 1 to 5, and CALL_BACK_PREPERD, at 700005, is numbered
     * after success and failure.
     */
    public static final int CALL_BACK_START = 700001;
    public static final int CALL_BACK_PROCESS = 700002;
    public static final int CALL_BACK_SUCCESS = 700003;
    public static final int CALL_BACK_FIALURE = 700004;

    public static final int CALL_BACK_PREPERD = 700005;

    /**
     * Translate-task states use the base plus 1 to 6, so even stages that match a CALL_BACK stage
     * by name, such as start and success, have different values.
     */
    public static final int TASK_TRANSLATE_BASE = 800000;
    public static final int TASK_TRANSLATE_START = 800001;
    public static final int TASK_TRANSLATE_PROGRESS = 800002;
    public static final int TASK_TRANSLATE_SUCCESS = 800003;
    public static final int TASK_TRANSLATE_FAILED = 800004;
    public static final int TASK_TRANSLATE_CANCELED = 800005;
    public static final int TASK_TRANSLATE_STOPED = 800006;

    /**
     * 显示当前datas中的文件夹详情
     */
    public static final int FILE_ACTION_BASE_CODE = 200000;
    /**
     * The file band holds a single action, the base plus 1.
     */
    public static final int FILE_ACTION_GET_NODE_INFOMATION = 200001;

    public static final int FOLDER_ACTION_BASE_CODE = 300000;
    /**
     * Folder actions run from the base plus 1 to 7 in the 300000 band.
     */
    public static final int FOLDER_ACTION_GET_SUB_LISTDATA = 300001;
    public static final int FOLDER_ACTION_GET_PAGE_FOLDER_LIST = 300002;
    public static final int FOLDER_ACTION_GET_NODE_INFOMATION = 300003;
    public static final int FOLDER_ACTION_OPEN_FOLDER = 300004;
    public static final int FOLDER_ACTION_OPEN_PARENT = 300005;
    public static final int FOLDER_ACTION_GET_MORE_FOLDER = 300006;
    public static final int FOLDER_ACTION_REFRESH_FOLDER_LIST = 300007;



    /** 当前界面的across排序 */
    public static final String TEMA_SUB_CURRENT_SORT = "TEMA_SUB_CURRENT_SORT";
    public static final String TEMA_SUB_FILENAME_SORT = "TEMA_SUB_FILENAME_SORT";
    public static final String TEMA_SUB_SIZE_SORT = "TEMA_SUB_SIZE_SORT";
    public static final String TEMA_SUB_TIME_SORT = "TEMA_SUB_TIME_SORT";

    /**
     * Team sub-list sorting uses 1 for name, 2 for size and 3 for time, the same numbering as
     * SORT_BY_*.
     */
    public static final int TEMA_SUB_SORT_BY_FILENAME = 1;
    public static final int TEMA_SUB_SORT_BY_SIZE = 2;
    public static final int TEMA_SUB_SORT_BY_TIME = 3;


    /**
     * 当前copy界面的排序
     */
    public static final String SHARE_RECIVE_CURRENT_SORT = "SHARE_RECIVE_CURRENT_SORT";
    public static final String SHARE_RECIVE_FILENAME_SORT = "SHARE_RECIVE_FILENAME_SORT";
    public static final String SHARE_RECIVE_AUTHOR_SORT = "SHARE_RECIVE_AUTHOR_SORT";
    public static final String SHARE_RECIVE_TIME_SORT = "SHARE_RECIVE_TIME_SORT";

    /**
     * Here 2 means author, unlike the size meaning that 2 has in the other groups.
     */
    public static final int SHARE_RECIVE_SORT_BY_FILENAME = 1;
    public static final int SHARE_RECIVE_SORT_BY_AUTHOR = 2;
    public static final int SHARE_RECIVE_SORT_BY_TIME = 3;


    /** 当前界面的排序 */
    public static final String SHARE_RECIVE_SUB_CURRENT_SORT = "SHARE_RECIVE_SUB_CURRENT_SORT";
    public static final String SHARE_RECIVE_SUB_FILENAME_SORT = "SHARE_RECIVE_SUB_FILENAME_SORT";
    public static final String SHARE_RECIVE_SUB_SIZE_SORT = "SHARE_RECIVE_SUB_SIZE_SORT";
    public static final String SHARE_RECIVE_SUB_TIME_SORT = "SHARE_RECIVE_SUB_TIME_SORT";

    /**
     * Name, size and time map to 1, 2 and 3, as in the file sort.
     */
    public static final int SHARE_RECIVE_SUB_SORT_BY_FILENAME = 1;
    public static final int SHARE_RECIVE_SUB_SORT_BY_SIZE = 2;
    public static final int SHARE_RECIVE_SUB_SORT_BY_TIME = 3;



    /** 当前界面的排序 */
    public static final String SHARE_SEND_CURRENT_SORT = "SHARE_SEND_CURRENT_SORT";
    public static final String SHARE_SEND_FILENAME_SORT = "SHARE_SEND_FILENAME_SORT";

    /**
     * The send list defines only a name sort, value 1, with no size or time counterpart at this
     * level.
     */
    public static final int SHARE_SEND_SORT_BY_FILENAME = 1;


    /** 当前界面的排序 */
    public static final String SHARE_SEND_SUB_CURRENT_SORT = "SHARE_SEND_SUB_CURRENT_SORT";
    public static final String SHARE_SEND_SUB_FILENAME_SORT = "SHARE_SEND_SUB_FILENAME_SORT";
    public static final String SHARE_SEND_SUB_SIZE_SORT = "SHARE_SEND_SUB_SIZE_SORT";
    public static final String SHARE_SEND_SUB_TIME_SORT = "SHARE_SEND_SUB_TIME_SORT";

    /**
     * The send sub-list numbering matches the receive sub-list: 1 name, 2 size, 3 time.
     */
    public static final int SHARE_SEND_SUB_SORT_BY_FILENAME = 1;
    public static final int SHARE_SEND_SUB_SORT_BY_SIZE = 2;
    public static final int SHARE_SEND_SUB_SORT_BY_TIME = 3;

}
