package com.calvenia.vpn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.aerofleck.odyssey.R;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.vpn.AppDriver;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.dialog.PayConfirmDialog;
import com.calvenia.vpn.ui.dialog.PayTypeDialog;
import com.calvenia.vpn.ui.main.MainActivity;
import com.calvenia.vpn.ui.shop.ShopFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** The pay QR screen as the pay flow opens it for a QR-text payment. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppDriver.DeviceOrderApp.class)
public class PayQRCodeActivityTest {
    private final AppDriver driver = new AppDriver(null);

    private boolean until(BooleanSupplier done) throws InterruptedException {
        return driver.runUntil(done, 30_000);
    }

    @Test
    public void showsTheCodeOfThePaySessionWithThePayTypeAndBackAsksFirst() throws Exception {
        driver.launch();
        assertTrue(until(() -> {
            if (AppDriver.showing(R.string.app_common_agree) || AppDriver.showing(R.string.app_splash_statement_confirm)) {
                AppDriver.dialog().confirmButton.performClick();
            }
            return driver.top() instanceof MainActivity && VerifyRepository.getInstance().initialized;
        }));
        // from the shop: the first plan, then the second pay method, the stand-in's QR one
        RouterImpl.getInstance().openShop();
        assertTrue(until(() -> driver.top() instanceof ShopActivity));
        ShopActivity shop = (ShopActivity) driver.top();
        ShopFragment[] plans = new ShopFragment[1];
        assertTrue(until(() -> (plans[0] = (ShopFragment) shop.getSupportFragmentManager().findFragmentByTag("f" + shop.shopType * 10)) != null
                && plans[0].getAdapter() != null && !plans[0].getAdapter().getData().isEmpty()));
        plans[0].getAdapter().getOnItemClickListener().onItemClick(plans[0].getAdapter(), plans[0].getRecyclerView(), 0);
        assertTrue(until(() -> ShadowDialog.getLatestDialog() instanceof PayConfirmDialog));
        ((PayConfirmDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        assertTrue(until(() -> ShadowDialog.getLatestDialog() instanceof PayTypeDialog));
        PayTypeDialog payTypes = (PayTypeDialog) ShadowDialog.getLatestDialog();
        payTypes.adapter.getOnItemClickListener().onItemClick(payTypes.adapter, payTypes.contentView, 1);
        assertTrue(until(() -> driver.top() instanceof PayQRCodeActivity
                && ((PayQRCodeActivity) driver.top()).saveButton.getVisibility() == View.VISIBLE));
        PayQRCodeActivity qr = (PayQRCodeActivity) driver.top();
        assertNotNull(qr.codeImage.getDrawable());
        assertEquals(View.VISIBLE, qr.logoImage.getVisibility());
        assertTrue(qr.tipText.getText().toString().contains("USDT"));
        assertTrue(qr.paySession.endsWith("?amount=4.99")); // the order's amount
        qr.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(until(() -> AppDriver.showing(R.string.app_pay_finish_dialog_content_confirm)));
        assertFalse(qr.isFinishing());
    }
}
