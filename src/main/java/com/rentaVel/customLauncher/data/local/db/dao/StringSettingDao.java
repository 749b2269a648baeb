package com.rentaVel.customLauncher.data.local.db.dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.rentaVel.customLauncher.data.model.db.StringSettingDB;

/**
 * DAO for managing and accessing {@link StringSettingDB} objects.
 *
 * @see StringSettingDB
 */
@Dao
public abstract class StringSettingDao extends BaseDao<StringSettingDB> {

    /**
     * Passes the given {@link StringSettingDB} to the database if it is not contained yet, the
     * same way as BoolSettingDao does. An existing entry keeps its value.
     *
     * @param stringSetting The {@link StringSettingDB} to insert.
     * @return The index of the inserted or existing entry.
     */
    public long insert(StringSettingDB stringSetting) {
        // An ignored insert (-1) means the same key and value are stored already.
        long result = _insert(stringSetting);
        if (result == -1)
            result = _getStringSetting(stringSetting.getKey(), stringSetting.getValue()).getId();
        return result;
    }

    /**
     * Deletes all string settings which are no longer assigned to any user.
     *
     * @return The number of deleted rows.
     */
    @Query("DELETE FROM string_settings " +
            "WHERE id IN " +
            "(SELECT id FROM string_settings " +
            "LEFT JOIN user_string_setting_join ON id=settingId " +
            "WHERE userId IS NULL)")
    public abstract int deleteNotRequiredSettings();

    /**
     * Returns the string setting with the given `key` and `value` or `null`
     * if the string setting is not saved in the DB.
     */
    @Query("SELECT * FROM string_settings " +
            "WHERE identifier=:key " +
            "AND value=:value")
    abstract StringSettingDB _getStringSetting(String key, String value);
}
