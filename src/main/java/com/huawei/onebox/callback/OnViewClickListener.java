package com.huawei.onebox.callback;

import android.view.View;

/**
 * Generic so each list can pass its own item type along with the view.
 */
public interface OnViewClickListener<Data> {
    /**
     * 响应View点击事件
     * @param view View
     * @param model Data
     */
    void onViewClick(View view, Data model);
}
