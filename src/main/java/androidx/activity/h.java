/*
 * Runnable whose int mode picks one of three targets held in its Object field. Mode 0 runs a
 * report-fully-drawn executor's pending runnable at most once. Mode 1 passes a ComponentDialog to
 * ComponentDialog.c. Any other mode calls into a FullyDrawnReporter while holding its lock.
 */
package androidx.activity;

import kotlin.Unit;

public final class h implements Runnable {
    public final int a;
    public final Object b;

    @Override
    public final void run() {
        switch (this.a) {
            case 0:
                ComponentActivity.ReportFullyDrawnExecutorImpl reportFullyDrawnExecutorImpl = (ComponentActivity.ReportFullyDrawnExecutorImpl) this.b;
                Runnable runnable = reportFullyDrawnExecutorImpl.b;
                if (runnable != null) {
                    runnable.run();
                    // The field is cleared only after the run returns, so a later run of this
                    // Runnable finds null and does nothing.
                    reportFullyDrawnExecutorImpl.b = null;
                    return;
                }
                return;
            case 1:
                ComponentDialog.c((ComponentDialog) this.b);
                return;
            default:
                FullyDrawnReporter fullyDrawnReporter = (FullyDrawnReporter) this.b;
                // The check of d and the calls to b.invoke() and a() happen while holding c, so
                // another thread that synchronizes on the same object cannot run in between.
                synchronized (fullyDrawnReporter.c) {
                    if (!fullyDrawnReporter.d) {
                        fullyDrawnReporter.b.invoke();
                        fullyDrawnReporter.a();
                    }
                    Unit unit = Unit.INSTANCE;
                }
                return;
        }
    }

    public h(Object obj, int i) {
        this.a = i;
        this.b = obj;
    }
}
