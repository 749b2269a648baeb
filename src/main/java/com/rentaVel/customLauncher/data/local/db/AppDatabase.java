package com.rentaVel.customLauncher.data.local.db;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.rentaVel.customLauncher.data.local.db.dao.BoolSettingDao;
import com.rentaVel.customLauncher.data.local.db.dao.BusinessAppDao;
import com.rentaVel.customLauncher.data.local.db.dao.BusinessAppManagedLibJoinDao;
import com.rentaVel.customLauncher.data.local.db.dao.BusinessAppModuleJoinDao;
import com.rentaVel.customLauncher.data.local.db.dao.FloatSettingDao;
import com.rentaVel.customLauncher.data.local.db.dao.InstanceDao;
import com.rentaVel.customLauncher.data.local.db.dao.IntegerSettingDao;
import com.rentaVel.customLauncher.data.local.db.dao.ManagedLibDao;
import com.rentaVel.customLauncher.data.local.db.dao.ModuleDao;
import com.rentaVel.customLauncher.data.local.db.dao.ModuleManagedLibJoinDao;
import com.rentaVel.customLauncher.data.local.db.dao.StringSettingDao;
import com.rentaVel.customLauncher.data.local.db.dao.SystemLibDao;
import com.rentaVel.customLauncher.data.local.db.dao.UserBoolSettingJoinDao;
import com.rentaVel.customLauncher.data.local.db.dao.UserDao;
import com.rentaVel.customLauncher.data.local.db.dao.UserFloatSettingJoinDao;
import com.rentaVel.customLauncher.data.local.db.dao.UserInstanceAppJoinDao;
import com.rentaVel.customLauncher.data.local.db.dao.UserInstanceJoinDao;
import com.rentaVel.customLauncher.data.local.db.dao.UserIntegerSettingJoinDao;
import com.rentaVel.customLauncher.data.local.db.dao.UserStringSettingJoinDao;
import com.rentaVel.customLauncher.utils.Helper;

import timber.log.Timber;

/**
 * Base class for database creation using room.
 */
public abstract class AppDatabase extends RoomDatabase {
    /**
     * Single shared database object; it is only read and written inside the synchronized
     * getInstance.
     */
    private static AppDatabase instance;

    /**
     * Callback to interact with the database, when it is opened or created.
     */
    private static final Callback roomCallback = new Callback() {
        @Override
        public void onCreate(@NonNull SupportSQLiteDatabase db) {
            // Runs only when the database file is first created, not when an existing file is
            // migrated.
            Timber.d("onCreate");
            super.onCreate(db);
        }

        @Override
        public void onOpen(@NonNull SupportSQLiteDatabase db) {
            // Logs the schema version and the page size as formatted by Helper. The page size is
            // the per-page byte count, not the size of the file.
            Timber.v("onOpen - version: %s, size: %s", db.getVersion(),
                    Helper.getHumanReadableByteCount(db.getPageSize(),
                            false));
            super.onOpen(db);
        }
    };

    /**
     * Returns the database instance or creates the database if it does not exist.
     *
     * @param context Context - Context the database is created from.
     * @return The created or already existing database.
     */
    public static synchronized AppDatabase getInstance(Context context) {
        // The synchronized method makes sure only one thread runs the builder, so at most one
        // instance is ever built.
        if (instance == null) {
            // The application context keeps the singleton from holding on to an Activity. Room
            // runs the migrations in a chain, 1→2→3→4. Any other version step has no migration, so
            // it falls back to destructive migration, which drops every table and its data.
            // Changing the file name opens a new, empty database.
            instance = Room
                    .databaseBuilder(context.getApplicationContext(), AppDatabase.class, "simplifier_database")
                    .addCallback(roomCallback)
                    .addMigrations(Migrations.MIGRATION_1_2, Migrations.MIGRATION_2_3, Migrations.MIGRATION_3_4)
                    .fallbackToDestructiveMigration()
                    .build();
        }
        // Every later call returns this same object, whatever context it is given.
        return instance;
    }

    /**
     * Accesses to the dao of {@link BusinessAppManagedLibJoin}.
     *
     * @return BusinessAppManagedLibJoinDao
     */
    public abstract BusinessAppManagedLibJoinDao businessAppManagedLibJoinDao();

    /**
     * Accesses to the dao of {@link ModuleManagedLibJoin}.
     *
     * @return ModuleManagedLibJoinDao
     */
    public abstract ModuleManagedLibJoinDao moduleManagedLibJoinDao();

    /**
     * Accesses to the dao of {@link BusinessAppModuleJoin}.
     *
     * @return BusinessAppModuleJoinDao
     */
    public abstract BusinessAppModuleJoinDao businessAppModuleJoinDao();

    /**
     * Accesses to the dao of {@link BusinessApp}.
     *
     * @return BusinessAppDao
     */
    public abstract BusinessAppDao businessAppDao();

    /**
     * Accesses to the dao of {@link SystemLib}.
     *
     * @return SystemLibDao
     */
    public abstract SystemLibDao systemLibDao();

    /**
     * Accesses to the dao of {@link User}.
     *
     * @return UserDao
     */
    public abstract UserDao userDao();

    /**
     * Accesses to the dao of {@link Instance}.
     *
     * @return InstanceDao
     */
    public abstract InstanceDao instanceDao();

    /**
     * Accesses to the dao of {@link UserInstanceJoin}.
     *
     * @return UserInstanceJoinDao
     */
    public abstract UserInstanceJoinDao userInstanceJoinDao();

    /**
     * Accesses to the dao of {@link Module}.
     *
     * @return ModuleDao
     */
    public abstract ModuleDao moduleDao();

    /**
     * Accesses to the dao of {@link ManagedLib}.
     *
     * @return ManagedLibDao
     */
    public abstract ManagedLibDao managedLibDao();

    /**
     * Accesses to the dao of {@link FloatSetting}.
     *
     * @return FloatSettingDao
     */
    public abstract FloatSettingDao floatSettingDao();
    /**
     * Accesses to the dao of {@link StringSetting}.
     *
     * @return StringSettingDao
     */
    public abstract StringSettingDao stringSettingDao();
    /**
     * Accesses to the dao of {@link IntegerSetting}.
     *
     * @return IntegerSettingDao
     */
    public abstract IntegerSettingDao integerSettingDao();
    /**
     * Accesses to the dao of {@link BoolSetting}.
     *
     * @return BoolSettingDao
     */
    public abstract BoolSettingDao boolSettingDao();
    /**
     * Accesses to the dao of {@link UserInstanceAppJoin}.
     *
     * @return UserInstanceAppJoinDao
     */
    public abstract UserInstanceAppJoinDao userInstanceAppJoinDao();
    /**
     * Accesses to the dao of {@link UserStringSettingJoin}.
     *
     * @return UserStringSettingJoinDao
     */
    public abstract UserStringSettingJoinDao userStringSettingJoinDao();
    /**
     * Accesses to the dao of {@link UserIntegerSettingJoin}.
     *
     * @return UserIntegerSettingJoinDao
     */
    public abstract UserIntegerSettingJoinDao userIntegerSettingJoinDao();
    /**
     * Accesses to the dao of {@link UserFloatSettingJoin}.
     *
     * @return UserFloatSettingJoinDao
     */
    public abstract UserFloatSettingJoinDao userFloatSettingJoinDao();
    /**
     * Accesses to the dao of {@link UserBoolSettingJoin}.
     *
     * @return UserBoolSettingJoinDao
     */
    public abstract UserBoolSettingJoinDao userBoolSettingJoinDao();

    /**
     * Interface to return values from the database when an async action is completed.
     *
     * @param <T> The entity the result is related to.
     */
    public interface DaoProcessCallback<T> {
        /**
         * Method which is called if an asynchronous action is done.
         *
         * @param t The entity the result is related to.
         */
        void onResult(T t);
    }


}
