package com.rentaVel.customLauncher.data.local.db.dao;

import android.database.sqlite.SQLiteConstraintException;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.rentaVel.customLauncher.data.model.db.BusinessAppDB;
import com.rentaVel.customLauncher.data.model.db.BusinessAppManagedLibJoinDB;
import com.rentaVel.customLauncher.data.model.db.ManagedLibDB;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for managing and accessing [BusinessAppManagedLibJoinDB] objects.
 *
 * @see BusinessAppManagedLibJoinDB
 * @see BusinessAppDB
 * @see ManagedLibDB
 */
@Dao
public abstract class BusinessAppManagedLibJoinDao {

    /**
     * Inserts [BusinessAppManagedLibJoinDB] with the given [businessAppDB] and [managedLibDB].
     *
     * Please note, that the call to insert the join entry to the db will fail
     * (and thus may throw an [Exception]), if there is already an entry with
     * the same [businessAppDB] and [managedLibDB].
     *
     * @param businessAppDB The [BusinessAppDB] to insert.
     * @param managedLibDB The [ManagedLibDB] to insert.
     *
     * @see BusinessAppManagedLibJoinDB
     */
    public void insert(BusinessAppDB businessAppDB, ManagedLibDB managedLibDB) {
        // @Insert uses Room's default abort strategy here, so a conflicting join row throws
        // SQLiteConstraintException instead of returning.
        insert(new BusinessAppManagedLibJoinDB(businessAppDB, managedLibDB));
    }

    /**
     * Inserts a [BusinessAppManagedLibJoinDB] for every ([businessAppDB], [managedLibDB]) pair.
     *
     * An entry that is stored already for the same [BusinessAppDB] and [ManagedLibDB] is
     * skipped.
     *
     * @param businessAppDB The [BusinessAppDB] to insert.
     * @param managedLibIDs All [ManagedLibDB]s to insert.
     *
     * @see BusinessAppManagedLibJoinDB
     */
    public void insert(long businessAppDB, List<Long> managedLibIDs) {
        // All join rows are built first and inserted in one call; a row that already exists is
        // skipped, so an update can link the app's libraries again. An empty list inserts
        // nothing. Duplicate ids in the list are stored once.
        List<BusinessAppManagedLibJoinDB> joinEntities = new ArrayList<>();
        // Each Long is unboxed, so a null element in managedLibIDs throws NullPointerException
        // before anything is inserted.
        for (long managedLibID: managedLibIDs) {
            BusinessAppManagedLibJoinDB join = new BusinessAppManagedLibJoinDB(businessAppDB, managedLibID);
            joinEntities.add(join);
        }
        insert(joinEntities);
    }

    /**
     * Inserts the given [BusinessAppManagedLibJoinDB]s.
     *
     * @param joinDBs The join entries to insert.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public abstract void insert(List<BusinessAppManagedLibJoinDB> joinDBs);

    /**
     * Inserts the given [BusinessAppManagedLibJoinDB].
     *
     * @param join The join entry to insert.
     */
    @Insert
    public abstract void insert(BusinessAppManagedLibJoinDB join) throws SQLiteConstraintException;

    /**
     * Returns a `LiveData` holding a list of all [BusinessAppManagedLibJoinDB]s.
     *
     * @return A `LiveData` holding a list of all [BusinessAppManagedLibJoinDB]s.
     */
    @Query("SELECT * FROM business_app_managed_lib_join")
    public abstract LiveData<List<BusinessAppManagedLibJoinDB>> getBusinessAppManagedLibJoinList();

    /**
     * Returns a `LiveData` holding the [List] of all [ManagedLibDB]s corresponding to the given [businessAppId].
     *
     * @param businessAppId The ID of the [BusinessAppDB] to get the [ManagedLibDB]s of.
     * @return A `LiveData` holding the [List] of all [ManagedLibDB]s corresponding to the given [businessAppId].
     */
    @Query("SELECT * " +
            "FROM managed_libs m " +
            "INNER JOIN business_app_managed_lib_join b ON b.libVersionCode == m.versionCode " +
            "WHERE b.businessAppId == :businessAppId")
    public abstract LiveData<List<ManagedLibDB>> getManagedLibsForBusinessApp(final long businessAppId);

    /**
     * Returns a [List] of all [ManagedLibDB]s corresponding to the given [businessAppId].
     *
     * @param businessAppId The ID of the [BusinessAppDB] to get the [ManagedLibDB]s of.
     * @return A [List] of all [ManagedLibDB]s corresponding to the given [businessAppId].
     */
    @Query("SELECT * " +
            "FROM managed_libs m " +
            "INNER JOIN business_app_managed_lib_join b ON b.libVersionCode == m.versionCode " +
            "WHERE b.businessAppId = :businessAppId")
    public abstract List<ManagedLibDB> getManagedLibsForBusinessAppSync(final long businessAppId);

    /**
     * Returns a `LiveData` holding the [List] of all [ManagedLibDB]s corresponding to the given [BusinessAppDB].
     *
     * @param businessApp The [BusinessAppDB] to get the [ManagedLibDB]s of.
     * @return A `LiveData` holding the [List] of all [ManagedLibDB]s corresponding to the given [BusinessAppDB].
     */
    public LiveData<List<ManagedLibDB>> getManagedLibsForBusinessApp(final BusinessAppDB businessApp) {
        // Only the id of businessApp is used; a null businessApp throws NullPointerException.
        return getManagedLibsForBusinessApp(businessApp.getId());
    }

    /**
     * Returns a `LiveData` holding a list of all [BusinessAppDB]s
     * corresponding to the given [managedLibId].
     *
     * @param managedLibId The ID of the [ManagedLibDB] to get the [BusinessAppDB]s of.
     * @return  A `LiveData` holding a list of all [BusinessAppDB]s
     *      corresponding to the given [managedLibId]
     */
    @Query("SELECT * " +
            "FROM business_apps b " +
            "INNER JOIN business_app_managed_lib_join m ON m.businessAppId == b.id " +
            "WHERE m.libVersionCode == :managedLibId")
    public abstract LiveData<List<BusinessAppDB>> getBusinessAppsForManagedLib(final long managedLibId);

    /**
     * Returns a `LiveData` holding a list of all [BusinessAppDB]s
     * corresponding to the given [managedLibDB].
     *
     * @param managedLibDB The [ManagedLibDB] to get the [BusinessAppDB]s of.
     * @return  A `LiveData` holding a list of all [BusinessAppDB]s
     *      corresponding to the given [managedLibDB].
     */
    public LiveData<List<BusinessAppDB>> getBusinessAppsForManagedLib(final ManagedLibDB managedLibDB) {
        // Only the id of managedLibDB is passed on; a null managedLibDB throws
        // NullPointerException.
        return getBusinessAppsForManagedLib(managedLibDB.getId());
    }

    /**
     * Removes the given [BusinessAppManagedLibJoinDB] from the DB.
     *
     * @param join The join entry to delete from the DB.
     * @return The amount of deleted rows.
     */
    @Delete
    public abstract int delete(BusinessAppManagedLibJoinDB join);
}
