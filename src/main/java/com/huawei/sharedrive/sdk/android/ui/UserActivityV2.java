/*
 * A screen for trying out the V2 user-account calls. Credentials come from the shared "config"
 * preferences or from the server dialog. Login stores the response and its tokens in fields, and
 * the other calls read those fields, so login has to run first. Work runs on background threads,
 * as anonymous threads or the Runnable classes. Results go through sendInfo or showExceptionInfo
 * to a Handler that writes them into tv_content. Message code 1 carries a result and code 2
 * carries error text.
 */
package com.huawei.sharedrive.sdk.android.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.sharedrive.R;
import com.huawei.sharedrive.sdk.android.crash.SDKApplication;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.modelV2.request.UserRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.RefreshToken;
import com.huawei.sharedrive.sdk.android.modelV2.response.ServerUrlV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.UserResponseV2;
import com.huawei.sharedrive.sdk.android.service.CommonClient;
import com.huawei.sharedrive.sdk.android.serviceV2.CommonClientV2;
import com.huawei.sharedrive.sdk.android.serviceV2.UserClientV2;

public class UserActivityV2 extends Activity
{
    private static final String TAG = "UserActivityV2";
    
    private Handler handler = null;
    
    private SharedPreferences preferences;
    
    private TextView tv_content;
    private String username, password, address;
    /**
     * The full response of the last successful login. Its id and tokens are copied into the fields
     * below.
     */
    private UserResponseV2 userResponseV2;
    private String owerid;
    private String authorization;
    private String refreshToken;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_userlient_v2);
        this.handler = new MyHandler();
        this.preferences = this.getSharedPreferences("config", MODE_PRIVATE);
        // Username and password are loaded at start, so login works without opening the dialog.
        // Address is not loaded and stays null until the dialog's OK button sets it.
        this.username = this.preferences.getString("username", null);
        this.password = this.preferences.getString("password", null);
        this.findViews();
        // 保存activity
        SDKApplication.getInstance().addActivity(this);
    }
    
    private void findViews()
    {
        this.tv_content = (TextView)this.findViewById(R.id.tv_content);
    }
    
    public void serverAddress(final View v)
    {
        switch (v.getId())
        {
            // Only this button id shows the dialog. Other ids do nothing.
            case R.id.btn_server_address:

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("ServerConfig");

                View ll_config = LayoutInflater.from(this).inflate(R.layout.server_config, null);
                final EditText et_address = (EditText)ll_config.findViewById(R.id.et_server_address);
                final EditText et_username = (EditText)ll_config.findViewById(R.id.et_username);
                final EditText et_password = (EditText)ll_config.findViewById(R.id.et_password);

                /** set text to the edit */
                et_address.setText(this.preferences.getString("address", null));
                et_username.setText(this.preferences.getString("username", null));
                et_password.setText(this.preferences.getString("password", null));

                builder.setView(ll_config);

                builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which)
                    {
                        /** get text from the edit */
                        UserActivityV2.this.address = et_address.getText().toString();
                        UserActivityV2.this.username = et_username.getText().toString();
                        UserActivityV2.this.password = et_password.getText().toString();

                        SharedPreferences.Editor editor = UserActivityV2.this.preferences.edit();

                        // 存放数据
                        editor.putString("address", UserActivityV2.this.address);
                        editor.putString("username", UserActivityV2.this.username);
                        editor.putString("password", UserActivityV2.this.password);
                        // Values are committed before the emptiness checks, so empty input is
                        // saved too.
                        editor.commit();
                        if (TextUtils.isEmpty(UserActivityV2.this.username))
                        {
                            Toast.makeText(UserActivityV2.this, "Name is empty", Toast.LENGTH_LONG).show();
                        }
                        if (TextUtils.isEmpty(UserActivityV2.this.password))
                        {
                            Toast.makeText(UserActivityV2.this, "Password is empty", Toast.LENGTH_LONG).show();
                        }
                        if (TextUtils.isEmpty(UserActivityV2.this.address))
                        {
                            Toast.makeText(UserActivityV2.this, "Server is empty", Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            // Only a non-empty address reaches the service URL. Each empty field
                            // gets its own toast.
                            CommonClient.getInstance().setServiceURL(UserActivityV2.this.address);
                        }
                    }
                });
                builder.create().show();
                break;
            default:
                break;
        }
    }
    
    /**
     * 用户登录
     */
    public void login(final View v)
    {
        // Unlike the first screen, nothing is checked here. LoginV2Thread sends whatever username
        // and password the fields hold.
        new Thread(new LoginV2Thread()).start();
    }
    
    /**
     * 获取url地址
     */
    public void getUam(final View v)
    {
        // "uam" chooses which client URL GetServerUrlThread updates.
        new Thread(new GetServerUrlThread("uam")).start();
    }
    
    /**
     * 更新token
     */
    public void getToken(final View v)
    {
        new Thread()
        {
            @Override
            public void run()
            {
                UserClientV2 userClient = UserClientV2.getInstance();
                try
                {
                    // Both tokens are replaced, so the next refresh uses the new refresh token.
                    RefreshToken response = userClient.refreshToken(UserActivityV2.this.refreshToken);
                    UserActivityV2.this.authorization = response.getToken();
                    UserActivityV2.this.refreshToken = response.getRefreshToken();
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = response;
                    UserActivityV2.this.handler.sendMessage(msg);
                }
                catch (ClientException e)
                {
                    Log.e(UserActivityV2.TAG, String.valueOf(e.getStatusCode()));
                }
            }
        }.start();
    }
    
    /**
     * 退出
     */
    public void logout(final View v)
    {
        new Thread()
        {
            @Override
            public void run()
            {
                UserClientV2 userClient = UserClientV2.getInstance();
                try
                {
                    // The token is deleted on the server with the current access token. A failure
                    // is only logged and not shown.
                    String response = userClient.deleteToken(UserActivityV2.this.authorization);
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = response;
                    UserActivityV2.this.handler.sendMessage(msg);
                }
                catch (ClientException e)
                {
                    Log.e(UserActivityV2.TAG, String.valueOf(e.getStatusCode()));
                }
            }
        }.start();
    }
    
    /**
     * Posts a result for display. A null result posts code 2 with a fixed failure text instead.
     */
    private void sendInfo(final Object response)
    {
        if (response != null)
        {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = response;
            this.handler.sendMessage(msg);
        }
        else
        {
            Message msg = Message.obtain();
            msg.what = 2;
            msg.obj = "Resolve json fail";
            this.handler.sendMessage(msg);
        }
    }
    
    private void showExceptionInfo(final Exception e)
    {
        // Falls back to toString when the exception has no message, so the displayed text is never
        // null.
        String errorInfo = e.getMessage() != null ? e.getMessage() : e.toString();
        Message msg = Message.obtain();
        msg.what = 2;
        msg.obj = errorInfo;
        this.handler.sendMessage(msg);
        Log.e(UserActivityV2.TAG, errorInfo);
    }
    
    // =====================================【以下为线程类】==================================
    
    private class GetServerUrlThread implements Runnable
    {
        /**
         * The client is fetched when the Runnable is constructed on the UI thread, not when it
         * runs.
         */
        UserClientV2 client = UserClientV2.getInstance();
        
        String system;
        
        public GetServerUrlThread(final String system)
        {
            this.system = system;
        }
        
        @Override
        public void run()
        {
            try
            {
                // Uses the access token from login or refresh.
                ServerUrlV2 response = this.client.getServerAddress(UserActivityV2.this.authorization, this.system);
                // "uam" updates the UAM URL and "ufm" the UFM URL. Any other system value stores
                // nothing, but its URL is still displayed.
                if (this.system.equals("uam"))
                {
                    CommonClientV2.getInstanceV2().setUAMURL(response.getServerUrl());
                }
                if (this.system.equals("ufm"))
                {
                    CommonClientV2.getInstanceV2().setUFMURL(response.getServerUrl());
                }
                // A null URL makes sendInfo post the failure text instead of a result.
                UserActivityV2.this.sendInfo(response.getServerUrl());
            }
            catch (ClientException e)
            {
                UserActivityV2.this.showExceptionInfo(e);
            }
        }
    }
    
    private class LoginV2Thread implements Runnable
    {
        UserClientV2 client = UserClientV2.getInstance();
        
        @Override
        public void run()
        {
            // The request is built from the fields at run time. If nothing was ever saved, the
            // username and password are null.
            UserRequestV2 request = new UserRequestV2();
            request.setLoginName(UserActivityV2.this.username);
            request.setPassword(UserActivityV2.this.password);
            // The same fixed device descriptors are sent with every login.
            request.setDeviceSN("138888899819589");
            request.setDeviceOS("MIUI 2.3.5");
            request.setDeviceName("xiaomi-one");
            request.setDeviceAgent("V1.1");
            try
            {
                // The id and both tokens are copied from the response, and getUam, getToken and
                // logout rely on them.
                UserActivityV2.this.userResponseV2 = this.client.loginV2(request);
                UserActivityV2.this.owerid = UserActivityV2.this.userResponseV2.getCloudUserId();
                UserActivityV2.this.authorization = UserActivityV2.this.userResponseV2.getToken();
                UserActivityV2.this.refreshToken = UserActivityV2.this.userResponseV2.getRefreshToken();
                UserActivityV2.this.sendInfo(UserActivityV2.this.userResponseV2);
            }
            catch (ClientException e)
            {
                // Login errors reach the screen as code 2 text through showExceptionInfo.
                UserActivityV2.this.showExceptionInfo(e);
            }
        }
    }
    
    // ==================================【以下为Handler】====================================
    /**
     * 处理线程传过来的消息
     */
    @SuppressLint("HandlerLeak")
    private class MyHandler extends Handler
    {
        @Override
        public void handleMessage(final Message msg)
        {
            // Case 2 uses String.valueOf, which prints "null" rather than failing on a null
            // object. Other codes are ignored.
            switch(msg.what)
            {
                case 1:
                    UserActivityV2.this.tv_content.setText(msg.obj.toString());
                    break;
                case 2:
                    UserActivityV2.this.tv_content.setText(String.valueOf(msg.obj));
                    break;
            }
        }
    }
}
