package com.rentaVel.customLauncher.data.local.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.rentaVel.customLauncher.data.model.db.FloatSettingDB;
import com.rentaVel.customLauncher.data.model.db.UserDB;
import com.rentaVel.customLauncher.data.model.db.UserFloatSettingJoinDB;
import com.rentaVel.customLauncher.utils.DistinctMediatorLiveData;

/**
 * DAO for the links between users and {@link FloatSettingDB}s. A user has at most one float
 * setting per key; DbRepo swaps the link when the value changes.
 *
 * @see UserFloatSettingJoinDB
 */
@Dao
public abstract class UserFloatSettingJoinDao {
    /**
     * insert a new {@link UserFloatSettingJoinDB}
     * @param userFloatSettingJoinDB element to insert into the table
     * @throws android.database.sqlite.SQLiteConstraintException when the element is already in
     * the table
     */
    @Insert(onConflict = OnConflictStrategy.FAIL)
    public abstract void insert(UserFloatSettingJoinDB userFloatSettingJoinDB);

    public void insert(long userId, long floatSettingId) {
        // Same conflict rule as above. A duplicate pair throws SQLiteConstraintException.
        insert(new UserFloatSettingJoinDB(userId, floatSettingId));
    }

    /**
     * @param userId Identifies the {@link UserDB}
     * @param key The setting's key
     * @return The value associated with {@link UserDB} with primary key `userId` and the setting
     * with key `key`; it holds null while the user has no such setting
     */
    public LiveData<Float> getFloatSetting(final long userId, final String key) {
        //noinspection ConstantConditions
        return new DistinctMediatorLiveData<>(_getFloatSetting(userId, key)).asLiveData();
    }

    @Query("SELECT value FROM float_settings " +
            "INNER JOIN user_float_setting_join ON id=settingId " +
            "WHERE userId=:userId AND identifier=:key")
    protected abstract LiveData<Float> _getFloatSetting(final long userId, final String key);

    /**
     * @param userId Primary key of the {@link UserDB} which the returned setting is associated with
     * @param key The setting's key
     * @return The setting identified by `userId` and `key`, null if no setting exists
     */
    @Query("SELECT float_settings.* FROM float_settings " +
            "INNER JOIN user_float_setting_join ON id=settingId " +
            "WHERE userId=:userId AND identifier=:key")
    public abstract FloatSettingDB getFloatSettingByUserAndKey(final long userId, final String key);

    /**
     * Returns the number of rows removed, which is 0 when the element is not in the table.
     */
    @Delete
    public abstract int delete(UserFloatSettingJoinDB userFloatSettingJoinDB);
}
