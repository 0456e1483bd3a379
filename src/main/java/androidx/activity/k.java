/*
 * Kotlin Function0 whose mode, set at construction, picks what invoke builds and returns. Mode 0
 * creates a DirectNavigationEventInput, passes it to a chain reached from the dialog, and returns
 * it. Mode 1 returns an OnBackPressedDispatcher built with a mode-1 h for the same dialog. Any
 * other mode returns an OnBackPressedEventInput bound to the held dispatcher.
 */
package androidx.activity;

import androidx.navigationevent.DirectNavigationEventInput;

import kotlin.jvm.functions.Function0;

public final class k implements Function0 {
    public final int a;
    public final Object b;

    @Override
    public final Object invoke() {
        switch (this.a) {
            case 0:
                ComponentDialog componentDialog = (ComponentDialog) this.b;
                int i = ComponentDialog.e;
                DirectNavigationEventInput directNavigationEventInput = new DirectNavigationEventInput();
                componentDialog.b().c().c.b(directNavigationEventInput);
                return directNavigationEventInput;
            case 1:
                ComponentDialog componentDialog2 = (ComponentDialog) this.b;
                int i2 = ComponentDialog.e;
                return new OnBackPressedDispatcher(new h(componentDialog2, 1));
            default:
                OnBackPressedDispatcher onBackPressedDispatcher = (OnBackPressedDispatcher) this.b;
                // The qualified new ties the inner instance to this particular dispatcher.
                return onBackPressedDispatcher.new OnBackPressedEventInput();
        }
    }

    public k(Object obj, int i) {
        this.a = i;
        this.b = obj;
    }
}
