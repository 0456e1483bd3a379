/*
 * Integration tests of the data center against a backend served on loopback: choice of API server
 * and config, server-config fallback, guest and email login and logout, the server list, rule and
 * file downloads, the HTTP interceptors, messages and notices, and the error codes in replies.
 * setUp starts a new server on a free port, points the config provider at it through a system
 * property, clears the data center's singletons, registers the services and runs initialize, then
 * subscribes this test to both repositories' event buses so login, logout and upgrade events
 * collect in events. The app's chains deliver on the main looper, so await, awaitError and waitFor
 * idle it until a result or condition arrives.
 */
package com.calvenia.datacenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IDownloader;
import com.calvenia.centralhub.services.IHttpHeader;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.centralhub.services.config.IConfigProvider;
import com.calvenia.centralhub.services.config.beans.ServerConfigBean;
import com.calvenia.datacenter.event.LoginEvent;
import com.calvenia.datacenter.event.LogoutEvent;
import com.calvenia.datacenter.event.NeedUpgradeEvent;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.HttpCryptoInterceptor;
import com.calvenia.datacenter.http.HttpLogInterceptor;
import com.calvenia.datacenter.http.HttpMethods;
import com.calvenia.datacenter.http.exceptions.ApiException;
import com.calvenia.datacenter.http.modules.Api;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.http.modules.base.hall.beans.NoticesV2Bean;
import com.calvenia.datacenter.http.modules.base.hall.beans.ServersBean;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.datacenter.manager.ApiServerManager;
import com.calvenia.datacenter.manager.MessageManager;
import com.calvenia.datacenter.manager.PopMessagesManager;
import com.calvenia.datacenter.manager.ServersManager;
import com.calvenia.datacenter.manager.notice.NoticesManager;
import com.calvenia.datacenter.manager.rule.download.InRuleManager;
import com.calvenia.datacenter.proxy.ApiConfigProxy;
import com.calvenia.datacenter.proxy.AppProxy;
import com.calvenia.datacenter.proxy.PopNoticeProxy;
import com.calvenia.datacenter.proxy.SelfInfoProxy;
import com.calvenia.datacenter.proxy.ServerConfigProxy;
import com.calvenia.datacenter.proxy.ServersProxy;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.datacenter.repository.LoginCallable;
import com.calvenia.datacenter.repository.RegisterFlow;
import com.calvenia.datacenter.repository.VerifyCallable;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.datacenter.services.download.db.DownloadDatabase;
import com.calvenia.datacenter.services.download.db.DownloadDatabaseHelper;
import com.calvenia.vpn.service.ConfigProviderImpl;
import com.tencent.mmkv.MMKV;

import io.reactivex.Single;
import io.reactivex.internal.operators.single.SingleSubscribeOn;
import io.reactivex.observers.TestObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Okio;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.backend.BackendServer;

/**
 * The data center as the app starts it (DataCenter.initialize) against the backend stand-in on
 * loopback. The test registers itself the services that the app's VPNProvider registers: the
 * app's own config provider, and a no-op logger and a header source in place of the app's.
 */
@RunWith(RobolectricTestRunner.class)
public class DataCenterTest {
    /**
     * Started in setUp and stopped in tearDown, so each test gets its own server.
     */
    private BackendServer server;
    /**
     * Events in arrival order; handlers run on the main looper, so they appear only while waitFor
     * idles it.
     */
    private final List<Object> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; baseUrl() then reports the one chosen.
        server = BackendServer.start(0);
        // The server's base URL reaches ConfigProviderImpl through this property, which is set
        // before the provider is made and registered.
        System.setProperty(ConfigProviderImpl.BACKEND_PROPERTY, server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        Utils.init(app);
        MMKV.initialize(app);
        // Runs before any registration and before initialize, so none of the singletons built
        // below come from an earlier test.
        dropSingletons();
        CentralHub.register(ILogger.class, Proxy.newProxyInstance(ILogger.class.getClassLoader(),
                new Class<?>[]{ILogger.class}, (p, m, a) -> null));
        CentralHub.register(IConfigProvider.class, new ConfigProviderImpl());
        // The header source puts machinecode = device-1 into DataCenter's header map and reports
        // success on the io scheduler.
        CentralHub.register(IHttpHeader.class, (IHttpHeader) () -> {
            DataCenter.getInstance().headers.put("machinecode", "device-1");
            return new SingleSubscribeOn<>(Single.just(Boolean.TRUE), Schedulers.io());
        });
        // One empty BaseModule subclass is the whole module list given to initialize.
        DataCenter.getInstance().initialize(Collections.singletonList(new BaseModule() {
        }));
        // Without these two registrations the @Subscribe methods below would not receive the
        // repositories' events.
        VerifyRepository.getInstance().getEventBus().register(this);
        CommonRepository.getInstance().getEventBus().register(this);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Posted to the main thread, so each event appears in events only after the main looper has
     * been idled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(LoginEvent e) {
        events.add(e);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent e) {
        events.add(e);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNeedUpgrade(NeedUpgradeEvent e) {
        events.add(e);
    }

    @Test
    public void startChoosesTheApiServerAndLoadsTheConfig() {
        // initialize has already set the loopback server as the base URL before any test body
        // runs.
        assertEquals(server.baseUrl(), HttpMethods.getInstance().baseUrl);
        ConfigBean config = (ConfigBean) await(CommonRepository.getConfig());
        assertEquals(server.baseUrl() + "/upload", config.getUpload_url());
        assertEquals(config.getUpload_url(), ApiConfigProxy.getInstance().config.getUpload_url());
        assertNotNull("server clock taken from the reply header", HttpMethods.getInstance().serverTimeOffset);
    }

    @Test
    public void serverConfigComesFromTheNextEndpointAndTurnsOnTheEncryptedApi() {
        String good = server.baseUrl() + "/config.json";
        // Entry 0 is port 9 on loopback, where the request fails, so the error handler requests
        // entry 1; the URL that answered is recorded in the app info.
        ServerConfigBean config = (ServerConfigBean) await(Api.requestAt(0, 1, Arrays.asList("http://127.0.0.1:9/config.json", good)));
        assertEquals(good, AppProxy.getInstance().appInfo.getLastSuccessServerConfigUrl());
        assertTrue(config.getData().isApiV2());
        // Installing this reply as the server config turns on the v2 API; the server holding a
        // code for the address shows it read the encrypted form.
        ServerConfigProxy.getInstance().serverConfig = config;
        await(CommonRepository.requestEmailCode("v2@b.cd"));
        assertNotNull("the /api/v2/ form reached the server decrypted", server.lastCode("v2@b.cd"));
    }

    @Test
    public void guestLoginRestoresTheSessionAndLogsOut() {
        VerifyRepository repository = VerifyRepository.getInstance();
        // VerifyCallable run with 2 logs in as a guest: a token is set, the info is a guest's and
        // the first event is a LoginEvent with code 7.
        await(repository.taskManager.submit(new VerifyCallable(repository, 2)));
        assertNotNull(SelfInfoProxy.getInstance().token);
        assertTrue(SelfInfoProxy.getInstance().info.isIs_guest());
        assertEquals(7, ((LoginEvent) events.get(0)).code);

        // With initialized and info cleared but the token kept, VerifyCallable run with 1 restores
        // the session from /api/user/info.
        repository.initialized = false;
        SelfInfoProxy.getInstance().info = null;
        await(repository.taskManager.submit(new VerifyCallable(repository, 1)));
        assertTrue("restored from /api/user/info", repository.initialized);
        assertNotNull(SelfInfoProxy.getInstance().info);

        // checkModules(0, true) logs out: the token is cleared, initialized is false and the
        // latest event is a LogoutEvent.
        await(repository.checkModules(0, true));
        assertNull(SelfInfoProxy.getInstance().token);
        assertFalse(repository.initialized);
        assertTrue(events.get(events.size() - 1) instanceof LogoutEvent);
    }

    @Test
    public void emailRegistrationThenPasswordLogin() {
        VerifyRepository repository = VerifyRepository.getInstance();
        await(CommonRepository.requestEmailCode("a@b.cd"));
        // The backend keeps the last code it issued for each address, so the test reads it
        // directly.
        String code = server.lastCode("a@b.cd");
        await(repository.taskManager.submit(new RegisterFlow(repository, "a@b.cd", "secret1", code, null, 1)));
        assertEquals("a@b.cd", SelfInfoProxy.getInstance().info.getEmail());

        // Logs out first so the password login that follows has to find the account just
        // registered.
        await(repository.checkModules(0, true));
        await(repository.taskManager.submit(new LoginCallable(repository, "a@b.cd", "secret1", 4)));
        assertTrue(repository.initialized);
        assertEquals("a@b.cd", SelfInfoProxy.getInstance().info.getEmail());
    }

    @Test
    public void serverListKeepsTheNodesProxyFields() {
        // loadServers runs in the background; the test waits until loadState reads 2 before
        // reading the list.
        ServersManager.getInstance().loadServers(false);
        waitFor(() -> ServersManager.getInstance().loadState == 2);
        ServersBean.NodeBean node = ServersProxy.getInstance().servers.getNodes().get(0);
        // The node's extras keep the proxy fields from the reply, here type socks5 and port 1080
        // as a Long.
        assertEquals("socks5", node.getExtras().get("type"));
        assertEquals(1080L, node.getExtras().get("port"));
    }

    @Test
    public void ruleFileIsDownloadedCheckedAndRecorded() throws Exception {
        // the bundled default differs from the served one, so the served file is fetched
        CentralHub.get(IConfigProvider.class).getLocalConfig().getRule().setIn("bundled");
        await(CommonRepository.getConfig());
        // The rule download is started by loading the config and finishes in the background; the
        // test waits for InRuleManager to hold a file path.
        waitFor(() -> InRuleManager.instance != null && InRuleManager.instance.currentValue != null);
        String path = InRuleManager.instance.currentValue;
        assertTrue(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8).startsWith("rules:"));
        DownloadDatabase db = (DownloadDatabase) DownloadDatabaseHelper.getInstance().database;
        // The download is recorded in the download database under its URL.
        assertNotNull(db.getRecordDao().findByUrl(server.baseUrl() + "/rules/in.yaml"));
    }

    @Test
    public void fileWhoseHashIsKnownIsFetchedAgainOnceItIsGone() {
        IDownloader downloader = CentralHub.getInstance(IDownloader.class);
        String first = server.baseUrl() + "/download/app.apk?mirror=1";
        // The first download has no hash; deleting the file afterwards leaves only the database
        // record with its sha256.
        assertTrue(new File((String) await(downloader.download(first, null, 4, null))).delete());
        DownloadDatabase db = (DownloadDatabase) DownloadDatabaseHelper.getInstance().database;
        String hash = db.getRecordDao().findByUrl(first).getSha256();
        // the same file from another address, asked for by its hash
        String path = (String) await(downloader.download(server.baseUrl() + "/download/app.apk?mirror=2", hash, 4, null));
        // Asked again by hash from another mirror URL, the downloader returns a path that exists,
        // so the gone file was fetched again.
        assertTrue(path, new File(path).exists());
    }

    @Test
    public void emptyReplyOfUnknownLengthStaysReadable() throws Exception {
        // No media type and length -1: the test expects an empty body of unknown length to come
        // back from decryptResponse as an empty string.
        Response reply = new Response.Builder().request(new Request.Builder().url(server.baseUrl()).build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(null, -1, Okio.buffer(Okio.source(new ByteArrayInputStream(new byte[0]))))).build();
        assertEquals("", HttpCryptoInterceptor.decryptResponse(reply).body().string());
    }

    @Test
    public void loggedReplyKeepsItsBytes() throws Exception {
        // These bytes are not valid UTF-8 (0x89 and 0xff cannot start a character), so any text
        // decoding of the body would change them.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', (byte) 0xff, 0};
        // The second interceptor answers without a network call, so HttpLogInterceptor sees a
        // reply with a binary image type.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new HttpLogInterceptor())
                .addInterceptor(chain -> new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                        .code(200).message("OK").body(ResponseBody.create(png, MediaType.get("image/png"))).build()).build();
        assertArrayEquals(png, client.newCall(new Request.Builder().url(server.baseUrl()).build()).execute().body().bytes());
    }

    @Test
    public void messagesAndNoticesReachTheirManagers() {
        VerifyRepository repository = VerifyRepository.getInstance();
        await(repository.taskManager.submit(new VerifyCallable(repository, 2)));
        // The message goes to the guest account just logged in; calling onLogin(null) starts both
        // managers, which are polled until the unread count is 1 and the pop list is loaded.
        server.sendMessage(SelfInfoProxy.getInstance().info.getAccount(), "Hi", "Hello", true);
        MessageManager.getInstance().onLogin(null);
        PopMessagesManager.getInstance().onLogin(null);
        waitFor(() -> MessageManager.getInstance().unreadCount == 1 && PopMessagesManager.getInstance().popList != null);
        assertEquals("Hi", PopMessagesManager.getInstance().popList.getMessages().get(0).getTitle());

        server.addNotice("Notice", "Body", true);
        NoticesManager.getInstance().start();
        waitFor(() -> NoticesManager.getInstance().notices != null);
        NoticesV2Bean.NoticeBean notice = NoticesManager.getInstance().notices.getNotices().get(0);
        assertFalse(NoticesManager.getInstance().isPopupShown(notice));
        // Nulling PopNoticeProxy.instance makes the next check read from storage, so a true result
        // shows the record was saved.
        NoticesManager.getInstance().recordPopup(notice);
        PopNoticeProxy.instance = null;
        assertTrue("kept for the next start", NoticesManager.getInstance().isPopupShown(notice));
    }

    @Test
    public void expiredTokenLogsTheUserOut() {
        // A token the server does not know: the reply becomes an ApiException with code 100, and
        // the session ends with a LogoutEvent of code 1 and no token.
        SelfInfoProxy.getInstance().setToken("stale");
        VerifyRepository.getInstance().initialized = true;
        ApiException e = (ApiException) awaitError(new HttpBuilder("/api/user/info").executeAs(InfoBean.class));
        assertEquals(100, e.code);
        waitFor(() -> !events.isEmpty());
        assertEquals(1, ((LogoutEvent) events.get(0)).code);
        assertNull(SelfInfoProxy.getInstance().token);
    }

    @Test
    public void upgradeReplyIsPostedAndKeepsTheSession() {
        // A published version above the app's makes /api/base/config reply with code 101, which
        // posts one NeedUpgradeEvent and keeps the token, unlike code 100.
        server.publishVersion(999999, "9.9", true);
        SelfInfoProxy.getInstance().setToken("kept");
        VerifyRepository.getInstance().initialized = true;
        ApiException e = (ApiException) awaitError(new HttpBuilder("/api/base/config").executeAs(ConfigBean.class));
        assertEquals(101, e.code);
        waitFor(() -> !events.isEmpty());
        assertEquals(999999, ((NeedUpgradeEvent) events.get(0)).androidInfo.getVersionCode());
        assertEquals(1, events.size());
        assertEquals("kept", SelfInfoProxy.getInstance().token);
    }

    @Test
    public void networkFailureMovesToTheNextApiServer() {
        String dead = "http://127.0.0.1:9";
        // The dead address is current and the live server is next in apiServers2; the first call
        // fails with -2 and the base URL then moves to the live server, where the same call
        // succeeds.
        ServerConfigProxy.getInstance().serverConfig.getData().setApiServers2(Arrays.asList(dead, server.baseUrl()));
        ApiServerManager.setApiServerUrl(dead);
        ApiException e = (ApiException) awaitError(new HttpBuilder("/api/base/config").executeAs(ConfigBean.class));
        assertEquals(-2, e.code);
        waitFor(() -> server.baseUrl().equals(HttpMethods.getInstance().baseUrl));
        assertNotNull(await(new HttpBuilder("/api/base/config").executeAs(ConfigBean.class)));
    }

    @Test
    public void replyThatIsNotJsonIsAFormatError() {
        // An absolute URL to a page that is not JSON gives an ApiException with code -3.
        ApiException e = (ApiException) awaitError(new HttpBuilder(server.baseUrl() + "/h5/page").executeAs(ConfigBean.class));
        assertEquals(-3, e.code);
    }

    /**
     * Subscribes, idles the main looper until a value or error arrives, fails the test on any
     * error and returns the first value.
     */
    private static Object await(Single single) {
        TestObserver observer = (TestObserver) single.test();
        waitFor(() -> observer.valueCount() > 0 || observer.errorCount() > 0);
        observer.assertNoErrors();
        return observer.values().get(0);
    }

    /**
     * Like await, but fails the test on any value and returns the first error.
     */
    private static Throwable awaitError(Single single) {
        TestObserver observer = (TestObserver) single.test();
        waitFor(() -> observer.valueCount() > 0 || observer.errorCount() > 0);
        observer.assertNoValues();
        return (Throwable) observer.errors().get(0);
    }

    /** Runs the main looper, where the app's chains observe, until the condition holds (10 s). */
    private static void waitFor(BooleanSupplier condition) {
        // A 10-second deadline; each round idles the main looper and sleeps 5 ms so work on
        // background threads can progress before the next check.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // One last idle runs whatever the final step posted to the main looper before the caller
        // reads state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A fresh start: singletons (static fields of their own type) left by an earlier test go. */
    private static void dropSingletons() throws Exception {
        // The root is the package directory that holds DataCenter.class; turning the resource URI
        // into a File needs the classes as files on disk, not in a jar.
        File root = new File(DataCenter.class.getResource("DataCenter.class").toURI()).getParentFile();
        List<File> files = new ArrayList<>();
        collect(root, files);
        for (File f : files) {
            // A path such as manager/ServersManager.class becomes
            // com.calvenia.datacenter.manager.ServersManager; nested classes keep their $ names.
            String name = "com.calvenia.datacenter." + root.toPath().relativize(f.toPath()).toString()
                    .replace(File.separatorChar, '.').replaceAll("\\.class$", "");
            Class<?> cls;
            try {
                // false loads the class without running its static initializers.
                cls = Class.forName(name, false, DataCenter.class.getClassLoader());
            } catch (Throwable ignored) {
                continue;
            }
            try {
                for (Field field : cls.getDeclaredFields()) {
                    int m = field.getModifiers();
                    // Only non-final static fields whose type is the class itself are cleared;
                    // other static state is left as it is.
                    if (Modifier.isStatic(m) && !Modifier.isFinal(m) && field.getType() == cls) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            } catch (Throwable ignored) {
                // a class that cannot load holds no state
            }
        }
    }

    /**
     * Walks the tree depth first, adding every .class file it finds.
     */
    private static void collect(File dir, List<File> out) {
        for (File f : dir.listFiles()) {
            if (f.isDirectory()) collect(f, out);
            else if (f.getName().endsWith(".class")) out.add(f);
        }
    }
}
