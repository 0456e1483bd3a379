package com.calvenia.core;

/**
 * Mutable public box, so every holder of the same instance sees later writes to value.
 */
public class Wrapper<T> {

    public T value;

    public Wrapper() {
        // By Default, the wrapped value is null.
        this.value = null;
    }

    /**
     * Convenience constructor to create a new instance which wraps around the given value.
     * @param value
     *      The wrapped value of the new instance of this class.
     */
    public Wrapper(final T value) {
        this.value = value;
    }
}
