package com.calvenia.vpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.calvenia.vpn.service.ConfigProviderImpl;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.github.kr328.clash.remote.Remote;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import stub.backend.BackendServer;

/**
 * Runs the app under Robolectric as a device does: the manifest's providers before
 * Application.onCreate, the launcher activity the manifest names, every activity it starts, the
 * main looper, against the backend stand-in (stubs/server) on a free port of this machine.
 */
public final class AppDriver {
    public static BackendServer server;

    /** The manifest's Application; its providers are created first, as on a device. */
    public static class DeviceOrderApp extends VPNApplication {
        @Override
        public void onCreate() {
            try {
                // the stand-in's buy-VIP promotion (activity 6) pops over Home for every user without
                // VIP time, queued before the app's other dialogs: the tests' servers start without it
                System.setProperty("backend.activities", "7");
                if (server == null) {
                    server = BackendServer.start(0);
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty(ConfigProviderImpl.BACKEND_PROPERTY, server.baseUrl());
            // work that an earlier run left on the background threads ends with it
            io.reactivex.schedulers.Schedulers.shutdown();
            io.reactivex.schedulers.Schedulers.start();
            resetSingletons();
            // paths that an earlier run computed from its own files dir
            com.calvenia.core.utils.PathUtil.rootPath = null;
            com.calvenia.core.utils.PathUtil.tempPath = null;
            com.calvenia.core.utils.PathUtil.dataPath = null;
            com.calvenia.core.utils.PathUtil.crashLockPath = null;
            // the engine stand-in's observers are those of the singletons just dropped
            Remote.g.clear();
            Remote.e.c.clear();
            Thread.UncaughtExceptionHandler jvmHandler = Thread.getDefaultUncaughtExceptionHandler();
            createProviders(this);
            // VPNProvider's crash handler ends the process: the test JVM keeps its own handler
            Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
            super.onCreate();
        }
    }

    /** The providers of the manifest in this process, by initOrder then manifest order. */
    static void createProviders(Application app) {
        try {
            ProviderInfo[] declared = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers;
            List<ProviderInfo> providers = new ArrayList<>(Arrays.asList(declared));
            providers.sort((a, b) -> Integer.compare(b.initOrder, a.initOrder));
            for (ProviderInfo p : providers) {
                if (p.processName != null && !p.processName.equals(app.getApplicationInfo().processName != null ? app.getApplicationInfo().processName : app.getPackageName())) continue;
                Robolectric.buildContentProvider(app.getClassLoader().loadClass(p.name).asSubclass(ContentProvider.class)).create(p);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A fresh install: the app's singletons (public static fields of their own class) that an
     * earlier run left in this sandbox are dropped.
     */
    static void resetSingletons() {
        ClassLoader loader = AppDriver.class.getClassLoader();
        try {
            Field theUnsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            sun.misc.Unsafe unsafe = (sun.misc.Unsafe) theUnsafe.get(null);
            Path root = Paths.get(loader.getResource("com/calvenia/vpn/VPNProvider.class").toURI()).getParent().getParent().getParent();
            try (Stream<Path> files = Files.walk(root.resolve("calvenia"))) {
                for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                    String name = root.getParent().relativize(f).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
                    try {
                        Class<?> cls = Class.forName(name, false, loader);
                        if (unsafe.shouldBeInitialized(cls)) continue; // not initialized: nothing kept
                        for (Field field : cls.getDeclaredFields()) {
                            int m = field.getModifiers();
                            if (Modifier.isStatic(m) && !Modifier.isFinal(m) && field.getType() == field.getDeclaringClass()) {
                                field.setAccessible(true);
                                field.set(null, null);
                            }
                        }
                    } catch (Throwable ignored) {
                        // a class that cannot load here holds no state
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public final Application app = RuntimeEnvironment.getApplication();
    public final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    public final File shotDir;
    private int shots;

    public AppDriver(File shotDir) {
        this.shotDir = shotDir;
    }

    /** Starts the activity that the manifest names for MAIN/LAUNCHER. */
    public Activity launch() {
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    private Activity start(Intent intent) {
        try {
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                for (ActivityController<? extends Activity> c : screens) {
                    if (!c.get().isDestroyed()) c.pause().stop().destroy();
                }
            }
            int reuse = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
            for (int i = screens.size() - 1; (intent.getFlags() & reuse) == reuse && i >= 0; i--) {
                ActivityController<? extends Activity> c = screens.get(i);
                if (c.get().isFinishing() || !c.get().getClass().getName().equals(intent.getComponent().getClassName())) continue;
                // as on a device: the screens above it close, and it comes back with the intent
                for (ActivityController<? extends Activity> above : screens.subList(i + 1, screens.size())) {
                    if (!above.get().isDestroyed()) above.pause().stop().destroy();
                }
                Lifecycle.State state = ((LifecycleOwner) c.get()).getLifecycle().getCurrentState();
                if (!state.isAtLeast(Lifecycle.State.STARTED)) c.restart();
                c.newIntent(intent);
                if (!state.isAtLeast(Lifecycle.State.RESUMED)) c.resume();
                screens.remove(i);
                screens.add(c);
                return c.get();
            }
            Class<? extends Activity> cls = app.getClassLoader().loadClass(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            screens.add(controller);
            shoot(controller.get().getWindow().getDecorView(), cls.getSimpleName());
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public Activity top() {
        return screens.isEmpty() ? null : screens.get(screens.size() - 1).get();
    }

    /**
     * Runs the main looper, lets the background threads answer and starts the activities that get
     * started, until done holds or the time is up.
     */
    public boolean runUntil(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        Dialog shown = null;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                start(next);
                continue;
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog != shown && dialog.isShowing()) {
                shown = dialog;
                shoot(dialog.getWindow().getDecorView(), "dialog");
            }
            if (done.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    /** The white dialog on top while it shows, else null. */
    public static CommonWhiteDialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof CommonWhiteDialog && d.isShowing() ? (CommonWhiteDialog) d : null;
    }

    /** Whether the dialog on top shows this text resource as its content or its confirm button. */
    public static boolean showing(int textRes) {
        CommonWhiteDialog d = dialog();
        if (d == null) return false;
        String text = d.getContext().getString(textRes);
        return text.equals(String.valueOf(d.contentView.getText())) || text.equals(String.valueOf(d.confirmButton.getText()));
    }

    /** Saves a screenshot of the top activity. */
    public void shootTop(String name) {
        shoot(top().getWindow().getDecorView(), name);
    }

    private void shoot(View view, String name) {
        if (shotDir == null) return;
        shadowOf(Looper.getMainLooper()).idle();
        if (view.getWidth() == 0 || view.getHeight() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        shotDir.mkdirs();
        File png = new File(shotDir, String.format("%02d-%s.png", ++shots, name));
        try (OutputStream os = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.out.println("[AppStart] screen " + png);
    }
}
