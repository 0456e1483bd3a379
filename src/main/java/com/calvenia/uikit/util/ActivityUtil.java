package com.calvenia.uikit.util;

import android.app.Activity;

import androidx.core.util.Consumer;

import com.blankj.utilcode.util.ActivityUtils;
import com.calvenia.core.utils.AppUtils;

import io.reactivex.SingleEmitter;

/**
 * 界面的辅助功能类
 */
public class ActivityUtil {
    public interface Task<T extends Runnable> {
        /**
         * Shows the task's UI on the activity; the callback hears when it is over. The returned
         * runnable takes the UI down.
         */
        T showDialog(Activity activity, ReloadCallback callback);
    }

    /**
     * Shows the task once an activity is ready. The emitter succeeds when the task's callback is
     * called; disposing it takes the UI down on the main thread.
     */
    public static void showWhenActivityReady(Task<?> task, SingleEmitter<Object> emitter) {
        runWhenActivityReady(activity -> {
            Runnable dismiss = task.showDialog(activity, new ReloadCallback(emitter, 0));
            emitter.setDisposable(new MainThreadDismissDisposable(dismiss));
        });
    }

    /**
     * 在UI创建完成后执行回调函数
     * 将会在前台activity非空的时候立即被执行
     */
    public static void runWhenActivityReady(Consumer<Activity> callback) {
        // The callback runs at once, on the caller's thread, only if the app is foreground and a
        // top activity exists.
        if(AppUtils.getInstance().foreground) {
            Activity activity = ActivityUtils.getTopActivity();
            if(activity != null) {
                callback.accept(activity);
                return;
            }
        }
        // Otherwise the callback waits for the next foreground transition, including when
        // foreground has no top activity.
        AppUtils.addListener(new ActivityReadyListener(callback));
    }
}
