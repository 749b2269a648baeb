/*
 * Stores and reads the links between a user-instance pairing and the business apps it can use.
 * Each link row holds only a userInstanceId and an appId. Lookups go either by numeric ids,
 * joining just the link table and user_instance_join, or by user name and instance URL, which also
 * joins users and instances. A UserSession supplies that pair through getName and getServerName.
 * Every lookup exists as a LiveData that re-emits when the read tables change, and the name-based
 * ones also as blocking calls that return their result once.
 */
package com.rentaVel.customLauncher.data.local.db.dao;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.rentaVel.customLauncher.data.model.UserSession;
import com.rentaVel.customLauncher.data.model.db.BusinessAppDB;
import com.rentaVel.customLauncher.data.model.db.InstanceDB;
import com.rentaVel.customLauncher.data.model.db.UserDB;
import com.rentaVel.customLauncher.data.model.db.UserInstanceAppJoinDB;
import com.rentaVel.customLauncher.data.model.db.UserInstanceJoinDB;

import java.util.List;

/**
 * Being an abstract class lets the concrete overloads sit beside the abstract Room queries; each
 * overload only unwraps its arguments into ids or strings and forwards to an abstract method.
 */
@Dao
public abstract class UserInstanceAppJoinDao {

    /**
     * Table names are spliced into the query strings below, so each must equal the table name of
     * its entity for the SQL to compile against the schema.
     */
    private static final String appTable = "business_apps";
    private static final String userTable = "users";
    private static final String instanceTable = "instances";
    private static final String userInstanceTable = "user_instance_join";
    private static final String userInstanceAppTable = "user_instance_business_app_join";


    /**
     * With IGNORE, inserting a pair that is already stored leaves the table unchanged and raises
     * no error; the return type is void, so the caller cannot tell whether a row was added.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public abstract void insert(UserInstanceAppJoinDB userInstanceAppJoin);

    /**
     * Only the pairing's id and the app's id reach the stored row, since the insert binds just
     * those two columns.
     */
    public void insert(UserInstanceJoinDB userInstanceJoin, BusinessAppDB app) {
        insert(new UserInstanceAppJoinDB(userInstanceJoin, app));
    }

    public void insert(long userInstanceId, long appId) {
        insert(new UserInstanceAppJoinDB(userInstanceId, appId));
    }

    /**
     * Matches on both userInstanceId and appId and returns the number of rows removed, so 0 means
     * this pair was not linked.
     */
    @Delete
    public abstract int delete(UserInstanceAppJoinDB userInstanceAppJoin);

    /**
     * Emits every link row and emits again after any change to the link table.
     */
    @Query("SELECT * FROM " + userInstanceAppTable)
    public abstract LiveData<List<UserInstanceAppJoinDB>> getUserInstanceAppJoinList();

    /**
     * appId, userInstanceId, userId and instanceId are left unqualified, which works only while no
     * other joined table has a column with the same name; qualify them if a join is added.
     */
    @Query("SELECT " + appTable + ".* FROM " + appTable +
            " INNER JOIN " + userInstanceAppTable + " ON " + appTable + ".id=appId" +
            " INNER JOIN " + userInstanceTable + " ON userInstanceId=" + userInstanceTable + ".id" +
            " WHERE userId=:userId AND instanceId=:instanceId")
    public abstract LiveData<List<BusinessAppDB>> getLiveDataBusinessAppsForUserInstance(
            final long userId, final long instanceId);

    /**
     * Calls getId on both arguments, so a null user or instance throws NullPointerException before
     * any query runs.
     */
    public LiveData<List<BusinessAppDB>> getLiveDataBusinessAppsForUserInstance(@NonNull UserDB user, @NonNull InstanceDB instance) {
        return getLiveDataBusinessAppsForUserInstance(user.getId(), instance.getId());
    }

    /**
     * Same chain as the id query but continued through users and instances, so the match is on
     * users.name and instances.url; a null argument never matches, because "= NULL" is never true
     * in SQL, and the list comes back empty.
     */
    @Query("SELECT " + appTable + ".* FROM " + appTable +
            " INNER JOIN " + userInstanceAppTable + " ON " + appTable + ".id=appId" +
            " INNER JOIN " + userInstanceTable + " ON userInstanceId=" + userInstanceTable + ".id" +
            " INNER JOIN " + userTable + " ON " + userInstanceTable + ".userId=" + userTable + ".id" +
            " INNER JOIN " + instanceTable + " ON " + userInstanceTable + ".instanceId=" + instanceTable + ".id" +
            " WHERE " + userTable + ".name=:userName AND " + instanceTable + ".url=:instanceUrl")
    public abstract LiveData<List<BusinessAppDB>> getLiveDataBusinessAppsForUserAndInstance(
            final String userName, final String instanceUrl);

    /**
     * Same SQL as the LiveData query above, but it runs once on the calling thread and returns the
     * list directly; Room rejects such blocking queries on the main thread unless the database was
     * built to allow them.
     */
    @Query("SELECT " + appTable + ".* FROM " + appTable +
            " INNER JOIN " + userInstanceAppTable + " ON " + appTable + ".id=appId" +
            " INNER JOIN " + userInstanceTable + " ON userInstanceId=" + userInstanceTable + ".id" +
            " INNER JOIN " + userTable + " ON " + userInstanceTable + ".userId=" + userTable + ".id" +
            " INNER JOIN " + instanceTable + " ON " + userInstanceTable + ".instanceId=" + instanceTable + ".id" +
            " WHERE " + userTable + ".name=:userName AND " + instanceTable + ".url=:instanceUrl")
    public abstract List<BusinessAppDB> getBusinessAppsForUserSession(
            final String userName, final String instanceUrl);

    /**
     * The session's server name is compared with instances.url, so it must hold the URL exactly as
     * stored.
     */
    public LiveData<List<BusinessAppDB>> getLiveDataBusinessAppsForUserSession(@NonNull UserSession userSession) {
        return getLiveDataBusinessAppsForUserAndInstance(userSession.getName(), userSession.getServerName());
    }

    public List<BusinessAppDB> getBusinessAppsForUserSession(@NonNull UserSession userSession) {
        return getBusinessAppsForUserSession(userSession.getName(), userSession.getServerName());
    }

    /**
     * Adds a match on business_apps.name; only one app is returned, so if one pairing had two
     * linked apps with the same name, only the first row would be seen.
     */
    @Query("SELECT " + appTable + ".* FROM " + appTable +
            " INNER JOIN " + userInstanceAppTable + " ON " + appTable + ".id=" + userInstanceAppTable + ".appId" +
            " INNER JOIN " + userInstanceTable + " ON userInstanceId=" + userInstanceTable + ".id" +
            " INNER JOIN " + userTable + " ON " + userInstanceTable + ".userId=" + userTable + ".id" +
            " INNER JOIN " + instanceTable + " ON " + userInstanceTable + ".instanceId=" + instanceTable + ".id" +
            " WHERE " + userTable + ".name=:userName AND " + instanceTable + ".url=:instanceUrl AND " + appTable + ".name=:appName")
    public abstract LiveData<BusinessAppDB> getLiveDataBusinessAppByNameUserAndInstance(
            final String userName, final String instanceUrl, final String appName);

    /**
     * Forwards the session's name and server name together with the app name, in that order.
     */
    public LiveData<BusinessAppDB> getLiveDataBusinessAppByNameAndUserSession(
            @NonNull UserSession userSession, @NonNull final String appName) {
        return getLiveDataBusinessAppByNameUserAndInstance(userSession.getName(), userSession.getServerName(), appName);
    }

    @Query("SELECT " + appTable + ".* FROM " + appTable +
            " INNER JOIN " + userInstanceAppTable + " ON " + appTable + ".id=" + userInstanceAppTable + ".appId" +
            " INNER JOIN " + userInstanceTable + " ON userInstanceId=" + userInstanceTable + ".id" +
            " INNER JOIN " + userTable + " ON " + userInstanceTable + ".userId=" + userTable + ".id" +
            " INNER JOIN " + instanceTable + " ON " + userInstanceTable + ".instanceId=" + instanceTable + ".id" +
            " WHERE " + userTable + ".name=:userName AND " + instanceTable + ".url=:instanceUrl AND " + appTable + ".name=:appName")
    public abstract BusinessAppDB getBusinessAppByNameUserAndInstance(final String userName,
                                                                      final String instanceUrl,
                                                                      final String appName);

    /**
     * Blocking counterpart of the session lookup above; it returns null when the app is not linked
     * to the session's pairing.
     */
    public BusinessAppDB getBusinessAppByNameUserAndInstance(@NonNull UserSession userSession, @NonNull final String appName) {
        return getBusinessAppByNameUserAndInstance(userSession.getName(), userSession.getServerName(), appName);
    }

}
