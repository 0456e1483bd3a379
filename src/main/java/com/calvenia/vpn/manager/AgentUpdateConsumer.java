/*
 * Receives agent data from an RxJava stream and copies it into AgentManager's cached fields. It
 * refreshes the attached AgentFragment only when the value has changed. Kind 0 expects a DescBean,
 * updates the intro text and re-lays out the buttons. Any other kind expects an InfoBean and
 * passes it to the fragment's updateInfo.
 */
package com.calvenia.vpn.manager;

import com.calvenia.datacenter.http.modules.base.user.agent.beans.DescBean;
import com.calvenia.datacenter.http.modules.base.user.agent.beans.InfoBean;
import com.calvenia.vpn.ui.main.AgentFragment;

import io.reactivex.functions.Consumer;

import java.util.Objects;

public final class AgentUpdateConsumer implements Consumer {
    public final int kind;
    public final AgentManager agentManager;

    public AgentUpdateConsumer(AgentManager agentManager, int kind) {
        this.kind = kind;
        this.agentManager = agentManager;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                String desc = ((DescBean) obj).getDesc();
                AgentManager agentManager = this.agentManager;
                // Objects.equals is null-safe, so a repeated description, including two nulls in a
                // row, returns without touching the cache or the UI.
                if (!Objects.equals(agentManager.agentCode, desc)) {
                    agentManager.agentCode = desc;
                    // The cache is written before this check, so a value that arrives while no
                    // fragment is attached is still stored.
                    AgentFragment agentFragment = agentManager.fragment;
                    if (agentFragment != null) {
                        agentFragment.introText.setText(desc);
                        agentFragment.layoutButtons();
                        return;
                    }
                    return;
                }
                return;
            default:
                InfoBean infoBean = (InfoBean) obj;
                AgentManager agentManager2 = this.agentManager;
                // This is the same change test as kind 0, so an equal InfoBean is ignored.
                if (!Objects.equals(agentManager2.agentInfo, infoBean)) {
                    agentManager2.agentInfo = infoBean;
                    AgentFragment agentFragment2 = agentManager2.fragment;
                    if (agentFragment2 != null) {
                        agentFragment2.updateInfo(infoBean, false);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
