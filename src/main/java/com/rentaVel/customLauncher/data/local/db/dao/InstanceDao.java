package com.rentaVel.customLauncher.data.local.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Query;

import com.rentaVel.customLauncher.data.model.db.InstanceDB;

import java.util.List;

/**
 * DAO for managing and accessing {@link InstanceDB} objects.
 *
 * @see InstanceDB
 */
@Dao
public abstract class InstanceDao extends BaseDao<InstanceDB> {

    /**
     * Passes the given {@link InstanceDB} to the database if its url is not stored yet.
     *
     * @param instance The {@link InstanceDB} to insert.
     * @return The index of the inserted or existing entry.
     */
    public long insert(InstanceDB instance) {
        // A stored url makes the ignored insert return -1; the id of the stored row is returned
        // instead.
        long id = _insert(instance);
        if (id == -1)
            id = _getInstanceByUrl(instance.getUrl()).getId();
        return id;
    }

    /**
     * Returns a {@code LiveData} holding the urls of all stored instances.
     *
     * @return A {@code LiveData} holding the urls of all stored instances.
     */
    @Query("SELECT url FROM instances")
    public abstract LiveData<List<String>> getLiveDataInstanceUrlList();

    /**
     * Returns the instance with the given id or {@code null} if there is none.
     *
     * @param id The id of the instance.
     * @return The instance with the given id.
     */
    @Query("SELECT * FROM instances WHERE id=:id")
    public abstract InstanceDB getInstanceById(long id);

    @Query("SELECT * FROM instances WHERE url=:url")
    abstract InstanceDB _getInstanceByUrl(String url);
}
