/*
 * Screen for setting a pattern lock in two steps. The SafeLockView reports each finished pattern
 * into password through PasswordListener, and the OK button drives a two-state flow. A first entry
 * of at least 4 characters becomes oldPassword, and the state moves to the second step. A matching
 * second entry is set on the view through resetPassWord, stores "autoSafetyLock" as true and
 * finishes. The cancel button only clears the drawn pattern.
 */
package com.huawei.onebox;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.huawei.onebox.manager.ActivityTaskManager;
import com.huawei.onebox.view.viewImpl.SafeLockView;

public class SetLoackActivity extends BaseActivity implements View.OnClickListener {

    private String LOG_TAG = "SetLoackActivity";

    private SafeLockView lpwv;

    private String password;

    private String oldPassword;

    private Button tvReset;

    private Button buttonSave;

    private Toast toast;

    /**
     * Starts at FIRST_INPUT_PASSWORD and only ever moves to SECOND_INPUT_PASSWORD. After a
     * mismatch, later entries are still compared with the first pattern.
     */
    private int state = 1;

    private static final int FIRST_INPUT_PASSWORD = 1;

    private static final int SECOND_INPUT_PASSWORD = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.setloack_activity);
        ActivityTaskManager.getInstance().putActivity(LOG_TAG, this);
        lpwv = (SafeLockView) findViewById(R.id.mLocusPassWordView);
        lpwv.setOnCompleteListener(new PasswordListener());
        buttonSave = (Button) findViewById(R.id.lock_password_ok_bt);
        buttonSave.setOnClickListener(this);
        tvReset = (Button) findViewById(R.id.lock_password_cancel_bt);
        tvReset.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.lock_password_cancel_bt:
            lpwv.clearPassword();
            break;
        case R.id.lock_password_ok_bt:
            // Covers pressing OK before any pattern has been completed, or just after password was
            // reset to null.
            if (password == null || password.equals("")) {
                lpwv.clearPassword();
                showToast("password can't empty,please input");
                break;
            }
            // Length of the string reported by the view. For example, a 3-character entry is
            // rejected and cleared, and the state does not change.
            if (password.length() >= 4) {
                if (state == FIRST_INPUT_PASSWORD) {
                    oldPassword = password;
                    // Cleared so that pressing OK again without drawing hits the empty check,
                    // rather than comparing the first pattern with itself.
                    password = null;
                    state = SECOND_INPUT_PASSWORD;
                    lpwv.clearPassword();
                    showToast("success,please input again");
                } else if (state == SECOND_INPUT_PASSWORD) {
                    if (oldPassword.equals(password)) {
                        lpwv.resetPassWord(password);
                        showToast("set success,please remember password");

                        lpwv.clearPassword();
                        getApplicationContext();
                        SharedPreferences sp = getSharedPreferences("settings", Activity.MODE_APPEND);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putBoolean("autoSafetyLock", true);
                        editor.commit();
                        finish();
                    } else {
                        // On a mismatch password is kept and the view is told to mark the error,
                        // so pressing OK again repeats the same comparison.
                        showToast("input error,please input again!");
                        lpwv.markError(2000);
                    }
                }
            } else {
                showToast("password can't less than 4 point");
                password = null;
                lpwv.clearPassword();
            }

            break;
        }
    }

    private void showToast(CharSequence message) {
        // A single Toast is reused, so a new message replaces the text shown instead of queueing
        // another toast.
        if (null == toast) {
            toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        } else {
            toast.setText(message);
        }
        toast.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private class PasswordListener implements SafeLockView.OnCompleteListener {

        @Override
        public void onComplete(String mPassword) {
            // Overwritten on each completed pattern, so OK always checks the most recent one.
            password = mPassword;
        }

    }

}
