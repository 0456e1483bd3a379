/*
 * Stand-in for the VPN engine's insets value (the Clash design module's Insets, not served): the
 * start, top, end and bottom insets of a screen in pixels.
 */
package com.github.kr328.clash.design.ui;

public final class Insets {
    public final int start;
    public final int top;
    public final int end;
    public final int bottom;

    public Insets(int start, int top, int end, int bottom) {
        this.start = start;
        this.top = top;
        this.end = end;
        this.bottom = bottom;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Insets o && o.start == start && o.top == top && o.end == end && o.bottom == bottom;
    }

    @Override
    public int hashCode() {
        return ((start * 31 + top) * 31 + end) * 31 + bottom;
    }
}
