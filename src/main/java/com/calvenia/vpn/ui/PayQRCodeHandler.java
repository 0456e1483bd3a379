/*
 * Serves the pay QR code screen in several roles. It builds the QR bitmap from the pay session,
 * shows that bitmap with a logo for the pay type, and saves a snapshot of the code area as a PNG.
 * After a save it may open the matching payment app. Which consumer branch runs depends on the
 * mode given at construction, so each use needs its own instance. Back navigation from the nav
 * view asks the screen to show its finish dialog.
 */
package com.calvenia.vpn.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.aerofleck.odyssey.R;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.exceptions.ApiException;
import com.calvenia.uikit.util.QRCodeUtil;
import com.calvenia.uikit.util.BitmapSaver;
import com.calvenia.uikit.util.StartActivityUtil;
import com.calvenia.vpn.ui.common.CommonNavView;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.schedulers.Schedulers;

public final class PayQRCodeHandler implements Function, Consumer, CommonNavView.Listener, SingleOnSubscribe {

    public final PayQRCodeActivity activity;
    public final int mode;

    public PayQRCodeHandler(PayQRCodeActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onNavBack() {
        activity.showFinishDialog();
    }

    @Override
    public Object apply(Object optional) {
        // The snapshot of the code container is taken on the calling thread when apply runs. Only
        // the PNG save inside the returned Single runs on the io scheduler. The incoming value is
        // not read.
        Bitmap bitmap = ImageUtils.view2Bitmap(activity.codeContainer);
        return new SingleCreate<>(new BitmapSaver(Bitmap.CompressFormat.PNG, bitmap)).subscribeOn(Schedulers.io());
    }

    @Override
    public void subscribe(SingleEmitter emitter) {
        Bitmap bitmap = QRCodeUtil.createBitmap(activity.paySession);
        // A null bitmap from the QR builder is reported as an error with a localized message and
        // code 0, so subscribers get onError instead of a null success.
        if (bitmap == null) {
            ApiException exception = new ApiException(activity.getString(R.string.app_pay_qr_code_create_failed), 0, null);
            emitter.onError(exception);
            return;
        }
        emitter.onSuccess(bitmap);
    }

    @Override
    public void accept(Object o) {
        switch (mode) {
            // Image saved to the album: open the matching payment app if it is installed
            case 1: {
                CentralHub.getInstance(IToast.class).showLongResource(R.string.app_common_save_success);
                if ("alipay".equals(activity.payType)) {
                    // The payment app is opened through its URI scheme only if its package is
                    // installed. Otherwise only the save toast appears.
                    if (AppUtils.isAppInstalled("com.eg.android.AlipayGphone")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://"));
                        StartActivityUtil.getInstance().startActivity(intent);
                    }
                } else if ("wechat".equals(activity.payType) && AppUtils.isAppInstalled("com.tencent.mm")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("weixin://"));
                    StartActivityUtil.getInstance().startActivity(intent);
                }
                return;
            }
            // QR code created: show it together with the logo of the pay type
            default: {
                Bitmap bitmap = (Bitmap) o;
                activity.codeImage.setImageBitmap(bitmap);
                activity.logoImage.setVisibility(View.VISIBLE);
                // A switch on a String throws NullPointerException for a null value, so payType
                // must be set before this branch runs. "usdt", "erc20" and "pyusd" share one logo,
                // and any unlisted value gets the unknown logo.
                switch (activity.payType) {
                    case "alipay":
                        activity.logoImage.setImageResource(R.drawable.app_pay_qrcode_alipay);
                        break;
                    case "wechat":
                        activity.logoImage.setImageResource(R.drawable.app_pay_qrcode_wechat);
                        break;
                    case "usdt":
                    case "erc20":
                    case "pyusd":
                        activity.logoImage.setImageResource(R.drawable.app_pay_qrcode_usdt);
                        break;
                    case "qq":
                        activity.logoImage.setImageResource(R.drawable.app_pay_qrcode_qq);
                        break;
                    case "union_pay":
                        activity.logoImage.setImageResource(R.drawable.app_pay_qrcode_union_pay);
                        break;
                    default:
                        activity.logoImage.setImageResource(R.drawable.app_pay_qrcode_unknown);
                        break;
                }
                // The save action is offered only once the code image is in place.
                activity.saveButton.setVisibility(View.VISIBLE);
                return;
            }
        }
    }

}
