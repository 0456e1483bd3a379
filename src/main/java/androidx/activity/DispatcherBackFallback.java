/*
 * Keeps an OnBackPressedDispatcher as an OnBackCompletedFallback; the class adds no behaviour
 * beyond holding that reference.
 */
package androidx.activity;

import androidx.navigationevent.OnBackCompletedFallback;

public final class DispatcherBackFallback implements OnBackCompletedFallback {
    public final OnBackPressedDispatcher dispatcher;

    public DispatcherBackFallback(OnBackPressedDispatcher onBackPressedDispatcher) {
        this.dispatcher = onBackPressedDispatcher;
    }
}
