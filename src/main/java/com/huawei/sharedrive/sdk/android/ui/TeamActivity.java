/*
 * Drives a test screen for the team-space and folder APIs. Stored server settings configure the
 * client URLs, and a login fills in the token and user id that the later calls need. Each network
 * action runs as a Runnable on a new thread. The team-space runnables report back through sendInfo
 * or showExceptionInfo, which post a Message to MyHandler on the UI thread: what 1 puts the
 * result's text into tv_content and what 2 shows a toast. Until LoginV2Thread succeeds,
 * authorization and owerid stay null, so login has to run before the team-space calls.
 */
package com.huawei.sharedrive.sdk.android.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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
import com.huawei.sharedrive.sdk.android.modelV2.request.AllTeamSpaceRequest;
import com.huawei.sharedrive.sdk.android.modelV2.request.CreateTeamSpaceRequest;
import com.huawei.sharedrive.sdk.android.modelV2.request.FolderListRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.GetTeamSpaceRequest;
import com.huawei.sharedrive.sdk.android.modelV2.request.MyTeamSpaceRequest;
import com.huawei.sharedrive.sdk.android.modelV2.request.Order;
import com.huawei.sharedrive.sdk.android.modelV2.request.TeamSpaceAddMemberRequest;
import com.huawei.sharedrive.sdk.android.modelV2.request.TeamSpaceMemberListRequest;
import com.huawei.sharedrive.sdk.android.modelV2.request.TeamSpaceMemberMessageRequest;
import com.huawei.sharedrive.sdk.android.modelV2.request.UpdataTeamSpaceMemberRequest;
import com.huawei.sharedrive.sdk.android.modelV2.request.UpdataTeamSpaceRequest;
import com.huawei.sharedrive.sdk.android.modelV2.request.UserRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FileInfoResponseV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FolderListResponseV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FolderResponse;
import com.huawei.sharedrive.sdk.android.modelV2.response.TeamSpaceEntity;
import com.huawei.sharedrive.sdk.android.modelV2.response.TeamSpaceListResourse;
import com.huawei.sharedrive.sdk.android.modelV2.response.TeamSpaceMemberListResourse;
import com.huawei.sharedrive.sdk.android.modelV2.response.TeamSpaceMemberShipsEntity;
import com.huawei.sharedrive.sdk.android.modelV2.response.UserResponseV2;
import com.huawei.sharedrive.sdk.android.service.CommonClient;
import com.huawei.sharedrive.sdk.android.serviceV2.FolderClientV2;
import com.huawei.sharedrive.sdk.android.serviceV2.TeamClient;
import com.huawei.sharedrive.sdk.android.serviceV2.UserClientV2;

import java.util.ArrayList;
import java.util.List;

public class TeamActivity extends Activity {

    /**
     * Log tag used by showExceptionInfo when it logs an error string.
     */
    private final static String TAG = "TeamActivity";
    /**
     * Created in onCreate; worker runnables post results to it through sendInfo and
     * showExceptionInfo.
     */
    private Handler handler = null;
    private SharedPreferences preferences;
    /**
     * Session token set by a successful LoginV2Thread; every TeamClient call and the folder
     * listing pass it, and it is null before login.
     */
    private String authorization;
    private String refreshToken;
    private String password;
    private String address;
    private TextView tv_content;
    /**
     * Cloud user id from the login response, sent as the user id by MyTeamSpaceListThread.
     */
    private String owerid;
    /**
     * The last login response; sendInfo receives it, so its toString text fills tv_content.
     */
    private UserResponseV2 userResponseV2;
    private String username;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_space);

        // Reads the same "config" keys that the server dialog writes, so settings saved there are
        // picked up on the next onCreate.
        preferences = getSharedPreferences("config", Context.MODE_PRIVATE);
        username = preferences.getString("username", null);
        password = preferences.getString("password", null);
        String UFMUrl = preferences.getString("address", null);

        // The UAM base is derived from the stored address by appending a path segment: a saved
        // address A gives A + "/uam", while the UFM URL is A itself.
        com.huawei.sharedrive.sdk.android.serviceV2.CommonClientV2.getInstanceV2().setUAMURL(
                UFMUrl + "/" + "uam");

        com.huawei.sharedrive.sdk.android.serviceV2.CommonClientV2.getInstanceV2().setUFMURL(UFMUrl);
        setTitle("团队空间");

        // Built on the main thread, so the Handler binds to the main Looper and handleMessage may
        // touch views; it must exist before any worker calls sendInfo.
        handler = new MyHandler();
        findViews();
        SDKApplication.getInstance().addActivity(this);
    }

    private void findViews() {
        // Target view for what 1 messages in MyHandler.
        tv_content = (TextView) findViewById(R.id.tv_content);

    }

    /**
     * Each network action starts on its own thread, because Android rejects network I/O on the
     * main thread; results return through the handler.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.test_btn:
                test();
                break;
            case R.id.myteamspacelist_btn:
                Thread myThread1 = new Thread(new MyTeamSpaceListThread());
                myThread1.start();
                break;
            case R.id.teamspacememberlist_btn:
                Thread myThread2 = new Thread(new getTeamSpaceMemberListThread());
                myThread2.start();
                break;
            default:
                break;
        }
    }

    /**
     * Starts the folder listing, which only writes to the log and shows nothing on screen.
     */
    private void test() {
        Thread t = new Thread(new getFileListThread());
        t.start();
    }

    /**
     * Opens a dialog filled with the saved address, user name and password; OK stores the edits
     * and, if an address was given, repoints the clients.
     */
    public void serverAddress(View v) {
        switch (v.getId()) {
            case R.id.btn_server_address:

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("服务器配置");
                View dialogView = LayoutInflater.from(this).inflate(R.layout.server_config, null);
                final EditText et_address = (EditText) dialogView
                        .findViewById(R.id.et_server_address);
                final EditText et_username = (EditText) dialogView.findViewById(R.id.et_username);
                final EditText et_password = (EditText) dialogView.findViewById(R.id.et_password);

                et_address.setText(preferences.getString("address", null));
                et_username.setText(preferences.getString("username", null));
                et_password.setText(preferences.getString("password", null));
                builder.setView(dialogView);

                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Overwrites the fields that LoginV2Thread reads, so the next login uses
                        // these values even before preferences are reread.
                        address = et_address.getText().toString();
                        username = et_username.getText().toString();
                        password = et_password.getText().toString();

                        // Values are saved before any check, so empty entries are stored as well.
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("address", address);
                        editor.putString("username", username);
                        editor.putString("password", password);
                        // 提交
                        editor.commit();
                        // The three checks are independent, so several toasts can appear in turn
                        // for one submit.
                        if (TextUtils.isEmpty(username)) {
                            Toast.makeText(TeamActivity.this, "用户名不能为空", Toast.LENGTH_LONG)
                                    .show();
                        }
                        if (TextUtils.isEmpty(password)) {
                            Toast.makeText(TeamActivity.this, "密码不能为空", Toast.LENGTH_LONG)
                                    .show();
                        }
                        // Only an empty address stops the URL update; an empty user name or
                        // password still lets the URLs change.
                        if (TextUtils.isEmpty(address)) {
                            Toast.makeText(TeamActivity.this, "服务器地址不能为空", Toast.LENGTH_LONG)
                                    .show();
                        } else {
                            // Unlike onCreate, this also sets the service URL of the older
                            // CommonClient, then derives the UAM and UFM URLs in the same way.
                            CommonClient.getInstance().setServiceURL(address);
                            com.huawei.sharedrive.sdk.android.serviceV2.CommonClientV2.getInstanceV2().setUAMURL(
                                    address + "/" + "uam");
                            com.huawei.sharedrive.sdk.android.serviceV2.CommonClientV2.getInstanceV2().setUFMURL(address);
                        }

                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                break;
            default:
                break;
        }

    }

    /**
     * Login runs off the main thread; its outcome arrives as a handler message.
     */
    public void login(View v) {
        new Thread(new LoginV2Thread()).start();
    }

    /**
     * 用户登录V2版本
     */
    private class LoginV2Thread implements Runnable {

        /**
         * Obtained when the runnable is created, which is on the main thread in login.
         */
        UserClientV2 client = UserClientV2.getInstance();

        @Override
        public void run() {
            UserRequestV2 request = new UserRequestV2();
            // Uses the user name and password fields as they stand, whether loaded in onCreate or
            // set by the dialog.
            request.setLoginName(username);
            request.setPassword(password);
            // Fixed device description sent with every login.
            request.setDeviceSN("138888899819589");
            request.setDeviceOS("MIUI 2.3.5");
            request.setDeviceName("xiaomi-one");
            request.setDeviceAgent("V1.1");
            try {
                // The id and both tokens are copied only after loginV2 returns; on a
                // ClientException the earlier values stay and the error goes to a toast.
                userResponseV2 = client.loginV2(request);
                owerid = userResponseV2.getCloudUserId();
                authorization = userResponseV2.getToken();
                refreshToken = userResponseV2.getRefreshToken();
                sendInfo(userResponseV2);
            } catch (ClientException e) {
                showExceptionInfo(e);
            }

        }
    }

    /**
     * Wraps a result for the UI thread: a non-null object becomes a what 1 message, and null
     * becomes a what 2 message with a fixed error text.
     */
    private void sendInfo(Object object) {
        if (object != null) {
            Message message = Message.obtain();
            message.what = 1;
            message.obj = object;
            handler.sendMessage(message);
        } else {
            Message message = Message.obtain();
            message.what = 2;
            String err = "服务器出错，或者JACKSON解析出错";
            message.obj = err;
            handler.sendMessage(message);
        }

    }

    private void showExceptionInfo(Exception e) {
        // Falls back to toString when the exception has no message, so the toast shows at least
        // the exception class name.
        String error = e.getMessage() != null ? e.getMessage() : e.toString();
        Message message = Message.obtain();
        message.what = 2;
        message.obj = error;
        handler.sendMessage(message);
        Log.e(TAG, error);
    }

    /**
     * The lint warning is suppressed because this inner Handler holds an implicit reference to the
     * activity.
     */
    @SuppressLint("HandlerLeak")
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Shows the result's toString text in the content view.
                    tv_content.setText(msg.obj.toString());
                    break;
                case 2:
                    // String.valueOf keeps a null obj from throwing and shows the text "null"
                    // instead.
                    Toast.makeText(TeamActivity.this, String.valueOf(msg.obj), Toast.LENGTH_LONG)
                            .show();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 新建团队空间
     */
    private class CreateTeamSpaceThread implements Runnable {

        @Override
        public void run() {
            // Creates a team space with a fixed name and sends the returned entity's text to the
            // content view.
            TeamClient client = TeamClient.getInstance();
            CreateTeamSpaceRequest request = new CreateTeamSpaceRequest();
            request.setName("测试用");
            try {
                Log.i("tester", "create team space");
               TeamSpaceEntity resourse = client.createTeamSpace(authorization, request);
               sendInfo(resourse.toString());
            } catch (ClientException e) {
                showExceptionInfo(e);
            }
        }

    }

    /**
     * 获取所有团队空间列表
     */
    private class AllTeamSpaceListThread implements Runnable {

        @Override
        public void run() {
            TeamClient client = TeamClient.getInstance();
            // Requests all team spaces; the order list passed to the request has no entries.
            AllTeamSpaceRequest request = new AllTeamSpaceRequest();
            Order order = new Order();
            order.setField("createdAt");
            order.setDirection("ASC");
            List<Order> list = new ArrayList<Order>();
            request.setOrder(list);
            try {
               TeamSpaceListResourse resourse = client.getAllTeamSpacesList(authorization, request);
               sendInfo(resourse.toString());
            } catch (ClientException e) {
                showExceptionInfo(e);
            }
        }

    }

    /**
     * 添加团队空间成员
     */
    private class AddTeamSpaceMemberThread implements Runnable {

        @Override
        public void run() {
            TeamClient client = TeamClient.getInstance();
            TeamSpaceAddMemberRequest request = new TeamSpaceAddMemberRequest();
            // Adds one member to a fixed team; the member is built from a fixed id.
            request.setTeamId("230809");
            TeamSpaceAddMemberRequest.Member member = new TeamSpaceAddMemberRequest.Member("2152");
            request.setMember(member);

            try {
            	TeamSpaceMemberShipsEntity resourse = client.addTeamSpaceMember(authorization, request);
            	sendInfo(resourse.toString());
            } catch (ClientException e) {
                showExceptionInfo(e);
            }
        }

    }
    /**
     * 获取我的团队空间
     */
    private class MyTeamSpaceListThread implements Runnable {

        @Override
        public void run() {
            TeamClient client = TeamClient.getInstance();
            MyTeamSpaceRequest request = new MyTeamSpaceRequest();
            // owerid is null until login succeeds.
            request.setUserId(owerid);
            
            try {
            	TeamSpaceMemberListResourse resourse = client.getMyTeamSpacesList(authorization, request);
                sendInfo(resourse.toString());
            } catch (ClientException e) {
                showExceptionInfo(e);
            }
        }

    }    
    /**
     * 获取指定的团队空间信息
     */
    private class GetTeamSpaceMessageThread implements Runnable {

        @Override
        public void run() {
            TeamClient client = TeamClient.getInstance();
            GetTeamSpaceRequest request = new GetTeamSpaceRequest();
            // Fetches one team space by a fixed team id.
            request.setTeamId("104372");
            
            try {
            	TeamSpaceEntity resourse = client.getTeamSpaceMessage(authorization, request);
                sendInfo(resourse.toString());
            } catch (ClientException e) {
                showExceptionInfo(e);
            }
        }

    } 
    /**
     * 描述：获取团队空间成员列表
     */
    private class getTeamSpaceMemberListThread implements Runnable {

        @Override
        public void run() {
        	TeamClient client = TeamClient.getInstance();
            TeamSpaceMemberListRequest request = new TeamSpaceMemberListRequest();
            // Lists the members of the same fixed team that GetTeamSpaceMessageThread reads.
            request.setTeamId("104372");
            
            try {
            	TeamSpaceMemberListResourse resourse = client.getTeamSpaceMemberList(authorization, request);
            	sendInfo(resourse.toString());
            } catch (ClientException e) {
               showExceptionInfo(e);
            }
        }

    } 
    /**
     * 获取团队空间成员信息
     */
    private class getTeamSpaceMemberMessageThread implements Runnable {

        @Override
        public void run() {
            TeamClient client = TeamClient.getInstance();
            TeamSpaceMemberMessageRequest request = new TeamSpaceMemberMessageRequest();
            // A member lookup needs both the team id and the member's id.
            request.setTeamId("230236");
            request.setId("2");
            
            try {
            	TeamSpaceMemberShipsEntity resourse = client.getTeamSpaceMemberMessage(authorization, request);
            	sendInfo(resourse.toString());
            } catch (ClientException e) {
                showExceptionInfo(e);
            }
        }

    }
    /**
     * 更新团队空间成员信息
     */
    private class UpdataTeamSpaceMemberMessageThread implements Runnable {

        @Override
        public void run() {
        	TeamClient client = TeamClient.getInstance();
        	UpdataTeamSpaceMemberRequest request = new UpdataTeamSpaceMemberRequest();        	
        	request.setTeamId("230809");
        	request.setId("6");
        	// Changes the member's role to the string "viewer".
        	request.setRole("viewer");
        	
        	try {
        		TeamSpaceMemberShipsEntity resourse = client.updataTeamSpaceMemberMessage(authorization, request);
        		sendInfo(resourse.toString());
        	} catch (ClientException e) {
        		showExceptionInfo(e);
        	}
        }
        
    }
    /**
     * 删除团队空间成员
     */
    private class deleteTeamSpaceMemberThread implements Runnable {
    	
    	@Override
    	public void run() {
    		TeamClient client = TeamClient.getInstance();
    		// Deletion reuses the member-lookup request type, carrying a team id and member id.
    		TeamSpaceMemberMessageRequest request = new TeamSpaceMemberMessageRequest();
    		request.setTeamId("230809");
    		request.setId("6");
    		
    		try {
    			// The client returns a plain String here, which is shown as is.
    			String resourse = client.deleteTeamSpaceMember(authorization, request);
    			sendInfo(resourse.toString());
    		} catch (ClientException e) {
    			showExceptionInfo(e);
    		}
    	}
    	
    }
    /**
     * 描述：修改团队空间名称、描述
     */
    private class UpdataTeamSpaceThread implements Runnable {
        
        @Override
        public void run() {
        	TeamClient client = TeamClient.getInstance();
        	// Renames the team and sets its description in a single request.
        	UpdataTeamSpaceRequest request = new UpdataTeamSpaceRequest();
        	request.setTeamId("230236");
        	request.setName("changename");
        	request.setDescription("nihao");
        	
        	 try {
             	TeamSpaceEntity resourse = client.updataTeamSpace(authorization, request);
             	sendInfo(resourse.toString());
             } catch (ClientException e) {
                 showExceptionInfo(e);
             }
        }
        
    }
    /**
     * 描述：删除团队空间
     */
    private class DeleteTeamSpaceThread implements Runnable {
        
        @Override
        public void run() {
        	TeamClient client = TeamClient.getInstance();
        	// Deletion reuses the get request type, which carries only the team id.
        	GetTeamSpaceRequest request = new GetTeamSpaceRequest();
        	request.setTeamId("230236");
        	
        	 try {
             	String resourse = client.deleteTeamSpace(authorization, request);
             	sendInfo(resourse.toString());
             } catch (ClientException e) {
                 showExceptionInfo(e);
             }
        }
        
    }
    /**
     * 描述：获取文件列表
     */
    private class getFileListThread implements Runnable {
        
        @Override
        public void run() {
        	// A new FolderClientV2 is built here, not a shared instance, and its call takes the
        	// request first and the token second, the reverse of TeamClient.
        	FolderClientV2 flient = new FolderClientV2();
        	FolderListRequestV2 request = new FolderListRequestV2();
			// Lists a fixed folder under a fixed owner id.
			request.setOwnerID("221311");
			request.setFolderID("32");
			
			try {
				FolderListResponseV2 resourse = flient.getFolderInfoList(request, authorization);
				
				// Logs the total count, then each folder and each file; nothing goes to the
				// handler.
				Log.i("tester", resourse.getTotalCount() + "");
				
				for (FolderResponse folder : resourse.getFolders()) {
					Log.i("tester", folder.toString());
				}
				
				for (FileInfoResponseV2 file : resourse.getFiles()) {
					Log.i("tester", file.toString());
				}
			} catch (ClientException e) {
				// Failures are only printed to the stack trace log; no toast appears.
				e.printStackTrace();
			}
			
			
        }
        
    }
}
