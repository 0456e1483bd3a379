/*
 * Robolectric tests of the main screen and the screens and dialogs it opens, using one AppDriver
 * per test. openMain launches the app and polls, confirming the agreement and statement dialogs as
 * they appear, until MainActivity is on top and VerifyRepository has initialized. Every wait goes
 * through until, which gives driver.runUntil 30 seconds, and each test then acts on MainActivity
 * or its HomeFragment. State is checked through singletons such as ClashStateManager,
 * VPNRepository and AppProxy, or through the dialogs Robolectric records.
 */
package com.calvenia.vpn.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.calvenia.vpn.ui.login.AccountFlow.click;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.aerofleck.odyssey.R;
import com.calvenia.datacenter.event.LogoutEvent;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.hall.beans.NoticesV2Bean;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.SubmitOrderBean;
import com.calvenia.datacenter.manager.AccountManager;
import com.calvenia.datacenter.manager.MessageManager;
import com.calvenia.datacenter.proxy.AccountInfoProxy;
import com.calvenia.datacenter.proxy.AppProxy;
import com.calvenia.datacenter.repository.VPNRepository;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.vpn.AppDriver;
import com.calvenia.vpn.manager.clash.ClashStateManager;
import com.calvenia.vpn.manager.notice.NoticePlayer;
import com.calvenia.vpn.ui.NotificationActivity;
import com.calvenia.vpn.ui.SettingActivity;
import com.calvenia.vpn.ui.common.NoticeDialog;
import com.calvenia.vpn.ui.dialog.ProxyModeDialog;
import com.calvenia.vpn.ui.dialog.RouteDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;
import java.util.function.BooleanSupplier;

/** The main screen and what it opens, from a fresh install as a guest, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppDriver.DeviceOrderApp.class)
public class MainScreenTest {
    /**
     * A new driver per test, because JUnit creates a new test instance for each test.
     */
    private final AppDriver driver = new AppDriver(null);

    private MainActivity openMain() throws InterruptedException {
        driver.launch();
        assertTrue(until(() -> {
            // The startup dialogs can appear at any point while polling, so each one is confirmed
            // as soon as it shows instead of at a fixed step.
            if (AppDriver.showing(R.string.app_common_agree) || AppDriver.showing(R.string.app_splash_statement_confirm)) {
                AppDriver.dialog().confirmButton.performClick();
            }
            // Waiting for initialized as well as the activity means the guest login has finished
            // before the test taps anything.
            return driver.top() instanceof MainActivity && VerifyRepository.getInstance().initialized;
        }));
        return (MainActivity) driver.top();
    }

    private boolean until(BooleanSupplier done) throws InterruptedException {
        // Returns false on timeout instead of throwing, so every caller wraps it in assertTrue.
        return driver.runUntil(done, 30_000);
    }

    private HomeFragment home(MainActivity main) {
        // The fragment comes from a reference that MainActivity keeps, read fresh on each call.
        return main.homeFragmentRef.get();
    }

    @Test
    public void tabsSwitchPagesAndLogoutLeavesAgent() throws Exception {
        MainActivity main = openMain();
        main.mineTab.performClick();
        // Page indexes: 0 home, 1 agent, 2 mine.
        assertEquals(2, main.viewPager.getCurrentItem());
        assertTrue(main.mineIcon.isSelected() && !main.homeIcon.isSelected());
        // agent passes the login check first
        main.agentTab.performClick();
        // Polled instead of asserted at once, because the agent page opens only after the login
        // check passes.
        assertTrue(until(() -> main.viewPager.getCurrentItem() == 1 && main.agentIcon.isSelected()));
        // A LogoutEvent posted on VerifyRepository's bus sends the pager back to the home page.
        VerifyRepository.getInstance().getEventBus().post(new LogoutEvent(3));
        assertTrue(until(() -> main.viewPager.getCurrentItem() == 0));
    }

    @Test
    public void unreadBadgeOnMineIsCapped() throws Exception {
        MainActivity main = openMain();
        // 150 is above the cap, so the badge shows "99+"; a count of 0 hides it again.
        MessageManager.getInstance().setUnreadCount(150);
        assertTrue(until(() -> main.mineBadge.getVisibility() == View.VISIBLE));
        assertEquals("99+", main.mineBadge.getText().toString());
        MessageManager.getInstance().setUnreadCount(0);
        assertTrue(until(() -> main.mineBadge.getVisibility() == View.GONE));
    }

    @Test
    public void guestWithoutPlanIsSentToShop() throws Exception {
        MainActivity main = openMain();
        HomeFragment home = home(main);
        // Waits for the account to load, so the tap is judged on the guest's account data.
        assertTrue(until(() -> AccountInfoProxy.getInstance().accountInfo != null));
        click(home.switchFrame);
        // A guest without a plan gets the plan-expired message, and the VPN never starts.
        assertTrue(until(() -> AppDriver.showing(R.string.app_home_connect_error_vip_expire)));
        assertFalse(ClashStateManager.getInstance().running);
    }

    @Test
    public void connectThenDisconnectWithAPlan() throws Exception {
        // the user has already agreed to the system's VPN consent
        org.robolectric.shadows.ShadowVpnService.setPrepareResult(null);
        MainActivity main = openMain();
        HomeFragment home = home(main);
        // The order is submitted straight over HTTP, and blockingGet waits for the reply on the
        // test thread before the order is marked paid.
        HashMap<String, String> params = new HashMap<>();
        params.put("product_id", "1");
        HttpBuilder order = new HttpBuilder("/api/trans/shop/submitOrder");
        order.params = params;
        order.executeAs(SubmitOrderBean.class).blockingGet();
        AppDriver.server.markOrderPaid(AppDriver.server.lastOrderId());
        // the account refresh of the VIP panel; a tap while the account loads is ignored
        assertTrue(until(() -> !AccountManager.getInstance().loading && !home.refreshing));
        click(home.vipRefreshIcon);
        // Connecting needs a valid expiry time, so the test waits until the refreshed account
        // shows one.
        assertTrue(until(() -> AccountInfoProxy.getInstance().accountInfo != null
                && AccountInfoProxy.getInstance().accountInfo.isExpireTimeValid()));
        click(home.switchFrame);
        // The switch then shows the disconnect text and a selected icon; a second tap reverses
        // both.
        assertTrue(until(() -> ClashStateManager.getInstance().running));
        assertEquals(main.getString(R.string.app_home_disconnect), home.switchText.getText().toString());
        assertTrue(home.switchIcon.isSelected());
        click(home.switchFrame);
        assertTrue(until(() -> !ClashStateManager.getInstance().running));
        assertEquals(main.getString(R.string.app_home_connect), home.switchText.getText().toString());
    }

    @Test
    public void routeDialogChangesTheRoute() throws Exception {
        MainActivity main = openMain();
        HomeFragment home = home(main);
        assertTrue(until(() -> home.routeLayout.getVisibility() == View.VISIBLE));
        // Picks the route that is not current: with route 0 the target is 1, and the expected text
        // is app_home_route_in.
        int other = VPNRepository.getRoute() == 0 ? 1 : 0;
        click(home.routeLayout);
        assertTrue(until(() -> ShadowDialog.getLatestDialog() instanceof RouteDialog));
        RouteDialog dialog = (RouteDialog) ShadowDialog.getLatestDialog();
        int position = 0;
        while (((RouteDialog.ItemBean) dialog.adapter.getData().get(position)).routeType != other) position++;
        // Calls the adapter's click listener directly with the found position, without tapping a
        // row view.
        dialog.adapter.getOnItemClickListener().onItemClick(dialog.adapter, dialog.contentList, position);
        // A route change asks for confirmation first; the route changes only after confirm is
        // pressed.
        assertTrue(until(() -> AppDriver.dialog() != null));
        AppDriver.dialog().confirmButton.performClick();
        assertTrue(until(() -> VPNRepository.getRoute() == other));
        int text = other == 0 ? R.string.app_home_route_out : R.string.app_home_route_in;
        assertTrue(until(() -> main.getString(text).equals(home.routeText.getText().toString())));
    }

    @Test
    public void proxyModeChoiceIsStoredAndShown() throws Exception {
        MainActivity main = openMain();
        HomeFragment home = home(main);
        // The same pattern as the route dialog: open the dialog, find the "global" item by
        // scanning, and call its click listener.
        click(home.modeLayout);
        assertTrue(until(() -> ShadowDialog.getLatestDialog() instanceof ProxyModeDialog));
        ProxyModeDialog dialog = (ProxyModeDialog) ShadowDialog.getLatestDialog();
        int position = 0;
        while (!"global".equals(((ProxyModeDialog.ItemBean) dialog.adapter.getData().get(position)).mode)) position++;
        dialog.adapter.getOnItemClickListener().onItemClick(dialog.adapter, dialog.contentList, position);
        assertTrue(until(() -> main.getString(R.string.app_home_mode_global).equals(home.modeText.getText().toString())));
        // The choice is stored in AppProxy's app info as well as shown on the home screen.
        assertEquals("global", AppProxy.getInstance().appInfo.getVpnMode2());
    }

    @Test
    public void minePageOpensSettings() throws Exception {
        MainActivity main = openMain();
        main.mineTab.performClick();
        // The mine page builds its views after the tab switch, so the test waits for the settings
        // row to exist.
        assertTrue(until(() -> main.findViewById(R.id.cl_setting) != null));
        click(main.findViewById(R.id.cl_setting));
        assertTrue(until(() -> driver.top() instanceof SettingActivity));
    }

    @Test
    public void mineBindsAnInviterThroughItsDialog() throws Exception {
        MainActivity main = openMain();
        main.mineTab.performClick();
        assertTrue(until(() -> main.findViewById(R.id.cl_bind) != null));
        click(main.findViewById(R.id.cl_bind));
        assertTrue(until(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // The dialog is matched by its simple class name, BindDialog, which this test does not
            // import.
            return d != null && d.isShowing() && d.getClass().getSimpleName().equals("BindDialog");
        }));
    }

    /**
     * Only NoticeDialogs still showing are counted; dismissed ones stay in Robolectric's list of
     * shown dialogs.
     */
    private static List<Dialog> noticeDialogs() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof NoticeDialog && d.isShowing())
                .collect(Collectors.toList());
    }

    @Test
    public void popupNoticesQueueOneAtATimeAndTheBarPlaysThem() throws Exception {
        // Both notices are added before launch, so they are already queued when the main screen
        // loads notices.
        AppDriver.server.addNotice("First", "one", true);
        AppDriver.server.addNotice("Second", "two", true);
        MainActivity main = openMain();
        // Two popups are queued, but only one shows at a time.
        assertTrue(until(() -> noticeDialogs().size() == 1));
        Dialog first = noticeDialogs().get(0);
        assertTrue(until(() -> home(main).noticePlayer.getVisibility() == View.VISIBLE));
        first.dismiss();
        // Dismissing the first brings up the second, a different dialog instance.
        assertTrue(until(() -> noticeDialogs().size() == 1 && noticeDialogs().get(0) != first));

        // a tap on the bar opens the notice it plays, its HTML content as text
        NoticePlayer bar = home(main).noticePlayer;
        assertTrue(until(() -> bar.playingNotice != null));
        // Moves the main looper clock 1.1 s forward, past the one-second tap throttle, before the
        // bar is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // The playing notice is read just before the tap, so the opened screen is compared with
        // the notice the bar was showing at that moment.
        NoticesV2Bean.NoticeBean playing = bar.playingNotice;
        assertTrue(bar.performClick());
        assertTrue(until(() -> driver.top() instanceof NotificationActivity));
        NotificationActivity notice = (NotificationActivity) driver.top();
        assertEquals(playing.getTitle(), notice.titleView.getText().toString());
        assertEquals(playing.getContent(), notice.contentView.getText().toString());
    }
}
