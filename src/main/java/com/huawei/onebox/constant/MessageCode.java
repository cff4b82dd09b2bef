/*
 * Lists the int message codes that operations report back to their handlers, grouped by range:
 * general and account results in the 10000s, file and link actions in the 20000s, team space at
 * 5000 to 5015, and lookup results at 21000 and 22000. Each int in this class is distinct, so a
 * single switch can list any of them as cases. TEAMSPACE_INFO is the one String, and it is a key
 * rather than a code.
 */
package com.huawei.onebox.constant;

public class MessageCode {

    ///////////////////////////////// 通用Message

    public static final int NETWORK_EXCEPTION = 10000;

    public static final int RESULT_IS_EMPTY = 10001;

    public static final int SERVER_REQUEST_FAIL = 10002;

    public static final int ASYN_UI_MESSAGE = 10003;

    public static final int GET_FILE_LIST = 10020;

    public static final int RESULT_CODE_BACKUP_ALBUM = 10050;

    /**
     * 5 and LOGIN_EXCEPTION's 100 lie outside every other range here, and 5 is also below the 5000
     * team-space run, so neither collides with another code.
     */
    public static final int RESULT_CODE_CACHE_FOLDER = 5;
    ///////////////////////////////// 账户操作

    public static final int LOGIN_EXCEPTION = 100;

    /**
     * Account results use 10010 to 10013, and the rename, move and link-mail failures use 10030 to
     * 10032, inside the same 10000s as the general codes above.
     */
    public static final int VERSION_INFO_SUCCESS = 10010;

    public static final int LOGOUT_SUCCESS = 10011;

    public static final int CLEAR_CACHE_SUCCESS = 10012;

    public static final int LOAD_CACHE_SUCCESS = 10013;

    public static final int FILE_FOLDER_RENAME_EXIST = 10030;

    public static final int FILE_FOLDER_MOVE_EXIST = 10031;

    public static final int LINK_MAIL_FAIL = 10032;

    ///////////////////////////////// 文件操作

    public static final int LOAD_FILE_LIST = 20000;

    public static final int OPEN_FOLDER = 20002;

    public static final int OPEN_PARENT_FOLDER = 20003;


    /**
     * Upload and file-action codes form the run 20501 to 20512, and CREATE_FOLDER_SUCCESS,
     * declared further down, sits just below it at 20500.
     */
    public static final int START_UPLOAD = 20501;

    public static final int UPLOAD_SUCCESS = 20502;

    public static final int UPLOAD_FAIL = 20503;

    //open upload file select dialog reqCode
    public static final int UPLOAD_SELECT_FILE_REQCODE = 20504;

    //open upload file select dialog resultCode
    public static final int UPLOAD_SELECT_FILE_RESULTCODE = 20505;

    public static final int DELETE_FILE_SUCCESS = 20506;

    public static final int RENAME_SUCCESS = 20507;

    public static final int MOVE_SUCCESS = 20508;

    public static final int TRANSFER_TO_TEAM_SUCCESS = 20509;

    public static final int TRANSFER_TO_MY_FILE_SUCCESS = 20510;

    public static final int TRANSFER_TO_MY_TEAM_SUCCESS = 20511;

    public static final int CREATE_TEAM_SPACE_SUCCESS = 20512;

    /**
     * Link operations take 20515 to 20519 in a row, after 20512.
     */
    public static final int LINK_CREATE = 20515;

    public static final int LINK_UPDATE = 20516;

    public static final int LINK_LIST = 20517;

    public static final int LINK_DELETE = 20518;

    public static final int LINK_CONFIG = 20519;
    ///////////////////////////////// 邮箱操作

    public static final int MAIL_MSG_LOAD = 20600;

    public static final int CREATE_FOLDER_SUCCESS = 20500;

    /**
     * This is a String key, so it cannot be compared with the int codes around it or used as a
     * case label in a switch over them.
     */
    public static final String TEAMSPACE_INFO = "teamSpaceInfo";

    /**
     * Team-space messages run from 5000 to 5015 without gaps, from list completion through the
     * HANDLER_ results to the membership updates.
     */
    public static final int TEAMSPACE_LIST_COMPLETE = 5000;

    public static final int TEAMSPACE_SUCCESS_AND_REFRESH = 5001;

    public static final int TEAMSPACE_NET_FAIL = 5002;

    public static final int TEAMSPACE_UPDATE_AND_REFRESH = 5003;

    public static final int TEAMSPACE_GET_USER_MESSAGE = 5004;

    public static final int TEAMSPACE_SUCCESS = 5005;

    public static final int TEAMSPACE_OPEN = 5006;

    public static final int TEAMSPACE_HANDLER_FORBIDDEN = 5007;

    public static final int TEAMSPACE_HANDLER_NOTFOUND = 5008;

    public static final int TEAMSPACE_HANDLER_NOTALLOWED = 5009;

    public static final int TEAMSPACE_HANDLER_CONFLICT = 5010;

    public static final int TEAMSPACE_NET_OVERTIME = 5011;

    public static final int TEAMSPACE_OPEN_ROOT = 5012;

    public static final int ADDTEAMSPACEMEMBERSHIP = 5013;

    public static final int TEAMSPACE_DELETE_MEMBER = 5014;

    public static final int TEAMSPACE_UPDATE_MEMBERSHIP = 5015;

    ///////////////////////////////// 通用Message

    public static final int REQUEST_THUMBNAIL_INLOCAL = 21000;

    /**
     * A node-name lookup reports 22000 on success or 22001 on failure.
     */
    public static final int REQUEST_NODE_NAME_SUCCESS = 22000;

    public static final int REQUEST_NODE_NAME_FAILE = 22001;
}
