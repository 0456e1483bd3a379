package com.calvenia.uikit.util;

import androidx.core.util.Consumer;

import com.calvenia.vpn.manager.init.InitManager;
import com.calvenia.vpn.manager.init.tasks.CheckVersionTask;

import io.reactivex.SingleEmitter;

/**
 * Called when a shown dialog or step is over. Kind 0: the target is the SingleEmitter waiting for
 * it, which gets the value. Kind 2: the target is the InitManager, which takes the value as the
 * server config address and runs the chain again from its version check.
 */
public final class ReloadCallback implements Consumer<Object> {
    public final Object target;
    public final int kind;

    public ReloadCallback(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void accept(Object value) {
        if (kind == 2) {
            // The address from the reload-config dialog: the server config is fetched from it, so
            // the chain goes on from the version check, which reads "check_version_url".
            InitManager manager = (InitManager) target;
            manager.params.put("check_version_url", value);
            for (int i = 0; i < manager.tasks.size(); i++) {
                if (manager.tasks.get(i) instanceof CheckVersionTask) {
                    manager.runTask(i);
                    return;
                }
            }
        } else {
            ((SingleEmitter<Object>) target).onSuccess(value);
        }
    }
}
