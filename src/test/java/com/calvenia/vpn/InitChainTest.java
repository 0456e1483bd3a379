/*
 * Launches the app under DeviceOrderApp, which starts the test BackendServer and clears the
 * singletons before Application.onCreate, and steps the splash init chain with AppDriver.runUntil.
 * The tests cover reaching MainActivity as a guest, process exit after refusing the privacy
 * policy, a failed config fetch and its retry, the reload dialog sending the chain to another
 * server, and the clearing of a token the server rejects. Tests that stop the shared server start
 * it again on the same port in finally, because the backend address that DeviceOrderApp put in a
 * system property still points there for later tests.
 */
package com.calvenia.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.aerofleck.odyssey.R;
import com.calvenia.datacenter.proxy.SelfInfoProxy;
import com.calvenia.vpn.manager.init.InitManager;
import com.calvenia.vpn.ui.dialog.ReloadConfigDialog;
import com.calvenia.vpn.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;
import java.time.Duration;

import stub.backend.BackendServer;

/** The init chain that SplashActivity runs, from a fresh install, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppDriver.DeviceOrderApp.class)
public class InitChainTest {
    /**
     * A null shot directory turns screenshots off.
     */
    private final AppDriver driver = new AppDriver(null);

    /** Agrees to the privacy policy and confirms the statement, until MainActivity shows. */
    private boolean walkToMain() throws InterruptedException {
        return driver.runUntil(() -> {
            // Each pass confirms whichever consent dialog is on top; showing returns false when no
            // white dialog shows, so dialog() is not null inside this branch.
            if (AppDriver.showing(R.string.app_common_agree) || AppDriver.showing(R.string.app_splash_statement_confirm)) {
                AppDriver.dialog().confirmButton.performClick();
            }
            return driver.top() instanceof MainActivity;
        }, 60_000);
    }

    @Test
    public void chainReachesMainActivityAsGuest() throws Exception {
        driver.launch();
        assertTrue(walkToMain());
        // The chain's results show up on the singletons: init is marked finished, and a guest
        // token and self info are stored.
        assertTrue(InitManager.getInstance().finished);
        assertNotNull(SelfInfoProxy.getInstance().token);
        assertNotNull(SelfInfoProxy.getInstance().info);
    }

    @Test
    public void refusingPrivacyEndsTheApp() throws Exception {
        driver.launch();
        assertTrue(driver.runUntil(() -> AppDriver.showing(R.string.app_common_agree), 20_000));
        SecurityManager previous = System.getSecurityManager();
        // Turns System.exit into a SecurityException that carries the status, so the test JVM
        // keeps running and can check the code; the empty checkPermission lets every other check
        // pass while this manager is installed.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            // The exception thrown inside exit comes out of performClick; reaching fail means no
            // exit happened.
            AppDriver.dialog().cancelButton.performClick();
            fail("the app goes on");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Restoring in finally keeps the exit trap from reaching later tests.
            System.setSecurityManager(previous);
        }
        assertTrue(driver.top().isFinishing());
    }

    @Test
    public void configErrorShowsRetryAndRetrySucceeds() throws Exception {
        // The greedy pattern drops everything up to the last colon, so a baseUrl ending in :41234
        // gives 41234.
        int port = Integer.parseInt(AppDriver.server.baseUrl().replaceAll(".*:", ""));
        // With the server down, the config fetch fails and the chain shows the configure-error
        // dialog.
        AppDriver.server.stop();
        try {
            driver.launch();
            assertTrue(driver.runUntil(() -> {
                if (AppDriver.showing(R.string.app_common_agree) || AppDriver.showing(R.string.app_splash_statement_confirm)) {
                    AppDriver.dialog().confirmButton.performClick();
                }
                return AppDriver.showing(R.string.app_splash_configure_error);
            }, 60_000));
        } finally {
            // The same port is reused because the backend property still points at it; doing this
            // in finally keeps the server up for later tests even when this one fails.
            AppDriver.server = BackendServer.start(port);
        }
        // Confirm on the error dialog retries, and with the server back the chain goes on to
        // MainActivity.
        AppDriver.dialog().confirmButton.performClick();
        assertTrue(walkToMain());
    }

    /**
     * Five taps on the config error's title open the hidden reload dialog; the address entered
     * there (another backend's server config) is where the chain fetches its config from next.
     */
    @Test
    public void reloadDialogAddressRerunsChainFromIt() throws Exception {
        BackendServer old = AppDriver.server;
        old.stop();
        // Port 0 lets the system pick a free port, so this server's address differs from the one
        // the app was given.
        BackendServer other = BackendServer.start(0);
        try {
            driver.launch();
            assertTrue(driver.runUntil(() -> {
                if (AppDriver.showing(R.string.app_common_agree) || AppDriver.showing(R.string.app_splash_statement_confirm)) {
                    AppDriver.dialog().confirmButton.performClick();
                }
                return AppDriver.showing(R.string.app_splash_configure_error);
            }, 60_000));
            for (int i = 0; i < 5; i++) AppDriver.dialog().titleView.performClick();
            ReloadConfigDialog reload = (ReloadConfigDialog) ShadowDialog.getLatestDialog();
            reload.addressInput.setText(other.baseUrl() + "/config.json");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // taps within 1 s of boot are dropped
            // The chain now fetches its config from the other server, the address typed into the
            // dialog.
            reload.confirmButton.performClick();
            assertTrue(walkToMain());
        } finally {
            other.stop();
            // The shared server comes back on its old port, parsed the same way as above.
            AppDriver.server = BackendServer.start(Integer.parseInt(old.baseUrl().replaceAll(".*:", "")));
        }
    }

    /**
     * A stored token the server no longer knows: the login check logs the user out and the chain
     * still goes on to MainActivity (a guest login is tried only on an install without a token).
     */
    @Test
    public void expiredTokenIsDroppedAndChainGoesOn() throws Exception {
        // Setting the token before launch makes the app start like an install that already holds a
        // token.
        SelfInfoProxy.getInstance().setToken("expired-token");
        driver.launch();
        assertTrue(walkToMain());
        assertNotEquals("expired-token", SelfInfoProxy.getInstance().token);
        assertNull(SelfInfoProxy.getInstance().info);
    }
}
