package com.calvenia.uikit.lifecycle;

import androidx.annotation.CallSuper;
import androidx.lifecycle.ViewModel;

import com.google.gson.internal.SharedFunctions;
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
     * Holds CREATED from construction, so peekLifecycle() returns CREATED before any event is pushed.
     */
    public final BehaviorSubject<ViewModelEvent> lifecycleSubject;
    public static final SharedFunctions correspondingEvents = new SharedFunctions(16);

    public AutoDisposeViewModel() {
        // Seeds CREATED as the current value without emitting it
        lifecycleSubject = BehaviorSubject.createDefault(ViewModelEvent.CREATED);
    }

    /**
     * Pushes CLEARED to subscribers of lifecycle() and makes it the value peekLifecycle() returns;
     * overrides must call super.
     */
    @CallSuper
    @Override
    protected void onCleared() {
        lifecycleSubject.onNext(ViewModelEvent.CLEARED);
    }

    public enum ViewModelEvent {
        CREATED,
        CLEARED,
    }

    @Override
    public final ViewModelEvent peekLifecycle() {
        return lifecycleSubject.getValue();
    }

    @Override
    public final Observable<ViewModelEvent> lifecycle() {
        // Wrapping hides the subject, so callers of lifecycle() cannot push events themselves.
        return new ObservableHide<>(lifecycleSubject);
    }

    @Override
    public final CorrespondingEventsFunction<ViewModelEvent> correspondingEvents() {
        return correspondingEvents;
    }

    @Override
    public final CompletableSource requestScope() {
        return LifecycleScopes.resolveScopeFromLifecycle(this);
    }

}
