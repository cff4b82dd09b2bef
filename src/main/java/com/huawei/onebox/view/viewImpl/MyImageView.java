package com.huawei.onebox.view.viewImpl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Icon view of the file and picture rows (grid_child_item, uplod_file_listview_item); the
 * adapters tag it with the image path and set the loaded thumbnail on it.
 */
public class MyImageView extends ImageView {

    public MyImageView(Context context) {
        super(context);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
