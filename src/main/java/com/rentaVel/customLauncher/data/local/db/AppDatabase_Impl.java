/*
 * Defines the app's Room database: how its tables are created, dropped, checked and cleared, and
 * how each data-access object is handed out. The base class calls createOpenHelper and
 * createInvalidationTracker during setup. The callback built in createOpenHelper creates the 19
 * tables with their indices and foreign keys on a fresh database, and drops them on a destructive
 * migration. It switches on foreign-key enforcement each time the database opens and compares the
 * tables on disk with the expected layout. clearAllTables empties every table in one transaction.
 * The accessor methods at the bottom each create one DAO on first use and keep it in a volatile
 * field, so every later caller gets the same object.
 */
package com.rentaVel.customLauncher.data.local.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.rentaVel.customLauncher.data.local.db.dao.BoolSettingDao;
import com.rentaVel.customLauncher.data.local.db.dao.BoolSettingDao_Impl;
import com.rentaVel.customLauncher.data.local.db.dao.BusinessAppDao;
import com.rentaVel.customLauncher.data.local.db.dao.BusinessAppDao_Impl;
import com.rentaVel.customLauncher.data.local.db.dao.BusinessAppManagedLibJoinDao;
import com.rentaVel.customLauncher.data.local.db.dao.BusinessAppManagedLibJoinDao_Impl;
import com.rentaVel.customLauncher.data.local.db.dao.BusinessAppModuleJoinDao;
import com.rentaVel.customLauncher.data.local.db.dao.BusinessAppModuleJoinDao_Impl;
import com.rentaVel.customLauncher.data.local.db.dao.FloatSettingDao;
import com.rentaVel.customLauncher.data.local.db.dao.FloatSettingDao_Impl;
import com.rentaVel.customLauncher.data.local.db.dao.InstanceDao;
import com.rentaVel.customLauncher.data.local.db.dao.InstanceDao_Impl;
import com.rentaVel.customLauncher.data.local.db.dao.IntegerSettingDao;
import com.rentaVel.customLauncher.data.local.db.dao.IntegerSettingDao_Impl;
import com.rentaVel.customLauncher.data.local.db.dao.ManagedLibDao;
import com.rentaVel.customLauncher.data.local.db.dao.ManagedLibDao_Impl;
import com.rentaVel.customLauncher.data.local.db.dao.ModuleDao;
import com.rentaVel.customLauncher.data.local.db.dao.ModuleDao_Impl;
import com.rentaVel.customLauncher.data.local.db.dao.ModuleManagedLibJoinDao;
import com.rentaVel.customLauncher.data.local.db.dao.ModuleManagedLibJoinDao_Impl;
import com.rentaVel.customLauncher.data.local.db.dao.StringSettingDao;
import com.rentaVel.customLauncher.data.local.db.dao.StringSettingDao_Impl;
import com.rentaVel.customLauncher.data.local.db.dao.SystemLibDao;
import com.rentaVel.customLauncher.data.local.db.dao.SystemLibDao_Impl;
import com.rentaVel.customLauncher.data.local.db.dao.UserBoolSettingJoinDao;
import com.rentaVel.customLauncher.data.local.db.dao.UserBoolSettingJoinDao_Impl;
import com.rentaVel.customLauncher.data.local.db.dao.UserDao;
import com.rentaVel.customLauncher.data.local.db.dao.UserDao_Impl;
import com.rentaVel.customLauncher.data.local.db.dao.UserFloatSettingJoinDao;
import com.rentaVel.customLauncher.data.local.db.dao.UserFloatSettingJoinDao_Impl;
import com.rentaVel.customLauncher.data.local.db.dao.UserInstanceAppJoinDao;
import com.rentaVel.customLauncher.data.local.db.dao.UserInstanceAppJoinDao_Impl;
import com.rentaVel.customLauncher.data.local.db.dao.UserInstanceJoinDao;
import com.rentaVel.customLauncher.data.local.db.dao.UserInstanceJoinDao_Impl;
import com.rentaVel.customLauncher.data.local.db.dao.UserIntegerSettingJoinDao;
import com.rentaVel.customLauncher.data.local.db.dao.UserIntegerSettingJoinDao_Impl;
import com.rentaVel.customLauncher.data.local.db.dao.UserStringSettingJoinDao;
import com.rentaVel.customLauncher.data.local.db.dao.UserStringSettingJoinDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Concrete subclass of AppDatabase. It supplies the open helper, the change tracker, table
 * clearing, type-converter and auto-migration lookups, and one lazily built DAO for each abstract
 * accessor. The suppression covers the raw generic maps and the deprecated base-class members
 * (mCallbacks, mDatabase) used below.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Each DAO field stays null until its accessor first runs. It is volatile so the unlocked first
  // read in the accessor sees a fully constructed object that another thread has published. All 19
  // fields follow this rule.
  private volatile BoolSettingDao _boolSettingDao;

  private volatile BusinessAppDao _businessAppDao;

  private volatile BusinessAppManagedLibJoinDao _businessAppManagedLibJoinDao;

  private volatile BusinessAppModuleJoinDao _businessAppModuleJoinDao;

  private volatile InstanceDao _instanceDao;

  private volatile SystemLibDao _systemLibDao;

  private volatile ManagedLibDao _managedLibDao;

  private volatile ModuleDao _moduleDao;

  private volatile ModuleManagedLibJoinDao _moduleManagedLibJoinDao;

  private volatile IntegerSettingDao _integerSettingDao;

  private volatile FloatSettingDao _floatSettingDao;

  private volatile StringSettingDao _stringSettingDao;

  private volatile UserDao _userDao;

  private volatile UserInstanceJoinDao _userInstanceJoinDao;

  private volatile UserInstanceAppJoinDao _userInstanceAppJoinDao;

  private volatile UserBoolSettingJoinDao _userBoolSettingJoinDao;

  private volatile UserIntegerSettingJoinDao _userIntegerSettingJoinDao;

  private volatile UserFloatSettingJoinDao _userFloatSettingJoinDao;

  // Last of the lazily filled DAO slots. There is one field for each accessor method, and nothing
  // in this class ever sets a field back to null.
  private volatile UserStringSettingJoinDao _userStringSettingJoinDao;

  // Builds the open helper that the base class uses for every connection. The schema callbacks are
  // wrapped in a RoomOpenHelper, which decides on each open whether to create, migrate or just
  // validate. The result is then handed to the helper factory taken from the builder
  // configuration.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The 4 passed to the delegate is the schema version. RoomOpenHelper compares it with the
    // database file's stored version to choose between creating tables and running migrations.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // Setting rows are keyed by an autoincrement id. The unique index is on the pair
        // (identifier, value), not on identifier alone. So ("x", 1) and ("x", 0) can both exist,
        // but a second ("x", 1) violates the index.
        db.execSQL("CREATE TABLE IF NOT EXISTS `bool_settings` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `identifier` TEXT NOT NULL, `value` INTEGER NOT NULL)");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_bool_settings_identifier_value` ON `bool_settings` (`identifier`, `value`)");
        // systemLibId may be null. When it is set, deleting the referenced system_libs row also
        // deletes this app row. The table is created before system_libs, which SQLite allows
        // because foreign-key targets are only checked when rows change.
        db.execSQL("CREATE TABLE IF NOT EXISTS `business_apps` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `description` TEXT NOT NULL, `appIconPath` TEXT, `checksum` TEXT NOT NULL, `path` TEXT NOT NULL, `systemLibId` INTEGER, `secure` INTEGER NOT NULL, FOREIGN KEY(`systemLibId`) REFERENCES `system_libs`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // App names must be unique. An insert with a name already present fails unless the DAO
        // chooses another conflict strategy.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_business_apps_name` ON `business_apps` (`name`)");
        // The composite primary key makes each (appId, libId) pair appear at most once. Both sides
        // cascade on delete, so removing either an app or a managed lib removes the link rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS `business_app_managed_lib_join` (`appId` INTEGER NOT NULL, `libId` INTEGER NOT NULL, PRIMARY KEY(`appId`, `libId`), FOREIGN KEY(`appId`) REFERENCES `business_apps`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`libId`) REFERENCES `managed_libs`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // The primary-key index leads with appId, so lookups and cascade deletes driven by libId
        // would scan the table without this separate index.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_business_app_managed_lib_join_libId` ON `business_app_managed_lib_join` (`libId`)");
        // Links apps to modules the same way the managed-lib join does: a composite key on the
        // pair, and cascading deletes from both parent tables.
        db.execSQL("CREATE TABLE IF NOT EXISTS `business_app_module_join` (`appId` INTEGER NOT NULL, `moduleId` INTEGER NOT NULL, PRIMARY KEY(`appId`, `moduleId`), FOREIGN KEY(`appId`) REFERENCES `business_apps`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`moduleId`) REFERENCES `modules`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_business_app_module_join_moduleId` ON `business_app_module_join` (`moduleId`)");
        // Instances hold only a URL. The unique index below makes a second row with the same url
        // text fail on insert.
        db.execSQL("CREATE TABLE IF NOT EXISTS `instances` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `url` TEXT NOT NULL)");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_instances_url` ON `instances` (`url`)");
        // system_libs and managed_libs have identical columns. In both, uniqueness is on
        // relativePath, so two rows may share a name and version as long as their relative paths
        // differ.
        db.execSQL("CREATE TABLE IF NOT EXISTS `system_libs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `version` TEXT NOT NULL, `checksum` TEXT NOT NULL, `relativePath` TEXT NOT NULL, `path` TEXT NOT NULL)");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_system_libs_relativePath` ON `system_libs` (`relativePath`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `managed_libs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `version` TEXT NOT NULL, `checksum` TEXT NOT NULL, `relativePath` TEXT NOT NULL, `path` TEXT NOT NULL)");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_managed_libs_relativePath` ON `managed_libs` (`relativePath`)");
        // Modules are unique by name. Like business_apps they carry a non-null secure column
        // stored as an INTEGER.
        db.execSQL("CREATE TABLE IF NOT EXISTS `modules` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `checksum` TEXT NOT NULL, `path` TEXT NOT NULL, `secure` INTEGER NOT NULL)");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_modules_name` ON `modules` (`name`)");
        // Module-to-managed-lib links. The extra index on libId serves deletes and lookups coming
        // from managed_libs, as in the other join tables.
        db.execSQL("CREATE TABLE IF NOT EXISTS `module_managed_lib_join` (`moduleId` INTEGER NOT NULL, `libId` INTEGER NOT NULL, PRIMARY KEY(`moduleId`, `libId`), FOREIGN KEY(`moduleId`) REFERENCES `modules`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`libId`) REFERENCES `managed_libs`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_module_managed_lib_join_libId` ON `module_managed_lib_join` (`libId`)");
        // Integer settings follow the same layout and (identifier, value) uniqueness as
        // bool_settings.
        db.execSQL("CREATE TABLE IF NOT EXISTS `integer_settings` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `identifier` TEXT NOT NULL, `value` INTEGER NOT NULL)");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_integer_settings_identifier_value` ON `integer_settings` (`identifier`, `value`)");
        // The value column is REAL, so the unique pair compares exact stored floating-point
        // values. 0.1 and 0.10000001 count as different rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS `float_settings` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `identifier` TEXT NOT NULL, `value` REAL NOT NULL)");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_float_settings_identifier_value` ON `float_settings` (`identifier`, `value`)");
        // String settings repeat the same pattern with a TEXT value. Uniqueness again covers the
        // identifier and value together.
        db.execSQL("CREATE TABLE IF NOT EXISTS `string_settings` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `identifier` TEXT NOT NULL, `value` TEXT NOT NULL)");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_string_settings_identifier_value` ON `string_settings` (`identifier`, `value`)");
        // User names are unique. Deleting a user cascades into user_instance_join and into the
        // four user setting join tables.
        db.execSQL("CREATE TABLE IF NOT EXISTS `users` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL)");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_users_name` ON `users` (`name`)");
        // Unlike the other join tables, this one has its own autoincrement id, because
        // user_instance_business_app_join references that id. One row per (userId, instanceId) is
        // kept by the unique index below, not by the key. lastLogin is the only nullable column
        // here.
        db.execSQL("CREATE TABLE IF NOT EXISTS `user_instance_join` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `instanceId` INTEGER NOT NULL, `trustAllCerts` INTEGER NOT NULL, `lastLogin` INTEGER, FOREIGN KEY(`userId`) REFERENCES `users`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`instanceId`) REFERENCES `instances`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_user_instance_join_userId_instanceId` ON `user_instance_join` (`userId`, `instanceId`)");
        // References the id of user_instance_join rather than a user directly. Deleting a user
        // therefore cascades twice: first to the user's instance rows, then to their app links.
        db.execSQL("CREATE TABLE IF NOT EXISTS `user_instance_business_app_join` (`userInstanceId` INTEGER NOT NULL, `appId` INTEGER NOT NULL, PRIMARY KEY(`userInstanceId`, `appId`), FOREIGN KEY(`userInstanceId`) REFERENCES `user_instance_join`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`appId`) REFERENCES `business_apps`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_user_instance_business_app_join_appId` ON `user_instance_business_app_join` (`appId`)");
        // Deleting a user removes only the join rows. The bool_settings rows themselves stay,
        // because that table has no foreign key to users.
        db.execSQL("CREATE TABLE IF NOT EXISTS `user_bool_setting_join` (`userId` INTEGER NOT NULL, `settingId` INTEGER NOT NULL, PRIMARY KEY(`userId`, `settingId`), FOREIGN KEY(`userId`) REFERENCES `users`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`settingId`) REFERENCES `bool_settings`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_user_bool_setting_join_settingId` ON `user_bool_setting_join` (`settingId`)");
        // Same shape as the bool join: a composite (userId, settingId) key, cascading deletes, and
        // a settingId index for reverse lookups.
        db.execSQL("CREATE TABLE IF NOT EXISTS `user_integer_setting_join` (`userId` INTEGER NOT NULL, `settingId` INTEGER NOT NULL, PRIMARY KEY(`userId`, `settingId`), FOREIGN KEY(`userId`) REFERENCES `users`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`settingId`) REFERENCES `integer_settings`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_user_integer_setting_join_settingId` ON `user_integer_setting_join` (`settingId`)");
        // Links users to float settings. The rules match the other setting join tables.
        db.execSQL("CREATE TABLE IF NOT EXISTS `user_float_setting_join` (`userId` INTEGER NOT NULL, `settingId` INTEGER NOT NULL, PRIMARY KEY(`userId`, `settingId`), FOREIGN KEY(`userId`) REFERENCES `users`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`settingId`) REFERENCES `float_settings`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_user_float_setting_join_settingId` ON `user_float_setting_join` (`settingId`)");
        // Links users to string settings. This is the last user table created.
        db.execSQL("CREATE TABLE IF NOT EXISTS `user_string_setting_join` (`userId` INTEGER NOT NULL, `settingId` INTEGER NOT NULL, PRIMARY KEY(`userId`, `settingId`), FOREIGN KEY(`userId`) REFERENCES `users`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`settingId`) REFERENCES `string_settings`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_user_string_setting_join_settingId` ON `user_string_setting_join` (`settingId`)");
        // Room's own bookkeeping table. It is created here alongside the app tables so that a
        // fresh or rebuilt database always has it.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the identity hash that RoomOpenHelper later reads on open and compares with the
        // first hash string passed to it below. A mismatch makes opening fail instead of using a
        // database with an unknown layout.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '826ade17e4ab228eb03946e1d08ed0f9')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `bool_settings`");
        db.execSQL("DROP TABLE IF EXISTS `business_apps`");
        db.execSQL("DROP TABLE IF EXISTS `business_app_managed_lib_join`");
        db.execSQL("DROP TABLE IF EXISTS `business_app_module_join`");
        db.execSQL("DROP TABLE IF EXISTS `instances`");
        db.execSQL("DROP TABLE IF EXISTS `system_libs`");
        db.execSQL("DROP TABLE IF EXISTS `managed_libs`");
        db.execSQL("DROP TABLE IF EXISTS `modules`");
        db.execSQL("DROP TABLE IF EXISTS `module_managed_lib_join`");
        db.execSQL("DROP TABLE IF EXISTS `integer_settings`");
        db.execSQL("DROP TABLE IF EXISTS `float_settings`");
        db.execSQL("DROP TABLE IF EXISTS `string_settings`");
        db.execSQL("DROP TABLE IF EXISTS `users`");
        db.execSQL("DROP TABLE IF EXISTS `user_instance_join`");
        db.execSQL("DROP TABLE IF EXISTS `user_instance_business_app_join`");
        db.execSQL("DROP TABLE IF EXISTS `user_bool_setting_join`");
        db.execSQL("DROP TABLE IF EXISTS `user_integer_setting_join`");
        db.execSQL("DROP TABLE IF EXISTS `user_float_setting_join`");
        db.execSQL("DROP TABLE IF EXISTS `user_string_setting_join`");
        // mCallbacks is the base class's list of builder callbacks. It may be null when none were
        // added, so each notification loop checks it first.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            // Observers are told after all drops, so they see the database with no app tables
            // left.
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // The base class does its later queries through mDatabase, so the connection must be
        // stored before anything else uses it.
        mDatabase = db;
        // SQLite leaves foreign-key enforcement off for each new connection. Without this line
        // none of the ON DELETE CASCADE clauses above would fire, and orphaned join rows could be
        // left behind.
        db.execSQL("PRAGMA foreign_keys = ON");
        // Sets up change tracking on this connection before any builder callback runs, so queries
        // started from those callbacks are already tracked.
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Column arguments are: name, declared type, not-null flag, primary-key position (0 means
        // not part of the key, 1 or more gives its place in the key), default value, and how the
        // column was declared. For bool_settings only id has position 1.
        final HashMap<String, TableInfo.Column> _columnsBoolSettings = new HashMap<String, TableInfo.Column>(3);
        _columnsBoolSettings.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBoolSettings.put("identifier", new TableInfo.Column("identifier", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBoolSettings.put("value", new TableInfo.Column("value", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBoolSettings = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBoolSettings = new HashSet<TableInfo.Index>(1);
        // Index arguments are: name, unique flag, columns and sort orders. The two-column list
        // here must match the (identifier, value) order used in the CREATE INDEX statement.
        _indicesBoolSettings.add(new TableInfo.Index("index_bool_settings_identifier_value", true, Arrays.asList("identifier", "value"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoBoolSettings = new TableInfo("bool_settings", _columnsBoolSettings, _foreignKeysBoolSettings, _indicesBoolSettings);
        final TableInfo _existingBoolSettings = TableInfo.read(db, "bool_settings");
        // TableInfo.equals compares the table name, the columns, the foreign keys and the indices.
        // A column changed from NOT NULL to nullable on disk is therefore enough to fail here.
        if (!_infoBoolSettings.equals(_existingBoolSettings)) {
          // The message names the table and its entity class, then prints the expected layout
          // followed by what was found, so a mismatch can be compared field by field.
          return new RoomOpenHelper.ValidationResult(false, "bool_settings(com.rentaVel.customLauncher.data.model.db.BoolSettingDB).\n"
                  + " Expected:\n" + _infoBoolSettings + "\n"
                  + " Found:\n" + _existingBoolSettings);
        }
        // Eight columns are expected. appIconPath and systemLibId are the only ones whose not-null
        // flag is false, matching the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsBusinessApps = new HashMap<String, TableInfo.Column>(8);
        _columnsBusinessApps.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBusinessApps.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBusinessApps.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBusinessApps.put("appIconPath", new TableInfo.Column("appIconPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBusinessApps.put("checksum", new TableInfo.Column("checksum", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBusinessApps.put("path", new TableInfo.Column("path", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBusinessApps.put("systemLibId", new TableInfo.Column("systemLibId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBusinessApps.put("secure", new TableInfo.Column("secure", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBusinessApps = new HashSet<TableInfo.ForeignKey>(1);
        // ForeignKey arguments are: referenced table, on-delete action, on-update action, local
        // columns and referenced columns. CASCADE then NO ACTION mirrors ON DELETE CASCADE and ON
        // UPDATE NO ACTION in the CREATE statement.
        _foreignKeysBusinessApps.add(new TableInfo.ForeignKey("system_libs", "CASCADE", "NO ACTION", Arrays.asList("systemLibId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesBusinessApps = new HashSet<TableInfo.Index>(1);
        // The name index is expected to be unique. A non-unique index with the same name on disk
        // would fail the check.
        _indicesBusinessApps.add(new TableInfo.Index("index_business_apps_name", true, Arrays.asList("name"), Arrays.asList("ASC")));
        final TableInfo _infoBusinessApps = new TableInfo("business_apps", _columnsBusinessApps, _foreignKeysBusinessApps, _indicesBusinessApps);
        final TableInfo _existingBusinessApps = TableInfo.read(db, "business_apps");
        if (!_infoBusinessApps.equals(_existingBusinessApps)) {
          return new RoomOpenHelper.ValidationResult(false, "business_apps(com.rentaVel.customLauncher.data.model.db.BusinessAppDB).\n"
                  + " Expected:\n" + _infoBusinessApps + "\n"
                  + " Found:\n" + _existingBusinessApps);
        }
        // Key positions 1 and 2 record the order in PRIMARY KEY(appId, libId). A table created
        // with the two columns swapped in its key would not match.
        final HashMap<String, TableInfo.Column> _columnsBusinessAppManagedLibJoin = new HashMap<String, TableInfo.Column>(2);
        _columnsBusinessAppManagedLibJoin.put("appId", new TableInfo.Column("appId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBusinessAppManagedLibJoin.put("libId", new TableInfo.Column("libId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBusinessAppManagedLibJoin = new HashSet<TableInfo.ForeignKey>(2);
        _foreignKeysBusinessAppManagedLibJoin.add(new TableInfo.ForeignKey("business_apps", "CASCADE", "NO ACTION", Arrays.asList("appId"), Arrays.asList("id")));
        _foreignKeysBusinessAppManagedLibJoin.add(new TableInfo.ForeignKey("managed_libs", "CASCADE", "NO ACTION", Arrays.asList("libId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesBusinessAppManagedLibJoin = new HashSet<TableInfo.Index>(1);
        // Unlike the settings and name indices, join-table indices are expected to be non-unique,
        // as a plain CREATE INDEX makes them.
        _indicesBusinessAppManagedLibJoin.add(new TableInfo.Index("index_business_app_managed_lib_join_libId", false, Arrays.asList("libId"), Arrays.asList("ASC")));
        final TableInfo _infoBusinessAppManagedLibJoin = new TableInfo("business_app_managed_lib_join", _columnsBusinessAppManagedLibJoin, _foreignKeysBusinessAppManagedLibJoin, _indicesBusinessAppManagedLibJoin);
        final TableInfo _existingBusinessAppManagedLibJoin = TableInfo.read(db, "business_app_managed_lib_join");
        if (!_infoBusinessAppManagedLibJoin.equals(_existingBusinessAppManagedLibJoin)) {
          return new RoomOpenHelper.ValidationResult(false, "business_app_managed_lib_join(com.rentaVel.customLauncher.data.model.db.BusinessAppManagedLibJoinDB).\n"
                  + " Expected:\n" + _infoBusinessAppManagedLibJoin + "\n"
                  + " Found:\n" + _existingBusinessAppManagedLibJoin);
        }
        // Same pattern as the managed-lib join: appId first in the key, moduleId second, and both
        // foreign keys cascading.
        final HashMap<String, TableInfo.Column> _columnsBusinessAppModuleJoin = new HashMap<String, TableInfo.Column>(2);
        _columnsBusinessAppModuleJoin.put("appId", new TableInfo.Column("appId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBusinessAppModuleJoin.put("moduleId", new TableInfo.Column("moduleId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBusinessAppModuleJoin = new HashSet<TableInfo.ForeignKey>(2);
        _foreignKeysBusinessAppModuleJoin.add(new TableInfo.ForeignKey("business_apps", "CASCADE", "NO ACTION", Arrays.asList("appId"), Arrays.asList("id")));
        _foreignKeysBusinessAppModuleJoin.add(new TableInfo.ForeignKey("modules", "CASCADE", "NO ACTION", Arrays.asList("moduleId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesBusinessAppModuleJoin = new HashSet<TableInfo.Index>(1);
        _indicesBusinessAppModuleJoin.add(new TableInfo.Index("index_business_app_module_join_moduleId", false, Arrays.asList("moduleId"), Arrays.asList("ASC")));
        final TableInfo _infoBusinessAppModuleJoin = new TableInfo("business_app_module_join", _columnsBusinessAppModuleJoin, _foreignKeysBusinessAppModuleJoin, _indicesBusinessAppModuleJoin);
        final TableInfo _existingBusinessAppModuleJoin = TableInfo.read(db, "business_app_module_join");
        if (!_infoBusinessAppModuleJoin.equals(_existingBusinessAppModuleJoin)) {
          return new RoomOpenHelper.ValidationResult(false, "business_app_module_join(com.rentaVel.customLauncher.data.model.db.BusinessAppModuleJoinDB).\n"
                  + " Expected:\n" + _infoBusinessAppModuleJoin + "\n"
                  + " Found:\n" + _existingBusinessAppModuleJoin);
        }
        // Two columns: the key id and a non-null url covered by a unique index.
        final HashMap<String, TableInfo.Column> _columnsInstances = new HashMap<String, TableInfo.Column>(2);
        _columnsInstances.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstances.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysInstances = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesInstances = new HashSet<TableInfo.Index>(1);
        _indicesInstances.add(new TableInfo.Index("index_instances_url", true, Arrays.asList("url"), Arrays.asList("ASC")));
        final TableInfo _infoInstances = new TableInfo("instances", _columnsInstances, _foreignKeysInstances, _indicesInstances);
        final TableInfo _existingInstances = TableInfo.read(db, "instances");
        if (!_infoInstances.equals(_existingInstances)) {
          return new RoomOpenHelper.ValidationResult(false, "instances(com.rentaVel.customLauncher.data.model.db.InstanceDB).\n"
                  + " Expected:\n" + _infoInstances + "\n"
                  + " Found:\n" + _existingInstances);
        }
        // Six non-null columns, with uniqueness expected on relativePath only.
        final HashMap<String, TableInfo.Column> _columnsSystemLibs = new HashMap<String, TableInfo.Column>(6);
        _columnsSystemLibs.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSystemLibs.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSystemLibs.put("version", new TableInfo.Column("version", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSystemLibs.put("checksum", new TableInfo.Column("checksum", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSystemLibs.put("relativePath", new TableInfo.Column("relativePath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSystemLibs.put("path", new TableInfo.Column("path", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSystemLibs = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSystemLibs = new HashSet<TableInfo.Index>(1);
        _indicesSystemLibs.add(new TableInfo.Index("index_system_libs_relativePath", true, Arrays.asList("relativePath"), Arrays.asList("ASC")));
        final TableInfo _infoSystemLibs = new TableInfo("system_libs", _columnsSystemLibs, _foreignKeysSystemLibs, _indicesSystemLibs);
        final TableInfo _existingSystemLibs = TableInfo.read(db, "system_libs");
        if (!_infoSystemLibs.equals(_existingSystemLibs)) {
          return new RoomOpenHelper.ValidationResult(false, "system_libs(com.rentaVel.customLauncher.data.model.db.SystemLibDB).\n"
                  + " Expected:\n" + _infoSystemLibs + "\n"
                  + " Found:\n" + _existingSystemLibs);
        }
        // Identical expectations to system_libs except for the table and index names.
        final HashMap<String, TableInfo.Column> _columnsManagedLibs = new HashMap<String, TableInfo.Column>(6);
        _columnsManagedLibs.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsManagedLibs.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsManagedLibs.put("version", new TableInfo.Column("version", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsManagedLibs.put("checksum", new TableInfo.Column("checksum", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsManagedLibs.put("relativePath", new TableInfo.Column("relativePath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsManagedLibs.put("path", new TableInfo.Column("path", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysManagedLibs = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesManagedLibs = new HashSet<TableInfo.Index>(1);
        _indicesManagedLibs.add(new TableInfo.Index("index_managed_libs_relativePath", true, Arrays.asList("relativePath"), Arrays.asList("ASC")));
        final TableInfo _infoManagedLibs = new TableInfo("managed_libs", _columnsManagedLibs, _foreignKeysManagedLibs, _indicesManagedLibs);
        final TableInfo _existingManagedLibs = TableInfo.read(db, "managed_libs");
        if (!_infoManagedLibs.equals(_existingManagedLibs)) {
          return new RoomOpenHelper.ValidationResult(false, "managed_libs(com.rentaVel.customLauncher.data.model.db.ManagedLibDB).\n"
                  + " Expected:\n" + _infoManagedLibs + "\n"
                  + " Found:\n" + _existingManagedLibs);
        }
        // Five columns, including the non-null INTEGER secure flag, with a unique index on name.
        final HashMap<String, TableInfo.Column> _columnsModules = new HashMap<String, TableInfo.Column>(5);
        _columnsModules.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsModules.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsModules.put("checksum", new TableInfo.Column("checksum", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsModules.put("path", new TableInfo.Column("path", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsModules.put("secure", new TableInfo.Column("secure", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysModules = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesModules = new HashSet<TableInfo.Index>(1);
        _indicesModules.add(new TableInfo.Index("index_modules_name", true, Arrays.asList("name"), Arrays.asList("ASC")));
        final TableInfo _infoModules = new TableInfo("modules", _columnsModules, _foreignKeysModules, _indicesModules);
        final TableInfo _existingModules = TableInfo.read(db, "modules");
        if (!_infoModules.equals(_existingModules)) {
          return new RoomOpenHelper.ValidationResult(false, "modules(com.rentaVel.customLauncher.data.model.db.ModuleDB).\n"
                  + " Expected:\n" + _infoModules + "\n"
                  + " Found:\n" + _existingModules);
        }
        // Expects moduleId at key position 1 and libId at 2, with both parents cascading.
        final HashMap<String, TableInfo.Column> _columnsModuleManagedLibJoin = new HashMap<String, TableInfo.Column>(2);
        _columnsModuleManagedLibJoin.put("moduleId", new TableInfo.Column("moduleId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsModuleManagedLibJoin.put("libId", new TableInfo.Column("libId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysModuleManagedLibJoin = new HashSet<TableInfo.ForeignKey>(2);
        _foreignKeysModuleManagedLibJoin.add(new TableInfo.ForeignKey("modules", "CASCADE", "NO ACTION", Arrays.asList("moduleId"), Arrays.asList("id")));
        _foreignKeysModuleManagedLibJoin.add(new TableInfo.ForeignKey("managed_libs", "CASCADE", "NO ACTION", Arrays.asList("libId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesModuleManagedLibJoin = new HashSet<TableInfo.Index>(1);
        _indicesModuleManagedLibJoin.add(new TableInfo.Index("index_module_managed_lib_join_libId", false, Arrays.asList("libId"), Arrays.asList("ASC")));
        final TableInfo _infoModuleManagedLibJoin = new TableInfo("module_managed_lib_join", _columnsModuleManagedLibJoin, _foreignKeysModuleManagedLibJoin, _indicesModuleManagedLibJoin);
        final TableInfo _existingModuleManagedLibJoin = TableInfo.read(db, "module_managed_lib_join");
        if (!_infoModuleManagedLibJoin.equals(_existingModuleManagedLibJoin)) {
          return new RoomOpenHelper.ValidationResult(false, "module_managed_lib_join(com.rentaVel.customLauncher.data.model.db.ModuleManagedLibJoinDB).\n"
                  + " Expected:\n" + _infoModuleManagedLibJoin + "\n"
                  + " Found:\n" + _existingModuleManagedLibJoin);
        }
        // Same three-column layout as bool_settings, checked against integer_settings.
        final HashMap<String, TableInfo.Column> _columnsIntegerSettings = new HashMap<String, TableInfo.Column>(3);
        _columnsIntegerSettings.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIntegerSettings.put("identifier", new TableInfo.Column("identifier", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIntegerSettings.put("value", new TableInfo.Column("value", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysIntegerSettings = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesIntegerSettings = new HashSet<TableInfo.Index>(1);
        _indicesIntegerSettings.add(new TableInfo.Index("index_integer_settings_identifier_value", true, Arrays.asList("identifier", "value"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoIntegerSettings = new TableInfo("integer_settings", _columnsIntegerSettings, _foreignKeysIntegerSettings, _indicesIntegerSettings);
        final TableInfo _existingIntegerSettings = TableInfo.read(db, "integer_settings");
        if (!_infoIntegerSettings.equals(_existingIntegerSettings)) {
          return new RoomOpenHelper.ValidationResult(false, "integer_settings(com.rentaVel.customLauncher.data.model.db.IntegerSettingDB).\n"
                  + " Expected:\n" + _infoIntegerSettings + "\n"
                  + " Found:\n" + _existingIntegerSettings);
        }
        // The value column must report type REAL. An INTEGER column here would fail validation
        // even though SQLite could store the numbers.
        final HashMap<String, TableInfo.Column> _columnsFloatSettings = new HashMap<String, TableInfo.Column>(3);
        _columnsFloatSettings.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloatSettings.put("identifier", new TableInfo.Column("identifier", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFloatSettings.put("value", new TableInfo.Column("value", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFloatSettings = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFloatSettings = new HashSet<TableInfo.Index>(1);
        _indicesFloatSettings.add(new TableInfo.Index("index_float_settings_identifier_value", true, Arrays.asList("identifier", "value"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoFloatSettings = new TableInfo("float_settings", _columnsFloatSettings, _foreignKeysFloatSettings, _indicesFloatSettings);
        final TableInfo _existingFloatSettings = TableInfo.read(db, "float_settings");
        if (!_infoFloatSettings.equals(_existingFloatSettings)) {
          return new RoomOpenHelper.ValidationResult(false, "float_settings(com.rentaVel.customLauncher.data.model.db.FloatSettingDB).\n"
                  + " Expected:\n" + _infoFloatSettings + "\n"
                  + " Found:\n" + _existingFloatSettings);
        }
        // String settings expect a TEXT value column. Otherwise this matches the other setting
        // tables.
        final HashMap<String, TableInfo.Column> _columnsStringSettings = new HashMap<String, TableInfo.Column>(3);
        _columnsStringSettings.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStringSettings.put("identifier", new TableInfo.Column("identifier", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStringSettings.put("value", new TableInfo.Column("value", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStringSettings = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStringSettings = new HashSet<TableInfo.Index>(1);
        _indicesStringSettings.add(new TableInfo.Index("index_string_settings_identifier_value", true, Arrays.asList("identifier", "value"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoStringSettings = new TableInfo("string_settings", _columnsStringSettings, _foreignKeysStringSettings, _indicesStringSettings);
        final TableInfo _existingStringSettings = TableInfo.read(db, "string_settings");
        if (!_infoStringSettings.equals(_existingStringSettings)) {
          return new RoomOpenHelper.ValidationResult(false, "string_settings(com.rentaVel.customLauncher.data.model.db.StringSettingDB).\n"
                  + " Expected:\n" + _infoStringSettings + "\n"
                  + " Found:\n" + _existingStringSettings);
        }
        // Users expect just id and name, with a unique name index.
        final HashMap<String, TableInfo.Column> _columnsUsers = new HashMap<String, TableInfo.Column>(2);
        _columnsUsers.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUsers = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUsers = new HashSet<TableInfo.Index>(1);
        _indicesUsers.add(new TableInfo.Index("index_users_name", true, Arrays.asList("name"), Arrays.asList("ASC")));
        final TableInfo _infoUsers = new TableInfo("users", _columnsUsers, _foreignKeysUsers, _indicesUsers);
        final TableInfo _existingUsers = TableInfo.read(db, "users");
        if (!_infoUsers.equals(_existingUsers)) {
          return new RoomOpenHelper.ValidationResult(false, "users(com.rentaVel.customLauncher.data.model.db.UserDB).\n"
                  + " Expected:\n" + _infoUsers + "\n"
                  + " Found:\n" + _existingUsers);
        }
        // Only id is part of the key (position 1). userId and instanceId have position 0 because
        // their pairing is enforced by the unique index, not by the key.
        final HashMap<String, TableInfo.Column> _columnsUserInstanceJoin = new HashMap<String, TableInfo.Column>(5);
        _columnsUserInstanceJoin.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInstanceJoin.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInstanceJoin.put("instanceId", new TableInfo.Column("instanceId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInstanceJoin.put("trustAllCerts", new TableInfo.Column("trustAllCerts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInstanceJoin.put("lastLogin", new TableInfo.Column("lastLogin", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserInstanceJoin = new HashSet<TableInfo.ForeignKey>(2);
        _foreignKeysUserInstanceJoin.add(new TableInfo.ForeignKey("users", "CASCADE", "NO ACTION", Arrays.asList("userId"), Arrays.asList("id")));
        _foreignKeysUserInstanceJoin.add(new TableInfo.ForeignKey("instances", "CASCADE", "NO ACTION", Arrays.asList("instanceId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesUserInstanceJoin = new HashSet<TableInfo.Index>(1);
        _indicesUserInstanceJoin.add(new TableInfo.Index("index_user_instance_join_userId_instanceId", true, Arrays.asList("userId", "instanceId"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoUserInstanceJoin = new TableInfo("user_instance_join", _columnsUserInstanceJoin, _foreignKeysUserInstanceJoin, _indicesUserInstanceJoin);
        final TableInfo _existingUserInstanceJoin = TableInfo.read(db, "user_instance_join");
        if (!_infoUserInstanceJoin.equals(_existingUserInstanceJoin)) {
          return new RoomOpenHelper.ValidationResult(false, "user_instance_join(com.rentaVel.customLauncher.data.model.db.UserInstanceJoinDB).\n"
                  + " Expected:\n" + _infoUserInstanceJoin + "\n"
                  + " Found:\n" + _existingUserInstanceJoin);
        }
        // This block checks the user_instance_business_app_join table. Its failure message names
        // the entity class UserInstanceAppJoinDB.
        final HashMap<String, TableInfo.Column> _columnsUserInstanceBusinessAppJoin = new HashMap<String, TableInfo.Column>(2);
        _columnsUserInstanceBusinessAppJoin.put("userInstanceId", new TableInfo.Column("userInstanceId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInstanceBusinessAppJoin.put("appId", new TableInfo.Column("appId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserInstanceBusinessAppJoin = new HashSet<TableInfo.ForeignKey>(2);
        _foreignKeysUserInstanceBusinessAppJoin.add(new TableInfo.ForeignKey("user_instance_join", "CASCADE", "NO ACTION", Arrays.asList("userInstanceId"), Arrays.asList("id")));
        _foreignKeysUserInstanceBusinessAppJoin.add(new TableInfo.ForeignKey("business_apps", "CASCADE", "NO ACTION", Arrays.asList("appId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesUserInstanceBusinessAppJoin = new HashSet<TableInfo.Index>(1);
        _indicesUserInstanceBusinessAppJoin.add(new TableInfo.Index("index_user_instance_business_app_join_appId", false, Arrays.asList("appId"), Arrays.asList("ASC")));
        final TableInfo _infoUserInstanceBusinessAppJoin = new TableInfo("user_instance_business_app_join", _columnsUserInstanceBusinessAppJoin, _foreignKeysUserInstanceBusinessAppJoin, _indicesUserInstanceBusinessAppJoin);
        final TableInfo _existingUserInstanceBusinessAppJoin = TableInfo.read(db, "user_instance_business_app_join");
        if (!_infoUserInstanceBusinessAppJoin.equals(_existingUserInstanceBusinessAppJoin)) {
          return new RoomOpenHelper.ValidationResult(false, "user_instance_business_app_join(com.rentaVel.customLauncher.data.model.db.UserInstanceAppJoinDB).\n"
                  + " Expected:\n" + _infoUserInstanceBusinessAppJoin + "\n"
                  + " Found:\n" + _existingUserInstanceBusinessAppJoin);
        }
        // The four user setting join tables are checked the same way: a (userId, settingId) key,
        // two cascading foreign keys and a non-unique settingId index.
        final HashMap<String, TableInfo.Column> _columnsUserBoolSettingJoin = new HashMap<String, TableInfo.Column>(2);
        _columnsUserBoolSettingJoin.put("userId", new TableInfo.Column("userId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserBoolSettingJoin.put("settingId", new TableInfo.Column("settingId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserBoolSettingJoin = new HashSet<TableInfo.ForeignKey>(2);
        _foreignKeysUserBoolSettingJoin.add(new TableInfo.ForeignKey("users", "CASCADE", "NO ACTION", Arrays.asList("userId"), Arrays.asList("id")));
        _foreignKeysUserBoolSettingJoin.add(new TableInfo.ForeignKey("bool_settings", "CASCADE", "NO ACTION", Arrays.asList("settingId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesUserBoolSettingJoin = new HashSet<TableInfo.Index>(1);
        _indicesUserBoolSettingJoin.add(new TableInfo.Index("index_user_bool_setting_join_settingId", false, Arrays.asList("settingId"), Arrays.asList("ASC")));
        final TableInfo _infoUserBoolSettingJoin = new TableInfo("user_bool_setting_join", _columnsUserBoolSettingJoin, _foreignKeysUserBoolSettingJoin, _indicesUserBoolSettingJoin);
        final TableInfo _existingUserBoolSettingJoin = TableInfo.read(db, "user_bool_setting_join");
        if (!_infoUserBoolSettingJoin.equals(_existingUserBoolSettingJoin)) {
          return new RoomOpenHelper.ValidationResult(false, "user_bool_setting_join(com.rentaVel.customLauncher.data.model.db.UserBoolSettingJoinDB).\n"
                  + " Expected:\n" + _infoUserBoolSettingJoin + "\n"
                  + " Found:\n" + _existingUserBoolSettingJoin);
        }
        // Integer setting links: the second foreign key points at integer_settings.
        final HashMap<String, TableInfo.Column> _columnsUserIntegerSettingJoin = new HashMap<String, TableInfo.Column>(2);
        _columnsUserIntegerSettingJoin.put("userId", new TableInfo.Column("userId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserIntegerSettingJoin.put("settingId", new TableInfo.Column("settingId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserIntegerSettingJoin = new HashSet<TableInfo.ForeignKey>(2);
        _foreignKeysUserIntegerSettingJoin.add(new TableInfo.ForeignKey("users", "CASCADE", "NO ACTION", Arrays.asList("userId"), Arrays.asList("id")));
        _foreignKeysUserIntegerSettingJoin.add(new TableInfo.ForeignKey("integer_settings", "CASCADE", "NO ACTION", Arrays.asList("settingId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesUserIntegerSettingJoin = new HashSet<TableInfo.Index>(1);
        _indicesUserIntegerSettingJoin.add(new TableInfo.Index("index_user_integer_setting_join_settingId", false, Arrays.asList("settingId"), Arrays.asList("ASC")));
        final TableInfo _infoUserIntegerSettingJoin = new TableInfo("user_integer_setting_join", _columnsUserIntegerSettingJoin, _foreignKeysUserIntegerSettingJoin, _indicesUserIntegerSettingJoin);
        final TableInfo _existingUserIntegerSettingJoin = TableInfo.read(db, "user_integer_setting_join");
        if (!_infoUserIntegerSettingJoin.equals(_existingUserIntegerSettingJoin)) {
          return new RoomOpenHelper.ValidationResult(false, "user_integer_setting_join(com.rentaVel.customLauncher.data.model.db.UserIntegerSettingJoinDB).\n"
                  + " Expected:\n" + _infoUserIntegerSettingJoin + "\n"
                  + " Found:\n" + _existingUserIntegerSettingJoin);
        }
        // Float setting links: the second foreign key points at float_settings.
        final HashMap<String, TableInfo.Column> _columnsUserFloatSettingJoin = new HashMap<String, TableInfo.Column>(2);
        _columnsUserFloatSettingJoin.put("userId", new TableInfo.Column("userId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserFloatSettingJoin.put("settingId", new TableInfo.Column("settingId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserFloatSettingJoin = new HashSet<TableInfo.ForeignKey>(2);
        _foreignKeysUserFloatSettingJoin.add(new TableInfo.ForeignKey("users", "CASCADE", "NO ACTION", Arrays.asList("userId"), Arrays.asList("id")));
        _foreignKeysUserFloatSettingJoin.add(new TableInfo.ForeignKey("float_settings", "CASCADE", "NO ACTION", Arrays.asList("settingId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesUserFloatSettingJoin = new HashSet<TableInfo.Index>(1);
        _indicesUserFloatSettingJoin.add(new TableInfo.Index("index_user_float_setting_join_settingId", false, Arrays.asList("settingId"), Arrays.asList("ASC")));
        final TableInfo _infoUserFloatSettingJoin = new TableInfo("user_float_setting_join", _columnsUserFloatSettingJoin, _foreignKeysUserFloatSettingJoin, _indicesUserFloatSettingJoin);
        final TableInfo _existingUserFloatSettingJoin = TableInfo.read(db, "user_float_setting_join");
        if (!_infoUserFloatSettingJoin.equals(_existingUserFloatSettingJoin)) {
          return new RoomOpenHelper.ValidationResult(false, "user_float_setting_join(com.rentaVel.customLauncher.data.model.db.UserFloatSettingJoinDB).\n"
                  + " Expected:\n" + _infoUserFloatSettingJoin + "\n"
                  + " Found:\n" + _existingUserFloatSettingJoin);
        }
        // String setting links, the last table checked. Reaching past this block means all 19
        // tables matched.
        final HashMap<String, TableInfo.Column> _columnsUserStringSettingJoin = new HashMap<String, TableInfo.Column>(2);
        _columnsUserStringSettingJoin.put("userId", new TableInfo.Column("userId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserStringSettingJoin.put("settingId", new TableInfo.Column("settingId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserStringSettingJoin = new HashSet<TableInfo.ForeignKey>(2);
        _foreignKeysUserStringSettingJoin.add(new TableInfo.ForeignKey("users", "CASCADE", "NO ACTION", Arrays.asList("userId"), Arrays.asList("id")));
        _foreignKeysUserStringSettingJoin.add(new TableInfo.ForeignKey("string_settings", "CASCADE", "NO ACTION", Arrays.asList("settingId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesUserStringSettingJoin = new HashSet<TableInfo.Index>(1);
        _indicesUserStringSettingJoin.add(new TableInfo.Index("index_user_string_setting_join_settingId", false, Arrays.asList("settingId"), Arrays.asList("ASC")));
        final TableInfo _infoUserStringSettingJoin = new TableInfo("user_string_setting_join", _columnsUserStringSettingJoin, _foreignKeysUserStringSettingJoin, _indicesUserStringSettingJoin);
        final TableInfo _existingUserStringSettingJoin = TableInfo.read(db, "user_string_setting_join");
        if (!_infoUserStringSettingJoin.equals(_existingUserStringSettingJoin)) {
          return new RoomOpenHelper.ValidationResult(false, "user_string_setting_join(com.rentaVel.customLauncher.data.model.db.UserStringSettingJoinDB).\n"
                  + " Expected:\n" + _infoUserStringSettingJoin + "\n"
                  + " Found:\n" + _existingUserStringSettingJoin);
        }
        // A null message with true marks the schema as valid, and opening continues.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "826ade17e4ab228eb03946e1d08ed0f9", "257fc6e841d5cd121d1982904c67364d");
    // The helper is configured with the builder's context and database name. A null name gives an
    // in-memory database, as with SQLiteOpenHelper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    // The factory is the one the builder selected, so the concrete SQLite implementation is
    // decided outside this class.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "bool_settings","business_apps","business_app_managed_lib_join","business_app_module_join","instances","system_libs","managed_libs","modules","module_managed_lib_join","integer_settings","float_settings","string_settings","users","user_instance_join","user_instance_business_app_join","user_bool_setting_join","user_integer_setting_join","user_float_setting_join","user_string_setting_join");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    final boolean _supportsDeferForeignKeys = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        // Must run before beginTransaction; issued inside the transaction it would do nothing.
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        // Deferred checks run only at commit. By then every table, parent and child alike, is
        // empty, so no constraint fails partway through.
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      // Every table is named explicitly, so the result does not depend on whether cascades fire.
      // On older devices foreign keys are off and cascades would not remove join rows.
      _db.execSQL("DELETE FROM `bool_settings`");
      _db.execSQL("DELETE FROM `business_apps`");
      _db.execSQL("DELETE FROM `business_app_managed_lib_join`");
      _db.execSQL("DELETE FROM `business_app_module_join`");
      _db.execSQL("DELETE FROM `instances`");
      _db.execSQL("DELETE FROM `system_libs`");
      _db.execSQL("DELETE FROM `managed_libs`");
      _db.execSQL("DELETE FROM `modules`");
      _db.execSQL("DELETE FROM `module_managed_lib_join`");
      _db.execSQL("DELETE FROM `integer_settings`");
      _db.execSQL("DELETE FROM `float_settings`");
      _db.execSQL("DELETE FROM `string_settings`");
      _db.execSQL("DELETE FROM `users`");
      _db.execSQL("DELETE FROM `user_instance_join`");
      _db.execSQL("DELETE FROM `user_instance_business_app_join`");
      _db.execSQL("DELETE FROM `user_bool_setting_join`");
      _db.execSQL("DELETE FROM `user_integer_setting_join`");
      _db.execSQL("DELETE FROM `user_float_setting_join`");
      _db.execSQL("DELETE FROM `user_string_setting_join`");
      // Skipped if any DELETE throws, in which case endTransaction rolls back and no table is left
      // half cleared.
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // A full WAL checkpoint copies logged pages back into the main file. The returned cursor is
      // closed right away because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside a transaction, so it is skipped when the caller still holds an outer
      // one, for example when this runs within runInTransaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(BoolSettingDao.class, BoolSettingDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(BusinessAppDao.class, BusinessAppDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(BusinessAppManagedLibJoinDao.class, BusinessAppManagedLibJoinDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(BusinessAppModuleJoinDao.class, BusinessAppModuleJoinDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(InstanceDao.class, InstanceDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SystemLibDao.class, SystemLibDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ManagedLibDao.class, ManagedLibDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ModuleDao.class, ModuleDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ModuleManagedLibJoinDao.class, ModuleManagedLibJoinDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(IntegerSettingDao.class, IntegerSettingDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(FloatSettingDao.class, FloatSettingDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(StringSettingDao.class, StringSettingDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(UserDao.class, UserDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(UserInstanceJoinDao.class, UserInstanceJoinDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(UserInstanceAppJoinDao.class, UserInstanceAppJoinDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(UserBoolSettingJoinDao.class, UserBoolSettingJoinDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(UserIntegerSettingJoinDao.class, UserIntegerSettingJoinDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(UserFloatSettingJoinDao.class, UserFloatSettingJoinDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(UserStringSettingJoinDao.class, UserStringSettingJoinDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return Arrays.asList();
  }

  @Override
  public BoolSettingDao boolSettingDao() {
    if (_boolSettingDao != null) {
      return _boolSettingDao;
    } else {
      synchronized(this) {
        if(_boolSettingDao == null) {
          // The implementation receives this database, which it uses to reach the open helper and
          // run its statements.
          _boolSettingDao = new BoolSettingDao_Impl(this);
        }
        return _boolSettingDao;
      }
    }
  }

  @Override
  public BusinessAppDao businessAppDao() {
    if (_businessAppDao != null) {
      return _businessAppDao;
    } else {
      synchronized(this) {
        if(_businessAppDao == null) {
          _businessAppDao = new BusinessAppDao_Impl(this);
        }
        return _businessAppDao;
      }
    }
  }

  @Override
  public BusinessAppManagedLibJoinDao businessAppManagedLibJoinDao() {
    if (_businessAppManagedLibJoinDao != null) {
      return _businessAppManagedLibJoinDao;
    } else {
      synchronized(this) {
        if(_businessAppManagedLibJoinDao == null) {
          _businessAppManagedLibJoinDao = new BusinessAppManagedLibJoinDao_Impl(this);
        }
        return _businessAppManagedLibJoinDao;
      }
    }
  }

  @Override
  public BusinessAppModuleJoinDao businessAppModuleJoinDao() {
    if (_businessAppModuleJoinDao != null) {
      return _businessAppModuleJoinDao;
    } else {
      synchronized(this) {
        if(_businessAppModuleJoinDao == null) {
          _businessAppModuleJoinDao = new BusinessAppModuleJoinDao_Impl(this);
        }
        return _businessAppModuleJoinDao;
      }
    }
  }

  @Override
  public InstanceDao instanceDao() {
    if (_instanceDao != null) {
      return _instanceDao;
    } else {
      synchronized(this) {
        if(_instanceDao == null) {
          _instanceDao = new InstanceDao_Impl(this);
        }
        return _instanceDao;
      }
    }
  }

  @Override
  public SystemLibDao systemLibDao() {
    if (_systemLibDao != null) {
      return _systemLibDao;
    } else {
      synchronized(this) {
        if(_systemLibDao == null) {
          _systemLibDao = new SystemLibDao_Impl(this);
        }
        return _systemLibDao;
      }
    }
  }

  @Override
  public ManagedLibDao managedLibDao() {
    if (_managedLibDao != null) {
      return _managedLibDao;
    } else {
      synchronized(this) {
        if(_managedLibDao == null) {
          _managedLibDao = new ManagedLibDao_Impl(this);
        }
        return _managedLibDao;
      }
    }
  }

  @Override
  public ModuleDao moduleDao() {
    if (_moduleDao != null) {
      return _moduleDao;
    } else {
      synchronized(this) {
        if(_moduleDao == null) {
          _moduleDao = new ModuleDao_Impl(this);
        }
        return _moduleDao;
      }
    }
  }

  @Override
  public ModuleManagedLibJoinDao moduleManagedLibJoinDao() {
    if (_moduleManagedLibJoinDao != null) {
      return _moduleManagedLibJoinDao;
    } else {
      synchronized(this) {
        if(_moduleManagedLibJoinDao == null) {
          _moduleManagedLibJoinDao = new ModuleManagedLibJoinDao_Impl(this);
        }
        return _moduleManagedLibJoinDao;
      }
    }
  }

  @Override
  public IntegerSettingDao integerSettingDao() {
    if (_integerSettingDao != null) {
      return _integerSettingDao;
    } else {
      synchronized(this) {
        if(_integerSettingDao == null) {
          _integerSettingDao = new IntegerSettingDao_Impl(this);
        }
        return _integerSettingDao;
      }
    }
  }

  @Override
  public FloatSettingDao floatSettingDao() {
    if (_floatSettingDao != null) {
      return _floatSettingDao;
    } else {
      synchronized(this) {
        if(_floatSettingDao == null) {
          _floatSettingDao = new FloatSettingDao_Impl(this);
        }
        return _floatSettingDao;
      }
    }
  }

  @Override
  public StringSettingDao stringSettingDao() {
    if (_stringSettingDao != null) {
      return _stringSettingDao;
    } else {
      synchronized(this) {
        if(_stringSettingDao == null) {
          _stringSettingDao = new StringSettingDao_Impl(this);
        }
        return _stringSettingDao;
      }
    }
  }

  @Override
  public UserDao userDao() {
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        if(_userDao == null) {
          _userDao = new UserDao_Impl(this);
        }
        return _userDao;
      }
    }
  }

  @Override
  public UserInstanceJoinDao userInstanceJoinDao() {
    if (_userInstanceJoinDao != null) {
      return _userInstanceJoinDao;
    } else {
      synchronized(this) {
        if(_userInstanceJoinDao == null) {
          _userInstanceJoinDao = new UserInstanceJoinDao_Impl(this);
        }
        return _userInstanceJoinDao;
      }
    }
  }

  @Override
  public UserInstanceAppJoinDao userInstanceAppJoinDao() {
    if (_userInstanceAppJoinDao != null) {
      return _userInstanceAppJoinDao;
    } else {
      synchronized(this) {
        if(_userInstanceAppJoinDao == null) {
          _userInstanceAppJoinDao = new UserInstanceAppJoinDao_Impl(this);
        }
        return _userInstanceAppJoinDao;
      }
    }
  }

  @Override
  public UserBoolSettingJoinDao userBoolSettingJoinDao() {
    if (_userBoolSettingJoinDao != null) {
      return _userBoolSettingJoinDao;
    } else {
      synchronized(this) {
        if(_userBoolSettingJoinDao == null) {
          _userBoolSettingJoinDao = new UserBoolSettingJoinDao_Impl(this);
        }
        return _userBoolSettingJoinDao;
      }
    }
  }

  @Override
  public UserIntegerSettingJoinDao userIntegerSettingJoinDao() {
    if (_userIntegerSettingJoinDao != null) {
      return _userIntegerSettingJoinDao;
    } else {
      synchronized(this) {
        if(_userIntegerSettingJoinDao == null) {
          _userIntegerSettingJoinDao = new UserIntegerSettingJoinDao_Impl(this);
        }
        return _userIntegerSettingJoinDao;
      }
    }
  }

  @Override
  public UserFloatSettingJoinDao userFloatSettingJoinDao() {
    if (_userFloatSettingJoinDao != null) {
      return _userFloatSettingJoinDao;
    } else {
      synchronized(this) {
        if(_userFloatSettingJoinDao == null) {
          _userFloatSettingJoinDao = new UserFloatSettingJoinDao_Impl(this);
        }
        return _userFloatSettingJoinDao;
      }
    }
  }

  @Override
  public UserStringSettingJoinDao userStringSettingJoinDao() {
    if (_userStringSettingJoinDao != null) {
      return _userStringSettingJoinDao;
    } else {
      synchronized(this) {
        if(_userStringSettingJoinDao == null) {
          _userStringSettingJoinDao = new UserStringSettingJoinDao_Impl(this);
        }
        return _userStringSettingJoinDao;
      }
    }
  }
}
