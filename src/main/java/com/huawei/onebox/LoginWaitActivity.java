/*
 * Decides, while a wait screen shows, how the user gets signed in and then opens the next screen.
 * initData either starts a VPN login through AnyOfficeAction, whose result comes back to the
 * handlers object, or calls intoLoginActivity directly. intoLoginActivity either runs a blocking
 * server login on a worker thread or skips it. Both paths end in the handler field on the main
 * thread, which opens ShareActivity, MainFrameActivity or LoginActivity and finishes this
 * activity.
 */
package com.huawei.onebox;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.Log;
import android.view.Window;

import com.huawei.anyoffice.sdk.network.NetStatusManager;
import com.huawei.onebox.actions.AnyOfficeAction;
import com.huawei.onebox.actions.BaseAction;
import com.huawei.onebox.constant.Constant;
import com.huawei.onebox.constant.MessageCode;
import com.huawei.onebox.handler.ClientExceptionRelateHandler;
import com.huawei.onebox.util.ApplicationContext;
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.util.PublicTools;
import com.huawei.sharedrive.sdk.android.network.HttpClientFactory;
import com.huawei.sharedrive.sdk.android.util.StringUtil;
import com.huawei.svn.sdk.webview.SvnWebViewProxy;

public class LoginWaitActivity extends BaseActivity{
	/**
	 * 调试信息标志
	 */
	private String TAG = "LoginWaitActivity";
	/**
	 * Receives the VPN login result; it is built in initData before either loginVpn call, since
	 * both calls are given it.
	 */
	private ClientExceptionRelateHandler handlers;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.i(TAG, "onCreate()");
		// Must run before setContentView, because window features cannot be requested once content
		// is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_loginwait);
		initData();
	}

	private void initData() {
		LogUtil.i(TAG, "("+Process.myTid()+") step into LoginWaitActivity");
		// Clears the LOGINWAITACTIVITY flag in the settings file; commit writes it synchronously
		// before any login starts.
		SharedPreferences settings = getSharedPreferences("settings", Context.MODE_APPEND); 
	    Editor editor = settings.edit();
	    editor.putBoolean("LOGINWAITACTIVITY", false);
	    editor.commit();
	    handlers =new ClientExceptionRelateHandler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                // Message code 12345678 continues to intoLoginActivity; any other code is first
                // passed to the parent handler and then sends the user to LoginActivity.
                case 12345678: 
                    LogUtil.i(TAG, "("+Process.myTid()+") handle msg login!");
                    intoLoginActivity();
                    break;
                default:
                    super.handleMessage(msg);
                    Intent redirectLogin = new Intent();
                    redirectLogin.setClass(LoginWaitActivity.this, LoginActivity.class);
                    startActivity(redirectLogin);
                    LoginWaitActivity.this.finish();
                    break;
                }
            }

           public Context getContext(){
              return LoginWaitActivity.this;
           }
            
        };
        
		// The VPN login runs when the network controller reports a connection and the net status
		// is 0, or else whenever VPN mode is on; both branches make the same call. Otherwise no
		// VPN step is made and the flow goes straight on.
		if (ShareDriveApplication.getInstance().getWifiController()
				.getNetworkState() && NetStatusManager.getInstance().getNetStatus() == 0) {
			String userName = PublicTools.getLoginUserName(this);
			String passsword = PublicTools.getLoginUserPassFail(this);
			LogUtil.i(TAG, "("+Process.myTid()+") anyoffice login p1");
			AnyOfficeAction.loginVpn(ShareDriveApplication.getInstance().getApplicationContext(),handlers,
					userName, passsword);
		} else if (HttpClientFactory.isUseVpn()) {
			String userName = PublicTools.getLoginUserName(this);
			String passsword = PublicTools.getLoginUserPassFail(this);
			LogUtil.i(TAG, "("+Process.myTid()+") anyoffice login p2");
			AnyOfficeAction.loginVpn(ShareDriveApplication.getInstance().getApplicationContext(),handlers,
					userName, passsword);
		} else {
			LogUtil.i(TAG, "("+Process.myTid()+") normal login!");
			intoLoginActivity();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		Bundle bundle = intent.getExtras();
		Log.i("test","int onNewIntent()            bundle = "+bundle);
		if(bundle!=null){
			bundle.getString("loginName");
			bundle.getString("loginPwd");
		}
	}
	
	/**
	 * Runs a server login only when no authorization is held or a share is waiting, and only
	 * outside VPN mode; otherwise the held session is reused and the next screen opens at once.
	 */
	private void intoLoginActivity() {
		if ((StringUtil.isBlank(ShareDriveApplication.getInstance().getAuthorization())
				|| Constant.getShareWithoutLogin(LoginWaitActivity.this))
				&& !HttpClientFactory.isUseVpn()) {
			new Thread(new Runnable(){
				@Override
				public void run() {
					try {
						// The authorization is read before and after loginInV2 so success is
						// judged by change: null before and a token after sets the flag true,
						// while an unchanged or null token sets it false.
						String oldAuthorization=ShareDriveApplication.getInstance().getAuthorization();
						ApplicationContext.getInstance().setRedirectLoginSuccess(true);
						LogUtil.i(TAG, "("+Process.myTid()+") intoLoginActivity login");
						BaseAction baseAction = new BaseAction();
						baseAction.loginInV2(LoginWaitActivity.this,
								PublicTools.getClientUserName(LoginWaitActivity.this),
								PublicTools.getClientUserPassFail(LoginWaitActivity.this));
						String newAuthorization=ShareDriveApplication.getInstance().getAuthorization();
						if(newAuthorization!=null && !newAuthorization.equals(oldAuthorization)){
							ApplicationContext.getInstance().setRedirectLoginSuccess(true);
						}else{
							ApplicationContext.getInstance().setRedirectLoginSuccess(false);
						}
						// Results go through handler because this runs off the main thread, and
						// the handler, created with the activity, starts the next screen there.
						Message message=new Message();
						message.what=MessageCode.ASYN_UI_MESSAGE;
						handler.sendMessage(message);
					} catch (Throwable e) {
						// With no network the flow still goes on through ASYN_UI_MESSAGE; with a
						// network, the failure is sent as message 100 with the Throwable attached,
						// which returns the user to LoginActivity.
						if(!ShareDriveApplication.getInstance().getWifiController().getNetworkState()){
							Message message = new Message();
							message.what = MessageCode.ASYN_UI_MESSAGE;
							handler.sendMessage(message);
						}else{
							ApplicationContext.getInstance().setRedirectLoginSuccess(false);
							Message message = new Message();
							message.what = 100;
							message.obj = e;
							handler.sendMessage(message);
						}
					}
				}	
			}).start();
		} else  {
			// A share that waited for this login goes back to the share screen, as in case ASYN_UI_MESSAGE.
			if (Constant.getShareWithoutLogin(LoginWaitActivity.this)) {
				handler.sendEmptyMessage(MessageCode.ASYN_UI_MESSAGE);
				return;
			}
			// SDK setup and the proxy exception list apply only outside VPN mode. The same two
			// steps appear in handler case ASYN_UI_MESSAGE and must stay in step.
			if (!HttpClientFactory.isUseVpn()) {
				AnyOfficeAction.initSDK();
                //添加免代理白名单
				SvnWebViewProxy.getInstance().setExceptionAddressList(true,"*.customer.example");
			}
			// With a session already held, the user goes straight to the main frame, and finish
			// closes this wait screen so Back does not return to it.
			Intent intent = new Intent();
			intent.setClass(this, MainFrameActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressLint("ResourceAsColor")
		@Override
		public void handleMessage(Message msg) {
			LogUtil.i(TAG, "Handle:"+ msg.what);
			switch (msg.what) {
			case MessageCode.ASYN_UI_MESSAGE:
				// A waiting share takes precedence over the main frame; the break skips the rest
				// of this case.
				if(Constant.getShareWithoutLogin(LoginWaitActivity.this)){
					Intent intent = new Intent();
					intent.setClass(LoginWaitActivity.this, ShareActivity.class);
					startActivity(intent);
					finish();
					break;
				}
				if (!HttpClientFactory.isUseVpn()) {
					AnyOfficeAction.initSDK();
					//添加免代理白名单
					SvnWebViewProxy.getInstance().setExceptionAddressList(true,"*.customer.example");
				}
				Intent intent = new Intent();
				intent.setClass(LoginWaitActivity.this, MainFrameActivity.class);
				startActivity(intent);
				finish();
				break;
			// Code 100 is sent only by the worker thread's failure branch.
			case 100:
				Intent redirectLogin = new Intent();		
	            redirectLogin.setClass(LoginWaitActivity.this, LoginActivity.class);
	            startActivity(redirectLogin);
	            LoginWaitActivity.this.finish();
				break;
			}
		}
	};

}
