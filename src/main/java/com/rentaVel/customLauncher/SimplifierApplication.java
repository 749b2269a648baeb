/*
 * Holds process-wide state for the launcher. At start-up it installs itself as the default
 * uncaught-exception handler, plants a Timber log tree, initialises Joda-Time, builds the
 * AppDataManager on a fixed thread pool and creates the singleton ViewModel factory from that
 * manager. A registered activity callback keeps a list of live activities. That list drives a
 * process-level Lifecycle (ON_START on the first activity, ON_STOP when none remain) and backs the
 * lookup and finish helpers. The log tree must exist before setLogTreeLevel runs, and
 * getAppContext returns null until onMAMCreate has run.
 */
package com.rentaVel.customLauncher;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.rentaVel.customLauncher.data.AppDataManager;
import com.rentaVel.customLauncher.data.model.UserSession;
import com.rentaVel.customLauncher.utils.Helper;
import com.rentaVel.customLauncher.utils.logging.LogTree;
import com.microsoft.intune.mam.client.app.MAMApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.danlew.android.joda.JodaTimeAndroid;

import timber.log.Timber;

public class SimplifierApplication extends MAMApplication implements LifecycleOwner, Thread.UncaughtExceptionHandler {

    /**
     * Exposed as the application's Lifecycle; events come from onMAMCreate (ON_CREATE), the
     * activity callback (ON_START and ON_STOP) and onTerminate (ON_DESTROY).
     */
    private final LifecycleRegistry mLifecycleRegistry = new LifecycleRegistry(this);
    private UserSession userSession;
    private LogTree logTree;
    private Timer logTimer;
    private Thread.UncaughtExceptionHandler previousHandler;

    /**
     * Static copy of the application context, set in onMAMCreate and read through getAppContext.
     */
    private static Context context;
    /**
     * True from construction until a caller clears it through setInitialStart; nothing in this
     * class resets it.
     */
    private boolean initialStart;

    // Sets the amount of time an idle thread will wait for a task before terminating
    private static final int KEEP_ALIVE_TIME = 1;
    // Sets the Time Unit to seconds
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;

    /**
     * Sizes the pool below and is read once, when the class loads.
     */
    private static int NUMBER_OF_CORES =
            Runtime.getRuntime().availableProcessors();

    // Instantiates the queue of Runnables as a LinkedBlockingQueue
    private final BlockingQueue<Runnable> workQueue =
            new LinkedBlockingQueue<>();

    /**
     * Core and maximum sizes are equal and the queue is unbounded, so the pool never grows past
     * one thread per core and extra tasks wait in workQueue. The keep-alive only applies to
     * threads above the core size, so with these values it has no effect. The pool is handed to
     * AppDataManager in onMAMCreate.
     */
    ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(
            // Initial pool size
            NUMBER_OF_CORES,
            // Max pool size
            NUMBER_OF_CORES,
            KEEP_ALIVE_TIME,
            KEEP_ALIVE_TIME_UNIT,
            workQueue);

    private AppDataManager manager;

    public SimplifierApplication() {
        initialStart = true;
    }

    @Override
    public void onMAMCreate() {
        super.onMAMCreate();
        // Until this assignment, getAppContext returns null.
        context = getApplicationContext();
        // Replaces the default handler for every thread. Exceptions that reach it are logged
        // through Timber and then passed to the previous handler.
        // A second onCreate (or an earlier instance in the same process) must not chain to itself.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof SimplifierApplication)) {
            // Kept so uncaughtException can delegate to it; it stays null if no handler was
            // installed, and then a crash kills the process instead.
            previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        Thread.setDefaultUncaughtExceptionHandler(this);

        // Plant a tree
        logTree = new LogTree(this);
        // Planted before the first Timber call below and before setLogTreeLevel, which
        // dereferences logTree.
        Timber.plant(logTree);

        Timber.d("onCreate");
        JodaTimeAndroid.init(this);
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        registerActivityLifecycleCallbacks(new SimpleActivityLifecycleCallback());

        // The returned manager is used for the persisted log level, the session restore and the
        // ViewModel factory that follow, so it must be created first.
        manager = AppDataManager.getInstance(this, threadPoolExecutor);
        setLogTreeLevel(manager.getPersistedNativeLogLevel());

        manager.restoreUserSession();
        manager.deleteNotRequiredSettings();

        // Initialize the ViewModel factory
        createInstances(manager);

        enableDebugOptions();
    }

    private void createInstances(@NonNull AppDataManager manager) {
        ViewModelProviderFactory.newInstance(this, manager);
    }

    @Override
    public void onTerminate() {
        Timber.w("onTerminate");
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        Timber.wtf("onLowMemory!");
        Timber.w(Helper.getMemoryInfo(this));
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        Timber.w("onTrimMemory: %s", Helper.getTrimMemoryType(level));
        super.onTrimMemory(level);
    }

    @Override
    public Lifecycle getLifecycle() {
        return mLifecycleRegistry;
    }

    /**
     * Only creation and destruction matter here; the other callbacks are empty.
     */
    private class SimpleActivityLifecycleCallback implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            mActivities.add(activity);
            if (mActivities.size() == 1) {
                // Fired when the first activity is created, so the Lifecycle counts as started
                // while any activity exists, not only while one is visible.
                mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            mActivities.remove(activity);
            if (mActivities.size() == 0) {
                // Reached when the last tracked activity is destroyed.
                mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }
    }

    /**
     * Activities that have been created and not yet destroyed, in creation order; only the
     * callback above changes this list.
     */
    List<Activity> mActivities = new ArrayList<>();

    public int getActivityCount() {
        return mActivities.size();
    }

    public UserSession getUserSession() {
        return userSession;
    }

    public void setUserSession(UserSession userSession) {
        this.userSession = userSession;
    }

    /**
     * Maps the persisted name to a minimum level for the log tree; for example
     * "info_native_log_level" gives 2, and any other string gives 4. A null name throws
     * NullPointerException in the String switch.
     */
    public void setLogTreeLevel(String logLevel){
        switch (logLevel) {
            case "verbose_native_log_level":
                logTree.setMinLevel(0);
                break;
            case "debug_native_log_level":
                logTree.setMinLevel(1);
                break;
            case "info_native_log_level":
                logTree.setMinLevel(2);
                break;
            case "warning_native_log_level":
                logTree.setMinLevel(3);
                break;
            default:
                logTree.setMinLevel(4);
                break;
        }
    }

    @Override
    public void uncaughtException(@NonNull Thread t, @NonNull final Throwable e) {
        // Logged first so the crash reaches the log tree before the previous handler runs, since
        // that handler may end the process.
        Timber.e(e, "uncaughtException in thread: %s", t.toString());
        if (previousHandler != null) {
            previousHandler.uncaughtException(t, e);
        } else {
            // With no previous handler to delegate to, the process kills itself.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Compares exact classes, so an instance of a subclass of activityClass does not count.
     */
    public boolean isActivityAlreadyRunning(Class<?> activityClass) {
        for (Activity activity : mActivities) {
            if (activity.getClass() == activityClass) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the first match in creation order, or null when no such activity is tracked.
     */
    public Activity getRunningActivity(Class<?> activityClass) {
        for (Activity activity : mActivities) {
            if (activity.getClass() == activityClass) {
                return activity;
            }
        }

        return null;
    }

    public AppDataManager getManager() {
        return manager;
    }

    public void finishActivities(Activity exceptActivity) {
        for (Activity activity : mActivities) {
            // Uses equals, so passing null finishes every tracked activity. finish() only requests
            // closing, and entries leave the list later through onActivityDestroyed.
            if (!activity.equals(exceptActivity)) {
                activity.finish();
            }
        }
    }

    public void finishApplication() {
        for (Activity activity : mActivities) {
            activity.finish();
        }

        // The timer is stopped only if one has been set.
        if (logTimer != null) {
            logTimer.purge();
            logTimer.cancel();
        }

        // Runs right after the finish requests, which do not wait for the activities to close.
        manager.stopWebSocket(true);
        manager.setTokenTimeout(-1, false);
    }

    public boolean isInitialStart() {
        return initialStart;
    }

    public void setInitialStart(boolean initialStart) {
        this.initialStart = initialStart;
    }

    public static Context getAppContext() {
        return SimplifierApplication.context;
    }

    private void enableDebugOptions() {
    }
}
