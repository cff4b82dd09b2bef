/*
 * Searches and stores enterprise address-book users (ADUser) by passing each call to the
 * enterprise address DAO, obtained from DAOFactory.instance with the value getContext returns.
 * selectMailList passes its search text to the DAO query, and dbInsertMailList lets the DAO's
 * exceptions propagate.
 */
package com.huawei.onebox.service;

import android.content.Context;

import com.huawei.onebox.database.DAOFactory;
import com.huawei.sharedrive.sdk.android.model.response.ADUser;

import java.util.List;

public class MailListService implements IMailListService {

    @Override
    public Context getContext() {
        return null;
    }

    @Override
    public void setContext(Context context) {

    }

    @Override
    public List<ADUser> selectMailList(String selectText) {
        return DAOFactory.instance(getContext()).getEnterpriseAddressDao().queryMailList(selectText);
    }

    @Override
    public void dbInsertMailList(List<ADUser> mailListItems) throws Exception {
        DAOFactory.instance(getContext()).getEnterpriseAddressDao().dbInsertMailList(mailListItems);
    }

}
