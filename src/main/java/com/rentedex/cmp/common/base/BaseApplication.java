/*
 * Keeps the list of live activities in creation order by registering lifecycle callbacks in
 * onCreate. Each created activity is appended and each destroyed one is removed, so the last entry
 * is the newest activity still alive. getTopActivity and getSecTopActivity read from the end of
 * that list. The static instance set in onCreate is what the subclasses' getInstance methods
 * return.
 */
package com.rentedex.cmp.common.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The application object's base: keeps the stack of live activities from the lifecycle callbacks.
 * SpeechApp (named in the manifest) extends AppContext, which extends this class, so the three
 * getInstance() methods return the one instance.
 */
public class BaseApplication extends Application {
    protected static BaseApplication instance;
    private final List<Activity> activityStack = new ArrayList<>();

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the callbacks are registered, so subclass code that runs after
        // super.onCreate() can already use getInstance.
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activityStack.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Entries leave only on destroy, not on stop, so a stopped activity stays in the
                // list and the "top" one is the newest alive, not necessarily the one on screen.
                activityStack.remove(activity);
            }
        });
    }

    /** Live activities, oldest first. Callers may remove entries. */
    public List<Activity> getActivityStack() {
        return activityStack;
    }

    public Activity getTopActivity() {
        return activityStack.isEmpty() ? null : activityStack.get(activityStack.size() - 1);
    }

    /**
     * With A created and then B, getTopActivity gives B and this gives A, while a single entry
     * gives null here.
     */
    public Activity getSecTopActivity() {
        return activityStack.size() < 2 ? null : activityStack.get(activityStack.size() - 2);
    }
}
