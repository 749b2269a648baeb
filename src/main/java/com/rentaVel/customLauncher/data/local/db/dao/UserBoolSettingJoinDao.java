package com.rentaVel.customLauncher.data.local.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.rentaVel.customLauncher.data.model.db.BoolSettingDB;
import com.rentaVel.customLauncher.data.model.db.UserDB;
import com.rentaVel.customLauncher.data.model.db.UserBoolSettingJoinDB;
import com.rentaVel.customLauncher.utils.DistinctMediatorLiveData;

/**
 * DAO for the links between users and {@link BoolSettingDB}s. A user has at most one bool
 * setting per key; DbRepo swaps the link when the value changes.
 *
 * @see UserBoolSettingJoinDB
 */
@Dao
public abstract class UserBoolSettingJoinDao {
    /**
     * insert a new {@link UserBoolSettingJoinDB}
     * @param userBoolSettingJoinDB element to insert into the table
     * @throws android.database.sqlite.SQLiteConstraintException when the element is already in
     * the table
     */
    @Insert(onConflict = OnConflictStrategy.FAIL)
    public abstract void insert(UserBoolSettingJoinDB userBoolSettingJoinDB);

    public void insert(long userId, long boolSettingId) {
        // Same conflict rule as above. A duplicate pair throws SQLiteConstraintException.
        insert(new UserBoolSettingJoinDB(userId, boolSettingId));
    }

    /**
     * @param userId Identifies the {@link UserDB}
     * @param key The setting's key
     * @return The value associated with {@link UserDB} with primary key `userId` and the setting
     * with key `key`; it holds null while the user has no such setting
     */
    public LiveData<Boolean> getBoolSetting(final long userId, final String key) {
        //noinspection ConstantConditions
        return new DistinctMediatorLiveData<>(_getBoolSetting(userId, key)).asLiveData();
    }

    /**
     * @param userName The name of the {@link UserDB}
     * @param key The setting's key
     * @return The value associated with the user named `userName` and the setting with key `key`
     */
    public LiveData<Boolean> getBoolSetting(final String userName, final String key) {
        //noinspection ConstantConditions
        return new DistinctMediatorLiveData<>(_getBoolSetting(userName, key)).asLiveData();
    }

    @Query("SELECT value FROM bool_settings " +
            "INNER JOIN user_bool_setting_join ON id=settingId " +
            "WHERE userId=:userId AND identifier=:key")
    protected abstract LiveData<Boolean> _getBoolSetting(final long userId, final String key);

    @Query("SELECT bool_settings.value FROM bool_settings " +
            "INNER JOIN user_bool_setting_join ON bool_settings.id=settingId " +
            "INNER JOIN users ON userId=users.id " +
            "WHERE users.name=:userName AND identifier=:key")
    protected abstract LiveData<Boolean> _getBoolSetting(final String userName, final String key);

    /**
     * Same as {@link #getBoolSetting(String, String)}, but runs on the calling thread.
     *
     * @param userName The name of the {@link UserDB}
     * @param key The setting's key
     * @return The value of the setting, null if the user has no such setting
     */
    @Query("SELECT bool_settings.value FROM bool_settings " +
            "INNER JOIN user_bool_setting_join ON bool_settings.id=settingId " +
            "INNER JOIN users ON userId=users.id " +
            "WHERE users.name=:userName AND identifier=:key")
    public abstract Boolean getBoolSettingValueSync(final String userName, final String key);

    /**
     * @param userId Primary key of the {@link UserDB} which the returned setting is associated with
     * @param key The setting's key
     * @return The setting identified by `userId` and `key`, null if no setting exists
     */
    @Query("SELECT bool_settings.* FROM bool_settings " +
            "INNER JOIN user_bool_setting_join ON id=settingId " +
            "WHERE userId=:userId AND identifier=:key")
    public abstract BoolSettingDB getBoolSettingByUserAndKey(final long userId, final String key);

    /**
     * Links every user to the setting with the given id in place of the setting each had for
     * `key`, in one transaction. Users without a setting for `key` get the link too.
     *
     * @param settingId Primary key of the {@link BoolSettingDB} to link
     * @param key The setting's key, which must be the key of that setting
     */
    public abstract void setSettingForAllUsers(final long settingId, String key);

    /**
     * Returns the number of rows removed, which is 0 when the element is not in the table.
     */
    @Delete
    public abstract int delete(UserBoolSettingJoinDB userBoolSettingJoinDB);
}
