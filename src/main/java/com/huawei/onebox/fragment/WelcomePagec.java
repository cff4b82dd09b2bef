/*
 * Shows one welcome page whose background image follows the device language and whose button
 * leaves the welcome flow. A click stores the app's version code under VERSIONCODE in the
 * "settings" preferences, then starts the next activity and finishes the host with a slide
 * animation. Which activity opens depends on the button flag from the arguments and, when that
 * flag is false, on the stored AUTOLOGIN value.
 */
package com.huawei.onebox.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.huawei.onebox.DisplayActivity;
import com.huawei.onebox.LoginWaitActivity;
import com.huawei.onebox.R;
import com.huawei.onebox.util.PublicTools;

/**
 * The button flag is kept in the arguments, so a page that the framework makes again through the
 * no-argument constructor keeps it. Lint's check against a constructor with arguments is
 * suppressed.
 */
@SuppressLint("ValidFragment")
public class WelcomePagec extends Fragment implements OnClickListener
{
    /**
     * When true, a click goes to LoginWaitActivity whatever AUTOLOGIN holds; onCreateView reloads
     * it from the arguments.
     */
    private boolean isWelcomeButton;

    private Intent intent = null;

    private RelativeLayout pageLayout;

    private ImageView image;

    private Button startButton;

    private LayoutInflater layoutInflater;

    public WelcomePagec()
    {
    }

    public WelcomePagec(boolean isButton)
    {
        this.isWelcomeButton = isButton;
        Bundle arguments = new Bundle();
        arguments.putBoolean("isWelcomeButton", isButton);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        layoutInflater = inflater;
        // Read back from the arguments rather than trusting the field, because a recreated page
        // only has its arguments; this needs getArguments to return a non-null bundle.
        isWelcomeButton = getArguments().getBoolean("isWelcomeButton");

        initialize();
        return pageLayout;
    }

    private void initialize()
    {
        // Inflated with a null parent, so the view is not attached here; the framework adds the
        // returned layout to the container.
        pageLayout = (RelativeLayout) layoutInflater.inflate(
                R.layout.welcome_page_c_layout,
                null);

        image = (ImageView) pageLayout.findViewById(R.id.welcome_page_image_c);

        startButton = (Button) pageLayout.findViewById(R.id.welcome_page_button_c);

        startButton.setOnClickListener(this);
        // Runs after the image view is looked up, which initData depends on.
        initData();
    }

    private void initData() {

        if (PublicTools.isLocaleLanguageCN()) {
            image.setBackgroundResource(R.mipmap.welcome_page_bg_c);
        } else {
            image.setBackgroundResource(R.mipmap.welcome_page_bg_c_en);
        }
    }

    private void startProgram()
    {
        if (intent != null)
        {
            intent = null;
        }
        //获取软件版本号
        final int VERSION_CODE = PublicTools.getVersionCode(getActivity());
        SharedPreferences settings = getActivity().getSharedPreferences(
                "settings", Context.MODE_APPEND);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("VERSIONCODE", VERSION_CODE);
        // commit writes synchronously, so the version is stored before the activity finishes
        // below.
        editor.commit();

        Intent intent = new Intent();
        // Example: flag false and AUTOLOGIN true gives LoginWaitActivity; flag false and AUTOLOGIN
        // never stored defaults to false and gives DisplayActivity.
        if (isWelcomeButton)
        {
            intent.setClass(getActivity(), LoginWaitActivity.class);
        }
        else
        {
            // 取得自动登录状态
            boolean autoLoginFlag = settings.getBoolean("AUTOLOGIN", false);
            if (autoLoginFlag)
            {
                intent.setClass(getActivity(), LoginWaitActivity.class);
            }
            else
            {
                intent.setClass(getActivity(), DisplayActivity.class);
            }
        }
        getActivity().startActivity(intent);
        getActivity().finish();
        // Called after startActivity and finish so the slide animations replace the default
        // transition.
        getActivity().overridePendingTransition(R.anim.slide_in_from_right,
                R.anim.slide_out_to_left);
    }

    @Override
    public void onClick(View v)
    {
        if (v.equals(startButton)) {
            startProgram();
        }
    }
}
