/*
 * Entry screen that waits for InitManager's startup tasks and then opens MainActivity.
 * initBeforeView either posts the done callback at once if the manager has finished, or attaches
 * this activity to the manager and resumes or starts its task chain. onAllTasksDone is the
 * Listener callback that performs the hand-off. Back sends the task to the background, and
 * CancelAdapt opts the screen out of AutoSize scaling.
 */
package com.calvenia.vpn.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.OnBackPressedCallback;
import androidx.core.splashscreen.SplashScreen;
import androidx.core.view.WindowInsetsControllerCompat;

import com.aerofleck.odyssey.R;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.uikit.activity.UIPreferenceActivity;
import com.calvenia.vpn.manager.init.InitManager;
import com.calvenia.vpn.manager.init.tasks.Task;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.main.MainActivity;

import me.jessyan.autosize.internal.CancelAdapt;

public class SplashActivity extends UIPreferenceActivity implements InitManager.Listener, CancelAdapt {

    @Override
    public final int getContentLayoutId() {
        return R.layout.app_activity_splash;
    }

    @Override
    public final boolean initBeforeView(Bundle savedInstanceState) {
        if (!isTaskRoot()) {//判断当前activity是不是所在任务栈的根
            Intent mainIntent = getIntent();
            String action = mainIntent.getAction();
            if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) &&//判断是不是启动intent
                    Intent.ACTION_MAIN.equals(action)) {//判断是不是默认activity
                finish();//finish当前activity
                return false;
            }
        }

        InitManager manager = InitManager.getInstance();
        // The done callback is posted with zero delay, so it runs after this setup returns rather
        // than inside it.
        if (manager.finished) {
            ThreadUtils.runOnUiThreadDelayed(
                    new androidx.credentials.playservices.controllers.identityauth.beginsignin.SplashTasksDoneRunnable(manager, this), 0L);
        } else {
            // Any earlier splash is detached first, and this one is attached only while alive. A
            // currentTask of -1 starts the chain at task 0; otherwise the running task is re-bound
            // to this activity.
            manager.detachActivity();
            if (!isFinishing() && !isDestroyed()) {
                manager.splashActivity = this;
                getLifecycle().addObserver(manager.lifecycleObserver);
                int index = manager.currentTask;
                if (index != -1) {
                    ((Task) manager.tasks.get(index)).attach(this);
                } else {
                    manager.runTask(0);
                }
            }
        }
        return true;
    }

    @Override
    public final void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);

        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Backgrounds the whole task instead of finishing, so the splash and the init work
                // stay alive.
                SplashActivity.this.moveTaskToBack(true);
            }
        });

        // The flags and the controller are both set, so light bar icons apply whether or not the
        // controller exists yet.
        lightStatusBars = false;
        WindowInsetsControllerCompat controller = insetsController;
        if (controller != null) {
            controller.setAppearanceLightStatusBars(false);
        }
        lightNavigationBars = false;
        WindowInsetsControllerCompat navigationController = insetsController;
        if (navigationController != null) {
            navigationController.setAppearanceLightNavigationBars(false);
        }
    }

    @Override
    public final int getBackgroundColorRes() {
        return 0;
    }

    @Override
    public final int getBottomInsetViewId() {
        return R.id.vw_navi;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // installSplashScreen must run before super.onCreate for the AndroidX splash screen to
        // apply.
        SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onAllTasksDone() {
        RouterImpl router = RouterImpl.getInstance();
        Intent intent = new Intent(Utils.getApp(), MainActivity.class);
        // NEW_TASK with CLEAR_TASK removes this splash from the task, so Back from MainActivity
        // cannot return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        router.launchIntent(ActivityUtils.getTopActivity(), intent, null);
    }
}
