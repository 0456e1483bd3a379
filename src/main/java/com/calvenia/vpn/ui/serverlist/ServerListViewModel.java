/*
 * Holds the server list page's state as LiveData the page observes: the load-state tip, the
 * selected label, that label's filters, the servers of the selected filter, and flags for the VIP
 * and time-mismatch dialogs. The constructor starts server loading and delay tests, computes the
 * first state, then registers with EventBus and the three Clash managers; onCleared undoes each
 * registration. Load-state inputs from EventBus, the config listener and the retry timer all
 * funnel into updateLoadState. Server and active-server changes rebuild everything through
 * refreshList, while delay changes patch single entries.
 */
package com.calvenia.vpn.ui.serverlist;

import android.os.SystemClock;
import android.util.Pair;

import androidx.lifecycle.MutableLiveData;

import com.aerofleck.odyssey.R;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.event.ServersLoadingStateChangedEvent;
import com.calvenia.datacenter.manager.ServersManager;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.datacenter.repository.VPNRepository;
import com.calvenia.uikit.lifecycle.ToastViewModel;
import com.calvenia.vpn.manager.clash.ClashConfigManager;
import com.calvenia.vpn.manager.clash.ClashNetManager;
import com.calvenia.vpn.manager.clash.ClashServerManager;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.SingleSubscribeProxy;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.operators.single.SingleDoFinally;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 网络选择页ViewModel
 */
public class ServerListViewModel extends ToastViewModel implements ClashServerManager.Listener, ClashNetManager.Listener {

    // 服务器加载状态
    @Retention(RetentionPolicy.SOURCE)
    public @interface State {
    }

    /**
     * At most one pending timer: it is disposed before a new one is scheduled and whenever
     * updateLoadState takes the immediate path, so a stale timer cannot overwrite a newer state.
     */
    public Disposable retryDisposable; // 延迟刷新加载状态的任务
    /**
     * SystemClock.elapsedRealtime() value taken whenever loadState 1 is seen. It starts at 0, so
     * once the device has been up over a second, a failure before any load start is shown at once.
     */
    public long loadStartTime; // 最近一次开始加载服务器的时间
    /**
     * Set only by updateLoadState, to a value from 0 to 4 depending on the branch taken.
     */
    public int state; // 当前的加载状态

    // 是否显示加载失败提示
    public final MutableLiveData isLoading = new MutableLiveData<>(false);
    // 加载状态提示的容器底色
    public final MutableLiveData tipIconTint = new MutableLiveData<>(null);
    // 加载状态提示图标是否显示
    public final MutableLiveData tipIconVisible = new MutableLiveData<>(false);
    // 加载状态提示进度是否显示
    public final MutableLiveData tipProgressVisible = new MutableLiveData<>(false);
    // 加载状态提示文字
    public final MutableLiveData tipText = new MutableLiveData<>(R.string.app_server_list_tip_loading);
    // 加载状态提示文字颜色
    public final MutableLiveData tipTextColor = new MutableLiveData<>(0xFF5699FE);

    // 是否有多个网络组
    public final MutableLiveData hasMultipleLabels = new MutableLiveData<>(false);
    // 当前选中的网络组，null表示无可用网络组
    public final MutableLiveData selectedLabel = new MutableLiveData<>(null);

    // 是否有多个过滤类型
    public final MutableLiveData hasMultipleFilters = new MutableLiveData<>(false);
    // 网络过滤列表
    public final MutableLiveData filterList = new MutableLiveData<>(Collections.emptyList());

    // 网络列表
    public final MutableLiveData serverList = new MutableLiveData<>(Collections.emptyList());
    // 是否有可用的网络组
    public final MutableLiveData hasAnyServer = new MutableLiveData<>(false);

    // VIP提示框显示状态
    public final MutableLiveData showVipDialog = new MutableLiveData<>(false);
    // 时间不同步提示框显示状态
    public final MutableLiveData showTimeDialog = new MutableLiveData<>(false);

    // 配置应用状态监听器
    public final ClashConfigManager.Listener configListener = new ClashConfigManager.DefaultListener() {
        @Override
        public final void onApplyStateChanged(int applyState) {
            // Pairs the new apply state with the current server load state, so updateLoadState
            // always gets both inputs.
            updateLoadState(ServersManager.getInstance().loadState, applyState);
        }
    };

    /**
     * 构造视图模型实例
     */
    public ServerListViewModel() {
        // 开始加载配置
        ServersManager.getInstance().loadServers(false);
        // 初始化加载状态
        updateLoadState(ServersManager.getInstance().loadState, ClashConfigManager.getInstance().applyState);
        // 开始延迟测试
        ClashNetManager.getInstance().startDelayTests();
        // 刷新网络选择显示
        refreshList(true);
        // 监听EventBus
        VPNRepository.getInstance().getEventBus().register(this);
        // 监听服务器管理
        ClashServerManager.getInstance().listeners.add(this);
        // 监听配置管理
        ClashConfigManager.getInstance().listeners.add(configListener);
        // 监听延迟测试管理
        ClashNetManager.getInstance().listeners.add(this);
    }

    /**
     * 当网络延迟变化时，更新网络延迟值
     */
    @Override
    public final void onDelayChanged(String serverName, Long delay) {
        // A missing delay becomes -3, the same value refreshList stores when ClashNetManager has
        // no delay for a node.
        if (delay == null)
            delay = -3L;

        // Every filter is scanned since one proxy can appear under several; each break ends only
        // the inner loop, so each filter updates at most its first match.
        for (FilterBean b : (List<FilterBean>) filterList.getValue()) {
            for (int i = 0, c = b.servers.size(); i < c; i++) {
                ServerBean s = b.servers.get(i);
                if (s.node.proxyName.equals(serverName)) {
                    if (b.selected) {
                        // 实际显示的列表，更新data source并强制刷新
                        b.servers = new ArrayList<>(b.servers);
                        b.servers.set(i, new ServerBean(s, delay));
                        serverList.setValue(b.servers);
                        break;
                    } else {
                        // 未显示的列表，仅变更data source
                        b.servers.set(i, new ServerBean(s, delay));
                        break;
                    }
                }
            }
        }
    }

    /**
     * 当延迟测试进度变化时，检查系统时间是否准确
     */
    @Override
    public final void onModeChanged(int total, int tested) {
        // The clock check runs once at least 80% of the tests are done and no time dialog is
        // showing, e.g. 8 of 10 gives 0.8. With total 0, 0 tested gives NaN and fails, any other
        // count gives infinity and passes.
        if (!Boolean.TRUE.equals(showTimeDialog.getValue()) && tested * 1F / total >= 0.8F) {
            // 大部分测试完成且与服务器时间相差超过1分钟，弹窗提示系统时间不准确
            long now = System.currentTimeMillis();
            long time = CommonRepository.getServerTime();
            // A gap of 60000 ms or more in either direction between device and server time raises
            // the dialog flag.
            if (Math.abs(now - time) >= 60000)
                showTimeDialog.setValue(true);
        }
    }

    /**
     * 释放资源
     */
    @Override
    public final void onCleared() {
        // Every registration made in the constructor is removed here; both lists must stay matched
        // or the singleton managers keep calling this view model after it ends.
        super.onCleared();
        // 取消EventBus监听
        VPNRepository.getInstance().getEventBus().unregister(this);
        // 取消服务器管理监听
        ClashServerManager.getInstance().listeners.remove(this);
        // 取消配置管理监听
        ClashConfigManager.getInstance().listeners.remove(configListener);
        // 取消延迟测试管理监听
        ClashNetManager.getInstance().listeners.remove(this);
    }

    /**
     * 刷新网络服务器加载状态
     *
     * @param loadState  配置加载状态
     * @param applyState 配置应用状态
     */
    public final void updateLoadState(int loadState, int applyState) {
        // Load state 3 and apply states 1 and 2 are held back until one second has passed since
        // loadStartTime. For example, with loading started 400 ms ago, elapsed becomes 1000 - 400
        // = 600 and a 600 ms timer is scheduled; when it fires, a type 3 ServerListClickHandler
        // calls back here with the then-current states.
        if (loadState == 3 || applyState == 1 || applyState == 2) {
            // 加载失败，距离开始加载不足1秒时延迟到满1秒后再刷新状态
            long elapsed = 1000;
            elapsed -= SystemClock.elapsedRealtime() - loadStartTime;
            if (elapsed > 0) {
                if (retryDisposable != null) {
                    retryDisposable.dispose();
                    retryDisposable = null;
                }

                // The timer result is delivered on the main thread, since the callback ends in
                // LiveData setValue calls.
                Single timer = Single.timer(elapsed, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread());
                // ServerListResetAction runs when the timer finishes, fails or is disposed.
                SingleDoFinally finallyTimer = new SingleDoFinally<>(timer, new ServerListResetAction(this));
                SingleSubscribeProxy<?> proxy = (SingleSubscribeProxy<?>) AutoDispose.autoDisposable(this).apply(finallyTimer);
                retryDisposable = proxy.subscribe(new ServerListClickHandler(this, 3),
                        CentralHub.getInstance(IToast.class)::showError);

                // Returns without touching the displayed state, so the previous display stays
                // until the timer fires.
                return;
            }
        }

        if (retryDisposable != null) {
            // 取消等待中的延迟任务
            retryDisposable.dispose();
            retryDisposable = null;
        }

        if (loadState == 1) {
            // 开始加载网络服务器，记录加载开始时间
            loadStartTime = SystemClock.elapsedRealtime();
        }

        // 显示页面的加载状态
        if (loadState == 1) {
            // Mapping: loadState 1 gives state 0; loadState 2 gives 2, 3 or 4 for apply state 0, 1
            // or anything else; any other loadState gives 1. Only states 4 and 1 set isLoading
            // true and write the failure tip values.
            state = 0;
            isLoading.setValue(false);
        } else if (loadState == 2) {
            if (applyState == 0) {
                state = 2;
                isLoading.setValue(false);
            } else if (applyState == 1) {
                state = 3;
                isLoading.setValue(false);
            } else {
                state = 4;
                isLoading.setValue(true);
                tipIconTint.setValue(0xFFFFE1E1);
                tipIconVisible.setValue(false);
                tipProgressVisible.setValue(true);
                tipText.setValue(R.string.app_server_list_tip_load_failed);
                tipTextColor.setValue(0xFFFF5757);
            }
        } else {
            state = 1;
            isLoading.setValue(true);
            tipIconTint.setValue(0xFFFFE1E1);
            tipIconVisible.setValue(false);
            tipProgressVisible.setValue(true);
            tipText.setValue(R.string.app_server_list_tip_load_failed);
            tipTextColor.setValue(0xFFFF5757);
        }
    }

    /**
     * 当服务器列表更新时
     */
    @Override
    public final void onServersUpdated() {
        // Both manager callbacks pass true, so the label holding the active server wins over the
        // user's current label.
        refreshList(true);
    }

    /**
     * 当选中的服务器变更时
     */
    @Override
    public final void onActiveServerChanged() {
        refreshList(true);
    }

    /**
     * 刷新网络选择显示
     *
     * @param faraway 为true时优先选择已激活网络所在的网络组，否则优先保持当前选中的网络组
     */
    public final void refreshList(boolean faraway) {
        // 获取配置中的服务器列表和用户选择
        ClashServerManager.AppServersBean servers = ClashServerManager.getInstance().loadServers();
        // Going by the casts below, the pair holds the active label first and the active node
        // second; null means no active server.
        Pair activeServer = ClashServerManager.getInstance().findSelectedNode();

        ClashServerManager.AppServersBean.LabelBean label;
        // With faraway the order is the active server's label, the current label by code, the
        // label coded "none", then the first label; without it the current label comes before the
        // active one. For example, labels a, b and none with b selected and nothing active pick b;
        // if b has vanished, none is picked.
        if (faraway) {
            if (activeServer != null) {
                // 优先显示已激活网络所在的网络组
                label = (ClashServerManager.AppServersBean.LabelBean) activeServer.first;
            } else {
                // 尽量选择已选中的网络组，或尝试选择none类型，最差选择第一个可用网络组
                label = null;
                // The current label is matched by code against the freshly loaded labels so that
                // the new LabelBean instance is used.
                if (selectedLabel.getValue() != null) {
                    for (ClashServerManager.AppServersBean.LabelBean l : servers.servers) {
                        if (l.code.equals(((ClashServerManager.AppServersBean.LabelBean) selectedLabel.getValue()).code)) {
                            label = l;
                            break;
                        }
                    }
                }
                if (label == null) {
                    // With no labels at all the page is emptied and the method returns early;
                    // selectedLabel and filterList keep their old values.
                    if (servers.servers.isEmpty()) {
                        hasMultipleLabels.setValue(false);
                        hasMultipleFilters.setValue(false);
                        serverList.setValue(Collections.emptyList());
                        hasAnyServer.setValue(false);
                        return;
                    }

                    for (ClashServerManager.AppServersBean.LabelBean l : servers.servers) {
                        if (l.code.equals("none")) {
                            label = l;
                            break;
                        }
                    }
                    if (label == null) {
                        label = servers.servers.get(0);
                    }
                }
            }
        } else {
            // 尽量选择已选中的网络组，或尝试已激活网络所在的网络组和none，最差选择第一个可用网络组
            label = null;
            if (selectedLabel.getValue() != null) {
                for (ClashServerManager.AppServersBean.LabelBean l : servers.servers) {
                    if (l.code.equals(((ClashServerManager.AppServersBean.LabelBean) selectedLabel.getValue()).code)) {
                        label = l;
                        break;
                    }
                }
            }
            if (label == null) {
                if (activeServer != null) {
                    label = (ClashServerManager.AppServersBean.LabelBean) activeServer.first;
                } else {
                    if (servers.servers.isEmpty()) {
                        hasMultipleLabels.setValue(false);
                        hasMultipleFilters.setValue(false);
                        serverList.setValue(Collections.emptyList());
                        hasAnyServer.setValue(false);
                        return;
                    }

                    for (ClashServerManager.AppServersBean.LabelBean l : servers.servers) {
                        if (l.code.equals("none")) {
                            label = l;
                            break;
                        }
                    }
                    if (label == null) {
                        label = servers.servers.get(0);
                    }
                }
            }
        }
        // 显示可用的网络组和网络，优先显示已选中网络
        selectedLabel.setValue(label);
        hasMultipleLabels.setValue(servers.servers.size() > 1);

        // 刷新过滤列表，保持用户选择
        List<FilterBean> fls = (List<FilterBean>) filterList.getValue();
        FilterBean fs = null;
        for (FilterBean f : fls) {
            if (f.selected) {
                fs = f;
                break;
            }
        }
        List<FilterBean> filters = new ArrayList<>(label.filters.size());
        int fc = -1, df = -1;
        for (int ii = 0, wc = label.filters.size(); ii < wc; ii++) {
            ClashServerManager.AppServersBean.LabelBean.FilterBean f = label.filters.get(ii);
            long id = f.id;
            List<ClashServerManager.AppServersBean.LabelBean.FilterBean.NodeBean> lnode = f.nodes;
            // If several filters have id 1, the last one becomes the fallback.
            if (id == 1)
                df = ii;
            boolean selectedFilter;
            // The first filter whose id equals the old selection's id is selected; fc stays -1
            // when none matches.
            if (fc == -1 && fs != null && id == fs.filterId) {
                fc = ii;
                selectedFilter = true;
            } else {
                selectedFilter = false;
            }
            ArrayList<ServerBean> servs = new ArrayList<>(lnode.size());
            for (ClashServerManager.AppServersBean.LabelBean.FilterBean.NodeBean s : lnode) {
                Long delay = ClashNetManager.getInstance().getDelay(s.proxyName);
                // Marks each node whose proxy name equals the active node's proxy name.
                boolean isSelectedFilter = activeServer != null
                        && ((ClashServerManager.AppServersBean.LabelBean.FilterBean.NodeBean) activeServer.second).proxyName.equals(s.proxyName);
                servs.add(new ServerBean(s, delay != null ? delay : -3L, isSelectedFilter));
            }
            filters.add(new FilterBean(f.id, f.name, selectedFilter, servs));
        }
        // Falls back to the id 1 filter. For example, old selection id 5 against new ids [1, 5]
        // selects index 1; against [1, 3] it falls back to index 0; against [2, 3] nothing is
        // selected and the server list goes empty.
        if (fc == -1 && df != -1) {
            fc = df;
            filters.get(fc).selected = true;
        }
        filterList.setValue(filters);
        hasMultipleFilters.setValue(filters.size() > 1);

        // 刷新实际显示的列表
        if (fc != -1 && !filters.get(fc).servers.isEmpty()) {
            serverList.setValue(filters.get(fc).servers);
        } else {
            serverList.setValue(Collections.emptyList());
        }

        hasAnyServer.setValue(!servers.servers.isEmpty());
    }

    /**
     * 当服务器加载状态变更时，更新状态显示
     *
     * @param event 服务器加载状态变更事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServersLoadingStateChanged(ServersLoadingStateChangedEvent event) {
        // EventBus delivers on the main thread as annotated, which setValue requires; the event's
        // state is paired with the current apply state.
        updateLoadState(event.state, ClashConfigManager.getInstance().applyState);
    }

    /**
     * 网络过滤显示数据
     */
    public static class FilterBean {
        /**
         * 过滤类型ID
         */
        public final long filterId;
        /**
         * 过滤类型标题内容
         */
        public final String title;
        /**
         * 是否被已选择
         */
        public boolean selected;
        /**
         * 此过滤类型对应的服务器列表
         */
        public ArrayList<ServerBean> servers;

        /**
         * 构造网络过滤显示数据实例
         *
         * @param filterId 过滤类型ID
         * @param title    过滤类型标题内容
         * @param selected 是否被已选择
         * @param servers  此过滤类型对应的服务器列表
         */
        public FilterBean(long filterId, String title, boolean selected, ArrayList<ServerBean> servers) {
            // selected and servers stay mutable: refreshList sets selected on the fallback filter,
            // and onDelayChanged swaps or edits servers.
            this.filterId = filterId;
            this.title = title;
            this.selected = selected;
            this.servers = servers;
        }
    }
}
