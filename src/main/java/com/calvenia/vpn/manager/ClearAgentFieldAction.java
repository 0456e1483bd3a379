package com.calvenia.vpn.manager;

import io.reactivex.functions.Action;

public final class ClearAgentFieldAction implements Action {
    public final /* synthetic */ int $r8$classId;
    public final AgentManager agentManager;

    public /* synthetic */ ClearAgentFieldAction(AgentManager agentManager, int i) {
        this.$r8$classId = i;
        this.agentManager = agentManager;
    }

    @Override // io.reactivex.functions.Action
    public final void run() {
        switch (this.$r8$classId) {
            case 0:
                this.agentManager.descObserver = null;
                return;
            default:
                this.agentManager.infoObserver = null;
                return;
        }
    }
}
