package com.calvenia.vpn;

import com.aerofleck.odyssey.R;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.calvenia.vpn.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * The start command, not a test (left out of the normal run): {@code mvn -B test -Pstart}. Starts
 * the backend stand-in, then the app as a new user on a device: providers, Application, the
 * launcher activity; agrees to the privacy policy and confirms the statement, and walks the init
 * chain to MainActivity. A screenshot of each screen and dialog goes to target/app-start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppDriver.DeviceOrderApp.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        AppDriver driver = new AppDriver(new File(System.getProperty("appstart.outDir", "target/app-start")));
        System.out.println("[AppStart] backend " + AppDriver.server.baseUrl());
        AppDriver.server.setActivityRunning(6, true);
        driver.launch();
        boolean reached = driver.runUntil(() -> {
            CommonWhiteDialog dialog = AppDriver.dialog();
            if (AppDriver.showing(R.string.app_common_agree) || AppDriver.showing(R.string.app_splash_statement_confirm)) {
                dialog.confirmButton.performClick();
            }
            return driver.top() instanceof MainActivity;
        }, 60_000);
        driver.runUntil(() -> false, 3_000);
        driver.shootTop(driver.top().getClass().getSimpleName());
        System.out.println("[AppStart] " + (reached ? "reached " : "stopped at ") + driver.top().getClass().getName());
    }
}
