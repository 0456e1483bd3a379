/*
 * Drives the wallet, withdrawal, detail, invite and lottery screens for a guest app user whose
 * balance is built by a second account that talks to the server over plain HTTP. earnRebates has
 * that account bind the user's invite code and pay twice, so the balance, rebate and invite lists
 * hold known rows with known amounts. open() starts any screen through RouterImpl from the current
 * top activity, and dialog() waits until a given dialog class is the latest one showing. The tests
 * then check the withdrawal rules and order list, the three detail lists, the invite screen's
 * copy, share and poster, and the lottery dialogs with the coupon they yield.
 */
package com.calvenia.vpn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

import com.aerofleck.odyssey.R;
import com.calvenia.core.utils.StringUtil;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.user.account.beans.LogsBean;
import com.calvenia.datacenter.http.modules.base.user.account.beans.WithdrawOrdersBean;
import com.calvenia.datacenter.http.modules.base.user.agent.beans.RebateLogsBean;
import com.calvenia.datacenter.http.modules.base.user.invite.beans.InfoBean;
import com.calvenia.datacenter.repository.beans.InviteActivityBean;
import com.calvenia.vpn.AppDriver;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.dialog.InviteActivityRuleDialog;
import com.calvenia.vpn.ui.dialog.LotteryCompletedDialog;
import com.calvenia.vpn.ui.dialog.LotteryNotDuringDialog;
import com.calvenia.vpn.ui.dialog.LotterySuccessDialog;
import com.calvenia.vpn.ui.dialog.PayConfirmDialog;
import com.calvenia.vpn.ui.dialog.WithdrawConfirmDialog;
import com.calvenia.vpn.ui.invite.InviteActivity;
import com.calvenia.vpn.ui.invite.controller.InviteBaseController;
import com.calvenia.vpn.ui.login.AccountFlow;
import com.calvenia.vpn.ui.main.MainActivity;
import com.calvenia.vpn.ui.shop.ShopPurchaseTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Wallet, withdrawals, balance/rebate/invite details, the invite screen and the lottery dialogs, as the guest of a fresh install, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppDriver.DeviceOrderApp.class)
public class WalletScreensTest {
    /**
     * JUnit builds a new instance for each test, so every test drives its own freshly launched
     * app.
     */
    private final AccountFlow flow = new AccountFlow();

    private <T extends Activity> T open(Class<T> screen) throws InterruptedException {
        // Starts the screen from the current top activity as the app itself would; await then
        // returns it once it is the top activity and not finishing.
        RouterImpl.getInstance().launchIntent(flow.driver.top(), new Intent(flow.driver.app, screen), null);
        return flow.await(screen);
    }

    private <T extends Dialog> T dialog(Class<T> type) throws InterruptedException {
        // Only the latest dialog counts, so an older dialog still showing does not satisfy the
        // wait.
        flow.until(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    /** Another account joins with the app user's invite code and pays plan 2 twice (rebates 20% + 10% of 39.99 = 12.00); returns its login. */
    private static String earnRebates() throws Exception {
        // nanoTime makes the address unique for each call, so every call registers a new account.
        String email = "invitee" + System.nanoTime() + "@example.com";
        // Fetched through the app's own HttpBuilder, so this is the invite code of the logged-in
        // app user, not of the invitee.
        String code = ((InfoBean) new HttpBuilder("/api/user/invite/info").executeAs(InfoBean.class).blockingGet()).getInvite_code();
        String invitee = AccountFlow.registerEmail(email, "invitee1");
        // Bound with the invitee's token, which ties the invitee's later orders to the app user.
        AccountFlow.post("/api/user/invite/bind", invitee, "invite_code", code);
        // Each round submits an order for product 2 and marks the server's latest order paid. The
        // first payment earns the app user 8.00 (20% of 39.99) and the second 4.00 (10%), the
        // amounts the detail test expects.
        for (int i = 0; i < 2; i++) {
            AccountFlow.post("/api/trans/shop/submitOrder", invitee, "product_id", "2");
            AppDriver.server.markOrderPaid(AppDriver.server.lastOrderId());
        }
        // Returns the email rather than the token, because the invite detail list shows the
        // account by its email.
        return email;
    }

    @Test
    public void withdrawRefusesTooLittleAndNoAddressThenBindsAndWithdraws() throws Exception {
        flow.home(true);
        earnRebates();
        WalletActivity wallet = open(WalletActivity.class);
        // 8.00 + 4.00 = 12.00 once both rebates are credited.
        flow.until(() -> "12.00".contentEquals(wallet.balanceText.getText()));

        AccountFlow.click(wallet.withdrawButton);
        WithdrawActivity withdraw = flow.await(WithdrawActivity.class);
        // A fresh account has no bound wallet, so the address field is still editable.
        flow.until(() -> !withdraw.walletBound && withdraw.addressInput.isEnabled());
        withdraw.amountInput.setText("5");
        withdraw.addressInput.setText("TWallet01");
        AccountFlow.click(withdraw.withdrawButton);
        // 5 is below the minimum of 10 that the toast names.
        flow.toast(withdraw.getString(R.string.app_withdraw_amount_less, StringUtil.formatDouble(10, 2)));
        withdraw.amountInput.setText("10");
        // An address made only of spaces is refused like an empty one, and no confirm dialog
        // opens.
        withdraw.addressInput.setText("  ");
        AccountFlow.click(withdraw.withdrawButton);
        flow.toast(withdraw.getString(R.string.app_withdraw_usdt_address_prompt));
        assertFalse(ShadowDialog.getLatestDialog() instanceof WithdrawConfirmDialog);

        withdraw.addressInput.setText("TWallet01");
        AccountFlow.click(withdraw.withdrawButton);
        WithdrawConfirmDialog confirm = dialog(WithdrawConfirmDialog.class);
        assertEquals("TWallet01", confirm.addressView.getText().toString());
        AccountFlow.click(confirm.confirmButton);
        // Confirming opens the order list, shows the success toast and finishes the form.
        WithdrawOrderActivity orders = flow.await(WithdrawOrderActivity.class);
        flow.toast(withdraw.getString(R.string.app_withdraw_withdraw_success));
        assertTrue(withdraw.isFinishing());
        flow.until(() -> orders.orderAdapter.getData().size() == 1);
        WithdrawOrdersBean.OrderBean order = orders.orderAdapter.getData().get(0);
        assertEquals(10, order.getAmount(), 0.001);
        // A child click on row 0 copies that order's trade number to the clipboard.
        orders.orderAdapter.getOnItemChildClickListener().onItemChildClick(orders.orderAdapter, orders.recyclerView, 0);
        flow.until(() -> ((ClipboardManager) orders.getSystemService(Context.CLIPBOARD_SERVICE)).hasPrimaryClip());
        assertEquals(order.getTrade_no(), ((ClipboardManager) orders.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());

        // the wallet comes back with the new balance and, the address now bound, the form locks it
        WalletActivity after = open(WalletActivity.class);
        // 12.00 minus the 10 withdrawn leaves 2.00.
        flow.until(() -> "2.00".contentEquals(after.balanceText.getText()));
        WithdrawActivity again = open(WithdrawActivity.class);
        flow.until(() -> "TWallet01".contentEquals(again.addressInput.getText()) && !again.addressInput.isEnabled());
    }

    @Test
    public void balanceRebateAndInviteDetailsListTheRows() throws Exception {
        flow.home(true);
        String invitee = earnRebates();
        BalanceDetailActivity balance = open(BalanceDetailActivity.class);
        // Two balance rows, newest first; row 0 is the 4.0 from the second payment.
        flow.until(() -> balance.adapter.getData().size() == 2);
        LogsBean.LogBean latest = balance.adapter.getData().get(0);
        assertEquals(4.0, latest.getAmount(), 0.001);

        RebateDetailActivity rebates = open(RebateDetailActivity.class);
        flow.until(() -> rebates.adapter.getData().size() == 2);
        // Index 1 is the older rebate row, the 8.0 from the first payment.
        RebateLogsBean.LogBean first = rebates.adapter.getData().get(1);
        assertEquals(8.0, first.getRebate_amount(), 0.001);

        InviteDetailActivity invites = open(InviteDetailActivity.class);
        // The single invitee, with the list on page 1.
        flow.until(() -> invites.adapter.getData().size() == 1 && invites.pageIndex == 1);
        assertEquals(invitee, invites.adapter.getData().get(0).getAccount());
    }

    @Test
    public void inviteScreenCopiesSharesAndShowsTheRulesOncePerUser() throws Exception {
        flow.home(true);
        String code = ((InfoBean) new HttpBuilder("/api/user/invite/info").executeAs(InfoBean.class).blockingGet()).getInvite_code();
        RouterImpl.getInstance().openInvite();
        InviteActivity invite = flow.await(InviteActivity.class);
        // the stand-in's invite activity: its rules, one row per plan of the user's shop, show once per user
        InviteActivityRuleDialog rules = dialog(InviteActivityRuleDialog.class);
        assertEquals(2, rules.adapter.getData().size());
        // Row 1 of the two rules is the 12-month plan.
        assertEquals("VIP 12 months", ((InviteActivityBean.ContentBean) rules.adapter.getData().get(1)).title);
        rules.dismiss();
        flow.until(() -> invite.findViewById(R.id.tv_code) != null);
        ClipboardManager clipboard = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, ((android.widget.TextView) invite.findViewById(R.id.tv_code)).getText().toString());
        // Copy puts the bare code on the clipboard; the share link puts a text containing code=
        // followed by the code.
        AccountFlow.click(invite.findViewById(R.id.iv_copy));
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        AccountFlow.click(invite.findViewById(R.id.ibtn_share_link));
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("code=" + code));
        // the poster is drawn from a layout laid out in the screen, then taken out again
        InviteBaseController controller = (InviteBaseController) shadowOf((android.view.View) invite.findViewById(R.id.ibtn_share_qrcode)).getOnClickListener();
        // The child count before the tap must match the count after it, so the poster layout is no
        // longer left in the screen.
        int children = controller.rootLayout.getChildCount();
        AccountFlow.click(invite.findViewById(R.id.ibtn_share_qrcode));
        flow.until(() -> controller.posterBitmap != null);
        assertTrue(controller.posterBitmap.getHeight() > 0);
        assertEquals(children, controller.rootLayout.getChildCount());
        // saved to the album as the PNG it is, then shared
        flow.toast(invite.getString(R.string.app_common_save_success));
        List<ShadowContentResolver.InsertStatement> saved = shadowOf(invite.getContentResolver()).getInsertStatements();
        // Only the latest insert is checked: the poster just saved.
        assertEquals("image/png", saved.get(saved.size() - 1).getContentValues().getAsString(MediaStore.MediaColumns.MIME_TYPE));
        InviteActivity again = open(InviteActivity.class);
        flow.until(() -> again.findViewById(R.id.tv_code) != null);
        // A second visit by the same user does not show the rules dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof InviteActivityRuleDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void lotteryShowsNotRunningThenTheAnimatedWinThenFinishedAndTheWonCouponLowersAPlan() throws Exception {
        MainActivity main = flow.home(true);
        // With the lottery not running, a tap shows the not-during dialog and its confirm closes
        // it.
        AppDriver.server.setLotteryRunning(false);
        AccountFlow.click(main.homeFragmentRef.get().lotteryAnimation);
        LotteryNotDuringDialog notRunning = dialog(LotteryNotDuringDialog.class);
        AccountFlow.click(notRunning.confirmButton);
        assertFalse(notRunning.isShowing());

        AppDriver.server.setLotteryRunning(true);
        AccountFlow.click(main.homeFragmentRef.get().lotteryAnimation);
        LotterySuccessDialog win = dialog(LotterySuccessDialog.class);
        // Captures the coupon code, LUCKY followed by word characters, for use at checkout;
        // lookingAt requires the match to start at the beginning of the text.
        Matcher prize = Pattern.compile("You won a \\d+% coupon (LUCKY\\w+)!").matcher(win.contentView.getText().toString());
        assertTrue(win.contentView.getText().toString(), prize.lookingAt());
        // Waits for the dialog's scale animation to end at full size before confirming.
        flow.until(() -> win.contentLayout.getScaleX() == 1f && win.contentLayout.getScaleY() == 1f);
        win.confirmButton.performClick();

        // A third tap, after the win, shows the completed dialog.
        AccountFlow.click(main.homeFragmentRef.get().lotteryAnimation);
        LotteryCompletedDialog completed = dialog(LotteryCompletedDialog.class);
        assertNotNull(completed);
        completed.dismiss();

        // the prize is a coupon that the shop's checkout takes off the first plan (4.99)
        RouterImpl.getInstance().openShop();
        // The shop test's helper opens the confirm dialog for the first plan.
        PayConfirmDialog confirm = ShopPurchaseTest.confirmFirstTimePlan(flow.driver, flow.await(ShopActivity.class));
        confirm.codeInput.setText(prize.group(1));
        confirm.checkButton.performClick();
        flow.until(() -> confirm.discountLayout.getVisibility() == View.VISIBLE);
        // A final price below 4.99 shows that the won coupon was applied.
        assertTrue(Double.parseDouble(confirm.finalPriceView.getText().toString()) < 4.99);
    }
}
