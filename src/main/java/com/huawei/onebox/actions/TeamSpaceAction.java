package com.huawei.onebox.actions;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.huawei.onebox.constant.MessageCode;
import com.huawei.onebox.database.DAOFactory;
import com.huawei.onebox.database.ITeamSpaceDao;
import com.huawei.onebox.entities.TeamSpaceInfo;
import com.huawei.onebox.entities.TeamSpaceMemberInfo;
import com.huawei.onebox.service.ServiceFactory;
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.vo.PagedList;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.modelV2.request.CreateTeamSpaceRequest;
import com.huawei.sharedrive.sdk.android.modelV2.request.GetTeamSpaceRequest;
import com.huawei.sharedrive.sdk.android.modelV2.request.MyTeamSpaceRequest;
import com.huawei.sharedrive.sdk.android.modelV2.request.TeamSpaceAddMemberRequest;
import com.huawei.sharedrive.sdk.android.modelV2.request.TeamSpaceMemberListRequest;
import com.huawei.sharedrive.sdk.android.modelV2.request.TeamSpaceMemberMessageRequest;
import com.huawei.sharedrive.sdk.android.modelV2.request.UpdataTeamSpaceMemberRequest;
import com.huawei.sharedrive.sdk.android.modelV2.request.UpdataTeamSpaceRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Each method runs its service call through executeRunTask and reports the result to the handler
 * as a Message. The what code names the operation, not its outcome: an exception leaves doTask
 * before any message is built.
 */
public class TeamSpaceAction extends BaseAction {
    private static final String TAG = TeamSpaceAction.class.toString();

    /**
     * create team space action
     * 
     * @param context context
     * @param request create team space request
     * @param messageHandler messageHandler
     * @param dir dir
     */
    public void createTeamSpaceFromServer(final Context context,
            final CreateTeamSpaceRequest request, final Handler messageHandler, int dir) {
        LogUtil.i(TAG, "createTeamSpaceFromServer[Actions]");
        executeRunTask(new RealTaskRunnable(context, messageHandler) {

            @Override
            protected void doTask(Context context, Handler msgHandler) throws ClientException {
                // Posts TEAMSPACE_SUCCESS_AND_REFRESH with the created TeamSpaceInfo. Update and
                // delete reuse TEAMSPACE_SUCCESS_AND_REFRESH, so the handler cannot tell the three
                // apart by code alone.
                TeamSpaceInfo teamspace = ServiceFactory.instance(context).getTeamSpaceService()
                        .createTeamSpaceFromServer(context, request);
                // The Message is created here rather than obtained from the handler. sendMessage
                // on messageHandler sets its target.
                Message resourceMsg = new Message();
                resourceMsg.what = MessageCode.TEAMSPACE_SUCCESS_AND_REFRESH;
                resourceMsg.obj = teamspace;
                messageHandler.sendMessage(resourceMsg);
            }

        });
    }

    /**
     * update team space action
     * 
     * @param context context
     * @param request updata team space request
     * @param messageHandler messageHandler
     * @param dir dir
     * @param teamRole team role
     */
    public void updateTeamSpaceFromServer(final Context context,
            final UpdataTeamSpaceRequest request, final Handler messageHandler, int dir,
            String teamRole) {
        LogUtil.i(TAG, "updateTeamSpaceFromServer[Actions]");
        executeRunTask(new RealTaskRunnable(context, messageHandler) {

            @Override
            protected void doTask(Context context, Handler msgHandler) throws ClientException {
                // Uses the same TEAMSPACE_SUCCESS_AND_REFRESH code as create. obj is the
                // TeamSpaceInfo returned by the update.
                TeamSpaceInfo teamSpaceInfo = ServiceFactory.instance(context).getTeamSpaceService()
                        .updateTeamSpaceFromServer(context, request);
                Message resourceMsg = new Message();
                resourceMsg.what = MessageCode.TEAMSPACE_SUCCESS_AND_REFRESH;
                resourceMsg.obj = teamSpaceInfo;
                messageHandler.sendMessage(resourceMsg);
            }

        });
    }

    /**
     * delete team space action.
     * 
     * @param context context
     * @param request teamSpace request
     * @param messageHandler messageHandler
     * @param dir dir
     * @param teamRole team role
     */
    public void deleteTeamSpaceFromServer(final Context context,
            final GetTeamSpaceRequest request, final Handler messageHandler, int dir,
            String teamRole) {
        LogUtil.i(TAG, "deleteTeamSpaceFromServer[Actions]");
        executeRunTask(new RealTaskRunnable(context, messageHandler) {

            @Override
            protected void doTask(Context context, Handler msgHandler) throws ClientException {
                ServiceFactory.instance(context).getTeamSpaceService()
                        .deleteTeamSpaceFromServer(context, request);
                // TEAMSPACE_SUCCESS_AND_REFRESH is sent here with no obj, unlike create and update,
                // so a TEAMSPACE_SUCCESS_AND_REFRESH handler must accept a null obj.
                Message resourceMsg = new Message();
                resourceMsg.what = MessageCode.TEAMSPACE_SUCCESS_AND_REFRESH;
                messageHandler.sendMessage(resourceMsg);
            }

        });
    }

    /**
     * get team space list from server.
     * 
     * @param context context
     * @param pageNo page index
     * @param messageHandler messageHandler
     */
    public void getTeamSpaceListFromServer(final Context context, final int pageNo,
            final Handler messageHandler) {
        LogUtil.i(TAG, "getTeamSpaceListFromServer[Actions]");
        executeRunTask(new RealTaskRunnable(context, messageHandler) {

            @Override
            protected void doTask(Context context, Handler msgHandler) throws ClientException {
                // Pages hold 25 items and pageNo is zero-based. For example, pageNo 2 gives offset
                // 50, which covers items 51 to 75.
                MyTeamSpaceRequest req = new MyTeamSpaceRequest();
                req.setLimit(25);
                req.setOffset(pageNo * 25);
                req.setUserId(getOnwerId());
                PagedList<TeamSpaceInfo> pagedList = ServiceFactory.instance(context)
                        .getTeamSpaceService().getTeamSpaceListFromServer(context, req);
                Message resourceMsg = new Message();
                resourceMsg.what = MessageCode.TEAMSPACE_LIST_COMPLETE;
                resourceMsg.obj = pagedList;
                messageHandler.sendMessage(resourceMsg);
            }

            // When offline, the cached team spaces from the local database are posted under the
            // same TEAMSPACE_LIST_COMPLETE code. They form one page whose total equals the cached
            // count, so the handler gets the same shape as a server result.
            @Override
            protected void onNetworkUnAvailable(Context context, Handler msgHandler) {
                super.onNetworkUnAvailable(context, msgHandler);
                // getTeamSpacesList returns the whole cache, so this fallback ignores pageNo.
                ITeamSpaceDao teamDao = DAOFactory.instance(context).getTeamSpaceDao();
                List<TeamSpaceInfo> teamList = teamDao.getTeamSpacesList();
                PagedList<TeamSpaceInfo> pagedList = new PagedList<TeamSpaceInfo>();
                pagedList.setPagedList(teamList);
                pagedList.setTotal(teamList.size());
                Message resourceMsg = new Message();
                resourceMsg.what = MessageCode.TEAMSPACE_LIST_COMPLETE;
                resourceMsg.obj = pagedList;
                messageHandler.sendMessage(resourceMsg);
            }
        });
    }

    /**
     * get more team space list from server.
     * 
     * @param context context
     * @param pageNo page index
     * @param messageHandler messageHandler
     */
    public void getMoreTeamSpaceListFromServer(final Context context, final int pageNo,
            final Handler messageHandler) {
        LogUtil.i(TAG, "getTeamSpaceListFromServer[Actions]");
        executeRunTask(new RealTaskRunnable(context, messageHandler) {

            @Override
            protected void doTask(Context context, Handler msgHandler) throws ClientException {
                // Uses the same paging as getTeamSpaceListFromServer: limit 25 and offset pageNo *
                // 25.
                MyTeamSpaceRequest req = new MyTeamSpaceRequest();
                req.setLimit(25);
                req.setOffset(pageNo * 25);
                req.setUserId(getOnwerId());
                PagedList<TeamSpaceInfo> pagedList = ServiceFactory.instance(context)
                        .getTeamSpaceService().getTeamSpaceListFromServer(context, req);
                Message resourceMsg = new Message();
                resourceMsg.what = MessageCode.TEAMSPACE_LIST_COMPLETE;
                resourceMsg.obj = pagedList;
                messageHandler.sendMessage(resourceMsg);
            }

            // When offline, an empty page with total 0 is posted, rather than the cached list that
            // the first-page method falls back to.
            @Override
            protected void onNetworkUnAvailable(Context context, Handler msgHandler) {
                super.onNetworkUnAvailable(context, msgHandler);
                List<TeamSpaceInfo> teamList = new ArrayList<TeamSpaceInfo>();
                PagedList<TeamSpaceInfo> pagedList = new PagedList<TeamSpaceInfo>();
                pagedList.setPagedList(teamList);
                pagedList.setTotal(teamList.size());
                Message resourceMsg = new Message();
                resourceMsg.what = MessageCode.TEAMSPACE_LIST_COMPLETE;
                resourceMsg.obj = pagedList;
                messageHandler.sendMessage(resourceMsg);
            }

        });
    }

    /**
     * get team space list.
     * 
     * @param context context
     * @param messageHandler messageHandler
     */
    public void getTeamSpaceListFromLocal(final Context context, final Handler messageHandler) {
        LogUtil.i(TAG, "getTeamSpaceListFromLocal[Actions]");
        executeRunTask(new RealTaskRunnable(context, messageHandler) {

            @Override
            protected void doTask(Context context, Handler msgHandler) throws ClientException {
                // This also posts under code TEAMSPACE_LIST_COMPLETE, but obj is a plain List, not
                // the PagedList the server list methods send.
                List<TeamSpaceInfo> teamSpaceList = ServiceFactory.instance(context)
                        .getTeamSpaceService().getTeamSpaceListFromLocal(context);
                Message resourceMsg = new Message();
                resourceMsg.what = MessageCode.TEAMSPACE_LIST_COMPLETE;
                resourceMsg.obj = teamSpaceList;
                messageHandler.sendMessage(resourceMsg);
            }
        });
    }

    /**
     * add team space member.
     * 
     * @param context context
     * @param request request
     * @param messageHandler messageHandler
     * @param netState netState
     * @param dir dir
     */
    public void addTeamSpaceMembership(final Context context,
            final TeamSpaceAddMemberRequest request, final Handler messageHandler, boolean netState,
            int dir) {
        LogUtil.i(TAG, "getTeamSpaceMessageFromServer[Actions]");
        executeRunTask(new RealTaskRunnable(context, messageHandler) {

            @Override
            protected void doTask(Context context, Handler msgHandler) throws ClientException {
                // Posts ADDTEAMSPACEMEMBERSHIP with the TeamSpaceMemberInfo returned for the added
                // member.
                TeamSpaceMemberInfo info = ServiceFactory.instance(context)
                        .getTeamSpaceService(). 
                		addTeamSpaceMembership(context, request);
                Message resourceMsg = new Message();
                resourceMsg.what = MessageCode.ADDTEAMSPACEMEMBERSHIP;
                resourceMsg.obj = info;
                messageHandler.sendMessage(resourceMsg);
            }
        });
    }

    /** get team space member message.
     * @param context context
     * @param request team member request
     * @param messageHandler messageHandler
     * @param dir dir
     * @param teamRole team role
     * 
     */
    public void getTeamSpaceMemberMessageFromServer(final Context context,
            final TeamSpaceMemberMessageRequest request, final Handler messageHandler, int dir,
            String teamRole) {
        LogUtil.i(TAG, "getTeamSpaceMemberMessageFromServer[Actions]");
        executeRunTask(new RealTaskRunnable(context, messageHandler) {

            @Override
            protected void doTask(Context context, Handler msgHandler) throws ClientException {
                // TEAMSPACE_GET_USER_MESSAGE is shared with getTeamSpaceMemberListFromServer, whose
                // obj is a List, so the handler has to check the obj type.
                TeamSpaceMemberInfo teamSpaceMemberInfo = ServiceFactory.instance(context)
                        .getTeamSpaceMemberService()
                        .getTeamSpaceMemberMessageFromServer(context, request);
                Message resourceMsg = new Message();
                resourceMsg.what = MessageCode.TEAMSPACE_GET_USER_MESSAGE;
                resourceMsg.obj = teamSpaceMemberInfo;
                messageHandler.sendMessage(resourceMsg);
            }

        });
    }

    /**
     * update team space member message from server.
     * 
     * @param context context
     * @param request team member request
     * @param messageHandler messageHandler
     * @param dir dir
     * @param teamRole teamRole
     */
    public void updateTeamSpaceMemberMessageFromServer(final Context context,
            final UpdataTeamSpaceMemberRequest request, final Handler messageHandler, int dir,
            String teamRole) {
        LogUtil.i(TAG, "updateTeamSpaceMemberMessageFromServer[Actions]");
        executeRunTask(new RealTaskRunnable(context, messageHandler) {

            @Override
            protected void doTask(Context context, Handler msgHandler) throws ClientException {
                // Posts TEAMSPACE_UPDATE_MEMBERSHIP with the member info as returned by the server
                // after the update.
                TeamSpaceMemberInfo info = ServiceFactory.instance(context)
                        .getTeamSpaceMemberService()
                        .updateTeamSpaceMemberMessageFromServer(context, request);
                Message resourceMsg = new Message();
                resourceMsg.what = MessageCode.TEAMSPACE_UPDATE_MEMBERSHIP;
                resourceMsg.obj = info;
                messageHandler.sendMessage(resourceMsg);
            }

        });
    }

    /**
     * get team space member list.
     * 
     * @param context context
     * @param request team member request
     * @param messageHandler messageHandler
     * @param dir dir
     */
    public void getTeamSpaceMemberListFromServer(final Context context,
            final TeamSpaceMemberListRequest request, final Handler messageHandler, int dir) {
        LogUtil.i(TAG, "getTeamSpaceMemberListFromServer[Actions]");
        executeRunTask(new RealTaskRunnable(context, messageHandler) {

            @Override
            protected void doTask(Context context, Handler msgHandler) throws ClientException {
                // obj is a List of members under code TEAMSPACE_GET_USER_MESSAGE, the same code the
                // single-member lookup uses with a TeamSpaceMemberInfo.
                List<TeamSpaceMemberInfo> list = ServiceFactory.instance(context)
                        .getTeamSpaceMemberService()
                        .getTeamSpaceMemberListFromServer(context, request);
                Message resourceMsg = new Message();
                resourceMsg.what = MessageCode.TEAMSPACE_GET_USER_MESSAGE;
                resourceMsg.obj = list;
                messageHandler.sendMessage(resourceMsg);
            }
        });
    }

    /**
     * delete team space member from server. 
     * @param context context
     * @param request request
     * @param messageHandler messageHandler
     * @param dir dir
     * @param userId user Id
     */
    public void deleteTeamSpaceMemberFromServer(final Context context,
            final TeamSpaceMemberMessageRequest request, final Handler messageHandler, int dir,
            final String userId) {
        LogUtil.i(TAG, "deleteTeamSpaceMemberFromServer[Actions]");
        executeRunTask(new RealTaskRunnable(context, messageHandler) {

            @Override
            protected void doTask(Context context, Handler msgHandler) throws ClientException {
                // The caller's userId is posted with TEAMSPACE_DELETE_MEMBER, not anything from the
                // response, to identify which member was removed.
                ServiceFactory.instance(context).getTeamSpaceMemberService()
                        .deleteTeamSpaceMemberFromServer(context, request);
                Message resourceMsg = new Message();
                resourceMsg.what = MessageCode.TEAMSPACE_DELETE_MEMBER;
                resourceMsg.obj = userId;
                messageHandler.sendMessage(resourceMsg);
            }

        });
    }

}
