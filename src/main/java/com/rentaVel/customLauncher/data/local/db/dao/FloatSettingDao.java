package com.rentaVel.customLauncher.data.local.db.dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.rentaVel.customLauncher.data.model.db.FloatSettingDB;

/**
 * DAO for managing and accessing {@link FloatSettingDB} objects.
 *
 * @see FloatSettingDB
 */
@Dao
public abstract class FloatSettingDao extends BaseDao<FloatSettingDB> {

    /**
     * Passes the given {@link FloatSettingDB} to the database if it is not contained yet, the
     * same way as BoolSettingDao does. An existing entry keeps its value.
     *
     * @param floatSetting The {@link FloatSettingDB} to insert.
     * @return The index of the inserted or existing entry.
     */
    public long insert(FloatSettingDB floatSetting) {
        // An ignored insert (-1) means the same key and value are stored already.
        long result = _insert(floatSetting);
        if (result == -1)
            result = _getFloatSetting(floatSetting.getKey(), floatSetting.getValue()).getId();
        return result;
    }

    /**
     * Returns the float setting with the given `key` and `value` or `null`
     * if the float setting is not saved in the DB.
     */
    @Query("SELECT * FROM float_settings " +
            "WHERE identifier=:key " +
            "AND value=:value")
    abstract FloatSettingDB _getFloatSetting(String key, float value);
}
