/*
 * Shuts an executor down and blocks the calling thread until it has terminated, using the same
 * loop for a plain ExecutorService, a GlideExecutor and a ThreadPoolExecutor. Each method returns
 * at once if the executor is already terminated. Otherwise it waits in one-day steps until
 * termination, switches to shutdownNow on the first interrupt, and restores the thread's interrupt
 * flag before returning. The common ForkJoinPool is skipped on API 24 and above, because shutdown
 * has no effect on it and waiting for it to terminate would not end.
 */
package androidx.activity;

import android.os.Build;

import com.bumptech.glide.load.engine.executor.GlideExecutor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class ExecutorShutdownUtil {
    public static void shutdownExecutorService(ExecutorService executorService) {
        // The SDK check short-circuits first because ForkJoinPool.commonPool() only exists from
        // API 24, so it is never called on older devices.
        if (Build.VERSION.SDK_INT <= 23 || executorService != ForkJoinPool.commonPool()) {
            boolean terminated = executorService.isTerminated();
            boolean interrupted = false;
            if (terminated) {
                return;
            }
            executorService.shutdown();
            while (!terminated) {
                try {
                    // A one-day timeout inside the loop means the call only returns once
                    // awaitTermination reports true, however long the tasks run.
                    terminated = executorService.awaitTermination(1L, TimeUnit.DAYS);
                } catch (InterruptedException e) {
                    if (!interrupted) {
                        // Only the first interrupt escalates to shutdownNow; later interrupts are
                        // swallowed and the loop keeps waiting.
                        executorService.shutdownNow();
                        interrupted = true;
                    }
                }
            }
            if (interrupted) {
                // The interrupt status was cleared when InterruptedException was thrown, so it is
                // set again here for callers that check it.
                Thread.currentThread().interrupt();
            }
        }
    }

    public static void shutdownGlideExecutor(GlideExecutor glideExecutor) {
        // The cast lets the reference comparison with the common pool compile; it changes nothing
        // at runtime.
        if (Build.VERSION.SDK_INT <= 23 || (ExecutorService) glideExecutor != ForkJoinPool.commonPool()) {
            boolean terminated = glideExecutor.isTerminated();
            boolean interrupted = false;
            if (terminated) {
                return;
            }
            glideExecutor.shutdown();
            while (!terminated) {
                try {
                    terminated = glideExecutor.awaitTermination(1L, TimeUnit.DAYS);
                } catch (InterruptedException e) {
                    if (!interrupted) {
                        glideExecutor.shutdownNow();
                        interrupted = true;
                    }
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public static void shutdownThreadPoolExecutor(ExecutorService executorService) {
        if (Build.VERSION.SDK_INT <= 23 || executorService != ForkJoinPool.commonPool()) {
            // Throws ClassCastException if the argument is not a ThreadPoolExecutor, even though
            // the parameter type is broader.
            ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) executorService;
            boolean terminated = threadPoolExecutor.isTerminated();
            boolean interrupted = false;
            if (terminated) {
                return;
            }
            threadPoolExecutor.shutdown();
            while (!terminated) {
                try {
                    terminated = threadPoolExecutor.awaitTermination(1L, TimeUnit.DAYS);
                } catch (InterruptedException e) {
                    if (!interrupted) {
                        threadPoolExecutor.shutdownNow();
                        interrupted = true;
                    }
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
