/*
 * Manages the rows that pair a user with an instance, each carrying a trust-all-certificates flag.
 * Update and delete first look up the stored pairing by its userId and instanceId, copy its id
 * into the given object and then act by that id, so callers need not know the row id. Insert falls
 * back to that update when the pair already exists. The read queries return the users of an
 * instance, the instances of a user, one pairing by ids or by name and URL, and the pairing with
 * the highest id; forbidTrustingAllCerts clears the flag on every row.
 */
package com.rentaVel.customLauncher.data.local.db.dao;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import com.rentaVel.customLauncher.data.model.UserSession;
import com.rentaVel.customLauncher.data.model.db.InstanceDB;
import com.rentaVel.customLauncher.data.model.db.UserDB;
import com.rentaVel.customLauncher.data.model.db.UserInstanceJoinDB;

import java.util.List;

@Dao
public abstract class UserInstanceJoinDao extends BaseDao<UserInstanceJoinDB> {

    private static final String userTable = "users";
    private static final String instanceTable = "instances";
    private static final String userInstanceTable = "user_instance_join";

    // an ignored insert (-1) falls back to updating the existing row
    @Transaction
    public long insert(@NonNull UserInstanceJoinDB userInstance) {
        // The whole method runs in one transaction, so the insert attempt, the lookup and the
        // update are applied together. On the fallback path the argument's id is overwritten, and
        // update writes all its fields over the stored row. A second insert of the same pair with
        // a different trust flag therefore changes the existing row and returns its id.
        long id = _insert(userInstance);
        if (id == -1) {
            id = getUserInstanceByUserAndInstance(userInstance.getUserId(), userInstance.getInstanceId()).getId();
            userInstance.setId(id);
            update(userInstance);
        }
        return id;
    }

    public long insert(UserDB user, InstanceDB instance, boolean trustAllCert) {
        return insert(new UserInstanceJoinDB(user, instance, trustAllCert));
    }

    public long insert(long userId, long instanceId, boolean trustAllCert) {
        return insert(new UserInstanceJoinDB(userId, instanceId, trustAllCert));
    }

    @Update
    abstract int _update(UserInstanceJoinDB userInstanceJoinDB);

    /**
     * Returns the number of rows changed, or 0 when no pairing for this user and instance exists;
     * in that case nothing is written and the argument's id is left unchanged.
     */
    public int update(@NonNull UserInstanceJoinDB userInstanceJoinDB) {
        UserInstanceJoinDB userInstanceJoinDBdb = getUserInstanceByUserAndInstance(userInstanceJoinDB.getUserId(), userInstanceJoinDB.getInstanceId());
        if (userInstanceJoinDBdb != null) {
            userInstanceJoinDB.setId(userInstanceJoinDBdb.getId());
            return _update(userInstanceJoinDB);
        } else {
            return 0;
        }
    }

    @Delete
    abstract int _delete(UserInstanceJoinDB userInstanceJoinDB);

    /**
     * Like update, this sets the argument's id from the stored row before deleting by key; it
     * returns 0 and touches nothing when the pair is not stored.
     */
    public int delete(@NonNull UserInstanceJoinDB userInstanceJoinDB) {
        UserInstanceJoinDB userInstanceJoinDBdb = getUserInstanceByUserAndInstance(userInstanceJoinDB.getUserId(), userInstanceJoinDB.getInstanceId());
        if (userInstanceJoinDBdb != null) {
            userInstanceJoinDB.setId(userInstanceJoinDBdb.getId());
            return _delete(userInstanceJoinDB);
        } else {
            return 0;
        }
    }

    /**
     * Emits every pairing row and emits again after changes to the table.
     */
    @Transaction
    @Query("SELECT * FROM " + userInstanceTable)
    public abstract LiveData<List<UserInstanceJoinDB>> getUserInstanceJoinList();

    /**
     * Users are joined through user_instance_join, so a user appears once for each pairing row
     * with this instance.
     */
    @Transaction
    @Query("SELECT " + userTable + ".* FROM " + userTable +
            " INNER JOIN " + userInstanceTable + " ON " + userTable + ".id=userId" +
            " WHERE instanceId=:instanceId")
    public abstract LiveData<List<UserDB>> getUsersForInstance(final long instanceId);

    /**
     * Calls getId on the instance, so a null instance throws NullPointerException.
     */
    public LiveData<List<UserDB>> getUsersForInstance(InstanceDB instance) {
        return getUsersForInstance(instance.getId());
    }

    /**
     * Mirror of getUsersForInstance: the instances paired with one user id.
     */
    @Transaction
    @Query("SELECT " + instanceTable + ".* FROM " + instanceTable +
            " INNER JOIN " + userInstanceTable + " ON " + instanceTable + ".id=instanceId" +
            " WHERE userId=:userId")
    public abstract LiveData<List<InstanceDB>> getInstancesForUser(final long userId);

    public LiveData<List<InstanceDB>> getInstancesForUser(UserDB user) {
        return getInstancesForUser(user.getId());
    }

    /**
     * Emits null while no pairing exists for these ids, then the row once one is inserted.
     */
    @Transaction
    @Query("SELECT * FROM " + userInstanceTable +
            " WHERE userId=:userId" +
            " AND instanceId=:instanceId")
    public abstract LiveData<UserInstanceJoinDB> getLiveDataUserInstanceByUserAndInstance(final long userId, final long instanceId);

    public LiveData<UserInstanceJoinDB> getLiveDataUserInstanceByUserAndInstance(UserDB user, InstanceDB instance) {
        return getLiveDataUserInstanceByUserAndInstance(user.getId(), instance.getId());
    }

    /**
     * Blocking lookup used by insert, update and delete; it returns null when the pair is not
     * stored.
     */
    @Transaction
    @Query("SELECT * FROM " + userInstanceTable +
            " WHERE userId=:userId" +
            " AND instanceId=:instanceId")
    public abstract UserInstanceJoinDB getUserInstanceByUserAndInstance(final long userId, final long instanceId);

    /**
     * Resolves the pairing through users.name and instances.url; null or unmatched values give
     * null.
     */
    @Transaction
    @Query("SELECT " + userInstanceTable + ".* FROM " + userInstanceTable +
            " INNER JOIN " + userTable + " ON " + userInstanceTable + ".userId=" + userTable + ".id" +
            " INNER JOIN " + instanceTable + " ON " + userInstanceTable + ".instanceId=" + instanceTable + ".id" +
            " WHERE " + userTable + ".name=:userName AND " + instanceTable + ".url=:instanceUrl")
    public abstract UserInstanceJoinDB getUserInstanceByUserAndInstance(String userName, String instanceUrl);

    public UserInstanceJoinDB getUserInstanceByUserAndInstance(@NonNull UserSession userSession) {
        return getUserInstanceByUserAndInstance(userSession.getName(), userSession.getServerName());
    }

    /**
     * Picks the pairing with the largest id whose user row still exists, or null when there is
     * none; a pairing updated through the insert fallback keeps its id and so does not move up.
     */
    @Transaction
    @Query("SELECT * FROM " + userInstanceTable +
            " INNER JOIN " + userTable + " ON " + userInstanceTable + ".userId=" + userTable + ".id" +
            " ORDER BY " + userInstanceTable + ".id DESC LIMIT 1")
    public abstract UserInstanceJoinDB getLastLoggedIn();

    /**
     * No WHERE clause, so the flag is set to 0 on every pairing at once.
     */
    @Query("Update " + userInstanceTable + " SET trustingAllCertificates=0")
    public abstract void forbidTrustingAllCerts();
}
