package com.rentaVel.customLauncher.data.local.db.dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.rentaVel.customLauncher.data.model.db.IntegerSettingDB;

/**
 * DAO for managing and accessing {@link IntegerSettingDB} objects.
 *
 * @see IntegerSettingDB
 */
@Dao
public abstract class IntegerSettingDao extends BaseDao<IntegerSettingDB> {

    /**
     * Passes the given {@link IntegerSettingDB} to the database if it is not contained yet, the
     * same way as BoolSettingDao does. An existing entry keeps its value.
     *
     * @param integerSetting The {@link IntegerSettingDB} to insert.
     * @return The index of the inserted or existing entry.
     */
    public long insert(IntegerSettingDB integerSetting) {
        // An ignored insert (-1) means the same key and value are stored already.
        long result = _insert(integerSetting);
        if (result == -1)
            result = _getIntegerSetting(integerSetting.getKey(), integerSetting.getValue()).getId();
        return result;
    }

    /**
     * Deletes all integer settings which are no longer assigned to any user.
     *
     * @return The number of deleted rows.
     */
    @Query("DELETE FROM integer_settings " +
            "WHERE id IN " +
            "(SELECT id FROM integer_settings " +
            "LEFT JOIN user_integer_setting_join ON id=settingId " +
            "WHERE userId IS NULL)")
    public abstract int deleteNotRequiredSettings();

    /**
     * Returns the integer setting with the given `key` and `value` or `null`
     * if the integer setting is not saved in the DB.
     */
    @Query("SELECT * FROM integer_settings " +
            "WHERE identifier=:key " +
            "AND value=:value")
    abstract IntegerSettingDB _getIntegerSetting(String key, int value);
}
