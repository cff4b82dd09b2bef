/*
 * Declares what a pull-down header view must offer to a pull-to-refresh container: visibility
 * switches for its indicators, tip and update text, animation control, switching among the state
 * codes below, and access to its height and root view.
 */
package com.huawei.onebox.view.pulltorefresh;

import android.view.View;
import android.view.animation.Animation;

public interface IPullDownElastic {
    public void showProgressBar(int visibility);

    public void setTips(String s);

    public void startAnimation(Animation animation);

    public void clearAnimation();

    public void showArrow(int visibility);

    public void changeElasticState(int state, boolean animFlag);

    public int getElasticHeight();

    public void setLastUpdateText(String lastUpdateText);

    public void showLastUpdate(int visibility);

    public View getElasticLayout();

    /**
     * State codes passed to changeElasticState, numbered 0 to 3.
     */
    public static final int RELEASE_To_REFRESH = 0;
    public static final int PULL_To_REFRESH = 1;
    public static final int REFRESHING = 2;
    public static final int DONE = 3;
}
