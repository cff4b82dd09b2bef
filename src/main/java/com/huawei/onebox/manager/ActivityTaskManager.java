package com.huawei.onebox.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the open activities by name, so that they can be closed together (on logout, a forced
 * return to the login screen or a restart). An activity puts itself in when created and removes
 * itself when destroyed; a new activity under a name already held replaces the old entry.
 */
public class ActivityTaskManager {
    private static final ActivityTaskManager instance = new ActivityTaskManager();

    private final Map<String, Activity> activities = new LinkedHashMap<String, Activity>();

    private ActivityTaskManager() {
    }

    public static ActivityTaskManager getInstance() {
        return instance;
    }

    public synchronized void putActivity(String name, Activity activity) {
        activities.put(name, activity);
    }

    public synchronized void removeActivity(String name) {
        activities.remove(name);
    }

    public synchronized boolean isEmpty() {
        return activities.isEmpty();
    }

    /**
     * Finishes every activity held and forgets them all.
     */
    public void closeAllActivity() {
        closeAllActivityEnhance(null);
    }

    /**
     * Finishes every activity held except the one put in under keepName, which stays open and
     * stays held.
     */
    public void closeAllActivityEnhance(String keepName) {
        List<Activity> toClose = new ArrayList<Activity>();
        synchronized (this) {
            for (Map.Entry<String, Activity> entry : activities.entrySet()) {
                if (keepName == null || !keepName.equals(entry.getKey())) {
                    toClose.add(entry.getValue());
                }
            }
            activities.values().removeAll(toClose);
        }
        // Finished outside the lock: an activity's onDestroy calls removeActivity.
        for (Activity activity : toClose) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
