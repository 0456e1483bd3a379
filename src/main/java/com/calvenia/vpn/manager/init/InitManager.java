/*
 * Runs eight start-up tasks one at a time in a fixed order and tells the attached activity when
 * all of them are done. runTask(i) records i as currentTask and gives that task the current
 * SplashActivity. It passes the shared params map to the task and subscribes to the Single the
 * task returns. The retry runnables given to some tasks call runTask again with currentTask.
 * detachActivity drops the activity, stops observing its lifecycle and lets the running task close
 * its dialogs.
 */
package com.calvenia.vpn.manager.init;

import app.ToastErrorConsumer;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.calvenia.uikit.util.ReloadCallback;
import com.calvenia.vpn.manager.init.tasks.CheckActivateTask;
import com.calvenia.vpn.manager.init.tasks.CheckConfigTask;
import com.calvenia.vpn.manager.init.tasks.CheckLoginTask;
import com.calvenia.vpn.manager.init.tasks.CheckVersionTask;
import com.calvenia.vpn.manager.init.tasks.InstallTask;
import com.calvenia.vpn.manager.init.tasks.MigrationTask;
import com.calvenia.vpn.manager.init.tasks.PrivacyTask;
import com.calvenia.vpn.manager.init.tasks.StatementTask;
import com.calvenia.vpn.manager.init.tasks.Task;
import com.calvenia.vpn.ui.SplashActivity;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.ScopeProvider;
import com.uber.autodispose.SingleSubscribeProxy;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;

import java.util.ArrayList;
import java.util.HashMap;

public class InitManager {

    /**
     * Created lazily by getInstance, so every caller of getInstance shares one task list and one
     * progress state.
     */
    public static InitManager instance;

    /**
     * Filled once in the constructor; an index into this list is what currentTask and runTask use.
     */
    public final ArrayList tasks = new ArrayList();
    public boolean finished = false;
    /**
     * -1 means no task is running, both before the first runTask and after the last one.
     */
    public int currentTask = -1;
    public SplashActivity splashActivity;
    public final HashMap params = new HashMap();

    /**
     * Calls detachActivity when the observed activity is destroyed, so the manager stops holding
     * it and the running task can dismiss its dialogs.
     */
    public final LifecycleObserver lifecycleObserver = new DefaultLifecycleObserver() {
        @Override
        public final void onDestroy(LifecycleOwner owner) {
            detachActivity();
        }
    };

    public InitManager() {
        tasks.add(new PrivacyTask());
        tasks.add(new InstallTask(new NextTaskRunnable(this, 0)));
        tasks.add(new MigrationTask());
        tasks.add(new StatementTask());
        tasks.add(new CheckVersionTask(new NextTaskRunnable(this, 1)));
        tasks.add(new CheckConfigTask(new NextTaskRunnable(this, 2), new ReloadCallback(this, 2)));
        tasks.add(new CheckActivateTask());
        tasks.add(new CheckLoginTask());
    }

    public static InitManager getInstance() {
        if (instance == null) instance = new InitManager();
        return instance;
    }

    public final ComponentActivity detachActivity() {
        SplashActivity scope = splashActivity;
        if (scope != null) {
            SplashActivity activity = splashActivity;
            splashActivity = null;
            activity.getLifecycle().removeObserver(lifecycleObserver);
            // Only an unfinished, running task is detached. runTask sets finished and resets
            // currentTask before calling this at the end of the list, so that path skips the
            // task's detach.
            if (!finished && currentTask != -1) {
                Task task = (Task) tasks.get(currentTask);
                ComponentActivity target = scope;
                task.detach(target);
            }
        }
        return scope;
    }

    public final void runTask(int index) {
        if (index >= tasks.size()) {
            finished = true;
            currentTask = -1;
            // The detached activity is cast to Listener, so the attached activity must implement
            // it; if no activity is attached, nobody is notified.
            InitManager.Listener listener = (Listener) detachActivity();
            if (listener != null) listener.onAllTasksDone();
        } else {
            currentTask = index;
            // The task receives whatever activity is attached now, which may be null.
            Object task = tasks.get(index);
            ((Task) task).activity = splashActivity;
            Single resultSingle = ((Task) task).run(params).observeOn(AndroidSchedulers.mainThread());
            // UNBOUND never disposes, so the task keeps running after the activity detaches.
            // Errors go to the empty consumer and are dropped here, so each task must react to its
            // own failures before this point.
            SingleSubscribeProxy maybeProxy = AutoDispose.autoDisposable(ScopeProvider.UNBOUND).apply(resultSingle);
            ToastErrorConsumer resultConsumer = new ToastErrorConsumer(this, 29);
            maybeProxy.subscribe(resultConsumer, Functions.emptyConsumer());
        }
    }


    public interface Listener {
        void onAllTasksDone();
    }
}
