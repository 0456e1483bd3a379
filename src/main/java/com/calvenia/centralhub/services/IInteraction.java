/*
 * Abstract interaction notifier whose subclasses implement notification; listeners live in a
 * public, mutable list.
 */
package com.calvenia.centralhub.services;

import java.util.LinkedList;

/**
 * 提供交互
 */
public abstract class IInteraction {
    abstract public void notifyInteraction();

    public final LinkedList<Listener> listeners = new LinkedList<>();

    public interface Listener {
        void onInteract();
    }
}
