/*
 * Defines the action and data-key strings exchanged between senders and receivers for share
 * discovery, download events and album task start, and both sides match on this exact text.
 */
package com.huawei.onebox.constant;

public class ReceiverConstent {

    public static final String NEW_SHARE_SHIP_FIND = "com.huawei.shareship.find.new";

    public static final String NO_NEW_SHARE_SHIP_FIND = "com.huawei.shareship.find.no.new";

    public static final String DOWNLOAD_REFRESH = "download_refresh";

    public static final String DOWNLOAD_CATCH_NOT_ENOUGH = "download_catch_not_enough";

    public static final String ALBUM_TASK_NEW_INSTANCE_ACTION = "album.task.action.start";

    public static final String ALBUM_TASK_NEW_INSTANCE_DATA_1 = "task_date1";
}
