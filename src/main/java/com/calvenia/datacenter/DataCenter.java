/*
 * Process-wide singleton that boots the data layer. initialize adds the EventBus subscriber index
 * to the shared builder and to each module, registers the downloader service, and creates the
 * repository singletons. It then starts ApiServerManager once, applying the current server config
 * and subscribing the manager to the common event bus.
 */
package com.calvenia.datacenter;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IDownloader;
import com.calvenia.datacenter.manager.ApiServerManager;
import com.calvenia.datacenter.proxy.ServerConfigProxy;
import com.calvenia.datacenter.repository.AccountRepository;
import com.calvenia.datacenter.repository.AgentRepository;
import com.calvenia.datacenter.repository.AppRepository;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.datacenter.repository.RuleRepository;
import com.calvenia.datacenter.repository.SelfRepository;
import com.calvenia.datacenter.repository.ShopRepository;
import com.calvenia.datacenter.repository.VPNRepository;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.datacenter.services.download.DownloaderImpl;
import com.calvenia.datacenter.utils.EventBusUtil;

import java.util.concurrent.ConcurrentHashMap;

import java.util.List;

import org.greenrobot.eventbus.EventBusBuilder;

public class DataCenter {
    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built instance to other
     * threads.
     */
    public static volatile DataCenter instance;
    public final ConcurrentHashMap<String, String> headers = new ConcurrentHashMap<>();
    public List modules;

    public static DataCenter getInstance() {
        if (instance == null) {
            synchronized (DataCenter.class) {
                if (instance == null) {
                    instance = new DataCenter();
                }
            }
        }
        return instance;
    }

    public final void initialize(List<? extends BaseModule> list) {
        EventBusIndex eventBusIndex = new EventBusIndex();
        EventBusBuilder eventBusBuilder = EventBusUtil.builder;
        // The same index object goes to the shared builder and to every module, so all of them
        // resolve subscribers from one table.
        eventBusBuilder.addIndex(eventBusIndex);
        this.modules = list;
        // A null or empty list skips the module step, but modules still records the list as given.
        if (list != null && !list.isEmpty()) {
            for (BaseModule baseModule : list) {
                baseModule.indexes.add(eventBusIndex);
            }
        }
        if (DownloaderImpl.instance == null) {
            synchronized (DownloaderImpl.class) {
                if (DownloaderImpl.instance == null) {
                    DownloaderImpl.instance = new DownloaderImpl();
                }
            }
        }
        CentralHub.registerInstance(IDownloader.class, DownloaderImpl.instance);
        // The returned instances are discarded; these calls are made so that each repository
        // singleton exists.
        CommonRepository.getInstance();
        SelfRepository.getInstance();
        VerifyRepository.getInstance();
        VPNRepository.getInstance();
        ShopRepository.getInstance();
        AgentRepository.getInstance();
        AccountRepository.getInstance();
        if (AppRepository.instance == null) {
            AppRepository.instance = new AppRepository();
        }
        RuleRepository.getInstance();
        if (ApiServerManager.instance == null) {
            ApiServerManager apiServerManager = new ApiServerManager();
            apiServerManager.started = false;
            ApiServerManager.instance = apiServerManager;
        }
        ApiServerManager serverManager = ApiServerManager.instance;
        // The started flag makes this block run only once, even if initialize is called again.
        if (!serverManager.started) {
            serverManager.started = true;
            CommonRepository.getInstance().getClass();
            // The current config is applied before registering, so the manager starts with it and
            // afterwards follows ServerConfigChangedEvent and RequestIOErrorEvent.
            ApiServerManager.applyServerConfig(ServerConfigProxy.getInstance().serverConfig);
            CommonRepository.getInstance().getEventBus().register(serverManager);
        }
    }
}
