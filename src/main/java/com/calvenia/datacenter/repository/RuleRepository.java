/*
 * Binds six rule managers to one repository so that their callbacks reach it. getInstance creates
 * each manager's static instance if none exists yet, passing the manager's fully qualified class
 * name. It then replaces that manager's listener with a RulePathChangeListener holding this
 * repository and a fixed index. The indexes run 0 to 5 in the order in, out, global, blacklist in,
 * blacklist out, blacklist global, so each source is tagged distinctly.
 */
package com.calvenia.datacenter.repository;

import com.calvenia.datacenter.manager.rule.download.GlobalRuleManager;
import com.calvenia.datacenter.manager.rule.download.InRuleManager;
import com.calvenia.datacenter.manager.rule.download.OutRuleManager;
import com.calvenia.datacenter.manager.rule.download.black.BlackGlobalRuleManager;
import com.calvenia.datacenter.manager.rule.download.black.BlackInRuleManager;
import com.calvenia.datacenter.manager.rule.download.black.BlackOutRuleManager;

public class RuleRepository extends BaseRepository {

    public static RuleRepository instance;

    public static RuleRepository getInstance() {
        if (instance == null) {
            RuleRepository repository = new RuleRepository();

            // in
            if (InRuleManager.instance == null) {
                // An existing manager instance is reused; only a missing one is created here, with
                // the class name string as its constructor argument.
                InRuleManager.instance = new InRuleManager("com.calvenia.datacenter.manager.rule.download.InRuleManager");
            }
            // The assignment overwrites any listener set earlier on this manager.
            InRuleManager.instance.listener = new RulePathChangeListener(repository, 0);

            // out
            if (OutRuleManager.instance == null) {
                OutRuleManager.instance = new OutRuleManager("com.calvenia.datacenter.manager.rule.download.OutRuleManager");
            }
            OutRuleManager.instance.listener = new RulePathChangeListener(repository, 1);

            // global
            if (GlobalRuleManager.instance == null) {
                GlobalRuleManager.instance = new GlobalRuleManager("com.calvenia.datacenter.manager.rule.download.GlobalRuleManager");
            }
            GlobalRuleManager.instance.listener = new RulePathChangeListener(repository, 2);

            // blacklist in
            if (BlackInRuleManager.instance == null) {
                BlackInRuleManager.instance = new BlackInRuleManager("com.calvenia.datacenter.manager.rule.download.black.BlackInRuleManager");
            }
            BlackInRuleManager.instance.listener = new RulePathChangeListener(repository, 3);

            // blacklist out
            if (BlackOutRuleManager.instance == null) {
                BlackOutRuleManager.instance = new BlackOutRuleManager("com.calvenia.datacenter.manager.rule.download.black.BlackOutRuleManager");
            }
            BlackOutRuleManager.instance.listener = new RulePathChangeListener(repository, 4);

            // blacklist global
            if (BlackGlobalRuleManager.instance == null) {
                BlackGlobalRuleManager.instance = new BlackGlobalRuleManager("com.calvenia.datacenter.manager.rule.download.black.BlackGlobalRuleManager");
            }
            BlackGlobalRuleManager.instance.listener = new RulePathChangeListener(repository, 5);

            // The instance is published only after all six managers are bound; a second call skips
            // the whole block and rebinds nothing.
            instance = repository;
        }
        return instance;
    }
}
