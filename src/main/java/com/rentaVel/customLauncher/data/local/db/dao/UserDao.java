package com.rentaVel.customLauncher.data.local.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Query;

import com.rentaVel.customLauncher.data.model.db.UserDB;

/**
 * DAO for managing and accessing {@link UserDB} objects.
 *
 * @see UserDB
 */
@Dao
public abstract class UserDao extends BaseDao<UserDB> {

    /**
     * Passes the given {@link UserDB} to the database if no user with its name is stored yet.
     * A {@code UserSession} may be passed, since only the name is stored.
     *
     * @param user The {@link UserDB} to insert.
     * @return The index of the inserted or existing entry.
     */
    public long insert(UserDB user) {
        // The insert uses INSERT OR IGNORE, so a user whose name is already stored yields -1 and
        // the id of the stored row is returned instead.
        long id = _insert(user);
        if (id == -1)
            id = getUserByName(user.getName()).getId();
        return id;
    }

    /**
     * Returns the user with the given name or {@code null} if there is none.
     *
     * @param name The name of the user.
     * @return The user with the given name.
     */
    @Query("SELECT * FROM users WHERE name=:name")
    public abstract UserDB getUserByName(String name);

    /**
     * Returns the user with the given id or {@code null} if there is none.
     *
     * @param id The id of the user.
     * @return The user with the given id.
     */
    @Query("SELECT * FROM users WHERE id=:id")
    public abstract UserDB getUserById(long id);

    /**
     * Returns a {@code LiveData} holding the user with the given name. It holds null until such a
     * user is stored.
     *
     * @param name The name of the user.
     * @return A {@code LiveData} holding the user with the given name.
     */
    @Query("SELECT * FROM users WHERE name=:name")
    public abstract LiveData<UserDB> getLiveDataUserByName(String name);
}
