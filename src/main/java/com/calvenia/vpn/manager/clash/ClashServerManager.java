/*
 * Turns the raw server list from ServersProxy into a label → filter → node tree, caches it, and
 * keeps the saved VPN selection pointing at a node that still exists. One lazily created instance
 * checks the saved selection on startup, then activates it through ClashTaskManager. It activates
 * it again after each Clash config is applied. On a ServersChangedEvent it drops the cache,
 * notifies listeners, re-validates the selection and activates the result. The cached tree in
 * cachedServers is shared by validation, lookup and activation. It stays valid until
 * onServersChanged clears it.
 */
package com.calvenia.vpn.manager.clash;

import android.util.Pair;

import com.aerofleck.odyssey.R;
import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.event.ServersChangedEvent;
import com.calvenia.datacenter.event.VPNServerChangedEvent;
import com.calvenia.datacenter.http.modules.base.hall.beans.ServersBean;
import com.calvenia.datacenter.manager.ServersManager;
import com.calvenia.datacenter.proxy.AppProxy;
import com.calvenia.datacenter.proxy.ServersProxy;
import com.calvenia.datacenter.proxy.beans.AppInfo;
import com.calvenia.datacenter.repository.VPNRepository;
import com.calvenia.vpn.util.ServerUtil;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.ScopeProvider;
import com.uber.autodispose.SingleSubscribeProxy;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.operators.single.SingleDoOnError;
import io.reactivex.internal.operators.single.SingleDoOnSuccess;
import io.reactivex.internal.operators.single.SingleSubscribeOn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ClashServerManager {
  public static ClashServerManager instance;

  /**
   * Callbacks are always invoked on a copy of this list, so a listener may add or remove itself
   * while being notified.
   */
  public final LinkedList<Listener> listeners = new LinkedList<>();

  /**
   * Built by _loadServers on first use and reset to null only by onServersChanged, so it reflects
   * the server list at the time of the last rebuild.
   */
  public AppServersBean cachedServers;

  public ClashServerManager() {
    // Check and clear invalid selected server
    VPNRepository.getInstance().getClass();
    AppInfo.ServerBean activeServer = AppProxy.getInstance().appInfo.getVpnServer();
    CentralHub.getInstance(ILogger.class)
        .warn(
            "com.calvenia.vpn.manager.clash.ClashServerManager",
            "Start check last select server valid: " + activeServer);
    if (activeServer != null) {
      // For example, with the saved selection ("A", "p1"), label A present and p1 under its filter
      // 1 with status 0, the result is (true, false). That pair takes the branch that clears the
      // saved selection.
      Pair<Boolean, Boolean> result = validateServer(activeServer, loadServers());

      CentralHub.getInstance(ILogger.class)
          .warn(
              "com.calvenia.vpn.manager.clash.ClashServerManager",
              "Last select server validation: " + result);
      // The node is missing or has status 0 in both the saved label and the "none" label, so
      // nothing usable remains and the saved selection is cleared.
      if (!result.second) {
        VPNRepository.setVpnServer(null);
      } else if (!result.first) {
        activeServer = new AppInfo.ServerBean("none", activeServer.getProxyName());
        VPNRepository.setVpnServer(activeServer);
      }
    }

    CentralHub.getInstance(ILogger.class)
        .warn(
            "com.calvenia.vpn.manager.clash.ClashServerManager",
            "End check last select server invalid: " + activeServer);

    // Runs after the check above so that activation uses the cleaned-up selection instead of a
    // stale one.
    syncActiveServer();

    // Re-activates the saved server each time ClashConfigManager reports an applied config.
    ClashConfigManager.getInstance()
        .listeners
        .add(
            new ClashConfigManager.DefaultListener() {
              @Override
              public void onConfigApplied() {
                CentralHub.getInstance(ILogger.class)
                    .warn(
                        "com.calvenia.vpn.manager.clash.ClashServerManager",
                        "onConfigLoaded");
                syncActiveServer();
              }
            });

    // Registration comes last, after the listener setup, so the EventBus handlers below never run
    // on a half-built manager.
    VPNRepository.getInstance().getEventBus().register(this);
  }

  /**
   * Creates the manager on the first call and returns the same instance afterwards; construction
   * validates and activates the saved server as a side effect.
   */
  public static ClashServerManager getInstance() {
    if (instance == null) {
      instance = new ClashServerManager();
    }
    return instance;
  }

  /**
   * Returns (label found, usable node found); only filter id 1 is searched, and a node counts only
   * when its status is non-zero. If the saved label code is absent, the "none" label is searched
   * for the same proxy name, so (false, true) means the node survives only under "none". A label
   * that is present but has no filter 1 yields (true, false) with no fallback.
   */
  public static Pair<Boolean, Boolean> validateServer(
      AppInfo.ServerBean selectedServer, AppServersBean appServers) {
    boolean foundLabel = false;
    boolean foundNode = false;

    for (AppServersBean.LabelBean label : appServers.servers) {
      if (label.code.equals(selectedServer.getLabelCode())) {
        foundLabel = true;
        for (AppServersBean.LabelBean.FilterBean filter : label.filters) {
          if (filter.id == 1L) {
            for (AppServersBean.LabelBean.FilterBean.NodeBean node : filter.nodes) {
              if (node.proxyName.equals(selectedServer.getProxyName())) {
                foundNode = node.status != 0;
                break;
              }
            }
            break;
          }
        }
        break;
      }
    }

    if (!foundLabel) {
      for (AppServersBean.LabelBean label : appServers.servers) {
        if (label.code.equals("none")) {
          for (AppServersBean.LabelBean.FilterBean filter : label.filters) {
            if (filter.id == 1L) {
              for (AppServersBean.LabelBean.FilterBean.NodeBean node : filter.nodes) {
                if (node.proxyName.equals(selectedServer.getProxyName())) {
                  foundNode = node.status != 0;
                  break;
                }
              }
              break;
            }
          }
          break;
        }
      }
    }

    return new Pair<>(foundLabel, foundNode);
  }

  /**
   * Wraps the Single returned for ClashTask(activeServer, 1) with success and error logging.
   * doOnError only observes the failure, so errors still reach the subscriber.
   */
  public static SingleDoOnError activateServer(AppInfo.ServerBean activeServer) {
    CentralHub.getInstance(ILogger.class)
        .warn("com.calvenia.vpn.manager.clash.ClashServerManager", "ActiveServer start: " + activeServer);
    SingleSubscribeOn activeTask =
        ClashTaskManager.getInstance().taskManager.submit(new ClashTask(activeServer, 1));
    return new SingleDoOnError<>(
        new SingleDoOnSuccess<>(
            activeTask,
            new Consumer<Object>() {
              @Override
              public void accept(Object unused) throws Exception {
                CentralHub.getInstance(ILogger.class)
                    .warn(
                        "com.calvenia.vpn.manager.clash.ClashServerManager",
                        "activeServer success: " + activeServer);
              }
            }),
        new Consumer<Throwable>() {
          @Override
          public void accept(Throwable throwable) throws Exception {
            CentralHub.getInstance(ILogger.class)
                .warn(
                    "com.calvenia.vpn.manager.clash.ClashServerManager",
                    "activeServer error: " + activeServer);
          }
        });
  }

  /**
   * Finds the saved selection's label and node, looking only in filter 1 of the label named by the
   * saved code. Node status is not checked and "none" is not searched, so this returns null where
   * validateServer might still report a usable node.
   */
  public final Pair<AppServersBean.LabelBean, AppServersBean.LabelBean.FilterBean.NodeBean>
      findSelectedNode() {
    VPNRepository.getInstance().getClass();
    AppInfo.ServerBean selectedServer = AppProxy.getInstance().appInfo.getVpnServer();
    if (selectedServer != null) {
      AppServersBean appServers = loadServers();
      for (AppServersBean.LabelBean label : appServers.servers) {
        if (label.code.equals(selectedServer.getLabelCode())) {
          for (AppServersBean.LabelBean.FilterBean filter : label.filters) {
            if (filter.id == 1L) {
              for (AppServersBean.LabelBean.FilterBean.NodeBean node : filter.nodes) {
                if (node.proxyName.equals(selectedServer.getProxyName())) {
                  return new Pair<>(label, node);
                }
              }
              break;
            }
          }
          break;
        }
      }
    }
    return null;
  }

  /**
   * Returns the cached tree, building it only when the cache is empty; callers share the same
   * instance.
   */
  public final AppServersBean loadServers() {
    if (cachedServers == null) {
      cachedServers = _loadServers();
    }
    return cachedServers;
  }

  /**
   * Returns an empty tree when there is no server data or no nodes at all. Otherwise each label in
   * the result has only non-empty filters and each filter has only non-empty node lists.
   */
  private AppServersBean _loadServers() {
    VPNRepository.getInstance().getClass();
    ServersManager.getInstance().getClass();
    ServersBean bean = ServersProxy.getInstance().servers;
    if (bean == null || bean.getNodes().isEmpty()) {
      return new AppServersBean(Collections.emptyList());
    }

    // group labels
    List<ServersBean.LabelBean> labels = new ArrayList<>(bean.getLabels().size() + 1);
    ServersBean.LabelBean noneLabel = new ServersBean.LabelBean();
    noneLabel.setId(-1L);
    noneLabel.setCode("none");
    noneLabel.setName(Utils.getApp().getString(R.string.app_server_list_label_none_name));
    labels.add(noneLabel);
    labels.addAll(bean.getLabels());

    // Keyed by label id, then by filter id, matching the lookups groups.get(label.getId()) and
    // map.get(filter.getId()) below.
    HashMap<Long, Map<Long, List<ServersBean.NodeBean>>> groups =
        new HashMap<>(labels.size());
    for (ServersBean.NodeBean node : bean.getNodes()) {
      // Every node is also filed under -1, so the "none" label gathers all nodes no matter what
      // labels they carry.
      ServerUtil.groupNode(node, -1L, groups);
      if (node.getLabels() != null && !node.getLabels().isEmpty()) {
        for (Long labelId : node.getLabels()) {
          ServerUtil.groupNode(node, labelId, groups);
        }
      }
    }

    // group filters
    List<? extends ServersBean.FilterBean> filters = null;
    // Filter id 1 is the one that validateServer, findSelectedNode and the url-test entry depend
    // on. The backend list is used unchanged when it already has id 1; otherwise a synthetic
    // filter 1 is prepended.
    for (ServersBean.FilterBean f : bean.getFilters()) {
      if (f.getId() == 1L) {
        filters = bean.getFilters();
        break;
      }
    }
    if (filters == null) {
      List<ServersBean.FilterBean> list = new ArrayList<>(bean.getFilters().size() + 1);
      ServersBean.FilterBean filter = new ServersBean.FilterBean();
      filter.setId(1L);
      filter.setName(Utils.getApp().getString(R.string.app_server_list_filter_none_name));
      list.add(filter);
      list.addAll(bean.getFilters());
      filters = list;
    }

    List<AppServersBean.LabelBean> appServers = new ArrayList<>(labels.size());
    for (ServersBean.LabelBean label : labels) {
      Map<Long, List<ServersBean.NodeBean>> map = groups.get(label.getId());
      // Labels with no grouped nodes are left out of the result entirely.
      if (map == null) {
        continue;
      }

      ArrayList<AppServersBean.LabelBean.FilterBean> appFilters = new ArrayList<>(filters.size());
      for (ServersBean.FilterBean filter : filters) {
        String labelCode = label.getCode();
        List<ServersBean.NodeBean> nodes = map.get(filter.getId());
        // This runs before the url-test check, so the url-test entry appears only when filter 1
        // under "none" has at least one real node.
        if (nodes == null || nodes.isEmpty()) {
          // Skip empty nodes
          continue;
        }

        // Add the url test node to filter 1 under the none label
        ArrayList<AppServersBean.LabelBean.FilterBean.NodeBean> appNodes;
        // Prepends a synthetic entry with status 2 and proxy name "PROXY-url-test". That name is
        // the same one syncActiveServer and onServersChanged use as the default selection, so the
        // default is always found under ("none", filter 1).
        if (filter.getId() == 1L && labelCode.equals("none")) {
          appNodes = new ArrayList<>(nodes.size() + 1);
          appNodes.add(
              new AppServersBean.LabelBean.FilterBean.NodeBean(
                  2,
                  null,
                  null,
                  Utils.getApp().getString(R.string.app_server_name_url_test),
                  "PROXY-url-test"));
        } else {
          appNodes = new ArrayList<>(nodes.size());
        }
        for (ServersBean.NodeBean node : nodes) {
          appNodes.add(
              new AppServersBean.LabelBean.FilterBean.NodeBean(
                  node.getNode_status(),
                  node.getIcon(),
                  node.getNation(),
                  node.getName(),
                  node.getProxyName()));
        }
        appFilters.add(
            new AppServersBean.LabelBean.FilterBean(filter.getId(), filter.getName(), appNodes));
      }

      // A label whose filters were all skipped as empty is dropped, so an empty servers list means
      // no selectable nodes at all.
      if (!appFilters.isEmpty()) {
        appServers.add(
            new AppServersBean.LabelBean(
                label.getCode(),
                label.getName(),
                ServerUtil.labelIcons.get(label.getCode()),
                label.getIcon(),
                appFilters));
      }
    }

    return new AppServersBean(appServers);
  }

  /**
   * Activates the saved server, or the url-test default under "none" when nothing is saved and
   * servers exist. The default is only activated, not written back to VPNRepository.
   */
  public final void syncActiveServer() {
    VPNRepository.getInstance().getClass();
    AppInfo.ServerBean activeServer = AppProxy.getInstance().appInfo.getVpnServer();
    CentralHub.getInstance(ILogger.class)
        .warn(
            "com.calvenia.vpn.manager.clash.ClashServerManager",
            "SyncActiveServer start: " + activeServer);

    if (activeServer == null && !loadServers().servers.isEmpty()) {
      activeServer = new AppInfo.ServerBean("none", "PROXY-url-test");
      CentralHub.getInstance(ILogger.class)
          .warn(
              "com.calvenia.vpn.manager.clash.ClashServerManager",
              "SyncActiveServer generateDefaultServer: " + activeServer);
    }

    if (activeServer != null) {
      CentralHub.getInstance(ILogger.class)
          .warn(
              "com.calvenia.vpn.manager.clash.ClashServerManager",
              "SyncActiveServer activeServer: " + activeServer);
      // ScopeProvider.UNBOUND means the subscription is not tied to any lifecycle and runs until
      // the Single finishes. Results are observed on the main thread so the error toast runs
      // there.
      SingleSubscribeProxy<Object> proxy =
          AutoDispose.<Object>autoDisposable(ScopeProvider.UNBOUND)
              .apply(activateServer(activeServer).observeOn(AndroidSchedulers.mainThread()));
      IToast toast = CentralHub.getInstance(IToast.class);
      // Success is ignored; a failure is shown to the user as a toast in addition to the log line
      // in activateServer.
      proxy.subscribe(Functions.emptyConsumer(), toast::showError);
    }

    CentralHub.getInstance(ILogger.class)
        .warn("com.calvenia.vpn.manager.clash.ClashServerManager", "SyncActiveServer end");
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onServersChanged(ServersChangedEvent event) {
    CentralHub.getInstance(ILogger.class)
        .warn(
            "com.calvenia.vpn.manager.clash.ClashServerManager",
            "onServersChanged. servers: " + (event.servers == null ? "null" : event.servers.hashCode()));
    // The cache must be cleared before listeners run, so that any loadServers call they make
    // rebuilds from the new data.
    cachedServers = null;
    // Each listener gets onServersUpdated and then onActiveServerChanged, in that order, before
    // the selection is re-validated below.
    for (Listener l : new ArrayList<>(listeners)) {
      CentralHub.getInstance(ILogger.class)
          .warn(
              "com.calvenia.vpn.manager.clash.ClashServerManager",
              "notifyServersChanged.");
      l.onServersUpdated();
      CentralHub.getInstance(ILogger.class)
          .warn(
              "com.calvenia.vpn.manager.clash.ClashServerManager",
              "notifyActiveServerChanged.");
      l.onActiveServerChanged();
    }

    // Check and clear invalid selected server
    VPNRepository.getInstance().getClass();
    AppInfo.ServerBean activeServer = AppProxy.getInstance().appInfo.getVpnServer();
    CentralHub.getInstance(ILogger.class)
        .warn(
            "com.calvenia.vpn.manager.clash.ClashServerManager",
            "Start check last select server valid: " + activeServer);
    // With no saved selection, the url-test default is chosen only if the new tree has any
    // servers; otherwise activeServer stays null and nothing is activated.
    if (activeServer == null && !loadServers().servers.isEmpty()) {
      activeServer = new AppInfo.ServerBean("none", "PROXY-url-test");
      CentralHub.getInstance(ILogger.class)
          .warn(
              "com.calvenia.vpn.manager.clash.ClashServerManager",
              "generateDefaultServer: " + activeServer);
    } else if (activeServer != null) {
      AppServersBean appServers = loadServers();
      Pair<Boolean, Boolean> result = validateServer(activeServer, appServers);
      CentralHub.getInstance(ILogger.class)
          .warn(
              "com.calvenia.vpn.manager.clash.ClashServerManager",
              "Last select server validation: " + activeServer + " | " + result);
      // Any failed check clears the stored selection first. A replacement is then chosen: the same
      // proxy under "none" when the node is still usable there, else the url-test default when
      // servers exist, else nothing. The replacement is activated but not stored, unlike the
      // constructor, which saves its "none" fallback.
      if (!result.second || !result.first) {
        VPNRepository.setVpnServer(null);
        // Reached with (false, true): the label was removed but the node lives on under "none".
        // The pair (true, false) falls through to the default branch.
        if (result.second) {
          activeServer = new AppInfo.ServerBean("none", activeServer.getProxyName());
        } else if (!appServers.servers.isEmpty()) {
          activeServer = new AppInfo.ServerBean("none", "PROXY-url-test");
          CentralHub.getInstance(ILogger.class)
              .warn(
                  "com.calvenia.vpn.manager.clash.ClashServerManager",
                  "generateDefaultServer: " + activeServer);
        } else {
          activeServer = null;
        }
      }
    }
    CentralHub.getInstance(ILogger.class)
        .warn(
            "com.calvenia.vpn.manager.clash.ClashServerManager",
            "End check last select server invalid: " + activeServer);

    if (activeServer != null) {
      CentralHub.getInstance(ILogger.class)
          .warn(
              "com.calvenia.vpn.manager.clash.ClashServerManager",
              "onServersChanged activeServer: " + activeServer);
      SingleSubscribeProxy<Object> proxy =
          AutoDispose.<Object>autoDisposable(ScopeProvider.UNBOUND)
              .apply(activateServer(activeServer).observeOn(AndroidSchedulers.mainThread()));
      IToast toast = CentralHub.getInstance(IToast.class);
      proxy.subscribe(Functions.emptyConsumer(), toast::showError);
    }
  }

  /**
   * Only forwards the change to listeners; it does not activate the new server itself.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onVPNServerChanged(final VPNServerChangedEvent event) {
    CentralHub.getInstance(ILogger.class)
        .warn(
            "com.calvenia.vpn.manager.clash.ClashServerManager",
            "onVPNServerChanged: " + event.server);

    CentralHub.getInstance(ILogger.class)
        .warn(
            "com.calvenia.vpn.manager.clash.ClashServerManager",
            "notifyActiveServerChanged: " + event.server);
    for (Listener l : new ArrayList<>(listeners)) {
      l.onActiveServerChanged();
    }
  }

  /**
   * Implemented by consumers of the tree. onServersUpdated fires only on server list changes,
   * while onActiveServerChanged fires on both server list changes and selection changes.
   */
  public interface Listener {
    void onServersUpdated();

    void onActiveServerChanged();
  }

  /**
   * Immutable-reference snapshot of the grouped server tree: labels contain filters, and filters
   * contain the nodes to display.
   */
  public static class AppServersBean {
    public final List<LabelBean> servers;

    public AppServersBean(List<LabelBean> servers) {
      this.servers = servers;
    }

    public static class LabelBean {
      public final String code;
      public final String name;
      /**
       * Local drawable resource taken from ServerUtil.labelIcons by code; null when that map has
       * no entry.
       */
      public final Integer iconRes;
      public final String icon;
      public final ArrayList<FilterBean> filters;

      public LabelBean(
          String code,
          String name,
          Integer iconRes,
          String icon,
          ArrayList<FilterBean> filters) {
        this.code = code;
        this.name = name;
        this.iconRes = iconRes;
        this.icon = icon;
        this.filters = filters;
      }

      public static class FilterBean {
        public final long id;
        public final String name;
        public final ArrayList<NodeBean> nodes;

        public FilterBean(long id, String name, ArrayList<NodeBean> nodes) {
          this.id = id;
          this.name = name;
          this.nodes = nodes;
        }

        public static class NodeBean {
          /**
           * validateServer treats 0 as unusable; the synthetic url-test entry uses 2.
           */
          public final int status;
          public final String icon;
          public final String nation;
          public final String name;
          /**
           * Identifier matched against AppInfo.ServerBean.getProxyName() in validation and lookup.
           */
          public final String proxyName;

          public NodeBean(
              int status, String icon, String nation, String name, String proxyName) {
            this.icon = icon;
            this.nation = nation;
            this.name = name;
            this.proxyName = proxyName;
            this.status = status;
          }
        }
      }
    }
  }
}
