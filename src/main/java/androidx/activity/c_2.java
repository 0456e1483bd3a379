/*
 * Lifecycle observer that forwards each event to ComponentActivity.A, together with the
 * OnBackPressedDispatcher and ComponentActivity given at construction.
 */
package androidx.activity;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class c_2 implements LifecycleEventObserver {
    public final OnBackPressedDispatcher a;
    public final ComponentActivity b;

    @Override
    public final void onStateChanged(LifecycleOwner lifecycleOwner, Lifecycle.Event event) {
        ComponentActivity.A(a, b, event);
    }

    public c_2(OnBackPressedDispatcher onBackPressedDispatcher, ComponentActivity componentActivity) {
        this.a = onBackPressedDispatcher;
        this.b = componentActivity;
    }
}
