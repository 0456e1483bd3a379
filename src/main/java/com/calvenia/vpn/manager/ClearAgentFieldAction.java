/*
 * RxJava Action that drops one of AgentManager's observer references: kind 0 nulls descObserver,
 * and every other kind nulls infoObserver.
 */
package com.calvenia.vpn.manager;

import io.reactivex.functions.Action;

public final class ClearAgentFieldAction implements Action {
    public final int kind;
    public final AgentManager agentManager;

    public ClearAgentFieldAction(AgentManager agentManager, int kind) {
        this.kind = kind;
        this.agentManager = agentManager;
    }

    @Override
    public final void run() {
        // The kind is fixed at construction, so each instance always clears the same field.
        switch (this.kind) {
            case 0:
                this.agentManager.descObserver = null;
                return;
            default:
                this.agentManager.infoObserver = null;
                return;
        }
    }
}
