package me.jessyan.autosize.internal;

/**
 * Stand-in for the AndroidAutoSize library (me.jessyan.autosize): marks an activity that the
 * library should not adapt. This stand-in adapts no activity by itself (the app calls
 * AutoSizeCompat directly), so the mark has no effect.
 */
public interface CancelAdapt {
}
