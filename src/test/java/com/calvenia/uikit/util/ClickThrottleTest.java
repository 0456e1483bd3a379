/*
 * Checks two click listeners on Robolectric's paused main looper, whose clock moves only when the
 * test idles it. The first test shares one ThrottleClickListener between two views and shows that
 * each view keeps its own last-click time and lets a click through only when more than 1000 ms
 * have passed since its last one. The second test drives a CountClickListener through
 * ClickAndStringHelpers.countClick: enough quick clicks fire onCountReached once, and the count
 * then starts over.
 */
package com.calvenia.uikit.util;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.View;

import androidx.activity.ClickAndStringHelpers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

@RunWith(RobolectricTestRunner.class)
public class ClickThrottleTest {

    /**
     * idleFor moves the looper clock and SystemClock together and runs any tasks due in that span;
     * the listeners read elapsed time, so this is how the tests make time pass.
     */
    private static void advance(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void oneClickPerViewEachSecondGoesThrough() {
        // A one-element array lets the lambda change the count, which a captured local int would
        // not allow.
        int[] clicks = new int[1];
        ThrottleClickListener listener = v -> clicks[0]++;
        View button = new View(RuntimeEnvironment.getApplication());
        View other = new View(RuntimeEnvironment.getApplication());
        button.setOnClickListener(listener);
        other.setOnClickListener(listener);
        // A view never clicked counts as clicked at boot time, so nothing passes in the first second.
        if (SystemClock.elapsedRealtime() <= 1000) {
            button.performClick();
            assertEquals(0, clicks[0]);
        }
        // After 1500 ms, each view's last click at boot time lies more than a second back, so the
        // next click on either view passes.
        advance(1500);

        button.performClick();
        button.performClick();
        other.performClick();
        // The second button click comes 0 ms after the first one and is dropped, but other keeps
        // its own time, so the count is 2: the first button click plus other's click.
        assertEquals(2, clicks[0]);

        advance(1000);
        button.performClick();
        // The button last passed at some time t and now stands at t + 1000; a gap of exactly 1000
        // ms does not pass.
        assertEquals("exactly 1 s later is still too early", 2, clicks[0]);
        advance(1);
        button.performClick();
        // At t + 1001 the gap is over 1000 ms, so the click counts.
        assertEquals(3, clicks[0]);
    }

    @Test
    public void countClickFiresOnTheNthQuickClickAndStartsOver() {
        int[] fired = new int[1];
        CountClickListener listener = new CountClickListener() {
            @Override
            public long getIntervalMillis() {
                return 500;
            }

            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public void onCountReached() {
                fired[0]++;
            }

            @Override
            public void onClick(View v) {
                // The counting runs in the helper, which uses this listener's interval of 500 ms
                // and count of 3.
                ClickAndStringHelpers.countClick(this, v);
            }
        };
        View title = new View(RuntimeEnvironment.getApplication());
        title.setOnClickListener(listener);
        title.performClick();
        advance(400);
        title.performClick();
        // Trace: click 1 at 0 ms starts the count at 1, click 2 at 400 ms is within 500 ms and
        // makes it 2, and click 3 at 1000 ms follows a 600 ms gap, so the count restarts at 1.
        advance(600);
        title.performClick();
        assertEquals("a gap over the interval restarts the count", 0, fired[0]);
        title.performClick();
        title.performClick();
        // Two more clicks with no gap raise the count from 1 to 3, which fires once.
        assertEquals(1, fired[0]);
        title.performClick();
        // Firing reset the count, so this sixth click only makes it 1.
        assertEquals(1, fired[0]);
    }
}
