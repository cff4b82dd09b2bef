/*
 * Shows the first welcome page: it inflates its layout and sets the image background from
 * PublicTools.isLocaleLanguageCN(), using the Chinese picture when it returns true and the English
 * one otherwise.
 */
package com.huawei.onebox.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.huawei.onebox.R;
import com.huawei.onebox.util.PublicTools;

public class WelcomePageA extends Fragment {
    private RelativeLayout pageLayout;

    private ImageView image;

    private LayoutInflater layoutInflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Kept so that initialize can inflate the page; inflating with a null parent drops the
        // root's layout params.
        layoutInflater = inflater;
        initialize();
        return pageLayout;
    }

    private void initialize() {
        pageLayout = (RelativeLayout) layoutInflater.inflate(R.layout.welcome_page_a_layout, null);
        image = (ImageView) pageLayout.findViewById(R.id.welcome_page_image_a);
        initData();
    }

    private void initData() {
        // The locale check runs once, when the view is created, so a language change shows only
        // after the view is rebuilt.
        if (PublicTools.isLocaleLanguageCN()) {
            image.setBackgroundResource(R.mipmap.welcome_page_bg_a);
        } else {
            image.setBackgroundResource(R.mipmap.welcome_page_bg_a_en);
        }
    }
}
