/*
 * Tracks whether the app is in the foreground by counting started activities through lifecycle
 * callbacks, and tells registered listeners only when that state flips. Tracking starts only after
 * register receives the Application; listeners may be added before or after that. Starts raise
 * startedCount and stops lower it. A stop caused by a configuration change is recorded in
 * configChangeCount instead, so the matching restart is not counted. Any resume reports
 * foreground, and background is reported when the started count falls to zero or below.
 */
package com.calvenia.core.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.concurrent.CopyOnWriteArrayList;

public class AppUtils {

    /**
     * 监听器
     */
    public interface Listener {

        /**
         * 切换到前台
         *
         * @param activity 当前 Activity
         */
        void onForeground(Activity activity);

        /**
         * 切换到后台
         */
        void onBackground();
    }

    /**
     * 单例
     */
    public static AppUtils instance;

    /**
     * Lazily creates one shared instance; every static entry point goes through here, so all of
     * them share the same counters and listener list.
     */
    public static AppUtils getInstance() {
        if (instance == null) {
            instance = new AppUtils();
        }
        return instance;
    }

    /**
     * 注册一个监听接口
     */
    public static void addListener(Listener listener) {
        // CopyOnWriteArrayList lets this add run during a dispatch, which then iterates its
        // earlier snapshot; adding the same listener twice notifies it twice.
        getInstance().listeners.add(listener);
    }

    public static void register(Application application) {

        AppUtils utils = getInstance();

        // Each call adds another callback over the same shared state, so registering twice would
        // count every start and stop twice.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // 配置变更导致的重启不计入启动数
                if (utils.configChangeCount < 0) {
                    ++utils.configChangeCount;
                } else {
                    ++utils.startedCount;
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // A resume while the app is already in the foreground is filtered out by the
                // stored flag, so moving between activities fires nothing.
                dispatchForegroundChange(utils, activity, true);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Example: rotation stops activity A while it changes configuration, so
                // configChangeCount goes from 0 to -1 and startedCount stays at 1. The new
                // instance's start restores the count to 0, and no background event fires.
                if (activity.isChangingConfigurations()) {
                    --utils.configChangeCount;
                } else if (--utils.startedCount <= 0) {
                    dispatchForegroundChange(utils, activity, false);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public boolean foreground = false;

    /**
     * Starts minus stops of activities that are not changing configuration.
     */
    public int startedCount = 0;

    /**
     * Never positive: lowered once for each configuration-change stop and raised back by the
     * following start.
     */
    public int configChangeCount = 0;

    public final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

    public static void dispatchForegroundChange(
            AppUtils utils,
            Activity activity,
            boolean foreground) {

        CopyOnWriteArrayList<Listener> listeners = utils.listeners;

        // Listeners hear only transitions; an initial background report does nothing, since the
        // flag starts false.
        if (utils.foreground != foreground) {

            utils.foreground = foreground;

            // The flag changes even with no listeners, so a listener added later gets no event for
            // the current state until the next transition.
            if (!listeners.isEmpty()) {
                for (Listener listener : listeners) {
                    if (foreground) {
                        listener.onForeground(activity);
                    } else {
                        listener.onBackground();
                    }
                }
            }
        }
    }
}
