/*
 * Supplies a table's name and its SQL create and upgrade statements.
 */
package com.huawei.onebox.database.helper;

import java.util.List;

public interface ITableProperties {
    String getTableName();
    List<String> getCreateCommand();
    List<String> getUpdataCommand();
}
