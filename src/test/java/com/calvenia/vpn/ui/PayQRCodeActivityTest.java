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
import com.calvenia.vpn.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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
        RouterImpl.getInstance().openPayQRCode("alipay", "Alipay", "https://pay.example/session/1", null);
        assertTrue(until(() -> driver.top() instanceof PayQRCodeActivity
                && ((PayQRCodeActivity) driver.top()).saveButton.getVisibility() == View.VISIBLE));
        PayQRCodeActivity qr = (PayQRCodeActivity) driver.top();
        assertNotNull(qr.codeImage.getDrawable());
        assertEquals(View.VISIBLE, qr.logoImage.getVisibility());
        assertTrue(qr.tipText.getText().toString().contains("Alipay"));
        qr.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(until(() -> AppDriver.showing(R.string.app_pay_finish_dialog_content_confirm)));
        assertFalse(qr.isFinishing());
    }
}
