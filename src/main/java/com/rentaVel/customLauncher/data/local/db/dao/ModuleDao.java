package com.rentaVel.customLauncher.data.local.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Query;
import androidx.room.Update;

import com.rentaVel.customLauncher.data.model.db.ModuleDB;

import java.util.List;

import timber.log.Timber;

/**
 * DAO for managing and accessing {@link ModuleDB} objects.
 *
 * @see ModuleDB
 */
@Dao
public abstract class ModuleDao extends BaseDao<ModuleDB> {

    /**
     * Passes the given {@link ModuleDB} to the database. If a module with the same name is stored
     * already, that row takes the values of the given one, for example a new checksum.
     *
     * @param module The {@link ModuleDB} to insert.
     * @return The index of the inserted or existing entry, or -1 if neither could be found.
     */
    public long insert(ModuleDB module) {
        long id = _insert(module);
        if (id == -1) {
            ModuleDB moduleDB = getModuleByName(module.getName());
            if (moduleDB == null) {
                Timber.wtf("Inserting resulted in index -1 but module could not be found in DB");
                return -1;
            }
            // As in BusinessAppDao, the passed object takes the stored id so that the update
            // targets that row; its links to apps stay in place.
            module.setId(moduleDB.getId());
            update(module);
            id = moduleDB.getId();
        }
        return id;
    }

    /**
     * Updates the entry of the given {@link ModuleDB} to match the data from the object.
     *
     * @param module The {@link ModuleDB} to update.
     * @return The number of rows affected.
     */
    @Update
    public abstract int update(ModuleDB module);

    /**
     * Removes the given {@link ModuleDB} from the DB, together with its links to apps and
     * libraries.
     *
     * @param module The {@link ModuleDB} to delete.
     * @return The number of rows affected.
     */
    @Delete
    public abstract int delete(ModuleDB module);

    /**
     * Deletes all modules no business app links.
     *
     * @return The number of deleted rows.
     */
    @Query("DELETE FROM modules WHERE id NOT IN (SELECT moduleId FROM business_app_module_join)")
    public abstract int deleteNotRequiredModules();

    /**
     * Returns a {@code LiveData} holding a list of all modules.
     *
     * @return A {@code LiveData} holding a list of all modules.
     */
    @Query("SELECT * FROM modules")
    public abstract LiveData<List<ModuleDB>> getLiveDataModuleList();

    /**
     * Returns a {@code LiveData} holding all modules no business app links.
     *
     * @return A {@code LiveData} holding all modules no business app links.
     */
    @Query("SELECT * FROM modules WHERE id NOT IN (SELECT moduleId FROM business_app_module_join)")
    public abstract LiveData<List<ModuleDB>> getLiveDataNotRequiredModules();

    /**
     * Returns a {@code LiveData} holding all modules stored outside the virtual file system.
     *
     * @return A {@code LiveData} holding all modules that are not secure.
     */
    @Query("SELECT * FROM modules WHERE secure=0")
    public abstract LiveData<List<ModuleDB>> getLiveDataUnsecuredModules();

    /**
     * Returns all modules stored outside the virtual file system.
     *
     * @return All modules that are not secure.
     */
    @Query("SELECT * FROM modules WHERE secure=0")
    public abstract List<ModuleDB> getUnsecuredModules();

    /**
     * Returns a {@code LiveData} holding the module with the given name.
     *
     * @param name The name of the module.
     * @return A {@code LiveData} holding the module with the given name.
     */
    @Query("SELECT * FROM modules WHERE name=:name")
    public abstract LiveData<ModuleDB> getLiveDataModuleByName(String name);

    /**
     * Returns the module with the given name or {@code null} if there is none.
     *
     * @param name The name of the module.
     * @return The module with the given name.
     */
    @Query("SELECT * FROM modules WHERE name=:name")
    public abstract ModuleDB getModuleByName(String name);

    /**
     * Same as {@link #getModuleByName(String)}; DbRepo calls both names.
     */
    public ModuleDB getModule(String name) {
        return getModuleByName(name);
    }

    /**
     * Returns the module with the given name and checksum, that is the stored module if it is up
     * to date, or {@code null}.
     *
     * @param name The name of the module.
     * @param checksum The checksum of the module.
     * @return The module with the given name and checksum.
     */
    @Query("SELECT * FROM modules WHERE name=:name AND checksum=:checksum")
    public abstract ModuleDB getModule(String name, String checksum);
}
