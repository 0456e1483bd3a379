/*
 * Runnable that holds a mode and an activity fixed at construction: mode 0 calls
 * invalidateOptionsMenu on the activity, and any other mode passes the activity to
 * ComponentActivity.B.
 */
package androidx.activity;

import androidx.fragment.app.FragmentActivity;

public final class a_2 implements Runnable {
    public final int a;
    public final FragmentActivity b;

    @Override
    public final void run() {
        FragmentActivity fragmentActivity = b;
        switch (a) {
            case 0:
                {
                    int i = ComponentActivity.u;
                    fragmentActivity.invalidateOptionsMenu();
                    return;
                }
            default:
                ComponentActivity.B(fragmentActivity);
                return;
        }
    }

    public a_2(FragmentActivity fragmentActivity, int i) {
        this.a = i;
        this.b = fragmentActivity;
    }
}
