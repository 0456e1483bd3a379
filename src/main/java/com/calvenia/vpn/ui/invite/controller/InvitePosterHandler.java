/*
 * Builds and shares the invite poster in two stages. apply reuses the controller's poster bitmap
 * or inflates the poster layout, fills in the QR code and invite code, lays it out at a known
 * width and maps the view through SharedCallback kind 11 to a bitmap. accept saves that bitmap as
 * PNG and passes the resulting Uri to share. Save errors go to InviteCallbackHandler kind 0, and
 * the subscription ends at ON_DESTROY.
 */
package com.calvenia.vpn.ui.invite.controller;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.aerofleck.odyssey.R;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.uikit.util.BitmapSaver;
import com.calvenia.uikit.util.QRCodeUtil;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import androidx.credentials.playservices.controllers.identityauth.beginsignin.SharedCallback;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.schedulers.Schedulers;

/**
 * The invite poster: as a Function it turns the permission result into the poster bitmap (made once
 * and kept in the controller), as a Consumer it saves that bitmap to the album and opens the share
 * sheet with it.
 */
public final class InvitePosterHandler implements Function<Object, SingleSource<Bitmap>>, Consumer<Bitmap> {
    public final InviteBaseController controller;

    public InvitePosterHandler(InviteBaseController controller) {
        this.controller = controller;
    }

    @Override
    public SingleSource<Bitmap> apply(Object optional) throws Exception {
        // A non-null posterBitmap on the controller is returned as is, skipping inflation and QR
        // generation.
        if (controller.posterBitmap != null) {
            return Single.just(controller.posterBitmap);
        }
        // The poster is laid out inside the screen's root so it draws with the screen's theme; the
        // SharedCallback step captures it and then removes it again.
        View poster = LayoutInflater.from(controller.activity).inflate(R.layout.app_layout_invite_poster, controller.rootLayout, false);
        // The QR bitmap is built from getInviteUrl only once and kept on the controller, so a
        // later rebuild of the poster reuses it.
        if (controller.qrCodeBitmap == null) {
            controller.qrCodeBitmap = QRCodeUtil.createQRCode(controller.getInviteUrl());
        }
        ((ImageView) poster.findViewById(R.id.iv_qrcode)).setImageBitmap(controller.qrCodeBitmap);
        ((TextView) poster.findViewById(R.id.tv_code)).setText(controller.inviteInfo.getInvite_code());
        controller.rootLayout.addView(poster);
        // Before the root has been laid out its width is 0, so the display width is used; a 0px
        // root on a 1080px-wide display measures the poster at 1080px.
        int width = controller.rootLayout.getWidth() > 0 ? controller.rootLayout.getWidth() : controller.activity.getResources().getDisplayMetrics().widthPixels;
        // Width is fixed exactly and height unspecified, so the poster gets as much height as its
        // content needs at that width.
        poster.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Layout runs by hand here so the view has its bounds now, not after the next layout pass.
        poster.layout(0, 0, poster.getMeasuredWidth(), poster.getMeasuredHeight());
        return Single.just(poster).map((Function) new SharedCallback(11, controller, poster));
    }

    @Override
    public void accept(Bitmap bitmap) {
        // Saving runs on the io scheduler; share runs on the main thread because it starts an
        // activity.
        new SingleCreate<>(new BitmapSaver(Bitmap.CompressFormat.PNG, bitmap))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(controller.activity, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::share, new InviteCallbackHandler(0));
    }

    public void share(Uri uri) {
        CentralHub.getInstance(IToast.class).showLongResource(R.string.app_common_save_success);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the chosen share target read the saved image through the Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        controller.activity.startActivity(Intent.createChooser(intent, controller.activity.getString(R.string.app_invite_share_poster)));
    }
}
