/*
 * Builds paged share-list requests and sends them through the ShareClientV2 singleton, using the
 * authorization from the base class. Both methods sort by name ascending, ask for 75×75 thumbnails
 * and turn a page index into an offset. A non-positive limit falls back to SHARE_PAGE_COUNT. Any
 * ClientException from the client passes straight to the caller.
 */
package com.huawei.onebox.newservice;

import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.modelV2.request.MyShareListRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.Order;
import com.huawei.sharedrive.sdk.android.modelV2.request.ShareToMeRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.ThumbnailRequest;
import com.huawei.sharedrive.sdk.android.modelV2.response.ShareResourceV2;
import com.huawei.sharedrive.sdk.android.serviceV2.ShareClientV2;

import java.util.ArrayList;
import java.util.List;

public class RemoteShareService extends BaseAuthorizationService implements IShareService {
    /**
     * Page size used when the caller passes a limit of 0 or less.
     */
    public static final int SHARE_PAGE_COUNT = 1000;

    /**
     * A limit of 0 or a negative limit returns 1000. Any positive limit is returned unchanged.
     */
    private int modifyLimitCount(int limit) {
        return limit <= 0 ? SHARE_PAGE_COUNT : limit;
    }

    @Override
    public ShareResourceV2 getSharedResourceByMe(int pageIndex, int limit) throws ClientException {
        List<Order> orderList = new ArrayList<Order>();
        orderList.add(new Order("name", "ASC"));
        List<ThumbnailRequest> thumbnailList = new ArrayList<ThumbnailRequest>();
        thumbnailList.add(new ThumbnailRequest(75, 75));
        int modifyLimitCount = modifyLimitCount(limit);
        MyShareListRequestV2 request = new MyShareListRequestV2();
        // The offset counts items, not pages. For example, pageIndex 2 with limit 0 gives a limit
        // of 1000 and an offset of 2000. The int product can overflow for very large page indexes.
        request.setOffset(pageIndex * modifyLimitCount);
        request.setLimit(modifyLimitCount);
        request.setOrder(orderList);
        request.setThumbnail(thumbnailList);
        return ShareClientV2.getInstance().listShareResourceByMe(getAuthorization(), request);
    }

    @Override
    public ShareResourceV2 getSharedResourceToMe(int pageIndex, int limit, String keyWord) throws ClientException {
        List<Order> orderList = new ArrayList<Order>();
        orderList.add(new Order("name", "ASC"));
        List<ThumbnailRequest> thumbnailList = new ArrayList<ThumbnailRequest>();
        thumbnailList.add(new ThumbnailRequest(75, 75));
        int modifyLimitCount = modifyLimitCount(limit);
        ShareToMeRequestV2 request = new ShareToMeRequestV2();
        request.setOffset(pageIndex * modifyLimitCount);
        request.setLimit(modifyLimitCount);
        request.setOrder(orderList);
        request.setThumbnail(thumbnailList);
        // The keyword is set as given, including null. The by-me request has no keyword.
        request.setKeyword(keyWord);
        return ShareClientV2.getInstance().listShareResourceToMe(getAuthorization(), request);
    }

}
