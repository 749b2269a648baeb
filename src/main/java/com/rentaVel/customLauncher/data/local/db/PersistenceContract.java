package com.rentaVel.customLauncher.data.local.db;

import android.provider.BaseColumns;

/**
 * Contract for data which are stored locally.
 */
public final class PersistenceContract {
    /**
     * Basic parameters each entity within the database inherits.
     */
    abstract static class Base implements BaseColumns {
        /**
         * BaseColumns defines _ID as "_id", but these tables use "id" instead.
         */
        public static final String COLUMN_NAME_ID = "id";
    }

    /**
     * Parameters each user-setting join table within the database inherits.
     */
    abstract static class SettingJoin {
        /**
         * SettingJoin does not extend Base, so the user-setting join tables get no id column from
         * this contract.
         */
        public static final String COLUMN_NAME_USERID = "userId";
        public static final String COLUMN_NAME_SETTINGID = "settingId";
    }

    /**
     * Definition of the applications table
     */
    public static abstract class App extends Base{
        /**
         * Migrations uses this name as a literal, so renaming it here also requires changing the
         * SQL there and adding a new migration.
         */
        public static final String TABLE_NAME = "business_apps";
        public static final String COLUMN_NAME_NAME = "name";
        public static final String COLUMN_NAME_CHECKSUM = "checksum";
        public static final String COLUMN_NAME_PATH = "path";
        public static final String COLUMN_NAME_DESCRIPTION = "description";
        public static final String COLUMN_NAME_SYSTEM_LIB = "systemLibId";
        public static final String COLUMN_NAME_APPICONPATH = "appIconPath";
        /**
         * Added in schema version 3 as INTEGER NOT NULL with default 0. Module.COLUMN_NAME_SECURE
         * was added the same way.
         */
        public static final String COLUMN_NAME_SECURE = "secure";
    }

    /**
     * Definition of the settings tables
     */
    public static abstract class Setting extends Base{
        /**
         * Each value type has its own table, but all four share the identifier and value column
         * names below.
         */
        public static final String TABLE_NAME_STRING = "string_settings";
        public static final String TABLE_NAME_FLOAT = "float_settings";
        public static final String TABLE_NAME_INTEGER = "integer_settings";
        public static final String TABLE_NAME_BOOL = "bool_settings";
        public static final String COLUMN_NAME_IDENTIFIER = "identifier";
        public static final String COLUMN_NAME_VALUE = "value";
    }

    /**
     * Definition of the users table
     */
    public static abstract class User extends Base{
        public static final String TABLE_NAME = "users";
        public static final String COLUMN_NAME_NAME = "name";
    }

    /**
     * Definition of the SystemLibs table
     */
    public static abstract class SystemLib extends Base{
        public static final String TABLE_NAME = "system_libs";
        public static final String COLUMN_NAME_NAME = "name";
        public static final String COLUMN_NAME_CHECKSUM = "checksum";
        public static final String COLUMN_NAME_VERSION = "version";
        public static final String COLUMN_NAME_PATH = "path";
        public static final String COLUMN_NAME_RELATIVEPATH = "relativePath";
    }

    /**
     * Definition of the ManagedLibraries table
     */
    public static abstract class ManagedLib extends Base{
        public static final String TABLE_NAME = "managed_libs";
        public static final String COLUMN_NAME_NAME = "name";
        public static final String COLUMN_NAME_CHECKSUM = "checksum";
        public static final String COLUMN_NAME_VERSION = "version";
        public static final String COLUMN_NAME_PATH = "path";
        public static final String COLUMN_NAME_RELATIVEPATH = "relativePath";
    }

    /**
     * Definition of the Instances table
     */
    public static abstract class Instance extends Base{
        public static final String TABLE_NAME = "instances";
        public static final String COLUMN_NAME_URL = "url";
    }

    /**
     * Definition of the Module table
     */
    public static abstract class Module extends Base{
        public static final String TABLE_NAME = "modules";
        public static final String COLUMN_NAME_NAME = "name";
        public static final String COLUMN_NAME_PATH = "path";
        public static final String COLUMN_NAME_CHECKSUM = "checksum";
        public static final String COLUMN_NAME_SECURE = "secure";
    }

    /**
     * Definition of the AppManagedLibJoin table
     * Managed libraries to a business app
     */
    public static abstract class AppManagedLibJoin {
        /**
         * Not derived from Base, so this join table has no id column of its own.
         */
        public static final String TABLE_NAME = "business_app_managed_lib_join";
        public static final String COLUMN_NAME_APPID = "appId";
        public static final String COLUMN_NAME_LIBID = "libId";
    }

    /**
     * Definition of the AppModuleJoin table
     * Joins apps and modules
     */
    public static abstract class AppModuleJoin {
        public static final String TABLE_NAME = "business_app_module_join";
        public static final String COLUMN_NAME_APPID = "appId";
        public static final String COLUMN_NAME_MODULEID = "moduleId";
    }

    /**
     * Definition of the ModuleLibJoin table
     * Managed libraries to a module
     */
    public static abstract class ModuleLibJoin {
        public static final String TABLE_NAME = "module_managed_lib_join";
        public static final String COLUMN_NAME_MODULEID = "moduleId";
        public static final String COLUMN_NAME_LIBID = "libId";
    }

    /**
     * Contract for the joining table where you store which business apps an user has installed on
     * an instance.
     */
    public static abstract class UserInstanceAppJoin{
        /**
         * Primary key (userInstanceId, appId), created in version 2. userInstanceId refers to
         * user_instance_join.id, not to a user id.
         */
        public static final String TABLE_NAME = "user_instance_business_app_join";
        public static final String COLUMN_NAME_USERINSTANCEID = "userInstanceId";
        public static final String COLUMN_NAME_APPID = "appId";
    }

    /**
     * Definition of the UserInstanceJoin table
     * Joins user and instance
     */
    public static abstract class UserInstanceJoin extends Base {
        /**
         * The id column was added in version 2 and became AUTOINCREMENT in version 4. A unique
         * index on (userId, instanceId) allows one row per pair.
         */
        public static final String TABLE_NAME = "user_instance_join";
        public static final String COLUMN_NAME_USERID = "userId";
        public static final String COLUMN_NAME_INSTANCEID = "instanceId";
        public static final String COLUMN_NAME_TRUSTALLCERTS = "trustAllCerts";
        /**
         * Nullable. The 1→2 migration gave all existing apps to the row with the largest value.
         */
        public static final String COLUMN_NAME_LASTLOGIN= "lastLogin";
    }

    /**
     * Joins users with string settings
     */
    public static abstract class UserStringJoin extends SettingJoin{
        /**
         * All four user-setting join tables take userId and settingId from SettingJoin and differ
         * only in table name.
         */
        public static final String TABLE_NAME = "user_string_setting_join";
    }
    /**
     * Joins users with float settings
     */
    public static abstract class UserFloatJoin extends SettingJoin{
        public static final String TABLE_NAME = "user_float_setting_join";
    }
    /**
     * Joins users with integer settings
     */
    public static abstract class UserIntegerJoin extends SettingJoin{
        public static final String TABLE_NAME = "user_integer_setting_join";
    }
    /**
     * Joins users with bool settings
     */
    public static abstract class UserBoolJoin extends SettingJoin{
        public static final String TABLE_NAME = "user_bool_setting_join";
    }
}
