package com.rentaVel.customLauncher.data.local.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;

import com.rentaVel.customLauncher.data.model.db.ModuleManagedLibJoinDB;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for managing {@link ModuleManagedLibJoinDB} objects.
 *
 * @see ModuleManagedLibJoinDB
 */
@Dao
public abstract class ModuleManagedLibJoinDao {

    /**
     * Links the module with the given id to every managed library in {@code managedLibIds}.
     *
     * @param moduleId The id of the module.
     * @param managedLibIds The ids of the managed libraries the module uses.
     */
    public void insert(long moduleId, List<Long> managedLibIds) {
        List<ModuleManagedLibJoinDB> joinEntities = new ArrayList<>();
        for (long managedLibId : managedLibIds) {
            joinEntities.add(new ModuleManagedLibJoinDB(moduleId, managedLibId));
        }
        insert(joinEntities);
    }

    /**
     * Inserts the given join entries. A module shared by several apps is inserted again with each
     * of them, so an existing link is skipped instead of failing.
     *
     * @param joinDBs The join entries to insert.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public abstract void insert(List<ModuleManagedLibJoinDB> joinDBs);
}
