/*
 * Ticker view that shows one notice at a time, sliding the old line up and the new one in from
 * below. play marks the player busy, then either shows the notice at once or, if the content frame
 * has not been laid out, waits for the next layout through a Single whose subscription is kept in
 * pendingSubscription. After the slide-in ends, a five-second display timer runs the completion
 * step. Attaching registers the player with the shared NoticeManager and asks it for a notice.
 * Detaching unregisters the player, stops its animators, timer and pending wait, and resets it to
 * an idle, hidden state.
 */
package com.calvenia.vpn.manager.notice;

import app.ToastErrorConsumer;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import androidx.activity.NoticeQueueStep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.aerofleck.odyssey.R;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.core.utils.CallbackDispatcher;
import com.calvenia.datacenter.http.modules.base.hall.beans.NoticesV2Bean;

import io.reactivex.Single;
import io.reactivex.internal.observers.ConsumerSingleObserver;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.internal.operators.single.SingleDoFinally;

import java.util.Objects;

/**
 * 标注播放者角色
 */
public class NoticePlayer extends ConstraintLayout implements INoticePlayer {

    /**
     * 标记播放角色监听
     */
    public interface Listener {
        /**
         * 播放视图可见范围变更
         */
        void onVisibilityChanged();

        /**
         * 通告点击
         * @param notice 通告
         */
        void onNoticeClick(NoticesV2Bean.NoticeBean notice);
    }

    /**
     * 滑动播放时长
     */
    static final int SLIDE_DURATION_MS = 300;

    /**
     * 默认从首位开始播放
     */
    public static final int DEFAULT_INDEX = 0;

    @Nullable
    public Listener listener;


    /**
     * Holds the notice line views; its height sets how far the lines slide.
     */
    public final FrameLayout contentFrame;
    /**
     * Set false by play and true on detach; NoticeManager hands notices only to players that
     * report idle.
     */
    public boolean idle = true;
    /**
     * Waits for the frame's first layout; ClearSubscriptionAction clears it when that Single ends.
     */
    public ConsumerSingleObserver pendingSubscription;
    public ObjectAnimator slideInAnimator;
    public ObjectAnimator slideOutAnimator;
    public CountDownTimer displayTimer;
    public NoticesV2Bean.NoticeBean playingNotice;

    public NoticePlayer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        inflate(context, R.layout.app_notice_player, this);
        contentFrame = findViewById(R.id.fl_content);
        if (!isInEditMode()) {
            setVisibility(GONE);
        }

        setOnClickListener(new NoticePlayerClickHandler(this));
    }

    @Override
    public final boolean isIdle() {
        return idle;
    }


    @Override
    public final void play(NoticesV2Bean.NoticeBean notice, NoticeQueueStep finalTasks) {
        playingNotice = notice;
        idle = false;
        NoticeQueueStep onComplete = new NoticeQueueStep(23, this, finalTasks);
        if (contentFrame.isLaidOut()) {
            this.showNotice(notice, onComplete);
            return;
        }
        // Only one layout wait may be pending, so an earlier wait is disposed and its success
        // handler never fires.
        if (pendingSubscription != null) {
            pendingSubscription.dispose();
            pendingSubscription = null;
        }

        Single attempt = new SingleDoFinally(new SingleCreate(new LayoutWaitOnSubscribe(this)),
                new ClearSubscriptionAction(this));
        CallbackDispatcher action = new CallbackDispatcher(5, this, notice, onComplete);
        IToast toastProxy = CentralHub.getInstance(IToast.class);
        // Fails fast with a NullPointerException if no toast service is returned, before anything
        // subscribes.
        Objects.requireNonNull(toastProxy);
        ConsumerSingleObserver<Boolean> subscriber = new ConsumerSingleObserver(action,new ToastErrorConsumer(toastProxy, 12));
        attempt.subscribe(subscriber);
        pendingSubscription = subscriber;
    }

    @Nullable
    @Override
    public NoticesV2Bean.NoticeBean getPlayingNotice() {
        return playingNotice;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isInEditMode()) return;
        // The first attached player creates the shared manager, which then loads notices and
        // listens for changes.
        if (NoticeManager.instance == null) {
            NoticeManager.instance = new NoticeManager();
        }
        NoticeManager man = NoticeManager.instance;
        man.players.add(this);
        man.advancePlayer(this);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (isInEditMode()) return;
        // The manager is created here too if absent, so the removal below always has a list to act
        // on.
        if (NoticeManager.instance == null) {
            NoticeManager.instance = new NoticeManager();
        }
        NoticeManager.instance.players.remove(this);
        if (pendingSubscription != null) {
            pendingSubscription.dispose();
            pendingSubscription = null;
        }
        if (slideInAnimator != null) {
            slideInAnimator.cancel();
            slideInAnimator = null;
        }
        if (displayTimer != null) {
            displayTimer.cancel();
            displayTimer = null;
        }
        if (slideOutAnimator != null) {
            slideOutAnimator.cancel();
            slideOutAnimator = null;
        }
        // With all lines and playingNotice dropped, a reattached player starts again from the
        // first notice.
        contentFrame.removeAllViews();
        idle = true;
        playingNotice = null;
        setVisibility(GONE);
    }



    public final void showNotice(NoticesV2Bean.NoticeBean notice, NoticeQueueStep onComplete) {

        setVisibility(VISIBLE);
        final FrameLayout frame = contentFrame;
        // An existing line is slid up by the frame height and removed when its animation ends or
        // is cancelled.
        if (frame.getChildCount() > 0) {
            final NoticeItemView item = (NoticeItemView) frame.getChildAt(0);
            Animator.AnimatorListener c2 = new NoticeSlideOutRemoveListener(item);
            if (slideOutAnimator != null) {
                slideOutAnimator.cancel();
                slideOutAnimator = null;
            }
            // Example: with a 40 px frame, the old line moves from 0 to -40 over 300 ms while the
            // new one moves from 40 to 0.
            ObjectAnimator odsap = ObjectAnimator.ofFloat(item, "translationY", 0f, -frame.getHeight());
            odsap.setInterpolator(new LinearInterpolator());
            odsap.setDuration((long) SLIDE_DURATION_MS);
            odsap.addListener(c2);
            odsap.addListener(new NoticeSlideOutClearListener(this));
            slideOutAnimator = odsap;
            odsap.start();
        }
        NoticeItemView textView = new NoticeItemView(getContext(), null, 0);
        // Gravity 16 is Gravity.CENTER_VERTICAL.
        textView.setGravity(16);
        textView.setTextColor(0xff4a4b4d);
        textView.setTextSize(1, 14f);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        // -1 is MATCH_PARENT for both width and height, so each line fills the frame.
        LayoutParams lpi = new LayoutParams(-1, -1);
        textView.setLayoutParams(lpi);
        textView.setNotice(notice);
        // The new line is added after the old one, which may still be sliding out, so the frame
        // can briefly hold two children.
        frame.addView(textView);
        Animator.AnimatorListener c = new NoticeSlideInEndListener(this, onComplete);
        // A slide-in that is still running is cancelled, so its listener starts no timer for the
        // replaced notice.
        if (slideInAnimator != null) {
            slideInAnimator.cancel();
            slideInAnimator = null;
        }
        ObjectAnimator oda = ObjectAnimator.ofFloat(textView, "translationY", (float) frame.getHeight(), 0f);
        oda.setInterpolator(new LinearInterpolator());
        oda.setDuration((long) SLIDE_DURATION_MS);
        oda.addListener(c);
        oda.addListener(new NoticeSlideInClearListener(this));
        slideInAnimator = oda;
        oda.start();
    }

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        // The visibility is compared before the change, so the listener hears only real changes
        // and not repeated sets.
        boolean changed = getVisibility() != visibility;
        super.setVisibility(visibility);
        if (changed && listener != null) {
            listener.onVisibilityChanged();
        }
    }
}
