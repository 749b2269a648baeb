package com.rentaVel.customLauncher.data.local.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.rentaVel.customLauncher.data.model.db.BusinessAppModuleJoinDB;
import com.rentaVel.customLauncher.data.model.db.ModuleDB;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for managing and accessing {@link BusinessAppModuleJoinDB} objects.
 *
 * @see BusinessAppModuleJoinDB
 * @see ModuleDB
 */
@Dao
public abstract class BusinessAppModuleJoinDao {

    /**
     * Links the business app with the given id to every module in {@code moduleIds}.
     *
     * @param businessAppId The id of the business app.
     * @param moduleIds The ids of the modules the app uses.
     */
    public void insert(long businessAppId, List<Long> moduleIds) {
        List<BusinessAppModuleJoinDB> joinEntities = new ArrayList<>();
        for (long moduleId : moduleIds) {
            joinEntities.add(new BusinessAppModuleJoinDB(businessAppId, moduleId));
        }
        insert(joinEntities);
    }

    /**
     * Inserts the given join entries. An updated app is inserted again with the links it already
     * has, so an existing link is skipped instead of failing.
     *
     * @param joinDBs The join entries to insert.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public abstract void insert(List<BusinessAppModuleJoinDB> joinDBs);

    /**
     * Returns all modules the business app with the given id uses.
     *
     * @param businessAppId The id of the business app.
     * @return All modules the business app uses.
     */
    @Query("SELECT modules.* FROM modules " +
            "INNER JOIN business_app_module_join ON modules.id=moduleId " +
            "WHERE appId=:businessAppId")
    public abstract List<ModuleDB> getModulesForBusinessApp(long businessAppId);
}
