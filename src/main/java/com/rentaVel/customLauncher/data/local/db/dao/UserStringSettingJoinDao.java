package com.rentaVel.customLauncher.data.local.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.rentaVel.customLauncher.data.model.db.StringSettingDB;
import com.rentaVel.customLauncher.data.model.db.UserDB;
import com.rentaVel.customLauncher.data.model.db.UserStringSettingJoinDB;
import com.rentaVel.customLauncher.utils.DistinctMediatorLiveData;

/**
 * DAO for the links between users and {@link StringSettingDB}s. A user has at most one string
 * setting per key; DbRepo swaps the link when the value changes.
 *
 * @see UserStringSettingJoinDB
 */
@Dao
public abstract class UserStringSettingJoinDao {
    /**
     * insert a new {@link UserStringSettingJoinDB}
     * @param userStringSettingJoinDB element to insert into the table
     * @throws android.database.sqlite.SQLiteConstraintException when the element is already in
     * the table
     */
    @Insert(onConflict = OnConflictStrategy.FAIL)
    public abstract void insert(UserStringSettingJoinDB userStringSettingJoinDB);

    public void insert(long userId, long stringSettingId) {
        // Same conflict rule as above. A duplicate pair throws SQLiteConstraintException.
        insert(new UserStringSettingJoinDB(userId, stringSettingId));
    }

    /**
     * @param userId Identifies the {@link UserDB}
     * @param key The setting's key
     * @return The value associated with {@link UserDB} with primary key `userId` and the setting
     * with key `key`; it holds null while the user has no such setting
     */
    public LiveData<String> getStringSetting(final long userId, final String key) {
        //noinspection ConstantConditions
        return new DistinctMediatorLiveData<>(_getStringSetting(userId, key)).asLiveData();
    }

    @Query("SELECT value FROM string_settings " +
            "INNER JOIN user_string_setting_join ON id=settingId " +
            "WHERE userId=:userId AND identifier=:key")
    protected abstract LiveData<String> _getStringSetting(final long userId, final String key);

    /**
     * @param userId Primary key of the {@link UserDB} which the returned setting is associated with
     * @param key The setting's key
     * @return The setting identified by `userId` and `key`, null if no setting exists
     */
    @Query("SELECT string_settings.* FROM string_settings " +
            "INNER JOIN user_string_setting_join ON id=settingId " +
            "WHERE userId=:userId AND identifier=:key")
    public abstract StringSettingDB getStringSettingByUserAndKey(final long userId, final String key);

    /**
     * Links every user to the setting with the given id in place of the setting each had for
     * `key`, in one transaction. Users without a setting for `key` get the link too.
     *
     * @param settingId Primary key of the {@link StringSettingDB} to link
     * @param key The setting's key, which must be the key of that setting
     */
    public abstract void setSettingForAllUsers(final long settingId, String key);

    /**
     * Returns the number of rows removed, which is 0 when the element is not in the table.
     */
    @Delete
    public abstract int delete(UserStringSettingJoinDB userStringSettingJoinDB);
}
