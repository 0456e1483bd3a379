/*
 * Keeps one delay tester per proxy node, runs delay tests for the current server list and tracks a
 * mode and node count that are reported to registered listeners. The constructor attaches a
 * ServersAppliedListener to ClashConfigManager, so each newly applied server list resets the
 * testers and calls startDelayTests again. Each DelayTester stores its node's latest delay and
 * tells its own listeners when it changes. Its static helpers scale a delay by the test config's
 * divisor and offset to turn it into a timed Single.
 */
package com.calvenia.vpn.manager.clash;

import com.calvenia.datacenter.http.modules.base.base.test.beans.ConfigBean;
import com.calvenia.datacenter.http.modules.base.hall.beans.ServersBean;
import com.calvenia.datacenter.proxy.TestConfigProxy;
import com.calvenia.datacenter.repository.CommonRepository;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.operators.single.SingleMap;

import java.util.Objects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("unused")
public class ClashNetManager {
    /**
     * Created on first getInstance call. Because the constructor registers a listener, every
     * construction adds one more ServersAppliedListener to ClashConfigManager.
     */
    public static ClashNetManager instance;

    public ServersBean servers;
    public final LinkedList<Listener> listeners = new LinkedList<>();
    public final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Keyed by proxy name. Entries persist across startDelayTests calls and are cleared by
     * ServersAppliedListener when a new server list is applied.
     */
    public final HashMap<String, DelayTester> delayTesters = new HashMap<>();

    /**
     * Node count of the last applied server list, or 0 when that list was null; it is passed to
     * listeners with each mode change.
     */
    public int nodeCount = 0;
    public int mode = 0;

    public interface Listener {
        void onModeChanged(int nodeCount, int mode);

        void onDelayChanged(String nodeName, Long delay);
    }

    public static ClashNetManager getInstance() {
        if (instance == null) {
            instance = new ClashNetManager();
        }
        return instance;
    }

    public ClashNetManager() {
        ClashConfigManager configManager = ClashConfigManager.getInstance();
        configManager.listeners.add(new ServersAppliedListener(this));
    }

    /**
     * Does nothing without a list or with an empty one. A tester already stored under the node's
     * proxy name is reused, so its DelayResultNotifier is attached only once. Each call still adds
     * a fresh subscription to disposables, subscribed and observed on the main thread.
     */
    public final void startDelayTests() {
        if (this.servers == null || this.servers.getNodes().isEmpty()) {
            return;
        }

        for (ServersBean.NodeBean nodeBean : this.servers.getNodes()) {
            String proxyName = nodeBean.getProxyName();
            int nodeStatus = nodeBean.getNode_status();
            List<Integer> delays = nodeBean.getDelay();
            DelayTestNodeBean testNodeBean = new DelayTestNodeBean(delays, proxyName, nodeStatus);
            DelayTester delayTester = delayTesters.get(proxyName);
            if (delayTester == null) {
                delayTesters.put(proxyName, delayTester = new DelayTester(testNodeBean));
                delayTester.listeners.add(new DelayResultNotifier(ClashNetManager.this, testNodeBean));
            }
            disposables.add(Single.create(new DelayTestTask(delayTester))
                    .subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Functions.emptyConsumer(), new DelayTestTask(nodeBean)));
        }
    }

    /**
     * Returns null both when no tester exists for the name and when its tester has no delay yet.
     */
    public final Long getDelay(String nodeName) {
        DelayTester delayTester = delayTesters.get(nodeName);
        return delayTester == null ? null : delayTester.delay;
    }

    public final void setMode(int mode) {
        if (this.mode != mode) {
            this.mode = mode;
            int count = this.nodeCount;
            // Iterating over a copy lets a listener add or remove listeners during its callback
            // without a ConcurrentModificationException.
            for (Listener listener : new ArrayList<>(this.listeners)) {
                listener.onModeChanged(count, mode);
            }
        }
    }

    public static class DelayTestNodeBean {
        public final String proxyName;
        public final int nodeStatus;
        public final List<Integer> delays;

        public DelayTestNodeBean(List<Integer> delays, String proxyName, int nodeStatus) {
            this.proxyName = proxyName;
            this.nodeStatus = nodeStatus;
            this.delays = delays;
        }
    }

    /**
     * Besides the latest delay, it keeps the emitters of subscribers waiting on a test and the
     * pendingObserver of the running test, which is disposed once no emitter is left.
     */
    public static class DelayTester {
        /**
         * Base delay in milliseconds added to every scheduled result.
         * */
        public static long baseDelay;

        public final static Random random = new Random();

        public final LinkedList<Listener> listeners = new LinkedList<>();

        public interface Listener {
            void onDelayChanged(Long delay);
        }

        public final DelayTestNodeBean node;
        public Long result;
        public Long delay;
        public Long lastResult;
        public Disposable pendingObserver;

        public LinkedList<SingleEmitter<Long>> emitters = new LinkedList<>();

        public DelayTester(DelayTestNodeBean nodeBean) {
            this.node = nodeBean;
        }

        /**
         * Objects.equals treats two nulls as equal, so listeners are told only of real changes,
         * including a change to or from null.
         */
        public final void setDelay(Long delay) {
            if (!Objects.equals(this.delay, delay)) {
                this.delay = delay;
                for (Listener listener : new ArrayList<>(listeners)) {
                    listener.onDelayChanged(delay);
                }
            }
        }

        /**
         * Returns 1 when the config is missing, the divisor is null, or the divisor is within 1e-6
         * of zero, so scheduleDelay never multiplies its wait by zero.
         */
        public static float getDelayDivisor() {
            CommonRepository.getInstance();
            ConfigBean configBean = TestConfigProxy.getInstance().config;
            if (configBean != null) {
                Float delayDivisor = configBean.getDelay_divisor();
                if (delayDivisor == null || Math.abs(delayDivisor) <= 1e-6F) {
                    return 1;
                }
                return delayDivisor;
            }
            return 1;
        }

        /**
         * Returns the configured offset when it is zero or more, and 0 when the config or value is
         * missing or negative; for example, an offset of -5 gives 0.
         */
        public static int getDelayOffset() {
            CommonRepository.getInstance();
            int delayOffset = 0;
            ConfigBean configBean = TestConfigProxy.getInstance().config;
            if (configBean != null) {
                Integer tmpDelayOffset = configBean.getDelay_offset();
                if (tmpDelayOffset != null && (delayOffset = tmpDelayOffset) >= 0) {
                    return delayOffset;
                }
            }
            return 0;
        }

        /**
         * -1 marks a timeout and -2 marks a failure; the null check keeps unboxing from throwing.
         */
        public static Boolean isTimeout(Long delay) {
            return delay != null && delay == -1L;
        }

        public static Boolean isFailed(Long delay) {
            return delay != null && delay == -2L;
        }

        /**
         * For a timeout or a failure, the timer waits baseDelay + 5000 ms and emits -1. Otherwise,
         * with delay 200, applyOffset true, offset 20, divisor 1.5 and baseDelay 0, it waits (200
         * - 20) * 1.5 = 270 ms and emits the unscaled 200.
         */
        public static SingleMap<Long, Long> scheduleDelay(long delay, boolean applyOffset) {
            if (isTimeout(delay) || isFailed(delay)) {
                return new SingleMap<>(Single.timer(baseDelay + 5000, TimeUnit.MILLISECONDS), aLong -> -1L);
            } else {
                long timerDelay = (long) ((applyOffset ? delay - getDelayOffset() : delay) * getDelayDivisor()) + baseDelay;
                return new SingleMap<>(Single.timer(timerDelay, TimeUnit.MILLISECONDS), aLong -> delay);
            }
        }
    }
}
