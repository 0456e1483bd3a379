/*
 * Finishes a sign-up that began elsewhere: it collects an invite code, which may be optional or
 * required, and submits it with the account carried in the launch intent. Callers build the intent
 * extras with one of the create...Args helpers. loadRegisterBean stores the first bean it finds in
 * registerBean, and submitVerification later switches on that bean to pick the login type passed
 * to LoginCallable. During setupWindow, the remote config decides once whether the invite code is
 * forced, and that flag drives the skip link's visibility and refreshSubmitState. Clicks are
 * throttled before onThrottleClick routes them, and results reach RegisterByThirdResultHandler on
 * the main thread, or a toast on error.
 */
package com.calvenia.vpn.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.os.BundleCompat;
import androidx.lifecycle.Lifecycle;

import com.aerofleck.odyssey.R;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.proxy.ApiConfigProxy;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.datacenter.repository.LoginCallable;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.vpn.manager.CommonUtils;
import com.calvenia.vpn.util.ClipboardUtil;
import com.uber.autodispose.SingleSubscribeProxy;

import app.ToastErrorConsumer;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * 第三方注册/验证页面。
 *
 * <p>支持三种入口：手机号验证码（PhoneCodeRegisterBean）、DypnsRegisterBean、GoogleRegisterBean。</p>
 *
 * <p>skip 按钮仅在非强制邀请码时显示；窗口首次获得焦点时尝试用剪贴板内容填充邀请码。</p>
 */
public class RegisterByThirdActivity extends BaseActivity implements ThrottleClickListener {
    /**
     * Each key combines the class name with its own suffix, and loadRegisterBean looks up these
     * same constants, so a renamed key has to change on both sides.
     */
    public static final String EXTRA_PHONE_CODE = androidx.activity.ClickAndStringHelpers.concat(RegisterByThirdActivity.class.getName(), ".phonecode");
    public static final String EXTRA_DYPNS = androidx.activity.ClickAndStringHelpers.concat(RegisterByThirdActivity.class.getName(), ".dypns");
    public static final String EXTRA_GOOGLE = androidx.activity.ClickAndStringHelpers.concat(RegisterByThirdActivity.class.getName(), ".google");

    public TextView tvSkip;
    public EditText etInviteCode;
    public Button btnRegister;
    /**
     * Only loadRegisterBean sets this, and submitVerification uses its runtime subclass to choose
     * the login type; it stays null when no bean was found, and the activity is then already
     * finishing.
     */
    public BaseRegisterBean registerBean; // 当前注册入参
    /**
     * Read once in setupWindow; it is false when the config has not been loaded.
     */
    public boolean inviteForced; // 是否强制邀请码
    /**
     * Guards onWindowFocusChanged so the clipboard is read only on this instance's first focus
     * gain, and later focus returns keep whatever the user typed.
     */
    public boolean clipboardChecked = false; // 是否已尝试自动填充

    /**
     * Carries the phone number for the verification-code entry; the single string is written and
     * read in the same order, so a new field means changing writeToParcel and the Parcel
     * constructor together.
     */
    public static class PhoneCodeRegisterBean extends BaseRegisterBean implements Parcelable {
        public static final Creator<PhoneCodeRegisterBean> CREATOR = new Creator<PhoneCodeRegisterBean>() {
            @Override
            public PhoneCodeRegisterBean createFromParcel(Parcel in) {
                return new PhoneCodeRegisterBean(in);
            }

            @Override
            public PhoneCodeRegisterBean[] newArray(int size) {
                return new PhoneCodeRegisterBean[size];
            }
        };
        public final String account;

        public PhoneCodeRegisterBean(String account) {
            this.account = account;
        }

        public PhoneCodeRegisterBean(Parcel in) {
            account = in.readString();
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            dest.writeString(account);
        }
    }

    /**
     * Same parcel layout as PhoneCodeRegisterBean; createDypnsArgs builds it from a phone number,
     * and it is submitted with login type 1.
     */
    public static class DypnsRegisterBean extends BaseRegisterBean implements Parcelable {
        public static final Creator<DypnsRegisterBean> CREATOR = new Creator<DypnsRegisterBean>() {
            @Override
            public DypnsRegisterBean createFromParcel(Parcel in) {
                return new DypnsRegisterBean(in);
            }

            @Override
            public DypnsRegisterBean[] newArray(int size) {
                return new DypnsRegisterBean[size];
            }
        };
        public final String account;

        public DypnsRegisterBean(String account) {
            this.account = account;
        }

        public DypnsRegisterBean(Parcel in) {
            account = in.readString();
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            dest.writeString(account);
        }
    }

    /**
     * Despite the field name, account holds the ID token passed to createGoogleArgs; it is
     * submitted with login type 3.
     */
    public static class GoogleRegisterBean extends BaseRegisterBean implements Parcelable {
        public static final Creator<GoogleRegisterBean> CREATOR = new Creator<GoogleRegisterBean>() {
            @Override
            public GoogleRegisterBean createFromParcel(Parcel in) {
                return new GoogleRegisterBean(in);
            }

            @Override
            public GoogleRegisterBean[] newArray(int size) {
                return new GoogleRegisterBean[size];
            }
        };
        public final String account;

        public GoogleRegisterBean(String account) {
            this.account = account;
        }

        public GoogleRegisterBean(Parcel in) {
            account = in.readString();
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            dest.writeString(account);
        }
    }

    /**
     * Empty base type so registerBean can hold any of the three beans; it is not Parcelable
     * itself, so each subclass implements that on its own.
     */
    public abstract static class BaseRegisterBean {
    }

    // region 启动 Bundle 构建
    public static Bundle createPhoneCodeArgs(String phone) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_PHONE_CODE, new PhoneCodeRegisterBean(phone));
        return bundle;
    }

    public static Bundle createDypnsArgs(String phone) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_DYPNS, new DypnsRegisterBean(phone));
        return bundle;
    }

    public static Bundle createGoogleArgs(String idToken) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_GOOGLE, new GoogleRegisterBean(idToken));
        return bundle;
    }
    // endregion

    // region 基类生命周期
    @Override
    public final boolean initBeforeView(Bundle savedInstanceState) {
        // Short-circuits, so the bean is loaded only after the base setup returns true; a missing
        // bean makes this return false after finish() has already been called.
        return super.initBeforeView(savedInstanceState) && loadRegisterBean();
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.app_activity_register_by_third;
    }

    @Override
    public final void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        tvSkip = findViewById(R.id.tv_skip);
        etInviteCode = findViewById(R.id.et_invite_code);
        btnRegister = findViewById(R.id.btn_register);
        // An enabled callback with an empty body consumes the back press, so pressing back does
        // nothing on this screen.
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() { // 拦截返回键
            }
        });
        // Re-evaluates the register button on every edit, including the setText from the clipboard
        // fill.
        etInviteCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshSubmitState();
            }
        });
        CommonRepository.getInstance();
        ConfigBean config = ApiConfigProxy.getInstance().config;
        // Example: a null config, or isIs_invite_force() returning false, gives inviteForced
        // false, so skip is shown, the hint reads as optional and register stays enabled with an
        // empty field.
        inviteForced = config != null && config.isIs_invite_force();
        tvSkip.setVisibility(inviteForced ? View.GONE : View.VISIBLE);
        etInviteCode.setHint(inviteForced ? R.string.app_register_invite_code_prompt : R.string.app_register_invite_code_prompt_optional);
        tvSkip.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        // Sets the initial button state, since the TextWatcher fires only on later edits.
        refreshSubmitState();
    }
    // endregion

    // region 参数加载
    public final boolean loadRegisterBean() {
        // Lookup order is phone code, then Google, then Dypns, so a bundle holding both the Google
        // and Dypns extras yields the Google bean. No extras, or none of the three keys, finishes
        // the activity and returns false, leaving registerBean as it was.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            finish();
            return false;
        }
        PhoneCodeRegisterBean phoneCodeRegisterBean = BundleCompat.getParcelable(bundle, EXTRA_PHONE_CODE, PhoneCodeRegisterBean.class);
        if (phoneCodeRegisterBean == null) {
            GoogleRegisterBean googleRegisterBean = BundleCompat.getParcelable(bundle, EXTRA_GOOGLE, GoogleRegisterBean.class);
            if (googleRegisterBean == null) {
                DypnsRegisterBean dypnsRegisterBean = BundleCompat.getParcelable(bundle, EXTRA_DYPNS, DypnsRegisterBean.class);
                if (dypnsRegisterBean == null) {
                    finish();
                    return false;
                } else {
                    registerBean = dypnsRegisterBean;
                    return true;
                }
            } else {
                registerBean = googleRegisterBean;
                return true;
            }
        } else {
            registerBean = phoneCodeRegisterBean;
            return true;
        }
    }
    // endregion

    // region 注册提交流
    public final void submitVerification(String inviteCode) {
        // Each branch maps the bean to a LoginCallable type (phone 0, Dypns 1, Google 3) and a
        // result-handler code (0, 1, 2). The task is wrapped by applyLoadingOn, observed on the
        // main thread and auto-disposed at ON_DESTROY. A null registerBean matches no branch, so
        // nothing is sent.
        Lifecycle lifecycle = getLifecycle();
        if (registerBean instanceof PhoneCodeRegisterBean) {
            PhoneCodeRegisterBean phoneCodeRegisterBean = (PhoneCodeRegisterBean) registerBean;
            VerifyRepository repository = VerifyRepository.getInstance();
            SingleSubscribeProxy proxy = CommonUtils.autoDisposeOn(lifecycle, Lifecycle.Event.ON_DESTROY, CommonUtils.applyLoadingOn(repository.taskManager.submit(new LoginCallable(repository, phoneCodeRegisterBean.account, inviteCode, 0))).observeOn(AndroidSchedulers.mainThread()));
            proxy.subscribe(new RegisterByThirdResultHandler(this, 0), new ToastErrorConsumer(CentralHub.getInstance(IToast.class), 12));
        } else if (registerBean instanceof DypnsRegisterBean) {
            DypnsRegisterBean dypnsRegisterBean = (DypnsRegisterBean) registerBean;
            VerifyRepository repository = VerifyRepository.getInstance();
            SingleSubscribeProxy proxy = CommonUtils.autoDisposeOn(lifecycle, Lifecycle.Event.ON_DESTROY, CommonUtils.applyLoadingOn(repository.taskManager.submit(new LoginCallable(repository, dypnsRegisterBean.account, inviteCode, 1))).observeOn(AndroidSchedulers.mainThread()));
            proxy.subscribe(new RegisterByThirdResultHandler(this, 1), new ToastErrorConsumer(CentralHub.getInstance(IToast.class), 12));
        } else if (registerBean instanceof GoogleRegisterBean) {
            GoogleRegisterBean googleRegisterBean = (GoogleRegisterBean) registerBean;
            VerifyRepository repository = VerifyRepository.getInstance();
            SingleSubscribeProxy proxy = CommonUtils.autoDisposeOn(lifecycle, Lifecycle.Event.ON_DESTROY, CommonUtils.applyLoadingOn(repository.taskManager.submit(new LoginCallable(repository, googleRegisterBean.account, inviteCode, 3))).observeOn(AndroidSchedulers.mainThread()));
            proxy.subscribe(new RegisterByThirdResultHandler(this, 2), new ToastErrorConsumer(CentralHub.getInstance(IToast.class), 12));
        }
    }
    // endregion

    // region UI 辅助（置灰 / 点击分发）
    public final void refreshSubmitState() {
        // Example: when the code is forced and CommonUtils.isBlank reports the field blank, the
        // button is disabled; when it is not forced, this always enables it, so an empty code can
        // still be submitted as an empty string rather than null.
        btnRegister.setEnabled(!inviteForced || !CommonUtils.isBlank(etInviteCode));
    }

    @Override
    public void onClick(View v) {
        // Routing by view id lives in onThrottleClick.
        androidx.activity.ClickAndStringHelpers.throttleClick(this, v);
    }

    @Override
    public void onThrottleClick(View view) {
        int vId = view.getId();
        if (vId == R.id.tv_skip) {
            // Skip sends a null invite code, which differs from the empty string that register can
            // send.
            submitVerification(null);
        } else if (vId == R.id.btn_register) {
            // Whitespace around the code is trimmed before it is submitted.
            submitVerification(etInviteCode.getText().toString().trim());
        }
    }
    // endregion

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first so loadRegisterBean reads the new extras instead of the old
        // ones; the invite field, inviteForced and the button state are not reset.
        setIntent(intent);
        loadRegisterBean(); // 更新注册入参
    }

    @Override
    public final int getTopInsetViewId() {
        return R.id.vw_status;
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !clipboardChecked) {
            clipboardChecked = true;
            // A null result leaves the field as it is, while a non-null code replaces any text
            // already there.
            String dr = ClipboardUtil.readInviteCode(); // 读取剪切板邀请码
            if (dr != null) {
                etInviteCode.setText(dr); // 复制邀请码至输入框
            }
        }
    }
}
