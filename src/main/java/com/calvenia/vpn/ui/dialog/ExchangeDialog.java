/*
 * Lets the user enter a redemption code and sends it as "card_no" to the shop card exchange
 * endpoint. A TextWatcher keeps the bind button enabled only while the input is not blank. On
 * bind, the request Single is observed on the main thread, mapped through PaySuccessNotifier for
 * the shop repository, and wrapped by LoadingSingleTransformer. It is then bound to this dialog's
 * lifecycle by AutoDispose. Success goes to DialogActionListener and errors go to a toast
 * consumer.
 */
package com.calvenia.vpn.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.activity.ClickAndStringHelpers;
import androidx.lifecycle.Lifecycle;

import app.ToastErrorConsumer;

import com.aerofleck.odyssey.R;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.trans.shop.card.beans.ExchangeBean;
import com.calvenia.datacenter.repository.PaySuccessNotifier;
import com.calvenia.datacenter.repository.ShopRepository;
import com.calvenia.uikit.dialog.BaseDialog;
import com.calvenia.uikit.util.KeyboardUtils;
import com.calvenia.uikit.util.LoadingSingleTransformer;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.vpn.manager.CommonUtils;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.SingleSubscribeProxy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.single.SingleMap;

import java.util.HashMap;

/**
 * 兑换码弹窗
 */
public class ExchangeDialog extends BaseDialog implements ThrottleClickListener {

    public static final int DEFAULT_VALUE = 0;
    public ImageView closeButton;
    public EditText codeInput;
    public Button bindButton;

    public ExchangeDialog(Activity activity) {
        super(activity);
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.app_dialog_exchange;
    }

    @Override
    public final void setupWindow(final Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        closeButton = findViewById(R.id.iv_close);
        codeInput = findViewById(R.id.et_code);
        bindButton = findViewById(R.id.btn_bind);

        // Ties focus changes on the code field to hiding the soft keyboard.
        KeyboardUtils.bindFocusHideKeyboard(codeInput);

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            // Runs after every edit, so pasting, typing or clearing the field all update the
            // button state.
            @Override public void afterTextChanged(final Editable s) {
                boolean isBlank = CommonUtils.isBlank(codeInput);
                bindButton.setEnabled(!isBlank);
            }
        });

        closeButton.setOnClickListener(this);
        bindButton.setOnClickListener(this);
        // Sets the starting state, because the watcher only reacts to later edits.
        bindButton.setEnabled(!CommonUtils.isBlank(codeInput));
    }

    @Override
    public final void onClick(final View v) {
        ClickAndStringHelpers.throttleClick(this, v);
    }

    @Override
    public final void onThrottleClick(final View v) {
        int id = v.getId();
        if (id == R.id.iv_close) {
            dismiss();
        }else if (id == R.id.btn_bind) {
            // The trimmed text is sent, so spaces around a pasted code are not part of card_no.
            String code = CommonUtils.getTrimmedText(codeInput);
            ShopRepository repository = ShopRepository.getInstance();
            HashMap params = new HashMap<>();
            params.put("card_no", code);
            HttpBuilder builder = new HttpBuilder("/api/trans/shop/card/exchange");
            builder.params = params;
            // Moves results to the main thread before the mapping step runs.
            Single response = builder.executeOptionalAs(ExchangeBean.class).observeOn(AndroidSchedulers.mainThread());
            // Each successful ExchangeBean passes through PaySuccessNotifier bound to the shared
            // ShopRepository instance.
            SingleMap mapped = new SingleMap<>(response, new PaySuccessNotifier(repository, 0));
            // The loading transformer wraps the mapped Single, and observeOn again keeps the
            // subscriber callbacks on the main thread.
            Single loading = new LoadingSingleTransformer<>().apply(mapped).observeOn(AndroidSchedulers.mainThread());
            // Disposes the subscription when this dialog reaches ON_DESTROY, so a late response
            // does not reach a destroyed dialog.
            SingleSubscribeProxy proxy = AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)).apply(loading);
            DialogActionListener onSuccess = new DialogActionListener(this, 5);
            IToast toast = CentralHub.getInstance(IToast.class);
            // Subscribing starts the request; the success and error consumers each receive their
            // own arguments as built above.
            proxy.subscribe(onSuccess, new ToastErrorConsumer(toast, 12));
        }
    }
}
