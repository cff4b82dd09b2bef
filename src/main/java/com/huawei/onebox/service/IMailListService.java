/*
 * Local list of ADUser entries matched by a string parameter; inserting may throw a checked
 * Exception.
 */
package com.huawei.onebox.service;

import com.huawei.sharedrive.sdk.android.model.response.ADUser;

import java.util.List;

public interface IMailListService extends ILocalService {
    // 查询邮箱
    public List<ADUser> selectMailList(String parameter);

    // 插入邮箱列表
    public void dbInsertMailList(List<ADUser> parameter) throws Exception;
}
