/*
 * Provides a full-screen, edge-to-edge dialog base that draws behind transparent system bars and
 * handles window insets itself. onCreate sets the layout from getLayoutResId when it is positive
 * and then calls setupWindow. setupWindow makes this dialog the decor view's insets listener,
 * sizes and dims the window, creates the insets controller and makes clicks on the content frame
 * cancel the dialog. onApplyWindowInsets pads a target view by the bottom inset and passes the
 * insets to registered callbacks.
 */
package com.calvenia.uikit.dialog;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.aerofleck.odyssey.R;
import com.calvenia.uikit.components.WindowInsetsCallback;
import com.calvenia.uikit.util.KeyboardUtils;
import com.calvenia.uikit.util.ViewUtils;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 自定义对话框的可抽象基类，焦点非当前目标会自动取消这种
 */
public abstract class BaseDialog extends AppCompatDialog implements OnApplyWindowInsetsListener {

    /**
     * 当前上下文的活动对象
     */
    public final Activity activity;

    /**
     * 窗口坐标系变化时通知的回调列表
     */
    public final LinkedList<WindowInsetsCallback> insetsCallbacks = new LinkedList<>();

    /**
     * 当前对话框是否可取消，默认为：是
     */
    public boolean cancelable = true;
    /**
     * 点击外部区域是否可撤销，默认为：是
     */
    public boolean cancelableOnTouchOutside = true;
    /**
     * 当前状态栏是否为浅色（黑字体样式）
     */
    public boolean lightStatusBars;
    /**
     * 导航栏是否为浅色
     */
    public boolean lightNavigationBars;
    /**
     * 最后一次应用在参数
     */
    public WindowInsetsCompat lastInsets;
    /**
     * 工具类
     */
    public WindowInsetsControllerCompat insetsController;

    /**
     * 构造函数
     *
     * @param activity 上下文
     */
    public BaseDialog(final Activity activity) {
        super(activity, R.style.uikit_base);
        this.activity = activity;
        // Wraps the existing window callback so input in the dialog also reaches the activity's
        // onUserInteraction, while every other callback still goes to the original one.
        if (null != this.getWindow()) {
            this.getWindow().setCallback(new UserInteractionCallback(activity, this.getWindow().getCallback()));
        }
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // A tap outside the focused edit field first hides the keyboard and clears focus; the
        // event is then dispatched normally in either case.
        if (KeyboardUtils.isTouchOutsideEditText(this.getCurrentFocus(), ev)) {
            com.blankj.utilcode.util.KeyboardUtils.hideSoftInput(this.getWindow());
            if (this.getCurrentFocus() != null) {
                this.getCurrentFocus().clearFocus();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Id of the view that gets the bottom inset as padding; 0 skips the padding and leaves the
     * inset mask empty.
     */
    public int getInsetsTargetId() {
        return 0;
    }

    /**
     * @return 新弹出框对话框内容实例的界面 ID
     */
    public int getLayoutResId() {
        return 0;
    }

    /**
     * 返回窗口的动画时用的主题样式
     *
     * @return 主题样式的资源 ID
     */
    public int getWindowAnimationResId() {
        return R.style.uikit_dialog_animation;
    }

    /**
     * 自定义的窗口初始化方法，子类也可以在这个方法里覆写来实现自己的窗口调整样式的逻辑。
     */
    public void setupWindow(final Bundle savedInstanceState) {
        // Set window layout params
        final var window = this.getWindow();
        if (null != window) {
            // With decor fitting turned off the system no longer pads the content, so this
            // listener is where all insets are handled.
            ViewCompat.setOnApplyWindowInsetsListener(window.getDecorView(), this);

            WindowCompat.setDecorFitsSystemWindows(window, false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Lets the window draw into display cutouts on API 30 and above.
                window.getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
            }
            window.setStatusBarColor(android.graphics.Color.TRANSPARENT);
            window.setNavigationBarColor(android.graphics.Color.TRANSPARENT);
            // 适配
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On API 29 and above the system would otherwise tint the transparent bars for
                // contrast.
                window.setStatusBarContrastEnforced(false);
                window.setNavigationBarContrastEnforced(false);
            }
            // Set the animation style
            if (this.getWindowAnimationResId() > 0) window.setWindowAnimations(getWindowAnimationResId());
            window.setBackgroundDrawableResource(android.R.color.transparent);
            final var params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            // Half-strength dim behind the dialog, which takes effect because FLAG_DIM_BEHIND is
            // added below.
            params.dimAmount = 0.5f;

            window.setAttributes(params);

            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            final var decorView = window.getDecorView();
            // The controller exists only from here on, so the stored light-bar flags are applied
            // now; setLightNavigationBars called earlier only records its flag.
            this.insetsController = new WindowInsetsControllerCompat(window, decorView);
            this.insetsController.setAppearanceLightStatusBars(this.lightStatusBars);
            if (null != this.insetsController) {
                this.insetsController.setAppearanceLightNavigationBars(this.lightNavigationBars);
            }
            final ViewGroup contentView = this.findViewById(android.R.id.content);
            // Clicks on the content frame itself cancel the dialog through mode 0; the first child
            // is made clickable so taps inside it are consumed there and never reach the frame.
            contentView.setOnClickListener(new ActionClickListener(this, 0));

            final var children = contentView.getChildAt(0);
            if (children != null) {
                children.setFocusable(true);
                children.setClickable(true);
            }
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        final var window = this.getWindow();
        if (hasFocus && null != window) {
            final var decorView = window.getDecorView();
            // A decor view still sized 0 when focus arrives is asked for another layout pass.
            if (decorView.getHeight() == 0 || decorView.getWidth() == 0) {
                decorView.requestLayout();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before setupWindow because that method looks up the content frame and
        // its first child.
        if (getLayoutResId() > 0) setContentView(this.getLayoutResId());
        this.setupWindow(savedInstanceState);
    }

    @Override
    public final void setCancelable(boolean flag) {
        // Kept locally because ActionClickListener reads it before cancelling.
        this.cancelable = flag;
        super.setCancelable(flag);
    }

    @Override
    public final void setCanceledOnTouchOutside(boolean cancel) {
        // Turning on outside-touch cancelling also turns cancelable on, so the click path sees
        // both flags set.
        if (cancel && !this.cancelable) this.cancelable = true;
        this.cancelableOnTouchOutside = cancel;
        super.setCanceledOnTouchOutside(cancel);
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(final View v, final WindowInsetsCompat insets) {
        // Insets equal to the last applied ones are skipped; returning CONSUMED on every path
        // keeps the insets from being passed to child views.
        if (java.util.Objects.equals(this.lastInsets, insets)) return WindowInsetsCompat.CONSUMED;
        this.lastInsets = insets;
        var typeMask = 0;
        final var editLayer = this.getInsetsTargetId();
        // The mask contains navigation bars and the keyboard only when a target view id is set;
        // otherwise it stays 0.
        if (editLayer > 0) typeMask |= WindowInsetsCompat.Type.navigationBars() | WindowInsetsCompat.Type.ime();
        // The union keeps the largest bottom of the selected types, e.g. a 48 px navigation bar
        // with a 900 px keyboard gives 900; with mask 0 it is 0.
        final Insets rawImeHeight = insets.getInsets(typeMask);

        final var editLayerId = this.getInsetsTargetId();
        if (editLayerId > 0) ViewUtils.applyBottomInset(this.findViewById(editLayerId), rawImeHeight.bottom);
        if (!this.insetsCallbacks.isEmpty()) {
            // A copy is iterated so a callback may register or remove callbacks during dispatch
            // without a ConcurrentModificationException.
            for (final var callback : new ArrayList<>(this.insetsCallbacks)) {
                callback.onInsetsChanged(insets);
            }
        }
        return WindowInsetsCompat.CONSUMED;
    }

    public final void setLightNavigationBars(final boolean isLight) {
        this.lightNavigationBars = isLight;
        if (null != this.insetsController) {
            this.insetsController.setAppearanceLightNavigationBars(isLight);
        }
    }
}
