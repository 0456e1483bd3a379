/*
 * Turns a rule manager's ready callback into a rule-path-changed event on the rule repository's
 * event bus. One class serves six rule sets chosen by type: 0 In, 1 Out, 2 Global, 3 BlackIn, 4
 * BlackOut, and any other value BlackGlobal. Each call writes the old path at warn level under the
 * repository's tag, then posts a new event of the matching class. Apart from the two final fields,
 * no state is kept between calls.
 */
package com.calvenia.datacenter.repository;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.datacenter.event.BlackGlobalRulePathChangedEvent;
import com.calvenia.datacenter.event.BlackInRulePathChangedEvent;
import com.calvenia.datacenter.event.BlackOutRulePathChangedEvent;
import com.calvenia.datacenter.event.GlobalRulePathChangedEvent;
import com.calvenia.datacenter.event.InRulePathChangedEvent;
import com.calvenia.datacenter.event.OutRulePathChangedEvent;
import com.calvenia.datacenter.manager.rule.download.BaseRuleManager;

public final class RulePathChangeListener implements BaseRuleManager.Listener {
    public final int type;
    public final RuleRepository repository;

    public RulePathChangeListener(RuleRepository repository, int type) {
        this.type = type;
        this.repository = repository;
    }

    @Override
    public void onRuleReady(String oldPath) {
        // The logger is looked up from the hub on every call rather than held in a field.
        ILogger logger = CentralHub.getInstance(ILogger.class);
        switch (type) {
            case 0:
                logger.warn("com.calvenia.datacenter.repository.RuleRepository", "onInRulePathChanged: " + oldPath);
                repository.getEventBus().post(new InRulePathChangedEvent());
                return;
            case 1:
                logger.warn("com.calvenia.datacenter.repository.RuleRepository", "onOutRulePathChanged: " + oldPath);
                repository.getEventBus().post(new OutRulePathChangedEvent());
                return;
            case 2:
                logger.warn("com.calvenia.datacenter.repository.RuleRepository", "onGlobalRulePathChanged: " + oldPath);
                repository.getEventBus().post(new GlobalRulePathChangedEvent());
                return;
            case 3:
                logger.warn("com.calvenia.datacenter.repository.RuleRepository", "onBlackInRulePathChanged: " + oldPath);
                repository.getEventBus().post(new BlackInRulePathChangedEvent());
                return;
            case 4:
                logger.warn("com.calvenia.datacenter.repository.RuleRepository", "onBlackOutRulePathChanged: " + oldPath);
                repository.getEventBus().post(new BlackOutRulePathChangedEvent());
                return;
            // Every value outside 0 to 4, negatives included, lands here, so an unexpected type
            // posts the BlackGlobal event.
            default:
                logger.warn("com.calvenia.datacenter.repository.RuleRepository", "onBlackGlobalRulePathChanged: " + oldPath);
                repository.getEventBus().post(new BlackGlobalRulePathChangedEvent());
                return;
        }
    }
}
