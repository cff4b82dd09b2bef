/*
 * Searches users by keyword through UserClientV2 with the application's current authorization,
 * logs each match's name and cloud user id, and returns the matches. The client is fetched once
 * from the application and reused. The request and result list are kept in fields, overwritten on
 * each call. An empty or missing result comes back as null, not an empty list.
 */
package com.huawei.onebox.service;

import android.util.Log;

import com.huawei.onebox.ShareDriveApplication;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.modelV2.request.UserSearchRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.UserInfoV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.UserListResponseV2;
import com.huawei.sharedrive.sdk.android.serviceV2.UserClientV2;

import java.util.List;

public class RemoteMailListService implements IRemoteMailListService {
    
    
    private UserSearchRequestV2 adUserSearchRequest = null;
    private List<UserInfoV2> adUserList;
    private UserClientV2 client ;
    
    /*查询联系人*/
    @Override
    public List<UserInfoV2> queryMailList(String keyText) throws ClientException {
        // The client is cached after first use, so later calls reuse the same UserClientV2
        // instance.
        if(client==null){
            client = ShareDriveApplication.getInstance().getUserClientV2();
        }
        adUserSearchRequest=new UserSearchRequestV2();
        adUserSearchRequest.setKeyword(keyText);
        // No smartAuthorization() call is made, so the token is whatever the application holds at
        // this moment.
        UserListResponseV2 response=client.listUser(ShareDriveApplication.getInstance().getAuthorization(), adUserSearchRequest);
        adUserList=response.getUsers();
        if (adUserList != null) {
            for(UserInfoV2 user:adUserList){
                Log.e("~~", "Name:"+user.getName()+",clouduserid:"+user.getCloudUserId());
            }
        }
        // Callers must check for null: zero matches and a missing list both return null.
        if (adUserList != null && adUserList.size() > 0) {
            return adUserList;
        } else {
            return null;
        }
    }
    
}
