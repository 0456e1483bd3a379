/*
 * Shows a loading layout whose content appears only after a short delay. Each onStart clears the
 * dim, hides the fl_root container and restarts a LoadingDelayTimer that restores both when it
 * finishes. onStop cancels the timer, so a dialog dismissed within the delay never shows its
 * content. Cancelling is turned off.
 */
package com.calvenia.uikit.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.aerofleck.odyssey.R;

public class CommonLoadingDialog extends KeepBarDialog {

    public CommonLoadingDialog(final Activity activity) {
        super(activity);
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.uikit_popup_loading;
    }

    @Override
    public final int getWindowAnimationResId() {
        return 0;
    }

    public CountDownTimer timer;
    public FrameLayout progressContainer;

    @Override
    public final void setupWindow(final Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        this.setCancelable(false);
        // Must be set before onStart hides it; setupWindow runs from onCreate, which comes before
        // onStart.
        this.progressContainer = this.findViewById(R.id.fl_root);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // 先去掉背景变暗，延迟结束后再显示加载内容
        final var w = this.getWindow();
        if (null != w) {
            w.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        this.progressContainer.setVisibility(View.GONE);

        if (null != this.timer) this.timer.cancel();

        if (null == this.timer) this.timer = new LoadingDelayTimer(this);
        this.timer.start();
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (null != this.timer) this.timer.cancel();
    }
}
