/*
 * A base activity that draws edge to edge and runs a fixed creation sequence. onCreate times
 * initBeforeView, and only when it returns true does it set the content layout and then call
 * setupWindow. setupWindow makes the bars transparent and installs this activity as the decor
 * view's insets listener. Insets then pad the views named by getTopInsetViewId and
 * getBottomInsetViewId and reach each registered WindowInsetsCallback. A failed init is kept in
 * initFailed so onDestroy skips onViewDestroy. Touches outside an edit field hide the keyboard,
 * and getResources applies AutoSize density on the main thread.
 */
package com.calvenia.uikit.activity;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.activity.PlatformFieldAccessors;
import androidx.annotation.CallSuper;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.aerofleck.odyssey.R;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IInteraction;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.uikit.components.WindowInsetsCallback;
import com.calvenia.uikit.util.KeyboardUtils;
import com.calvenia.uikit.util.MethodCostCollector;
import com.calvenia.uikit.util.ViewUtils;

import java.util.Objects;

import java.util.ArrayList;
import java.util.LinkedList;

import me.jessyan.autosize.AutoSizeCompat;

public abstract class UIPreferenceActivity extends AppCompatActivity implements OnApplyWindowInsetsListener {

    /**
     * Holds the last insets handled; equal insets arriving again are consumed without reapplying
     * padding or calling the callbacks.
     */
    public WindowInsetsCompat lastWindowInsets;
    /**
     * Each callback receives the full insets on every change. The list is copied before dispatch,
     * so a callback may add or remove entries while it runs.
     */
    public final LinkedList<WindowInsetsCallback> insetsCallbacks = new LinkedList<>();
    /**
     * Read only inside setupWindow, so a subclass must set these before onCreate reaches it, for
     * example in initBeforeView. Later changes need insetsController.
     */
    public boolean lightStatusBars = true;
    public boolean lightNavigationBars = true;
    public WindowInsetsControllerCompat insetsController;

    /**
     * True once initBeforeView has returned false; both onDestroy and ViewModelActivity check it.
     */
    public boolean initFailed;
    /**
     * Null until onCreate assigns it.
     */
    public ILogger logger;

    public void setupWindow(Bundle savedInstanceState) {
        Window window = getWindow();
        // Lets content draw under the status and navigation bars, so insets have to be applied by
        // hand below.
        WindowCompat.setDecorFitsSystemWindows(window, false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            PlatformFieldAccessors.setLayoutInDisplayCutoutMode(window.getAttributes(), WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS);
        }
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        // Turns off contrast scrims on Android 10 and later, so the transparent bars stay fully
        // clear.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.setStatusBarContrastEnforced(false);
            window.setNavigationBarContrastEnforced(false);
        }

        // From here on, the decor view's insets arrive at onApplyWindowInsets.
        ViewCompat.setOnApplyWindowInsetsListener(window.getDecorView(), this);
        int backgroundRes = getBackgroundColorRes();
        // A subclass that returns 0 keeps the theme's window background.
        if (backgroundRes != 0) {
            window.setBackgroundDrawableResource(backgroundRes);
        }
        insetsController = new WindowInsetsControllerCompat(window, window.getDecorView());
        insetsController.setAppearanceLightStatusBars(lightStatusBars);
        if (insetsController != null) {
            insetsController.setAppearanceLightNavigationBars(lightNavigationBars);
        }
    }

    public int getBackgroundColorRes() {
        return R.color.uikit_window_background_color;
    }

    /**
     * A positive view id pads that view by the status bar inset; 0 turns this off.
     */
    public int getTopInsetViewId() { return 0; }

    /**
     * A positive view id pads that view by the navigation bar inset; 0 turns this off.
     */
    public int getBottomInsetViewId() { return 0; }

    @CallSuper
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
        if (Objects.equals(lastWindowInsets, insets)) {
            return WindowInsetsCompat.CONSUMED;
        }
        lastWindowInsets = insets;
        // The bits follow WindowInsetsCompat.Type, where 1 is status bars and 2 is navigation
        // bars. Example: a top id set with a bottom id of 0 gives 1, so only the status bar inset
        // is read and applied to the top view.
        int insetsType = 0;
        if (getTopInsetViewId() > 0) {
            insetsType |= 1 /* StatusBar */;
        }
        if (getBottomInsetViewId() > 0) {
            insetsType |= 2 /* NavigationBar */;
        }
        Insets systemInsets = insets.getInsets(insetsType);
        int topViewId = getTopInsetViewId();
        int bottomInsetViewId = getBottomInsetViewId();
        if (topViewId > 0) {
            View view = findViewById(topViewId);
            ViewUtils.applyInset(view, systemInsets.top);
        }
        if (bottomInsetViewId > 0) {
            View view = findViewById(bottomInsetViewId);
            ViewUtils.applyInset(view, systemInsets.bottom);
        }
        if (!insetsCallbacks.isEmpty()) {
            ArrayList<WindowInsetsCallback> insetsCallbacksCopy = new ArrayList<>(insetsCallbacks);
            for (WindowInsetsCallback callback : insetsCallbacksCopy) {
                callback.onInsetsChanged(insets);
            }
        }
        // Returning CONSUMED keeps these insets from reaching child views through normal dispatch.
        return WindowInsetsCompat.CONSUMED;
    }

    // 使用initBefore初始化，初始化失败返回false
    public boolean initBeforeView(Bundle savedInstanceState) {
        return true;
    }

    @LayoutRes
    public int getContentLayoutId() { return 0; }

    @CallSuper
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MethodCostCollector.getInstance().start();
        logger = CentralHub.getInstance(ILogger.class);
        MethodCostCollector.getInstance().start();
        // Runs before any layout exists; BaseActivity returns false here after it has finished the
        // activity.
        boolean isInit = initBeforeView(savedInstanceState);
        logger.error("UIPreferenceActivityLifecycle", this.getClass().getSimpleName()  + " initBeforeView cost: " + MethodCostCollector.getInstance().elapsed());

        // On failure nothing else is set up, and the flag tells onDestroy and subclasses to skip
        // their own setup and teardown.
        if (!isInit) {
            initFailed = true;
            return;
        }

        // A layout id of 0 skips setContentView here.
        if (getContentLayoutId() > 0) {
            MethodCostCollector.getInstance().start();
            setContentView(getContentLayoutId());
            logger.error("UIPreferenceActivityLifecycle", this.getClass().getSimpleName()  + " setContentView cost: " + MethodCostCollector.getInstance().elapsed());
        }

        // The window is set up after the content, so the views named by the inset id methods can
        // be found when insets arrive.
        MethodCostCollector.getInstance().start();
        setupWindow(savedInstanceState);
        logger.error("UIPreferenceActivityLifecycle", this.getClass().getSimpleName()  + " onViewCreated cost: " + MethodCostCollector.getInstance().elapsed());
        logger.error("UIPreferenceActivityLifecycle", this.getClass().getSimpleName()  + " create cost: " + MethodCostCollector.getInstance().elapsed());
    }

    @CallSuper
    @Override
    public final void onDestroy() {
        super.onDestroy();
        // onViewDestroy pairs with a completed onCreate, so it never runs for an activity whose
        // init failed.
        if (!initFailed) {
            MethodCostCollector.getInstance().start();
            onViewDestroy();
            logger.error("UIPreferenceActivityLifecycle", this.getClass().getSimpleName()  + " onDestroyView cost: " + MethodCostCollector.getInstance().elapsed());
        }
    }

    public void onViewDestroy() {}

    @CallSuper
    @Override
    public final void onUserInteraction() {
        super.onUserInteraction();

        // Reports each user interaction with this activity to the IInteraction service.
        CentralHub
                .getInstance(IInteraction.class)
                .notifyInteraction();
    }

    public interface KeyboardHideChecker {
        
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // 点击编辑区域外时收起键盘
        if (KeyboardUtils.isTouchOutsideEditText(getCurrentFocus(), ev)) {
            com.blankj.utilcode.util.KeyboardUtils.hideSoftInput(getWindow());
            View currentFocus = getCurrentFocus();
            if (currentFocus != null) {
                currentFocus.clearFocus();
            }
        }
        // The touch is still dispatched normally after any keyboard hiding.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public final Resources getResources() {
        // 使用 AutoSizeCompat 直接修改密度
        if (Looper.myLooper() == Looper.getMainLooper()) {
            AutoSizeCompat.autoConvertDensityOfGlobal((super.getResources()));
        }
        // Off the main thread, the resources are returned without the density change.
        return super.getResources();
    }
}
