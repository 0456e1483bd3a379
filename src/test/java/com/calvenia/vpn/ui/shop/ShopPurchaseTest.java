/*
 * Robolectric tests that drive the app from launch through the shop's plan list, the confirm,
 * pay-method and QR pay screens, and the coupon check, then read the result back from the UI or
 * from AppDriver.server. openShop launches the app, gets past the start dialogs and routes to
 * ShopActivity. The helpers poll through driver.runUntil with a limit of 30_000, so asynchronous
 * loads settle before any assertion reads them. page, showing and confirmFirstTimePlan are static
 * and take the driver, so they can also run with a driver other than this test's field.
 */
package com.calvenia.vpn.ui.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.aerofleck.odyssey.R;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.OrdersBean;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.datacenter.repository.beans.BuyVipActivityBean;
import com.calvenia.vpn.AppDriver;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.PayQRCodeActivity;
import com.calvenia.vpn.ui.ShopActivity;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.calvenia.vpn.ui.dialog.BuyVipActivityDialog;
import com.calvenia.vpn.ui.dialog.PayConfirmDialog;
import com.calvenia.vpn.ui.dialog.PayTypeDialog;
import com.calvenia.vpn.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** The shop and a purchase from it, as a guest, against the backend stand-in (billing answers unpaid). */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppDriver.DeviceOrderApp.class)
public class ShopPurchaseTest {
    /**
     * JUnit builds a new test instance for each test method, so every test starts from its own
     * driver.
     */
    private final AppDriver driver = new AppDriver(null);

    private boolean until(BooleanSupplier done) throws InterruptedException {
        return until(driver, done);
    }

    /**
     * Static so the static helpers can poll with a driver they are given; the instance overload
     * above just passes this test's driver.
     */
    private static boolean until(AppDriver driver, BooleanSupplier done) throws InterruptedException {
        return driver.runUntil(done, 30_000);
    }

    private ShopActivity openShop() throws InterruptedException {
        driver.launch();
        // Each polling pass taps confirm on an agreement or statement dialog if one shows, so
        // launch gets past both whatever their order, and the shop is opened only once
        // MainActivity is on top and VerifyRepository reports initialized.
        assertTrue(until(() -> {
            if (AppDriver.showing(R.string.app_common_agree) || AppDriver.showing(R.string.app_splash_statement_confirm)) {
                AppDriver.dialog().confirmButton.performClick();
            }
            return driver.top() instanceof MainActivity && VerifyRepository.getInstance().initialized;
        }));
        RouterImpl.getInstance().openShop();
        assertTrue(until(() -> driver.top() instanceof ShopActivity));
        return (ShopActivity) driver.top();
    }

    /** The plan list of a page; the pager's item ids are shop type * 10 + position. */
    private static ShopFragment page(AppDriver driver, ShopActivity shop, int position) throws InterruptedException {
        // For example, with a shop type of 2 the traffic page at position 1 has item id 21, so its
        // fragment tag is "f21"; ViewPager2's FragmentStateAdapter tags its fragments "f" plus the
        // item id.
        String tag = "f" + (shop.shopType * 10 + position);
        assertTrue(until(driver, () -> {
            ShopFragment f = (ShopFragment) shop.getSupportFragmentManager().findFragmentByTag(tag);
            // Done only when the fragment exists and its adapter holds at least one plan, so
            // callers can read data.get(0) without an index error.
            return f != null && f.getAdapter() != null && !f.getAdapter().getData().isEmpty();
        }));
        // Looked up again because the polling lambda can only return a boolean.
        return (ShopFragment) shop.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static <T extends Dialog> T showing(AppDriver driver, Class<T> type) throws InterruptedException {
        assertTrue(until(driver, () -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> type.isInstance(d) && d.isShowing())));
        // When several dialogs of the type are showing, reduce keeps the last one in the shown
        // list, which is the latest one opened.
        return type.cast(ShadowDialog.getShownDialogs().stream().filter(d -> type.isInstance(d) && d.isShowing()).reduce((a, b) -> b).get());
    }

    /** The confirm dialog of the time page's first plan (4.99), opened by a tap on its row. */
    public static PayConfirmDialog confirmFirstTimePlan(AppDriver driver, ShopActivity shop) throws InterruptedException {
        ShopFragment time = page(driver, shop, 0);
        // Calls the row's click listener directly for position 0, so no view layout or touch event
        // is needed.
        time.getAdapter().getOnItemClickListener().onItemClick(time.getAdapter(), time.getRecyclerView(), 0);
        return showing(driver, PayConfirmDialog.class);
    }

    /** Past the one-second click throttle of a view. */
    private static void pause() {
        // 1100 ms is just over the one-second throttle, so the next performClick on the same
        // button is not dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    @Test
    public void eachTabListsItsPlansWithTheShopFooter() throws Exception {
        ShopActivity shop = openShop();
        assertEquals(View.VISIBLE, shop.tabLayout.getVisibility());
        ShopFragment time = page(driver, shop, 0);
        // The first plan on the time page; confirmFirstTimePlan relies on this row and its 4.99
        // price.
        assertEquals("VIP 1 month", time.getAdapter().getData().get(0).goods.getName());
        assertTrue(time.getAdapter().hasFooterLayout());
        // The traffic page loads only once its tab is selected, and page(…, 1) then waits for its
        // plans.
        shop.trafficTab.performClick();
        ShopFragment traffic = page(driver, shop, 1);
        assertEquals("100 GB", traffic.getAdapter().getData().get(0).goods.getName());
    }

    @Test
    public void purchaseGoesFromConfirmToPayMethodToThePayPageAndStaysUnpaid() throws Exception {
        ShopActivity shop = openShop();
        PayConfirmDialog confirm = confirmFirstTimePlan(driver, shop);
        String money = shop.getString(R.string.app_common_money);
        // The price and origin price carry the app_common_money prefix, while the final price is
        // the bare number.
        assertEquals(money + "4.99", confirm.priceView.getText().toString());
        assertEquals(money + "5.99", confirm.originPriceView.getText().toString());
        assertEquals("4.99", confirm.finalPriceView.getText().toString());
        // Confirming closes the confirm dialog before the pay-type dialog opens, and both are
        // checked.
        confirm.confirmButton.performClick();
        PayTypeDialog payTypes = showing(driver, PayTypeDialog.class);
        assertFalse(confirm.isShowing());
        // Picks the first pay method; the test then waits for a CommonWhiteDialog whose confirm
        // button reads app_pay_finish_dialog_content_confirm.
        payTypes.adapter.getOnItemClickListener().onItemClick(payTypes.adapter, payTypes.contentView, 0);
        String paid = shop.getString(R.string.app_pay_finish_dialog_content_confirm);
        assertTrue(until(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof CommonWhiteDialog
                && d.isShowing() && paid.equals(((CommonWhiteDialog) d).confirmButton.getText().toString()))));
        // The order just created is read back through the orders API, and it must still be listed
        // as unpaid.
        long orderId = AppDriver.server.lastOrderId();
        OrdersBean orders = (OrdersBean) new HttpBuilder("/api/trans/shop/orders").executeAs(OrdersBean.class).blockingGet();
        assertTrue(orders.getOrders().stream().anyMatch(o -> o.getOrder_id() == orderId && "unpaid".equals(o.getInvoice_status())));
    }

    @Test
    public void qrPayMethodShowsTheOrdersCodeWithThePayTypeAndBackAsksFirst() throws Exception {
        ShopActivity shop = openShop();
        confirmFirstTimePlan(driver, shop).confirmButton.performClick();
        PayTypeDialog payTypes = showing(driver, PayTypeDialog.class);
        // the stand-in's second pay method answers with a QR code
        payTypes.adapter.getOnItemClickListener().onItemClick(payTypes.adapter, payTypes.contentView, 1);
        // Waits for both conditions, so the checks below see the code image, logo and tip already
        // set.
        assertTrue(until(() -> driver.top() instanceof PayQRCodeActivity
                && ((PayQRCodeActivity) driver.top()).saveButton.getVisibility() == View.VISIBLE));
        PayQRCodeActivity qr = (PayQRCodeActivity) driver.top();
        assertNotNull(qr.codeImage.getDrawable());
        assertEquals(View.VISIBLE, qr.logoImage.getVisibility());
        assertTrue(qr.tipText.getText().toString().contains("USDT"));
        // The session ends with the order's 4.99 amount.
        assertTrue(qr.paySession.endsWith("?amount=4.99")); // the order's amount
        // Back first asks with the pay-finish dialog, and the page stays open.
        qr.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(until(() -> AppDriver.showing(R.string.app_pay_finish_dialog_content_confirm)));
        assertFalse(qr.isFinishing());
    }

    @Test
    public void orderCoveredByTheCouponSkipsThePayMethodAndStillGoesToThePayPage() throws Exception {
        // A 100 percent coupon brings 4.99 down to a final price of "0".
        AppDriver.server.addCoupon("FREE", "percentage", 100.0);
        ShopActivity shop = openShop();
        PayConfirmDialog confirm = confirmFirstTimePlan(driver, shop);
        confirm.codeInput.setText("FREE");
        confirm.checkButton.performClick();
        assertTrue(until(() -> "0".equals(confirm.finalPriceView.getText().toString())));
        confirm.confirmButton.performClick();
        String paid = shop.getString(R.string.app_pay_finish_dialog_content_confirm);
        assertTrue(until(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof CommonWhiteDialog
                && d.isShowing() && paid.equals(((CommonWhiteDialog) d).confirmButton.getText().toString()))));
        assertFalse(confirm.isShowing());
        // ShadowDialog keeps every dialog shown in this test, so this proves the pay-type dialog
        // never opened, not just that it is closed now.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof PayTypeDialog));
    }

    @Test
    public void couponCheckShowsTheDiscountAndClearsItForAnInvalidOrEmptyCode() throws Exception {
        // A fixed 1.0 off takes 4.99 to 3.99.
        AppDriver.server.addCoupon("OFF1", "fixed", 1.0);
        PayConfirmDialog confirm = confirmFirstTimePlan(driver, openShop());
        confirm.codeInput.setText("OFF1");
        confirm.checkButton.performClick();
        assertTrue(until(() -> confirm.discountLayout.getVisibility() == View.VISIBLE
                && "3.99".equals(confirm.finalPriceView.getText().toString())));
        // Each check below taps the same check button, so each one waits out the throttle first.
        pause();
        confirm.codeInput.setText("NOPE");
        confirm.checkButton.performClick();
        // An unknown code hides the discount row, puts the final price back to 4.99 and shows the
        // toast.
        assertTrue(until(() -> confirm.discountLayout.getVisibility() == View.GONE));
        assertEquals("4.99", confirm.finalPriceView.getText().toString());
        assertEquals("Invalid coupon", String.valueOf(ShadowToast.getTextOfLatestToast()));
        pause();
        confirm.codeInput.setText("OFF1");
        confirm.checkButton.performClick();
        assertTrue(until(() -> confirm.discountLayout.getVisibility() == View.VISIBLE));
        pause();
        // An empty code also clears a discount that was applied.
        confirm.codeInput.setText("");
        confirm.checkButton.performClick();
        assertTrue(until(() -> confirm.discountLayout.getVisibility() == View.GONE
                && "4.99".equals(confirm.finalPriceView.getText().toString())));
    }

    @Test
    public void buyVipRulesShowEveryRowWithOrWithoutReward() throws Exception {
        ShopActivity shop = openShop();
        // One rule has a description and one has none, so rows with and without a reward are both
        // drawn.
        BuyVipActivityBean.ContentBean withReward = new BuyVipActivityBean.ContentBean();
        withReward.title = "VIP 12 months";
        withReward.description = "30 days";
        BuyVipActivityBean.ContentBean plain = new BuyVipActivityBean.ContentBean();
        plain.title = "VIP 1 month";
        BuyVipActivityDialog dialog = new BuyVipActivityDialog(shop, Arrays.asList(withReward, plain));
        dialog.show();
        // Two children means both rows were bound and laid out before their text is read.
        assertTrue(until(() -> dialog.recyclerView.getChildCount() == 2));
        String first = ((android.widget.TextView) dialog.recyclerView.getChildAt(0).findViewById(R.id.tv_rule)).getText().toString();
        String second = ((android.widget.TextView) dialog.recyclerView.getChildAt(1).findViewById(R.id.tv_rule)).getText().toString();
        assertTrue(first.contains("VIP 12 months") && first.contains("30 days"));
        assertTrue(second.contains("VIP 1 month"));
    }
}
