/*
 * Exercises the information screens a guest reaches from the Mine page: About, messages, traffic
 * records, the web bridge and the upgrade prompt. Each test starts Home through AccountFlow, puts
 * server state such as messages, traffic records or a published version in place through
 * AppDriver.server, opens a row, then waits on the resulting activity, dialog, adapter data or
 * started intent. Intents aimed at other apps are caught by polling the shadows of the test
 * application, the utility library's top activity and the library's own application, after fake
 * browser or installer activities are registered so those intents resolve. The pop message test
 * moves the system clock and cycles Home through pause and resume to make messages show again.
 */
package com.calvenia.vpn.ui;

import static com.calvenia.vpn.ui.login.AccountFlow.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.aerofleck.odyssey.R;
import com.calvenia.datacenter.proxy.SelfInfoProxy;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.vpn.AppDriver;
import com.calvenia.vpn.manager.MessageDialogManager;
import com.calvenia.vpn.manager.clash.ClashConfigManager;
import com.calvenia.vpn.manager.init.InitManager;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.common.MessageDialog;
import com.calvenia.vpn.ui.common.NoticeDialog;
import com.calvenia.vpn.ui.dialog.AppUpgradeDialog;
import com.calvenia.vpn.ui.login.AccountFlow;
import com.calvenia.vpn.ui.login.LoginActivity;
import com.calvenia.vpn.ui.main.MainActivity;
import com.calvenia.vpn.ui.web.JSInterface;
import com.calvenia.vpn.ui.web.WebActivity;
import com.calvenia.vpn.util.StringUtil;
import com.github.kr328.clash.LogcatActivity;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.function.Predicate;

/** About, messages, traffic records, the web page bridge and the upgrade prompt, from a fresh install as a guest, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppDriver.DeviceOrderApp.class)
public class InfoScreensTest {
    /**
     * One flow per test instance; its driver holds the application, the started screens and the
     * top one.
     */
    private final AccountFlow flow = new AccountFlow();

    /**
     * Starts Home as a guest first, then opens the row.
     */
    private <T extends android.app.Activity> T mine(int row, Class<T> screen) throws InterruptedException {
        return mine(flow.home(true), row, screen);
    }

    private <T extends android.app.Activity> T mine(MainActivity main, int row, Class<T> screen) throws InterruptedException {
        click(main.findViewById(R.id.cl_mine));
        // Waits only until the row exists, then clicks it and waits for a screen of the given
        // class.
        flow.until(() -> main.findViewById(row) != null);
        click(main.findViewById(row));
        return flow.await(screen);
    }

    /** A browser for http(s) links and an installer for APKs on this device. */
    private void installOtherApps() {
        // The component and its VIEW filter for https let a VIEW intent for an https link resolve
        // to an activity.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(flow.driver.app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(flow.driver.app.getPackageManager()).addIntentFilterForActivity(browser, web);
    }

    /** Runs the main looper until an activity of another app is started with a matching intent. */
    private Intent started(Predicate<Intent> match) throws InterruptedException {
        // Polls for up to 20 seconds of wall time, idling the main looper 20 ms each round and
        // sleeping 20 ms, so background work can post its results.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // getNextStartedActivity removes the intent it returns, so one that does not match is
            // dropped and the next round looks at the following one.
            Intent next = shadowOf(flow.driver.app).getNextStartedActivity();
            if (next != null && match.test(next)) return next;
            // the app starts other apps from the activity that the utility library holds as top
            android.app.Activity top = com.blankj.utilcode.util.ActivityUtils.getTopActivity();
            next = top == null ? null : shadowOf(top).getNextStartedActivity();
            if (next != null && match.test(next)) return next;
            // ... or from the application it was first initialised with
            next = shadowOf(com.blankj.utilcode.util.Utils.getApp()).getNextStartedActivity();
            if (next != null && match.test(next)) return next;
        }
        // The failure message carries the latest toast, the top screen and the latest dialog, plus
        // the upgrade button's text when that dialog is an AppUpgradeDialog, to show where the
        // flow stopped.
        throw new AssertionError("not started; toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + "; top " + flow.driver.top() + "; dialog " + ShadowDialog.getLatestDialog() + (ShadowDialog.getLatestDialog() instanceof AppUpgradeDialog ? " " + ((AppUpgradeDialog) ShadowDialog.getLatestDialog()).confirmButton.getText() : ""));
    }

    @Test
    public void aboutShowsTheVersionAndOpensLinksAndTheHiddenScreens() throws Exception {
        AboutActivity about = mine(R.id.cl_about, AboutActivity.class);
        installOtherApps();
        // Version name and version code of the built app, formatted as "name (code)".
        assertEquals("Version 1.0 (1)", about.versionView.getText().toString());
        assertEquals(View.VISIBLE, about.websiteLayout.getVisibility());
        click(about.agreementView);
        WebActivity agreement = flow.await(WebActivity.class);
        // The agreement page URL is the server's base URL plus "/h5/agreement", and its title is
        // the user agreement string.
        assertEquals(AppDriver.server.baseUrl() + "/h5/agreement", agreement.url);
        assertEquals(about.getString(R.string.app_common_user_agreement), agreement.navView.titleView.getText().toString());
        agreement.finish();

        // Eight taps on the version send a VIEW intent to another app; the browser registered
        // above lets it resolve.
        for (int i = 0; i < 8; i++) about.versionView.performClick();
        // The dashboard link must end with this secret as its last query parameter.
        String secret = ClashConfigManager.getInstance().secret;
        Intent dashboard = started(intent -> Intent.ACTION_VIEW.equals(intent.getAction()));
        assertTrue(dashboard.getDataString(), dashboard.getDataString().endsWith("&secret=" + secret));
        // Eight taps on the logo open LogcatActivity inside the app.
        for (int i = 0; i < 8; i++) about.logoView.performClick();
        flow.await(LogcatActivity.class);
    }

    @Test
    public void messagesListWhatTheServerSent() throws Exception {
        MainActivity main = flow.home(true);
        // Waits until VerifyRepository reports initialized before reading the guest account the
        // message is addressed to.
        flow.until(() -> VerifyRepository.getInstance().initialized);
        AppDriver.server.sendMessage(SelfInfoProxy.getInstance().info.getAccount(), "Maintenance", "<b>Tonight</b> 2:00", false);
        MessageActivity messages = mine(main, R.id.cl_message, MessageActivity.class);
        // Waits for the adapter to hold the one message, then for the list to lay out its row
        // before reading the view.
        flow.until(() -> messages.adapter.getData().size() == 1);
        assertEquals("Maintenance", messages.adapter.getData().get(0).getTitle());
        flow.until(() -> messages.recyclerView.getChildCount() == 1);
        TextView content = messages.recyclerView.getChildAt(0).findViewById(R.id.tv_content);
        // without an HTML body the plain content shows as it is
        assertEquals("<b>Tonight</b> 2:00", content.getText().toString());
    }

    /** The next pop message dialog, once shown; the notices of the run's backend come first, one dialog at a time. */
    private MessageDialog nextMessage() throws InterruptedException {
        MessageDialog[] shown = new MessageDialog[1];
        flow.until(() -> {
            // NoticeDialogs shown first are dismissed as they appear so the MessageDialog can
            // follow; the loop keeps a showing MessageDialog once there is one.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof NoticeDialog && d.isShowing()) d.dismiss();
                if (d instanceof MessageDialog && d.isShowing()) shown[0] = (MessageDialog) d;
            }
            return shown[0] != null;
        });
        return shown[0];
    }

    /** Confirms the next pop message; returns its title. */
    private String confirmNextMessage() throws InterruptedException {
        MessageDialog message = nextMessage();
        click(message.findViewById(R.id.btn_confirm));
        // Confirming dismisses the dialog.
        assertFalse(message.isShowing());
        return message.titleView.getText().toString();
    }

    @Test
    public void popMessagesShowAfterLoginUntilConfirmedThenEachAfterItsOwnInterval() throws Exception {
        AccountFlow.registerEmail("pop@example.com", "secret1");
        // Two pop messages with intervals given in seconds, three hours and one hour, sent before
        // login so they arrive with it.
        AppDriver.server.sendMessage("pop@example.com", "Weekly", "Every three hours", true, false, 3 * 3600);
        AppDriver.server.sendMessage("pop@example.com", "Welcome", "<b>Hello</b> there", true, false, 3600);
        LoginActivity login = flow.login();
        AccountFlow.type(login, R.id.et_account, "pop@example.com");
        AccountFlow.type(login, R.id.et_password, "secret1");
        click(login.findViewById(R.id.btn_login));
        // The HTML content shows as text with its tags removed: "<b>Hello</b> there" becomes
        // "Hello there". Welcome shows first although it was sent second.
        assertEquals("Hello there", nextMessage().contentView.getText().toString());
        assertEquals("Welcome", confirmNextMessage());
        // Weekly shows only after Welcome has been confirmed.
        assertEquals("Weekly", confirmNextMessage());

        // back on Home, a message shows again once its own interval has passed since it showed
        ActivityController<? extends android.app.Activity> home = flow.driver.screens.stream()
                .filter(c -> c.get() instanceof MainActivity).findFirst().get();
        // 90 minutes pass Welcome's one-hour interval but not Weekly's three hours.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(90));
        // Pausing and resuming Home makes it check the pop messages again.
        home.pause().resume();
        assertEquals("Welcome", confirmNextMessage());
        // The dialog queue empties without Weekly being shown.
        flow.until(() -> MessageDialogManager.instance.dialogTasks.isEmpty()); // the three-hour one waits
        // Four more hours put both past their intervals: 5.5 hours since Weekly showed and 4 hours
        // since Welcome did.
        ShadowSystemClock.advanceBy(Duration.ofHours(4));
        home.pause().resume();
        assertEquals("Welcome", confirmNextMessage());
        assertEquals("Weekly", confirmNextMessage());
    }

    @Test
    public void trafficRecordsLoadTwentyAtATimeNewestFirst() throws Exception {
        MainActivity main = flow.home(true);
        flow.until(() -> VerifyRepository.getInstance().initialized);
        // 21 records from 1 KiB to 21 KiB; the last one added is the largest.
        for (int i = 1; i <= 21; i++) AppDriver.server.addTraffic(SelfInfoProxy.getInstance().info.getAccount(), i * 1024L);
        TrafficActivity traffic = mine(main, R.id.cl_traffic, TrafficActivity.class);
        flow.until(() -> traffic.logAdapter.getData().size() == 20);
        // The first page holds 20 and starts with the 21 KiB record, so the newest comes first.
        assertEquals(21 * 1024L, traffic.logAdapter.getData().get(0).getTraffic());
        flow.until(() -> traffic.listView.getChildCount() > 0);
        TextView first = traffic.listView.getChildAt(0).findViewById(R.id.tv_traffic);
        // The row text is formatted by StringUtil.formatBytes.
        assertEquals(StringUtil.formatBytes(21 * 1024L), first.getText().toString());

        // the next page continues after the last record shown, asked for once the refresh has ended
        flow.until(() -> traffic.refreshLayout.getState() == RefreshState.None);
        // Loading more brings the single remaining record, 1 KiB, as the 21st item.
        traffic.refreshLayout.autoLoadMore();
        flow.until(() -> traffic.logAdapter.getData().size() == 21);
        assertEquals(1024L, traffic.logAdapter.getData().get(20).getTraffic());
    }

    @Test
    public void webPageBridgeAnswersCallsAndHearsLogins() throws Exception {
        MainActivity main = flow.home(true);
        // Opens the web screen through the router with a bundled asset URL and a title.
        RouterImpl.getInstance().openWeb("https://appassets.androidplatform.net/assets/app/service/index.html", "Help");
        WebActivity web = flow.await(WebActivity.class);
        assertEquals("Help", web.navView.titleView.getText().toString());
        // The bridge is the object registered under "fnjs" on the WebView.
        JSInterface bridge = (JSInterface) shadowOf(web.webView).getJavascriptInterface("fnjs");

        // The bridge answers through JavaScript evaluated on the WebView that calls
        // __onCallNativeCallback, echoing callbackId 7 together with the token and "Android".
        bridge.getTokenAndTerminal("{\"callbackId\":7}");
        flow.until(() -> String.valueOf(shadowOf(web.webView).getLastEvaluatedJavascript()).contains("__onCallNativeCallback"));
        String reply = shadowOf(web.webView).getLastEvaluatedJavascript();
        // The callbackId appears with escaped quotes because the reply's JSON sits inside the
        // script as a string.
        assertTrue(reply, reply.contains("\\\"callbackId\\\":7") && reply.contains(SelfInfoProxy.getInstance().token) && reply.contains("Android"));

        // The overlay changes after the call returns, hence the waits.
        bridge.showOverlay("{}");
        flow.until(() -> bridge.overlayView.getVisibility() == View.VISIBLE);
        bridge.hideOverlay("{}");
        flow.until(() -> bridge.overlayView.getVisibility() == View.GONE);

        // login and logout reach the page while it is open
        assertTrue(VerifyRepository.getInstance().getEventBus().isRegistered(bridge));
        // toShop opens ShopActivity on top of the web screen.
        bridge.toShop("{\"callbackId\":8}");
        flow.await(ShopActivity.class);
        // Destroying the WebActivity's controller takes the bridge off the bus.
        flow.driver.screens.stream().filter(c -> c.get() == web).findFirst().get().pause().stop().destroy();
        assertFalse(VerifyRepository.getInstance().getEventBus().isRegistered(bridge));
    }

    @Test
    public void upgradeDownloadsTheApkThenOffersToInstallIt() throws Exception {
        // The permission lets the download notification be posted and read back later.
        shadowOf(flow.driver.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ComponentName installer = new ComponentName("org.example.installer", "org.example.installer.Install");
        IntentFilter apk = new IntentFilter(Intent.ACTION_VIEW);
        apk.addCategory(Intent.CATEGORY_DEFAULT);
        apk.addDataScheme("content");
        // The installer accepts content URIs with the APK MIME type, so the install intent
        // resolves.
        apk.addDataType("application/vnd.android.package-archive");
        shadowOf(flow.driver.app.getPackageManager()).addActivityIfNotPresent(installer);
        shadowOf(flow.driver.app.getPackageManager()).addIntentFilterForActivity(installer, apk);
        // Version code 999_999 is above the app's own, so the launch offers the upgrade.
        AppDriver.server.publishVersion(999_999, "99.0", false);

        // A fresh launch passes through the splash; agreement and statement dialogs are confirmed
        // as they appear until the upgrade dialog shows.
        flow.driver.launch();
        flow.until(() -> {
            if (AppDriver.showing(R.string.app_common_agree) || AppDriver.showing(R.string.app_splash_statement_confirm)) {
                AppDriver.dialog().confirmButton.performClick();
            }
            return ShadowDialog.getLatestDialog() instanceof AppUpgradeDialog && ShadowDialog.getLatestDialog().isShowing();
        });
        AppUpgradeDialog upgrade = (AppUpgradeDialog) ShadowDialog.getLatestDialog();
        // The version name shows with a "V" prefix.
        assertEquals("V99.0", upgrade.versionView.getText().toString());
        click(upgrade.confirmButton);
        // the button shows the progress while downloading, then offers to install
        flow.until(() -> upgrade.confirmButton.isEnabled());
        click(upgrade.confirmButton);
        try {
            // The install intent is recognised by the APK MIME type.
            Intent install = started(intent -> "application/vnd.android.package-archive".equals(intent.getType()));
            assertEquals(Intent.ACTION_VIEW, install.getAction());

            // the download is announced too; once the start is done, its notification leads back to the main screen
            Notification done = shadowOf((NotificationManager) flow.driver.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(null, -2);
            // The notification is looked up by a null tag and id -2, and its text must be the
            // download-success string.
            assertEquals(flow.driver.app.getString(R.string.app_notification_body_download_success), String.valueOf(done.extras.getCharSequence(Notification.EXTRA_TEXT)));
            click(upgrade.cancelView);
            // Dismissing the dialog lets the launch carry on to Home; the wait also needs
            // InitManager to have finished.
            flow.until(() -> flow.driver.top() instanceof MainActivity && InitManager.getInstance().finished);
            MainActivity main = (MainActivity) flow.driver.top();
            // Screen count taken before sending, so the notification's screen shows as exactly one
            // more.
            int screens = flow.driver.screens.size();
            // Sending the content intent starts LocalNotificationActivity, and Home ends up on top
            // again.
            done.contentIntent.send();
            flow.until(() -> flow.driver.screens.size() == screens + 1 && flow.driver.top() == main);
            // The entry at the old last index is then the notification screen.
            assertTrue(flow.driver.screens.get(screens - 1).get() instanceof LocalNotificationActivity);
        } finally {
            // the stand-in serves one version for the whole run: back to none for the other tests
            java.lang.reflect.Field version = AppDriver.server.getClass().getDeclaredField("version");
            version.setAccessible(true);
            version.set(AppDriver.server, null);
        }
    }
}
