/*
 * Android Handler base class that turns a message about a failed request into user feedback,
 * mostly a rate-limited toast and sometimes an app restart. handleMessage takes a numeric status
 * from a ClientException in msg.obj, or else from msg.what. It takes a specific error string from
 * the exception's code, the Bundle key "code" or the exception message. It calls onHandlerBefore,
 * then dispatches on the status and the specific string to one overridable hook per case. Most
 * default hooks go through showToast, which caches the Context from the abstract getContext;
 * subclasses must supply that Context and override hooks whose default does nothing.
 */
package com.huawei.onebox.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.huawei.onebox.R;
import com.huawei.onebox.constant.MessageCode;
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.util.PublicTools;
import com.huawei.onebox.util.ToastFrequencyUtil;
import com.huawei.sharedrive.sdk.android.exception.ClientException;

/**
 * Subclasses must implement getContext and may override any protected hook; the private AnyOffice
 * hooks cannot be replaced, so those cases can only be reacted to in onHandlerBefore.
 */
public abstract class ClientExceptionRelateHandler extends Handler {
    /**
     * Server error strings compared with the resolved specific code inside each status branch of
     * handleMessage; matching is exact and case-sensitive through String.equals, so "nosuchfile"
     * would fall to the branch's unknown hook.
     */
    public static final String NoSuchUser = "NoSuchUser";
    public static final String NoSuchItem = "NoSuchItem";
    public static final String NoSuchFolder = "NoSuchFolder";
    public static final String NoSuchFile = "NoSuchFile";
    public static final String NoSuchVersion = "NoSuchVersion";
    public static final String NoSuchToken = "NoSuchToken";
    public static final String NoSuchLink = "NoSuchLink";
    public static final String NoSuchShare = "NoSuchShare";
    public static final String NoSuchRegion = "NoSuchRegion";
    public static final String NoSuchParent = "NoSuchParent";
    public static final String NoSuchApplication = "NoSuchApplication";
    public static final String LinkNotEffective = "LinkNotEffective";
    public static final String LinkExpired = "LinkExpired";
    public static final String NoSuchSource = "NoSuchSource";
    public static final String NoSuchDest = "NoSuchDest";
    public static final String NoThumbnail = "NoThumbnail";
    public static final String NoSuchOption = "NoSuchOption";
    public static final String AbnormalTeamStatus = "AbnormalTeamStatus";
    public static final String NoSuchGroup = "NoSuchGroup";
    public static final String NoSuchMember = "NoSuchMember";
    public static final String AbnormalGroupStatus = "AbnormalGroupStatus";
    public static final String NoSuchTeamspace = "NoSuchTeamspace";
    public static final String NoSuchClient = "NoSuchClient";
    public static final String NoSuchACL = "NoSuchACL";
    public static final String CallbackFailed = "CallbackFailed";

    /**
     * Specific codes checked only when the status is 405.
     */
    public static final String MethodNotAllowed = "MethodNotAllowed";
    public static final String InvalidProtocol = "InvalidProtocol";
    public static final String InvalidLicense = "InvalidLicense";

    /**
     * Specific codes checked only when the status is 409; SubFolderConflict and SameNodeConflict
     * both lead to the same move_target_is_selfsub toast by default.
     */
    public static final String Conflict = "Conflict";
    public static final String ConflictUser = "ConflictUser";
    public static final String RepeatNameConflict = "RepeatNameConflict";
    public static final String SubFolderConflict = "SubFolderConflict";
    public static final String SameParentConflict = "SameParentConflict";
    public static final String LinkExistedConflict = "LinkExistedConflict";
    public static final String ExistMemberConflict = "ExistMemberConflict";
    public static final String ExistTeamspaceConflict = "ExistTeamspaceConflict";
    public static final String AsyncNodesConflict = "AsyncNodesConflict";
    public static final String ExceedQuota = "ExceedQuota";
    public static final String SameNodeConflict = "SameNodeConflict";

    /**
     * Specific codes checked only when the status is 412.
     */
    public static final String TooManyRequests = "TooManyRequests";
    public static final String PreconditionFailed = "PreconditionFailed";

    /**
     * InternalServerError is tested under status 500, while InvalidSpaceStatus is tested under
     * status 403.
     */
    public static final String InternalServerError = "InternalServerError";
    public static final String InvalidSpaceStatus = "InvalidSpaceStatus";

    /**
     * Tested only under status 507, whose matching hook shows nothing by default.
     */
    public static final String InsufficientStorage = "InsufficientStorage";

    /**
     * Specific codes for statuses 400, 401 and 403; UserLocked and UserDisabled belong to the 403
     * branch.
     */
    public static final String InvalidParameter = "InvalidParameter";
    public static final String InvalidPart = "InvalidPart";
    public static final String InvalidRange = "InvalidRange";
    public static final String InvalidTeamRole = "InvalidTeamRole";
    public static final String InvalidRegion = "InvalidRegion";
    public static final String InvalidPermissionRole = "InvalidPermissionRole";
    public static final String InvalidFileType = "InvalidFileType";
    public static final String UnmatchedDownloadUrl = "UnmatchedDownloadUrl";
    public static final String Unauthorized = "Unauthorized";
    public static final String ClientUnauthorized = "ClientUnauthorized";
    public static final String Forbidden = "Forbidden";
    public static final String SourceForbidden = "SourceForbidden";
    public static final String DestForbidden = "DestForbidden";
    public static final String UserLocked = "UserLocked";
    public static final String UserDisabled = "UserDisabled";

    public static final int CLIENT_EXCEPTION_OCCURED = -9999;
    /**
     * Numeric statuses matched by the switch in handleMessage, either from
     * ClientException.getStatusCode or from msg.what when that is 0; the negative values and 10001
     * share the same switch as the HTTP-style codes below.
     */
    public static final int ERROR_CODE_10001_CLIENT_LOGIN_INFO = 10001;
    public static final int ERROR_CODE_ANYOFFICE_1008_PARAMS = -1008;
    public static final int ERROR_CODE_ANYOFFICE_2008_PARAMS = -2008;
    public static final int ERROR_CODE_ANYOFFICE_1002_PARAMS = -1002;
    public static final int ERROR_CODE_ANYOFFICE_5_PARAMS = -5;
    public static final int ERROR_CODE_ANYOFFICE_4_PARAMS = -4;
    public static final int ERROR_CODE_ANYOFFICE_4302_PARAMS = -4302;


    /**
     * HTTP-style statuses whose branches go on to compare the specific code; 503 and the 900-range
     * codes are dispatched on the number alone.
     */
    public static final int ERROR_CODE_400_PARAMS = 400;
    public static final int ERROR_CODE_401_UNAUTHORIZED = 401;
    public static final int ERROR_CODE_403_NO_RIGHT = 403;
    public static final int ERROR_CODE_405_NOT_ALLOWED = 405;
    public static final int ERROR_CODE_404_NO_RESOURCE = 404;
    public static final int ERROR_CODE_409_SOURCE_CONFLICT = 409;
    public static final int ERROR_CODE_412_REQUEST = 412;
    public static final int ERROR_CODE_500_INNER_ERROR = 500;
    /**
     * Specific code strings for the 417 branch, declared among the numeric codes.
     */
    public static final String transactionCommitError = "transactionCommitError";
    public static final String transactionRollbackError = "transactionRollbackError";
    public static final int ERROR_CODE_417_EXCEPT_RESULT = 417;
    public static final int ERROR_CODE_503_SERVER_UNAVALIABLE = 503;
    public static final int ERROR_CODE_507_SERVER_SAVE = 507;
    /**
     * Statuses outside the HTTP range that handleMessage handles without looking at the specific
     * code.
     */
    public static final int ERROR_CODE_900_SERVER_ADDRESS_UnVALIDE = 900;
    public static final int ERROR_CODE_901_SERVER_UNAVALIABLE = 901;
    public static final int ERROR_CODE_909_CONNECT_TIMEOUT = 909;
    public static final int ERROR_CODE_910_REQUEST_TIMEOUT = 910;
    private static final String TAG = ClientExceptionRelateHandler.class.getSimpleName();

    /**
     * Context used by the showToast methods. It is filled lazily from getContext on the first
     * toast and never refreshed once it is non-null.
     */
    private Context mContext = null;

    /**
     * Resolves a status and a specific code from the message, then routes them. For example, a
     * ClientException with status 404 and code "NoSuchFile" reaches onException_404_NoSuchFile. A
     * plain message with what 10001 and no obj keeps status 0 from the exception step, falls back
     * to 10001 and restarts the app.
     */
    @Override
    public void handleMessage(Message msg) {
        // 尝试转换为ClientException类型，解析响应状态码
        ClientException clientException = null;
        // 0 means no status was found yet; a ClientException that itself reports 0 also triggers
        // the msg.what fallback below.
        int statusCode = 0;
        if (msg.obj instanceof ClientException) {
            clientException = (ClientException) msg.obj;
            // The exception's HTTP-style status takes priority over msg.what, so a ClientException
            // in obj decides the branch even when what holds some other code.
            statusCode = clientException.getStatusCode();
        }
        // 获取具体的错误码
        String specificalErrorCode = "";

        if(clientException != null) {
            // With an exception present, the Bundle "code" key is never read, even if the
            // exception's code is empty.
            specificalErrorCode = clientException.getCode();
        } else {
            if (msg.getData() != null) {
                // Messages without an exception can carry the specific code in their data Bundle
                // under "code"; getString yields null when the key is absent, and the isEmpty
                // check below covers null as well as "".
                specificalErrorCode = msg.getData().getString("code");
            }
        }

        // Fallback when no code was found: the exception message is used instead, so a message
        // that equals one of the constants still routes to its hook. Without an exception the
        // value is forced to "".
        if(TextUtils.isEmpty(specificalErrorCode)) {
            if(clientException != null) {
                // getMessage may itself be null. The comparisons below call equals on the
                // constants, so a null code only selects the unknown branch and is logged as
                // "null".
                specificalErrorCode = clientException.getMessage();
            } else {
                specificalErrorCode = "";
            }
        }

        // 无响应状态码，尝试从msg的what参数解析
        if (statusCode == 0) {
            // Used by senders that post an error code as msg.what with no exception, such as 10001
            // or MessageCode.NETWORK_EXCEPTION.
            statusCode = msg.what;
        }

        // Runs for every message before dispatch, with the resolved specific code. It is the one
        // hook that sees every case, including the ones handled by the private hooks.
        onHandlerBefore(msg,specificalErrorCode);

        // Case labels must be distinct constants, so MessageCode.NETWORK_EXCEPTION cannot equal
        // any of the other codes listed here.
        switch (statusCode) {
            // Both license codes show the same fixed Chinese text through the String overload of
            // showToast.
            case ERROR_CODE_ANYOFFICE_1008_PARAMS:
                onException_AnyOffice_1008_InvaliedLicence(msg, specificalErrorCode);
                break;

            case ERROR_CODE_ANYOFFICE_2008_PARAMS:
                onException_AnyOffice_2008_InvaliedLicence(msg, specificalErrorCode);
                break;

            case ERROR_CODE_ANYOFFICE_1002_PARAMS:
                onException_AnyOffice_1002_InvaliedApplication(msg, specificalErrorCode);
                break;

            case ERROR_CODE_ANYOFFICE_5_PARAMS:
                onException_AnyOffice_5_InvaliedUserInfo(msg, specificalErrorCode);
                break;

            case ERROR_CODE_ANYOFFICE_4_PARAMS:
                onException_AnyOffice_4_InvaliedNetWork(msg, specificalErrorCode);
                break;

            case ERROR_CODE_ANYOFFICE_4302_PARAMS:
                onException_AnyOffice_4302_AnyoffaceCheck_NO(msg, specificalErrorCode);
                break;


            // Unlike the other cases, this one does not toast; its hook restarts the app when a
            // Context is available.
            case ERROR_CODE_10001_CLIENT_LOGIN_INFO:
                // 重启应用
                onException_10001_InvaliedLoginInfo(msg, specificalErrorCode);
                break;

            // 无网络
            case MessageCode.NETWORK_EXCEPTION:
                // The network hook gets no message or code, so overrides cannot inspect them.
                onException_NoNetwork();
                break;

            // Each numeric branch tests the known specific codes in turn and ends in an unknown
            // hook. The default unknown hooks show R.string.unknown_error and log both codes; for
            // example, 400 with "Foo" logs "code: 400,error: Foo".
            case ERROR_CODE_400_PARAMS:
                if (InvalidParameter.equals(specificalErrorCode)) {
                    onException_400_InvalidParameter(msg,specificalErrorCode);
                } else if (InvalidPart.equals(specificalErrorCode)) {
                    onException_400_InvalidPart(msg,specificalErrorCode);
                } else if (InvalidRange.equals(specificalErrorCode)) {
                    onException_400_InvalidRange(msg,specificalErrorCode);
                } else if (InvalidTeamRole.equals(specificalErrorCode)) {
                    onException_400_InvalidTeamRole(msg,specificalErrorCode);
                } else if (InvalidRegion.equals(specificalErrorCode)) {
                    onException_400_InvalidRegion(msg,specificalErrorCode);
                } else if (InvalidPermissionRole.equals(specificalErrorCode)) {
                    onException_400_InvalidPermissionRole(msg,specificalErrorCode);
                } else if (InvalidFileType.equals(specificalErrorCode)) {
                    onException_400_InvalidFileType(msg, specificalErrorCode);
                } else if (UnmatchedDownloadUrl.equals(specificalErrorCode)) {
                    onException_400_UnmatchedDownloadUrl(msg, specificalErrorCode);
                } else {
                    onException_400_UnknowException(msg,specificalErrorCode);
                }
                break;

            case ERROR_CODE_401_UNAUTHORIZED:
                if (Unauthorized.equals(specificalErrorCode)) {
                    onException_401_Unauthorized(msg,specificalErrorCode);
                } else if (ClientUnauthorized.equals(specificalErrorCode)) {
                    onException_401_ClientUnauthorized(msg,specificalErrorCode);
                } else {
                    onException_401_UnknowException(msg,specificalErrorCode);
                }
                break;

            case ERROR_CODE_403_NO_RIGHT:
                if (Forbidden.equals(specificalErrorCode)) {
                    onException_403_Forbidden(msg,specificalErrorCode);
                } else if (UserLocked.equals(specificalErrorCode)) {
                    onException_403_UserLocked(msg,specificalErrorCode);
                } else if (InvalidSpaceStatus.equals(specificalErrorCode)) {
                    onException_403_InvalidSpaceStatus(msg,specificalErrorCode);
                } else if (SourceForbidden.equals(specificalErrorCode)) {
                    onException_403_SourceForbidden(msg,specificalErrorCode);
                } else if (DestForbidden.equals(specificalErrorCode)) {
                    onException_403_DestForbidden(msg,specificalErrorCode);
                } else if(UserDisabled.equals(specificalErrorCode)) {
                    onException_403_UserDisabled(msg, specificalErrorCode);
                } else {
                    onException_403_UnknowException(msg,specificalErrorCode);
                }
                break;

            // 24 specific codes are checked in order. NoSuchLink and LinkExpired both show
            // link_is_disable by default, and many matches have an empty default hook, so those
            // errors stay silent unless a subclass overrides them.
            case ERROR_CODE_404_NO_RESOURCE:
                if (NoSuchUser.equals(specificalErrorCode)) {
                    onException_404_NoSuchUser(msg, specificalErrorCode);
                } else if (NoSuchItem.equals(specificalErrorCode)) {
                    onException_404_NoSuchItem(msg, specificalErrorCode);
                } else if (NoSuchFolder.equals(specificalErrorCode)) {
                    onException_404_NoSuchFolder(msg, specificalErrorCode);
                } else if (NoSuchFile.equals(specificalErrorCode)) {
                    onException_404_NoSuchFile(msg,specificalErrorCode);
                } else if (NoSuchVersion.equals(specificalErrorCode)) {
                    onException_404_NoSuchVersion(msg,specificalErrorCode);
                } else if (NoSuchToken.equals(specificalErrorCode)) {
                    onException_404_NoSuchToken(msg,specificalErrorCode);
                } else if (NoSuchLink.equals(specificalErrorCode)) {
                    onException_404_NoSuchLink(msg,specificalErrorCode);
                } else if (NoSuchShare.equals(specificalErrorCode)) {
                    onException_404_NoSuchShare(msg, specificalErrorCode);
                } else if (NoSuchRegion.equals(specificalErrorCode)) {
                    onException_404_NoSuchRegion(msg, specificalErrorCode);
                } else if (NoSuchParent.equals(specificalErrorCode)) {
                    onException_404_NoSuchParent(msg, specificalErrorCode);
                } else if (NoSuchApplication.equals(specificalErrorCode)) {
                    onException_404_NoSuchApplication(msg, specificalErrorCode);
                } else if (LinkNotEffective.equals(specificalErrorCode)) {
                    onException_404_LinkNotEffective(msg,specificalErrorCode);
                } else if (LinkExpired.equals(specificalErrorCode)) {
                    onException_404_LinkExpired(msg,specificalErrorCode);
                } else if (NoSuchSource.equals(specificalErrorCode)) {
                    onException_404_NoSuchSource(msg, specificalErrorCode);
                } else if (NoSuchDest.equals(specificalErrorCode)) {
                    onException_404_NoSuchDest(msg, specificalErrorCode);
                } else if (NoThumbnail.equals(specificalErrorCode)) {
                    onException_404_NoThumbnail(msg, specificalErrorCode);
                } else if (NoSuchOption.equals(specificalErrorCode)) {
                    onException_404_NoSuchOption(msg, specificalErrorCode);
                } else if (AbnormalTeamStatus.equals(specificalErrorCode)) {
                    onException_404_AbnormalTeamStatus(msg, specificalErrorCode);
                } else if (NoSuchGroup.equals(specificalErrorCode)) {
                    onException_404_NoSuchGroup(msg, specificalErrorCode);
                } else if (NoSuchMember.equals(specificalErrorCode)) {
                    onException_404_NoSuchMember(msg, specificalErrorCode);
                } else if (AbnormalGroupStatus.equals(specificalErrorCode)) {
                    onException_404_AbnormalGroupStatus(msg, specificalErrorCode);
                } else if (NoSuchTeamspace.equals(specificalErrorCode)) {
                    onException_404_NoSuchTeamspace(msg, specificalErrorCode);
                } else if (NoSuchClient.equals(specificalErrorCode)) {
                    onException_404_NoSuchClient(msg, specificalErrorCode);
                } else if (NoSuchACL.equals(specificalErrorCode)) {
                    onException_404_NoSuchACL(msg, specificalErrorCode);
                } else if (CallbackFailed.equals(specificalErrorCode)) {
                    onException_404_CallbackFailed(msg, specificalErrorCode);
                } else {
                    onException_404_UnknowException(msg,specificalErrorCode);
                }
                break;

            case ERROR_CODE_405_NOT_ALLOWED:
                if (MethodNotAllowed.equals(specificalErrorCode)) {
                    onException_405_MethodNotAllowed(msg,specificalErrorCode);
                } else if (InvalidProtocol.equals(specificalErrorCode)) {
                    onException_405_InvalidProtocol(msg,specificalErrorCode);
                } else if (InvalidLicense.equals(specificalErrorCode)) {
                    onException_405_InvalidLicense(msg, specificalErrorCode);
                } else {
                    onException_405_UnknowException(msg,specificalErrorCode);
                }
                break;

            case ERROR_CODE_409_SOURCE_CONFLICT:
                if (Conflict.equals(specificalErrorCode)) {
                    onException_409_Conflict(msg, specificalErrorCode);
                } else if (ConflictUser.equals(specificalErrorCode)) {
                    onException_409_ConflictUser(msg, specificalErrorCode);
                } else if (RepeatNameConflict.equals(specificalErrorCode)) {
                    onException_409_RepeatNameConflict(msg, specificalErrorCode);
                } else if (SubFolderConflict.equals(specificalErrorCode)) {
                    onException_409_SubFolderConflict(msg, specificalErrorCode);
                } else if (SameParentConflict.equals(specificalErrorCode)) {
                    onException_409_SameParentConflict(msg, specificalErrorCode);
                } else if (LinkExistedConflict.equals(specificalErrorCode)) {
                    onException_409_LinkExistedConflict(msg, specificalErrorCode);
                } else if (ExistMemberConflict.equals(specificalErrorCode)) {
                    onException_409_ExistMemberConflict(msg, specificalErrorCode);
                } else if (ExistTeamspaceConflict.equals(specificalErrorCode)) {
                    onException_409_ExistTeamspaceConflict(msg, specificalErrorCode);
                } else if (AsyncNodesConflict.equals(specificalErrorCode)) {
                    onException_409_AsyncNodesConflict(msg, specificalErrorCode);
                } else if (ExceedQuota.equals(specificalErrorCode)) {
                    onException_409_ExceedQuota(msg, specificalErrorCode);
                } else if (SameNodeConflict.equals(specificalErrorCode)) {
                    onException_409_SameNodeConflict(msg, specificalErrorCode);
                } else {
                    onException_409_UnknowException(msg,specificalErrorCode);
                }
                break;

            case ERROR_CODE_412_REQUEST:
                if (TooManyRequests.equals(specificalErrorCode)) {
                    onException_412_TooManyRequests(msg,specificalErrorCode);
                } else if (PreconditionFailed.equals(specificalErrorCode)) {
                    onException_412_PreconditionFailed(msg,specificalErrorCode);
                } else {
                    onException_412_UnknowException(msg,specificalErrorCode);
                }
                break;

            case ERROR_CODE_417_EXCEPT_RESULT:
                // The commit and rollback errors both show object_submit_failed by default.
                if (transactionCommitError.equals(specificalErrorCode)) {
                    onException_417_transactionCommitError(msg, specificalErrorCode);
                } else if (transactionRollbackError.equals(specificalErrorCode)) {
                    onException_417_transactionRollbackError(msg, specificalErrorCode);
                } else {
                    onException_417_UnknowException(msg,specificalErrorCode);
                }
                break;

            case ERROR_CODE_500_INNER_ERROR:
                if (InternalServerError.equals(specificalErrorCode)) {
                    onException_500_InternalServerError(msg,specificalErrorCode);
                } else {
                    onException_500_UnknowException(msg,specificalErrorCode);
                }
                break;

            case ERROR_CODE_507_SERVER_SAVE:
                if (InsufficientStorage.equals(specificalErrorCode)) {
                    onException_507_InsufficientStorage(msg,specificalErrorCode);
                } else {
                    onException_507_UnknowException(msg,specificalErrorCode);
                }
                break;

            case ERROR_CODE_503_SERVER_UNAVALIABLE:
                // From here on, statuses 503, 900, 901, 909 and 910 each map to a single hook
                // whatever the specific code is.
                onException_503_ServerUnavaliable(msg,specificalErrorCode);
                break;
            case ERROR_CODE_900_SERVER_ADDRESS_UnVALIDE:
                onException_900_ServerAddressUnavaliable(msg,specificalErrorCode);
                break;
            case ERROR_CODE_901_SERVER_UNAVALIABLE:
                onException_901_ServerUnavaliable(msg,specificalErrorCode);
                break;
            case ERROR_CODE_909_CONNECT_TIMEOUT:
                onException_909_ConnectTimeout(msg,specificalErrorCode);
                break;
            case ERROR_CODE_910_REQUEST_TIMEOUT:
                onException_910_RequestTimeout(msg,specificalErrorCode);
                break;
            // Any other status, including 0 when neither the exception nor msg.what gave one, goes
            // to onException_Other and then to Handler's own handleMessage.
            default:
                onException_Other(msg,specificalErrorCode);
                super.handleMessage(msg);
                break;
        }
    }

    /**
     * Private, so a subclass cannot change this message; the specific code is ignored here and in
     * the other AnyOffice hooks.
     */
    private void onException_AnyOffice_2008_InvaliedLicence(Message msg, String specificalErrorCode) {
        showToast("lisence不够，请联系管理员解决", Toast.LENGTH_SHORT);
    }

    private void onException_AnyOffice_1008_InvaliedLicence(Message msg, String specificalErrorCode) {
        showToast("lisence不够，请联系管理员解决", Toast.LENGTH_SHORT);
    }

    private void onException_AnyOffice_1002_InvaliedApplication(Message msg, String specificalErrorCode) {
        showToast("应用验证失败，应用非法。请先上传应用到网关上", Toast.LENGTH_SHORT);
    }

    /**
     * -5 shows the same authorized_failed text as a 401 Unauthorized.
     */
    private void onException_AnyOffice_5_InvaliedUserInfo(Message msg, String specificalErrorCode) {
        showToast(R.string.authorized_failed, Toast.LENGTH_SHORT);
    }

    /**
     * -4 uses allfile_network_inavailable, a different string from the allfile_notwork_obstructed
     * used by onException_NoNetwork.
     */
    private void onException_AnyOffice_4_InvaliedNetWork(Message msg, String specificalErrorCode) {
        showToast(R.string.allfile_network_inavailable, Toast.LENGTH_SHORT); // 网络异常
    }

    private void onException_AnyOffice_4302_AnyoffaceCheck_NO(Message msg, String specificalErrorCode) {
        showToast(R.string.anyoffice_not_install, Toast.LENGTH_SHORT);
    }

    // 鉴权失败
    protected void onException_10001_InvaliedLoginInfo(Message msg,String specificalErrorCode) {
        // Calls getContext directly rather than the cached mContext. When it returns null the app
        // is not restarted, and only an error is logged.
        Context context = getContext();
        if (context != null) {
            PublicTools.restartApp(context);
        } else {
            LogUtil.e(TAG,"error login info!");
        }
    }

    protected void onException_910_RequestTimeout(Message msg,String specificalErrorCode) {
        showToast(R.string.request_server_timeout, Toast.LENGTH_SHORT);
    }

    protected void onException_909_ConnectTimeout(Message msg,String specificalErrorCode) {
        showToast(R.string.connect_server_timeout, Toast.LENGTH_SHORT);
    }
    /**
     * Logs under the tag "403" instead of TAG and shows no toast, so a disabled user sees nothing
     * unless a subclass overrides this.
     */
    protected void onException_403_UserDisabled(Message msg, String specificalErrorCode) {
        LogUtil.e("403", specificalErrorCode);
    }

    /**
     * The four-argument showToast logs the status and specific code, as in "code: 417,error: X",
     * after showing the generic text.
     */
    protected void onException_417_UnknowException(Message msg,String specificalErrorCode) {
        showToast(R.string.unknown_error, Toast.LENGTH_SHORT, ERROR_CODE_417_EXCEPT_RESULT, specificalErrorCode);
    }

    protected void onException_417_transactionRollbackError(Message msg, String specificalErrorCode) {
        showToast(R.string.object_submit_failed, Toast.LENGTH_SHORT);
    }

    protected void onException_417_transactionCommitError(Message msg, String specificalErrorCode) {
        showToast(R.string.object_submit_failed, Toast.LENGTH_SHORT);
    }

    /**
     * The 503, 900 and 901 hooks show three different server-unavailable texts, and none of them
     * logs the specific code.
     */
    protected void onException_503_ServerUnavaliable(Message msg,String specificalErrorCode) {
        showToast(R.string.serve_is_not_availible, Toast.LENGTH_SHORT);
    }

    protected void onException_900_ServerAddressUnavaliable(Message msg,String specificalErrorCode) {
        showToast(R.string.server_address_is_unavailable, Toast.LENGTH_SHORT);
    }

    protected void onException_901_ServerUnavaliable(Message msg,String specificalErrorCode) {
        showToast(R.string.loginwait_activity_server_not_response, Toast.LENGTH_SHORT);
    }

    /**
     * Each unknown hook passes its own status constant to the logging overload. The status
     * therefore appears in the log even though the user sees only unknown_error.
     */
    protected void onException_400_UnknowException(Message msg,String specificalErrorCode) {
        showToast(R.string.unknown_error, Toast.LENGTH_SHORT, ERROR_CODE_400_PARAMS, specificalErrorCode);
    }

    protected void onException_401_UnknowException(Message msg,String specificalErrorCode) {
        showToast(R.string.unknown_error, Toast.LENGTH_SHORT, ERROR_CODE_401_UNAUTHORIZED, specificalErrorCode);
    }

    protected void onException_403_UnknowException(Message msg,String specificalErrorCode) {
        showToast(R.string.unknown_error, Toast.LENGTH_SHORT, ERROR_CODE_403_NO_RIGHT, specificalErrorCode);
    }

    protected void onException_404_UnknowException(Message msg,String specificalErrorCode) {
        showToast(R.string.unknown_error, Toast.LENGTH_SHORT, ERROR_CODE_404_NO_RESOURCE, specificalErrorCode);
    }

    protected void onException_405_UnknowException(Message msg,String specificalErrorCode) {
        showToast(R.string.unknown_error, Toast.LENGTH_SHORT, ERROR_CODE_405_NOT_ALLOWED, specificalErrorCode);
    }

    protected void onException_409_UnknowException(Message msg,String specificalErrorCode) {
        showToast(R.string.unknown_error, Toast.LENGTH_SHORT, ERROR_CODE_409_SOURCE_CONFLICT, specificalErrorCode);
    }

    protected void onException_412_UnknowException(Message msg,String specificalErrorCode) {
        showToast(R.string.unknown_error, Toast.LENGTH_SHORT, ERROR_CODE_412_REQUEST, specificalErrorCode);
    }

    protected void onException_500_UnknowException(Message msg,String specificalErrorCode) {
        showToast(R.string.unknown_error, Toast.LENGTH_SHORT, ERROR_CODE_500_INNER_ERROR, specificalErrorCode);
    }

    protected void onException_507_UnknowException(Message msg,String specificalErrorCode) {
        showToast(R.string.unknown_error, Toast.LENGTH_SHORT, ERROR_CODE_507_SERVER_SAVE, specificalErrorCode);
    }

    /**
     * Empty by default; override it to act on every message, for example to dismiss progress UI,
     * before the specific hook runs.
     */
    protected void onHandlerBefore(Message msg, String specificalErrorCode) {
    }

    /**
     * Empty by default; it is called just before Handler.handleMessage for statuses that match no
     * case.
     */
    protected void onException_Other(Message msg, String specificalErrorCode) {
    }

    protected void onException_400_InvalidParameter(Message msg, String specificalErrorCode) {
        showToast(R.string.param_error, Toast.LENGTH_SHORT);
    }

    /**
     * Called for MessageCode.NETWORK_EXCEPTION; it shows allfile_notwork_obstructed.
     */
    protected void onException_NoNetwork() {
        showToast(R.string.allfile_notwork_obstructed, Toast.LENGTH_SHORT); // 网络异常
    }

    /**
     * InvalidPart and InvalidRange share the part_is_not_availible text.
     */
    protected void onException_400_InvalidPart(Message msg,String specificalErrorCode) {
        showToast(R.string.part_is_not_availible, Toast.LENGTH_SHORT);
    }

    protected void onException_400_InvalidRange(Message msg,String specificalErrorCode) {
        showToast(R.string.part_is_not_availible, Toast.LENGTH_SHORT);
    }

    /**
     * Empty default hooks like this one give no feedback and no log, so the error is visible only
     * if a subclass overrides them or handles it in onHandlerBefore.
     */
    protected void onException_400_InvalidTeamRole(Message msg,String specificalErrorCode) {
    }

    protected void onException_400_InvalidRegion(Message msg,String specificalErrorCode) {
    }

    protected void onException_400_InvalidPermissionRole(Message msg,String specificalErrorCode) {
    }

    protected void onException_400_InvalidFileType(Message msg, String specificalErrorCode) {
    }

    protected void onException_400_UnmatchedDownloadUrl(Message msg, String specificalErrorCode) {
        showToast(R.string.request_error, Toast.LENGTH_SHORT);
    }

    /**
     * A 401 Unauthorized shows authorized_failed, while ClientUnauthorized below shows
     * device_is_disabled.
     */
    protected void onException_401_Unauthorized(Message msg,String specificalErrorCode) {
        showToast(R.string.authorized_failed, Toast.LENGTH_SHORT);
    }

    protected void onException_401_ClientUnauthorized(Message msg,String specificalErrorCode) {
        showToast(R.string.device_is_disabled, Toast.LENGTH_SHORT);
    }

    protected void onException_403_Forbidden(Message msg,String specificalErrorCode) {
        showToast(R.string.method_is_forbiden, Toast.LENGTH_SHORT);
    }

    /**
     * A locked user gets login_locked_window_message as a short toast.
     */
    protected void onException_403_UserLocked(Message msg,String specificalErrorCode) {
        showToast(R.string.login_locked_window_message, Toast.LENGTH_SHORT);
    }

    protected void onException_403_InvalidSpaceStatus(Message msg,String specificalErrorCode) {
    }

    protected void onException_403_SourceForbidden(Message msg,String specificalErrorCode) {
    }

    protected void onException_403_DestForbidden(Message msg,String specificalErrorCode) {
    }

    /**
     * The 404 hooks with a text each map to one resource string; NoSuchItem and NoSuchSource use
     * different strings.
     */
    protected void onException_404_NoSuchUser(Message msg,String specificalErrorCode) {
        showToast(R.string.user_is_not_exist, Toast.LENGTH_SHORT);
    }

    protected void onException_404_NoSuchItem(Message msg,String specificalErrorCode) {
        showToast(R.string.resource_is_not_exist, Toast.LENGTH_SHORT);
    }

    protected void onException_404_NoSuchFolder(Message msg,String specificalErrorCode) {
        showToast(R.string.folder_is_not_exist, Toast.LENGTH_SHORT);
    }

    protected void onException_404_NoSuchFile(Message msg,String specificalErrorCode) {
        showToast(R.string.file_is_not_exist, Toast.LENGTH_SHORT);
    }

    protected void onException_404_NoSuchVersion(Message msg,String specificalErrorCode) {
        showToast(R.string.version_is_not_exist, Toast.LENGTH_SHORT); 
    }

    protected void onException_404_NoSuchToken(Message msg,String specificalErrorCode) {
        showToast(R.string.token_is_not_exist, Toast.LENGTH_SHORT);
    }

    protected void onException_404_NoSuchLink(Message msg,String specificalErrorCode) {
        showToast(R.string.link_is_disable, Toast.LENGTH_SHORT);
    }

    protected void onException_404_NoSuchShare(Message msg,String specificalErrorCode) {
        showToast(R.string.share_is_not_exist, Toast.LENGTH_SHORT);
    }

    protected void onException_404_NoSuchRegion(Message msg,String specificalErrorCode) {
    }

    protected void onException_404_NoSuchParent(Message msg,String specificalErrorCode) {
    }

    protected void onException_404_NoSuchApplication(Message msg,String specificalErrorCode) {
    }

    /**
     * LinkNotEffective uses link_is_effect, while LinkExpired below reuses link_is_disable from
     * NoSuchLink.
     */
    protected void onException_404_LinkNotEffective(Message msg,String specificalErrorCode) {
        showToast(R.string.link_is_effect, Toast.LENGTH_SHORT);
    }

    protected void onException_404_LinkExpired(Message msg,String specificalErrorCode) {
        showToast(R.string.link_is_disable, Toast.LENGTH_SHORT);
    }

    protected void onException_404_NoSuchSource(Message msg, String specificalErrorCode) {
        showToast(R.string.resource_is_not_availible, Toast.LENGTH_SHORT);
    }

    protected void onException_404_NoSuchDest(Message msg, String specificalErrorCode) {
    }

    protected void onException_404_NoThumbnail(Message msg, String specificalErrorCode) {
    }

    protected void onException_404_NoSuchOption(Message msg, String specificalErrorCode) {
    }

    protected void onException_404_AbnormalTeamStatus(Message msg, String specificalErrorCode) {
    }

    protected void onException_404_NoSuchGroup(Message msg, String specificalErrorCode) {
    }

    protected void onException_404_NoSuchMember(Message msg, String specificalErrorCode) {
    }

    protected void onException_404_AbnormalGroupStatus(Message msg, String specificalErrorCode) {
    }

    protected void onException_404_NoSuchTeamspace(Message msg, String specificalErrorCode) {
    }

    /**
     * Of the 404 hooks from NoSuchDest through NoSuchACL, only NoSuchClient shows a message by
     * default.
     */
    protected void onException_404_NoSuchClient(Message msg, String specificalErrorCode) {
        showToast(R.string.no_client_exist, Toast.LENGTH_SHORT);
    }

    protected void onException_404_NoSuchACL(Message msg, String specificalErrorCode) {
    }

    /**
     * A 404 CallbackFailed is shown as teamspace_upload_fail.
     */
    protected void onException_404_CallbackFailed(Message msg, String specificalErrorCode) {
        showToast(R.string.teamspace_upload_fail, Toast.LENGTH_SHORT);
    }

    /**
     * Of the 405 hooks, only MethodNotAllowed shows anything by default.
     */
    protected void onException_405_MethodNotAllowed(Message msg, String specificalErrorCode) {
        showToast(R.string.access_is_forbiden, Toast.LENGTH_SHORT);
    }

    protected void onException_405_InvalidProtocol(Message msg, String specificalErrorCode) {
    }

    protected void onException_405_InvalidLicense(Message msg,String specificalErrorCode) {
    }

    protected void onException_409_Conflict(Message msg,String specificalErrorCode) {
    }

    protected void onException_409_ConflictUser(Message msg,String specificalErrorCode) {
    }

    /**
     * RepeatNameConflict, SubFolderConflict and SameParentConflict are the 409 codes that show
     * move or naming texts; the other 409 codes default to silence.
     */
    protected void onException_409_RepeatNameConflict(Message msg,String specificalErrorCode) {
        showToast(R.string.exist_same_resource, Toast.LENGTH_SHORT);
    }

    protected void onException_409_SubFolderConflict(Message msg,String specificalErrorCode) {
        showToast(R.string.move_target_is_selfsub, Toast.LENGTH_SHORT);
    }

    protected void onException_409_SameParentConflict(Message msg,String specificalErrorCode) {
        showToast(R.string.move_target_no_change, Toast.LENGTH_SHORT);
    }

    protected void onException_409_LinkExistedConflict(Message msg,String specificalErrorCode) {
    }

    protected void onException_409_ExistMemberConflict(Message msg,String specificalErrorCode) {
    }

    protected void onException_409_ExistTeamspaceConflict(Message msg,String specificalErrorCode) {
    }

    protected void onException_409_AsyncNodesConflict(Message msg,String specificalErrorCode) {
    }

    /**
     * Declared with the parameter name message rather than msg; it still receives the same Message
     * object that the dispatcher passed.
     */
    protected void onException_409_ExceedQuota(Message message, String specificalErrorCode) {
    }

    /**
     * Shows the same text as SubFolderConflict.
     */
    protected void onException_409_SameNodeConflict(Message message, String specificalErrorCode) {
        showToast(R.string.move_target_is_selfsub, Toast.LENGTH_SHORT);
    }

    /**
     * Both 412 hooks toast, with different texts.
     */
    protected void onException_412_TooManyRequests(Message msg,String specificalErrorCode) {
        showToast(R.string.requset_to_much, Toast.LENGTH_SHORT);
    }

    protected void onException_412_PreconditionFailed(Message msg,String specificalErrorCode) {
        showToast(R.string.request_preview_conditions_error, Toast.LENGTH_SHORT);
    }

    protected void onException_500_InternalServerError(Message msg,String specificalErrorCode) {
        showToast(R.string.server_inner_error, Toast.LENGTH_SHORT);
    }

    /**
     * A 507 with InsufficientStorage shows nothing by default, while any other 507 code shows
     * unknown_error and is logged.
     */
    protected void onException_507_InsufficientStorage(Message msg,String specificalErrorCode) {
    }

    /**
     * Shows the text first and then logs. If no Context is available, the log still records the
     * codes after the "context is null" error.
     */
    protected void showToast(int resId, int duration, int errorCode, String specificalErrorCode) {
        showToast(resId, duration);
        LogUtil.e(TAG, "code: " + errorCode + ",error: " + specificalErrorCode);
    }

    /**
     * Caches the first non-null Context from getContext in mContext; each call retries getContext
     * while it keeps returning null. Display goes through ToastFrequencyUtil's shared instance,
     * which receives every toast from this class.
     */
    protected void showToast(int resId, int duration) {
        if (mContext == null) {
            mContext = getContext();
        }
        if (mContext != null) {
            ToastFrequencyUtil.getInstence().showToast(mContext, resId, duration);
        } else {
            LogUtil.e(TAG, "context is null");
        }
    }

    /**
     * Same caching and null handling as the resource variant, but for literal text; in this class
     * it is used for the AnyOffice license and application messages.
     */
    protected void showToast(String info, int duration) {
        if (mContext == null) {
            mContext = getContext();
        }
        if (mContext != null) {
            ToastFrequencyUtil.getInstence().showToast(mContext, info, duration);
        } else {
            LogUtil.e(TAG, "context is null");
        }
    }

    /**
     * Supplies the Context used for toasts and for the app restart. It may return null, and the
     * callers here log an error instead of acting.
     */
    public abstract Context getContext();
}
