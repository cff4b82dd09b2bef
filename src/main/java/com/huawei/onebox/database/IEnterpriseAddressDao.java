/*
 * Contract for caching enterprise directory users (ADUser) for mail lookup: a batch insert that
 * may throw, and a keyword query.
 */
package com.huawei.onebox.database;

import com.huawei.sharedrive.sdk.android.model.response.ADUser;

import java.util.List;

public interface IEnterpriseAddressDao extends IBaseDao{

	//邮件相关

	

	 void dbInsertMailList(List<ADUser> mlist) throws Exception;


	
	List<ADUser> queryMailList(String keyword);

	

}
