package com.rentaVel.customLauncher;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.microsoft.intune.mam.client.app.MAMComponents;
import com.rentaVel.customLauncher.data.AppDataManager;
import com.rentaVel.customLauncher.data.local.db.AppDatabase;

import info.guardianproject.iocipher.VirtualFileSystem;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import timber.log.Timber;

/**
 * The host's part around each test: Robolectric keeps one class loader for many tests, where
 * Android starts a fresh process, so after each test the process-wide singletons are cleared and
 * the next test's app starts as after a process start. Also waits for work that the app hands to
 * worker threads and the main looper.
 */
public class AppHost extends ExternalResource {

    public SimplifierApplication app() {
        return (SimplifierApplication) RuntimeEnvironment.getApplication();
    }

    public AppDataManager manager() {
        return app().getManager();
    }

    /**
     * Runs the main looper until the condition holds; fails after ten seconds.
     */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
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

    @Override
    protected void after() {
        shadowOf(Looper.getMainLooper()).idle();
        Timber.uprootAll();
        if (VirtualFileSystem.get().isMounted()) VirtualFileSystem.get().unmount();
        AppDatabase database = (AppDatabase) getStatic(AppDatabase.class, "instance");
        if (database != null) database.close();
        for (Class<?> type : new Class<?>[]{AppDatabase.class, AppDataManager.class, ViewModelProviderFactory.class,
                unnamed.PushMessageHandler.class}) {
            setStatic(type, "instance", null);
        }
        ((Map<?, ?>) getStatic(MAMComponents.class, "COMPONENTS")).clear();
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
