/*
 * Keeps launcher data in a Room-style AppDatabase: per-user settings, server instances, downloaded
 * business apps, and their modules and libraries, plus a one-time move of legacy SharedPreferences
 * values. The constructor builds one MediatorLiveData per setting by handing this repository and
 * the shared userSession LiveData to a typed helper. The getters return those same objects, so
 * every observer shares them. Writes go through DAOAsyncProcessor subclasses whose doAsync body
 * does the DAO work; start() launches it, and any callback passed to the constructor receives the
 * result. Each setting is a row in a typed setting table, linked to a user by a join row, and a
 * change replaces that join rather than editing the row.
 */
package com.rentaVel.customLauncher.data;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.rentaVel.customLauncher.data.helper.BoolSettingHelper;
import com.rentaVel.customLauncher.data.helper.FloatSettingHelper;
import com.rentaVel.customLauncher.data.helper.IntegerSettingHelper;
import com.rentaVel.customLauncher.data.helper.ProviderInterface;
import com.rentaVel.customLauncher.data.helper.ResolutionSettingHelper;
import com.rentaVel.customLauncher.data.helper.StringSettingHelper;
import com.rentaVel.customLauncher.data.helper.UserAppItemsHelper;
import com.rentaVel.customLauncher.data.local.db.AppDatabase;
import com.rentaVel.customLauncher.data.local.db.DAOAsyncProcessor;
import com.rentaVel.customLauncher.data.model.Resolution;
import com.rentaVel.customLauncher.data.model.UserSession;
import com.rentaVel.customLauncher.data.model.db.BoolSettingDB;
import com.rentaVel.customLauncher.data.model.db.BusinessAppDB;
import com.rentaVel.customLauncher.data.model.db.FloatSettingDB;
import com.rentaVel.customLauncher.data.model.db.InstanceDB;
import com.rentaVel.customLauncher.data.model.db.IntegerSettingDB;
import com.rentaVel.customLauncher.data.model.db.ManagedLibDB;
import com.rentaVel.customLauncher.data.model.db.ModuleDB;
import com.rentaVel.customLauncher.data.model.db.StringSettingDB;
import com.rentaVel.customLauncher.data.model.db.SystemLibDB;
import com.rentaVel.customLauncher.data.model.db.UserBoolSettingJoinDB;
import com.rentaVel.customLauncher.data.model.db.UserDB;
import com.rentaVel.customLauncher.data.model.db.UserFloatSettingJoinDB;
import com.rentaVel.customLauncher.data.model.db.UserInstanceJoinDB;
import com.rentaVel.customLauncher.data.model.db.UserIntegerSettingJoinDB;
import com.rentaVel.customLauncher.data.model.db.UserStringSettingJoinDB;
import com.rentaVel.customLauncher.data.model.rest.AppItem;
import com.rentaVel.customLauncher.data.model.rest.Library;
import com.rentaVel.customLauncher.utils.AppConstants;
import com.rentaVel.customLauncher.utils.NonNullMutableLiveData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import timber.log.Timber;

/**
 * Implements both DbRepoInterface and ProviderInterface; the setting helpers built in the
 * constructor receive this instance as their ProviderInterface, so they work against this same
 * database.
 */
public class DbRepo implements DbRepoInterface, ProviderInterface {

    /**
     * Single AppDatabase obtained from AppDatabase.getInstance in the constructor; every DAO call
     * in this class goes through it.
     */
    private final AppDatabase database;
    /**
     * Room-backed list of stored instance URLs, fetched once in the constructor and returned
     * unchanged by getInstanceUrlList.
     */
    private final LiveData<List<String>> instanceAddresses;
    /**
     * Legacy preference file read only by the migration methods at the end of the class; keys are
     * removed from it once handled.
     */
    private final SharedPreferences migrationPref;

    /**
     * Current session shared by every setting helper and UserAppItemsHelper; setUserSession is the
     * only place in this class that changes it.
     */
    private final MutableLiveData<UserSession> userSession = new MutableLiveData<>();

    /**
     * Each setting mediator is built once in the constructor, keyed by a database setting name
     * with a default value, and handed out unchanged by its getter.
     */
    private final MediatorLiveData<String> autoStartApp;
    private final MediatorLiveData<Integer> autoStartDelay;
    private final MediatorLiveData<Boolean> automaticLogin;
    private final MediatorLiveData<Boolean> automaticRenewAuth;
    private final MediatorLiveData<Boolean> automaticUpdates;
    private final MediatorLiveData<Integer> tokenTimeoutWarning;
    private final MediatorLiveData<List<AppItem>> downloadedUserAppItems;
    private final MediatorLiveData<Boolean> defaultRemoteCallSettings;
    private final MediatorLiveData<Resolution> resolution;
    private final MediatorLiveData<Integer> fps;
    private final MediatorLiveData<Integer> maxVideoBandwidth;
    private final MediatorLiveData<Integer> maxAudioBandwidth;
    private final MediatorLiveData<String> videoCodec;
    private final MediatorLiveData<String> audioCodec;
    private final MediatorLiveData<Resolution> remoteResolution;
    private final MediatorLiveData<Integer> remoteFps;
    private final MediatorLiveData<Float> remoteBitrate;
    private final MediatorLiveData<Boolean> activeSecureAppFiles;
    private final MediatorLiveData<Boolean> activeCaching;
    private final MediatorLiveData<Boolean> showJSLogs;
    private final MediatorLiveData<Boolean> sendJSLogs;
    private final MediatorLiveData<Integer> sendJSLogsInterval;
    private final MediatorLiveData<String> sendJSLogsLevel;
    private final MediatorLiveData<Boolean> enableWebViewDebugging;

    /**
     * Starts at 0 and never holds null. insert posts the value counted in installCounter.
     */
    private final NonNullMutableLiveData<Integer> installCount = new NonNullMutableLiveData<>(0);
    /**
     * Backing counter for installCount; insert increments it and deleteAllBusinessApps resets it,
     * both inside synchronized(installCounter), so the posted value follows the counter's order.
     */
    private final AtomicInteger installCounter = new AtomicInteger(0);
    private final LiveData<List<ManagedLibDB>> managedLibraries;
    private final LiveData<List<ManagedLibDB>> notRequiredLibs;
    private final LiveData<List<SystemLibDB>> systemLibraries;
    private final LiveData<List<SystemLibDB>> notRequiredSystemLibraries;
    private final LiveData<List<ModuleDB>> modules;
    private final LiveData<List<ModuleDB>> notRequiredModules;
    /**
     * Filled only by checkUpdatableApps, which posts its computed list here as well as returning
     * it to the callback.
     */
    private final MutableLiveData<List<AppItem>> updatableApps = new MutableLiveData<>();
    private final LiveData<List<BusinessAppDB>> unsecuredBusinessApps;
    private final LiveData<List<ModuleDB>> unsecuredModules;

    /**
     * Package-private constructor; it must run before any getter, because every LiveData field is
     * assigned here and the legacy server migration starts at its end.
     */
    DbRepo(Context context) {
        database = AppDatabase.getInstance(context);
        // Same preference file name as the legacy settings, opened in private mode; both migration
        // methods read and edit it.
        migrationPref = context.getSharedPreferences("com.rentaVel.Simplifier", Context.MODE_PRIVATE);

        instanceAddresses = database.instanceDao().getLiveDataInstanceUrlList();

        // Each helper gets the setting key and the default used when nothing is stored. The key
        // strings here must match those used by the matching setter, deactivateDevMode and
        // migrateSetting, or reads and writes touch different rows.
        autoStartApp = new StringSettingHelper(this, userSession).getMediatorLiveData("autoStartApp", "");
        autoStartDelay = new IntegerSettingHelper(this, userSession).getMediatorLiveData("autoStartDelay", AppConstants.DefaultSettings.AUTO_START_DELAY);
        automaticLogin = new BoolSettingHelper(this, userSession).getMediatorLiveData("automaticLogin", false);
        automaticRenewAuth = new BoolSettingHelper(this, userSession).getMediatorLiveData("automaticRenewAuth", false);
        automaticUpdates = new BoolSettingHelper(this, userSession).getMediatorLiveData("automaticUpdates", false);
        // The stored key is "showLogOutWarning" even though the field is tokenTimeoutWarning;
        // setTokenTimeoutWarningDialogTime writes the same key.
        tokenTimeoutWarning = new IntegerSettingHelper(this, userSession).getMediatorLiveData("showLogOutWarning", AppConstants.DefaultSettings.SHOW_LOGOUT_WARNING_TIME);
        defaultRemoteCallSettings = new BoolSettingHelper(this, userSession).getMediatorLiveData("defaultRemoteCallSettings", true);
        resolution = new ResolutionSettingHelper(this, userSession).getMediatorLiveData("resolution", AppConstants.DefaultSettings.RESOLUTION);
        fps = new IntegerSettingHelper(this, userSession).getMediatorLiveData("fps", AppConstants.DefaultSettings.FPS);
        maxVideoBandwidth = new IntegerSettingHelper(this, userSession).getMediatorLiveData("maxVideoBandwidth", AppConstants.DefaultSettings.MAX_VIDEO_BANDWIDTH);
        maxAudioBandwidth = new IntegerSettingHelper(this, userSession).getMediatorLiveData("maxAudioBandwidth", AppConstants.DefaultSettings.MAX_AUDIO_BANDWIDTH);
        videoCodec = new StringSettingHelper(this, userSession).getMediatorLiveData("videoCodec", "H264");
        audioCodec = new StringSettingHelper(this, userSession).getMediatorLiveData("audioCodec", "OPUS");
        remoteResolution = new ResolutionSettingHelper(this, userSession).getMediatorLiveData("remoteResolution", AppConstants.DefaultSettings.REMOTE_RESOLUTION);
        remoteFps = new IntegerSettingHelper(this, userSession).getMediatorLiveData("remoteFps", AppConstants.DefaultSettings.REMOTE_FPS);
        remoteBitrate = new FloatSettingHelper(this, userSession).getMediatorLiveData("remoteBitrate", AppConstants.DefaultSettings.REMOTE_BITRATE);
        activeCaching = new BoolSettingHelper(this, userSession).getMediatorLiveData("activeCaching", true);
        showJSLogs = new BoolSettingHelper(this, userSession).getMediatorLiveData("showJSLogs", false);
        sendJSLogs = new BoolSettingHelper(this, userSession).getMediatorLiveData("sendJSLogs", false);
        sendJSLogsInterval = new IntegerSettingHelper(this, userSession).getMediatorLiveData("sendJSLogsInterval", AppConstants.DefaultSettings.SEND_JS_LOGS_INTERVAL);
        sendJSLogsLevel = new StringSettingHelper(this, userSession).getMediatorLiveData("sendJSLogsLevel", "error_js_log_level");
        // The key spells "Webview" with a lowercase v; insertUserSession, activateDevMode,
        // deactivateDevMode and migrateSettings all use this exact spelling.
        enableWebViewDebugging = new BoolSettingHelper(this, userSession).getMediatorLiveData("enableWebviewDebugging", false);

        downloadedUserAppItems = new UserAppItemsHelper(this, userSession).getMediatorLiveData();
        // Derived list: each downloaded AppItem whose isSecure() is false is wrapped as a
        // BusinessAppDB. An empty input list gives an empty output list, and the result recomputes
        // whenever downloadedUserAppItems emits.
        unsecuredBusinessApps = Transformations.map(downloadedUserAppItems, input -> {
            List<BusinessAppDB> output = new ArrayList<>();
            for (AppItem appItem : input) {
                if (!appItem.isSecure()) output.add(new BusinessAppDB(appItem));
            }
            return output;
        });
        activeSecureAppFiles = new BoolSettingHelper(this, userSession).getMediatorLiveData("activeSecureAppFiles", false);
        managedLibraries = database.managedLibDao().getLiveDataManagedLibList();
        notRequiredLibs = database.managedLibDao().getLiveDataNotRequiredManagedLibraries();
        modules = database.moduleDao().getLiveDataModuleList();
        notRequiredModules = database.moduleDao().getLiveDataNotRequiredModules();
        unsecuredModules = database.moduleDao().getLiveDataUnsecuredModules();
        systemLibraries = database.systemLibDao().getLiveDataSystemLibList();
        notRequiredSystemLibraries = database.systemLibDao().getLiveDataNotRequiredSystemLibraries();

        // Runs last so that migrationPref and database are already assigned; it returns at once
        // when the legacy "savedServer" key is absent.
        migrateServerAddress();
    }

    /**
     * Public API
     */

    public void setUserSession(UserSession userSession) {
        // Uses LiveData.setValue, so this overload must be called on the main thread; all helpers
        // observing userSession see the new value.
        this.userSession.setValue(userSession);
    }

    /**
     * Publishes the session at once, then in the background stores the user, instance and their
     * join, and reports to the callback whether this login differs from the last one.
     */
    public void setUserSession(UserSession userSession, boolean devModeActive, boolean considerUser, AppDatabase.DaoProcessCallback<Boolean> callback) {
        setUserSession(userSession);

        DAOAsyncProcessor<Boolean> asyncProcessor = new DAOAsyncProcessor<Boolean>(callback) {
            @Override
            protected Boolean doAsync() {
                // Compared before insertUserSession runs, so the answer reflects the stored state
                // from before this login is recorded.
                boolean equalsPreviousSession = equalsPreviousSession(userSession, considerUser);
                insertUserSession(userSession, false, devModeActive);

                // Both branches give the same value: true when the stored previous session does
                // not match, false when it does. considerUser only affects how
                // equalsPreviousSession matches.
                if (considerUser) return !equalsPreviousSession;
                else if (!equalsPreviousSession) return true;
                else return false;
            }
        };
        asyncProcessor.start();
    }

    /**
     * Stores the user and instance and links them. trustAllCerts is passed to the join insert; the
     * only caller here passes false.
     */
    private void insertUserSession(UserSession userSession, boolean trustAllCerts, boolean devModeActive) {
        // Checked before the insert below; afterwards the name would always be found.
        boolean isNewUser = database.userDao().getUserByName(userSession.getName()) == null;

        // The returned row ids are used directly as the keys for the user-instance join.
        long userId = database.userDao().insert(userSession);
        InstanceDB instanceDB = new InstanceDB(userSession.getServerName());
        long instanceId = database.instanceDao().insert(instanceDB);
        database.userInstanceJoinDao().insert(userId, instanceId, trustAllCerts);

        // Settings migration and dev-mode defaults apply only to a user name not stored before; a
        // returning user keeps the settings already in the database.
        if (isNewUser) {
            if (devModeActive) {
                UserDB userDB = database.userDao().getUserById(userId);
                // Sync variant because this already runs inside a DAOAsyncProcessor; the user row
                // is re-read by id so the setting is linked to the stored record.
                setBoolSettingByUserSync(new BoolSettingDB("enableWebviewDebugging", true), userDB);
            }
            // The session object is passed where a UserDB is expected; the legacy preferences are
            // matched by its name.
            migrateSettings(userSession, devModeActive);
        }
    }

    /**
     * Matches the session against the last logged-in user-instance join. Without considerUser only
     * the server URL must match; with it, both the user name and the URL must match.
     */
    private boolean equalsPreviousSession(UserSession userSession, boolean considerUser) {
        UserInstanceJoinDB previousSessionDB = database.userInstanceJoinDao().getLastLoggedIn();

        // With no prior login recorded, every session counts as different.
        if (previousSessionDB == null) return false;

        InstanceDB instanceDB = database.instanceDao().getInstanceById(previousSessionDB.getInstanceId());

        if (!considerUser) {
            return instanceDB != null && instanceDB.getUrl().equals(userSession.getServerName());
        }

        UserDB userDB = database.userDao().getUserById(previousSessionDB.getUserId());

        // Null checks guard against a join that points at a user or instance row that is no longer
        // there; either missing row counts as a mismatch.
        return userDB != null && instanceDB != null && userDB.getName().equals(userSession.getName()) && instanceDB.getUrl().equals(userSession.getServerName());
    }

    /**
     * Reads the stored automaticRenewAuth flag for the named user, bypassing the shared mediator,
     * which follows only the current session.
     */
    void isAutoRenewAuthActive(UserSession userSession, AppDatabase.DaoProcessCallback<Boolean> callback) {
        DAOAsyncProcessor<Boolean> asyncProcessor = new DAOAsyncProcessor<Boolean>(callback) {
            @Override
            protected Boolean doAsync() {
                Boolean result = database.userBoolSettingJoinDao().getBoolSettingValueSync(userSession.getName(), "automaticRenewAuth");
                // A user with no stored value is treated as not having auto renew, matching the
                // false default used in the constructor.
                return result != null ? result : false;
            }
        };

        asyncProcessor.start();
    }

    /**
     * Public API - custom settings
     */

    @Override
    public LiveData<List<String>> getInstanceUrlList() {
        return instanceAddresses;
    }

    /**
     * Async setter used by the public boolean setters. A null user is logged and dropped before
     * any background work starts, so nothing is written.
     */
    private void setBoolSettingByUser(String key, boolean value, UserDB userDB) {
        BoolSettingDB boolSettingDB = new BoolSettingDB(key, value);
        if (userDB == null) {
            Timber.w("Tried to save setting \"%s\" but userDB was null", boolSettingDB.getKey());
            return;
        }

        DAOAsyncProcessor<Object> asyncProcessor = new DAOAsyncProcessor<Object>(null) {
            @Override
            protected Object doAsync() {
                setBoolSettingByUserSync(boolSettingDB, userDB);
                return null;
            }
        };

        asyncProcessor.start();
    }

    /**
     * Shared by the async setter, insertUserSession and migration. It inserts the setting row and
     * the user row, then swaps the user's join to the new row only if the value changed.
     */
    private void setBoolSettingByUserSync(BoolSettingDB boolSettingDB, UserDB userDB) {
        // The setting row id is needed for the join; the user insert is used to get the user's row
        // id.
        long boolSettingId = database.boolSettingDao().insert(boolSettingDB);
        long userId = database.userDao().insert(userDB);
        BoolSettingDB oldBoolSettingDB = database.userBoolSettingJoinDao().getBoolSettingByUserAndKey(userId, boolSettingDB.getKey());

        // Example: stored automaticLogin=false and new value true removes the old join and links
        // the new row. A stored true with a new true changes nothing. With no stored value the new
        // row is simply linked.
        if (oldBoolSettingDB != null && oldBoolSettingDB.getValue() != boolSettingDB.getValue()) {
            database.userBoolSettingJoinDao().delete(new UserBoolSettingJoinDB(userId, oldBoolSettingDB.getId()));
            database.userBoolSettingJoinDao().insert(userId, boolSettingId);
        } else if (oldBoolSettingDB == null) {
            database.userBoolSettingJoinDao().insert(userId, boolSettingId);
        }
    }

    /**
     * Same flow as setBoolSettingByUser, for integer settings: a null user is logged and skipped,
     * otherwise the sync variant runs in the background.
     */
    private void setIntegerSettingByUser(String key, int value, UserDB userDB) {
        IntegerSettingDB integerSettingDB = new IntegerSettingDB(key, value);
        if (userDB == null) {
            Timber.w("Tried to save setting \"%s\" but userDB was null", integerSettingDB.getKey());
            return;
        }

        DAOAsyncProcessor<Object> asyncProcessor = new DAOAsyncProcessor<Object>(null) {
            @Override
            protected Object doAsync() {
                setIntegerSettingByUserSync(integerSettingDB, userDB);
                return null;
            }
        };

        asyncProcessor.start();
    }

    /**
     * Integer version of the value-compare-then-swap logic. Example: stored fps 30 with a new
     * value 60 unlinks the 30 row and links the new one; a new value of 30 keeps the old link.
     */
    private void setIntegerSettingByUserSync(IntegerSettingDB integerSettingDB, UserDB userDB) {
        long integerSettingId = database.integerSettingDao().insert(integerSettingDB);
        long userId = database.userDao().insert(userDB);
        IntegerSettingDB oldIntegerSettingDB = database.userIntegerSettingJoinDao().getIntegerSettingByUserAndKey(userId, integerSettingDB.getKey());

        if (oldIntegerSettingDB != null && oldIntegerSettingDB.getValue() != integerSettingDB.getValue()) {
            database.userIntegerSettingJoinDao().delete(new UserIntegerSettingJoinDB(userId, oldIntegerSettingDB.getId()));
            database.userIntegerSettingJoinDao().insert(userId, integerSettingId);
        } else if (oldIntegerSettingDB == null) {
            database.userIntegerSettingJoinDao().insert(userId, integerSettingId);
        }
    }

    /**
     * Float variant of the async setter, used only by setRemoteBitrate here.
     */
    private void setFloatSettingByUser(String key, float value, UserDB userDB) {
        FloatSettingDB floatSettingDB = new FloatSettingDB(key, value);

        if (userDB == null) {
            Timber.w("Tried to save setting \"%s\" but userDB was null", floatSettingDB.getKey());
            return;
        }

        DAOAsyncProcessor<Object> asyncProcessor = new DAOAsyncProcessor<Object>(null) {
            @Override
            protected Object doAsync() {
                setFloatSettingByUserSync(floatSettingDB, userDB);
                return null;
            }
        };

        asyncProcessor.start();
    }

    /**
     * Repeats the null check because migrateSetting calls this sync method directly, without the
     * async wrapper's guard.
     */
    private void setFloatSettingByUserSync(FloatSettingDB floatSettingDB, UserDB userDB) {
        if (userDB == null) {
            Timber.w("Tried to save setting \"%s\" but userDB was null", floatSettingDB.getKey());
            return;
        }

        long floatSettingId = database.floatSettingDao().insert(floatSettingDB);
        long userId = database.userDao().insert(userDB);
        FloatSettingDB oldFloatSettingDB = database.userFloatSettingJoinDao().getFloatSettingByUserAndKey(userId, floatSettingDB.getKey());

        // Compares the two float values with !=, so the join is swapped only when the stored float
        // differs from the new one.
        if (oldFloatSettingDB != null && oldFloatSettingDB.getValue() != floatSettingDB.getValue()) {
            database.userFloatSettingJoinDao().delete(new UserFloatSettingJoinDB(userId, oldFloatSettingDB.getId()));
            database.userFloatSettingJoinDao().insert(userId, floatSettingId);

        } else if (oldFloatSettingDB == null) {
            database.userFloatSettingJoinDao().insert(userId, floatSettingId);
        }
    }

    /**
     * String variant of the async setter; the resolution setters also pass through here, since
     * resolutions are stored as text.
     */
    private void setStringSettingByUser(String key, String value, UserDB userDB) {
        StringSettingDB stringSettingDB = new StringSettingDB(key, value);
        if (userDB == null) {
            Timber.w("Tried to save setting \"%s\" but userDB was null", stringSettingDB.getKey());
            return;
        }

        DAOAsyncProcessor<Object> asyncProcessor = new DAOAsyncProcessor<Object>(null) {
            @Override
            protected Object doAsync() {
                setStringSettingByUserSync(stringSettingDB, userDB);
                return null;
            }
        };

        asyncProcessor.start();
    }

    /**
     * Called directly by migration and by setResolutionSync and setRemoteResolutionSync, so it
     * needs its own null guard.
     */
    private void setStringSettingByUserSync(StringSettingDB stringSettingDB, UserDB userDB) {
        // Prevents NullPointerException from crashing thread
        if (userDB == null) {
            Timber.w("Tried to save setting \"%s\" but userDB was null", stringSettingDB.getKey());
            return;
        }

        long stringSettingId = database.stringSettingDao().insert(stringSettingDB);
        long userId = database.userDao().insert(userDB);
        StringSettingDB oldStringSettingDB = database.userStringSettingJoinDao().getStringSettingByUserAndKey(userId, stringSettingDB.getKey());

        // Strings are compared with equals, not by reference. Example: stored videoCodec "H264"
        // and new "VP8" swaps the join, while a new "H264" keeps it.
        if (oldStringSettingDB != null && !oldStringSettingDB.getValue().equals(stringSettingDB.getValue())) {
            database.userStringSettingJoinDao().delete(new UserStringSettingJoinDB(userId, oldStringSettingDB.getId()));
            database.userStringSettingJoinDao().insert(userId, stringSettingId);
        } else if (oldStringSettingDB == null) {
            database.userStringSettingJoinDao().insert(userId, stringSettingId);
        }
    }

    @Override
    public void getBoolSetting(UserDB userDB, String key, AppDatabase.DaoProcessCallback<LiveData<Boolean>> callback) {
        DAOAsyncProcessor<LiveData<Boolean>> asyncProcessor = new DAOAsyncProcessor<LiveData<Boolean>>(callback) {
            @Override
            protected LiveData<Boolean> doAsync() {
                MediatorLiveData<Boolean> mediator = new MediatorLiveData<>();
                // Looks the user up by name rather than using the passed object's id, so a user
                // whose row is inserted later is still picked up.
                LiveData<UserDB> liveDataUserDB = database.userDao().getLiveDataUserByName(userDB.getName());
                mediator.addSource(liveDataUserDB, userDB -> {
                    // Emissions with no user row are ignored; the mediator keeps waiting for a
                    // later emission.
                    if (userDB == null) return;

                    // The user source is removed once found, so later user-row emissions cannot
                    // add a second setting source to the mediator.
                    mediator.removeSource(liveDataUserDB);
                    long userId = userDB.getId();
                    // postValue is used because the setting LiveData may emit off the main thread.
                    mediator.addSource(database.userBoolSettingJoinDao().getBoolSetting(userId, key), mediator::postValue);
                });

                return mediator;
            }
        };

        asyncProcessor.start();
    }

    @Override
    public void getIntegerSetting(UserDB userDB, String key, AppDatabase.DaoProcessCallback<LiveData<Integer>> callback) {
        DAOAsyncProcessor<LiveData<Integer>> asyncProcessor = new DAOAsyncProcessor<LiveData<Integer>>(callback) {
            @Override
            protected LiveData<Integer> doAsync() {
                MediatorLiveData<Integer> mediator = new MediatorLiveData<>();
                LiveData<UserDB> liveDataUserDB = database.userDao().getLiveDataUserByName(userDB.getName());
                mediator.addSource(liveDataUserDB, userDB -> {
                    if (userDB == null) return;

                    mediator.removeSource(liveDataUserDB);
                    long userId = userDB.getId();
                    mediator.addSource(database.userIntegerSettingJoinDao().getIntegerSetting(userId, key), mediator::postValue);
                });

                return mediator;
            }
        };

        asyncProcessor.start();
    }

    @Override
    public void getFloatSetting(UserDB userDB, String key, AppDatabase.DaoProcessCallback<LiveData<Float>> callback) {
        DAOAsyncProcessor<LiveData<Float>> asyncProcessor = new DAOAsyncProcessor<LiveData<Float>>(callback) {
            @Override
            protected LiveData<Float> doAsync() {
                MediatorLiveData<Float> mediator = new MediatorLiveData<>();
                LiveData<UserDB> liveDataUserDB = database.userDao().getLiveDataUserByName(userDB.getName());
                mediator.addSource(liveDataUserDB, userDB -> {
                    if (userDB == null) return;

                    mediator.removeSource(liveDataUserDB);
                    long userId = userDB.getId();
                    mediator.addSource(database.userFloatSettingJoinDao().getFloatSetting(userId, key), mediator::postValue);
                });

                return mediator;
            }
        };

        asyncProcessor.start();
    }

    @Override
    public void getStringSetting(UserDB userDB, String key, AppDatabase.DaoProcessCallback<LiveData<String>> callback) {
        DAOAsyncProcessor<LiveData<String>> asyncProcessor = new DAOAsyncProcessor<LiveData<String>>(callback) {
            @Override
            protected LiveData<String> doAsync() {
                MediatorLiveData<String> mediator = new MediatorLiveData<>();
                LiveData<UserDB> liveDataUserDB = database.userDao().getLiveDataUserByName(userDB.getName());
                mediator.addSource(liveDataUserDB, userDB -> {
                    if (userDB == null) return;

                    mediator.removeSource(liveDataUserDB);
                    long userId = userDB.getId();
                    mediator.addSource(database.userStringSettingJoinDao().getStringSetting(userId, key), mediator::postValue);
                });

                return mediator;
            }
        };

        asyncProcessor.start();
    }

    /**
     * Public API - BusinessApps
     */

    @Override
    public void getUserAppItemList(UserSession userSession, AppDatabase.DaoProcessCallback<LiveData<List<BusinessAppDB>>> callback) {
        DAOAsyncProcessor<LiveData<List<BusinessAppDB>>> asyncProcessor = new DAOAsyncProcessor<LiveData<List<BusinessAppDB>>>(callback) {
            @Override
            protected LiveData<List<BusinessAppDB>> doAsync() {
                return database.userInstanceAppJoinDao().getLiveDataBusinessAppsForUserSession(userSession);
            }
        };

        asyncProcessor.start();
    }

    @Override
    public LiveData<String> getAutoStartApp() {
        return autoStartApp;
    }

    @Override
    public void setAutoStartApp(String name, UserDB userDB) {
        setStringSettingByUser("autoStartApp", name, userDB);
    }

    @Override
    public LiveData<Integer> getAutoStartDelay() {
        return autoStartDelay;
    }

    @Override
    public void setAutoStartDelay(int timeSeconds, UserDB userDB) {
        setIntegerSettingByUser("autoStartDelay", timeSeconds, userDB);
    }

    @Override
    public LiveData<Boolean> isAutomaticLoginEnabled() {
        return automaticLogin;
    }

    @Override
    public LiveData<Boolean> isAutomaticLoginEnabled(UserSession userSession) {
        return database.userBoolSettingJoinDao().getBoolSetting(userSession.getName(), "automaticLogin");
    }

    @Override
    public void enableAutomaticLogin(boolean enableAutomaticLogin, UserDB userDB) {
        setBoolSettingByUser("automaticLogin", enableAutomaticLogin, userDB);
    }

    @Override
    public LiveData<Boolean> isAutomaticRenewAuthEnabled() {
        return automaticRenewAuth;
    }

    @Override
    public void enableAutomaticRenewAuth(boolean enableAutomaticRenewAuth, UserDB userDB) {
        setBoolSettingByUser("automaticRenewAuth", enableAutomaticRenewAuth, userDB);
    }

    @Override
    public LiveData<Boolean> isAutomaticUpdatesEnabled() {
        return automaticUpdates;
    }

    @Override
    public void setTokenTimeoutWarningDialogTime(int seconds, UserDB userDB) {
        setIntegerSettingByUser("showLogOutWarning", seconds, userDB);
    }

    @Override
    public LiveData<Integer> getTokenTimeoutWarningDialogTime() {
        return tokenTimeoutWarning;
    }

    @Override
    public void enableAutomaticUpdates(boolean enableAutomaticUpdates, UserDB userDB) {
        setBoolSettingByUser("automaticUpdates", enableAutomaticUpdates, userDB);
    }

    @Override
    public LiveData<Boolean> isDefaultRemoteCallSettingsEnabled() {
        return defaultRemoteCallSettings;
    }

    @Override
    public void enableDefaultRemoteCallSettings(boolean enableDefaultRemoteCallSettings, UserDB userDB) {
        setBoolSettingByUser("defaultRemoteCallSettings", enableDefaultRemoteCallSettings, userDB);
    }

    @Override
    public LiveData<Resolution> getResolution() {
        return resolution;
    }

    @Override
    public void setResolution(Resolution resolution, UserDB userDB) {
        // The resolution is stored as its toString() text under the "resolution" string key.
        setStringSettingByUser("resolution", resolution.toString(), userDB);
    }

    /**
     * Sync variant used by migrateSetting, which already runs inside a DAOAsyncProcessor.
     */
    private void setResolutionSync(Resolution resolution, UserDB userDB) {
        setStringSettingByUserSync(new StringSettingDB("resolution", resolution.toString()), userDB);
    }

    @Override
    public LiveData<Integer> getFPS() {
        return fps;
    }

    @Override
    public void setFPS(int fps, UserDB userDB) {
        setIntegerSettingByUser("fps", fps, userDB);
    }

    @Override
    public LiveData<Integer> getMaxVideoBandwidth() {
        return maxVideoBandwidth;
    }

    @Override
    public void setMaxVideoBandwidth(int maxVideoBandwidth, UserDB userDB) {
        setIntegerSettingByUser("maxVideoBandwidth", maxVideoBandwidth, userDB);
    }

    @Override
    public LiveData<Integer> getMaxAudioBandwidth() {
        return maxAudioBandwidth;
    }

    @Override
    public void setMaxAudioBandwidth(int maxAudioBandwidth, UserDB userDB) {
        setIntegerSettingByUser("maxAudioBandwidth", maxAudioBandwidth, userDB);
    }

    @Override
    public LiveData<String> getVideoCodec() {
        return videoCodec;
    }

    @Override
    public void setVideoCodec(String videoCodec, UserDB userDB) {
        setStringSettingByUser("videoCodec", videoCodec, userDB);
    }

    @Override
    public LiveData<String> getAudioCodec() {
        return audioCodec;
    }

    @Override
    public void setAudioCodec(String audioCodec, UserDB userDB) {
        setStringSettingByUser("audioCodec", audioCodec, userDB);
    }

    @Override
    public LiveData<Resolution> getRemoteResolution() {
        return remoteResolution;
    }

    @Override
    public void setRemoteResolution(Resolution resolution, UserDB userDB) {
        setStringSettingByUser("remoteResolution", resolution.toString(), userDB);
    }

    /**
     * Sync variant used by migrateSetting for the legacy remote resolution keys.
     */
    private void setRemoteResolutionSync(Resolution resolution, UserDB userDB) {
        setStringSettingByUserSync(new StringSettingDB("remoteResolution", resolution.toString()), userDB);
    }

    @Override
    public LiveData<Integer> getRemoteFPS() {
        return remoteFps;
    }

    @Override
    public void setRemoteFPS(int remoteFPS, UserDB userDB) {
        setIntegerSettingByUser("remoteFps", remoteFPS, userDB);
    }

    @Override
    public LiveData<Float> getRemoteBitrate() {
        return remoteBitrate;
    }

    /**
     * Reads the "activeSecureAppFiles" setting, which enableVfs writes.
     */
    @Override
    public LiveData<Boolean> isVfsEnabled() {
        return activeSecureAppFiles;
    }

    @Override
    public void setRemoteBitrate(float remoteBitrate, UserDB userDB) {
        setFloatSettingByUser("remoteBitrate", remoteBitrate, userDB);
    }

    @Override
    public LiveData<Boolean> isCachingEnabled() {
        return activeCaching;
    }

    @Override
    public void enableCaching(boolean enableCaching, UserDB userDB) {
        setBoolSettingByUser("activeCaching", enableCaching, userDB);
    }

    @Override
    public LiveData<Boolean> isShowJSLogsEnabled() {
        return showJSLogs;
    }

    @Override
    public void enableShowJSLogs(boolean enableJSLogs, UserDB userDB) {
        setBoolSettingByUser("showJSLogs", enableJSLogs, userDB);
    }

    @Override
    public LiveData<Boolean> isSendJSLogsEnabled() {
        return sendJSLogs;
    }

    @Override
    public void enableSendJSLogs(boolean enableSendJSLogs, UserDB userDB) {
        setBoolSettingByUser("sendJSLogs", enableSendJSLogs, userDB);
    }

    @Override
    public LiveData<Integer> getSendJSLogsInterval() {
        return sendJSLogsInterval;
    }

    @Override
    public void setSendJSLogsInterval(int timeMinutes, UserDB userDB) {
        setIntegerSettingByUser("sendJSLogsInterval", timeMinutes, userDB);
    }

    @Override
    public LiveData<String> getSendJSLogsLevel() {
        return sendJSLogsLevel;
    }

    @Override
    public void setSendJSLogsLevel(String jsLogLevel, UserDB userDB) {
        setStringSettingByUser("sendJSLogsLevel", jsLogLevel, userDB);
    }

    @Override
    public LiveData<Boolean> isWebViewDebuggingEnabled() {
        return enableWebViewDebugging;
    }

    @Override
    public void enableWebViewDebugging(boolean enableWebViewDebugging, UserDB userDB) {
        setBoolSettingByUser("enableWebviewDebugging", enableWebViewDebugging, userDB);
    }

    /**
     * Resets the dev-only settings for every user in one background pass: each default is stored
     * once as a setting row, then setSettingForAllUsers links that row under its key for all
     * users.
     */
    void deactivateDevMode() {
        DAOAsyncProcessor<Object> asyncProcessor = new DAOAsyncProcessor<Object>(null) {
            @Override
            protected Object doAsync() {
                // Each insert gives the id of a fresh setting row, which is then applied for the
                // given key; the order of these pairs does not matter because each key is
                // separate.
                long boolSettingId = database.boolSettingDao().insert(new BoolSettingDB("activeSecureAppFiles", false));
                database.userBoolSettingJoinDao().setSettingForAllUsers(boolSettingId, "activeSecureAppFiles");

                boolSettingId = database.boolSettingDao().insert(new BoolSettingDB("activeCaching", true));
                database.userBoolSettingJoinDao().setSettingForAllUsers(boolSettingId, "activeCaching");

                boolSettingId = database.boolSettingDao().insert(new BoolSettingDB("showJSLogs", false));
                database.userBoolSettingJoinDao().setSettingForAllUsers(boolSettingId, "showJSLogs");

                boolSettingId = database.boolSettingDao().insert(new BoolSettingDB("sendJSLogs", false));
                database.userBoolSettingJoinDao().setSettingForAllUsers(boolSettingId, "sendJSLogs");

                long integerSettingId = database.integerSettingDao().insert(new IntegerSettingDB("sendJSLogsInterval", AppConstants.DefaultSettings.SEND_JS_LOGS_INTERVAL));
                database.userIntegerSettingJoinDao().setSettingForAllUsers(integerSettingId, "sendJSLogsInterval");

                long stringSettingId = database.stringSettingDao().insert(new StringSettingDB("sendJSLogsLevel", "error_js_log_level"));
                database.userStringSettingJoinDao().setSettingForAllUsers(stringSettingId, "sendJSLogsLevel");

                boolSettingId = database.boolSettingDao().insert(new BoolSettingDB("enableWebviewDebugging", false));
                database.userBoolSettingJoinDao().setSettingForAllUsers(boolSettingId, "enableWebviewDebugging");

                return null;
            }
        };

        asyncProcessor.start();
    }

    /**
     * Turns on WebView debugging for all users; the other dev settings are left as they are.
     */
    void activateDevMode() {
        DAOAsyncProcessor<Object> asyncProcessor = new DAOAsyncProcessor<Object>(null) {
            @Override
            protected Object doAsync() {
                long boolSettingId = database.boolSettingDao().insert(new BoolSettingDB("enableWebviewDebugging", true));
                database.userBoolSettingJoinDao().setSettingForAllUsers(boolSettingId, "enableWebviewDebugging");

                return null;
            }
        };

        asyncProcessor.start();
    }

    @Override
    public void deleteNotRequiredSettings() {
        DAOAsyncProcessor<Object> asyncProcessor = new DAOAsyncProcessor<Object>(null) {
            @Override
            protected Object doAsync() {
                database.boolSettingDao().deleteNotRequiredSettings();
                database.integerSettingDao().deleteNotRequiredSettings();
                database.stringSettingDao().deleteNotRequiredSettings();

                return null;
            }
        };
        asyncProcessor.start();
    }

    /**
     * Links, to the session's user-instance pair, the given apps that already exist in the
     * business app table and are not yet linked to that pair.
     */
    public void addBusinessAppOwnership(UserSession userSession, List<AppItem> appItems) {
        DAOAsyncProcessor<Object> asyncProcessor = new DAOAsyncProcessor<Object>(null) {
            @Override
            protected Object doAsync() {
                UserInstanceJoinDB userInstanceJoinDB = database.userInstanceJoinDao().getUserInstanceByUserAndInstance(userSession);
                // Without the user-instance join there is nothing to link to, so the whole call is
                // abandoned after logging.
                if (userInstanceJoinDB == null) {
                    Timber.wtf("Couldn't find UserInstanceJoinDB for user-server combination %s %s", userSession.getName(), userSession.getServerName());
                    return null;
                }

                List<BusinessAppDB> allBusinessAppDBs = database.businessAppDao().getBusinessAppList();
                // With no business apps stored, no AppItem can match, so the loops are skipped.
                if (allBusinessAppDBs == null || allBusinessAppDBs.isEmpty()) return null;

                List<BusinessAppDB> currentBusinessAppsForUserSession = database.userInstanceAppJoinDao().getBusinessAppsForUserSession(userSession);
                if (currentBusinessAppsForUserSession == null) currentBusinessAppsForUserSession = new ArrayList<>();

                // Matching is by app name only. Example: items A and B, table holding A and C,
                // session already linked to A: A is skipped as owned and B has no stored row, so
                // nothing is inserted.
                for (AppItem appItem : appItems) {
                    BusinessAppDB detectedBusinessApp = null;
                    for (BusinessAppDB businessAppDB : allBusinessAppDBs) {
                        if (appItem.getName().equals(businessAppDB.getName())) {
                            detectedBusinessApp = businessAppDB;
                            break;
                        }
                    }
                    // Items with no stored business app of the same name are skipped.
                    if (detectedBusinessApp == null) continue;

                    boolean userHasApp = false;
                    for (BusinessAppDB userBusinessApp : currentBusinessAppsForUserSession) {
                        if (detectedBusinessApp.getName().equals(userBusinessApp.getName())) {
                            userHasApp = true;
                            break;
                        }
                    }
                    if (userHasApp) continue;

                    database.userInstanceAppJoinDao().insert(userInstanceJoinDB, detectedBusinessApp);
                }
                return null;
            }
        };

        asyncProcessor.start();
    }

    @Override
    public void enableVfs(boolean enableVfs, UserDB userDB) {
        setBoolSettingByUser("activeSecureAppFiles", enableVfs, userDB);
    }

    @Override
    public void insert(BusinessAppDB businessAppDB, UserSession userSession) {
        DAOAsyncProcessor<Object> asyncProcessor = new DAOAsyncProcessor<Object>(null) {
            @Override
            protected Object doAsync() {
                // The system library is inserted first so its row id can be set on the app before
                // the app row is written.
                if (businessAppDB.getSystemLib() != null) {
                    long systemLibraryId = database.systemLibDao().insert(businessAppDB.getSystemLib());
                    businessAppDB.setSystemLibId(systemLibraryId);
                }

                // The install count rises only when no app of this name was stored yet;
                // reinstalling an existing app does not count.
                if (database.businessAppDao().getBusinessAppByName(businessAppDB.getName()) == null) {
                    // Incrementing and posting under one lock keeps the posted counts in counter
                    // order when several inserts run at once.
                    synchronized (installCounter) {
                        installCount.postValue(installCounter.incrementAndGet());
                    }
                }

                long appId = database.businessAppDao().insert(businessAppDB);
                // The session's user-instance join must already exist, since insertUserSession
                // creates it on login.
                long userInstanceJoinId = database.userInstanceJoinDao().getUserInstanceByUserAndInstance(userSession.getName(), userSession.getServerName()).getId();
                database.userInstanceAppJoinDao().insert(userInstanceJoinId, appId);

                // Library ids come back from the batch insert and are linked to the app by appId.
                if (!businessAppDB.getLibraries().isEmpty()) {
                    List<ManagedLibDB> libs = businessAppDB.getLibraries();
                    List<Long> ids = database.managedLibDao().insert(libs);

                    database.businessAppManagedLibJoinDao().insert(appId, ids);
                }

                if (!businessAppDB.getModules().isEmpty()) {
                    List<ModuleDB> modules = businessAppDB.getModules();
                    List<Long> moduleIds = new ArrayList<>();

                    // A stored module with the same name and checksum is reused. A changed
                    // checksum updates the stored row, since module names are unique.
                    for (ModuleDB module : modules) {
                        ModuleDB existingModuleDB = database.moduleDao().getModuleByName(module.getName());
                        if (existingModuleDB != null && existingModuleDB.getChecksum().equals(module.getChecksum())) {
                            moduleIds.add(existingModuleDB.getId());
                        } else {
                            long moduleId = database.moduleDao().insert(module);
                            moduleIds.add(moduleId);
                        }
                    }

                    // moduleIds holds one id per module, in the order of modules, whether reused
                    // or freshly inserted.
                    database.businessAppModuleJoinDao().insert(appId, moduleIds);

                    // Index i pairs each module with its id in moduleIds, so both lists must keep
                    // the same order.
                    for (int i = 0; i < modules.size(); i++) {
                        ModuleDB module = modules.get(i);
                        if (!module.getLibraries().isEmpty()) {
                            List<ManagedLibDB> modLibs = module.getLibraries();
                            List<Long> ids = database.managedLibDao().insert(modLibs);

                            // Links each module's own libraries to the module row id, reused or
                            // new, rather than to the app.
                            long moduleId = moduleIds.get(i);
                            database.moduleManagedLibJoinDao().insert(moduleId, ids);
                        }
                    }
                }

                return null;
            }
        };

        asyncProcessor.start();
    }

    @Override
    public LiveData<List<AppItem>> getDownloadedUserApps() {
        return downloadedUserAppItems;
    }

    @Override
    public LiveData<AppItem> getDownloadedApp(UserSession userSession, String name) {
        // Without a session, the returned LiveData never emits.
        if (userSession == null) return new MutableLiveData<>();

        return Transformations.map(database.userInstanceAppJoinDao().getLiveDataBusinessAppByNameAndUserSession(userSession, name),
                input -> input != null ? new AppItem(input) : null);
    }

    @Override
    public void getDownloadedAppWithDependencies(String name, UserSession userSession, AppDatabase.DaoProcessCallback<BusinessAppDB> daoProcessCallback) {
        DAOAsyncProcessor<BusinessAppDB> asyncProcessor = new DAOAsyncProcessor<BusinessAppDB>(daoProcessCallback) {
            @Override
            protected BusinessAppDB doAsync() {
                // A missing session or a missing app gives null to the callback instead of a
                // partial object.
                if (userSession == null) return null;

                BusinessAppDB downloadedApp = database.userInstanceAppJoinDao().getBusinessAppByNameUserAndInstance(userSession, name);
                if (downloadedApp == null) return null;

                downloadedApp.setModules(database.businessAppModuleJoinDao().getModulesForBusinessApp(downloadedApp.getId()));
                downloadedApp.setLibraries(database.businessAppManagedLibJoinDao().getManagedLibsForBusinessAppSync(downloadedApp.getId()));

                // The system library is looked up only when the app row has a system library id.
                if (downloadedApp.getSystemLibId() != null) {
                    downloadedApp.setSystemLib(database.systemLibDao().getSystemLibById(downloadedApp.getSystemLibId()));
                }

                return downloadedApp;
            }
        };

        asyncProcessor.start();
    }

    /**
     * Returns the list that checkUpdatableApps posts; it holds no value until that method has run.
     */
    LiveData<List<AppItem>> getUpdatableApps() {
        return updatableApps;
    }

    /**
     * Runs the DAO query on the calling thread, unlike the async methods, so callers choose the
     * thread.
     */
    public List<BusinessAppDB> getUnsecuredBusinessAppsSync() {
        return database.businessAppDao().getUnsecuredBusinessApps();
    }

    @Override
    public LiveData<List<BusinessAppDB>> getUnsecuredBusinessApps() {
        return unsecuredBusinessApps;
    }

    public BusinessAppDB getBusinessAppSync(String name) {
        return database.businessAppDao().getBusinessAppByName(name);
    }

    public List<BusinessAppDB> getBusinessAppsSync() {
        return database.businessAppDao().getBusinessAppList();
    }

    /**
     * Compares the session's stored apps against the given remote AppItems by name. An app is
     * updatable if its checksum differs or any module with a matching name has a different
     * checksum.
     */
    void checkUpdatableApps(List<AppItem> appItems, UserSession userSession, AppDatabase.DaoProcessCallback<List<AppItem>> callback) {
        DAOAsyncProcessor<List<AppItem>> asyncProcessor = new DAOAsyncProcessor<List<AppItem>>(callback) {
            @Override
            protected List<AppItem> doAsync() {
                List<AppItem> updatableAppItems = new ArrayList<>();
                // Without a session the callback and updatableApps get nothing, since the empty
                // list is returned before the post below.
                if (userSession == null) return updatableAppItems;

                for (BusinessAppDB localApp : database.userInstanceAppJoinDao().getBusinessAppsForUserSession(userSession)) {
                    // Iterates over a copy of the input list, so changes to appItems elsewhere
                    // during the scan do not affect this loop.
                    for (AppItem appItem : new ArrayList<>(appItems)) {
                        if (!localApp.getName().equals(appItem.getName())) continue;

                        // Example: local app X with checksum c1 and remote X with c2 adds X and
                        // moves on to the next local app without checking modules.
                        if (!localApp.getChecksum().equals(appItem.getChecksum())) {
                            updatableAppItems.add(appItem);
                            break;
                        }
                        List<ModuleDB> localModules = database.businessAppModuleJoinDao().getModulesForBusinessApp(localApp.getId());
                        // If module data cannot be read for this app, no module comparison is made
                        // and the app is not added.
                        if (localModules == null) break;

                        boolean modulesUpToDate = true;
                        // Only modules present both locally and remotely are compared; a remote
                        // module with no local match does not mark the app. Example: local m1=a,
                        // remote m1=b adds the app once and stops scanning its modules.
                        for (ModuleDB localModule : localModules) {
                            for (com.rentaVel.customLauncher.data.model.rest.Module remoteModule : appItem.getModules()) {
                                if (localModule.getName().equals(remoteModule.getName()) && !localModule.getChecksum().equals(remoteModule.getChecksum())) {
                                    updatableAppItems.add(appItem);
                                    modulesUpToDate = false;
                                    break;
                                }
                            }
                            if (!modulesUpToDate) break;
                        }
                    }
                }

                // postValue lets this background code update updatableApps; observers and the
                // callback get the same list.
                updatableApps.postValue(updatableAppItems);
                return updatableAppItems;
            }
        };
        asyncProcessor.start();
    }

    /**
     * Updates the stored app on the calling thread, with no async wrapper.
     */
    public void update(BusinessAppDB businessAppDB) {
        database.businessAppDao().update(businessAppDB);
    }

    @Override
    public void delete(BusinessAppDB businessAppDB) {
        DAOAsyncProcessor<Object> asyncProcessor = new DAOAsyncProcessor<Object>(null) {
            @Override
            protected Object doAsync() {
                BusinessAppDB oldEntity = database.businessAppDao().getBusinessAppByName(businessAppDB.getName());
                // A name with no stored app is ignored.
                if (oldEntity == null) return null;

                long id = oldEntity.getId();
                businessAppDB.setId(id);
                database.businessAppDao().delete(businessAppDB);
                return null;
            }
        };

        asyncProcessor.start();
    }

    /**
     * Removes every business app and resets the install count to zero under the same lock insert
     * uses, so the counter and the posted value stay in step.
     */
    public void deleteAllBusinessApps() {
        DAOAsyncProcessor<Object> asyncProcessor = new DAOAsyncProcessor<Object>(null) {
            @Override
            protected Object doAsync() {
                database.businessAppDao().deleteAllBusinessApps();
                synchronized (installCounter) {
                    installCounter.set(0);
                    installCount.postValue(0);
                }
                return null;
            }
        };
        asyncProcessor.start();
    }

    @Override
    public LiveData<List<ManagedLibDB>> getManagedLibraries() {
        return managedLibraries;
    }

    @Override
    public void getManagedLibraryByRelativePath(String relativePath, AppDatabase.DaoProcessCallback<LiveData<ManagedLibDB>> callback) {
        DAOAsyncProcessor<LiveData<ManagedLibDB>> asyncProcessor = new DAOAsyncProcessor<LiveData<ManagedLibDB>>(callback) {
            @Override
            protected LiveData<ManagedLibDB> doAsync() {
                return database.managedLibDao().getLiveDataManagedLibByRelativePath(relativePath);
            }
        };

        asyncProcessor.start();
    }

    @Override
    public LiveData<List<ManagedLibDB>> getNotRequiredLibraries() {
        return notRequiredLibs;
    }

    @Override
    public LiveData<List<SystemLibDB>> getSystemLibs() {
        return systemLibraries;
    }

    @Override
    public LiveData<List<SystemLibDB>> getNotRequiredSystemLibs() {
        return notRequiredSystemLibraries;
    }

    @Override
    public void delete(SystemLibDB systemLibDB) {
        DAOAsyncProcessor<Object> asyncProcessor = new DAOAsyncProcessor<Object>(null) {
            @Override
            protected Object doAsync() {
                long id = database.systemLibDao().getSystemLibByRelativePath(systemLibDB.getRelativePath()).getId();
                systemLibDB.setId(id);
                database.systemLibDao().delete(systemLibDB);
                return null;
            }
        };

        asyncProcessor.start();
    }

    /**
     * True when a managed library with this relative path is stored; the checksum is not compared,
     * unlike existsSystemLibrary.
     */
    public boolean existsLibrary(String relativePath) {
        return database.managedLibDao().getManagedLibByRelativePath(relativePath) != null;
    }

    /**
     * True only when a system library at the same relative path is stored and its checksum
     * matches. Example: same path with a different checksum returns false.
     */
    public boolean existsSystemLibrary(Library systemLibrary) {
        SystemLibDB systemLibDB = database.systemLibDao().getSystemLibByRelativePath(systemLibrary.getRelativePath());
        return systemLibDB != null && systemLibDB.getChecksum().equals(systemLibrary.getChecksum());
    }

    @Override
    public void delete(ManagedLibDB managedLibDB) {
        DAOAsyncProcessor<Object> asyncProcessor = new DAOAsyncProcessor<Object>(null) {
            @Override
            protected Object doAsync() {
                long id = database.managedLibDao().getManagedLibByRelativePath(managedLibDB.getRelativePath()).getId();
                managedLibDB.setId(id);
                database.managedLibDao().delete(managedLibDB);
                return null;
            }
        };

        asyncProcessor.start();
    }

    @Override
    public void deleteNotRequiredLibraries() {
        // The deleted-row count returned by the DAO is not used, because no callback is given.
        DAOAsyncProcessor<Integer> asyncProcessor = new DAOAsyncProcessor<Integer>(null) {
            @Override
            protected Integer doAsync() {
                return database.managedLibDao().deleteNotRequiredManagedLibs();
            }
        };

        asyncProcessor.start();
    }

    @Override
    public LiveData<List<ModuleDB>> getModules() {
        return modules;
    }

    /**
     * Passes the LiveData for the module with this name to the callback, after building it in the
     * background.
     */
    @Override
    public void getModuleByName(String name, AppDatabase.DaoProcessCallback<LiveData<ModuleDB>> callback) {
        DAOAsyncProcessor<LiveData<ModuleDB>> asyncProcessor = new DAOAsyncProcessor<LiveData<ModuleDB>>(callback) {
            @Override
            protected LiveData<ModuleDB> doAsync() {
                return database.moduleDao().getLiveDataModuleByName(name);
            }
        };

        asyncProcessor.start();
    }

    @Override
    public LiveData<List<ModuleDB>> getNotRequiredModules() {
        return notRequiredModules;
    }

    public List<ModuleDB> getUnsecuredModulesSync() {
        return database.moduleDao().getUnsecuredModules();
    }

    @Override
    public LiveData<List<ModuleDB>> getUnsecuredModules() {
        return unsecuredModules;
    }

    /**
     * Looks up a module by name and checksum on the calling thread.
     */
    public ModuleDB getModule(String name, String checksum) {
        return database.moduleDao().getModule(name, checksum);
    }

    /**
     * Looks up a module by name alone on the calling thread.
     */
    public ModuleDB getModule(String name) {
        return database.moduleDao().getModule(name);
    }

    public void update(ModuleDB moduleDB) {
        database.moduleDao().update(moduleDB);
    }

    @Override
    public void delete(ModuleDB moduleDB) {
        DAOAsyncProcessor<Object> asyncProcessor = new DAOAsyncProcessor<Object>(null) {
            @Override
            protected Object doAsync() {
                // Modules are found by name before deletion, since insert treats names as unique.
                long id = database.moduleDao().getModuleByName(moduleDB.getName()).getId();
                moduleDB.setId(id);
                database.moduleDao().delete(moduleDB);
                return null;
            }
        };

        asyncProcessor.start();
    }

    @Override
    public void deleteNotRequiredModules() {
        // Removes modules the DAO reports as not required; the count returned is not used.
        DAOAsyncProcessor<Integer> asyncProcessor = new DAOAsyncProcessor<Integer>(null) {
            @Override
            protected Integer doAsync() {
                return database.moduleDao().deleteNotRequiredModules();
            }
        };

        asyncProcessor.start();
    }

    @Override
    public LiveData<Integer> getInstallCount() {
        return installCount;
    }

    @Override
    public void resetInstallCount() {
        installCounter.set(0);
        installCount.setValue(0);
    }

    /**
     * Migration of settings stored in the legacy shared preferences
     */

    private void migrateServerAddress() {
        if (!migrationPref.contains("savedServer")) return;

        DAOAsyncProcessor<Object> asyncProcessor = new DAOAsyncProcessor<Object>(null) {
            @Override
            protected UserDB doAsync() {
                // A stored null URL inserts nothing, but the key is still removed below.
                String instanceUrl = migrationPref.getString("savedServer", null);
                if (instanceUrl != null) {
                    InstanceDB instanceDB = new InstanceDB(instanceUrl);
                    database.instanceDao().insert(instanceDB);
                }

                // The key is removed with apply(), which writes asynchronously; the instance
                // insert above has already completed by then.
                SharedPreferences.Editor editConfig = migrationPref.edit();
                editConfig.remove("savedServer");
                editConfig.apply();

                return null;
            }
        };

        asyncProcessor.start();
    }

    /**
     * Copies legacy preferences whose keys are the user name followed by a known setting name into
     * that user's settings, then deletes each copied key. Example: "u1automaticLogin" for user "u1" becomes that user's
     * automaticLogin.
     */
    private void migrateSettings(UserDB userDB, boolean devModeActive) {
        DAOAsyncProcessor<Object> asyncProcessor = new DAOAsyncProcessor<Object>(null) {
            @Override
            protected UserDB doAsync() {
                // Snapshot of all legacy entries; removals go through editConfig and take effect
                // only at apply() below, so the loop is not affected by them.
                Map<String, ?> keys = migrationPref.getAll();

                SharedPreferences.Editor editConfig = migrationPref.edit();
                for (Map.Entry<String, ?> pref : keys.entrySet()) {
                    // The name prefix alone is not enough: the rest must be a known setting name.
                    // Example: for user "u" the key "u1fps" leaves "1fps", which is rejected, so
                    // another user's keys are not taken.
                    if (pref.getKey().startsWith(userDB.getName())
                            && isLegacySettingKey(pref.getKey().substring(userDB.getName().length()))) {
                        migrateSetting(userDB, pref, devModeActive);
                        // The key is removed whether or not migrateSetting wrote anything.
                        // Dev-only keys skipped outside dev mode are therefore dropped too.
                        editConfig.remove(pref.getKey());
                    }
                }

                // This key has no user prefix; it is written to whichever new user is migrating
                // first and then removed.
                if (migrationPref.contains("enableWebviewDebugging")) {
                    boolean enableWebViewDebugging = migrationPref.getBoolean("enableWebviewDebugging", false);
                    // Debugging stays on only if it was enabled before and dev mode is active now;
                    // otherwise false is stored.
                    setBoolSettingByUserSync(new BoolSettingDB("enableWebviewDebugging", enableWebViewDebugging && devModeActive), userDB);
                    editConfig.remove("enableWebviewDebugging");
                }

                editConfig.apply();
                return null;
            }
        };

        asyncProcessor.start();
    }

    /**
     * Writes one legacy value into the user's settings. A missing value falls back to the same
     * default the constructor gives that setting.
     */
    private void migrateSetting(UserDB userDB, Map.Entry<String, ?> pref, boolean devModeActive) {
        // Strips the user name prefix to get the bare setting name that the cases below match.
        String key = pref.getKey().substring(userDB.getName().length());
        switch (key) {
            case "autoStartDelay": {
                // The cast assumes the preference was stored as the matching type (here Integer);
                // each case casts to its own type.
                Integer autoStartDelay = (Integer) pref.getValue();
                autoStartDelay = autoStartDelay != null ? autoStartDelay : AppConstants.DefaultSettings.AUTO_START_DELAY;

                setIntegerSettingByUserSync(new IntegerSettingDB("autoStartDelay", autoStartDelay), userDB);
                break;
            }
            case "automaticLogin": {
                Boolean automaticLogin = (Boolean) pref.getValue();
                automaticLogin = automaticLogin != null ? automaticLogin : false;

                setBoolSettingByUserSync(new BoolSettingDB("automaticLogin", automaticLogin), userDB);
                break;
            }
            case "automaticRenewAuth": {
                Boolean automaticRenewAuth = (Boolean) pref.getValue();
                automaticRenewAuth = automaticRenewAuth != null ? automaticRenewAuth : false;

                setBoolSettingByUserSync(new BoolSettingDB("automaticRenewAuth", automaticRenewAuth), userDB);
                break;
            }
            case "automaticUpdates": {
                Boolean automaticUpdates = (Boolean) pref.getValue();
                automaticUpdates = automaticUpdates != null ? automaticUpdates : false;

                setBoolSettingByUserSync(new BoolSettingDB("automaticUpdates", automaticUpdates), userDB);
                break;
            }
            case "defaultRemoteCallSettings": {
                Boolean defaultRemoteCallSettings = (Boolean) pref.getValue();
                defaultRemoteCallSettings = defaultRemoteCallSettings != null ? defaultRemoteCallSettings : true;

                setBoolSettingByUserSync(new BoolSettingDB("defaultRemoteCallSettings", defaultRemoteCallSettings), userDB);
                break;
            }
            // Width and height are read together, so a user with both keys writes the same
            // resolution twice. The second write finds an equal stored value and changes nothing.
            // If only one of the two keys exists, nothing is stored.
            case "resolutionWidth":
            case "resolutionHeight": {
                String resolutionWidthId = userDB.getName() + "resolutionWidth";
                String resolutionHeightId = userDB.getName() + "resolutionHeight";

                if (migrationPref.contains(resolutionWidthId) && migrationPref.contains(resolutionHeightId)) {
                    // The contains check above ensures both keys exist, so the fallback values
                    // given to getInt are not used.
                    int width = migrationPref.getInt(resolutionWidthId, 0);
                    int height = migrationPref.getInt(resolutionHeightId, 0);
                    setResolutionSync(new Resolution(width, height), userDB);
                }
                break;
            }
            case "fps": {
                Integer fps = (Integer) pref.getValue();
                fps = fps != null ? fps : AppConstants.DefaultSettings.FPS;

                setIntegerSettingByUserSync(new IntegerSettingDB("fps", fps), userDB);
                break;
            }
            case "maxVideoBandwidth": {
                Integer maxVideoBandwidth = (Integer) pref.getValue();
                maxVideoBandwidth = maxVideoBandwidth != null ? maxVideoBandwidth : AppConstants.DefaultSettings.MAX_VIDEO_BANDWIDTH;

                setIntegerSettingByUserSync(new IntegerSettingDB("maxVideoBandwidth", maxVideoBandwidth), userDB);
                break;
            }
            case "maxAudioBandwidth": {
                Integer maxAudioBandwidth = (Integer) pref.getValue();
                maxAudioBandwidth = maxAudioBandwidth != null ? maxAudioBandwidth : AppConstants.DefaultSettings.MAX_AUDIO_BANDWIDTH;

                setIntegerSettingByUserSync(new IntegerSettingDB("maxAudioBandwidth", maxAudioBandwidth), userDB);
                break;
            }
            case "videoCodec": {
                String videoCodec = (String) pref.getValue();
                videoCodec = videoCodec != null ? videoCodec : "H264";

                setStringSettingByUserSync(new StringSettingDB("videoCodec", videoCodec), userDB);
                break;
            }
            case "audioCodec": {
                String audioCodec = (String) pref.getValue();
                audioCodec = audioCodec != null ? audioCodec : "OPUS";

                setStringSettingByUserSync(new StringSettingDB("audioCodec", audioCodec), userDB);
                break;
            }
            case "remoteResolutionWidth":
            case "remoteResolutionHeight": {
                String remoteResolutionWidthId = userDB.getName() + "remoteResolutionWidth";
                String remoteResolutionHeightId = userDB.getName() + "remoteResolutionHeight";

                if (migrationPref.contains(remoteResolutionWidthId) && migrationPref.contains(remoteResolutionHeightId)) {
                    // As with the local resolution, both keys are known to exist here, so the 640
                    // and 480 fallbacks are not used.
                    int width = migrationPref.getInt(remoteResolutionWidthId, 640);
                    int height = migrationPref.getInt(remoteResolutionHeightId, 480);
                    setRemoteResolutionSync(new Resolution(width, height), userDB);
                }
                break;
            }
            case "remoteFps": {
                Integer remoteFps = (Integer) pref.getValue();
                remoteFps = remoteFps != null ? remoteFps : AppConstants.DefaultSettings.REMOTE_FPS;

                setIntegerSettingByUserSync(new IntegerSettingDB("remoteFps", remoteFps), userDB);
                break;
            }
            case "remoteBitrate": {
                Float remoteBitrate = (Float) pref.getValue();
                remoteBitrate = remoteBitrate != null ? remoteBitrate : AppConstants.DefaultSettings.REMOTE_BITRATE;

                setFloatSettingByUserSync(new FloatSettingDB("remoteBitrate", remoteBitrate), userDB);
                break;
            }
            case "activeCaching": {
                // Dev-only settings are migrated only in dev mode; otherwise the case writes
                // nothing, and migrateSettings still removes the key.
                if (!devModeActive) break;
                Boolean activeCaching = (Boolean) pref.getValue();
                activeCaching = activeCaching != null ? activeCaching : true;

                setBoolSettingByUserSync(new BoolSettingDB("activeCaching", activeCaching), userDB);
                break;
            }
            case "showJSLogs": {
                if (!devModeActive) break;
                Boolean showJSLogs = (Boolean) pref.getValue();
                showJSLogs = showJSLogs != null ? showJSLogs : false;

                setBoolSettingByUserSync(new BoolSettingDB("showJSLogs", showJSLogs), userDB);
                break;
            }
            case "sendJSLogs": {
                if (!devModeActive) break;
                Boolean sendJSLogs = (Boolean) pref.getValue();
                sendJSLogs = sendJSLogs != null ? sendJSLogs : false;

                setBoolSettingByUserSync(new BoolSettingDB("sendJSLogs", sendJSLogs), userDB);
                break;
            }
            case "sendJSLogsInterval": {
                if (!devModeActive) break;
                Integer sendJSLogsInterval = (Integer) pref.getValue();
                sendJSLogsInterval = sendJSLogsInterval != null ? sendJSLogsInterval : AppConstants.DefaultSettings.SEND_JS_LOGS_INTERVAL;

                setIntegerSettingByUserSync(new IntegerSettingDB("sendJSLogsInterval", sendJSLogsInterval), userDB);
                break;
            }
            case "sendJSLogsLevel": {
                if (!devModeActive) break;
                String sendJSLogsLevel = (String) pref.getValue();
                // Old level names are mapped to the new identifiers rather than copied.
                sendJSLogsLevel = getNewJSLogLevel(sendJSLogsLevel);

                setStringSettingByUserSync(new StringSettingDB("sendJSLogsLevel", sendJSLogsLevel), userDB);
                break;
            }
            default:
                // Unknown keys are only logged here.
                Timber.w("Didn't migrate preference with key \"%s\"", pref.getKey());
        }
    }

    /**
     * Allowed bare setting names for migration; a name must also have a case in migrateSetting to
     * be written.
     */
    private static boolean isLegacySettingKey(String key) {
        return Arrays.asList("autoStartDelay", "automaticLogin", "automaticRenewAuth", "automaticUpdates",
                "defaultRemoteCallSettings", "resolutionWidth", "resolutionHeight", "fps", "maxVideoBandwidth",
                "maxAudioBandwidth", "videoCodec", "audioCodec", "remoteResolutionWidth", "remoteResolutionHeight",
                "remoteFps", "remoteBitrate", "activeCaching", "showJSLogs", "sendJSLogs", "sendJSLogsInterval",
                "sendJSLogsLevel").contains(key);
    }

    /**
     * Maps "info" to "info_js_log_level" and "warning" to "warning_js_log_level". Any other value,
     * including null, becomes "error_js_log_level", the same default the constructor uses.
     */
    private String getNewJSLogLevel(String logLevel) {
        if (logLevel == null) return "error_js_log_level";

        switch (logLevel) {
            case "info":
                return "info_js_log_level";
            case "warning":
                return "warning_js_log_level";
            default:
                return "error_js_log_level";
        }
    }
}
