/*
 * Focusable popup menu built from the more_popupmenu layout, sized to wrap its content, with a
 * translucent dark background.
 */
package com.huawei.onebox.view.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.huawei.onebox.R;

/**
 * "更多"弹出菜单
 */
public class MoreFragmentWindow extends PopupWindow
{

    @SuppressWarnings("deprecation")
	public MoreFragmentWindow(Activity context)
    {
        super(context);
        // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
        LayoutInflater inflater = (LayoutInflater)context.getSystemService("layout_inflater");
        View mMenuView = inflater.inflate(R.layout.more_popupmenu, null);

        RelativeLayout layout_photo_bakup = (RelativeLayout)mMenuView.findViewById(R.id.layout_photo_bakup);
        layout_photo_bakup.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

            }

        });

        RelativeLayout layout_trans = (RelativeLayout)mMenuView.findViewById(R.id.layout_translate);
        layout_trans.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

            }

        });

        RelativeLayout layout_setting = (RelativeLayout)mMenuView.findViewById(R.id.layout_setting);
        layout_setting.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

            }

        });

        this.setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable lets the popup take key events such as back; with a background set,
        // outside touches dismiss it.
        this.setFocusable(true);
        // ARGB colour: black with alpha 0xb0, that is 176 of 255, so mostly opaque.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);

    }
}
