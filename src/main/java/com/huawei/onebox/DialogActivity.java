/*
 * Shows a screen with two buttons: one opens the system Wi-Fi settings, and the other asks
 * WifiController for the network status, shows a network-problem toast when that status is 0, and
 * closes the screen. The current instance is published in the static field dialogActivity on
 * creation and cleared on destruction.
 */
package com.huawei.onebox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.huawei.onebox.network.WifiController;

public class DialogActivity extends Activity
{
    private Button dialogactivitySite;
    
    private Button dialogactivityClean;
    
    /**
     * Holds the most recently created instance until it is destroyed. Because the field is public, other classes can
     * reach it.
     */
    public static DialogActivity dialogActivity = null;
    
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialogactivity);
        
        dialogActivity = this;
        
        dialogactivitySite = (Button)findViewById(R.id.dialogactivity_site);
        dialogactivityClean = (Button)findViewById(R.id.dialogactivity_clean);
        
        dialogactivityClean.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View arg0)
            {
                WifiController wifiController = new WifiController(DialogActivity.this);
                
                // A status other than 0 closes the screen without a toast; the screen finishes
                // either way.
                int status = wifiController.getNetWord();
                
                if (status == 0)
                {
                    Toast.makeText(DialogActivity.this, R.string.network_problem, Toast.LENGTH_SHORT).show();
                }
                DialogActivity.this.finish();
            }
        });
        
        dialogactivitySite.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View arg0)
            {
                // This screen is not finished here, so it stays behind the settings screen and the
                // user returns to it afterwards.
                Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
            }
        });
    }
    
    @Override
    protected void onDestroy()
    {
        // The field is cleared only if it still points to this instance, so destroying an older
        // instance after a newer one was created does not erase the newer reference.
        if (dialogActivity == this)
        {
            dialogActivity = null;
        }
        super.onDestroy();
    }
}
