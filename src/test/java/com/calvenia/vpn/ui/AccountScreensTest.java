/*
 * Drives the account screens end to end through AccountFlow: it starts Home or Login, types into
 * fields and clicks, then waits with flow.until, await and toast for the screens, toasts and
 * SelfInfoProxy state that the server replies produce. Verification codes are read back from
 * AppDriver.server.lastCode. Mail filtering and forced invites are switched by writing
 * ApiConfigProxy's config directly. Accounts made with registerEmail or inviterCode exist on the
 * server before the UI starts, and several tests end by replaying a login through post. The last
 * test hosts the cancel dialog in a bare Activity and moves the looper clock by hand.
 */
package com.calvenia.vpn.ui;

import static com.calvenia.vpn.ui.login.AccountFlow.click;
import static com.calvenia.vpn.ui.login.AccountFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.aerofleck.odyssey.R;
import com.calvenia.datacenter.proxy.ApiConfigProxy;
import com.calvenia.datacenter.proxy.SelfInfoProxy;
import com.calvenia.vpn.AppDriver;
import com.calvenia.vpn.ui.dialog.BindDialog;
import com.calvenia.vpn.ui.dialog.CancelAccountDialog;
import com.calvenia.vpn.ui.login.AccountFlow;
import com.calvenia.vpn.ui.login.LoginActivity;
import com.calvenia.vpn.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/** Registering, passwords, linking a guest, the inviter and account deletion, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppDriver.DeviceOrderApp.class)
public class AccountScreensTest {
    /**
     * One flow per test instance; its driver supplies the application used for strings, and its
     * helpers wait on screens and toasts.
     */
    private final AccountFlow flow = new AccountFlow();

    /**
     * Resolves a string resource with format arguments, so expected toasts follow the app's own
     * wording.
     */
    private String string(int id, Object... args) {
        return flow.driver.app.getString(id, args);
    }

    /** Opens a row of the Mine page once the page shows it. */
    private void mine(MainActivity main, int row) throws InterruptedException {
        click(main.findViewById(R.id.cl_mine));
        // The row may be missing or hidden until the Mine tab has been laid out, so the click
        // waits for both conditions.
        flow.until(() -> main.findViewById(row) != null && main.findViewById(row).isShown());
        click(main.findViewById(row));
    }

    @Test
    public void registerByEmailRefusesAUsedOrFilteredAddressThenLogsTheNewAccountIn() throws Exception {
        // Creates the account on the server first, so registering the same address later meets an
        // address that is already taken.
        AccountFlow.registerEmail("used@example.com", "secret1");
        MainActivity main = flow.home(false);
        click(main.findViewById(R.id.tv_vip_login));
        LoginActivity login = flow.await(LoginActivity.class);
        click(login.findViewById(R.id.tv_register));
        RegisterActivity register = flow.await(RegisterActivity.class);
        click(register.emailTab);
        type(register, R.id.et_email, "used@example.com");
        click(register.codeCountdown);
        // The send button turning disabled marks the code request as accepted, after which
        // lastCode has a code for this address.
        flow.until(() -> !register.codeCountdown.isEnabled());
        type(register, R.id.et_code, AppDriver.server.lastCode("used@example.com"));
        type(register, R.id.et_password, "secret1");
        click(register.registerButton);
        // This text comes from the server reply, not from a resource.
        flow.toast("This email is already registered");

        ApiConfigProxy.getInstance().config.setMail_filter_mode(2);
        ApiConfigProxy.getInstance().config.setMail_filter_list(List.of("blocked.com"));
        type(register, R.id.et_email, "new@Blocked.com");
        click(register.registerButton);
        flow.toast(string(R.string.app_register_invalid_email_filter, "Blocked.com"));

        // Mode 0 turns the filter off again for the next attempt.
        ApiConfigProxy.getInstance().config.setMail_filter_mode(0);
        type(register, R.id.et_email, "new@example.com");
        // Moving the looper clock 61 seconds ends the countdown, so the send button is enabled
        // again, as the assertion checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(register.codeCountdown.isEnabled());
        click(register.codeCountdown);
        // Waits for a code sent to the new address; the earlier code belongs to the used one.
        flow.until(() -> AppDriver.server.lastCode("new@example.com") != null);
        type(register, R.id.et_code, AppDriver.server.lastCode("new@example.com"));
        click(register.registerButton);
        flow.until(register::isFinishing);
        // Hands RegisterActivity's result to LoginActivity, which then finishes with RESULT_OK, as
        // the next two assertions check.
        AccountFlow.returnResult(login, register);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("new@example.com", SelfInfoProxy.getInstance().info.getEmail());
        // the Mine page shows the new account at once, and its logout row ends the session
        click(main.findViewById(R.id.cl_mine));
        flow.until(() -> main.findViewById(R.id.cl_logout).isShown());
        assertEquals("new@example.com", ((TextView) main.findViewById(R.id.tv_account)).getText().toString());
        click(main.findViewById(R.id.cl_logout));
        flow.toast(string(R.string.app_logout_success));
        // Logging out clears the stored token, and Mine swaps the logout row for the login entry.
        assertNull(SelfInfoProxy.getInstance().token);
        assertTrue(main.findViewById(R.id.tv_login).isShown() && !main.findViewById(R.id.cl_logout).isShown());
    }

    @Test
    public void registerByPhoneWithAForcedInviteCodeBindsTheInviter() throws Exception {
        String inviteCode = AccountFlow.inviterCode();
        LoginActivity login = flow.login();
        // With forced invites on, the register button stays disabled until an invite code is
        // typed, as checked below.
        ApiConfigProxy.getInstance().config.setIs_invite_force(true);
        click(login.findViewById(R.id.tv_register));
        RegisterActivity register = flow.await(RegisterActivity.class);
        // The phone input is visible without touching a tab.
        assertEquals(View.VISIBLE, register.phoneInput.getVisibility());
        type(register, R.id.et_phone, "13900000001");
        click(register.codeCountdown);
        flow.until(() -> AppDriver.server.lastCode("13900000001") != null);
        type(register, R.id.et_code, AppDriver.server.lastCode("13900000001"));
        type(register, R.id.et_password, "secret1");
        // Phone, code and password alone do not enable the button while an invite is forced.
        assertFalse(register.registerButton.isEnabled());
        type(register, R.id.et_invite_code, inviteCode);
        click(register.registerButton);
        flow.until(register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertEquals("13900000001", SelfInfoProxy.getInstance().info.getPhone());
        // The server bound the inviter from the typed code.
        assertTrue(SelfInfoProxy.getInstance().info.isIs_bind_parent());
    }

    @Test
    public void forgottenPasswordIsResetByEmailCode() throws Exception {
        AccountFlow.registerEmail("forgot@example.com", "secret1");
        LoginActivity login = flow.login();
        click(login.findViewById(R.id.tv_forget_password));
        ForgetPasswordActivity forget = flow.await(ForgetPasswordActivity.class);
        click(forget.emailTab);
        type(forget, R.id.et_email, "forgot@example.com");
        click(forget.codeCountdown);
        // Same wait as in registration: a disabled button means a code for this address exists.
        flow.until(() -> !forget.codeCountdown.isEnabled());
        type(forget, R.id.et_code, AppDriver.server.lastCode("forgot@example.com"));
        // A five-character password is refused with the password prompt toast before a valid one
        // is tried.
        type(forget, R.id.et_password, "12345");
        click(forget.confirmButton);
        flow.toast(string(R.string.app_register_password_prompt));
        type(forget, R.id.et_password, "secret2");
        click(forget.confirmButton);
        flow.toast(string(R.string.app_change_password_success));
        assertTrue(forget.isFinishing());
        // Logs in through the API with the new password, which shows the reset reached the server.
        AccountFlow.post("/api/user/passport/loginByAccount", null, "account", "forgot@example.com", "password", "secret2");
    }

    @Test
    public void phoneUserWithoutPasswordSetsOneThenChangesIt() throws Exception {
        MainActivity main = flow.home(false);
        click(main.findViewById(R.id.tv_vip_login));
        // The account is made by phone code and starts without a password, so Settings offers to
        // set one.
        flow.phoneCodeLogin(flow.await(LoginActivity.class), "138 0000 0003");
        mine(main, R.id.cl_setting);
        SettingActivity setting = flow.await(SettingActivity.class);
        click(setting.setPasswordLayout);
        SetPasswordActivity set = flow.await(SetPasswordActivity.class);
        type(set, R.id.et_password, "secret1");
        click(set.btnConfirm);
        flow.until(set::isFinishing);
        assertTrue(SelfInfoProxy.getInstance().info.isSet_password());

        // The change-password row only appears once set_password has turned true.
        flow.until(() -> setting.changePasswordLayout.getVisibility() == View.VISIBLE);
        click(setting.changePasswordLayout);
        ChangePasswordActivity change = flow.await(ChangePasswordActivity.class);
        type(change, R.id.et_password_old, "wrong-1");
        type(change, R.id.et_password_new, "secret2");
        click(change.confirmButton);
        // This error text comes from the server reply.
        flow.toast("Incorrect old password");
        type(change, R.id.et_password_old, "secret1");
        click(change.confirmButton);
        flow.toast(string(R.string.app_change_password_success));
        assertTrue(change.isFinishing());
    }

    @Test
    public void guestLinksAnAccountThatMeetsTheRules() throws Exception {
        MainActivity main = flow.home(true);
        mine(main, R.id.cl_link_account);
        LinkAccountActivity link = flow.await(LinkAccountActivity.class);
        // A username with a space is refused locally with the wrong-account toast; the password
        // stays typed for the second try.
        type(link, R.id.et_username, "a b");
        type(link, R.id.et_password, "secret1");
        click(link.linkButton);
        flow.toast(string(R.string.app_register_wrong_account));
        type(link, R.id.et_username, "linked_user");
        click(link.linkButton);
        flow.until(link::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(link).getResultCode());
        assertFalse(SelfInfoProxy.getInstance().info.isIs_guest());
        // The Mine page shows the linked name at once.
        assertEquals("linked_user", ((TextView) main.findViewById(R.id.tv_account)).getText().toString());
        // Logging in with the linked name and the password typed earlier shows the account exists
        // on the server.
        AccountFlow.post("/api/user/passport/loginByAccount", null, "account", "linked_user", "password", "secret1");
    }

    @Test
    public void bindDialogBindsAValidInviterOnly() throws Exception {
        // Makes another account on the server and returns its invite code.
        String inviteCode = AccountFlow.inviterCode();
        MainActivity main = flow.home(true);
        mine(main, R.id.cl_bind);
        // This row opens a dialog rather than an activity, so the wait watches the latest shown
        // dialog.
        flow.until(() -> ShadowDialog.getLatestDialog() instanceof BindDialog && ShadowDialog.getLatestDialog().isShowing());
        BindDialog bind = (BindDialog) ShadowDialog.getLatestDialog();
        // The button starts disabled with an empty code; setting any text is expected to enable it
        // for the clicks below.
        assertFalse(bind.bindButton.isEnabled());
        bind.codeInput.setText("NOSUCH");
        click(bind.bindButton);
        // The server refuses an unknown code, and the dialog stays open for another try.
        flow.toast("Invalid invite code");
        bind.codeInput.setText(inviteCode);
        click(bind.bindButton);
        flow.toast(string(R.string.app_bind_success));
        // A successful bind dismisses the dialog.
        assertFalse(bind.isShowing());
        assertTrue(SelfInfoProxy.getInstance().info.isIs_bind_parent());
    }

    @Test
    public void cancelAccountConfirmWaitsForItsCountdown() {
        // a still screen: Home's auto-scrolling banner moves the looper clock with its frames
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CancelAccountDialog dialog = new CancelAccountDialog(host);
        // A one-element array lets the anonymous listener record the confirm, because locals
        // captured by it must be effectively final.
        boolean[] confirmed = new boolean[1];
        dialog.listener = new CancelAccountDialog.Listener() {
            @Override
            public void onCancel(CancelAccountDialog d) {
            }

            @Override
            public void onConfirm(CancelAccountDialog d) {
                confirmed[0] = true;
            }
        };
        dialog.show();
        // Disabled after 7 seconds and enabled after 9 seconds in all, so the countdown ends
        // between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertFalse(dialog.confirmButton.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(dialog.confirmButton.isEnabled());
        // The click reaches the listener field's onConfirm directly.
        click(dialog.confirmButton);
        assertTrue(confirmed[0]);
    }
}
