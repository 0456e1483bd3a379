/*
 * Drives the settings screen, reached from Home through the Mine tab, and checks where each row's
 * effect lands: the dns section of the Clash config file, the stored access-control package set
 * and mode, the battery-exemption request, the cached API config in MMKV, the log upload and the
 * account cancellation. Every step waits through AccountFlow, whose until fails the test when its
 * condition stays false for its whole time limit. A test that starts the VPN leaves stopping it to
 * stopVpn, which runs after every test, so the next test begins with the engine stopped.
 */
package com.calvenia.vpn.ui;

import static com.calvenia.vpn.ui.login.AccountFlow.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.PowerManager;
import android.provider.Settings;

import com.aerofleck.odyssey.R;
import com.calvenia.datacenter.proxy.AppProxy;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.vpn.AppDriver;
import com.calvenia.vpn.manager.clash.ClashLogManager;
import com.calvenia.vpn.manager.clash.ClashSetterTask;
import com.calvenia.vpn.manager.clash.ClashStateManager;
import com.calvenia.vpn.ui.dialog.AccessControlModeDialog;
import com.calvenia.vpn.ui.dialog.CancelAccountDialog;
import com.calvenia.vpn.ui.login.AccountFlow;
import com.calvenia.vpn.ui.main.MainActivity;
import com.calvenia.vpn.ui.web.WebActivity;
import com.github.kr328.clash.LogcatService;
import com.github.kr328.clash.core.Clash;
import com.github.kr328.clash.service.model.AccessControlMode;
import com.github.kr328.clash.service.store.ServiceStore;
import com.tencent.mmkv.MMKV;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;
import org.snakeyaml.engine.v2.api.Load;
import org.snakeyaml.engine.v2.api.LoadSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

/** The settings screen and the access-control package list, as the guest of a fresh install, against the backend stand-in and the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppDriver.DeviceOrderApp.class)
public class SettingScreensTest {
    /**
     * JUnit builds a new test instance for each test, so each test gets its own AccountFlow; its
     * driver holds the launched app and the screens that the clicks and waits act on.
     */
    private final AccountFlow flow = new AccountFlow();

    @After
    public void stopVpn() throws Exception {
        // Reads the instance field as it stands; when it is null or the engine is not running
        // there is nothing to stop.
        ClashStateManager state = ClashStateManager.instance;
        if (state != null && state.running) {
            // test() subscribes to the restart single so that the restart actually runs; the wait
            // below then holds the teardown until running turns false.
            state.createRestartSingle().test();
            flow.until(() -> !state.running);
        }
    }

    /**
     * Starts as the guest of a fresh install, home(true), and opens settings from there.
     */
    private SettingActivity settings() throws InterruptedException {
        return settings(flow.home(true));
    }

    private SettingActivity settings(MainActivity main) throws InterruptedException {
        click(main.findViewById(R.id.cl_mine));
        // The settings row can only be found once the Mine tab's view exists, hence the wait
        // between the two clicks.
        flow.until(() -> main.findViewById(R.id.cl_setting) != null);
        click(main.findViewById(R.id.cl_setting));
        return flow.await(SettingActivity.class);
    }

    /**
     * Parses the file at Clash.d as YAML and returns its top-level dns map. Any failure yields
     * null, which is why callers check for null before reading a key. That includes a file not yet
     * written, one that does not parse, or a top level that is not a map (a ClassCastException).
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> dns() {
        try (InputStream in = new FileInputStream(Clash.d)) {
            return (Map<String, Object>) ((Map<String, Object>) new Load(LoadSettings.builder().build()).loadFromInputStream(in)).get("dns");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The switch starts checked while enhanced-mode is fake-ip. One click removes the key from the
     * dns section and stores none as the app's enhanced mode; a second click writes fake-ip back.
     */
    @Test
    public void fakeIpToggleRewritesTheDnsModeOfTheClashConfig() throws Exception {
        SettingActivity setting = settings();
        // Waits for the config to carry fake-ip before reading the toggle, so its checked state is
        // compared against a config that has settled.
        flow.until(() -> dns() != null && "fake-ip".equals(dns().get("enhanced-mode")));
        assertTrue(setting.fakeIpToggle.checked);

        setting.fakeIpToggle.performClick();
        // With the mode off, the file has no enhanced-mode key at all; the value none appears only
        // in the stored app info.
        flow.until(() -> dns() != null && !dns().containsKey("enhanced-mode"));
        assertEquals("none", AppProxy.getInstance().appInfo.getEnhancedMode());
        setting.fakeIpToggle.performClick();
        flow.until(() -> dns() != null && "fake-ip".equals(dns().get("enhanced-mode")));
    }

    @Test
    public void pickedPackagesRestartTheVpnWithThemAndTheModeIsStored() throws Exception {
        PackageInfo browser = new PackageInfo();
        browser.packageName = "org.example.browser";
        browser.applicationInfo = new ApplicationInfo();
        browser.applicationInfo.packageName = browser.packageName;
        browser.applicationInfo.nonLocalizedLabel = "Example Browser";
        // Only this package requests INTERNET; the offline package requests nothing, and the
        // picker is expected to leave it out.
        browser.requestedPermissions = new String[]{Manifest.permission.INTERNET};
        PackageInfo offline = new PackageInfo();
        offline.packageName = "org.example.offline";
        offline.applicationInfo = new ApplicationInfo();
        offline.applicationInfo.packageName = offline.packageName;
        Context app = flow.driver.app;
        shadowOf(app.getPackageManager()).installPackage(browser);
        shadowOf(app.getPackageManager()).installPackage(offline);
        SettingActivity setting = settings();
        // the VPN runs (its consent given); the engine's log tells each start and stop
        ShadowVpnService.setPrepareResult(null);
        ClashStateManager state = ClashStateManager.getInstance();
        // The engine is brought up before the package pick, so that the pick has a running VPN to
        // restart; the wait on running confirms it started.
        state.taskManager.submit(new ClashSetterTask(5, state, null)).test();
        flow.until(() -> state.running);
        // The log service is attached only after the first start, so its entries begin with the
        // stop that the package change causes; that is why entry 0 must start with VPN stopped.
        LogcatService log = Robolectric.setupService(LogcatService.class);
        ClashLogManager.getInstance().logcatService = log;

        click(setting.accessControlPackageLayout);
        AccessControlPackageActivity picker = flow.await(AccessControlPackageActivity.class);
        // Exactly one row, because the offline package without INTERNET is left out.
        flow.until(() -> picker.adapter.getData().size() == 1);
        assertEquals("org.example.browser", picker.adapter.getData().get(0).packageName);
        // Tapping row 0 picks the browser; back then finishes the picker with its result.
        picker.adapter.getOnItemClickListener().onItemClick(picker.adapter, picker.contentList, 0);
        picker.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(picker.isFinishing());
        // Robolectric does not deliver the result on its own, so it is handed to the settings
        // screen here; the store then holds exactly the browser, and the VPN comes back up.
        AccountFlow.returnResult(setting, picker);
        flow.until(() -> new ServiceStore(app).b().equals(Collections.singleton("org.example.browser")));
        // A log line ending in (1 apps) marks a start with one package in the list.
        flow.until(() -> state.running && log.d.snapshot().stream().anyMatch(line -> line.b.endsWith("(1 apps)")));
        assertTrue(log.d.snapshot().get(0).b.startsWith("VPN stopped"));

        click(setting.accessControlModeLayout);
        flow.until(() -> ShadowDialog.getLatestDialog() instanceof AccessControlModeDialog && ShadowDialog.getLatestDialog().isShowing());
        AccessControlModeDialog dialog = (AccessControlModeDialog) ShadowDialog.getLatestDialog();
        // Row 0 is selected when the dialog opens; row 2 is the one that turns out to store
        // DenySelected.
        assertTrue(dialog.adapter.getData().get(0).selected);
        // The item tap below goes straight to the listener rather than through click(), so the
        // same 1.1 seconds that click() idles are passed here by hand.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        dialog.adapter.getOnItemClickListener().onItemClick(dialog.adapter, null, 2);
        flow.until(() -> !dialog.isShowing() && new ServiceStore(app).a() == AccessControlMode.DenySelected);
        assertEquals(setting.getString(R.string.app_setting_access_control_mode_deny_selected_apps), setting.accessControlModeValue.getText().toString());
    }

    @Test
    public void batteryRowAsksForTheExemptionOnlyUntilItIsGranted() throws Exception {
        SettingActivity setting = settings();
        // The request the row is expected to send, for this package's URI. A resolver is
        // registered for it so that the start has a target activity.
        Intent request = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, android.net.Uri.parse("package:" + setting.getPackageName()));
        ResolveInfo settingsApp = new ResolveInfo();
        settingsApp.activityInfo = new ActivityInfo();
        settingsApp.activityInfo.packageName = "com.android.settings";
        settingsApp.activityInfo.name = "com.android.settings.BatteryExemption";
        settingsApp.activityInfo.applicationInfo = new ApplicationInfo();
        settingsApp.activityInfo.applicationInfo.packageName = "com.android.settings";
        shadowOf(setting.getPackageManager()).addResolveInfoForIntent(request, settingsApp);
        click(setting.batteryLayout);
        // Only the action and the data are compared, so other fields of the started intent do not
        // matter.
        Intent started = shadowOf(setting).getNextStartedActivity();
        assertEquals(request.getAction(), started.getAction());
        assertEquals(request.getData(), started.getData());

        // Once the exemption is granted, the same tap only shows a toast and starts nothing.
        shadowOf((PowerManager) setting.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(setting.getPackageName(), true);
        click(setting.batteryLayout);
        flow.toast(setting.getString(R.string.app_setting_battery_ignored));
        assertNull(shadowOf(setting).getNextStartedActivity());
    }

    @Test
    public void clearCacheDropsTheApiConfigAndOffersTheRelaunch() throws Exception {
        SettingActivity setting = settings();
        MMKV kv = MMKV.mmkvWithID("data_center");
        // Waits until the API config is cached, so that its absence after the clear shows the
        // clear removed it.
        flow.until(() -> kv.decodeString("data_center_api_config_9") != null);
        click(setting.clearLayout);
        flow.until(() -> AppDriver.showing(R.string.app_clear_cache_success_dialog_content));
        assertFalse(kv.decodeString("data_center_api_config_9") != null);
        // its confirm relaunches the app, which ends this process: not pressed here
        assertTrue(AppDriver.dialog().listener instanceof RelaunchAppListener);
    }

    @Test
    public void uploadLogsSendsTheZipThenOffersTheServicePage() throws Exception {
        SettingActivity setting = settings();
        // The upload row is not visible at first, so the test waits for it before tapping.
        flow.until(() -> setting.uploadLogLayout.getVisibility() == android.view.View.VISIBLE);
        click(setting.uploadLogLayout);
        flow.until(() -> AppDriver.showing(R.string.app_setting_upload_log));
        click(AppDriver.dialog().confirmButton);
        flow.until(() -> AppDriver.showing(R.string.app_upload_log_success_dialog_content));
        // One confirmed upload reaches the server exactly once.
        assertEquals(1, AppDriver.server.uploads().size());
        // The success dialog's confirm opens the web screen titled with the service string.
        click(AppDriver.dialog().confirmButton);
        WebActivity service = flow.await(WebActivity.class);
        assertEquals(setting.getString(R.string.app_common_service), service.title);
    }

    @Test
    public void cancelAccountClosesTheAccountAfterTheCountdown() throws Exception {
        SettingActivity setting = settings();
        // Waits for the repository to be initialized; its returning to false after the confirm
        // shows the cancellation cleared it.
        flow.until(() -> VerifyRepository.getInstance().initialized);
        // the row is kept hidden by the screen; its listener is still set
        assertEquals(android.view.View.GONE, setting.cancelAccountLayout.getVisibility());
        click(setting.cancelAccountLayout);
        flow.until(() -> ShadowDialog.getLatestDialog() instanceof CancelAccountDialog && ShadowDialog.getLatestDialog().isShowing());
        CancelAccountDialog dialog = (CancelAccountDialog) ShadowDialog.getLatestDialog();
        // The confirm starts disabled; nine seconds of main-looper time are enough for the
        // countdown to enable it.
        assertFalse(dialog.confirmButton.isEnabled());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(9));
        assertTrue(dialog.confirmButton.isEnabled());
        // on a device Home is paused under the settings screen; the driver leaves it resumed
        flow.driver.screens.stream().filter(c -> c.get() instanceof MainActivity).forEach(c -> c.pause().stop());
        click(dialog.confirmButton);
        // The success toast, and then the cleared repository, are the signs that the account was
        // closed.
        flow.toast(setting.getString(R.string.app_cancel_account_success));
        assertFalse(VerifyRepository.getInstance().initialized);
    }
}
