/*
 * Packs several unrelated RxJava and Gson callbacks into one class, where the int kind chosen at
 * construction decides which branch each interface method runs and what type target is cast to. As
 * a Consumer it starts code countdowns, records install errors or opens an invite controller. As a
 * Function it validates server lists and delay responses. As a SingleOnSubscribe it reopens the
 * download database or holds startup on privacy and statement dialogs, and as an ObjectConstructor
 * it creates instances for Gson. Each branch casts target without checking, so a kind paired with
 * the wrong target type fails with ClassCastException.
 */
package com.calvenia.vpn.manager.init.tasks;

import android.app.Application;
import android.util.Pair;

import androidx.activity.ComponentActivity;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;

import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.centralhub.services.config.IConfigProvider;
import com.calvenia.centralhub.services.config.beans.ServerConfigBean;
import com.calvenia.core.IGsonValidator;
import com.calvenia.core.Optional;
import com.calvenia.core.utils.I18nUtil;
import com.calvenia.core.utils.TimeUtil;
import com.calvenia.datacenter.db.event.ClosedEvent;
import com.calvenia.datacenter.db.event.OpenedEvent;
import com.calvenia.datacenter.http.HttpConverter;
import com.calvenia.datacenter.http.HttpResponseBaseBean;
import com.calvenia.datacenter.http.exceptions.ApiException;
import com.calvenia.datacenter.http.modules.Api;
import com.calvenia.datacenter.http.modules.base.hall.beans.ServersBean;
import com.calvenia.datacenter.http.modules.base.user.invite.beans.InfoBean;
import com.calvenia.datacenter.proxy.AppProxy;
import com.calvenia.datacenter.repository.AppRepository;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.datacenter.repository.beans.InviteActivityBean;
import com.calvenia.datacenter.services.download.db.DownloadDatabaseHelper;
import com.calvenia.vpn.manager.clash.ClashRestApi;
import com.calvenia.vpn.manager.clash.http.HttpBuilder;
import com.calvenia.vpn.ui.invite.InviteActivity;
import com.calvenia.vpn.ui.invite.controller.InviteControllerFactory;
import com.calvenia.vpn.ui.login.controller.top.AccountPhoneCodeTopController;
import com.calvenia.vpn.ui.login.controller.top.BaseTopController;
import com.calvenia.vpn.ui.login.controller.top.PhoneCodeTopController;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.ObjectConstructor;
import com.google.gson.internal.UnsafeAllocator;
import com.google.gson.internal.reflect.ReflectionHelper;
import com.google.gson.reflect.TypeToken;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.text.StringsKt;

import retrofit2.Response;

/**
 * Shared callback implementation; {@code kind} selects which behaviour runs on {@code target}.
 */
public final class DispatchAdapter implements Consumer, SingleOnSubscribe, ObjectConstructor,
        HttpConverter.GsonConverter, Function {
    /**
     * Selects the branch in accept, apply, subscribe and construct; values that match no case
     * label fall through to each method's default branch.
     */
    public final int kind;
    /**
     * Holds the object the selected branch works on; its runtime type must match what that branch
     * casts it to.
     */
    public final Object target;

    /**
     * Sets kind to 15, which no case label names, so apply takes its default branch and reports
     * failures using builder's url.
     */
    public DispatchAdapter(final HttpBuilder builder, final com.calvenia.vpn.manager.clash.http.HttpConverter httpConverter) {
        this.kind = 15;
        this.target = builder;
    }

    /**
     * Handles the value emitted by whichever stream this adapter is subscribed to, interpreting o
     * according to kind.
     */
    @Override
    public void accept(final Object o) {
        final int n = this.kind;

        switch (n) {
            case 3: {
                // The emitted Optional is not inspected; any success simply starts the countdown
                // on the controller.
                final BaseTopController controller = (AccountPhoneCodeTopController) this.target;
                Optional optional = (Optional) o;
                controller.codeCountdown.start();
                return;
            }
            case 0: {
                // Used as an error callback: flags that a retry is pending and counts the failure,
                // so the count grows by one per error even when no activity is attached to show
                // the dialog.
                final InstallTask task = (InstallTask) this.target;
                Throwable e = (Throwable) o;
                task.retryPending = true;
                ++task.errorCount;
                ComponentActivity activity = task.activity;

                if (activity != null) {
                    task.showErrorDialog(activity);
                }
                return;
            }
            default: {
                // Expects a Pair of the invite info and an Optional invite activity bean; the bean
                // may be null, and the controller is created with whatever the Optional held.
                Pair pair = (Pair) o;
                InviteActivity inviteActivity = (InviteActivity) this.target;
                InfoBean infoBean = (InfoBean) pair.first;
                Object value = ((Optional) pair.second).value;
                Object value2 = value;
                if (value == null) {
                    value2 = null;
                }

                InviteControllerFactory.create(inviteActivity, infoBean, (InviteActivityBean) value2);
                return;
            }
            // Same behaviour as case 3, but for the plain phone-code controller.
            case 4: {
                BaseTopController controller = (PhoneCodeTopController) this.target;
                Optional optional = (Optional) o;
                controller.codeCountdown.start();
                return;
            }
        }
    }

    /**
     * Ignores kind and always treats target as a Retrofit Response whose body is a JSON string,
     * deserialising it into a ServerConfigBean.
     */
    @Override
    public Object parse() {
        Response response = (Response) this.target;
        AtomicInteger sequence = Api.sequence;
        return new Gson().fromJson((String) response.body(), new TypeToken<ServerConfigBean>() {
        });
    }

    /**
     * Maps or validates a stream value, throwing ApiException so the failure reaches the
     * subscriber's error path instead of passing on bad data.
     */
    @Override
    public Object apply(final Object o) throws ApiException {
        int n = this.kind;
        final Object target = this.target;
        switch (n) {
            // Rejects the whole server list if any label carries the code "none"; for labels
            // ["hk", "none"] the loop throws on the second entry and nothing is returned.
            case 13: {
                final ServersBean list = (ServersBean) o;
                final com.calvenia.datacenter.http.HttpBuilder builder = (com.calvenia.datacenter.http.HttpBuilder) target;
                for (final ServersBean.LabelBean labelBean : list.getLabels()) {
                    if (labelBean.getCode().equals("none")) {
                        throw new ApiException(I18nUtil.format(Utils.getApp().getString(com.aerofleck.odyssey.R.string.datacenter_http_response_format_error), new Object[]{builder.url}), HttpResponseBaseBean.RESPONSE_CODE_RESPONSE_EXCEPTION, (Throwable) null);
                    }
                }
                return list;
            }
            // Turns a raw delay-test response into a DelayResBean, failing at the first of four
            // checks that does not hold.
            default: {
                final HttpBuilder clashBuilder = (HttpBuilder) target;
                final Response response = (Response) o;
                if (!response.isSuccessful()) {
                    final StringBuilder append = new StringBuilder().append(response.message()).append("[");
                    throw new ApiException(append.append(clashBuilder.url).append("]").toString(), 0, (Throwable) null);
                }
                final Object result;
                try {
                    result = new Gson().fromJson((String) response.body(), new TypeToken<ClashRestApi.DelayResBean>() {});
                } catch (JsonSyntaxException ex) {
                    throw new ApiException(I18nUtil.format(Utils.getApp().getString(com.aerofleck.odyssey.R.string.datacenter_http_response_format_error), new Object[]{clashBuilder.url}), HttpResponseBaseBean.RESPONSE_CODE_RESPONSE_EXCEPTION, (Throwable) null);
                }
                // Gson returns null for an empty or null body, so this catches responses that
                // parsed without error but carried nothing.
                if (result == null) {
                    throw new ApiException(I18nUtil.format(Utils.getApp().getString(com.aerofleck.odyssey.R.string.datacenter_http_response_format_error), new Object[]{clashBuilder.url}), HttpResponseBaseBean.RESPONSE_CODE_RESPONSE_EXCEPTION, (Throwable) null);
                }
                // Beans that implement IGsonValidator get a second check after parsing, so JSON
                // that is well formed but lacks required content is also rejected.
                if (result instanceof IGsonValidator) {
                    if (((IGsonValidator) result).isValidFromGson() == false) {
                        throw new ApiException(I18nUtil.format(Utils.getApp().getString(com.aerofleck.odyssey.R.string.datacenter_http_response_format_error), new Object[]{clashBuilder.url}), HttpResponseBaseBean.RESPONSE_CODE_RESPONSE_EXCEPTION, (Throwable) null);
                    }
                }

                return result;
            }
        }
    }

    /**
     * Runs when the Single is subscribed; each branch must eventually call onSuccess on the
     * emitter, or park it for a dialog to complete later.
     */
    @Override
    public void subscribe(final SingleEmitter singleEmitter) {
        final int n = this.kind;
        switch (n) {
            default: {
                // Rebuilds the download database: an open instance is closed first, then a fresh
                // one is built and announced through the helper's event bus.
                final DownloadDatabaseHelper helper = (DownloadDatabaseHelper) this.target;
                if (helper.initialized) {
                    final RoomDatabase mDatabase = helper.database;
                    // The helper's reference is cleared before the wait, so it no longer points at
                    // the instance about to be closed.
                    helper.database = null;
                    // wait until nobody is using the old database any more
                    while (helper.openCount.get() > 0) {
                        try {
                            // Polls every 500 ms; an interrupt is only logged and the loop keeps
                            // waiting until openCount reaches zero.
                            Thread.sleep(500L);
                        }
                        catch (InterruptedException ex) {
                            CentralHub.getInstance(ILogger.class)
                                    .errorWithException("com.calvenia.datacenter.db.BaseDatabaseHelper", "sleep exception", ex);
                        }
                    }
                    // Closing twice is a no-op in Room, so the reset below always follows.
                    mDatabase.close();
                    helper.initialized = false;
                    helper.getEventBus().post((Object) new ClosedEvent());
                }
                final Application app = Utils.getApp();
                final Class mDatabaseClazz = helper.databaseClass;
                final String mDatabaseName = "download";
                if (StringsKt.isBlank(mDatabaseName)) {
                    throw new IllegalArgumentException("Cannot build a database with null or empty name. If you are trying to create an in memory database, use Room.inMemoryDatabaseBuilder");
                }
                // Main-thread queries are allowed, and a schema change without a matching
                // migration drops and recreates the tables instead of failing.
                final RoomDatabase.Builder builder = Room.databaseBuilder(app, mDatabaseClazz, mDatabaseName)
                        .allowMainThreadQueries()
                        .fallbackToDestructiveMigration(true);
                final Migration[] mMigrations = helper.migrations;
                // Migrations are registered only when the helper supplies a non-empty array.
                if (mMigrations != null && mMigrations.length > 0) {
                    builder.addMigrations(mMigrations);
                }
                // Flags and the OpenedEvent are set only after build succeeds, so listeners never
                // see the event before the new instance is assigned.
                helper.database = builder.build();
                helper.initialized = true;
                helper.getEventBus().post((Object) new OpenedEvent());
                // Emits true to signal that the database is ready.
                singleEmitter.onSuccess((Object) true);
                return;
            }
            // Holds startup until the privacy terms are accepted when the local config requires
            // the check.
            case 1: {
                final PrivacyTask privacyTask = (PrivacyTask) this.target;
                if (CentralHub.getInstance(IConfigProvider.class).getLocalConfig().isNeedCheckPrivacy()) {
                    CommonRepository.getInstance().getClass();
                    if (!AppProxy.getInstance().appInfo.isPrivacyAgreed()) {
                        // The emitter is kept so the dialog can finish the Single later; if no
                        // activity is attached, the Single stays pending with no dialog shown.
                        privacyTask.consentEmitter = singleEmitter;
                        ComponentActivity activity = privacyTask.activity;
                        if (activity == null) {
                            return;
                        }
                        privacyTask.showDialog(activity);
                        return;
                    }
                }
                // Reached when no check is needed or consent was already given; agreement is
                // recorded again and the Single completes with an empty Optional.
                CommonRepository.getInstance().agreePrivacy();
                singleEmitter.onSuccess((Object) Optional.EMPTY);
                return;
            }
            // Shows the statement dialog at most once per server-time day: if the last show time
            // falls on the same day as the server time, the Single completes at once.
            case 2: {
                final StatementTask statementTask = (StatementTask) this.target;
                // Creates the AppRepository singleton on first use.
                if (AppRepository.instance == null) {
                    AppRepository.instance = new AppRepository();
                }
                AppRepository.instance.getClass();
                CommonRepository.getInstance().getClass();
                if (TimeUtil.isSameDay(CommonRepository.getServerTime(), AppProxy.getInstance().appInfo.getLastShowStatementTime())) {
                    singleEmitter.onSuccess((Object) Optional.EMPTY);
                } else {
                    // The emitter is stored before the dialog is shown, so the dialog's handling
                    // can complete the Single; without an activity it stays pending.
                    statementTask.pendingEmitter = singleEmitter;
                    ComponentActivity activity = statementTask.activity;
                    if (activity != null) {
                        statementTask.showDialog(activity);
                    }
                }
                return;
            }
        }
    }

    /**
     * Supplies new instances to Gson during deserialisation, either through a no-args constructor
     * or without running any constructor.
     */
    @Override
    public Object construct() {
        final int n = this.kind;
        final Object target = this.target;
        switch (n) {
            // Invokes the stored no-args constructor reflectively; every failure is rethrown
            // unchecked with the constructor's description.
            case 7: {
                final Constructor constructor = (Constructor) target;
                try {
                    return constructor.newInstance(((Object[]) null));
                }
                catch (InstantiationException ex) {
                    throw new RuntimeException("Failed to invoke constructor '" + ReflectionHelper.constructorToString(constructor) + "' with no args", ex);
                }
                catch (InvocationTargetException ex2) {
                    // Unwraps the invocation exception so the constructor's own exception becomes
                    // the cause.
                    throw new RuntimeException("Failed to invoke constructor '" + ReflectionHelper.constructorToString(constructor) + "' with no args", ex2.getCause());
                }
                catch (IllegalAccessException ex3) {
                    throw new RuntimeException("Unexpected IllegalAccessException occurred (Gson 2.13.2). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.", ex3);
                }
            }
            // Allocates clazz without calling a constructor, so field initialisers and constructor
            // logic do not run and fields start at their default values.
            default: {
                final Class clazz = (Class) target;
                try {
                    return UnsafeAllocator.INSTANCE.newInstance(clazz);
                }
                catch (Exception cause2) {
                    throw new RuntimeException("Unable to create instance of " + clazz + ". Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.", cause2);
                }
            }
        }
    }

    /**
     * General constructor; the caller picks the kind, and the target must be of the type that
     * kind's branches cast it to.
     */
    public DispatchAdapter(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
