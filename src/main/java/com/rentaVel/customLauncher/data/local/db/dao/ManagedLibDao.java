package com.rentaVel.customLauncher.data.local.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Query;

import com.rentaVel.customLauncher.data.model.db.ManagedLibDB;

import java.util.List;

/**
 * DAO for managing and accessing {@link ManagedLibDB} objects.
 *
 * @see ManagedLibDB
 */
@Dao
public abstract class ManagedLibDao extends BaseDao<ManagedLibDB> {

    /**
     * Passes the given {@link ManagedLibDB}s to the database if their relative paths are not
     * stored yet. A stored library is left as it is.
     *
     * @param managedLibs The managed libraries to insert.
     * @return One id per library, in list order: the new row's or the stored row's.
     */
    public List<Long> insert(List<ManagedLibDB> managedLibs) {
        List<Long> ids = _insert(managedLibs);
        for (int i = 0; i < ids.size(); i++) {
            // -1 marks an ignored insert; the id of the row stored under the same relative path
            // takes its place.
            if (ids.get(i) == -1) {
                ManagedLibDB managedLib = managedLibs.get(i);
                ids.set(i, getManagedLibByRelativePath(managedLib.getRelativePath()).getId());
            }
        }
        return ids;
    }

    /**
     * Removes the given {@link ManagedLibDB} from the DB, together with its links to apps and
     * modules.
     *
     * @param managedLib The {@link ManagedLibDB} to delete.
     * @return The number of rows affected.
     */
    @Delete
    public abstract int delete(ManagedLibDB managedLib);

    /**
     * Deletes all managed libraries that neither a business app nor a module links.
     *
     * @return The number of deleted rows.
     */
    @Query("DELETE FROM managed_libs " +
            "WHERE id NOT IN (SELECT libId FROM business_app_managed_lib_join) " +
            "AND id NOT IN (SELECT libId FROM module_managed_lib_join)")
    public abstract int deleteNotRequiredManagedLibs();

    /**
     * Returns a {@code LiveData} holding a list of all managed libraries.
     *
     * @return A {@code LiveData} holding a list of all managed libraries.
     */
    @Query("SELECT * FROM managed_libs")
    public abstract LiveData<List<ManagedLibDB>> getLiveDataManagedLibList();

    /**
     * Returns a {@code LiveData} holding all managed libraries that neither a business app nor a
     * module links.
     *
     * @return A {@code LiveData} holding all managed libraries no longer required.
     */
    @Query("SELECT * FROM managed_libs " +
            "WHERE id NOT IN (SELECT libId FROM business_app_managed_lib_join) " +
            "AND id NOT IN (SELECT libId FROM module_managed_lib_join)")
    public abstract LiveData<List<ManagedLibDB>> getLiveDataNotRequiredManagedLibraries();

    /**
     * Returns a {@code LiveData} holding the managed library with the given relative path.
     *
     * @param relativePath The relative path of the managed library.
     * @return A {@code LiveData} holding the managed library with the given relative path.
     */
    @Query("SELECT * FROM managed_libs WHERE relativePath=:relativePath")
    public abstract LiveData<ManagedLibDB> getLiveDataManagedLibByRelativePath(String relativePath);

    /**
     * Returns the managed library with the given relative path or {@code null} if there is none.
     *
     * @param relativePath The relative path of the managed library.
     * @return The managed library with the given relative path.
     */
    @Query("SELECT * FROM managed_libs WHERE relativePath=:relativePath")
    public abstract ManagedLibDB getManagedLibByRelativePath(String relativePath);
}
