package com.calvenia.common.services;

import com.calvenia.centralhub.services.IInteraction;

import java.util.ArrayList;
import java.util.List;

public class InteractionImpl extends IInteraction {
    public static InteractionImpl instance;

    @Override
    public final void notifyInteraction() {
        // Iterates over a copy, so a listener that adds or removes listeners in onInteract causes
        // no ConcurrentModificationException. Changes take effect on the next notifyInteraction.
        List<Listener> listeners = new ArrayList<>(this.listeners);
        for (Listener listener : listeners) {
            listener.onInteract();
        }
    }
}
