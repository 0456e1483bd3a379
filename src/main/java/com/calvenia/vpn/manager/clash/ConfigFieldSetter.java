/*
 * Stores one captured value into a matching field of a ClashConfigManager and passes the incoming
 * Optional through unchanged, so it can sit as a map step in an RxJava chain. The type code chosen
 * at construction picks the field: 0 sets servers, 1 apiServers, 2 enhancedMode, 3 testConfig, and
 * any other value sets rule. The assignment happens only when a value arrives, so an upstream
 * error leaves the manager's field as it was.
 */
package com.calvenia.vpn.manager.clash;

import com.calvenia.core.Optional;
import com.calvenia.datacenter.http.modules.base.hall.beans.ServersBean;

import io.reactivex.functions.Function;

import java.util.List;

public final class ConfigFieldSetter implements Function {
    public final int type;
    public final ClashConfigManager manager;
    /**
     * Its runtime type must match the field picked by type, or the cast in apply throws
     * ClassCastException.
     */
    public final Object value;

    public ConfigFieldSetter(ClashConfigManager clashConfigManager, Object value, int type) {
        this.type = type;
        this.manager = clashConfigManager;
        this.value = value;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.type) {
            case 0:
                ServersBean serversBean = (ServersBean) this.value;
                Optional optional = (Optional) obj;
                this.manager.servers = serversBean;
                return optional;
            case 1:
                List list = (List) this.value;
                Optional optional2 = (Optional) obj;
                this.manager.apiServers = list;
                return optional2;
            case 2:
                String str = (String) this.value;
                Optional optional3 = (Optional) obj;
                this.manager.enhancedMode = str;
                return optional3;
            case 3:
                com.calvenia.datacenter.http.modules.base.base.test.beans.ConfigBean configBean = (com.calvenia.datacenter.http.modules.base.base.test.beans.ConfigBean) this.value;
                Optional optional4 = (Optional) obj;
                this.manager.testConfig = configBean;
                return optional4;
            default:
                ClashRuleManager.RuleBean ruleBean = (ClashRuleManager.RuleBean) this.value;
                Optional optional5 = (Optional) obj;
                this.manager.rule = ruleBean;
                return optional5;
        }
    }
}
