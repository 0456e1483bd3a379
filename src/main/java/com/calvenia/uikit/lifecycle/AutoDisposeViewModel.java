package com.calvenia.uikit.lifecycle;

import androidx.annotation.CallSuper;
import androidx.lifecycle.ViewModel;

import com.calvenia.core.utils.CryptoUtil;
import com.calvenia.datacenter.http.exceptions.ApiException;
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException;
import com.google.gson.internal.c_2;
import com.uber.autodispose.lifecycle.CorrespondingEventsFunction;
import com.uber.autodispose.lifecycle.LifecycleScopeProvider;
import com.uber.autodispose.lifecycle.LifecycleScopes;

import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.internal.operators.observable.ObservableHide;
import io.reactivex.subjects.BehaviorSubject;

/**
 * ViewModel with two lifecycle states, CREATED then CLEARED, that subscriptions can be scoped to.
 */
public class AutoDisposeViewModel extends ViewModel implements LifecycleScopeProvider<AutoDisposeViewModel.ViewModelEvent> {

    /**
     * Holds CREATED from construction, so a() returns CREATED before any event is pushed.
     */
    public final BehaviorSubject<ViewModelEvent> lifecycleSubject;
    public static final c_2 correspondingEvents = new c_2(16);

    public AutoDisposeViewModel() {
        BehaviorSubject<ViewModelEvent> subject = new BehaviorSubject<>();
        // Seeds CREATED as the current value without emitting it
        subject.a.lazySet(ViewModelEvent.CREATED);
        lifecycleSubject = subject;
    }

    /**
     * Pushes CLEARED to subscribers of b() and makes it the value a() returns; overrides must call
     * super.
     */
    @CallSuper
    @Override
    public void h() {
        lifecycleSubject.onNext(ViewModelEvent.CLEARED);
    }

    public enum ViewModelEvent {
        CREATED,
        CLEARED,
    }

    @Override
    public final ViewModelEvent a() {
        return lifecycleSubject.d();
    }

    @Override
    public final Observable<ViewModelEvent> b() {
        // Wrapping hides the subject, so callers of b() cannot push events themselves.
        return new ObservableHide<>(lifecycleSubject);
    }

    @Override
    public final CorrespondingEventsFunction d() {
        return correspondingEvents;
    }

    @Override
    public final CompletableSource f() throws CryptoUtil.CryptoException, ApiException, GoogleIdTokenParsingException {
        return LifecycleScopes.a(this);
    }

}
