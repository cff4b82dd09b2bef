/*
 * Shows the second welcome page: onCreateView inflates its layout, finds its image and picks the
 * background from PublicTools.isLocaleLanguageCN(), with the Chinese picture when it returns true
 * and the English one otherwise.
 */
package com.huawei.onebox.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.huawei.onebox.R;
import com.huawei.onebox.util.PublicTools;

public class WelcomePageB extends Fragment {

    private RelativeLayout pageLayout;

    private ImageView image;

    private LayoutInflater layoutInflater;

    private Intent intent = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Stored for initialize, which inflates with a null parent, so the root's own layout
        // params are not applied.
        layoutInflater = inflater;
        initialize();
        return pageLayout;
    }

    private void initialize() {
        pageLayout = (RelativeLayout) layoutInflater.inflate(R.layout.welcome_page_b_layout, null);
        image = (ImageView) pageLayout.findViewById(R.id.welcome_page_image_b);
        initData();
    }

    private void initData() {
        // Checked only when the view is built; a later language change takes effect once the view
        // is recreated.
        if (PublicTools.isLocaleLanguageCN()) {
            image.setBackgroundResource(R.mipmap.welcome_page_bg_b);
        } else {
            image.setBackgroundResource(R.mipmap.welcome_page_bg_b_en);
        }
    }

}
