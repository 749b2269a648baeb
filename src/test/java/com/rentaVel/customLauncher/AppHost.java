package com.rentaVel.customLauncher;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ListView;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.honeywell.aidc.AidcManager;
import com.microsoft.intune.mam.client.app.MAMComponents;
import com.multidots.fingerprintauth.FingerPrintAuthHelper;
import com.rentaVel.customLauncher.data.AppDataManager;
import com.rentaVel.customLauncher.data.local.db.AppDatabase;
import com.rentaVel.customLauncher.ui.splash.SplashScreenActivity;

import info.guardianproject.iocipher.VirtualFileSystem;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystem;
import org.joda.time.DateTimeUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import standin.server.StandInServer;
import timber.log.Timber;

/**
 * The host's part around each test, what Android and the device do for the app:
 * <ul>
 * <li>a fresh process for each test: Robolectric keeps one class loader for many tests, so after
 * each test the process-wide singletons are cleared;</li>
 * <li>the stand-in server on loopback, on a copy of server-data/ (started on demand);</li>
 * <li>the content providers that the manifest declares, which Android creates for the app;</li>
 * <li>starting the activities that the app asks for, as the system would;</li>
 * <li>waiting for work that the app hands to worker threads and the main looper.</li>
 * </ul>
 */
public class AppHost extends ExternalResource {


    private StandInServer server;
    private File serverData;
    private int httpsPort;
    private int untrustedPort;
    private int httpPort;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    public SimplifierApplication app() {
        return (SimplifierApplication) RuntimeEnvironment.getApplication();
    }

    public AppDataManager manager() {
        return app().getManager();
    }

    /*
     * The stand-in server
     */

    public StandInServer server() {
        if (server == null) {
            try {
                serverData = Files.createTempDirectory("server-data").toFile();
                copy(new File("server-data").toPath(), serverData.toPath());
                server = new StandInServer(serverData, new File("target/tls"));
                httpsPort = server.startHttps(0);
                untrustedPort = server.startUntrustedHttps(0);
                httpPort = server.startHttp(0);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        return server;
    }

    /**
     * The address a user types to reach the server over HTTPS that the device trusts.
     */
    public String serverUrl() {
        server();
        return "https://127.0.0.1:" + httpsPort;
    }

    public String untrustedServerUrl() {
        server();
        return "https://127.0.0.1:" + untrustedPort;
    }

    public String httpServerUrl() {
        server();
        return "http://127.0.0.1:" + httpPort;
    }

    public File serverData() {
        server();
        return serverData;
    }

    public void stopServer() {
        try {
            if (server != null) server.shutdown();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /*
     * Activities
     */

    /**
     * Starts the app from its launcher, as Android does, and returns the screen that the splash
     * screen hands over to.
     */
    public AppCompatActivity startFromLauncher() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app(), SplashScreenActivity.class);
        launch(SplashScreenActivity.class, launcher);
        // The splash animation runs for a second before the splash screen moves on.
        idleFor(1500);
        return follow();
    }

    public <T extends Activity> T launch(Class<T> type, Intent intent) {
        destroyFinished();
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        controllers.add(controller);
        // An activity that finishes while it is created is destroyed without being started.
        if (controller.get().isFinishing()) {
            controller.destroy();
        } else {
            controller.start().postCreate(null).resume().visible();
        }
        idle();
        return controller.get();
    }

    /**
     * Android destroys the activities that finished; Robolectric leaves that to the host.
     */
    /**
     * The controller through which the host moves a started activity through its lifecycle.
     */
    public ActivityController<?> controller(Activity activity) {
        for (ActivityController<?> controller : controllers) {
            if (controller.get() == activity) return controller;
        }
        throw new AssertionError("not started by the host: " + activity);
    }

    public void destroyFinished() {
        for (ActivityController<?> controller : controllers) {
            Activity activity = controller.get();
            if (activity.isFinishing() && !activity.isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        idle();
    }

    /**
     * Starts the last activity that the app asked for, as the system would; earlier requests are
     * dropped.
     */
    @SuppressWarnings("unchecked")
    public <T extends AppCompatActivity> T follow() {
        Intent next = null;
        for (Intent intent; (intent = shadowOf(app()).getNextStartedActivity()) != null; ) {
            next = intent;
        }
        assertNotNull("the app started no activity", next);
        try {
            return (T) launch((Class<T>) Class.forName(next.getComponent().getClassName()), next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Waits until the app asks for an activity and returns the last it asked for, without
     * starting it.
     */
    public Intent awaitStartedActivity() {
        await("an activity started", () -> shadowOf(app()).peekNextStartedActivity() != null);
        return nextStartedActivity();
    }

    /**
     * The activity the app asked for last, without starting it.
     */
    public Intent nextStartedActivity() {
        Intent next = null;
        for (Intent intent; (intent = shadowOf(app()).getNextStartedActivity()) != null; ) {
            next = intent;
        }
        return next;
    }

    /**
     * Opens a link as the system does: the activity whose intent filter takes it starts.
     */
    public AppCompatActivity openLink(Uri link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = app().getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no activity takes " + link, target);
        intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        try {
            return (AppCompatActivity) launch(Class.forName(target.activityInfo.name).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The browser's part of a login with an identity provider: opens the page the app asked the
     * browser for, fills in the provider's form and returns the link the provider sends the
     * browser to.
     */
    public static Uri loginInBrowser(Uri page, String user, String password) throws IOException {
        OkHttpClient browser = new OkHttpClient.Builder().followRedirects(false).build();
        HttpUrl url = HttpUrl.get(page.toString());
        try (Response form = browser.newCall(new Request.Builder().url(url).build()).execute()) {
            assertTrue(form.body().string().contains("<form"));
        }
        RequestBody fields = new FormBody.Builder().add("username", user).add("password", password).build();
        try (Response sent = browser.newCall(new Request.Builder().url(url).post(fields).build()).execute()) {
            return Uri.parse(sent.header("Location"));
        }
    }

    /**
     * Presses a button of the dialog that shows last.
     */
    public static void pressDialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        }
        idle();
    }

    /**
     * Picks an item of the popup menu that shows, as the user taps it.
     */
    public static void choosePopupMenuItem(Context context, String id) {
        idle();
        try {
            Object windows = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            Field viewsField = windows.getClass().getDeclaredField("mViews");
            viewsField.setAccessible(true);
            List<?> roots = new ArrayList<>((List<?>) viewsField.get(windows));
            int itemId = com.rentaVel.customLauncher.utils.R.getId(context, id);
            for (int i = roots.size() - 1; i >= 0; i--) {
                ListView list = listIn((View) roots.get(i));
                if (list == null) continue;
                for (int position = 0; position < list.getAdapter().getCount(); position++) {
                    MenuItem item = (MenuItem) list.getAdapter().getItem(position);
                    if (item.getItemId() == itemId) {
                        list.performItemClick(null, position, itemId);
                        idle();
                        return;
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        fail("no menu item " + id + " shows");
    }

    /**
     * The ids of the items that the popup menu that shows offers.
     */
    public static List<Integer> popupMenuItems() {
        idle();
        try {
            Object windows = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            Field viewsField = windows.getClass().getDeclaredField("mViews");
            viewsField.setAccessible(true);
            List<?> roots = (List<?>) viewsField.get(windows);
            for (int i = roots.size() - 1; i >= 0; i--) {
                ListView list = listIn((View) roots.get(i));
                if (list == null) continue;
                List<Integer> ids = new ArrayList<>();
                for (int position = 0; position < list.getAdapter().getCount(); position++) {
                    ids.add(((MenuItem) list.getAdapter().getItem(position)).getItemId());
                }
                return ids;
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no popup menu shows");
    }

    private static ListView listIn(View view) {
        if (view instanceof ListView && ((ListView) view).getAdapter() != null
                && ((ListView) view).getAdapter().getCount() > 0 && ((ListView) view).getAdapter().getItem(0) instanceof MenuItem) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listIn(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Runs database work off the main thread, as Room demands, and returns its result.
     */
    public static <T> T offMainThread(Callable<T> work) {
        try {
            return Executors.newSingleThreadExecutor().submit(work).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static <T extends Fragment> T fragment(AppCompatActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        throw new AssertionError("no " + type.getSimpleName() + " in " + activity);
    }

    public static <T extends View> T view(View root, String id) {
        T view = root.findViewById(com.rentaVel.customLauncher.utils.R.getId(root.getContext(), id));
        assertNotNull("no view " + id, view);
        return view;
    }

    /*
     * Waiting
     */

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the clock run on, so that delayed work and animations come due. Requests already on
     * their way are answered first, as they are on a device within milliseconds: an answer that
     * landed minutes late would move the token's timers (the web socket stays open).
     */
    public static void idleFor(long millis) {
        AppDataManager manager = (AppDataManager) getStatic(AppDataManager.class, "instance");
        if (manager != null && manager.getRestRepository() != null) {
            await("requests on their way", () -> manager.getRestRepository().getOkHttpClient().dispatcher().runningCalls()
                    .stream().allMatch(call -> call.request().url().encodedPath().equals("/websocket")));
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /**
     * Runs the main looper until the condition holds; fails after ten seconds.
     */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * Observes the LiveData for the rest of the test and waits until it holds the expected value.
     */
    public static <T> void awaitValue(LiveData<T> liveData, T expected) {
        AtomicReference<T> last = new AtomicReference<>();
        Observer<T> observer = last::set;
        liveData.observeForever(observer);
        await("value " + expected + " (last " + last.get() + ")", () -> expected.equals(last.get()));
    }

    /*
     * A fresh process for the next test
     */

    /**
     * Joda-Time reads the JVM's clock, which on a device is the clock that Robolectric emulates;
     * so it is pointed there, and time passes for the app's dates as it does for its handlers.
     */
    @Override
    protected void before() throws Exception {
        DateTimeUtils.setCurrentMillisProvider(ShadowSystem::currentTimeMillis);
        PackageInfo info = app().getPackageManager().getPackageInfo(app().getPackageName(), PackageManager.GET_PROVIDERS);
        for (ProviderInfo provider : info.providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
        }
    }

    @Override
    protected void after() {
        DateTimeUtils.setCurrentMillisSystem();
        idle();
        for (ActivityController<?> controller : controllers) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished and destroyed by the app
            }
        }
        stopServer();
        Timber.uprootAll();
        if (VirtualFileSystem.get().isMounted()) VirtualFileSystem.get().unmount();
        AppDatabase database = (AppDatabase) getStatic(AppDatabase.class, "instance");
        if (database != null) {
            // A first open on a worker holds the helper and waits for Room's close lock, which
            // close() holds while it waits for the helper: the open is let finish first.
            database.getOpenHelper().getWritableDatabase();
            database.close();
        }
        for (Class<?> type : new Class<?>[]{AppDatabase.class, AppDataManager.class, ViewModelProviderFactory.class,
                unnamed.PushMessageHandler.class}) {
            setStatic(type, "instance", null);
        }
        ((Map<?, ?>) getStatic(MAMComponents.class, "COMPONENTS")).clear();
        ((Map<?, ?>) getStatic(AidcManager.class, "PENDING")).clear();
        setStatic(FingerPrintAuthHelper.class, "scanningHelper", null);
    }

    private static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) Files.createDirectories(target);
                else Files.copy(path, target);
            }
        }
    }

    private static Object getStatic(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
