/*
 * Holds one lazily created shared AsyncTaskManager, a separate instance from the taskManager
 * inside ClashStateManager.
 */
package com.calvenia.vpn.manager.clash;

import com.calvenia.core.utils.AsyncTaskManager;

public class ClashTaskManager {

    public static ClashTaskManager instance;

    public static ClashTaskManager getInstance() {
        if (instance == null) {
            instance = new ClashTaskManager();
        }
        return instance;
    }

    public final AsyncTaskManager taskManager = new AsyncTaskManager();

}
