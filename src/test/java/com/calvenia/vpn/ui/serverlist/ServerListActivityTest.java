/*
 * Robolectric tests of the server picker opened from Home, using AppDriver and a local socket for
 * the delay test. open launches the app, waits for the guest login, taps the server entry, waits
 * for rows and then pauses and stops Home as a device would. click and clickServer move the main
 * looper clock past the tap throttle first; clickServer also waits until the adapter shows the
 * view model's current list. delayOf polls a row's delay text until it shows a result, either
 * milliseconds or the failed text. A test that needs a reachable node opens node, which closeNode
 * closes after every test.
 */
package com.calvenia.vpn.ui.serverlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aerofleck.odyssey.R;
import com.calvenia.datacenter.proxy.AppProxy;
import com.calvenia.datacenter.proxy.beans.AppInfo;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.vpn.AppDriver;
import com.calvenia.vpn.ui.dialog.ServerListLabelDialog;
import com.calvenia.vpn.ui.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The server picker as the app opens it from Home, against the backend stand-in (a guest sees
 * Free-01 usable on port 1080, VIP-01 and SVIP-01 locked) and the engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppDriver.DeviceOrderApp.class)
public class ServerListActivityTest {
    private final AppDriver driver = new AppDriver(null);
    /**
     * A listening socket on loopback port 1080 that makes the Free-01 delay test succeed; it stays
     * null in tests that want the test to fail.
     */
    private ServerSocket node;

    @After
    public void closeNode() throws Exception {
        // Closed after each test so port 1080 is free for the next one.
        if (node != null) node.close();
    }

    private ServerListActivity open() throws Exception {
        driver.launch();
        assertTrue(driver.runUntil(() -> {
            if (AppDriver.showing(R.string.app_common_agree) || AppDriver.showing(R.string.app_splash_statement_confirm)) {
                AppDriver.dialog().confirmButton.performClick();
            }
            // the guest login done: a tap on a node before it asks for a login instead
            return driver.top() instanceof MainActivity && VerifyRepository.getInstance().initialized;
        }, 60_000));
        // The class's own click, which moves the clock past the throttle before tapping.
        click(driver.top().findViewById(R.id.cl_server));
        assertTrue(driver.runUntil(() -> driver.top() instanceof ServerListActivity
                && ((ServerListActivity) driver.top()).serverList.getChildCount() > 0, 20_000));
        // Home goes to the background under the list, as on a device
        driver.screens.get(driver.screens.size() - 2).pause().stop();
        return (ServerListActivity) driver.top();
    }

    /** Taps are throttled to one a second per view. */
    private static void click(View view) {
        // 1100 ms is just past the one-second throttle, so the performClick below is not ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(view.performClick());
    }

    /** A tap on a server row counts only while the list shows the model's latest servers (each delay result refreshes them). */
    private void clickServer(ServerListActivity list, String name) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // Compares by identity, not by contents: the adapter must hold the exact list the view
        // model last published, or a refresh could replace the rows under the tap.
        assertTrue(driver.runUntil(() -> list.serverAdapter.getData() == ((ServerListViewModel) list.viewModel).serverList.getValue(), 5_000));
        assertTrue(row(list.serverList, name).performClick());
    }

    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView text = child.findViewById(R.id.tv_name);
            // The text is a CharSequence, so contentEquals compares its characters.
            if (text != null && name.contentEquals(text.getText())) return child;
        }
        // Finds only rows that are currently laid out as children; a row scrolled out of view also
        // gives null.
        return null;
    }

    private static List<String> names(ServerListActivity list) {
        List<String> names = new ArrayList<>();
        for (ServerBean bean : list.serverAdapter.getData()) names.add(bean.node.name);
        return names;
    }

    private String delayOfFree01() throws Exception {
        ServerListActivity list = open();
        // The America filter is selected first, so that Free-01 shows in the list.
        click(row(list.filterList, "America"));
        return delayOf(list, "Free-01");
    }

    /** The delay that a row of the list shows once its test is over. */
    private String delayOf(ServerListActivity list, String name) throws Exception {
        assertTrue(driver.runUntil(() -> row(list.serverList, name) != null, 10_000));
        String[] delay = new String[1];
        assertTrue(driver.runUntil(() -> {
            View row = row(list.serverList, name);
            if (row == null) return false;
            delay[0] = String.valueOf(((TextView) row.findViewById(R.id.tv_delay)).getText());
            // Intermediate texts keep the loop polling; only a " ms" result or the failed text
            // ends it.
            return delay[0].endsWith(" ms") || delay[0].equals(list.getString(R.string.app_server_list_delay_test_failed));
        }, 20_000));
        return delay[0];
    }

    @Test
    public void nodeOnListeningPortShowsItsDelay() throws Exception {
        // Backlog 50 on the loopback address; the server gives Free-01 port 1080, so its delay
        // test connects here.
        node = new ServerSocket(1080, 50, InetAddress.getLoopbackAddress());
        String delay = delayOfFree01();
        // Digits followed by " ms", with the actual text as the failure message.
        assertTrue(delay, delay.matches("\\d+ ms"));
    }

    @Test
    public void nodeOnClosedPortShowsFailed() throws Exception {
        // With nothing listening on 1080, the row shows the failed text.
        assertEquals(driver.app.getString(R.string.app_server_list_delay_test_failed), delayOfFree01());
    }

    @Test
    public void pickingLabelShowsItsServers() throws Exception {
        ServerListActivity list = open();
        assertEquals(View.VISIBLE, list.labelContainer.getVisibility());
        click(list.labelContainer);
        // The label dialog is already the latest dialog as soon as performClick returns.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ServerListLabelDialog);
        assertTrue(driver.runUntil(() -> row(((ServerListLabelDialog) dialog).contentList, "Netflix") != null, 5_000));
        click(row(((ServerListLabelDialog) dialog).contentList, "Netflix"));
        // The Netflix label lists exactly VIP-01 then SVIP-01, in that order, and closes the
        // dialog.
        assertTrue(driver.runUntil(() -> List.of("VIP-01", "SVIP-01").equals(names(list)), 10_000));
        assertFalse(dialog.isShowing());
        assertEquals("Netflix", list.labelText.getText().toString());
    }

    @Test
    public void lockedNodeAsksForVipAndFreeNodeIsActivated() throws Exception {
        ServerListActivity list = open();
        // a locked node shows a figure from the range that the backend gives it
        int vip = Integer.parseInt(delayOf(list, "VIP-01").replace(" ms", "")), svip = Integer.parseInt(delayOf(list, "SVIP-01").replace(" ms", ""));
        // Each figure must lie within its backend range: 60 to 90 for VIP-01, 40 to 55 for
        // SVIP-01.
        assertTrue(vip + " ms", vip >= 60 && vip <= 90);
        assertTrue(svip + " ms", svip >= 40 && svip <= 55);
        clickServer(list, "VIP-01");
        assertTrue(driver.runUntil(() -> AppDriver.showing(R.string.app_server_list_vip_dialog_content), 5_000));
        // Cancelling the VIP prompt keeps the list open for the next tap.
        AppDriver.dialog().cancelButton.performClick();

        // The next tap waits until the dialog is gone.
        assertTrue(driver.runUntil(() -> AppDriver.dialog() == null, 5_000));
        click(row(list.filterList, "America"));
        assertTrue(driver.runUntil(() -> row(list.serverList, "Free-01") != null, 10_000));
        String proxyName = null;
        // The proxy name is read from the adapter's data, because the stored server is compared by
        // proxy name, not by row name.
        for (ServerBean bean : list.serverAdapter.getData()) {
            if (bean.node.name.equals("Free-01")) proxyName = bean.node.proxyName;
        }
        assertNotNull(proxyName);
        clickServer(list, "Free-01");
        // A final copy, so the lambda below can use it.
        String expected = proxyName;
        assertTrue(driver.runUntil(() -> {
            AppInfo.ServerBean active = AppProxy.getInstance().appInfo.getVpnServer();
            // Picking a usable node returns to MainActivity and stores it as the VPN server.
            return driver.top() instanceof MainActivity && active != null && expected.equals(active.getProxyName());
        }, 20_000));
        // No label was picked in this test, so the stored server's label code is "none".
        assertEquals("none", AppProxy.getInstance().appInfo.getVpnServer().getLabelCode());
    }
}
