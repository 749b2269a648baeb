/*
 * Room migrations that move the local schema from version 1 up to 4, one step at a time. Each step
 * logs and rethrows any SQLException, so a failed statement stops the migration. Steps 1→2 and 3→4
 * both rebuild the user-instance join table: create a new table, copy the rows, drop the old
 * table, rename the new one, then recreate its unique index. Step 1→2 also creates the join table
 * between user-instance rows and business apps. It links every installed app to the most recent
 * login. Step 2→3 only adds columns.
 */
package com.rentaVel.customLauncher.data.local.db;

import android.database.Cursor;
import android.database.SQLException;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class Migrations {
    static Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            Timber.v("Migrating DB from version 1 to 2");
            // A SQLException is logged and rethrown, so a failed statement aborts the migration.
            try {
                // Add primary key id
                database.execSQL("CREATE TABLE IF NOT EXISTS `user_instance_join_new` (`id` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `instanceId` INTEGER NOT NULL, `trustAllCerts` INTEGER NOT NULL, `lastLogin` INTEGER, PRIMARY KEY(`id`), FOREIGN KEY(`userId`) REFERENCES `users`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`instanceId`) REFERENCES `instances`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                // The id column is left out of the copy, so SQLite fills each row's id itself,
                // because an INTEGER PRIMARY KEY column stands for the rowid.
                database.execSQL("INSERT INTO `user_instance_join_new` (`userId`, `instanceId`, `trustAllCerts`, `lastLogin`) SELECT `userId`, `instanceId`, `trustAllCerts`, `lastLogin` FROM `user_instance_join`");
                // SQLite cannot add a primary key with ALTER TABLE, so the table is rebuilt. The
                // old table is dropped first so the new one can take its name.
                database.execSQL("DROP TABLE `user_instance_join`");
                database.execSQL("ALTER TABLE `user_instance_join_new` RENAME TO `user_instance_join`");
                // The index is made after the rename because its name and target refer to the
                // final table. Being unique, it rejects a second row for the same user and
                // instance.
                database.execSQL("CREATE UNIQUE INDEX `index_user_instance_join_userId_instanceId` ON `user_instance_join` (`userId`, `instanceId`)");
                // Create table user_instance_business_app_join
                database.execSQL("CREATE TABLE IF NOT EXISTS `user_instance_business_app_join` (`userInstanceId` INTEGER NOT NULL, `appId` INTEGER NOT NULL, PRIMARY KEY(`userInstanceId`, `appId`), FOREIGN KEY(`userInstanceId`) REFERENCES `user_instance_join`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`appId`) REFERENCES `business_apps`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                database.execSQL("CREATE  INDEX `index_user_instance_business_app_join_appId` ON `user_instance_business_app_join` (`appId`)");

                //Fill up with installed business apps
                Cursor cursorUserInstance = database.query("SELECT id FROM user_instance_join WHERE lastLogin = (SELECT MAX(lastLogin) FROM user_instance_join)");
                Long userInstanceId = null;
                if(cursorUserInstance != null && cursorUserInstance.moveToFirst()){
                    userInstanceId = cursorUserInstance.getLong(cursorUserInstance.getColumnIndex("id"));
                }
                if(cursorUserInstance != null) cursorUserInstance.close();

                // Returning here still counts as a successful migration; the new app join table is
                // left empty.
                if(userInstanceId == null){
                    Timber.i("Could not find an user-instance combination. An user has never logged in.");
                    Timber.v("Finished DB migration from version 1 to 2");
                    return;
                }

                Cursor cursor = database.query("SElECT id FROM business_apps");
                List<Long> listOfIds = new ArrayList<>();
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        listOfIds.add(cursor.getLong(cursor.getColumnIndex("id")));
                    }
                    Timber.i("Migrating %d business apps", listOfIds.size());
                    cursor.close();
                } else if(cursor != null){
                    cursor.close();
                    Timber.i("No business applications installed");
                    Timber.v("Finished DB migration from version 1 to 2");
                    return;
                } else {
                    Timber.e("Cursor is null");
                    return;
                }

                // All pairs go into one multi-row INSERT. For example, user-instance 5 and app ids
                // 1 and 3 build VALUES (5,1),(5,3), with the comma skipped after the last pair.
                StringBuilder insertStringBuilder = new StringBuilder("INSERT INTO user_instance_business_app_join  (userInstanceId, appId) VALUES ");
                for(int i = 0; i < listOfIds.size(); ++i){
                    insertStringBuilder.append("(").append(userInstanceId).append(",").append(listOfIds.get(i)).append(")");
                    if(i != listOfIds.size() -1) insertStringBuilder.append(",");
                }
                database.execSQL(insertStringBuilder.toString());
                Timber.v("Finished DB migration from version 1 to 2");

            } catch (SQLException ex){
                Timber.e(ex, "DB migration from version 1 to 2 failed");
                throw ex;
            }
        }
    };

    // Add secure flag for apps and modules
    static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            Timber.v("Migrating DB from version 2 to 3");
            try {
                // Because a DEFAULT is given, existing rows get 0 and the NOT NULL constraint can
                // be added in place.
                database.execSQL("ALTER TABLE business_apps ADD COLUMN secure INTEGER DEFAULT 0 NOT NULL");
                database.execSQL("ALTER TABLE modules ADD COLUMN secure INTEGER DEFAULT 0 NOT NULL");
                Timber.v("Finished DB migration from version 2 to 3");
            } catch (SQLException ex){
                Timber.e(ex, "DB migration from version 2 to 3 failed");
                throw ex;
            }
        }
    };

    // Make the primary key of the user-instance join table auto-increment
    static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            Timber.v("Migrating DB from version 3 to 4");
            //USER_INSTANCE_JOIN_TABLE
            try{
                // AUTOINCREMENT stops SQLite from reusing the ids of deleted rows. Here, unlike
                // step 1→2, the copy keeps each id, so rows in the app join table still point at
                // the same user-instance.
                database.execSQL("CREATE TABLE IF NOT EXISTS `user_instance_join_new` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `instanceId` INTEGER NOT NULL, `trustAllCerts` INTEGER NOT NULL, `lastLogin` INTEGER, FOREIGN KEY(`userId`) REFERENCES `users`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`instanceId`) REFERENCES `instances`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                database.execSQL("INSERT INTO `user_instance_join_new` (`id`, `userId`, `instanceId`, `trustAllCerts`, `lastLogin`) SELECT `id`, `userId`, `instanceId`, `trustAllCerts`, `lastLogin` FROM `user_instance_join`");
                // Dropping the index frees its name so it can be recreated on the renamed table
                // below.
                database.execSQL("DROP INDEX IF EXISTS `index_user_instance_join_userId_instanceId`");
                database.execSQL("DROP TABLE `user_instance_join`");
                database.execSQL("ALTER TABLE `user_instance_join_new` RENAME TO `user_instance_join`");
                database.execSQL("CREATE UNIQUE INDEX `index_user_instance_join_userId_instanceId` ON `user_instance_join` (`userId`, `instanceId`)");
                Timber.v("Finished DB migration from version 3 to 4");
            }catch (SQLException ex){
                Timber.e(ex, "DB migration from version 3 to 4 failed");
                throw ex;
            }
        }
    };
}
