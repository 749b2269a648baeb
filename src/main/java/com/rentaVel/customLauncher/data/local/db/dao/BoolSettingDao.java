package com.rentaVel.customLauncher.data.local.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Query;

import com.rentaVel.customLauncher.data.model.db.BoolSettingDB;

import java.util.List;

/**
 * DAO for managing and accessing {@link BoolSettingDB} objects.
 *
 * @see BoolSettingDB
 */
@Dao
public abstract class BoolSettingDao extends BaseDao<BoolSettingDB> {

    /**
     * This function passes the given [BoolSettingDB] to the database if it is not contained yet.
     *
     * Room's `@Insert` return value is not indicating whether the insert failed (returns -1)
     * or was successful.
     * In case of -1 this means that there already is an entry for that bool setting in the DB.
     * If the entry already exists the function will not update the value of the setting.
     *
     * In case of success, this returns the index of the bool setting.
     * In case of failure the index of the existing entry will be returned.
     *
     * @param boolSetting The {@link BoolSettingDB} to insert.
     * @return The index of the inserted or existing entry.
     */
    public long insert(BoolSettingDB boolSetting) {
        // The insert uses INSERT OR IGNORE, so a conflicting row is skipped and -1 comes back
        // instead of an exception.
        long result = _insert(boolSetting);
        // The existing row is looked up by both key and value, so the stored value is never
        // overwritten here; the caller gets the id of the row that matches exactly.
        if (result == -1)
            result = _getBoolSetting(boolSetting.getKey(), boolSetting.getValue()).getId();
        return result;
    }

    /**
     * This function passes the given [BoolSettingDB]s to the database if it is not contained yet.
     * If the entry already exists the function will not update the value of the setting.
     *
     * @param boolSettings The bool settings to pass to the DB.
     */
    public List<Long> insert(List<BoolSettingDB> boolSettings) {
        // The returned ids line up index by index with boolSettings, which is what lets the loop
        // below map each -1 back to the setting that caused it.
        List<Long> ids = _insert(boolSettings);
        for (int i = 0; i < ids.size(); i++) {
            // The Long is unboxed here, so this compares numbers, not object references.
            if (ids.get(i) == -1) {
                BoolSettingDB boolSetting = boolSettings.get(i);
                // The list is patched in place, so the returned list holds a real id at every
                // position where the lookup found a row.
                ids.set(i, _getBoolSetting(boolSetting.getKey(), boolSetting.getValue()).getId());
            }
        }
        return ids;
    }

    /**
     * Removes a {@link BoolSettingDB} from the DB.
     *
     * @param boolSetting The {@link BoolSettingDB} to delete.
     */
    @Delete
    public abstract int delete(BoolSettingDB boolSetting);

    /**
     * Deletes all bool settings which are no longer assigned to any user.
     */
    @Query("DELETE FROM bool_settings " +
            "WHERE id IN " +
            "(SELECT id FROM bool_settings " +
            "LEFT JOIN user_bool_setting_join ON id=settingId " +
            "WHERE userId IS NULL)")
    public abstract int deleteNotRequiredSettings();

    /**
     * Returns a `LiveData` holding a list of all bool settings.
     *
     * @return A `LiveData` holding a list of all bool settings.
     */
    @Query("SELECT * FROM bool_settings")
    public abstract LiveData<List<BoolSettingDB>> getBoolSettingList();

    /**
     * Returns a `LiveData` holding a bool setting with the given `id`.
     *
     * If there is no bool setting with this id an empty `LiveData` will be returned.
     *
     * @param id The id of the bool setting to get.
     * @return A `LiveData` holding the bool setting with the given `id`.
     */
    @Query("SELECT *  " +
            "FROM bool_settings " +
            "WHERE id=:id")
    public abstract LiveData<BoolSettingDB> getBoolSettingById(long id);

    /**
     * Returns the bool setting with the given `key` and `value` or `null`
     * if the bool setting is not saved in the DB.
     *
     * @param key The key of the bool setting to get.
     * @param value The value of the bool setting to get.
     * @return The bool setting with the given `key` and `value` or `null`
     *      if the bool setting is not saved in the DB.
     */
    @Query("SELECT * FROM bool_settings " +
            "WHERE identifier=:key " +
            "AND value=:value")
    abstract BoolSettingDB _getBoolSetting(String key, boolean value);

}
