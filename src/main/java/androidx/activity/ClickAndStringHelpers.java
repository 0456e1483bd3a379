/*
 * Static helpers for two jobs: letting through, throttling or counting repeated clicks on views,
 * and building short strings or string builders from mixed values. Each click helper reads and
 * writes a static WeakHashMap owned by the matching listener class and keyed by the clicked View,
 * so all listeners of that class share one record per view, and an entry can be dropped once its
 * view is no longer strongly referenced. A click helper compares SystemClock.elapsedRealtime with
 * the stored time before it calls the listener back. The string helpers keep no state; some return
 * a new String, others return or fill a StringBuilder.
 */
package androidx.activity;

import android.os.SystemClock;
import android.util.Pair;
import android.view.View;

import androidx.core.os.CancellationSignal;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calvenia.uikit.util.CountClickListener;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.uikit.util.ThrottleOnItemChildClickListener;
import com.calvenia.uikit.util.ThrottleOnItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.WeakHashMap;

public abstract class ClickAndStringHelpers implements CancellationSignal.OnCancelListener {
    /**
     * True for any non-null object and false for null.
     */
    public static boolean A(Object obj) {
        if (obj != null) {
            return true;
        }
        return false;
    }

    /**
     * Counts from the end of the list: offset 1 returns the last element and offset 2 the one
     * before it. An offset of 0, a negative offset or an offset above the size makes ArrayList.get
     * throw IndexOutOfBoundsException.
     */
    public static Object g(int offset, ArrayList list) {
        return list.get(list.size() - offset);
    }

    /**
     * new StringBuilder(String) throws NullPointerException for a null s1, while a null s2 is
     * appended as the text "null". The same holds for the first argument of the other builders
     * below that are seeded through the constructor.
     */
    public static String B(String s1, String s2) {
        return new StringBuilder(s1).append(s2).toString();
    }

    public static String C(String s1, String s2, String s3) {
        return new StringBuilder(s1).append(s2).append(s3).toString();
    }

    // Counts clicks on a view within the listener's interval and fires once the required count is reached
    public static void countClick(CountClickListener l, View v) {
        WeakHashMap<View, Pair<Integer, Long>> weakHashMap = CountClickListener.clickCounts;
        Pair<Integer, Long> pair = weakHashMap.get(v);
        // Stays zero unless an entry exists and was stamped less than getIntervalMillis ago. An
        // expired entry restarts the run, so this click counts as 1.
        int count = 0;
        if (pair != null) {
            long lastTime = pair.second;
            if (SystemClock.elapsedRealtime() - lastTime < l.getIntervalMillis()) {
                count = pair.first.intValue();
            }
        }
        // Example with getCount 3 and a 300 ms interval: clicks at 0, 200 and 400 ms store 1, then
        // 2, then reach 3 and fire. Each counted click restamps the entry, so the interval is
        // measured between consecutive clicks, not from the first one. A getCount of 1 or less
        // fires on every click and stores nothing.
        int newCount = count + 1;
        if (newCount >= l.getCount()) {
            // Reaching the count removes the entry and calls onCountReached, so the next click starts
            // again from 1.
            weakHashMap.remove(v);
            l.onCountReached();
            return;
        }
        weakHashMap.put(v, Pair.create(Integer.valueOf(newCount), Long.valueOf(SystemClock.elapsedRealtime())));
    }

    /**
     * Lets a click through only when more than 1000 ms have passed since the last click let
     * through on this view. Dropped clicks leave the stored time unchanged, so a burst of clicks
     * cannot push the window forward. A view with no entry counts as last clicked at time 0.
     */
    public static void throttleClick(ThrottleClickListener l, View v) {
        WeakHashMap<View, Long> weakHashMap = ThrottleClickListener.lastClickTimes;
        Object stored = weakHashMap.get(v);
        if (stored == null) {
            stored = 0L;
        }
        Long lastClick = (Long) stored;
        long elapsedRealtime = SystemClock.elapsedRealtime();
        long sinceLastClick = elapsedRealtime - lastClick;
        // The comparison is strict. With the last click accepted at 5000, a click at 5800 gives
        // 800 and is dropped; a click at 6001 gives 1001, fires and records 6001.
        if (sinceLastClick > 1000) {
            weakHashMap.put(v, Long.valueOf(elapsedRealtime));
            l.onThrottleClick(v);
        }
    }

    /**
     * Uses the same 1000 ms rule as throttleClick, keyed by the child view, but the callback
     * receives only the adapter position.
     */
    public static void throttleItemChildClick(ThrottleOnItemChildClickListener l, BaseQuickAdapter adapter, View v, int position) {
        WeakHashMap<View, Long> weakHashMap = ThrottleOnItemChildClickListener.lastClickTimes;
        Object stored = weakHashMap.get(v);
        if (stored == null) {
            stored = 0L;
        }
        Long lastClick = (Long) stored;
        long elapsedRealtime = SystemClock.elapsedRealtime();
        long sinceLastClick = elapsedRealtime - lastClick;
        if (sinceLastClick > 1000) {
            weakHashMap.remove(v);
            weakHashMap.put(v, Long.valueOf(elapsedRealtime));
            l.onThrottleItemChildClick(position);
        }
    }

    /**
     * Uses ThrottleOnItemClickListener's own map, so item clicks and child clicks on the same view
     * are throttled independently.
     */
    public static void throttleItemClick(ThrottleOnItemClickListener l, BaseQuickAdapter adapter, View v, int position) {
        WeakHashMap<View, Long> weakHashMap = ThrottleOnItemClickListener.lastClickTimes;
        Object stored = weakHashMap.get(v);
        if (stored == null) {
            stored = 0L;
        }
        Long lastClick = (Long) stored;
        long elapsedRealtime = SystemClock.elapsedRealtime();
        long sinceLastClick = elapsedRealtime - lastClick;
        if (sinceLastClick > 1000) {
            weakHashMap.remove(v);
            weakHashMap.put(v, Long.valueOf(elapsedRealtime));
            l.onThrottleItemClick(position);
        }
    }

    /**
     * Scales the difference, then adds the offset: e(5, 2, 0.5f, 1) = (3 × 0.5) + 1 = 2.5.
     */
    public static float e(float a, float b, float factor, float step) {
        return ((a - b) * factor) + step;
    }

    /**
     * All steps are int arithmetic: f(7, 3, 2, 1) = 21 / 2 + 1 = 10 + 1 = 11, and the division
     * truncates toward zero. value * scale is formed before the division, so it wraps past int
     * range, and a divisor of 0 throws ArithmeticException.
     */
    public static int f(int value, int scale, int divisor, int bias) {
        return ((value * scale) / divisor) + bias;
    }

    /**
     * The char goes last although it is the first parameter: h('!', "a", "b") gives "ab!".
     */
    public static String h(char c, String first, String second) {
        return new StringBuilder(first).append(second).append(c).toString();
    }

    public static String i(int value, String prefix) {
        return new StringBuilder(prefix).append(value).toString();
    }

    public static String j(int value, String prefix, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix).toString();
    }

    public static String k(long value, String prefix) {
        return new StringBuilder(prefix).append(value).toString();
    }

    /**
     * Appends to the caller's builder and returns all of its content, so any text already in sb
     * comes first. A RecyclerView with no adapter or no layout manager shows "null" in that place.
     */
    public static String l(RecyclerView recyclerView, StringBuilder sb) {
        sb.append(" ").append(recyclerView).append(", adapter:").append(recyclerView.getAdapter())
                .append(", layout:").append(recyclerView.getLayoutManager()).append(", context:").append(recyclerView.getContext());
        return sb.toString();
    }

    /**
     * The separator is the last parameter but goes between the numbers: m("range ", 2, 5, "-")
     * gives "range 2-5".
     */
    public static String m(String prefix, int start, int end, String separator) {
        return new StringBuilder(prefix).append(start).append(separator).append(end).toString();
    }

    public static String n(String prefix, Fragment fragment, String suffix) {
        return new StringBuilder(prefix).append(fragment).append(suffix).toString();
    }

    /**
     * The + operator turns a null operand into "null" instead of throwing, unlike B, whose first
     * argument seeds a StringBuilder.
     */
    public static String concat(String first, String second) {
        return first + second;
    }

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    /**
     * Like r, this appends to the passed builder in place, so the caller's sb keeps the added text
     * and the returned String is its whole content.
     */
    public static String q(StringBuilder sb, int value, char c) {
        sb.append(value);
        sb.append(c);
        return sb.toString();
    }

    public static String r(StringBuilder sb, String first, String second) {
        sb.append(first);
        sb.append(second);
        return sb.toString();
    }

    /**
     * The parameters are not in output order: pairBuilder(3, "(", 4, ",", ")") builds "(3,4)".
     */
    public static StringBuilder pairBuilder(int first, String prefix, int second, String separator, String suffix) {
        return new StringBuilder(prefix).append(first).append(separator).append(second).append(suffix);
    }

    public static StringBuilder t(int value, String prefix, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix);
    }

    /**
     * Starts from an empty builder, so a null s becomes "null" here instead of throwing.
     */
    public static StringBuilder builderOf(String s) {
        return new StringBuilder().append(s);
    }

    public static StringBuilder builderOf(String first, String second) {
        return new StringBuilder().append(first).append(second);
    }

    public static StringBuilder w(String first, String second, String third) {
        return new StringBuilder(first).append(second).append(third);
    }

    public static StringBuilder x(String first, String second, String third, String fourth, String fifth) {
        return new StringBuilder(first).append(second).append(third).append(fourth).append(fifth);
    }

    /**
     * Boxes both ints into the raw map. If the two keys are equal, the second put wins and the key
     * maps to secondValue.
     */
    public static void putPair(int firstValue, HashMap map, String firstKey, int secondValue, String secondKey) {
        map.put(firstKey, Integer.valueOf(firstValue));
        map.put(secondKey, Integer.valueOf(secondValue));
    }

    /**
     * Appends the four strings in order to the caller's builder and returns nothing; the caller
     * reads the result from sb.
     */
    public static void appendAll(StringBuilder sb, String first, String second, String third, String fourth) {
        sb.append(first);
        sb.append(second);
        sb.append(third);
        sb.append(fourth);
    }

    public abstract void D();
}
