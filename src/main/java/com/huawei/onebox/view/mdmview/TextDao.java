/*
 * View with no drawing or state, whose ITextDao and IBaseDao callbacks do nothing.
 */
package com.huawei.onebox.view.mdmview;

import android.content.Context;
import android.view.View;

public class TextDao extends View implements ITextDao, IBaseDao {

    public TextDao(Context context) {
        super(context);
    }

    @Override
    public void onDestory() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onResume() {
    }

}
