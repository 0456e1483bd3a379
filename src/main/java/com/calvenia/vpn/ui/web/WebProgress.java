package com.calvenia.vpn.ui.web;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * Thin page-load bar of WebActivity. progress is the drawn share of the width (0 to 100); it
 * follows the page's progress with a short animation and the bar hides once the page is done.
 */
public class WebProgress extends View {
    public boolean showing;
    public float progress;
    public int target;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final ValueAnimator animator = new ValueAnimator();

    public WebProgress(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF387CE4);
        animator.setDuration(200);
        animator.addUpdateListener(animation -> {
            progress = (Float) animation.getAnimatedValue();
            invalidate();
        });
    }

    /**
     * Moves the bar towards the page's progress; at 100 the bar fills and then hides.
     */
    public void setWebProgress(int newProgress) {
        target = newProgress;
        animateProgress(newProgress >= 100);
    }

    public void animateProgress(boolean finished) {
        animator.cancel();
        animator.removeAllListeners();
        if (finished) {
            animator.addListener(new android.animation.AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(android.animation.Animator animation) {
                    showing = false;
                    setVisibility(View.GONE);
                }
            });
        }
        animator.setFloatValues(progress, finished ? 100f : target);
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
    }
}
