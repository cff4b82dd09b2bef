/*
 * Tells the two database sources apart by constant and by number: 1 for the app database and 2 for
 * the server file.
 */
package com.huawei.sharedrive.sdk.android.db;

/** 
 * sqlite存在两种访问方式的数据库：<br/>
 * 1. APP自己维护的数据库（手机程序默认的databases数据库文件夹下）<br/>
 * 2. 服务器提供的数据库，访问路径不在以上默认路径下，可自由指定数据库访问路径<br/>
 * 
 * 这里以枚举类型进行区分
 */
public enum SqlteDBType {
    DB_FROM_APP(1), DB_FROM_SERVER(2);

    private int type;

    SqlteDBType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Scans values() in order; for example, 2 returns DB_FROM_SERVER and 3 matches nothing and
     * returns null.
     */
    public static SqlteDBType parseDBType(int type) {
        SqlteDBType sqlteDBType = null;
        SqlteDBType[] values = SqlteDBType.values();
        for (SqlteDBType value : values) {
            if (type == value.getType()) {
                sqlteDBType = value;
                break;
            }
        }
        return sqlteDBType;
    }
}
