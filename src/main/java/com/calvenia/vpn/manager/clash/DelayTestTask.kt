/*
 * Runs or simulates a latency test for one Clash proxy node and hands the delay to the subscribers
 * waiting on it. Each subscribe registers its emitter on the shared DelayTester and starts a test
 * only when none is pending. A test replays a cached result with jitter, queries the local Clash
 * controller's delay endpoint, or draws a value from the node's delays pair. While a test runs,
 * the tester's delay reads -2, and the stored pendingObserver makes later subscribers only queue
 * their emitter.
 */
package com.calvenia.vpn.manager.clash

import android.net.Uri
import android.os.SystemClock
import android.text.TextUtils
import android.util.Pair
import com.calvenia.centralhub.CentralHub
import com.calvenia.centralhub.services.ILogger
import com.calvenia.datacenter.http.CallFactoryProxy
import com.calvenia.datacenter.http.HttpTimeoutInterceptor
import com.calvenia.datacenter.http.modules.base.hall.beans.ServersBean
import com.calvenia.datacenter.proxy.TestConfigProxy
import com.calvenia.datacenter.repository.CommonRepository
import com.calvenia.datacenter.repository.RulesFileLoader
import com.calvenia.datacenter.repository.VPNRepository
import com.calvenia.vpn.manager.clash.http.ApiService
import com.calvenia.vpn.manager.clash.http.HttpBuilder
import com.calvenia.vpn.manager.clash.http.HttpConverter
import com.calvenia.vpn.manager.clash.http.HttpMethods
import com.calvenia.vpn.manager.init.tasks.DispatchAdapter
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.net.Proxy
import java.util.concurrent.TimeUnit

/**
 * subscribe casts target to ClashNetManager.DelayTester, while accept casts it to
 * ServersBean.NodeBean, so each use needs the matching target type.
 */
class DelayTestTask(@JvmField val target: Any?) : SingleOnSubscribe<Any>, ClashRuleManager.Listener, Consumer<Throwable> {
    override fun subscribe(emitter: SingleEmitter<Any>) {
        val delayTester = target as ClashNetManager.DelayTester
        val random = ClashNetManager.DelayTester.random

        val bean = delayTester.node
        // The emitter arrives typed as Any but is stored as a Long emitter; every subscriber is
        // queued, whether or not it starts the test.
        @Suppress("UNCHECKED_CAST")
        delayTester.emitters.add(emitter as SingleEmitter<Long>)
        // A non-null pendingObserver means a test is already running, so this call only adds its
        // emitter and attaches its disposable.
        if (delayTester.pendingObserver == null) {
            CommonRepository.getInstance()
            val config = TestConfigProxy.getInstance().config
            val single: Single<Long>
            var immediate: Boolean
            // Nodes whose nodeStatus is 2 are measured or replayed from cache; any other status
            // gets a delay drawn from the node's delays pair.
            if (bean.nodeStatus == 2) {
                val lastResult = delayTester.lastResult
                val timeout = delayTester.result
                // The cache holds only while lastResult, an elapsedRealtime timestamp, is within
                // test_interval seconds. With test_interval 30, a result 25000 ms old is replayed,
                // but one 31000 ms old, or a missing config, triggers a live test.
                if ((lastResult != null) && (config != null) &&
                    (SystemClock.elapsedRealtime() - lastResult) <= config.test_interval * 1000.0 &&
                    (timeout != null)) {
                    /* 并且上次延时和超时检测结果均已经处于缓存 */
                    if (ClashNetManager.DelayTester.isTimeout(timeout) ||
                        ClashNetManager.DelayTester.isFailed(timeout)
                    ) {
                        single = ClashNetManager.DelayTester.scheduleDelay(timeout, true)
                        immediate = true
                    } else {
                        // Non-timeout, non-failed results are replayed with ±10 jitter, lifted so
                        // the lower bound never falls below the global offset. With result 50 and
                        // offset 45, the bounds 40..60 shift up by 5 to 45..65, keeping the width
                        // of 21 values.
                        var lowerBound: Int?
                        var upperBound: Int?
                        lowerBound = (timeout - 10).toInt()
                        upperBound = (timeout + 10).toInt()
                        val global: Int = ClashNetManager.DelayTester.getDelayOffset()
                        val offset = global - lowerBound
                        if (offset > 0) {
                            lowerBound = global
                            upperBound += offset
                        }
                        single = ClashNetManager.DelayTester.scheduleDelay(
                            random.nextInt(upperBound - lowerBound + 1) + lowerBound.toLong(),
                            true
                        )
                        immediate = true
                    }
                } else {
                    // The timestamp is taken when the live test starts, so the cache window counts
                    // from the request rather than from its answer.
                    delayTester.lastResult = SystemClock.elapsedRealtime()
                    CommonRepository.getInstance()
                    val testConfig = TestConfigProxy.getInstance().config
                    val configuredUrl: String?
                    if (testConfig == null) {
                        configuredUrl = null
                    } else {
                        VPNRepository.getInstance()
                        // A non-zero route selects test_url.in; route 0 selects test_url.out.
                        configuredUrl = if (VPNRepository.getRoute() != 0) {
                            testConfig.test_url.`in`
                        } else {
                            testConfig.test_url.out
                        }
                    }
                    val startTime = SystemClock.elapsedRealtime()
                    val proxyName = bean.proxyName
                    val baseUrl = "http://" + ClashConfigManager.getInstance().controllerAddress
                    val headers = HashMap<String, String>()
                    headers["Content-Type"] = "application/json"
                    headers["Authorization"] = "Bearer " + ClashConfigManager.getInstance().secret
                    val pair = Pair(baseUrl, headers)
                    // Uri.encode escapes the proxy name, so proxy "A B" gives
                    // /proxies/A%20B/delay; the controller secret is sent as a Bearer token.
                    val url = pair.first + "/proxies/" + Uri.encode(proxyName) + "/delay"
                    val testUrl = if (TextUtils.isEmpty(configuredUrl)) "http://www.gstatic.com/generate_204" else configuredUrl!!
                    val query = HashMap<String, String>()
                    // A null or empty configured URL falls back to the default endpoint, and 5000
                    // goes to the controller as the timeout query parameter.
                    query["timeout"] = 5000.toString()
                    query["url"] = testUrl
                    val builder = HttpBuilder()
                    builder.url = url
                    builder.headers = pair.second
                    val converter = HttpConverter<Any>()
                    if (HttpMethods.instance == null) {
                        HttpMethods.instance = HttpMethods()
                    }
                    val methods = HttpMethods.instance
                    // In OkHttp, zero connect, read and write timeouts mean no limit, leaving the
                    // 3000 ms call timeout as the client's only bound.
                    if (methods.apiService == null) {
                        // Talks to the local Clash controller directly, never through a proxy
                        val client = OkHttpClient.Builder()
                            .proxy(Proxy.NO_PROXY)
                            .callTimeout(3000L, TimeUnit.MILLISECONDS)
                            .connectTimeout(0L, TimeUnit.MILLISECONDS)
                            .readTimeout(0L, TimeUnit.MILLISECONDS)
                            .writeTimeout(0L, TimeUnit.MILLISECONDS)
                            .build()
                        // Retrofit requires a base URL; the call below passes the full controller
                        // URL as an argument.
                        methods.apiService = Retrofit.Builder()
                            .callFactory(CallFactoryProxy(client))
                            .addConverterFactory(ScalarsConverterFactory.create())
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .baseUrl("http://127.0.0.1")
                            .build()
                            .create(ApiService::class.java)
                    }
                    // The request subscribes on the io scheduler. Its response passes through
                    // DispatchAdapter, with errors handed to RulesFileLoader, then through
                    // DelayFlowStep. DelayTimeCalculator runs last, on the main thread, with the
                    // start time captured before the request.
                    single = methods.apiService
                        .get(HttpTimeoutInterceptor.Timeout.CallTimeout.create(5000), url, builder.headers, query)
                        .map<Any>(DispatchAdapter(builder, converter) as io.reactivex.functions.Function<Any, Any>)
                        .onErrorResumeNext(RulesFileLoader(url, 10, builder) as io.reactivex.functions.Function<Throwable, Single<Any>>)
                        .subscribeOn(Schedulers.io())
                        .map(DelayFlowStep(2))
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(DelayTimeCalculator(0, startTime)) as Single<Long>
                    immediate = false
                }
            } else {
                val delays = bean.delays
                val delay: Long
                if ((delays == null) || (delays.size < 2)) {
                    delay = -1
                } else {
                    // The two entries may come in either order: delays [120, 80] gives min 80 and
                    // max 120, so the draw is 80..120 inclusive; fewer than two entries yields -1.
                    val min = delays[0].coerceAtMost(delays[1])
                    val max = delays[0].coerceAtLeast(delays[1])
                    delay = random.nextInt(max - min + 1) + min.toLong()
                }
                single = ClashNetManager.DelayTester.scheduleDelay(delay, false)
                immediate = true
            }
            // -2 marks the delay as pending until the test completes
            if (immediate) {
                delayTester.setDelay(-2L)
            } else {
                // Only the live test also overwrites the cached result with -2; the replay and
                // range paths keep the previous result for the next cache check.
                val timeout = -2L
                delayTester.result = timeout
                delayTester.setDelay(timeout)
            }

            // The first consumer handles success and the second handles errors. Each consumer,
            // like the cancel action, is told whether the path was immediate.
            delayTester.pendingObserver = single
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(DelayTestCancelAction(delayTester, immediate))
                .subscribe(
                    DelayResultConsumer(delayTester, immediate, 0),
                    DelayResultConsumer(delayTester, immediate, 1)
                )
        }
        // Every subscriber, including one that only joined a running test, gets a disposable tied
        // to the tester and its own emitter.
        emitter.setDisposable(DelayTesterEmitterDisposable(delayTester, emitter))
    }

    /**
     * Logs the failure with the node in the message, under the ClashNetManager tag, through
     * CentralHub's ILogger.
     */
    override fun accept(throwable: Throwable?) {
        val bean = target as ServersBean.NodeBean
        CentralHub.getInstance<ILogger>(ILogger::class.java)
            .errorWithException(
                "com.calvenia.vpn.manager.clash.ClashNetManager",
                "Delay test error: $bean", throwable
            )
    }


}
