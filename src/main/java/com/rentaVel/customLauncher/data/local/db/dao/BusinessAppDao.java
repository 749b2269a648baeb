package com.rentaVel.customLauncher.data.local.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Query;
import androidx.room.Update;

import com.rentaVel.customLauncher.data.model.db.BusinessAppDB;

import java.util.List;

import timber.log.Timber;

/**
 * DAO for accessing and managing [BusinessAppDB]s.
 *
 * @see BusinessAppDB
 */
@Dao
public abstract class BusinessAppDao extends BaseDao<BusinessAppDB> {

    /**
     * This function passes the given [BusinessAppDB] to the database if it is not contained yet.
     *
     * Room's `@Insert` return value is not indicating whether the insert failed (returns -1)
     * or was successful.
     * In case of -1 this means that there already is an entry for that business app in the DB.
     * To handle this case, all elements from the given [BusinessAppDB] will be updated
     * into the db.
     *
     * In case of success, this returns the index of the business app.
     * In case of failure the index of the existing entry will be returned.
     *
     * @param businessApp The [BusinessAppDB] to insert.
     * @return The index of the inserted or existing entry.
     */
    public long insert(BusinessAppDB businessApp) {
        // A result of -1 is treated as an already-existing row with the same name; that row is
        // then looked up by name.
        long id = _insert(businessApp);
        if (id == -1) {
            BusinessAppDB businessAppDB = getBusinessAppByName(businessApp.getName());
            if (businessAppDB == null) {
                // When no row has that name, -1 is returned unchanged, so callers have to check
                // for -1 rather than assume a valid id.
                Timber.wtf("Inserting resulted in index -1 but business app could not be found in DB");
                return -1;
            }
            // The passed object is changed: it takes the existing row's id so that update targets
            // that row. Unlike BoolSettingDao, every column of the existing row is overwritten
            // with the new values.
            businessApp.setId(businessAppDB.getId());
            this.update(businessApp);
            // Returns the row id, not the update's row count.
            id = businessAppDB.getId();
        }
        return id;
    }

    /**
     * Returns a `LiveData` holding a list containing all [BusinessAppDB]s saved in the DB.
     *
     * @return  A list containing all [BusinessAppDB]s saved in the DB.
     */
    @Query("SELECT * FROM business_apps")
    public abstract LiveData<List<BusinessAppDB>> getLiveDataBusinessAppList();

    /**
     * Returns a list containing all [BusinessAppDB]s saved in the DB.
     *
     * @return  A list containing all [BusinessAppDB]s saved in the DB.
     */
    @Query("SELECT * FROM business_apps")
    public abstract List<BusinessAppDB> getBusinessAppList();

    /**
     * Returns a `LiveData` holding all [BusinessAppDB]s not secured with a [ManagedLibDB].
     *
     * @return A `LiveData` holding all [BusinessAppDB]s not secured with a [ManagedLibDB].
     */
    @Query("SELECT * FROM business_apps b " +
            "LEFT JOIN business_app_managed_lib_join bm ON b.id=bm.businessAppId " +
            "WHERE libVersionCode IS NULL")
    public abstract LiveData<List<BusinessAppDB>> getLiveDataUnsecuredBusinessApps();

    /**
     * Returns a list containing all [BusinessAppDB]s not secured with a [ManagedLibDB].
     *
     * @return  A list containing all [BusinessAppDB]s not secured with a [ManagedLibDB].
     */
    @Query("SELECT * FROM business_apps b " +
            "LEFT JOIN business_app_managed_lib_join bm ON b.id=bm.businessAppId " +
            "WHERE libVersionCode IS NULL")
    public abstract List<BusinessAppDB> getUnsecuredBusinessApps();

    /**
     * Returns a `LiveData` holding the [BusinessAppDB] with the given [id].
     *
     * @param id The index of the [BusinessAppDB].
     * @return A `LiveData` holding the [BusinessAppDB] with the given [id].
     */
    @Query("SELECT * FROM business_apps WHERE id=:id")
    public abstract LiveData<BusinessAppDB> getLiveDataBusinessAppById(long id);

    /**
     * Returns a `LiveData` holding the [BusinessAppDB] with the given [name].
     *
     * If such an object does not exist in the DB, an empty `LiveData` will be returned.
     *
     * @param name The name of the [BusinessAppDB].
     * @return A `LiveData` holding the [BusinessAppDB] with the given [name].
     */
    @Query("SELECT * FROM business_apps WHERE name=:name")
    public abstract LiveData<BusinessAppDB> getLiveDataBusinessAppByName(String name);

    /**
     * Returns the [BusinessAppDB] with the given [name] or `null` if there is none.
     *
     * @param name The name of the [BusinessAppDB].
     * @return The [BusinessAppDB] with the given [name].
     */
    @Query("SELECT * FROM business_apps WHERE name=:name")
    public abstract BusinessAppDB getBusinessAppByName(String name);

    /**
     * Updates the entry of the given [BusinessAppDB] to match the data from the object.
     *
     * @param businessApp The [BusinessAppDB] to update.
     * @return The number of rows affected.
     */
    @Update
    public abstract int update(BusinessAppDB businessApp);

    /**
     * Removes the given [BusinessAppDB] from the DB.
     *
     * @param businessApp The [BusinessAppDB] to remove.
     * @return The number of rows affected.
     */
    @Delete
    public abstract int delete(BusinessAppDB businessApp);

    /**
     * Removes all [BusinessAppDB]s from the DB.
     *
     * @return The amount of deleted rows.
     */
    @Query("DELETE FROM business_apps")
    public abstract int deleteAllBusinessApps();
}
