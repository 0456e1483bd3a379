/*
 * Chooses which Clash rule file is active and pushes each change to Clash through the task
 * manager. The choice depends on the user info's black flag, the app's VPN mode and the route: a
 * downloaded rule path is used when its manager has one, and a bundled app/rules path otherwise.
 * getInstance registers the singleton on three event buses. Each user-info, route, mode or
 * rule-path event runs updateRule again, and setRule forwards a rule only when it differs from the
 * current one.
 */
package com.calvenia.vpn.manager.clash;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.datacenter.event.BlackGlobalRulePathChangedEvent;
import com.calvenia.datacenter.event.BlackInRulePathChangedEvent;
import com.calvenia.datacenter.event.BlackOutRulePathChangedEvent;
import com.calvenia.datacenter.event.GlobalRulePathChangedEvent;
import com.calvenia.datacenter.event.InRulePathChangedEvent;
import com.calvenia.datacenter.event.OutRulePathChangedEvent;
import com.calvenia.datacenter.event.RouteChangedEvent;
import com.calvenia.datacenter.event.SelfInfoChangedEvent;
import com.calvenia.datacenter.event.VPNModeChangedEvent;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.datacenter.manager.rule.download.GlobalRuleManager;
import com.calvenia.datacenter.manager.rule.download.InRuleManager;
import com.calvenia.datacenter.manager.rule.download.OutRuleManager;
import com.calvenia.datacenter.manager.rule.download.black.BlackGlobalRuleManager;
import com.calvenia.datacenter.manager.rule.download.black.BlackInRuleManager;
import com.calvenia.datacenter.manager.rule.download.black.BlackOutRuleManager;
import com.calvenia.datacenter.proxy.AppProxy;
import com.calvenia.datacenter.proxy.SelfInfoProxy;
import com.calvenia.datacenter.repository.RuleRepository;
import com.calvenia.datacenter.repository.SelfRepository;
import com.calvenia.datacenter.repository.VPNRepository;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.ScopeProvider;
import com.uber.autodispose.SingleSubscribeProxy;

import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.operators.single.SingleDoOnError;
import io.reactivex.internal.operators.single.SingleDoOnSuccess;
import io.reactivex.internal.operators.single.SingleSubscribeOn;

import java.util.Objects;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressWarnings("DuplicatedCode")
public class ClashRuleManager {
    public static ClashRuleManager instance;

    /**
     * Assigned from outside this class, and its target is cast to ClashConfigManager in setRule.
     * While it is null, setRule only records the new rule and submits nothing.
     */
    public DelayTestTask configHolder;
    /**
     * Last rule accepted by setRule. It is compared by type and path so that repeated events with
     * the same outcome are ignored.
     */
    public RuleBean currentRule;

    public interface Listener {

    }

    /**
     * updateRule runs before the event buses are registered and before instance is set. A new
     * manager still has a null configHolder, so this first call only fills currentRule.
     */
    public static ClashRuleManager getInstance() {
        if (instance == null) {
            ClashRuleManager manager = new ClashRuleManager();
            manager.updateRule();

            SelfRepository.getInstance().getEventBus().register(manager);
            VPNRepository.getInstance().getEventBus().register(manager);
            RuleRepository.getInstance().getEventBus().register(manager);
            instance = manager;
        }
        return instance;
    }

    /**
     * A missing user info or a black-flagged user selects the black family of rules. Within either
     * family, VPN mode "global" takes priority over the route; otherwise route 0 selects out and
     * any other route selects in. For example, a non-black user with a non-global mode and route 1
     * gets InRuleManager's current value, or app/rules/in.yaml when that value is empty.
     */
    public final void updateRule() {
        SelfRepository.getInstance();
        InfoBean infoBean = SelfInfoProxy.getInstance().info;
        VPNRepository.getInstance();
        int route = VPNRepository.getRoute();
        VPNRepository.getInstance();
        String vpnMode = AppProxy.getInstance().appInfo.getVpnMode2();

        Pair<String, String> ruleInfo;
        if (infoBean == null || infoBean.isIs_black()) {
            if ("global".equals(vpnMode)) {
                RuleRepository.getInstance();
                // Each rule manager is created here on first use if its static instance is still
                // unset; all six branches follow this pattern.
                if (BlackGlobalRuleManager.instance == null) {
                    BlackGlobalRuleManager.instance = new BlackGlobalRuleManager("com.calvenia.datacenter.manager.rule.download.black.BlackGlobalRuleManager");
                }
                ruleInfo = new Pair<>(BlackGlobalRuleManager.instance.currentValue, "app/rules/black/global.yaml");
            } else if (route == 0) {
                RuleRepository.getInstance();
                if (BlackOutRuleManager.instance == null) {
                    BlackOutRuleManager.instance = new BlackOutRuleManager("com.calvenia.datacenter.manager.rule.download.black.BlackOutRuleManager");
                }
                ruleInfo = new Pair<>(BlackOutRuleManager.instance.currentValue, "app/rules/black/out.yaml");
            } else {
                RuleRepository.getInstance();
                if (BlackInRuleManager.instance == null) {
                    BlackInRuleManager.instance = new BlackInRuleManager("com.calvenia.datacenter.manager.rule.download.black.BlackInRuleManager");
                }
                ruleInfo = new Pair<>(BlackInRuleManager.instance.currentValue, "app/rules/black/in.yaml");
            }
        } else {
            if ("global".equals(vpnMode)) {
                RuleRepository.getInstance();
                if (GlobalRuleManager.instance == null) {
                    GlobalRuleManager.instance = new GlobalRuleManager("com.calvenia.datacenter.manager.rule.download.GlobalRuleManager");
                }
                ruleInfo = new Pair<>(GlobalRuleManager.instance.currentValue, "app/rules/global.yaml");
            } else if (route == 0) {
                RuleRepository.getInstance();
                if (OutRuleManager.instance == null) {
                    OutRuleManager.instance = new OutRuleManager("com.calvenia.datacenter.manager.rule.download.OutRuleManager");
                }
                ruleInfo = new Pair<>(OutRuleManager.instance.currentValue, "app/rules/out.yaml");
            } else {
                RuleRepository.getInstance();
                if (InRuleManager.instance == null) {
                    InRuleManager.instance = new InRuleManager("com.calvenia.datacenter.manager.rule.download.InRuleManager");
                }
                ruleInfo = new Pair<>(InRuleManager.instance.currentValue, "app/rules/in.yaml");
            }
        }

        // Fall back to the bundled rule file while no downloaded rule is available.
        if (TextUtils.isEmpty(ruleInfo.first)) {
            this.setRule(new RuleBean(RuleBean.TYPE_SOURCE, ruleInfo.second));
        } else {
            this.setRule(new RuleBean(RuleBean.TYPE_CLOUD, ruleInfo.first));
        }
    }

    /**
     * Because of the equality check, the many events that trigger updateRule reach Clash only when
     * the rule's type or path actually changes. The rule is stored and logged even when
     * configHolder is null.
     */
    public final void setRule(RuleBean ruleBean) {
        if (!Objects.equals(this.currentRule, ruleBean)) {
            this.currentRule = ruleBean;

            CentralHub.getInstance(ILogger.class).warn("com.calvenia.vpn.manager.clash.ClashRuleManager", "onRuleChanged: " + ruleBean);

            DelayTestTask configHolder = this.configHolder;
            if (configHolder != null) {
                ClashConfigManager configManager = (ClashConfigManager) configHolder.target;
                CentralHub.getInstance(ILogger.class).warn("com.calvenia.vpn.manager.clash.ClashConfigManager", "SetRule Start: " + ruleBean);
                ClashTaskManager taskManager = ClashTaskManager.getInstance();
                // The setter task runs through ClashTaskManager's queue. SetRuleLogger receives 0
                // on the success path and 1 on the error path.
                SingleSubscribeOn subscribeOn = taskManager.taskManager.submit(new ClashSetterTask(3, configManager, ruleBean));
                SingleDoOnSuccess doOnSuccess = new SingleDoOnSuccess<>(subscribeOn, new SetRuleLogger(ruleBean, 0));
                SingleDoOnError doOnError = new SingleDoOnError<>(doOnSuccess, new SetRuleLogger(ruleBean, 1));
                // With an unbound scope, no lifecycle disposes the subscription; it ends when the
                // setter task succeeds or fails.
                SingleSubscribeProxy proxy = AutoDispose.autoDisposable(ScopeProvider.UNBOUND).apply(doOnError);
                // The success value is dropped. Success and error are each seen once by a
                // SetRuleLogger, and errors also reach DelayFlowStep.
                proxy.subscribe(Functions.emptyConsumer(), new DelayFlowStep(configManager));
            }
        }
    }

    /**
     * Each handler only calls updateRule again. All of them are delivered on the main thread, so
     * event-driven rule selection and setRule run there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelfInfoChanged(SelfInfoChangedEvent event) {
        updateRule();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRouteChanged(RouteChangedEvent event) {
        updateRule();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVPNModeChanged(VPNModeChangedEvent event) {
        updateRule();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGlobalRulePathChanged(GlobalRulePathChangedEvent event) {
        updateRule();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOutRulePathChanged(OutRulePathChangedEvent event) {
        updateRule();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInRulePathChanged(InRulePathChangedEvent event) {
        updateRule();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBlackGlobalRulePathChanged(BlackGlobalRulePathChangedEvent event) {
        updateRule();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBlackOutRulePathChanged(BlackOutRulePathChangedEvent event) {
        updateRule();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBlackInRulePathChanged(BlackInRulePathChangedEvent event) {
        updateRule();
    }

    /**
     * Identifies a rule file by its origin and path. equals and hashCode both use these two
     * fields, which lets setRule detect an unchanged rule.
     */
    public static class RuleBean {
        /**
         * Lint-only constraint with source retention that limits type to TYPE_CLOUD or
         * TYPE_SOURCE; nothing enforces it at run time.
         */
        @IntDef({TYPE_CLOUD, TYPE_SOURCE})
        @Retention(RetentionPolicy.SOURCE)
        public @interface Type {
        }

        /**
         * TYPE_CLOUD paths come from a rule manager's current value; TYPE_SOURCE paths are the
         * bundled app/rules files.
         */
        public static final int TYPE_CLOUD = 1;
        public static final int TYPE_SOURCE = 0;

        public final int type;
        public final String path;

        public RuleBean(@Type int type, String path) {
            this.type = type;
            this.path = path;
        }

        @NonNull
        @Override
        public final String toString() {
            return "RuleBean{" +
                    "type=" + type +
                    ", path='" + path + '\'' +
                    '}';
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) return true;
            // Comparing getClass rather than using instanceof means an instance of a subclass
            // never equals a plain RuleBean.
            if (o == null || getClass() != o.getClass()) return false;
            RuleBean ruleBean = (RuleBean) o;
            return type == ruleBean.type && Objects.equals(path, ruleBean.path);
        }

        @Override
        public final int hashCode() {
            return Objects.hash(type, path);
        }
    }
}
