/*
 * Robolectric tests of the orders screen and the exchange-code dialog, logged in as a guest.
 * openMain starts the app the same way as the main screen tests. openOrders reaches OrderActivity
 * through the shop's order button. submitOrder posts orders straight to the server and returns the
 * server's last order id, which position then finds in the order list by id and invoice status.
 * showing waits for a dialog of the given type, and the tests drive the adapters' listeners
 * directly.
 */
package com.calvenia.vpn.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.aerofleck.odyssey.R;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.OrdersBean;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.vpn.AppDriver;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.ShopActivity;
import com.calvenia.vpn.ui.dialog.ExchangeDialog;
import com.calvenia.vpn.ui.dialog.OrderDialog;
import com.calvenia.vpn.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The orders screen and the exchange code, as a guest, against the backend stand-in (billing answers unpaid). */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppDriver.DeviceOrderApp.class)
public class OrderScreenTest {
    /**
     * A new driver per test, because JUnit creates a new test instance for each test.
     */
    private final AppDriver driver = new AppDriver(null);

    private boolean until(BooleanSupplier done) throws InterruptedException {
        return driver.runUntil(done, 30_000);
    }

    private MainActivity openMain() throws InterruptedException {
        driver.launch();
        assertTrue(until(() -> {
            if (AppDriver.showing(R.string.app_common_agree) || AppDriver.showing(R.string.app_splash_statement_confirm)) {
                AppDriver.dialog().confirmButton.performClick();
            }
            return driver.top() instanceof MainActivity && VerifyRepository.getInstance().initialized;
        }));
        return (MainActivity) driver.top();
    }

    /** The orders screen through the shop's order button. */
    private OrderActivity openOrders() throws InterruptedException {
        // Opens the shop through the router directly, without a tap on the main screen.
        RouterImpl.getInstance().openShop();
        assertTrue(until(() -> driver.top() instanceof ShopActivity));
        ((ShopActivity) driver.top()).orderButton.performClick();
        assertTrue(until(() -> driver.top() instanceof OrderActivity));
        return (OrderActivity) driver.top();
    }

    /**
     * Only the first coupon argument is sent; with none, the order has no coupon_code.
     */
    private static long submitOrder(String productId, String... coupon) {
        HashMap<String, String> params = new HashMap<>();
        params.put("product_id", productId);
        if (coupon.length > 0) params.put("coupon_code", coupon[0]);
        HttpBuilder order = new HttpBuilder("/api/trans/shop/submitOrder");
        order.params = params;
        // The reply body is not used; blockingGet only waits for the request, and the order id is
        // read back from the server.
        order.executeAs(Object.class).blockingGet();
        return AppDriver.server.lastOrderId();
    }

    /**
     * A row counts only when both id and status match, so callers can wait for a status change; -1
     * means no such row yet.
     */
    private static int position(NormalOrderFragment f, long orderId, String invoiceStatus) {
        List<?> data = f.adapter.getData();
        for (int i = 0; i < data.size(); i++) {
            OrdersBean.OrderBean o = (OrdersBean.OrderBean) data.get(i);
            if (o.getOrder_id() == orderId && invoiceStatus.equals(o.getInvoice_status())) return i;
        }
        return -1;
    }

    private <T extends Dialog> T showing(Class<T> type) throws InterruptedException {
        // Checks the latest dialog's type and that it is showing, so an older dialog of the same
        // type that was dismissed does not match.
        assertTrue(until(() -> ShadowDialog.getLatestDialog() != null && type.isInstance(ShadowDialog.getLatestDialog())
                && ShadowDialog.getLatestDialog().isShowing()));
        return type.cast(ShadowDialog.getLatestDialog());
    }

    @Test
    public void ordersShowThePaidOrderAndCancelTheUnpaidOne() throws Exception {
        openMain();
        // A fixed coupon of 4.0 on product 2 gives the prices checked below: 39.99 before and
        // 35.99 paid.
        AppDriver.server.addCoupon("OFF4", "fixed", 4.0);
        long paid = submitOrder("2", "OFF4");
        AppDriver.server.markOrderPaid(paid); // the payment arriving: only a test may do this
        long unpaid = submitOrder("4");
        OrderActivity orders = openOrders();
        // The order pages are found by fragment tag: f0 is the normal orders page, f1 the card-key
        // page.
        assertTrue(until(() -> orders.getSupportFragmentManager().findFragmentByTag("f0") != null));
        NormalOrderFragment normal = (NormalOrderFragment) orders.getSupportFragmentManager().findFragmentByTag("f0");
        assertTrue(until(() -> position(normal, paid, "paid_gateway") >= 0 && position(normal, unpaid, "unpaid") >= 0));

        int row = position(normal, paid, "paid_gateway");
        // Calls the adapter's item listener directly for the paid row; it opens the order detail
        // dialog.
        normal.adapter.getOnItemClickListener().onItemClick(normal.adapter, normal.recyclerView, row);
        OrderDialog detail = showing(OrderDialog.class);
        assertEquals(orders.getString(R.string.app_order_status_paid), detail.statusView.getText().toString());
        String money = orders.getString(R.string.app_common_money);
        assertEquals(money + "39.99", detail.originPriceView.getText().toString());
        assertEquals(money + "35.99", detail.payPriceView.getText().toString());
        // Tapping the trade number copies it to the clipboard, and the clip has to match the shown
        // text.
        detail.tradeNoView.performClick();
        ClipboardManager clipboard = (ClipboardManager) orders.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(detail.tradeNoView.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        detail.dismiss();

        View cancel = new View(orders);
        // Calls the child-click listener directly with a new View for the unpaid row; this leads
        // to the cancel confirmation.
        normal.adapter.getOnItemChildClickListener().onItemChildClick(normal.adapter, cancel, position(normal, unpaid, "unpaid"));
        assertTrue(until(() -> AppDriver.showing(R.string.app_cancel_order_dialog_content)));
        AppDriver.dialog().confirmButton.performClick();
        // After confirming, the same order is listed again with status cancelled.
        assertTrue(until(() -> position(normal, unpaid, "cancelled") >= 0));
    }

    @Test
    public void exchangeRefusesAnEmptyCodeAndTheServerRefusesAnInvalidOne() throws Exception {
        MainActivity main = openMain();
        main.mineTab.performClick();
        assertTrue(until(() -> main.findViewById(R.id.cl_exchange) != null));
        main.findViewById(R.id.cl_exchange).performClick();
        ExchangeDialog exchange = showing(ExchangeDialog.class);
        // The button stays disabled for an empty code and for one of only spaces; any other text
        // enables it.
        assertFalse(exchange.bindButton.isEnabled());
        exchange.codeInput.setText("   ");
        assertFalse(exchange.bindButton.isEnabled());
        exchange.codeInput.setText("CARD-0001");
        assertTrue(exchange.bindButton.isEnabled());
        exchange.bindButton.performClick();
        // The server rejects the code with a toast, and the dialog stays open for another try.
        assertTrue(until(() -> "Invalid card key".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        assertTrue(exchange.isShowing());
        exchange.dismiss();

        OrderActivity orders = openOrders();
        orders.cardKeyTab.performClick();
        // Waits for the card-key page's loaded flag as well as the page itself, so the empty check
        // below is not run before loading ends.
        assertTrue(until(() -> orders.getSupportFragmentManager().findFragmentByTag("f1") != null
                && ((CardKeyOrderFragment) orders.getSupportFragmentManager().findFragmentByTag("f1")).loaded));
        CardKeyOrderFragment cardKeys = (CardKeyOrderFragment) orders.getSupportFragmentManager().findFragmentByTag("f1");
        assertTrue(cardKeys.adapter.getData().isEmpty());
        // With no card-key orders, the card-key tab's indicator is still shown once that tab is
        // picked.
        assertEquals(View.VISIBLE, orders.cardKeyIndicator.getVisibility());
    }
}
