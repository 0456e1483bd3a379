/*
 * Routes the server list page's events through one class whose type picks the job. As an
 * item-click listener its target is the ServerListActivity; as an RxJava Consumer its target is
 * the ServerListViewModel. Clicks enter through onItemClick and pass the throttling helper. They
 * reach onThrottleItemClick, which either switches the selected filter or acts on a tapped server.
 * The view model's updateLoadState creates a type 3 instance as the success callback of its retry
 * timer, and accept then recomputes the load state.
 */
package com.calvenia.vpn.ui.serverlist;

import android.view.View;

import androidx.activity.ClickAndStringHelpers;
import androidx.lifecycle.MutableLiveData;

import com.calvenia.datacenter.http.modules.base.hall.beans.ServersBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.manager.ServersManager;
import com.calvenia.datacenter.proxy.AppProxy;
import com.calvenia.datacenter.proxy.beans.AppInfo;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.uikit.util.LoadingSingleTransformer;
import com.calvenia.uikit.util.ThrottleOnItemClickListener;
import com.calvenia.vpn.manager.CheckLoginManager;
import com.calvenia.vpn.manager.clash.ClashConfigManager;
import com.calvenia.vpn.manager.clash.ClashServerManager;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.dialog.ServerListLabelDialog;
import com.calvenia.vpn.ui.invite.controller.InviteCallbackHandler;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.SingleSubscribeProxy;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络选择页事件处理者，各类型对应不同的控件或任务
 */
public final class ServerListClickHandler implements ThrottleOnItemClickListener, ServerListLabelDialog.Listener, Consumer {
    /**
     * onThrottleItemClick casts this to ServerListActivity and accept casts it to ServerListViewModel,
     * so the target must match how the handler is used.
     */
    public final Object target; // 页面或视图模型
    /**
     * 0 selects the server-list branch of onThrottleItemClick and every other value takes the
     * filter-list branch; accept ignores it.
     */
    public final int type; // 事件处理者类型

    /**
     * 构造事件处理者实例
     *
     * @param target 页面或视图模型
     * @param type   事件处理者类型
     */
    public ServerListClickHandler(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    /**
     * 当点击列表项时
     *
     * @param position 被点击的项在列表中的位置
     */
    @Override
    public void onThrottleItemClick(int position) {
        // The cast runs for every type, so click handling needs an activity target; a handler
        // built around the view model is only usable through accept.
        ServerListActivity activity = (ServerListActivity) target;
        switch (type) {
            default: {
                // 获取配置、数据
                ServerListViewModel m = activity.viewModel;
                List<ServerListViewModel.FilterBean> fd = activity.filterAdapter.getData();
                MutableLiveData fl = m.filterList;
                List<ServerListViewModel.FilterBean> filters = (List<ServerListViewModel.FilterBean>) fl.getValue();

                // Identity check: the click is acted on only when the view model's filter list is
                // the very instance the adapter holds, which is not yet true while a newly set
                // list is still on its way to the adapter. Tapping the filter that is already
                // selected also does nothing.
                if (filters != fd || filters.get(position).selected) {
                    // 数据刷新未完成或已经是目标数据，跳过
                    break;
                }

                // 更新列表显示
                List<ServerListViewModel.FilterBean> filters2 = new ArrayList<>(filters.size());
                for (int i = 0, c = filters.size(); i < c; i++) {
                    ServerListViewModel.FilterBean b = filters.get(i);
                    filters2.add(new ServerListViewModel.FilterBean(b.filterId, b.title, i == position, b.servers));
                }

                fl.setValue(filters2);
                m.serverList.setValue(filters2.get(position).servers);
                break;
            }
            case 0: {
                // 获取配置、数据
                ServerListViewModel m = activity.viewModel;
                List<ServerBean> fd = activity.serverAdapter.getData();
                MutableLiveData sl = m.selectedLabel;
                List<ServerBean> servers = (List<ServerBean>) m.serverList.getValue();

                // Same identity check as for filters, against the server adapter's data.
                if (servers != fd) {
                    // 数据刷新未完成或非可用数据，跳过
                    break;
                }

                // 尝试激活选中服务器
                final ServerBean server = servers.get(position);
                // Counts as already chosen only when the stored active server matches both the
                // shown label's code and the tapped node's proxy name.
                AppInfo.ServerBean activeServer = AppProxy.getInstance().appInfo.getVpnServer();
                // Checks run in order: an already active match opens the main page, an
                // uninitialized verification state goes through the login check, and a locked node
                // raises the VIP dialog flag; activation is tried only when none of these apply.
                if (activeServer != null
                        && activeServer.getLabelCode().equals(((ClashServerManager.AppServersBean.LabelBean) sl.getValue()).code)
                        && server.node.proxyName.equals(activeServer.getProxyName())) {
                    // 当前已选中相同网络，返回主页
                    RouterImpl.getInstance().openMain();
                } else if (!VerifyRepository.getInstance().initialized) {
                    // 检查用户登录状态
                    CheckLoginManager.checkLoginAndSubscribe(m, null);
                } else if (server.node.status == ServersBean.NodeBean.STATUS_LOCK) {
                    // 网络不可直接使用，弹窗提示
                    m.showVipDialog.setValue(true);
                } else {
                    // 激活选中的服务器
                    Single activation = ClashServerManager.activateServer(
                            new AppInfo.ServerBean(((ClashServerManager.AppServersBean.LabelBean) sl.getValue()).code, server.node.proxyName));
                    // Wraps activation in the loading transformer and moves results to the main
                    // thread so the callbacks can touch UI state.
                    activation = new LoadingSingleTransformer<>().apply(activation).observeOn(AndroidSchedulers.mainThread());
                    // The subscription is bound to the view model as its AutoDispose scope.
                    SingleSubscribeProxy<?> proxy = (SingleSubscribeProxy<?>) AutoDispose.autoDisposable(m).apply(activation);
                    // Success goes to an InviteCallbackHandler built with 10; failures are shown
                    // as an error toast.
                    proxy.subscribe(new InviteCallbackHandler(10), CentralHub.getInstance(IToast.class)::showError);
                }
                break;
            }
        }
    }

    /**
     * 当延迟等待结束时，刷新服务器加载状态显示
     */
    @Override
    public void accept(Object o) {
        // Needs the view model as target; both states are read fresh, not taken from when the
        // timer was scheduled.
        ServerListViewModel m = (ServerListViewModel) target;
        m.updateLoadState(ServersManager.getInstance().loadState, ClashConfigManager.getInstance().applyState);
    }

    /**
     * 当点击列表项时，转交节流点击处理
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Hands the click together with this handler to the throttling helper instead of handling
        // it here.
        ClickAndStringHelpers.throttleItemClick(this, adapter, view, position);
    }
}
