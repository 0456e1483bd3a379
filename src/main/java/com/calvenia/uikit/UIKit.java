/*
 * Keeps one lazily created UIKit whose InitProvider reports whether app initialisation has started
 * or finished, and which can open the init screen.
 */
package com.calvenia.uikit;

import com.calvenia.uikit.activity.BaseActivity;

public class UIKit {

    /**
     * Must be set before any BaseActivity is created, because BaseActivity reads it with no null
     * check.
     */
    public InitProvider initProvider;

    public static UIKit instance;

    public static UIKit getInstance() {
        if (instance == null) {
            instance = new UIKit();
        }
        return instance;
    }

    public interface InitProvider {

        boolean isInitializing();

        boolean isInitialized();

        void launchInitActivity(BaseActivity activity);
    }
}
