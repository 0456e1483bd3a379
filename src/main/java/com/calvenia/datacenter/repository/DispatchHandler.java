/*
 * Packs many small RxJava callbacks into one class and picks the behaviour by the opcode fixed at
 * construction. As a Consumer it handles errors, subscription and startup events. As a Function it
 * stores login tokens, builds follow-up Singles for Google sign-in, imports migrated login data
 * and starts a log upload. As a SingleOnSubscribe it copies bundled install assets, zips recent
 * logs or waits for an activity. Some opcodes feed each other: opcode 14 chains a Single through a
 * handler with opcode 15, and 15 maps through 16. Each method switches on the same opcode, and an
 * opcode without its own case falls into that method's default branch.
 */
package com.calvenia.datacenter.repository;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.credentials.Credential;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialResponse;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LanguageUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.ResourceUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IDeviceId;
import com.calvenia.centralhub.services.ILoading;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.common.services.DataCenterRxHandler;
import com.calvenia.core.Optional;
import com.calvenia.core.compat.FileStreamCompat;
import com.calvenia.core.utils.CallbackDispatcher;
import com.calvenia.core.utils.PathUtil;
import com.calvenia.datacenter.BaseModule;
import com.calvenia.datacenter.DataCenter;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.exceptions.ApiException;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.datacenter.http.modules.base.user.passport.beans.LoginByAccountBean;
import com.calvenia.datacenter.http.modules.base.user.passport.beans.LoginByDypnsBean;
import com.calvenia.datacenter.http.modules.base.user.passport.beans.LoginByGoogleBean;
import com.calvenia.datacenter.http.modules.base.user.passport.beans.LoginByGuestV2Bean;
import com.calvenia.datacenter.http.modules.base.user.passport.beans.LoginByPhoneCodeBean;
import com.calvenia.datacenter.http.modules.base.user.passport.beans.RegisterBean;
import com.calvenia.datacenter.http.modules.base.user.passport.beans.RegisterByDypnsBean;
import com.calvenia.datacenter.http.modules.base.user.passport.beans.RegisterByPhoneBean;
import com.calvenia.datacenter.manager.AccountManager;
import com.calvenia.datacenter.manager.LotteryManager;
import com.calvenia.datacenter.manager.MessageManager;
import com.calvenia.datacenter.manager.PopMessagesManager;
import com.calvenia.datacenter.manager.ServersManager;
import com.calvenia.datacenter.manager.notice.NoticesManager;
import com.calvenia.datacenter.manager.rule.download.GlobalRuleManager;
import com.calvenia.datacenter.manager.rule.download.InRuleManager;
import com.calvenia.datacenter.manager.rule.download.OutRuleManager;
import com.calvenia.datacenter.manager.rule.download.black.BlackGlobalRuleManager;
import com.calvenia.datacenter.manager.rule.download.black.BlackInRuleManager;
import com.calvenia.datacenter.manager.rule.download.black.BlackOutRuleManager;
import com.calvenia.datacenter.proxy.AccountInfoProxy;
import com.calvenia.datacenter.proxy.ApiConfigProxy;
import com.calvenia.datacenter.proxy.AppProxy;
import com.calvenia.datacenter.proxy.PopMessagesProxy;
import com.calvenia.datacenter.proxy.SelfInfoProxy;
import com.calvenia.datacenter.proxy.ServersProxy;
import com.calvenia.datacenter.proxy.beans.AppInfo;
import com.calvenia.datacenter.proxy.beans.PopMessageBean;
import com.calvenia.logger.LogUtil;
import com.calvenia.uikit.util.ActivityUtil;
import com.calvenia.vpn.VPNProvider;
import com.calvenia.vpn.provider.MigrationData;
import com.calvenia.vpn.service.LoggerImpl;
import com.calvenia.vpn.service.MigrationImpl;
import com.calvenia.vpn.service.PermissionDialogConsumer;
import com.calvenia.vpn.ui.dialog.InviteActivityRuleDialog;
import com.calvenia.vpn.util.ClipboardUtil;
import com.calvenia.vpn.util.MigrationCryptoUtil;
import com.github.kr328.clash.core.Clash;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.GoogleAuthCredential;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mmkv.MMKV;

import app.ToastErrorConsumer;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.internal.operators.single.SingleFlatMap;
import io.reactivex.internal.operators.single.SingleMap;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The only state is opcode, so one instance can serve any number of subscriptions. Each case casts
 * its input, and a value of another type raises ClassCastException at that cast.
 */
public final class DispatchHandler
        implements Function,
        Consumer,
        SingleOnSubscribe,
        InviteActivityRuleDialog.Listener {

    // Selects which of the bundled callbacks this instance performs.
    public final int opcode;

    /**
     * Fixes opcode 27, which matches no case in accept, apply or subscribe, so an instance built
     * here always runs the default branch of whichever method is called.
     */
    public DispatchHandler(LoggerImpl loggerImpl) {
        this.opcode = 27;
    }

    /**
     * The same instance acts differently depending on which interface method is invoked, since
     * each method has its own set of cases for this number.
     */
    public DispatchHandler(int opcode){
        this.opcode = opcode;
    }

    @Override
    public void accept(Object o) {
        switch (this.opcode) {
            case 5: {
                Throwable error = (Throwable) o;
                // On an error this drops the cached account and server list and resets pop
                // messages to an empty list. It then writes that empty list as JSON to the
                // data_center MMKV store, so the cleared state also survives a restart.
                AccountInfoProxy.getInstance().setAccountInfo(null);
                ServersProxy.getInstance().updateServers(null, false);
                PopMessagesProxy popMessagesProxy = PopMessagesProxy.getInstance();
                popMessagesProxy.messages = new ArrayList<>();
                MMKV.mmkvWithID("data_center").encode("data_center_pop_messages", new Gson().toJson(popMessagesProxy.messages));
                return;
            }
            case 11: {
                Throwable error = (Throwable) o;
                // Only logs the failure through the ILogger service and does not rethrow it.
                CentralHub.getInstance(ILogger.class).errorWithException("com.calvenia.datacenter.repository.VerifyRepository", "forceLogout exception", error);
                return;
            }
            case 13: {
                Throwable error = (Throwable) o;
                Log.e("com.calvenia.core.utils.CommonUtil", error.getLocalizedMessage(), error);
                return;
            }
            case 20: {
                // Receives a Disposable, as a subscription callback does, and shows the shared
                // loading indicator; nothing in this case hides it again.
                Disposable disposable = (Disposable) o;
                CentralHub.getInstance(ILoading.class).show();
                return;
            }
            case 21: {
                Throwable error = (Throwable) o;
                // An UndeliverableException only wraps the real failure, so its cause is what gets
                // logged through ILogger. Any other throwable goes to logcat with its own message.
                if (error instanceof UndeliverableException) {
                    Throwable cause = error.getCause();
                    CentralHub.getInstance(ILogger.class).errorWithException("com.calvenia.vpn.VPNProvider", "Undeliverable exception received", cause);
                    return;
                }

                Log.e("com.calvenia.core.utils.CommonUtil", error.getLocalizedMessage(), error);
                return;
            }
            case 23: {
                Optional optional = (Optional) o;
                // This startup sequence may run more than once. The message and pop message
                // managers guard their setup with an initialized flag, while the rule managers are
                // created on first use and refreshed on every run.
                CommonRepository.getInstance();
                MessageManager messageManager = MessageManager.getInstance();
                // The flag is set before registering, so a later run skips both onLogin and event
                // bus registration. When VerifyRepository is already initialized, onLogin(null) is
                // called at once, and then the manager registers on its event bus.
                if (!messageManager.initialized) {
                    messageManager.initialized = true;
                    if (VerifyRepository.getInstance().initialized) {
                        messageManager.onLogin(null);
                    }

                    VerifyRepository.getInstance().getEventBus().register(messageManager);
                }

                NoticesManager.getInstance().start();
                ServersManager.getInstance().init();
                AccountManager.getInstance().start();
                // Each rule manager singleton is created lazily, with its own class name as the
                // constructor argument, and then refreshed.
                if (InRuleManager.instance == null) {
                    InRuleManager.instance = new InRuleManager("com.calvenia.datacenter.manager.rule.download.InRuleManager");
                }
                InRuleManager.instance.refresh();
                if (OutRuleManager.instance == null) {
                    OutRuleManager.instance = new OutRuleManager("com.calvenia.datacenter.manager.rule.download.OutRuleManager");
                }
                OutRuleManager.instance.refresh();
                if (GlobalRuleManager.instance == null) {
                    GlobalRuleManager.instance = new GlobalRuleManager("com.calvenia.datacenter.manager.rule.download.GlobalRuleManager");
                }
                GlobalRuleManager.instance.refresh();
                if (BlackInRuleManager.instance == null) {
                    BlackInRuleManager.instance = new BlackInRuleManager("com.calvenia.datacenter.manager.rule.download.black.BlackInRuleManager");
                }
                BlackInRuleManager.instance.refresh();
                if (BlackOutRuleManager.instance == null) {
                    BlackOutRuleManager.instance = new BlackOutRuleManager("com.calvenia.datacenter.manager.rule.download.black.BlackOutRuleManager");
                }
                BlackOutRuleManager.instance.refresh();
                if (BlackGlobalRuleManager.instance == null) {
                    BlackGlobalRuleManager.instance = new BlackGlobalRuleManager("com.calvenia.datacenter.manager.rule.download.black.BlackGlobalRuleManager");
                }
                BlackGlobalRuleManager.instance.refresh();
                LotteryManager.getInstance().start();
                PopMessagesManager popMessagesManager = PopMessagesManager.getInstance();
                if (!popMessagesManager.initialized) {
                    popMessagesManager.initialized = true;
                    List popMessages = PopMessagesProxy.getInstance().messages;
                    // Indexes the stored pop messages by message id, sizing the map to the list
                    // length. With duplicate ids, the later bean in the list replaces the earlier
                    // one.
                    HashMap messagesById = new HashMap<>(popMessages.size());
                    for (PopMessageBean bean : (List<PopMessageBean>) popMessages) {
                        messagesById.put(bean.getMessage().getId(), bean);
                    }

                    popMessagesManager.popMessageMap = messagesById;
                    if (VerifyRepository.getInstance().initialized) {
                        popMessagesManager.onLogin(null);
                    }

                    VerifyRepository.getInstance().getEventBus().register(popMessagesManager);
                }
                return;
            }
            default: {
                Optional optional = (Optional) o;
                // Marks MigrationImpl as initialized and completes every emitter queued in pending
                // with Optional.EMPTY.
                if (MigrationImpl.instance == null) {
                    MigrationImpl.instance = new MigrationImpl();
                }
                MigrationImpl migrationImpl = MigrationImpl.instance;
                migrationImpl.initialized = true;
                LinkedList pending;
                // Copies pending, clears it, and then iterates over the copy. Code that runs
                // inside onSuccess and touches pending therefore cannot disturb this loop, and
                // each waiting emitter is completed once.
                ArrayList waiting = new ArrayList<>(pending = migrationImpl.pending);
                pending.clear();
                for (Object emitter : waiting) {
                    ((SingleEmitter) emitter).onSuccess(Optional.EMPTY);
                }
                return;
            }
        }
    }

    /**
     * Maps one value to the next stage. Several cases return Singles meant for a flatMap, and the
     * rest return plain values. The declared GoogleIdTokenParsingException comes from parsing the
     * credential in case 14.
     */
    @Override
    public Object apply(Object o) throws GoogleIdTokenParsingException {
        switch(this.opcode){
            case 0: {
                // Opcodes 0, 2, 3, 4, 6, 7, 10 and 12 share one pattern. Each casts to the
                // matching login or register response, stores its token in SelfInfoProxy, and
                // returns Optional.EMPTY, so the next stage gets no payload.
                RegisterByDypnsBean bean = (RegisterByDypnsBean) o;
                SelfInfoProxy.getInstance().setToken(bean.getToken());
                return Optional.EMPTY;
            }
            case 1: {
                // Whatever Boolean arrives, this posts the guest login request with an empty
                // parameter map and decodes the reply as LoginByGuestV2Bean.
                Boolean value = (Boolean) o;
                HashMap params = new HashMap<>();
                HttpBuilder builder = new HttpBuilder("/api/user/passport/loginByGuestV2");
                builder.params = params;
                return builder.executeAs(LoginByGuestV2Bean.class);
            }
            case 2: {
                LoginByGuestV2Bean bean = (LoginByGuestV2Bean) o;
                SelfInfoProxy.getInstance().setToken(bean.getToken());
                return Optional.EMPTY;
            }
            case 3: {
                RegisterBean bean = (RegisterBean) o;
                SelfInfoProxy.getInstance().setToken(bean.getToken());
                return Optional.EMPTY;
            }
            case 4: {
                RegisterByPhoneBean bean = (RegisterByPhoneBean) o;
                SelfInfoProxy.getInstance().setToken(bean.getToken());
                return Optional.EMPTY;
            }
            case 6: {
                LoginByAccountBean bean = (LoginByAccountBean) o;
                SelfInfoProxy.getInstance().setToken(bean.getToken());
                return Optional.EMPTY;
            }
            case 7: {
                LoginByDypnsBean bean = (LoginByDypnsBean) o;
                SelfInfoProxy.getInstance().setToken(bean.getToken());
                return Optional.EMPTY;
            }
            case 8: {
                // Returns Optional.EMPTY for any throwable. Used as an error mapper, it turns a
                // failure into the same empty value that a success yields.
                Throwable error = (Throwable) o;
                return Optional.EMPTY;
            }
            case 9: {
                Optional optional = (Optional) o;
                // For a non-empty module list, this starts from Single.just(Optional.EMPTY) and
                // zips in one more such Single per further module, with DataCenterRxHandler(19) as
                // the combiner. Three modules give two zips. A null or empty list yields a single
                // Optional.EMPTY.
                Single result = null;
                List<BaseModule> modules = DataCenter.getInstance().modules;
                if (modules != null && !modules.isEmpty()) {
                    for (BaseModule module : modules) {
                        if (result == null) {
                            result = Single.just(Optional.EMPTY);
                        } else {
                            result = Single.zip(result, Single.just(Optional.EMPTY), new DataCenterRxHandler(19));
                        }
                    }
                } else {
                    result = Single.just(Optional.EMPTY);
                }
                return result;
            }
            case 10: {
                LoginByGoogleBean bean = (LoginByGoogleBean) o;
                SelfInfoProxy.getInstance().setToken(bean.getToken());
                return Optional.EMPTY;
            }
            case 12: {
                LoginByPhoneCodeBean bean = (LoginByPhoneCodeBean) o;
                SelfInfoProxy.getInstance().setToken(bean.getToken());
                return Optional.EMPTY;
            }
            case 14: {
                // Only a CustomCredential whose type is the Google ID token type is accepted. Any
                // other credential yields an error Single rather than a thrown exception.
                Credential credential = ((GetCredentialResponse) o).getCredential();
                Single result;
                if (credential instanceof CustomCredential
                        && credential.getType().equals("com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL")) {
                    // createFrom can throw GoogleIdTokenParsingException, which propagates out of
                    // apply. The ID token becomes a GoogleAuthCredential with a null second
                    // argument. It is wrapped in ToastErrorConsumer steps 25 and 27 inside a
                    // SingleCreate subscribed on the main thread, and the resulting AuthResult is
                    // flatMapped by opcode 15.
                    String idToken = GoogleIdTokenCredential.Companion.createFrom(credential.getData()).getIdToken();
                    GoogleAuthCredential authCredential = new GoogleAuthCredential(idToken, null);
                    ToastErrorConsumer signIn = new ToastErrorConsumer(authCredential, 25);
                    Scheduler scheduler = AndroidSchedulers.mainThread();
                    ToastErrorConsumer onSubscribe = new ToastErrorConsumer(signIn, 27);
                    Single subscribed = new SingleCreate(onSubscribe).subscribeOn(scheduler);
                    DispatchHandler userMapper = new DispatchHandler(15);
                    result = new SingleFlatMap(subscribed, userMapper);
                } else {
                    result = Single.error(new Exception("Received an invalid credential type"));
                }
                return result;
            }
            case 15: {
                FirebaseUser user = ((AuthResult) o).getUser();
                Single result;
                // An AuthResult without a user becomes an error Single. Otherwise the user is
                // wrapped in ToastErrorConsumer steps 26 and 27, and the resulting GetTokenResult
                // is mapped by opcode 16.
                if (user == null) {
                    result = Single.error(new Exception("Get user from AuthResult null"));
                } else {
                    ToastErrorConsumer getToken = new ToastErrorConsumer(user, 26);
                    ToastErrorConsumer onSubscribe = new ToastErrorConsumer(getToken, 27);
                    SingleCreate create = new SingleCreate(onSubscribe);
                    DispatchHandler tokenMapper = new DispatchHandler(16);
                    result = new SingleMap(create, tokenMapper);
                }
                return result;
            }
            case 16:
                // The last step of the Google chain returns the token string held by the
                // GetTokenResult.
                return ((GetTokenResult) o).getToken();
            case 24:
                // Imports login data migrated from the package named on the clipboard.
                if ((Boolean) o) {
                    // Nothing is read when the flag is false or the clipboard holds no package
                    // name. Every path through this case returns Optional.EMPTY.
                    String packageName = ClipboardUtil.readPackageName();
                    if (!TextUtils.isEmpty(packageName)) {
                        Context context = Utils.getApp();
                        // First queries the data path of the provider named after the package plus
                        // .migrationdataprovider, passing an encrypted fixed key as the only
                        // selection argument. The cursor is closed on every branch. json stays
                        // null when the key cannot be encrypted, no row comes back, the data
                        // column is missing or the value is empty.
                        Uri dataUri = Uri.parse("content://" + androidx.activity.ClickAndStringHelpers.concat(packageName, ".migrationdataprovider") + "/data");
                        String dataKey = MigrationCryptoUtil.encryptToBase64("zn@9=5TPT!>X]+,n");
                        String json = null;
                        if (dataKey != null) {
                            Cursor cursor = context.getContentResolver().query(dataUri, null, null, new String[]{dataKey}, null);
                            if (cursor != null) {
                                if (cursor.moveToFirst()) {
                                    int columnIndex = cursor.getColumnIndex("data");
                                    if (columnIndex < 0) {
                                        cursor.close();
                                    } else {
                                        String encrypted = cursor.getString(columnIndex);
                                        cursor.close();
                                        if (!TextUtils.isEmpty(encrypted)) {
                                            json = MigrationCryptoUtil.decryptFromBase64(encrypted);
                                        }
                                    }
                                } else {
                                    cursor.close();
                                }
                            }
                        }

                        // Parsed data has its token passed to applyInviteCode, its guid stored as
                        // the device id, and its auto guest login flag copied, with AppInfo saved
                        // only when that flag changes. Success clears the clipboard package name
                        // and returns. An empty json, null data or any exception, even after some
                        // fields were applied, breaks out to the token fallback below.
                        migrateData: {
                            if (!TextUtils.isEmpty(json)) {
                                try {
                                    MigrationData data = new Gson().fromJson(json, new TypeToken<MigrationData>() {
                                    });
                                    if (data == null) {
                                        break migrateData;
                                    }

                                    String migratedToken = data.getToken();
                                    if (!TextUtils.isEmpty(migratedToken)) {
                                        SelfRepository.getInstance().applyInviteCode(migratedToken);
                                    }

                                    String guid = data.getGuid();
                                    if (!TextUtils.isEmpty(guid)) {
                                        CentralHub.getInstance(IDeviceId.class).saveDeviceId(guid);
                                    }

                                    boolean hasAutoGuestLoggedIn = data.isHasAutoGuestLoggedIn();
                                    VerifyRepository.getInstance();
                                    AppProxy appProxy = AppProxy.getInstance();
                                    AppInfo appInfo = appProxy.appInfo;
                                    if (appInfo.isHasAutoGuestLoggedIn() != hasAutoGuestLoggedIn) {
                                        appInfo.setHasAutoGuestLoggedIn(hasAutoGuestLoggedIn);
                                        appProxy.saveAppInfo();
                                    }
                                } catch (Exception e) {
                                    break migrateData;
                                }

                                ClipboardUtil.clearPackageName();
                                return Optional.EMPTY;
                            }
                        }

                        // The fallback reads the token path and token column of the same provider,
                        // with the same key handling and cursor closing as above.
                        Context tokenContext = Utils.getApp();
                        Uri tokenUri = Uri.parse("content://" + androidx.activity.ClickAndStringHelpers.concat(packageName, ".migrationdataprovider") + "/token");
                        String tokenKey = MigrationCryptoUtil.encryptToBase64("zn@9=5TPT!>X]+,n");
                        String token = null;
                        if (tokenKey != null) {
                            Cursor cursor = tokenContext.getContentResolver().query(tokenUri, null, null, new String[]{tokenKey}, null);
                            if (cursor != null) {
                                if (!cursor.moveToFirst()) {
                                    cursor.close();
                                } else {
                                    int columnIndex = cursor.getColumnIndex("token");
                                    if (columnIndex < 0) {
                                        cursor.close();
                                    } else {
                                        String encrypted = cursor.getString(columnIndex);
                                        cursor.close();
                                        if (!TextUtils.isEmpty(encrypted)) {
                                            token = MigrationCryptoUtil.decryptFromBase64(encrypted);
                                        }
                                    }
                                }
                            }
                        }

                        // The clipboard package name is cleared only when applyInviteCode accepts
                        // the token; otherwise it stays in place for a later attempt.
                        boolean applied;
                        if (TextUtils.isEmpty(token)) {
                            applied = false;
                        } else {
                            applied = SelfRepository.getInstance().applyInviteCode(token);
                        }
                        if (applied) {
                            ClipboardUtil.clearPackageName();
                        }
                    }
                }
                return Optional.EMPTY;
            default: {
                // The input is a file path, and the upload name is built as time_userId_random.
                // Time is yyyyMMddHHmmss in the app language, userId is unknown when no user info
                // is cached, and random runs from 0 to 9999. For example, user 42 with random 7
                // gives <time>_42_7.
                String filePath = (String) o;
                LoggerImpl loggerImpl = LoggerImpl.instance;
                String time = new SimpleDateFormat("yyyyMMddHHmmss", LanguageUtils.getAppContextLanguage()).format(new Date());
                SelfRepository.getInstance();
                InfoBean info = SelfInfoProxy.getInstance().info;
                int random = (int) (Math.random() * 10000.0);
                String uploadName = androidx.activity.ClickAndStringHelpers.builderOf(time, "_")
                        .append(info == null ? "unknown" : (Object) Long.valueOf(info.getUser_id())).append("_")
                        .append(random).toString();
                CommonRepository repository = CommonRepository.getInstance();
                File file = new File(filePath);
                // Uses the cached API config when present and fetches it otherwise. Either way the
                // config is observed on the main thread and flatMapped into CallbackDispatcher
                // opcode 3 along with the file and the name.
                ConfigBean config = ApiConfigProxy.getInstance().config;
                Single configSingle = (config == null ? CommonRepository.getConfig() : Single.just(config))
                        .observeOn(AndroidSchedulers.mainThread());
                CallbackDispatcher upload = new CallbackDispatcher(3, file, uploadName, null);
                return new SingleFlatMap(configSingle, upload);
            }
        }
    }

    /**
     * Opcodes 22 and 26 signal exactly one success or error per call. The default branch hands the
     * emitter to PermissionDialogConsumer instead.
     */
    @Override
    public void subscribe(SingleEmitter singleEmitter) throws IOException {
        switch(this.opcode){
            case 22: {
                // The install root is filesDir/app/install, with an empty base when filesDir is
                // null. It is computed once and kept in PathUtil.rootPath.
                if (TextUtils.isEmpty(PathUtil.rootPath)) {
                    File filesDir = Utils.getApp().getFilesDir();
                    PathUtil.rootPath = PathUtils.join(filesDir == null ? "" : filesDir.getAbsolutePath(), "app/install");
                }

                // The old install directory is removed before copying. If the deletion fails, the
                // Single errors and no assets are copied.
                if (!FileUtils.delete(FileUtils.getFileByPath(PathUtil.rootPath))) {
                    singleEmitter.onError(new Exception("remove old install files failed"));
                } else {
                    // An empty or missing app/install asset folder still succeeds with TRUE,
                    // leaving the root removed and nothing copied. The check below recomputes
                    // rootPath only if it is still empty.
                    String[] assets = Utils.getApp().getAssets().list("app/install");
                    if (assets != null && assets.length > 0) {
                        if (TextUtils.isEmpty(PathUtil.rootPath)) {
                            File filesDir = Utils.getApp().getFilesDir();
                            String filesPath;
                            if (filesDir != null) {
                                filesPath = filesDir.getAbsolutePath();
                            } else {
                                filesPath = "";
                            }

                            PathUtil.rootPath = PathUtils.join(filesPath, "app/install");
                        }

                        if (!ResourceUtils.copyFileFromAssets("app/install", PathUtil.rootPath)) {
                            singleEmitter.onError(new Exception("copyFileFromAssets failed"));
                            return;
                        }
                    }

                    singleEmitter.onSuccess(Boolean.TRUE);
                }
                return;
            }
            case 26: {
                LoggerImpl loggerImpl = LoggerImpl.instance;
                // With no recent log files, the Single fails with an ApiException. Otherwise one
                // more File, built from Clash.d, joins the list before zipping.
                ArrayList<File> logFiles = LogUtil.getRecentLogFiles();
                if (logFiles.isEmpty()) {
                    singleEmitter.onError(new ApiException("Log file not found.", 0, null));
                    return;
                }

                logFiles.add(new File(Clash.d));
                // The zip is named time-random-index, with time as yyyyMMddHHmm, random from 0 to
                // 9999 and index from the shared LoggerImpl counter. Two requests in the same
                // minute with the same random still get distinct names; random 42 and index 3 give
                // <time>-42-3.zip.
                String time = new SimpleDateFormat("yyyyMMddHHmm", LanguageUtils.getAppContextLanguage()).format(new Date());
                int random = (int) (Math.random() * 10000.0);
                int index = LoggerImpl.counter.getAndIncrement();
                String cachePath;
                File externalCacheDir;
                // The external cache is used only when storage is mounted and the directory is
                // non-null. The internal cache comes next, and an empty base path comes last.
                if ("mounted".equals(Environment.getExternalStorageState())
                        && (externalCacheDir = Utils.getApp().getExternalCacheDir()) != null) {
                    cachePath = externalCacheDir.getAbsolutePath();
                } else {
                    cachePath = "";
                }

                if (TextUtils.isEmpty(cachePath)) {
                    File cacheDir = Utils.getApp().getCacheDir();
                    if (cacheDir != null) {
                        cachePath = cacheDir.getAbsolutePath();
                    } else {
                        cachePath = "";
                    }
                }

                String zipPath = PathUtils.join(cachePath,
                        String.format(Locale.getDefault(), "%s-%d-%d.zip", time, Integer.valueOf(random),
                                Integer.valueOf(index)));
                // Any existing file at the path is deleted first. If the file cannot be created,
                // the Single fails before any zipping.
                if (FileUtils.createFileByDeleteOldFile(FileUtils.getFileByPath(zipPath))) {
                    try (ZipOutputStream zipStream = new ZipOutputStream(FileStreamCompat.openOutputStream(zipPath))) {
                        // system.txt, holding the device info in UTF-8, is always the first entry.
                        // One entry per log file follows, named after the file and copied in
                        // 8192-byte chunks.
                        zipStream.putNextEntry(new ZipEntry("system.txt"));
                        zipStream.write(LoggerImpl.getDeviceInfo().getBytes(StandardCharsets.UTF_8));
                        zipStream.closeEntry();
                        for (File logFile : logFiles) {
                            try (InputStream input = new BufferedInputStream(FileStreamCompat.openInputStream(logFile))) {
                                // Two log files with the same name make putNextEntry throw a
                                // ZipException. That is an IOException, so it reaches the catch
                                // below like any read failure, and the inner try still closes the
                                // input.
                                zipStream.putNextEntry(new ZipEntry(logFile.getName()));
                                byte[] buffer = new byte[8192];
                                while (true) {
                                    int read = input.read(buffer, 0, 8192);
                                    if (read == -1) {
                                        break;
                                    }
                                    zipStream.write(buffer, 0, read);
                                }
                                zipStream.closeEntry();
                            }
                        }
                        // finish writes the zip's central directory. An IOException anywhere
                        // reports one error and skips onSuccess.
                        zipStream.finish();
                    } catch (IOException e) {
                        singleEmitter.onError(new ApiException("Zip log files failed.", 0, null));
                        return;
                    }
                } else {
                    singleEmitter.onError(new ApiException("Create zip file failed.", 0, null));
                    return;
                }

                // The zip path is emitted only after try-with-resources has closed the stream.
                singleEmitter.onSuccess(zipPath);
                return;
            }
            default:
                // Passes this emitter to PermissionDialogConsumer, which runs once an activity is
                // ready.
                ActivityUtil.runWhenActivityReady(new PermissionDialogConsumer(singleEmitter));
        }

    }
}
