/*
 * Keeps one static list of activities shared by the whole process. addActivity appends without a
 * duplicate check, and nothing here removes entries.
 */
package com.sydenex.qhlibrary.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK 打开的界面
 */
public class ActivityUtils {
    public static List<Activity> activityList = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activityList.add(activity);
    }
}
