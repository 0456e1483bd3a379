/*
 * Robolectric tests of the login screen, driven through the AccountFlow helpers against
 * AppDriver.server. Most tests open the screen through check(), which subscribes to
 * CheckLoginManager.checkLogin() while logged out and stores whatever the check emits in
 * result[0]: a value on success or the Throwable on failure. The tests then type into fields, tap
 * buttons and wait with flow.until or flow.await for asynchronous work. Others open the screen
 * with flow.login() or the home button and then check the session in SelfInfoProxy. After every
 * test, settle() keeps pumping the main looper so late callbacks finish inside this test.
 */
package com.calvenia.vpn.ui.login;

import static com.calvenia.vpn.ui.login.AccountFlow.click;
import static com.calvenia.vpn.ui.login.AccountFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.aerofleck.odyssey.R;
import com.calvenia.datacenter.event.ApiConfigChangedEvent;
import com.calvenia.datacenter.http.exceptions.ApiException;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.proxy.ApiConfigProxy;
import com.calvenia.datacenter.proxy.SelfInfoProxy;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.vpn.AppDriver;
import com.calvenia.vpn.manager.CheckLoginManager;
import com.calvenia.vpn.manager.LoginManager;
import com.calvenia.vpn.ui.RegisterByThirdActivity;
import com.calvenia.vpn.ui.login.controller.top.AccountTopController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The login screen as the login checks of the app open it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppDriver.DeviceOrderApp.class)
public class LoginActivityTest {
    /**
     * Shared by all helpers in one test; JUnit builds a new instance per test, so no flow state
     * carries over between tests.
     */
    private final AccountFlow flow = new AccountFlow();
    /**
     * One-slot array so the subscribe lambdas can write to it; null means the check has not
     * answered yet, which is what the wrong-password step asserts.
     */
    private final Object[] result = new Object[1];

    /** A login check while no one is logged in opens the login screen and waits for it. */
    private LoginActivity check() throws InterruptedException {
        // The home screen has to be up before the check, because the check is what starts
        // LoginActivity and await then picks it up.
        flow.home(false);
        // Success and error go to the same slot, so a test tells them apart by type: 0 after a
        // login, an ApiException after back.
        CheckLoginManager.checkLogin().subscribe(v -> result[0] = v, e -> result[0] = e);
        return flow.await(LoginActivity.class);
    }

    /** Lets the requests a login started finish here, not in the next test's app. */
    @After
    public void settle() throws InterruptedException {
        // 50 rounds of a 20 ms sleep give background requests about one second of real time, and
        // each idle runs whatever they posted to the main looper.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void accountLoginAnswersTheCheckThatAskedButAWrongPasswordDoesNot() throws Exception {
        // The account must exist on the server first, or the correct-password step below would
        // fail as well.
        AccountFlow.registerEmail("ann@example.com", "secret1");
        LoginActivity login = check();
        type(login, R.id.et_account, "ann@example.com");
        type(login, R.id.et_password, "wrong-1");
        click(login.findViewById(R.id.btn_login));
        // A rejected password only shows a toast; the check stays unanswered and the screen stays
        // open, so the same activity can retry.
        flow.toast("Incorrect account or password");
        assertNull(result[0]);
        assertFalse(login.isFinishing());

        type(login, R.id.et_password, "secret1");
        click(login.findViewById(R.id.btn_login));
        // Login is asynchronous, so this polls until the check emits.
        flow.until(() -> result[0] != null);
        assertEquals(0, result[0]);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(login.isFinishing());
        assertEquals("ann@example.com", SelfInfoProxy.getInstance().info.getEmail());
    }

    @Test
    public void backCancelsTheCheckWithCodeMinusOne() throws Exception {
        LoginActivity login = check();
        login.getOnBackPressedDispatcher().onBackPressed();
        // The cast fails the test with a ClassCastException if the check emitted a value instead
        // of an error.
        assertEquals(-1, ((ApiException) result[0]).code);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
        // The flag must be cleared on cancel, or a later check could see a login as still running.
        assertFalse(LoginManager.getInstance().loginInProgress);
    }

    @Test
    public void smsCodeStartsTheCountdownAndAnUnknownPhoneIsRegisteredAtOnce() throws Exception {
        LoginActivity login = flow.login();
        // The number is typed with spaces; the stored phone below shows they are removed: "138
        // 0000 0001" becomes "13800000001".
        flow.phoneCodeLogin(login, "138 0000 0001");
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("13800000001", SelfInfoProxy.getInstance().info.getPhone());
    }

    @Test
    public void unknownPhoneGoesToRegisterByThirdWhenInvitesAreAskedAndBindsTheInviter() throws Exception {
        // Taken before the login screen opens, so the invite code exists when the register screen
        // validates it.
        String inviteCode = AccountFlow.inviterCode();
        LoginActivity login = flow.login();
        // With this flag false, an unknown phone goes to RegisterByThirdActivity instead of being
        // registered at once as in the previous test.
        ApiConfigProxy.getInstance().config.setIs_skip_third_register_invite(false);
        click(login.findViewById(R.id.tv_phone_code));
        type(login, R.id.et_phone, "13800000002");
        click(login.findViewById(R.id.ctv_code));
        // The SMS code is read back from the server, so the test waits until one has been issued
        // for this number.
        flow.until(() -> AppDriver.server.lastCode("13800000002") != null);
        type(login, R.id.et_code, AppDriver.server.lastCode("13800000002"));
        click(login.findViewById(R.id.btn_login));

        RegisterByThirdActivity third = flow.await(RegisterByThirdActivity.class);
        assertEquals(View.VISIBLE, third.tvSkip.getVisibility());
        type(third, R.id.et_invite_code, "WRONG1");
        click(third.btnRegister);
        flow.toast("Invalid invite code");
        // Padded with spaces and still accepted, so the invite field is trimmed before it is
        // checked.
        type(third, R.id.et_invite_code, " " + inviteCode + " ");
        click(third.btnRegister);
        flow.until(third::isFinishing);
        // Hands the register screen's result back to the login screen, which then finishes with
        // RESULT_OK.
        AccountFlow.returnResult(login, third);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(SelfInfoProxy.getInstance().info.isIs_bind_parent());
    }

    @Test
    public void guestButtonLogsInAsGuestAndGoogleStaysHiddenWithoutPlayServices() throws Exception {
        flow.home(false);
        // Set before the tap, so the new login screen reads it as it builds; the Google icon still
        // stays hidden in this test environment.
        ApiConfigProxy.getInstance().config.setIs_google_login(true);
        click(flow.driver.top().findViewById(R.id.tv_vip_login));
        LoginActivity login = flow.await(LoginActivity.class);
        assertEquals(View.GONE, login.findViewById(R.id.iv_google).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.btn_guest).getVisibility());
        click(login.findViewById(R.id.btn_guest));
        flow.until(login::isFinishing);
        assertTrue(SelfInfoProxy.getInstance().info.isIs_guest());
    }

    @Test
    public void configFlagsPickTheLoginFields() throws Exception {
        LoginActivity login = flow.login();
        ConfigBean config = ApiConfigProxy.getInstance().config;
        config.setIs_phone_code_login(false);
        // Changing the bean alone does not update the open screen; posting ApiConfigChangedEvent
        // makes it rebuild its fields.
        CommonRepository.getInstance().getEventBus().post(new ApiConfigChangedEvent(config));
        flow.until(() -> login.topController instanceof AccountTopController);
        assertEquals(View.GONE, login.findViewById(R.id.tv_phone_code).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.et_phone).getVisibility());
        type(login, R.id.et_account, "ann@example.com");
        // With only the account typed and the password empty, the login button stays disabled.
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());

        config.setIs_account_login(false);
        config.setIs_phone_code_login(true);
        CommonRepository.getInstance().getEventBus().post(new ApiConfigChangedEvent(config));
        // Account login off and phone code login on: the account field hides, and the phone and
        // code fields show.
        flow.until(() -> login.findViewById(R.id.et_account).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, login.findViewById(R.id.et_phone).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.cl_code).getVisibility());

        config.setIs_phone_code_login(false);
        CommonRepository.getInstance().getEventBus().post(new ApiConfigChangedEvent(config));
        // With both flags off the top login area disappears, and only the bottom login area stays.
        flow.until(() -> login.findViewById(R.id.cl_top_login).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_bottom_login).getVisibility());
    }
}
