/*
 * Routes four RxJava and Gson callback interfaces through one class, picking the behaviour by the
 * kind fixed at construction, while first and second carry the captured context and each call's
 * argument brings the runtime value. parse turns a JSON string into a generic HttpResponseBean,
 * and accept applies one loaded page of log rows to one of three list screens. apply covers
 * response conversion, chained download loading, building activity item lists from plans, and
 * rendering a poster view to a bitmap. subscribe reports whether an install version check passed
 * or hands an upgrade to a dialog. Each branch casts first and second unchecked, so every kind
 * must be built with the matching types or the cast throws.
 */
package androidx.credentials.playservices.controllers.identityauth.beginsignin

import android.view.View
import androidx.activity.ComponentActivity
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ImageUtils
import com.calvenia.centralhub.services.config.beans.AndroidBean
import com.calvenia.common.services.InstallHelperImpl
import com.calvenia.core.Optional
import com.calvenia.core.utils.CallbackDispatcher
import com.calvenia.datacenter.gson.Gsons
import com.calvenia.datacenter.http.HttpBuilder
import com.calvenia.datacenter.http.HttpConverter
import com.calvenia.datacenter.http.HttpConverterOptional
import com.calvenia.datacenter.http.HttpResponseBean
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.PlansBean
import com.calvenia.datacenter.http.modules.base.user.account.beans.LogsBean
import com.calvenia.datacenter.http.modules.base.user.agent.beans.RebateLogsBean
import com.calvenia.datacenter.manager.BaseDownloadManager
import com.calvenia.datacenter.repository.beans.BuyVipActivityBean
import com.calvenia.datacenter.repository.beans.InviteActivityBean
import com.calvenia.uikit.util.ViewUtils
import com.calvenia.vpn.manager.UpgradeDialogManager
import com.calvenia.vpn.manager.init.tasks.CheckVersionTask
import com.calvenia.vpn.manager.init.tasks.CheckVersionUpgradeHandler
import com.calvenia.vpn.ui.BalanceDetailActivity
import com.calvenia.vpn.ui.RebateDetailActivity
import com.calvenia.vpn.ui.TrafficActivity
import com.calvenia.vpn.ui.invite.controller.InviteBaseController
import com.google.gson.reflect.TypeToken
import com.tencent.mmkv.MMKV
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.SingleSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.internal.operators.single.SingleFlatMap
import io.reactivex.internal.operators.single.SingleSubscribeOn
import java.util.LinkedList
import retrofit2.Response

/**
 * Shared callback whose behavior is selected by [kind]; [first] and [second] hold the captured values.
 */
class SharedCallback(
    @JvmField val kind: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?
) : SingleOnSubscribe<Any>, Function<Any, Any?>, HttpConverter.GsonConverter<Any?>, Consumer<Any> {

    /**
     * Kind 6 takes the element type from an HttpConverter, and every other kind takes it from an
     * HttpConverterOptional; both paths then decode in the same way.
     */
    override fun parse(): Any? {
        when (kind) {
            6 -> {
                val httpConverter = first as HttpConverter<*>
                val json = second as String
                // getParameterized builds HttpResponseBean<T> from the converter's type so Gson
                // can fill the generic payload with real T objects. For example, a converter type
                // of String yields HttpResponseBean<String>.
                return Gsons.proxyGson.fromJson<Any>(
                    json,
                    TypeToken.getParameterized(HttpResponseBean::class.java, httpConverter.type).type
                ) as HttpResponseBean<*>?
            }
            else -> {
                val httpConverterOptional = first as HttpConverterOptional<*>
                val json = second as String
                return Gsons.proxyGson.fromJson<Any>(
                    json,
                    TypeToken.getParameterized(HttpResponseBean::class.java, httpConverterOptional.type).type
                ) as HttpResponseBean<*>?
            }
        }
    }

    /**
     * Kinds 12 and 13 and the remaining default kind use the same paging rule. second is the last
     * id of the previous page, and null means this is the first page.
     */
    override fun accept(obj: Any) {
        when (kind) {
            12 -> {
                val balanceDetailActivity = first as BalanceDetailActivity
                val lastId = second as Long?
                val logsBean = obj as LogsBean
                // A first page replaces the adapter content through setList. A later page is appended
                // through addData only when it holds rows, so an empty later page changes nothing.
                if (lastId == null) {
                    balanceDetailActivity.adapter.setList(logsBean.logs)
                } else if (!logsBean.logs.isEmpty()) {
                    // This saves the index of the last row before the append, or -1 when the
                    // adapter is empty. With 20 existing rows it is 19, and row 19 is re-bound
                    // after the new rows are added.
                    val size = balanceDetailActivity.adapter.data.size - 1
                    balanceDetailActivity.adapter.addData(logsBean.logs)
                    if (size > -1) {
                        balanceDetailActivity.adapter.notifyItemChanged(size)
                    }
                }
                // A page shorter than 20 rows marks the layout as having no more data. A page of
                // 12 stops further loading, while a full page of 20 leaves it open.
                balanceDetailActivity.refreshLayout.setNoMoreData(logsBean.logs.size < 20)
                return
            }
            13 -> {
                val rebateDetailActivity = first as RebateDetailActivity
                val lastId = second as Long?
                val rebateLogsBean = obj as RebateLogsBean
                if (lastId == null) {
                    rebateDetailActivity.adapter.setList(rebateLogsBean.logs)
                } else if (!rebateLogsBean.logs.isEmpty()) {
                    val size = rebateDetailActivity.adapter.data.size - 1
                    rebateDetailActivity.adapter.addData(rebateLogsBean.logs)
                    if (size > -1) {
                        rebateDetailActivity.adapter.notifyItemChanged(size)
                    }
                }
                // Only the size of the returned page decides the no-more-data flag, so an empty
                // later page also sets it.
                rebateDetailActivity.smartRefreshLayout.setNoMoreData(rebateLogsBean.logs.size < 20)
                return
            }
            else -> {
                val trafficActivity = first as TrafficActivity
                // This default branch covers every kind other than 12 and 13. Its LogsBean comes
                // from the traffic package, not the account one used by kind 12.
                val lastId = second as Long?
                val logsBean = obj as com.calvenia.datacenter.http.modules.base.user.traffic.beans.LogsBean
                if (lastId == null) {
                    trafficActivity.logAdapter.setList(logsBean.logs)
                } else if (!logsBean.logs.isEmpty()) {
                    val size = trafficActivity.logAdapter.data.size - 1
                    trafficActivity.logAdapter.addData(logsBean.logs)
                    if (size > -1) {
                        trafficActivity.logAdapter.notifyItemChanged(size)
                    }
                }
                trafficActivity.refreshLayout.setNoMoreData(logsBean.logs.size < 20)
                return
            }
        }
    }

    override fun apply(obj: Any): Any? {
        when (kind) {
            5 -> {
                // second performs the conversion of the Response into the builder; whatever the
                // response holds, the value passed downstream is always Optional.EMPTY.
                val builder = first as HttpBuilder
                (second as com.google.gson.internal.SharedFunctions).convert(obj as Response<*>, builder)
                return Optional.EMPTY
            }
            8 -> {
                val baseDownloadManager = first as BaseDownloadManager
                val argument = second as String
                val url = obj as String
                // obj is the URL. The loader's result is observed on the main thread and then
                // flat-mapped through a kind-2 CallbackDispatcher that holds the manager, URL and
                // argument. The returned Single is only assembled here and not subscribed.
                val observed = baseDownloadManager.createLoader(url).observeOn(AndroidSchedulers.mainThread())
                val dispatcher = CallbackDispatcher(2, baseDownloadManager, url, argument)
                @Suppress("UNCHECKED_CAST")
                return SingleFlatMap(observed, dispatcher as Function<Any, SingleSource<Any>>)
            }
            9 -> {
                // first holds descriptions that line up with the plan list by index. A null plan
                // is skipped while i still advances, so plans [A, null, C] produce two items that
                // use descriptions 0 and 2.
                val descriptions = first as List<*>
                val buyVipActivityBean = second as BuyVipActivityBean
                val list = obj as List<*>
                val linkedList = LinkedList<BuyVipActivityBean.ContentBean>()
                val size = list.size
                for (i in 0 until size) {
                    val planBean: PlansBean.PlanBean? = list[i] as PlansBean.PlanGoodsBean?
                    if (planBean != null) {
                        val contentBean = BuyVipActivityBean.ContentBean()
                        contentBean.title = planBean.name
                        contentBean.description =
                            (descriptions[i] as com.calvenia.datacenter.http.modules.base.hall.activity.beans.BuyVipActivityBean.ContentBean).desc
                        linkedList.add(contentBean)
                    }
                }
                // The bean passed in as second is changed in place, its items are replaced by the
                // fresh list, and the same bean is returned.
                buyVipActivityBean.items = linkedList
                return buyVipActivityBean
            }
            10 -> {
                // Kind 10 follows the kind 9 index pairing, but fills an InviteActivityBean
                // instead.
                val descriptions = first as List<*>
                val inviteActivityBean = second as InviteActivityBean
                val list = obj as List<*>
                val linkedList = LinkedList<InviteActivityBean.ContentBean>()
                val size = list.size
                for (i in 0 until size) {
                    val planBean: PlansBean.PlanBean? = list[i] as PlansBean.PlanGoodsBean?
                    if (planBean != null) {
                        val contentBean = InviteActivityBean.ContentBean()
                        contentBean.title = planBean.name
                        contentBean.description =
                            (descriptions[i] as com.calvenia.datacenter.http.modules.base.hall.activity.beans.InviteActivityBean.ContentBean).desc
                        linkedList.add(contentBean)
                    }
                }
                inviteActivityBean.items = linkedList
                return inviteActivityBean
            }
            else -> {
                // This default branch draws the view into a bitmap, stores it on the controller,
                // and only then detaches the view from its parent. The stored bitmap is what gets
                // returned.
                val inviteBaseController = first as InviteBaseController
                val view = second as View
                inviteBaseController.posterBitmap = ImageUtils.view2Bitmap(view)
                ViewUtils.removeFromParent(view)
                return inviteBaseController.posterBitmap
            }
        }
    }

    /**
     * Kind 4 checks the install version. Every other kind handles the result of a version check.
     */
    override fun subscribe(singleEmitter: SingleEmitter<Any>) {
        when (kind) {
            4 -> {
                val installHelperImpl = first as InstallHelperImpl
                val singleSubscribeOn = second as SingleSubscribeOn<*>
                val appVersionCode = AppUtils.getAppVersionCode()
                // An unknown version code (-1) or a mismatch with the version stored in the common
                // MMKV store queues the captured Single and emits true. For example, an app at 120
                // against a stored 118 emits true, and equal values emit false.
                if (appVersionCode == -1 || appVersionCode != MMKV.mmkvWithID("common").installedVersionCode()) {
                    @Suppress("UNCHECKED_CAST")
                    installHelperImpl.pendingSingles.add(singleSubscribeOn as Single<Boolean>)
                    singleEmitter.onSuccess(true)
                } else {
                    singleEmitter.onSuccess(false)
                }
                return
            }
            else -> {
                val checkVersionTask = first as CheckVersionTask
                val value = (second as Optional<*>).value
                // An empty Optional emits Optional.EMPTY at once. Otherwise this branch emits
                // nothing itself: the emitter and upgrade info are stored on the task before the
                // dialog is shown.
                if (value != null) {
                    checkVersionTask.emitter = singleEmitter
                    val androidBean = value as AndroidBean
                    checkVersionTask.upgradeInfo = androidBean
                    val componentActivity: ComponentActivity? = checkVersionTask.activity
                    if (componentActivity != null) {
                        // The shared UpgradeDialogManager is created on first use and reused after
                        // that.
                        if (UpgradeDialogManager.instance == null) {
                            UpgradeDialogManager.instance = UpgradeDialogManager()
                        }
                        // The dialog gets a handler that wraps the task, which already holds the
                        // emitter and upgrade info set just above. Without an activity, no dialog
                        // is shown.
                        UpgradeDialogManager.instance!!.showUpgradeDialog(
                            componentActivity,
                            androidBean,
                            CheckVersionUpgradeHandler(checkVersionTask)
                        )
                    }
                } else {
                    singleEmitter.onSuccess(Optional.EMPTY)
                }
                return
            }
        }
    }
}
