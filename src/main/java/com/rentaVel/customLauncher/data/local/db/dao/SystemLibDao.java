package com.rentaVel.customLauncher.data.local.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Query;
import androidx.room.Update;

import com.rentaVel.customLauncher.data.model.db.SystemLibDB;

import java.util.List;

/**
 * DAO for managing and accessing {@link SystemLibDB} objects.
 *
 * @see SystemLibDB
 */
@Dao
public abstract class SystemLibDao extends BaseDao<SystemLibDB> {

    /**
     * Passes the given {@link SystemLibDB} to the database. If a system library with the same
     * relative path is stored already, that row takes the values of the given one.
     *
     * @param systemLib The {@link SystemLibDB} to insert.
     * @return The index of the inserted or existing entry.
     */
    public long insert(SystemLibDB systemLib) {
        long id = _insert(systemLib);
        if (id == -1) {
            // The stored row is overwritten rather than replaced: a REPLACE would delete it first,
            // and the delete would cascade to every app pointing at it. Updating keeps the stored
            // checksum in step with the files, which existsSystemLibrary compares.
            id = getSystemLibByRelativePath(systemLib.getRelativePath()).getId();
            systemLib.setId(id);
            _update(systemLib);
        }
        return id;
    }

    @Update
    abstract int _update(SystemLibDB systemLib);

    /**
     * Removes the given {@link SystemLibDB} from the DB. Apps pointing at it are removed with it.
     *
     * @param systemLib The {@link SystemLibDB} to delete.
     * @return The number of rows affected.
     */
    @Delete
    public abstract int delete(SystemLibDB systemLib);

    /**
     * Returns a {@code LiveData} holding a list of all system libraries.
     *
     * @return A {@code LiveData} holding a list of all system libraries.
     */
    @Query("SELECT * FROM system_libs")
    public abstract LiveData<List<SystemLibDB>> getLiveDataSystemLibList();

    /**
     * Returns a {@code LiveData} holding all system libraries no business app points at.
     *
     * @return A {@code LiveData} holding all system libraries no business app points at.
     */
    @Query("SELECT * FROM system_libs " +
            "WHERE id NOT IN (SELECT systemLibId FROM business_apps WHERE systemLibId IS NOT NULL)")
    public abstract LiveData<List<SystemLibDB>> getLiveDataNotRequiredSystemLibraries();

    /**
     * Returns the system library with the given id or {@code null} if there is none.
     *
     * @param id The id of the system library.
     * @return The system library with the given id.
     */
    @Query("SELECT * FROM system_libs WHERE id=:id")
    public abstract SystemLibDB getSystemLibById(long id);

    /**
     * Returns the system library with the given relative path or {@code null} if there is none.
     *
     * @param relativePath The relative path of the system library.
     * @return The system library with the given relative path.
     */
    @Query("SELECT * FROM system_libs WHERE relativePath=:relativePath")
    public abstract SystemLibDB getSystemLibByRelativePath(String relativePath);
}
