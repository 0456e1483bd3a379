/*
 * Holds one final value, with null meaning empty, and gives it value-based equality, hashing and
 * text; EMPTY and the no-argument constructor model absence.
 */
package com.calvenia.core;

import java.util.Objects;

public final class Optional<T> {

    public static final Optional<?> EMPTY = new Optional<>();

    public final T value;

    public Optional() {
        this.value = null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Optional)) return false;
        Optional<?> optional = (Optional<?>) o;
        // Two empty instances compare equal, because Objects.equals treats two nulls as equal.
        return Objects.equals(value, optional.value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }

    @Override
    public String toString() {
        return value != null ? String.format("Optional[%s]", value) : "Optional.empty";
    }

    public Optional(T value) {
        // Rejects null with NullPointerException, so a non-null value only ever comes through this
        // constructor.
        this.value = Objects.requireNonNull(value);
    }
}
