package com.huawei.sharedrive.sdk.android.crash;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the activities of the SDK screens. It is a plain singleton, not the Application, so the
 * SDK runs inside any application.
 */
public class SDKApplication {

    private static final SDKApplication INSTANCE = new SDKApplication();

    private final List<Activity> activities = new ArrayList<Activity>();

    private SDKApplication() {
    }

    public static SDKApplication getInstance() {
        return INSTANCE;
    }

    /**
     * Adds the activity; activities finished or destroyed are dropped from the list.
     */
    public synchronized void addActivity(Activity activity) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).isFinishing() || activities.get(i).isDestroyed()) {
                activities.remove(i);
            }
        }
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }
}
