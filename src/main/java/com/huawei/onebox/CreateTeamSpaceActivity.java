/*
 * Lets the user name and create a team space. Tapping OK checks the entered name with
 * NameUtils.isValidFileName. A valid name is trimmed, placed in a CreateTeamSpaceRequest with a
 * member limit of 1000, and handed to TeamSpaceAction together with the handler; an invalid name
 * only shows a toast. The handler closes the screen with result CREATE_TEAM_SPACE_SUCCESS once it
 * receives the success message, while the back view closes it without setting a result.
 */
package com.huawei.onebox;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.onebox.actions.TeamSpaceAction;
import com.huawei.onebox.constant.MessageCode;
import com.huawei.onebox.util.NameUtils;
import com.huawei.sharedrive.sdk.android.modelV2.request.CreateTeamSpaceRequest;

public class CreateTeamSpaceActivity extends Activity {
    private View ll_back;
    private TextView tv_ok;
    private EditText et_team_space_name;

    /**
     * Only message TEAMSPACE_SUCCESS_AND_REFRESH closes the screen. Any other value is ignored and
     * the screen stays open.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == MessageCode.TEAMSPACE_SUCCESS_AND_REFRESH){
                // The result code is set before finish so the caller receives
                // CREATE_TEAM_SPACE_SUCCESS.
                setResult(MessageCode.CREATE_TEAM_SPACE_SUCCESS);

                CreateTeamSpaceActivity.this.finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must be called before setContentView, otherwise Android throws an
        // exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_create_team_space);

        init();
    }
    private void init(){
        ll_back = findViewById(R.id.ll_back);
        tv_ok = (TextView)findViewById(R.id.tv_ok);
        et_team_space_name = (EditText) findViewById(R.id.et_team_space_name);

        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No result is set on this path, so the caller gets RESULT_CANCELED.
                CreateTeamSpaceActivity.this.finish();
            }
        });

        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check runs on the untrimmed text while the request gets the trimmed text, so
                // a name like " docs " is validated with its spaces and sent as "docs".
                if(NameUtils.isValidFileName(et_team_space_name.getText().toString())){
                    CreateTeamSpaceRequest request = new CreateTeamSpaceRequest();

                    request.setName(et_team_space_name.getText().toString().trim());
                    request.setMaxMembers(1000);

                    // A new TeamSpaceAction is made on each tap, and nothing here stops a second
                    // tap from calling createTeamSpaceFromServer again while the first call is
                    // pending.
                    TeamSpaceAction action = new TeamSpaceAction();
                    action.createTeamSpaceFromServer(CreateTeamSpaceActivity.this,request,handler,0);
                }else{
                    Toast.makeText(CreateTeamSpaceActivity.this,
                            CreateTeamSpaceActivity.this.getString(R.string.allfile_file_name_not_standard),
                            Toast.LENGTH_SHORT).show();
                }


            }
        });
    }


}
