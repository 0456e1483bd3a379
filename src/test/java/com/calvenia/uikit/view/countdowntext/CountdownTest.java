/*
 * Drives CountdownTextView and CountdownButton inside a set-up activity on the paused main looper,
 * moving the clock in whole seconds. Once started, each view shows the seconds left as "Ns" and is
 * disabled. At zero it gets back the text it had before and is enabled again. The first test also
 * shows that calling start during a countdown restarts the count from the total.
 */
package com.calvenia.uikit.view.countdowntext;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CountdownTest {

    @Test
    public void countsDownEverySecondThenRestoresTheText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CountdownTextView view = new CountdownTextView(activity, null);
        view.setText("Send code");
        activity.setContentView(view);

        view.start();
        // idle runs only the work that start posted and moves no time, so the first value shown is
        // the full 60s.
        shadowOf(getMainLooper()).idle();
        assertEquals("60s", view.getText().toString());
        assertFalse(view.isEnabled());

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59s", view.getText().toString());
        // Starting again while counting begins anew with one running countdown.
        view.start();
        shadowOf(getMainLooper()).idle();
        // The restart shows 60s again, then 59s one second later, not a value carried on from the
        // first countdown.
        assertEquals("60s", view.getText().toString());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59s", view.getText().toString());

        // With 1 + 59 seconds since the restart, the full 60 have passed, so the count ends and
        // "Send code" comes back.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals("Send code", view.getText().toString());
        assertTrue(view.isEnabled());
    }

    @Test
    public void buttonCountsFromItsTotalTime() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CountdownButton button = new CountdownButton(activity, null);
        button.setText("Confirm");
        activity.setContentView(button);
        // The total is in seconds, so 2 gives "2s" as the first value, and the count ends 2
        // seconds later.
        button.setTotalTime(2);

        button.helper.start();
        shadowOf(getMainLooper()).idle();
        assertEquals("2s", button.getText().toString());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Confirm", button.getText().toString());
        assertTrue(button.isEnabled());
    }
}
