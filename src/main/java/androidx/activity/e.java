/*
 * Lifecycle observer with two modes chosen by the int given at construction; each mode reacts to
 * one event and ignores all others. Mode 0 handles ON_DESTROY: it nulls the b reference inside the
 * activity's b field, calls o().a() unless the activity is changing configuration, and detaches
 * the report-fully-drawn executor from the decor view. Any other mode handles ON_STOP by
 * cancelling input events still pending on the window's decor view.
 */
package androidx.activity;

import android.app.Activity;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class e implements LifecycleEventObserver {
    public final int a;
    public final FragmentActivity b;

    @Override
    public final void onStateChanged(LifecycleOwner lifecycleOwner, Lifecycle.Event event) {
        switch (this.a) {
            case 0:
                {
                    int i = ComponentActivity.u;
                    FragmentActivity fragmentActivity = this.b;
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        fragmentActivity.b.b = null;
                        // isChangingConfigurations is true when the activity is destroyed only to
                        // be recreated, so the call is skipped in that case.
                        if (!fragmentActivity.isChangingConfigurations()) {
                            fragmentActivity.o().a();
                        }
                        ComponentActivity.ReportFullyDrawnExecutorImpl reportFullyDrawnExecutorImpl = fragmentActivity.f;
                        Activity activity = reportFullyDrawnExecutorImpl.d;
                        // Removes the executor both from the decor view's queued callbacks and
                        // from its draw listeners, so neither path can run it after destroy.
                        activity.getWindow().getDecorView().removeCallbacks(reportFullyDrawnExecutorImpl);
                        activity.getWindow().getDecorView().getViewTreeObserver().removeOnDrawListener(reportFullyDrawnExecutorImpl);
                        return;
                    }
                    return;
                }
            default:
                {
                    ComponentActivity componentActivity = this.b;
                    int i = ComponentActivity.u;
                    if (event == Lifecycle.Event.ON_STOP) {
                        Window window = componentActivity.getWindow();
                        if (window != null) {
                            // peekDecorView returns null instead of creating a decor view, so a
                            // window whose views were never built is left alone.
                            View peekDecorView = window.peekDecorView();
                            if (peekDecorView != null) {
                                peekDecorView.cancelPendingInputEvents();
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                }
        }
    }

    public e(FragmentActivity fragmentActivity, int i) {
        this.a = i;
        this.b = fragmentActivity;
    }
}
