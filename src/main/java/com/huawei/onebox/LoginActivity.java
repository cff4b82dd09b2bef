/*
 * Drives the sign-in screen. It binds to the cloud drive service, fills the user name (and the
 * saved password when auto-login is on) from the "settings" preferences file, animates the logo
 * and input area, and checks input when the login button is tapped. A tap starts a VPN login that
 * is given exceptionHandlers as its handler. When that handler receives message code 12345678,
 * loginOperation either logs in online on a worker thread or, with no network, matches the
 * credentials against the locally stored user. Either success opens LoginWaitActivity and finishes
 * this screen. The listeners share state only through the "settings" preferences and the fields
 * set by the service connection.
 */
package com.huawei.onebox;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.text.InputType;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.anyoffice.sdk.network.NetStatusManager;
import com.huawei.onebox.actions.Actions;
import com.huawei.onebox.actions.AnyOfficeAction;
import com.huawei.onebox.constant.ClientConfig;
import com.huawei.onebox.database.DAOFactory;
import com.huawei.onebox.database.IUserDao;
import com.huawei.onebox.entities.User;
import com.huawei.onebox.handler.ClientExceptionRelateHandler;
import com.huawei.onebox.service.CloudDriveService;
import com.huawei.onebox.service.ICloudDriveService;
import com.huawei.onebox.util.AESEncryptorUtil;
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.util.PublicTools;
import com.huawei.onebox.view.dialog.ClouddriveDialog;
import com.huawei.onebox.view.dialog.MyPopupWindow;
import com.huawei.onebox.view.dialog.TextProgressDialog;

public class LoginActivity extends BaseActivity {
    private MyPopupWindow user_window = null;// 用户登陆
    private MyPopupWindow pwPopupWindow; // 服务器设置
    private View loginBt;
    private ImageView login_setting_im;
    private Button confirm_btnButton;
    private String TAG = "LoginActivity";
    /**
     * Screen size in pixels, set by initWindowParam; initView reads mWindowHeight to work out how
     * far the logo moves.
     */
    private int mWindowWidth;
    private int mWindowHeight;
    private View mTvDesign;

    /**
     * BIND_AUTO_CREATE creates the service if it is not running. The binding completes
     * asynchronously, so mIcloudDriveService and actions stay null until onServiceConnected runs,
     * and code using them must allow for that.
     */
    private void bindICloudDriveService() {
        Intent intent = new Intent(this, CloudDriveService.class);
        if (mServiceConnection != null) {
            this.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i(TAG, "onCreate()");
        // 去掉标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_logine);
        LogUtil.i(TAG, "onCreate()");
        // Order matters: initWindowParam must fill mWindowHeight before initView builds the
        // animation, and initFindViewById must assign the views before initData and initListenser
        // dereference them.
        initWindowParam();
        initView();
        initFindViewById();
        initData();
        initListenser();
        bindICloudDriveService();
        // Focus listeners are attached last, once userName_et and userPassword_et have been looked
        // up.
        userName_et.setOnFocusChangeListener(changeListenerUsername);
        userPassword_et.setOnFocusChangeListener(changeListenerPassword);
    }

    private void initListenser() {
        loginBt.setOnClickListener(loginListenser);
        login_setting_im.setOnClickListener(settingListenser);
        login_userpass_cb.setOnCheckedChangeListener(checkListenser);
        userpass_on_and_off.setOnTouchListener(new PassOnAndOffListener());
    }

    /**
     * Runs before initListenser, so the setChecked call below does not fire checkListenser.
     */
    private void initData() {
        if (inputManager == null) {
            inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        loginBt.setClickable(true);
        
        SharedPreferences settings = getSharedPreferences("settings", Context.MODE_APPEND);
        SharedPreferences.Editor editor = settings.edit();
        // 未设置服务器地址时使用默认地址
        if ("".equals(settings.getString("SERVER_ADDRESS", "").toString().trim())) {
            editor.putString("SERVER_ADDRESS", ClientConfig.SERVICEADD);
            editor.commit();
        }
        // AUTOLOGIN_SETTING counts as true when absent, so on first launch both the name and any
        // saved login password are filled in.
        if(settings.getBoolean("AUTOLOGIN_SETTING", true))
        {
            userName_et.setText(PublicTools.getLoginUserName(LoginActivity.this));//初始化界面自动输入用户名
            userPassword_et.setText(PublicTools.getLoginUserPassFail(LoginActivity.this));//初始化界面自动输入密码
        }
        else
        {
            userName_et.setText(PublicTools.getLoginUserName(LoginActivity.this));//初始化界面自动输入用户名
        }
        login_userpass_cb.setChecked(settings.getBoolean("AUTOLOGIN_SETTING", true)); // 初始化自动登录status
        // The dialog is built once and reused across login attempts. A window alpha of 0.5 makes
        // it half transparent.
        if (progressDialog == null) {
            progressDialog = new TextProgressDialog(this, R.style.dialog);
            Window wd = progressDialog.getWindow();
            WindowManager.LayoutParams lp = wd.getAttributes();
            lp.alpha = 0.5f;
            wd.setAttributes(lp);
        }
        if (!settings.getBoolean("AUTOLOGIN", false)) {
            PublicTools.setLoginUserPassFail(LoginActivity.this, "");
        }
    }
    
    private String userName;
    private String passsword;
    //控件
    private View login_rl;
    private EditText userName_et;
    private EditText userPassword_et;
    private CheckBox login_userpass_cb;
    private ImageButton userpass_on_and_off;
    private View window_loginsetting;
    private View window_view;
    private Button settingCancel;
    private Button settingDefine;
    private InputMethodManager inputManager;
    private EditText login_setting_serviceadd_et;

    private Actions actions;
    private ICloudDriveService mIcloudDriveService;
    private ProgressDialog progressDialog;
    private ImageView oneboxTxt;
    private ImageView mIvWelcome;
    private View mLayoutInput;

    /**
     * 绑定Service实体
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        // The cast works only for the binder type CloudDriveService returns. Actions is created
        // here, so it exists only once the service is bound.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mIcloudDriveService = ((CloudDriveService.CenterShareDriveServiceServiceBinder) service).getService();
            actions = new Actions(LoginActivity.this);
            LogUtil.i(TAG, "onServiceConnected...");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only logs; mIcloudDriveService and actions keep their last values.
            LogUtil.e(TAG, "onServiceDisconnected...");
        }
    };

    /**
     * findViewById
     */
    public void initFindViewById() {
        loginBt = this.findViewById(R.id.activity_login_bt);
        login_setting_im = (ImageView) this.findViewById(R.id.login_setting_im);
        // The settings icon is hidden with GONE, so the server-address dialog that initListenser
        // attaches to it cannot be opened from this layout.
        login_setting_im.setVisibility(View.GONE);
        LayoutInflater systemService = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 获取登陆中的对象
        login_rl = this.findViewById(R.id.login_rl);
        userName_et = (EditText) this.findViewById(R.id.lgoin_username_et);
        userPassword_et = (EditText) this.findViewById(R.id.lgoin_password_et);
        login_userpass_cb = (CheckBox) this.findViewById(R.id.lgoin_userpass_cb);
        userpass_on_and_off = (ImageButton) this.findViewById(R.id.lgoin_userpass_on_and_off);
    }

    private View.OnClickListener loginListenser = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The name is checked before the password, so only one message shows per tap.
            // editTextIsNull does not trim, so a name of "  " passes the check and loginVpn then
            // receives "" after trim().
            if (editTextIsNull(userName_et)) {
                showDialog(LoginActivity.this, getString(R.string.usernameisnull), R.layout.window_dialog_new, login_rl);
            } else if (editTextIsNull(userPassword_et)) {
                showDialog(LoginActivity.this, getString(R.string.userpasswordisnull), R.layout.window_dialog_new, login_rl);
            } else
            {
                // The progress dialog is dismissed later, by onHandlerBefore or by the
                // SENDFROMLOGIN branch of the handler.
                if (progressDialog != null) {
                    progressDialog.show();
                }
                AnyOfficeAction.loginVpn(LoginActivity.this,exceptionHandlers,userName_et.getText().toString().trim(), userPassword_et.getText().toString().trim());
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener checkListenser = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unchecking turns off both AUTOLOGIN_SETTING and AUTOLOGIN. Checking always sets
            // AUTOLOGIN_SETTING.
            if (buttonView.equals(login_userpass_cb)) { // 自动登录
                SharedPreferences settings = getSharedPreferences("settings", Context.MODE_APPEND);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("AUTOLOGIN_SETTING", isChecked);
                if (!isChecked) {
                    editor.putBoolean("AUTOLOGIN", isChecked);
                } else
                {
                    // AUTOLOGIN is turned on only if a client user name and password are already
                    // stored. These are written after a successful login, so on a fresh install
                    // checking the box leaves AUTOLOGIN unchanged.
                    if(PublicTools.getClientUserName(LoginActivity.this).length()!= 0 && PublicTools.getClientUserPassFail(LoginActivity.this).length()!=0)
                    {
                        editor.putBoolean("AUTOLOGIN", isChecked);
                        editor.putBoolean("AUTOLOGIN_SETTING", isChecked);
                    }
                }
                editor.commit();
            }
        }
    };

    private View.OnClickListener settingListenser = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 用户点击设置按钮的时候就把 用户输入的服务器地址覆盖为之前保存的服务器地址
            final ClouddriveDialog dialog = new ClouddriveDialog(LoginActivity.this, R.style.dialog_upload, R.layout.dialog_setting_server_site);
            dialog.setCanceledOnTouchOutside(true);
            final View parentView = dialog.getConventView();
            WindowManager wm = getWindowManager();
            Display d = wm.getDefaultDisplay();
            // The dialog spans the full display width in pixels.
            dialog.setWidth(d.getWidth());
            dialog.setPosition(1, 16);

            View btnSure = parentView.findViewById(R.id.dialog_add_file_ok_bt);
            View btnCancel = parentView.findViewById(R.id.dialog_add_file_cancal_bt);
            final EditText etServerSite = (EditText) parentView.findViewById(R.id.login_setting_serviceadd_et);
            View btnRecovery = parentView.findViewById(R.id.tv_recovery);

            SharedPreferences settings = getSharedPreferences("settings", Context.MODE_APPEND);
            String addressInPreference = settings.getString("SERVER_ADDRESS", "");

            // Shows the default address when nothing usable is stored, matching the fallback in
            // initData.
            if (addressInPreference.trim().equals("")) {
                etServerSite.setText(ClientConfig.SERVICEADD);
            } else {
                etServerSite.setText(addressInPreference);
            }

            btnSure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saves the trimmed text even when it is empty. An empty value is then
                    // replaced by the default the next time initData runs.
                    dialog.dismiss();
                    String nowaddress = etServerSite.getText().toString().trim();
                    SharedPreferences settings = getSharedPreferences("settings", Context.MODE_APPEND);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("SERVER_ADDRESS", nowaddress);
                    editor.commit();
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Restores the default at once and updates the field while the dialog stays open, so
            // OK then saves the same default.
            btnRecovery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences settings = getSharedPreferences("settings", Context.MODE_APPEND);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("SERVER_ADDRESS", ClientConfig.SERVICEADD);
                    editor.commit();
                    etServerSite.setText(ClientConfig.SERVICEADD);
                }
            });
            dialog.show();
        }
    };

    /**
     * 重写handler异常
     */
    ClientExceptionRelateHandler exceptionHandlers = new ClientExceptionRelateHandler() {
        @Override
        protected void onHandlerBefore(Message msg, String dialogMessage) {
            // Every result that passes through the base handler first closes the progress dialog,
            // so a failed login does not leave the spinner up.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            super.onHandlerBefore(msg, dialogMessage);
        }

        /**
         * 客户端越狱
         *
         * @param msg
         *            消息
         */
        @Override
        protected void onException_401_ClientUnauthorized(Message msg, String dialogMessage) {
            super.onException_401_ClientUnauthorized(msg, dialogMessage);
            // The compare ignores case. The cache is cleared and the forbidden-device dialog shown
            // only when the service is bound.
            if ("clientunauthorized".equalsIgnoreCase(dialogMessage)) {
                if (mIcloudDriveService != null) {
                    mIcloudDriveService.clearCloudDriveCache(null);
                    mIcloudDriveService.creatMobileForbiddenDialog();
                }
            }
        }

        /**
         * 处理所有的消息
         *
         * @param msg
         *            消息
         */
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // This code runs the full login check in loginOperation.
                case 12345678:
                    loginOperation();
                    break;
                // The UAM and UFM address codes are consumed here and do nothing, so they never
                // reach the base handler.
                case ClientConfig.SEND_FROM_GET_UAM_ADDRESS:
                    break;
                case ClientConfig.SENDFROMLOGIN:
                    SharedPreferences settings = getSharedPreferences("settings", Context.MODE_APPEND);
                    SharedPreferences.Editor editors = settings.edit();
                    // A missing AUTOLOGIN_SETTING counts as true, so after a successful login
                    // AUTOLOGIN is normally turned on.
                    if(settings.getBoolean("AUTOLOGIN_SETTING", true))
                    {
                        editors.putBoolean("AUTOLOGIN", true);
                    }
                    
                    editors.putBoolean("LOGINWAITACTIVITY", false);
                    editors.commit();
                    // Copies the login name and password into the client values, which
                    // checkListenser requires before it will enable AUTOLOGIN.
                    PublicTools.setClientUserName(LoginActivity.this,PublicTools.getLoginUserName(LoginActivity.this));
                    PublicTools.setClientUserPassFail(LoginActivity.this,PublicTools.getLoginUserPassFail(LoginActivity.this));
                    Intent intent = new Intent();
                    intent.setClass(LoginActivity.this, LoginWaitActivity.class);
                    startActivity(intent);
                    // finish() only schedules teardown, so the lines below still run.
                    finish();
                    loginBt.setClickable(false);
                    if(progressDialog != null)
                    {
                        progressDialog.dismiss();
                        // Set to null so that no later branch can show or dismiss this dialog
                        // again.
                        progressDialog=null;
                    }
                    // Posts code 1000 to this same handler. It is handled after this call returns,
                    // through handleMessage again.
                    Message upgrage = exceptionHandlers.obtainMessage();
                    upgrage.what = 1000;
                    upgrage.sendToTarget();
                    break;
                case ClientConfig.SEND_FROM_GET_UFM_ADDRESS:
                    break;
                default:
                    super.handleMessage(msg);
            }
        }

        @Override
        public Context getContext() {
            // Dialogs and preferences used by the base handler are bound to this activity.
            return LoginActivity.this;
        }
    };

    /**
     * 检查是否越狱状态并登录
     */
    private void loginOperation() {
        // The root check runs only when the service is bound, because the blocking dialog comes
        // from it. The password is cleared, and the dialog cannot be dismissed by touch or back.
        if (mIcloudDriveService != null && PublicTools.mdmRootCheck()) {
            userPassword_et.setText("");
            Dialog dialog = mIcloudDriveService.buildNowIsRootDialog();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        } else {
            SharedPreferences settings = LoginActivity.this.getSharedPreferences("settings",
                    Context.MODE_APPEND);
            SharedPreferences.Editor editor = settings.edit();
            // Here a missing AUTOLOGIN counts as true, unlike in initData, so on first use the
            // typed name and password are written as login values.
            if (settings.getBoolean("AUTOLOGIN", true)) {
                PublicTools.setLoginUserName(LoginActivity.this, userName_et.getText().toString().trim());
                PublicTools.setLoginUserPassFail(LoginActivity.this, userPassword_et.getText().toString().trim());
            }
            if (editTextIsNull(userName_et)) {
                showDialog(LoginActivity.this, getString(R.string.usernameisnull), R.layout.window_dialog_new, login_rl);
            } else if (editTextIsNull(userPassword_et)) {
                showDialog(LoginActivity.this, getString(R.string.userpasswordisnull), R.layout.window_dialog_new, login_rl);
            } else {
                if (editor != null) {
                    // Also writes the trimmed name and password and sets LOGINSTATE to 1, whatever
                    // the AUTOLOGIN value.
                    saveLoginInfo(editor);
                }
                // Network state chooses between an online login and an offline check against the
                // local user table.
                if (ShareDriveApplication.getInstance().getWifiController().getNetworkState()) {
                	if(progressDialog!=null)
                		progressDialog.show();
                    LogUtil.i(TAG, "VPN status:" + NetStatusManager.getInstance().getNetStatus());
                    // The network login runs off the UI thread. Its results return through
                    // exceptionHandlers, which is passed as both handler arguments.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            actions.loginIn(mIcloudDriveService, userName_et.getText().toString().trim(), userPassword_et
                                            .getText().toString().trim(), exceptionHandlers,
                                    exceptionHandlers);
                        }
                    }).start();
                }
                else
                {
                    // Unlike the online path, the offline path uses untrimmed text, so "bob " is
                    // looked up as "bob " and not "bob".
                    String userName = userName_et.getText().toString();
                    String password = userPassword_et.getText().toString();
                    User localUser = null;
                    try {
                    // The password is AES-encrypted with the key from getSpesPwd and
                    // Base64-encoded, so it can be compared with the stored form. Any exception is
                    // logged and leaves localUser null, which leads to the network toast.
                    String encryPass = AESEncryptorUtil.encryptAndBase64(AESEncryptorUtil.getSpesPwd(), password);
                    IUserDao userDao =  DAOFactory.instance(this).getUserDao();
                    localUser = userDao.getUser(userName, encryPass);
                    } catch (Exception e) {
                        LogUtil.e(TAG, e.getMessage());
                    }
                    if (localUser != null) {
                        // Makes the cached user the current session user, as an online login
                        // would, before moving on.
                        ShareDriveApplication.getInstance().setCurrentUser(localUser);
                        ShareDriveApplication.getInstance().setWnerID(localUser.getUserId());
                        PublicTools.setClientUserPassFail(LoginActivity.this, password);
                        PublicTools.setClientUserName(LoginActivity.this, userName);
                        Intent intent = new Intent();
                        intent.setClass(LoginActivity.this, LoginWaitActivity.class);
                        startActivity(intent);
                        finish();
                        loginBt.setClickable(false);
                        SharedPreferences setting = getSharedPreferences("settings", Context.MODE_APPEND);
                        SharedPreferences.Editor editors = settings.edit();
                        // Same auto-login and LOGINWAITACTIVITY updates as the SENDFROMLOGIN
                        // branch of the handler.
                        if(setting.getBoolean("AUTOLOGIN_SETTING", true))
                        {
                            editors.putBoolean("AUTOLOGIN", true);
                        }
                        editors.putBoolean("LOGINWAITACTIVITY", false);
                        editors.commit();
                    } else {
                        // No matching local user and no network: the spinner is closed and the
                        // user is told the network is blocked.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(LoginActivity.this, getString(R.string.allfile_notwork_obstructed),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * 两个按钮的弹窗
     *
     * @param context
     *            上下文
     * @param message
     *            信息
     * @param layout
     *            布局
     * @param extra
     *            未使用
     */
    private void show2ButtonDialog(final LoginActivity context, String message, int layout, final Object extra) {
        // Confirm retries the VPN login with the userName and passsword fields. Cancel closes both
        // this dialog and the progress dialog.
        final ClouddriveDialog dialog = new ClouddriveDialog(context, R.style.dialog_upload, layout);
        dialog.setCanceledOnTouchOutside(true);
        WindowManager wm = getWindowManager();
        Display d = wm.getDefaultDisplay();
        dialog.setWidth(d.getWidth());
        dialog.setPosition(1, 16);
        View contextView = dialog.getConventView();
        Button confirm_btnButton = (Button) contextView.findViewById(R.id.anyoffice_confirm_btn);
        confirm_btnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnyOfficeAction.loginVpn(LoginActivity.this,exceptionHandlers,userName,passsword);
                dialog.dismiss();
            }
        });
        Button cancel_btnButton = (Button) contextView.findViewById(R.id.anyoffice_cancle_btn);
        cancel_btnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
        dialog.show();
    }
    
    /**
     * Shows message in a full-width dialog whose only button closes it.
     */
    public void showDialog(Context context, String message, int layout, final View view) {
        final ClouddriveDialog dialog = new ClouddriveDialog(context, R.style.dialog_upload, layout);
        dialog.setCanceledOnTouchOutside(true);
        WindowManager wm = getWindowManager();
        Display d = wm.getDefaultDisplay();
        dialog.setWidth(d.getWidth());
        dialog.setPosition(1, 16);
        View contextView = dialog.getConventView();
        TextView info = (TextView) contextView.findViewById(R.id.infomations);
        Button confirm_btnButton = (Button) contextView.findViewById(R.id.confirm_btn);
        confirm_btnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        info.setText(message);
        dialog.show();
    }

    /**
     * 保存登陆信息
     * @param editor
     */
    public void saveLoginInfo(SharedPreferences.Editor editor) {
        // The login values are written by PublicTools itself; the editor only adds LOGINSTATE = 1
        // and commits.
        PublicTools.setLoginUserName(LoginActivity.this, userName_et.getText().toString().trim());
        PublicTools.setLoginUserPassFail(LoginActivity.this, userPassword_et.getText().toString().trim());
        editor.putInt("LOGINSTATE", 1);
        editor.commit();
    }

    @Override
    protected void onDestroy() {
        LogUtil.i(TAG, "onDestroy()");
        SharedPreferences settings = getSharedPreferences("settings", Context.MODE_APPEND);
        SharedPreferences.Editor editor = settings.edit();
        editor.commit();
        if (mServiceConnection != null) {
            // mServiceConnection is set at field creation and never reassigned, so this releases
            // the binding made in onCreate.
            unbindService(mServiceConnection);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        LogUtil.i(TAG, "onPause()");
        SharedPreferences settings = getSharedPreferences("settings", Context.MODE_APPEND);
        SharedPreferences.Editor editor = settings.edit();
        // Records, in milliseconds since the epoch, when the screen was last left.
        editor.putLong("RECORDTIME", System.currentTimeMillis());
        editor.commit();
        super.onPause();
    }

    /**
     * 定义焦点监听 监听输入框的焦点变化
     */
    private View.OnFocusChangeListener changeListenerUsername = new View.OnFocusChangeListener() {
        // Hides the hint while the field has focus by storing it in the view tag, and puts it back
        // on blur. Restoring needs a tag set by an earlier focus gain, and the field must have a
        // non-null hint.
        public void onFocusChange(View v, boolean hasFocus) {
            EditText tempEditText = (EditText) v;
            if (hasFocus) {
                String hint = tempEditText.getHint().toString();
                tempEditText.setTag(hint);
                tempEditText.setHint("");
            } else {
                tempEditText.setHint(tempEditText.getTag().toString());
            }
        }
    };

    /**
     * Same hint hiding as changeListenerUsername, for the password field.
     */
    private View.OnFocusChangeListener changeListenerPassword = new View.OnFocusChangeListener() {
        public void onFocusChange(View v, boolean hasFocus) {
            EditText tempEditText = (EditText) v;
            if (hasFocus) {
                String hint = tempEditText.getHint().toString();
                tempEditText.setTag(hint);
                tempEditText.setHint("");
            } else {
                tempEditText.setHint(tempEditText.getTag().toString());
            }
        }
    };

    /**
     * 定义监听 密码明文与暗文状态的图片按钮
     *
     */
    private class PassOnAndOffListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Holding the button shows the password as plain text; releasing it masks the password
            // again.
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                userPassword_et.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                break;

            case MotionEvent.ACTION_UP:
                userPassword_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;

            default:
                break;
            }
            // Returning false leaves the touch unconsumed, so the button's own press handling
            // still runs.
            return false;
        }
    }

    /**
     * Returns true only for an empty field; spaces count as content.
     */
    private boolean editTextIsNull(EditText editText) {
        String editTextStr = editText.getText().toString();
        if ("".equals(editTextStr) || editTextStr.length() == 0) {
            return true;
        } else {
            return false;
        }
    }

    private void initWindowParam() {

        WindowManager wm = getWindowManager();
        Display d = wm.getDefaultDisplay();
        // 获取屏幕宽、高用
        mWindowWidth = d.getWidth();
        // Display.getWidth and getHeight give sizes in pixels.
        mWindowHeight = d.getHeight();
    }
    
    private void initView() {
        // 1. onebox名称移动动画
        View oneboxLabel = findViewById(R.id.iv_onebox_label);
        oneboxTxt = (ImageView) findViewById(R.id.iv_onebox_txt);
        mIvWelcome = (ImageView) findViewById(R.id.iv_welcome);
        mIvWelcome.setVisibility(View.INVISIBLE);
        mLayoutInput = findViewById(R.id.layout_username_and_pass);
        mTvDesign = findViewById(R.id.tv_design);
        
        // The logo moves up by a quarter of the screen height plus 15 px. For example, a height of
        // 1920 gives a target of -(480 + 15) = -495.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(oneboxLabel, "translationY", new float[]{0.5f,
                -(mWindowHeight / 4 + 15)});

        // Both scale axes pulse to 1.1 and settle at 0.85. The set plays move and scale together
        // over 2000 ms.
        ObjectAnimator anim = ObjectAnimator.ofFloat(oneboxLabel, "scaleX", new float[]{1.0f, 1.1f, 1.0f, 0.85f});
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(oneboxLabel, "scaleY", new float[]{1.0f, 1.1f, 1.0f, 0.85f});
        AnimatorSet set = new AnimatorSet();
        set.play(animator1).with(anim).with(anim1);
        set.setDuration(2000);
        set.start();

        // 2. 文本框动画

        AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
        // The input area fades in over 1500 ms after an 800 ms delay. setFillAfter keeps it fully
        // opaque when the fade ends.
        alphaAnim.setFillAfter(true);
        alphaAnim.setDuration(1500);
        alphaAnim.setStartOffset(800);
        mLayoutInput.setAnimation(alphaAnim);
    }

    @Override
    protected void onResume() {

        // Picks the welcome image for the current locale each time the screen resumes.
        if(PublicTools.isLocaleLanguageCN()){
            mIvWelcome.setImageResource(R.mipmap.welcome);
        }else{
            mIvWelcome.setImageResource(R.mipmap.welcome_b);
        }

        login_userpass_cb.setText(R.string.login_auto);
        super.onResume();
    }


    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child view consumes hide the soft keyboard.
        PublicTools.hideSoftInput(inputManager, userName_et);
        return super.onTouchEvent(event);
    }
}
