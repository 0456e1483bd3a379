package com.calvenia.vpn.ui.login;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.aerofleck.odyssey.R;
import com.calvenia.datacenter.proxy.AppProxy;
import com.calvenia.vpn.AppDriver;
import com.calvenia.vpn.ui.main.MainActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** A user on the account screens of the app, against the backend stand-in. */
public final class AccountFlow {
    public final AppDriver driver = new AppDriver(null);

    /** Home after a fresh install; without guest the one automatic guest login was used before. */
    public MainActivity home(boolean guest) throws InterruptedException {
        if (!guest) {
            AppProxy.getInstance().appInfo.setHasAutoGuestLoggedIn(true);
            AppProxy.getInstance().saveAppInfo();
        }
        driver.launch();
        assertTrue(driver.runUntil(() -> {
            if (AppDriver.showing(R.string.app_common_agree) || AppDriver.showing(R.string.app_splash_statement_confirm)) {
                AppDriver.dialog().confirmButton.performClick();
            }
            return driver.top() instanceof MainActivity;
        }, 60_000));
        return (MainActivity) driver.top();
    }

    /** The login screen, opened by the login text of Home while no one is logged in. */
    public LoginActivity login() throws InterruptedException {
        click(home(false).findViewById(R.id.tv_vip_login));
        return await(LoginActivity.class);
    }

    /** Logs in with an SMS code on the login screen; the countdown starts when the code is asked for. */
    public void phoneCodeLogin(LoginActivity login, String phone) throws InterruptedException {
        click(login.findViewById(R.id.tv_phone_code));
        type(login, R.id.et_phone, phone);
        View countdown = login.findViewById(R.id.ctv_code);
        click(countdown);
        until(() -> !countdown.isEnabled());
        type(login, R.id.et_code, AppDriver.server.lastCode(phone.replace(" ", "")));
        click(login.findViewById(R.id.btn_login));
        until(login::isFinishing);
    }

    public <T extends Activity> T await(Class<T> screen) throws InterruptedException {
        until(() -> screen.isInstance(driver.top()) && !driver.top().isFinishing());
        return screen.cast(driver.top());
    }

    public void until(BooleanSupplier done) throws InterruptedException {
        assertTrue(driver.runUntil(done, 20_000));
    }

    /** Waits for a toast with this text. */
    public void toast(String text) throws InterruptedException {
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Hands the result of a finished screen to the one that started it for a result. */
    public static void returnResult(Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Taps are throttled to one a second per view. */
    public static void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(view.performClick());
    }

    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** A plain call to the stand-in, as another device makes it; returns the reply's data. */
    public static JsonObject post(String path, String token, String... keyValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], StandardCharsets.UTF_8));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(AppDriver.server.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        if (token != null) c.setRequestProperty("authorization", token);
        try (OutputStream os = c.getOutputStream()) {
            os.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        JsonObject reply = JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        if (reply.get("ret").getAsInt() != 1) throw new IllegalStateException(reply.get("msg").getAsString());
        return reply.get("data").isJsonObject() ? reply.getAsJsonObject("data") : new JsonObject();
    }

    /** Registers an email account on another device; returns its login token. */
    public static String registerEmail(String email, String password) throws Exception {
        post("/api/base/emailCode", null, "email", email);
        return post("/api/user/passport/register", null, "email", email, "password", password,
                "verify_code", AppDriver.server.lastCode(email)).get("token").getAsString();
    }

    /** The invite code of a new account registered on another device (an address of its own). */
    public static String inviterCode() throws Exception {
        String email = "inviter" + System.nanoTime() + "@example.com";
        return post("/api/user/invite/info", registerEmail(email, "inviter1")).get("invite_code").getAsString();
    }
}
