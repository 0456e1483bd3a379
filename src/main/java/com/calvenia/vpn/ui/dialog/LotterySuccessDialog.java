/*
 * Shows a prize result. The content line puts the title between two strings and styles it with an
 * explicit color and a 22 dp size, followed by the rule text and a confirm button that dismisses.
 * Each onStart shrinks the content to scale 0, replays the Lottie animation from the start, and
 * attaches LotteryProgressListener, which later creates the scaleAnimator. onStop cancels both
 * animations and drops that animator, so the next showing starts fresh.
 */
package com.calvenia.vpn.ui.dialog;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.aerofleck.odyssey.R;
import com.airbnb.lottie.LottieAnimationView;
import com.calvenia.uikit.dialog.BaseDialog;
import com.calvenia.uikit.util.SizeUtils;
import com.calvenia.uikit.util.SpanUtils;
import com.calvenia.vpn.ui.invite.controller.InviteCallbackHandler;

public class LotterySuccessDialog extends BaseDialog {
    public static final int DEFAULT_VALUE = 0;

    public InviteCallbackHandler listener;

    public final String title;

    public final String rule;
    public LottieAnimationView animationView;
    public ConstraintLayout contentLayout;
    public TextView contentView;
    public TextView ruleView;
    public Button confirmButton;

    public LotterySuccessDialog(final FragmentActivity activity, final String title, final String rule) {
        super(activity);
        this.title = title;
        this.rule = rule;
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.app_dialog_lottery_success;
    }

    @Override
    public final int getWindowAnimationResId() {
        // Returns 0 instead of a window animation resource; 0 is never a valid Android resource
        // id.
        return DEFAULT_VALUE;
    }

    /**
     * Shared with LotteryProgressListener, which replaces it; null before the scale step begins
     * and after onStop.
     */
    public ValueAnimator scaleAnimator;

    @Override
    public final void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        animationView = findViewById(R.id.lav_bg);
        contentLayout = findViewById(R.id.cl_content);
        contentView = findViewById(R.id.tv_content);
        ruleView = findViewById(R.id.tv_rule_content);
        confirmButton = findViewById(R.id.btn_confirm);

        SpanUtils utils = SpanUtils.with(contentView);
        utils.append(getContext().getString(R.string.app_lottery_success_dialog_content));
        utils.append(title);
        // An explicit ARGB color literal rather than a color resource, assigned between the title
        // and the closing string.
        utils.foregroundColor = 0xFFFF6A00;
        // The span's font size is given in pixels, converted from 22 dp for the current screen
        // density.
        utils.fontSize = SizeUtils.dp2px(22.0F);
        utils.append(getContext().getString(R.string.app_lottery_success_dialog_content_1));
        utils.create();

        ruleView.setText(rule);
        confirmButton.setOnClickListener(v -> dismiss());
        setCanceledOnTouchOutside(false);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Hidden at scale 0 until the scale animation grows it.
        contentLayout.setScaleX(0);
        contentLayout.setScaleY(0);
        // Resets the progress so a dialog shown again replays from the first frame instead of the
        // last.
        animationView.setProgress(0);
        animationView.playAnimation();
        // A new listener is added on each start; onStop removes all update listeners, so they do
        // not pile up across showings.
        animationView.addAnimatorUpdateListener(new LotteryProgressListener(this));
    }

    @Override
    public final void onStop() {
        super.onStop();
        animationView.cancelAnimation();
        // Also removes a LotteryProgressListener that had not yet reached 20%, so the scale
        // animation cannot start after the dialog stops.
        animationView.removeAllUpdateListeners();
        if (scaleAnimator != null) {
            scaleAnimator.cancel();
            scaleAnimator = null;
        }
    }

    public interface Listener {

    }
}
