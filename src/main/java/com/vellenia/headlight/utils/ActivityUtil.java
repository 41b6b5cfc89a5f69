/*
 * Singleton list of activities to finish together: screens add themselves, and AllRemoveActivity
 * finishes each one and empties the list.
 */
package com.vellenia.headlight.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Screens that close together when the light disconnects.
 */
public class ActivityUtil {
    private static ActivityUtil activityUtil;
    /**
     * Holds strong references to the added activities until AllRemoveActivity clears them.
     */
    private final List<Activity> activities = new ArrayList<>();

    public static synchronized ActivityUtil getInstance() {
        if (activityUtil == null) {
            activityUtil = new ActivityUtil();
        }
        return activityUtil;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void AllRemoveActivity() {
        for (Activity activity : activities) {
            activity.finish();
        }
        // Cleared after the loop, so the next batch starts empty.
        activities.clear();
    }
}
