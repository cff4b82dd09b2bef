/*
 * Holds process-wide state for the cloud drive client: the session token, owner ID and server
 * addresses are cached in fields with persistent copies written through PublicTools, alongside UI
 * flags, paging counters and soft-referenced bitmap lists. On startup it publishes itself as the
 * static instance, initialises the third-party SDK, crash handler, caches and configuration, and
 * resumes stored download and upload tasks. An anonymous ServerRequestParamter is attached to the
 * UserClientV2 singleton, so the SDK pulls credentials and addresses from here and pushes login,
 * refresh, logout and server-lookup results back. Those results update both the cached fields and
 * the URLs held by CommonClientV2. Getters for cached strings reload from storage whenever the
 * field is blank, so the stored copy is what survives a process restart.
 */
package com.huawei.onebox;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import com.huawei.onebox.actions.AnyOfficeAction;
import com.huawei.onebox.constant.ClientConfig;
import com.huawei.onebox.constant.ConfigurableConstants;
import com.huawei.onebox.constant.SystemConfig;
import com.huawei.onebox.database.DAOFactory;
import com.huawei.onebox.database.IUserDao;
import com.huawei.onebox.entities.DownloadObject;
import com.huawei.onebox.entities.UploadObject;
import com.huawei.onebox.entities.User;
import com.huawei.onebox.handler.CrashHandler;
import com.huawei.onebox.manager.AlbumUploadTaskManager;
import com.huawei.onebox.manager.CatchManager;
import com.huawei.onebox.manager.DownloadTaskManager;
import com.huawei.onebox.manager.ShareDownloadTaskManager;
import com.huawei.onebox.manager.UploadTaskManager;
import com.huawei.onebox.network.WifiController;
import com.huawei.onebox.service.ICloudDriveService;
import com.huawei.onebox.util.PublicTools;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.model.response.FolderListResponse;
import com.huawei.sharedrive.sdk.android.modelV2.response.RefreshToken;
import com.huawei.sharedrive.sdk.android.modelV2.response.ServerUrlV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.UserResponseV2;
import com.huawei.sharedrive.sdk.android.serviceV2.CommonClientV2;
import com.huawei.sharedrive.sdk.android.serviceV2.UserClientV2;
import com.huawei.sharedrive.sdk.android.util.StringUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class ShareDriveApplication extends Application {
    protected static final String TAG = ShareDriveApplication.class.getSimpleName();
    
    /**
     * Set at the start of onCreate; before that getInstance returns null, so code run during field
     * initialisation must not rely on it.
     */
    private static ShareDriveApplication instance;
    
    /**
     * VPN 连接状态
     */
    private static int VPN_STATUS = 0;
    
    /**
     * Cache of the stored token; setAuthorization clears it rather than assigning it, so the next
     * getAuthorization reads back what was persisted.
     */
    private String authorization = null;
    private String wnerID = null;
    private String app_address = null;
    private String uam_address = null;// 认证服务器
    private String ufm_address = null;
    private FolderListResponse folderListResponse;
    /**
     * 个人网盘的文件夹列表Page
     */
    private int myCloudDrivePage = 0;
    
    /**
     * 共享的文件夹列表Page
     */
    private int mySharePage = 0;
    
    private String shareOwnerName = "";
    
    private ICloudDriveService shareDriveService;
    
    private boolean isScrolling = false;
    
    /**
     * Starts at the base ID; getNotificationID advances it before returning, so the base itself is
     * handed out only after a wrap.
     */
    private int notificationID = ClientConfig.NOTIFICATION_ID;
    private boolean isCanMove = false;
    private boolean animShowing = false;
    
    public boolean isAnimShowing()
    {
        return animShowing;
    }
    
    public void setAnimIsShowing(boolean isShowing)
    {
        this.animShowing = isShowing;
    }
    
    public boolean isCanMove()
    {
        return isCanMove;
    }
    
    public void setCanMove(boolean isCan)
    {
        this.isCanMove = isCan;
    }
    
    /**
     * Cycles through a bounded window so notification IDs are reused instead of growing forever:
     * with a base of 100, calls return 101, 102 … 200, then the check sees 200 >= 200, resets to
     * 100 and returns 100, then 101 again.
     */
    public int getNotificationID()
    {
        if (ClientConfig.NOTIFICATION_ID * 2 <= notificationID)
        {
            notificationID = ClientConfig.NOTIFICATION_ID;
        }
        else
        {
            notificationID++;
        }
        return notificationID;
    }
    
    public void setNotificationID(int id)
    {
        this.notificationID = id;
    }
    
    public boolean isScrolling()
    {
        return isScrolling;
    }
    
    public void setScrolling(boolean isScrolling)
    {
        this.isScrolling = isScrolling;
    }
    
    /**
     * Static, so the double-click window is shared by every caller, not tracked per view.
     */
    private static long lastClickTime;
    
    /**
     * Bridge between the SDK and this application: the SDK reads login name, password, current
     * token and per-system addresses through it, and reports login, refresh, logout, server lookup
     * and bad-address events back so the cached and stored values stay in step.
     */
    UserClientV2.ServerRequestParamter defaultRequestParamter = new UserClientV2.ServerRequestParamter()
    {
        
        @Override
        public String getLoginName()
        {
            return PublicTools.getLoginUserName(ShareDriveApplication.this);
        }
        
        @Override
        public String getLoginPassword()
        {
            return PublicTools.getLoginUserPassFail(ShareDriveApplication.this);// 得到加密的密码
        }
        
        @Override
        public String getRuntimeAuthorization()
        {
            return getAuthorization();
        }

		// Inside this anonymous class the one-argument getServerAddress hides the outer
		// no-argument one, so the outer method must be called through ShareDriveApplication.this;
		// an unknown system yields an empty string.
		@Override
		public String getServerAddress(UserClientV2.SystemType system) {
			String serverAddress = "";
			switch(system){
			case CLOUDAPP:
				serverAddress = ShareDriveApplication.this.getServerAddress();
				break;
			case UAM:
				serverAddress = getUamAddress();
				break;
			case UFM:
				serverAddress = getUfmAddress();
				break;
			default:
				break;
			}
			return serverAddress;
		}

		// Order matters here: the token and owner ID are saved before the local user lookup, so
		// getCurrentUser and getAuthorization already see the new session when setCurrentUser
		// runs.
		@Override
		public void onLoginSuccess(UserResponseV2 response) {
			PublicTools.setRefreshToken(ShareDriveApplication.this, response.getRefreshToken());// 认证方式2对Refresh
			PublicTools.setExpiredAt(ShareDriveApplication.this,response.getTimeout());// 认证方式2对timeout
			setWnerID(response.getCloudUserId());
			setAuthorization(response.getToken());
			PublicTools.setClientUserName(ShareDriveApplication.this,response.getLoginName());
			// The same "settings" file and login_status key are reset in onLogoutSuccess.
			SharedPreferences setting = getSharedPreferences("settings", MODE_PRIVATE);
			SharedPreferences.Editor eidt = setting.edit();
			eidt.putBoolean("login_status", true);
			eidt.commit();

			// Read after the login so the local user record stores the same encrypted password
			// that PublicTools now holds.
			String encryPass = PublicTools.getEncryptorLoginPassFail(ShareDriveApplication.this);

			// With no cloud user ID in the response, no local user row is created or updated and
			// the current user is left unchanged.
			if (response.getCloudUserId() != null){
				IUserDao userDao = DAOFactory.instance(ShareDriveApplication.this).getUserDao();
				User localUser = userDao.getUser(response.getCloudUserId());
				// 如果本地没有对应的用户，则新建用户数据
				if (localUser == null){
					String userName = response.getLoginName();
					// A new user's files live under a per-login folder, e.g. login name user1
					// gives CACHE_DEFAULT_PATH + "/data/user1".
					String defaultUserStorePath = ClientConfig.CACHE_DEFAULT_PATH + "/data/" + userName;
					localUser = new User();
					localUser.setLongName(userName);
					localUser.setEncryPassword(encryPass);
					localUser.setUserId(response.getCloudUserId());
					localUser.setStorePath(defaultUserStorePath);
					userDao.insertUser(localUser);
				}
				else{
					// 更新用户最新密码
					localUser.setEncryPassword(encryPass);
					userDao.updatePassword(localUser);
				}
				// Replaces any user cached by getCurrentUser, so a second account logging in is
				// not served the previous account's record.
				setCurrentUser(localUser);
			}
		}

		@Override
		public void onRequestServerSuccess(ServerUrlV2 response,UserClientV2.SystemType system) {
			// Each system's URL is applied only when non-blank; a blank answer leaves both the
			// cached address and the client's URL at their previous values.
			String serverAddress = response.getServerUrl();
			switch(system){
			case CLOUDAPP:
				if (!StringUtil.isBlank(serverAddress)){
					setServerAddress(serverAddress);
					CommonClientV2.getInstanceV2().setServiceURL(serverAddress);
				}
				break;
			case UAM:
				if (!StringUtil.isBlank(serverAddress)){
					setUamAddress(serverAddress);
					CommonClientV2.getInstanceV2().setUAMURL(serverAddress);
				}
				break;
			case UFM:
				if (!StringUtil.isBlank(serverAddress)){
					setUfmAddress(serverAddress);
					CommonClientV2.getInstanceV2().setUFMURL(serverAddress);
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onFaildRequest(Throwable e) {
			Log.e(TAG, "Use default request: operation failed!");
		}

		@Override
		public void onRefreshSuccess(RefreshToken refreshResponse) {
			// The token is stored first, then the new refresh token and expiry, so a timeout check
			// made after this sees the fresh expiry.
			setAuthorization(refreshResponse.getToken());
			PublicTools.setRefreshToken(ShareDriveApplication.this,refreshResponse.getRefreshToken());// 认证方式2对Refresh
			PublicTools.setExpiredAt(ShareDriveApplication.this,refreshResponse.getTimeout().intValue());// 认证方式2对timeout
		}

		@Override
		public void onLogoutSuccess(String httpStatus) {
			// Same preference file and key that onLoginSuccess sets, so login_status reads false
			// from here on.
			SharedPreferences setting = getSharedPreferences("settings", MODE_PRIVATE);
			SharedPreferences.Editor eidt = setting.edit();
			eidt.putBoolean("login_status", false);
			eidt.commit();

			// 清空Common中各地址数据
			CommonClientV2.getInstanceV2().setServiceURL("");
			CommonClientV2.getInstanceV2().setUFMURL("");
			CommonClientV2.getInstanceV2().setUAMURL("");

			// Clears the UFM and UAM addresses, owner ID, token and stored credentials; the cloud
			// app server address field and its stored copy are kept, only the client's service URL
			// is blanked above.
			setUfmAddress("");
			setUamAddress("");
			setWnerID("");
			setAuthorization("");
			PublicTools.setClientUserPassFail(ShareDriveApplication.this, "");
			PublicTools.setClientUserName(ShareDriveApplication.this, "");
			PublicTools.setRefreshToken(ShareDriveApplication.this, "");
			PublicTools.setExpiredAt(ShareDriveApplication.this, 0);
		}

		@Override
		public void BadServerAddress(UserClientV2.SystemType system) {
			String serverAddress = "";
			switch(system){
			case CLOUDAPP:
				serverAddress = ShareDriveApplication.this.getServerAddress();
				CommonClientV2.getInstanceV2().setServiceURL(serverAddress);
				break;
			case UAM:
				serverAddress = getUamAddress();
				CommonClientV2.getInstanceV2().setUAMURL(serverAddress);
				break;
			case UFM:
				serverAddress = getUfmAddress();
				CommonClientV2.getInstanceV2().setUFMURL(serverAddress);
				break;
			default:
				break;
			}
		}

    };
    
    /**
     * Created lazily by getUserClientV2 or onCreate; both paths attach defaultRequestParamter
     * before the client is used.
     */
    UserClientV2 userClient = null;
    
    private User currentUser = null ;
    /**
     * Built during field initialisation with this application as context, before onCreate runs.
     */
    private WifiController wifiController = new WifiController(this);
    
    
    public ICloudDriveService getShareDriveService() {
		return shareDriveService;
	}

	public void setShareDriveService(ICloudDriveService shareDriveService) {
		this.shareDriveService = shareDriveService;
	}

	public static ShareDriveApplication getInstance() {
		return instance;
	}
    
    private boolean isRefreshing = false;
    public boolean updateDialogFlag = false;
    
    public boolean isRefreshing()
    {
        return isRefreshing;
    }
    
    public void setRefreshing(boolean isRefreshing)
    {
        this.isRefreshing = isRefreshing;
    }
    
    /**
     * Re-attaches defaultRequestParamter on every call, so any other parameter object set on the
     * shared client in between is replaced.
     */
    public UserClientV2 getUserClientV2() {
        if (userClient == null)
        {
            userClient = UserClientV2.getInstance();
        }
        
        if (userClient != null)
        {
            userClient.setServerRequestParamter(defaultRequestParamter);
        }
        
        return userClient;
    }
    
    @Override
    public void onCreate()
    {
        super.onCreate();
        // Assigned first so code reached from the init calls below can use getInstance.
        instance = this;
        initAnyOfficeSdk();
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
        // The album upload scheduler is started before caches and configuration are initialised.
        AlbumUploadTaskManager.instance().startScheduler();
        
        // 初始化缓存
        CatchManager.getInstance().initCatch(this);
        
        // 初始化可配置参数信息
        ConfigurableConstants.init(this);
        SystemConfig.init(this);
        
        // Downloads are restored first; that method also starts UploadTaskManager, so the upload
        // tasks added next are queued on an already running manager.
        loadDownloadTask();
        loadUploadTask();
        ShareDownloadTaskManager.start();
        
        // Same lazy setup as getUserClientV2, done here so the SDK has its callbacks before any
        // screen asks for the client.
        if (userClient == null)
        {
            userClient = UserClientV2.getInstance();
        }
        
        if (userClient != null)
        {
            userClient.setServerRequestParamter(defaultRequestParamter);
        }
    }
    
    private void initAnyOfficeSdk()
    {
        // 初始化第三方SDK
        AnyOfficeAction.initSDK();
    }
    
    // 恢复未完成的下载文件
    private void loadDownloadTask()
    {
        // Each persisted download record is handed back to the manager; with an empty table the
        // managers are still started.
        List<DownloadObject> dbDownloadList = DAOFactory.instance(this.getApplicationContext())
            .getDownloadFileDao().getDownloadFileList();
        for (DownloadObject downloadItem : dbDownloadList)
        {
            DownloadTaskManager.startTask(getApplicationContext(), downloadItem);
        }
        // Both managers are started here, even when no download rows were found.
        DownloadTaskManager.start();
        UploadTaskManager.start();
    }
    
    // 恢复未完成的上传文件
    private void loadUploadTask()
    {
        // Each stored upload record is re-queued; no filtering is done here, so the manager
        // receives every row returned.
        List<UploadObject> UploadList = DAOFactory.instance(this.getApplicationContext())
            .getUploadFileDao().getUploadFileList();
        for (UploadObject uploadItem : UploadList)
        {
            UploadTaskManager.startTask(this.getApplicationContext(), uploadItem);
        }
    }
    
    /**
     * A blank or null field triggers a read of the persisted token, so after setAuthorization the
     * value comes from storage.
     */
    public String getAuthorization()
    {
        if (StringUtil.isBlank(authorization))
        {
            authorization = PublicTools.getAuthorization(this);
        }
        return authorization;
    }

    /**
     * Persists the token; a blank token also sets the stored expiry to 0, so a later timeout check
     * treats the session as expired.
     */
    public void setAuthorization(String authorization)
    {
        PublicTools.setAuthorization(this, authorization);
        if (StringUtil.isBlank(authorization)){
            PublicTools.setExpiredAt(this, 0);
        }
        // Cleared on purpose: the next getAuthorization reloads the just-persisted value into the
        // field.
        this.authorization = null;
    }
    
    /**
     * Lazy read-through: the stored address is loaded only while the field is blank; the UAM, UFM
     * and owner ID getters below follow the same rule.
     */
    public String getServerAddress() {
        if (StringUtil.isBlank(app_address))
        {
            app_address = PublicTools.getServerAddress(this);
        }

        return app_address;
    }
    
    /**
     * Writes storage and field together, unlike setAuthorization, so the new value is returned
     * without a reload.
     */
    public void setServerAddress(String serverAddress) {
    	PublicTools.setServerAddress(this, serverAddress);
		this.app_address = serverAddress;
	}

	public String getUamAddress() {
    	if (StringUtil.isBlank(uam_address)){
    		uam_address = PublicTools.getUAMAddress(this);
		}
        
        return uam_address;
    }
    
    public void setUamAddress(String uamAddress){
        PublicTools.setUAMADDRESS(this, uamAddress);
        this.uam_address = uamAddress;
    }

    public String getUfmAddress() {
        if (StringUtil.isBlank(ufm_address)){
            ufm_address = PublicTools.getUFMAddress(this);
		}
        return ufm_address;
    }
    
    public void setUfmAddress(String ufmAddress) {
        PublicTools.setUFMADDRESS(this, ufmAddress);
        this.ufm_address = ufmAddress;
    }

    /**
     * Used by getCurrentUser to find the local user row; a blank result there means no user is
     * loaded.
     */
    public String getWnerID()
    {
        if (StringUtil.isBlank(wnerID))
        {
            wnerID = PublicTools.getOwnerId(this);
        }
        return wnerID;
    }

    public void setWnerID(String wnerID) {
        PublicTools.setOwnerId(this, wnerID);
        this.wnerID = wnerID;
	}

	public FolderListResponse getFolderListResponse() {
        return folderListResponse;
    }
    
    public void setFolderListResponse(FolderListResponse folderListResponse) {
        this.folderListResponse = folderListResponse;
    }
    
    public int getMyCloudDrivePage()
    {
        return myCloudDrivePage;
    }
    
    public void setMyCloudDrivePage(int myCloudDrivePage)
    {
        this.myCloudDrivePage = myCloudDrivePage;
    }
    
    public int getMySharePage()
    {
        return mySharePage;
    }
    
    /**
     * Returns true for a second call within 600 ms of the last accepted one; lastClickTime only
     * moves on accepted calls, e.g. calls at 1000, 1400 and 1700 ms give false, true, false,
     * because 1700 is measured from 1000.
     */
    public boolean isFastDoubleClick() {       
        long time = System.currentTimeMillis();  
        long timeD = time - lastClickTime;  
        // A zero or negative gap, from the same millisecond or a clock set back, counts as a
        // normal click and resets the reference time.
        if ( 0 < timeD && timeD < 600) {     
            return true;     
        }     
        lastClickTime = time;     
        return false;  
    }
    
    public void setMySharePage(int mySharePage)
    {
        this.mySharePage = mySharePage;
    }
    
    public String getShareOwnerName()
    {
        return shareOwnerName;
    }
    
    public void setShareOwnerName(String shareOwnerName)
    {
        this.shareOwnerName = shareOwnerName;
    }
    
    private String fileEncPath = "";
    
    public String getFileEncPath()
    {
        return fileEncPath;
    }
    
    public void setFileEncPath(String fileEncPath)
    {
        this.fileEncPath = fileEncPath;
    }
    
    /**
     * Soft references let the runtime reclaim these bitmaps under memory pressure; a cleared entry
     * stays in its list as a reference whose get() returns null.
     */
    private List<SoftReference<Bitmap>> cloudBitmaps = new ArrayList<SoftReference<Bitmap>>();
    private List<SoftReference<Bitmap>> sharedBitmaps = new ArrayList<SoftReference<Bitmap>>();
    private List<SoftReference<Bitmap>> tempBitmaps = new ArrayList<SoftReference<Bitmap>>();
    
    public List<SoftReference<Bitmap>> getCloudBitmaps()
    {
        return cloudBitmaps;
    }
    
    public void addCloudBitmaps(Bitmap cloudBitmap)
    {
        // Null bitmaps are ignored, so the list never holds a reference created for null.
        if (cloudBitmaps != null && cloudBitmap != null)
        {
            cloudBitmaps.add(new SoftReference<Bitmap>(cloudBitmap));
        }
    }
    
    public void clearCloudBitmaps()
    {
        if (cloudBitmaps != null)
        {
            cloudBitmaps.clear();
        }
    }
    
    public void removeCloudBitmaps(Bitmap cloudBitmap)
    {
        if (cloudBitmaps != null && cloudBitmap != null)
        {
            removeBitmapReference(cloudBitmaps, cloudBitmap);
        }
    }
    
    public List<SoftReference<Bitmap>> getSharedBitmaps()
    {
        return sharedBitmaps;
    }
    
    public void addSharedBitmaps(Bitmap sharedBitmap)
    {
        if (sharedBitmaps != null && sharedBitmap != null)
        {
            sharedBitmaps.add(new SoftReference<Bitmap>(sharedBitmap));
        }
    }
    
    public void clearSharedBitmaps()
    {
        if (sharedBitmaps != null)
        {
            sharedBitmaps.clear();
        }
    }
    
    public void removeSharedBitmaps(Bitmap sharedBitmap)
    {
        if (sharedBitmaps != null && sharedBitmap != null)
        {
            removeBitmapReference(sharedBitmaps, sharedBitmap);
        }
    }
    
    public List<SoftReference<Bitmap>> getTempBitmaps()
    {
        return tempBitmaps;
    }
    
    public void addTempBitmaps(Bitmap tempBitmap)
    {
        if (tempBitmaps != null && tempBitmap != null)
        {
            tempBitmaps.add(new SoftReference<Bitmap>(tempBitmap));
        }
    }
    
    public void clearTempBitmaps()
    {
        if (tempBitmaps != null)
        {
            tempBitmaps.clear();
        }
    }
    
    public void removeTempBitmaps(Bitmap tempBitmap)
    {
        if (tempBitmaps != null && tempBitmap != null)
        {
            removeBitmapReference(tempBitmaps, tempBitmap);
        }
    }
    
    /**
     * Shared by the three remove methods; compares by identity and removes only the first matching
     * entry, so a bitmap added twice needs two calls.
     */
    private void removeBitmapReference(List<SoftReference<Bitmap>> bitmaps, Bitmap bitmap)
    {
        for (int i = 0; i < bitmaps.size(); i++)
        {
            // Callers pass only non-null bitmaps, so references already cleared by the collector
            // never match and are left in place.
            if (bitmaps.get(i).get() == bitmap)
            {
                bitmaps.remove(i);
                return;
            }
        }
    }
    
    /**
     * Held here so an Intent for a share that did not finish can be picked up later by whichever
     * code reads it; it is not cleared automatically.
     */
    private Intent ShareNotFinishIntent = null;
    
    public Intent getShareNotFinishIntent()
    {
        return ShareNotFinishIntent;
    }
    
    public void setShareNotFinishIntent(Intent intent)
    {
        ShareNotFinishIntent = intent;
    }
    
    /**
     * 智能授权
     * 
     * @throws ClientException
     */
    public void smartAuthorization() throws ClientException {
		// The token is renewed only when PublicTools judges it near or past expiry; otherwise the
		// call does nothing, and the method is declared to throw ClientException.
		if (PublicTools.isAuthiorzationGotoTimeout(ShareDriveApplication.this)) {
			// 如果超时，则进行后台授权
			PublicTools.reGetTokenByLoginInBanck(ShareDriveApplication.this);
		}
	}
    
    public WifiController getWifiController()
    {
        return wifiController;
    }
    
    public void setWifiController(WifiController wifiController)
    {
        this.wifiController = wifiController;
    }

	public User getCurrentUser() {
		// getWnerID() falls back to the stored owner ID, so a user is found after a restart too;
		// with no owner ID this returns null. The cached user is not reloaded when the owner ID
		// changes later.
		if ( currentUser == null && StringUtil.isNotBlank(getWnerID())){
			currentUser = DAOFactory.instance(this).getUserDao().getUser(wnerID);
		}
		return currentUser;
	}

	public void setCurrentUser(User currentUser) {
		this.currentUser = currentUser;
	}
	
	/**
	 * 获取VPN连接状态
	 */
	public static int getVpnStatus() {
		// Static state, so every caller in the process sees the latest value passed to
		// setVpnStatus.
		return VPN_STATUS;
	}

	/**
	 * VPN连接状态更新
	 * @param vpnStatus VPN连接状态
	 */
	public static void setVpnStatus(int vpnStatus) {
		VPN_STATUS = vpnStatus;
	}

}
