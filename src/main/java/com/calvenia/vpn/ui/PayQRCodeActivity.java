/*
 * Shows a payment QR code and lets the user save it to storage. initBeforeView copies the four
 * intent extras into fields, and finishes the activity if there are no extras at all. setupWindow
 * then fills the code image in one of two ways: through an Rx Single when a pay session is given,
 * or by loading a stored image path with Glide. Back presses open a dialog whose buttons either
 * finish the activity or open the main screen. Tapping save asks for storage permission below
 * Android Q and then hands off to PayQRCodeHandler, with every subscription disposed on
 * ON_DESTROY.
 */
package com.calvenia.vpn.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import com.aerofleck.odyssey.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.centralhub.services.permission.IPermissionApplyManager;
import com.calvenia.core.Optional;
import com.calvenia.core.utils.I18nUtil;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.uikit.util.ImageUtil;
import com.calvenia.uikit.util.SizeUtils;
import com.calvenia.uikit.util.SpanUtils;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.vpn.manager.CommonUtils;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.common.CommonNavView;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.uber.autodispose.SingleSubscribeProxy;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class PayQRCodeActivity extends BaseActivity implements ThrottleClickListener {

    /**
     * Each extra key is prefixed with the class name so it cannot collide with other extras placed
     * in the same intent.
     */
    public static final String EXTRA_PAY_TYPE = PayQRCodeActivity.class.getName() + ".payType";
    public static final String EXTRA_PAY_TYPE_TITLE = PayQRCodeActivity.class.getName() + ".payTypeTitle";
    public static final String EXTRA_PAY_SESSION = PayQRCodeActivity.class.getName() + ".paySession";
    public static final String EXTRA_IMG = PayQRCodeActivity.class.getName() + ".img";

    /**
     * These four hold the extras as read; any of them is null when its extra was not supplied,
     * because Bundle.getString returns null for a missing key.
     */
    public String payType;
    public String payTypeTitle;
    public String paySession;
    public String imagePath;

    public CommonNavView navView;
    public ConstraintLayout codeContainer;
    public ImageView codeImage;
    public ImageView logoImage;
    public TextView tipText;
    public Button saveButton;

    @Override
    public final int getContentLayoutId() {
        return R.layout.app_activity_pay_qr_code;
    }

    @Override
    public final int getTopInsetViewId() {
        return R.id.vw_status;
    }

    @Override
    public final boolean initBeforeView(@androidx.annotation.Nullable Bundle savedInstanceState) {
        // A veto from the base class is passed on unchanged, so none of this class's setup runs in
        // that case.
        if (!super.initBeforeView(savedInstanceState)) {
            return false;
        }
        Bundle bundle = getIntent().getExtras();
        // Without extras there is nothing to show, so the activity finishes and returns false to
        // stop further setup.
        if (bundle == null) {
            finish();
            return false;
        }
        payType = bundle.getString(EXTRA_PAY_TYPE);
        payTypeTitle = bundle.getString(EXTRA_PAY_TYPE_TITLE);
        paySession = bundle.getString(EXTRA_PAY_SESSION);
        imagePath = bundle.getString(EXTRA_IMG);
        return true;
    }

    @Override
    public final void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        navView = findViewById(R.id.cnv_nav);
        codeContainer = findViewById(R.id.cl_code);
        codeImage = findViewById(R.id.iv_code);
        logoImage = findViewById(R.id.iv_logo);
        tipText = findViewById(R.id.tv_tip);
        saveButton = findViewById(R.id.btn_save);
        // Nav view callbacks are delegated to PayQRCodeHandler constructed with mode 2.
        navView.setListener(new PayQRCodeHandler(this, 2));
        // This enabled callback catches every back press, so back never closes the screen directly
        // and only the dialog's choices do.
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                showFinishDialog();
            }
        });
        // The button starts hidden so it cannot be tapped before an image is on screen; the Glide
        // path shows it again once a bitmap arrives.
        saveButton.setVisibility(View.GONE);
        // A pay session takes precedence over an image path. If both are null, the code image
        // stays empty and only the tip text is built.
        if (paySession != null) {
            // 获取二维码图片
            Single single = Single.create(new PayQRCodeHandler(this, 3))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
            // The subscription is tied to ON_DESTROY so a late result is not delivered to a
            // destroyed activity; errors are shown through IToast.showError.
            SingleSubscribeProxy bitmap = CommonUtils.autoDisposeOn(getLifecycle(), Lifecycle.Event.ON_DESTROY, single);
            bitmap
                    .subscribe(new PayQRCodeHandler(this, 4),
                            (Consumer<Throwable>) CentralHub.<IToast>getInstance(IToast.class)::showError);
        } else if (imagePath != null) {
            ImageUtil imageUtil = ImageUtil.getInstance();
            // Glide needs a live context, and an empty path is skipped as well as a null one.
            if (ImageUtil.isContextAlive(this) && !TextUtils.isEmpty(imagePath)) {
                // The stored path is resolved through resourcePathProvider before loading, and a
                // CustomTarget receives the decoded bitmap directly instead of binding it to a
                // view.
                Glide.with(this).asBitmap().load(imageUtil.resourcePathProvider.getResourcePath(imagePath)).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        codeImage.setImageBitmap(resource);
                        saveButton.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        codeImage.setImageBitmap(null);
                        saveButton.setVisibility(View.GONE);
                    }
                });
            }
        }
        // The tip is built from three 16dp segments: prefix, payment method name and suffix. Only
        // the method name uses the important colour, and each segment's colour and size are
        // assigned right after its append.
        SpanUtils spanUtils = SpanUtils.with(tipText);
        spanUtils.append(getString(R.string.app_pay_qr_code_tip_prefix));
        spanUtils.foregroundColor = ContextCompat.getColor(this, R.color.uikit_color_text);
        spanUtils.fontSize = SizeUtils.dp2px(16);
        // For "union_pay" a localized title is shown in place of payTypeTitle; any other type
        // displays payTypeTitle exactly as it was passed in.
        spanUtils.append(payType.equals("union_pay") ? getString(R.string.app_pay_qr_code_pay_type_title_union_pay) : payTypeTitle);
        spanUtils.foregroundColor = ContextCompat.getColor(this, R.color.uikit_color_important);
        spanUtils.fontSize = SizeUtils.dp2px(16);
        spanUtils.append(getString(R.string.app_pay_qr_code_tip_suffix));
        spanUtils.foregroundColor = ContextCompat.getColor(this, R.color.uikit_color_text);
        spanUtils.fontSize = SizeUtils.dp2px(16);
        spanUtils.create();
        saveButton.setOnClickListener(this);
    }

    /**
     * The dialog body has a 14dp lead paragraph followed by three 12dp tips. tip1 and tip2 embed
     * the confirm and cancel labels through I18nUtil.format, so the text names the same buttons
     * the dialog shows.
     */
    public final void showFinishDialog() {
        CommonWhiteDialog commonWhiteDialog = new CommonWhiteDialog(this);
        SpanUtils spanUtils = new SpanUtils();
        spanUtils.append(getString(R.string.app_pay_finish_dialog_content2) + "\n\n");
        spanUtils.foregroundColor = ContextCompat.getColor(this, R.color.uikit_color_third_text);
        spanUtils.fontSize = SizeUtils.dp2px(14);
        spanUtils.append(I18nUtil.format(getString(R.string.app_pay_finish_dialog_tip1), getString(R.string.app_pay_finish_dialog_content_confirm)).concat("\n"));
        spanUtils.foregroundColor = ContextCompat.getColor(this, R.color.uikit_color_third_text);
        spanUtils.fontSize = SizeUtils.dp2px(12);
        spanUtils.append(I18nUtil.format(getString(R.string.app_pay_finish_dialog_tip2), getString(R.string.app_pay_finish_dialog_content_cancel)).concat("\n"));
        spanUtils.foregroundColor = ContextCompat.getColor(this, R.color.uikit_color_third_text);
        spanUtils.fontSize = SizeUtils.dp2px(12);
        spanUtils.append(getString(R.string.app_pay_finish_dialog_tip3));
        spanUtils.foregroundColor = ContextCompat.getColor(this, R.color.uikit_color_third_text);
        spanUtils.fontSize = SizeUtils.dp2px(12);
        commonWhiteDialog.setContent(spanUtils.create());
        commonWhiteDialog.setContentGravityStart();
        commonWhiteDialog.setCancelText(getString(R.string.app_pay_finish_dialog_content_cancel));
        commonWhiteDialog.setConfirmText(getString(R.string.app_pay_finish_dialog_content_confirm));
        // The dialog cannot be cancelled, so the user must pick one of the two buttons.
        commonWhiteDialog.setCancelable(false);
        commonWhiteDialog.listener = new CommonWhiteDialog.CommonWhiteDialogListener() {

            @Override
            public void onCancel(CommonWhiteDialog dialog) {
                dialog.dismiss();
                finish();
            }

            @Override
            public void onConfirm(CommonWhiteDialog dialog) {
                dialog.dismiss();
                RouterImpl.getInstance().openMainWithArgs();
            }
        };
        commonWhiteDialog.show();
    }

    @Override
    public void onClick(@NonNull View v) {
        // Relies on the interface's default onClick; the save handling lives in onThrottleClick.
        ThrottleClickListener.super.onClick(v);
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onThrottleClick(@NonNull View v) {
        int vid = v.getId();
        if (vid == R.id.btn_save) {
            String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            // The first dialog explains why the permission is needed, and the second points to the
            // settings screen. Both use the same cancel label.
            IPermissionApplyManager.PermissionDialogInfo permissionDialogInfo = new IPermissionApplyManager.PermissionDialogInfo(getString(R.string.app_invite_share_permission_rationale_content), getString(R.string.app_pay_qr_code_save_permission_rationale_cancel), getString(R.string.app_invite_share_permission_rationale_confirm));
            IPermissionApplyManager.PermissionDialogInfo permissionSettingDialogInfo = new IPermissionApplyManager.PermissionDialogInfo(getString(R.string.app_pay_qr_code_save_permission_setting_content), getString(R.string.app_pay_qr_code_save_permission_rationale_cancel), getString(R.string.app_invite_share_permission_setting_confirm));
            Single single;
            // On Q and later no permission request is made, and Single.just(Optional.EMPTY) lets
            // the same chain continue at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Optional o = Optional.EMPTY;
                single = Single.just(o);
            } else {
                IPermissionApplyManager iPermissionApplyManager = CentralHub.getInstance(IPermissionApplyManager.class);
                single = iPermissionApplyManager.requestPermission(permission, permissionDialogInfo, permissionSettingDialogInfo);
            }
            // The first observeOn makes PayQRCodeHandler mode 0 run its flatMap on the main
            // thread. The second delivers its result to mode 1 on the main thread, and errors go
            // to ToggleResultHandler(0).
            Single bitmap = single
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap(new PayQRCodeHandler(this, 0))
                    .observeOn(AndroidSchedulers.mainThread());
            CommonUtils.autoDisposeOn(getLifecycle(), Lifecycle.Event.ON_DESTROY, bitmap)
                    .subscribe(new PayQRCodeHandler(this, 1),
                            new ToggleResultHandler(0));
        }
    }
}
