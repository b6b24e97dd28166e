package cn.calberia.CalbeRiaSeller.util;

import android.app.Activity;

import java.util.Stack;

/**
 * The app's own stack of open activities: each screen pushes itself in onCreate and pops itself
 * in onDestroy; popAllActivity finishes every one (exit, logout).
 */
public class ActivityManager {

    private static final ActivityManager instance = new ActivityManager();
    private final Stack<Activity> activityStack = new Stack<Activity>();

    private ActivityManager() {
    }

    public static ActivityManager getInstance() {
        return instance;
    }

    public void pushActivity(Activity activity) {
        activityStack.push(activity);
    }

    public void popActivity(Activity activity) {
        activityStack.remove(activity);
    }

    public void popAllActivity() {
        while (!activityStack.isEmpty()) {
            activityStack.pop().finish();
        }
    }
}
