/*
 * Robolectric tests of BaseActivity's start gate and of the counted loading dialog. setUp
 * registers a logger that does nothing and the real InteractionImpl, and installs a UIKit init
 * provider whose isInitialized follows the initialized field and which records the activity handed
 * to launchInitActivity. A screen opens only when init is done and the crash lock file is not
 * recent; otherwise it sets initFailed and finishes. tearDown deletes the crash lock so it does
 * not affect later tests.
 */
package com.calvenia.uikit.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.aerofleck.odyssey.R;
import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IInteraction;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.common.services.InteractionImpl;
import com.calvenia.common.services.LoadingImpl;
import com.calvenia.core.utils.PathUtil;
import com.calvenia.uikit.UIKit;
import com.calvenia.uikit.manager.LoadingManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * An empty subclass, so only BaseActivity's own start logic runs.
     */
    public static class ScreenActivity extends BaseActivity {
    }

    private boolean initialized = true;
    private Activity relaunched;

    /**
     * A dynamic proxy of the interface whose every call does nothing and returns null.
     */
    private static <T> T noOp(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> null));
    }

    @Before
    public void setUp() {
        Utils.init(RuntimeEnvironment.getApplication());
        CentralHub.registerInstance(ILogger.class, noOp(ILogger.class));
        CentralHub.registerInstance(IInteraction.class, new InteractionImpl());
        UIKit.getInstance().initProvider = new UIKit.InitProvider() {
            @Override
            public boolean isInitializing() {
                return false;
            }

            @Override
            public boolean isInitialized() {
                return initialized;
            }

            @Override
            public void launchInitActivity(BaseActivity activity) {
                relaunched = activity;
            }
        };
        // Cleared so the dialog list starts empty in each test.
        LoadingManager.instance = null;
    }

    @After
    public void tearDown() {
        new File(PathUtil.getCrashLockPath()).delete();
    }

    private static ActivityController<ScreenActivity> start() {
        ActivityController<ScreenActivity> controller = Robolectric.buildActivity(ScreenActivity.class);
        // The theme is set on the activity before setup creates it.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        return controller.setup();
    }

    @Test
    public void aScreenOpensOnlyAfterInitAndNotRightAfterACrash() throws Exception {
        ScreenActivity open = start().get();
        assertFalse(open.initFailed);
        assertFalse(open.isFinishing());

        initialized = false;
        ScreenActivity early = start().get();
        assertTrue(early.initFailed);
        assertTrue(early.isFinishing());
        // The screen that failed was the one handed to launchInitActivity.
        assertEquals(early, relaunched);

        initialized = true;
        File lock = new File(PathUtil.getCrashLockPath());
        lock.getParentFile().mkdirs();
        // Makes the lock file, or, if it already exists, sets its time to now so it counts as a
        // recent crash.
        assertTrue(lock.createNewFile() || lock.setLastModified(System.currentTimeMillis()));
        ScreenActivity afterCrash = start().get();
        assertTrue(afterCrash.initFailed);
        assertTrue(afterCrash.isFinishing());
    }

    @Test
    public void loadingDialogIsCountedOnTheResumedScreen() {
        start();
        LoadingImpl loading = new LoadingImpl();
        // show() raises the count and shows the dialog; hide() lowers it and closes at 0.
        loading.show();
        // Two shows stack on one dialog, so the count reaches 2.
        loading.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        View spinner = dialog.findViewById(R.id.fl_root);
        // The spinner starts hidden and is visible after 600 ms of looper time.
        assertEquals(View.GONE, spinner.getVisibility());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.VISIBLE, spinner.getVisibility());

        loading.hide();
        // One hide leaves the count at 1, so the dialog is still showing.
        assertTrue(dialog.isShowing());
        loading.hide();
        assertFalse(dialog.isShowing());
        // After closing, LoadingManager keeps no dialog in its list.
        assertTrue(LoadingManager.instance.dialogs.isEmpty());
    }
}
