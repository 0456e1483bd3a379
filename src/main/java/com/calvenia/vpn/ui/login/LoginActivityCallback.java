/*
 * Implements, in one class, every callback the login screen needs, choosing its behaviour by the
 * caseId given at construction. Case 0 is the activity result callback, case 7 the nav bar
 * listener, and the other numbers are RxJava consumers for login Singles. A phone number passed to
 * case 8 or 12 starts a LoginCallable2 request. Its success case ends the activity through
 * finishLogin, and its error case may either open RegisterByThirdActivity or retry with a
 * LoginCallable token login whose success case also finishes the activity. Each request shows
 * loading and is auto-disposed when the activity reaches ON_DESTROY.
 */
package com.calvenia.vpn.ui.login;

import app.ToastErrorConsumer;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.lifecycle.Lifecycle;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.core.Optional;
import com.calvenia.datacenter.http.HttpResponseBaseBean;
import com.calvenia.datacenter.http.exceptions.ApiException;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.http.modules.base.beans.NotRegisterBean;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.datacenter.repository.LoginCallable;
import com.calvenia.datacenter.repository.LoginCallable2;
import com.calvenia.vpn.manager.CommonUtils;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.RegisterByThirdActivity;
import com.calvenia.vpn.ui.common.CommonNavView;
import com.uber.autodispose.SingleSubscribeProxy;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Single;

public final class LoginActivityCallback implements ActivityResultCallback, Consumer, CommonNavView.Listener {
    /**
     * Selects the branch of accept, and for launcher and nav use it is just a tag: 0 for the
     * result launcher, 7 for the nav view.
     */
    public final int caseId;
    /**
     * The screen that every branch reports to through finishLogin, cancelLogin, its lifecycle and
     * its loginLauncher.
     */
    public final LoginActivity activity;

    public LoginActivityCallback(LoginActivity loginActivity, int caseId) {
        this.caseId = caseId;
        this.activity = loginActivity;
    }

    @Override
    public void onNavBack() {
        activity.cancelLogin();
    }

    /**
     * The value is a Throwable in cases 1, 3 and 11, a phone String in cases 8 and 12, and an
     * Optional in the rest, which ignore it and only finish the login. Cases 4, 5 and 6 finish
     * with fullSync true. Cases 2, 9, 10, 13 and every unlisted number, such as 14, finish with
     * false.
     */
    @Override
    public void accept(Object value) {
        int caseId = this.caseId;
        LoginActivity loginActivity = this.activity;
        switch (caseId) {
            // Error handler for the case 12 request. It differs from cases 3 and 11 only in the
            // createGoogleArgs extras and the LoginCallable mode 3.
            case 1: {
                Throwable error = (Throwable) value;
                if (error instanceof ApiException) {
                    ApiException apiException = (ApiException) error;
                    // 107: the third-party account is not registered yet
                    if (apiException.code == HttpResponseBaseBean.RESPONSE_CODE_NOT_REGISTER) {
                        NotRegisterBean notRegisterBean = (NotRegisterBean) apiException.data;
                        ConfigBean apiConfig = CommonUtils.getApiConfig().config;
                        // Opens the registration screen when a config exists and either the invite
                        // step is not skipped or invites are forced. Its result comes back through
                        // loginLauncher, so a RESULT_OK there finishes with fullSync true. With no
                        // config, or with skip on and force off, it falls through to a direct
                        // token login.
                        if (apiConfig != null && (!apiConfig.isIs_skip_third_register_invite() || apiConfig.isIs_invite_force())) {
                            RouterImpl router = RouterImpl.getInstance();
                            String token = notRegisterBean.getToken();
                            ActivityResultLauncher launcher = loginActivity.loginLauncher;
                            Intent intent = new Intent(Utils.getApp(), RegisterByThirdActivity.class);
                            intent.putExtras(RegisterByThirdActivity.createGoogleArgs(token));
                            router.launchIntent(ActivityUtils.getTopActivity(), intent, launcher);
                            return;
                        }
                        // Retries as a token login using the token from the not-registered
                        // payload. Success goes to case 6 and then finishLogin(true). Failure is
                        // only toasted, so the screen stays open.
                        VerifyRepository repository = VerifyRepository.getInstance();
                        String token = notRegisterBean.getToken();
                        Single single = CommonUtils.applyLoadingOn(repository.taskManager.submit(new LoginCallable(repository, token, null, 3)))
                                .observeOn(AndroidSchedulers.mainThread());
                        Lifecycle.Event event = Lifecycle.Event.ON_DESTROY;
                        SingleSubscribeProxy proxy = CommonUtils.autoDisposeOn(loginActivity.getLifecycle(), event, single);
                        LoginActivityCallback onSuccess = new LoginActivityCallback(loginActivity, 6);
                        IToast toast = CentralHub.get(IToast.class);
                        proxy.subscribe(onSuccess, new ToastErrorConsumer(toast, 12));
                        return;
                    }
                }
                // Any other failure, including a non-ApiException, is shown as an error toast and
                // leaves the activity open for another attempt.
                CentralHub.get(IToast.class).showError(error);
                return;
            }
            case 2: {
                Optional optional = (Optional) value;
                loginActivity.finishLogin(false);
                return;
            }
            // Same flow as case 1, but it uses createPhoneCodeArgs and LoginCallable mode 0, and
            // the retry succeeds into case 5.
            case 3: {
                Throwable error = (Throwable) value;
                if (error instanceof ApiException) {
                    ApiException apiException = (ApiException) error;
                    // 107: the third-party account is not registered yet
                    if (apiException.code == HttpResponseBaseBean.RESPONSE_CODE_NOT_REGISTER) {
                        NotRegisterBean notRegisterBean = (NotRegisterBean) apiException.data;
                        ConfigBean apiConfig = CommonUtils.getApiConfig().config;
                        if (apiConfig != null && (!apiConfig.isIs_skip_third_register_invite() || apiConfig.isIs_invite_force())) {
                            RouterImpl router = RouterImpl.getInstance();
                            String token = notRegisterBean.getToken();
                            ActivityResultLauncher launcher = loginActivity.loginLauncher;
                            Intent intent = new Intent(Utils.getApp(), RegisterByThirdActivity.class);
                            intent.putExtras(RegisterByThirdActivity.createPhoneCodeArgs(token));
                            router.launchIntent(ActivityUtils.getTopActivity(), intent, launcher);
                            return;
                        }
                        VerifyRepository repository = VerifyRepository.getInstance();
                        String token = notRegisterBean.getToken();
                        Single single = CommonUtils.applyLoadingOn(repository.taskManager.submit(new LoginCallable(repository, token, null, 0)))
                                .observeOn(AndroidSchedulers.mainThread());
                        Lifecycle.Event event = Lifecycle.Event.ON_DESTROY;
                        SingleSubscribeProxy proxy = CommonUtils.autoDisposeOn(loginActivity.getLifecycle(), event, single);
                        LoginActivityCallback onSuccess = new LoginActivityCallback(loginActivity, 5);
                        IToast toast = CentralHub.get(IToast.class);
                        proxy.subscribe(onSuccess, new ToastErrorConsumer(toast, 12));
                        return;
                    }
                }
                CentralHub.get(IToast.class).showError(error);
                return;
            }
            // Cases 4, 5 and 6 are the success ends of the token retries started by cases 11, 3
            // and 1, so a login reached after the not-registered path always reports fullSync
            // true.
            case 4: {
                Optional optional = (Optional) value;
                loginActivity.finishLogin(true);
                return;
            }
            case 5: {
                Optional optional = (Optional) value;
                loginActivity.finishLogin(true);
                return;
            }
            case 6: {
                Optional optional = (Optional) value;
                loginActivity.finishLogin(true);
                return;
            }
            // Starts the mode 1 phone login. It observes on the main thread so the callbacks can
            // finish the activity. Success goes to case 10, which finishes with false, and errors
            // go to case 11.
            case 8: {
                String phone = (String) value;
                VerifyRepository repository = VerifyRepository.getInstance();
                Single single = CommonUtils.applyLoadingOn(repository.taskManager.submit(new LoginCallable2(1, repository, phone))).observeOn(AndroidSchedulers.mainThread());
                Lifecycle.Event event = Lifecycle.Event.ON_DESTROY;
                CommonUtils.autoDisposeOn(loginActivity.getLifecycle(), event, single)
                        .subscribe(new LoginActivityCallback(loginActivity, 10), new LoginActivityCallback(loginActivity, 11));
                return;
            }
            case 9: {
                Optional optional = (Optional) value;
                loginActivity.finishLogin(false);
                return;
            }
            case 10: {
                Optional optional = (Optional) value;
                loginActivity.finishLogin(false);
                return;
            }
            // Handles errors from the case 8 request, using createDypnsArgs for the registration
            // screen and LoginCallable mode 1 for the retry.
            case 11: {
                Throwable error = (Throwable) value;
                if (error instanceof ApiException) {
                    ApiException apiException = (ApiException) error;
                    // 107: the third-party account is not registered yet
                    if (apiException.code == HttpResponseBaseBean.RESPONSE_CODE_NOT_REGISTER) {
                        NotRegisterBean notRegisterBean = (NotRegisterBean) apiException.data;
                        ConfigBean apiConfig = CommonUtils.getApiConfig().config;
                        if (apiConfig != null && (!apiConfig.isIs_skip_third_register_invite() || apiConfig.isIs_invite_force())) {
                            RouterImpl router = RouterImpl.getInstance();
                            String token = notRegisterBean.getToken();
                            ActivityResultLauncher launcher = loginActivity.loginLauncher;
                            Intent intent = new Intent(Utils.getApp(), RegisterByThirdActivity.class);
                            intent.putExtras(RegisterByThirdActivity.createDypnsArgs(token));
                            router.launchIntent(ActivityUtils.getTopActivity(), intent, launcher);
                            return;
                        }
                        VerifyRepository repository = VerifyRepository.getInstance();
                        String token = notRegisterBean.getToken();
                        Single single = CommonUtils.applyLoadingOn(repository.taskManager.submit(new LoginCallable(repository, token, null, 1)))
                                .observeOn(AndroidSchedulers.mainThread());
                        Lifecycle.Event event = Lifecycle.Event.ON_DESTROY;
                        SingleSubscribeProxy proxy = CommonUtils.autoDisposeOn(loginActivity.getLifecycle(), event, single);
                        LoginActivityCallback onSuccess = new LoginActivityCallback(loginActivity, 4);
                        IToast toast = CentralHub.get(IToast.class);
                        proxy.subscribe(onSuccess, new ToastErrorConsumer(toast, 12));
                        return;
                    }
                }
                CentralHub.get(IToast.class).showError(error);
                return;
            }
            // Starts the mode 0 phone login. Success goes to case 14, handled by default, which
            // finishes with false. Errors go to case 1.
            case 12: {
                String phone = (String) value;
                VerifyRepository repository = VerifyRepository.getInstance();
                Single single = CommonUtils.applyLoadingOn(repository.taskManager.submit(new LoginCallable2(0, repository, phone))).observeOn(AndroidSchedulers.mainThread());
                Lifecycle.Event event = Lifecycle.Event.ON_DESTROY;
                CommonUtils.autoDisposeOn(loginActivity.getLifecycle(), event, single)
                        .subscribe(new LoginActivityCallback(loginActivity, 14), new LoginActivityCallback(loginActivity, 1));
                return;
            }
            case 13: {
                Optional optional = (Optional) value;
                loginActivity.finishLogin(false);
                return;
            }
            default: {
                Optional optional = (Optional) value;
                loginActivity.finishLogin(false);
                return;
            }
        }
    }

    /**
     * Receives the outcome of the RegisterByThirdActivity screen launched through
     * loginActivity.loginLauncher.
     */
    @Override
    public void onActivityResult(Object result) {
        ActivityResult activityResult = (ActivityResult) result;
        LoginActivity loginActivity = this.activity;
        // -1 is Activity.RESULT_OK. Any other result is ignored, leaving the login screen open
        // with the waiting requests unresolved.
        if (activityResult.getResultCode() == -1) {
            loginActivity.finishLogin(true);
        }
    }
}
