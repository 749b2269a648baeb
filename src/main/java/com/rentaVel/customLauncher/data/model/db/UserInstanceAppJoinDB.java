/*
 * Pairs a user instance id with a business app id.
 */
package com.rentaVel.customLauncher.data.model.db;

public class UserInstanceAppJoinDB
{

    private long userInstanceId;

    private long appId;

    /**
     * Argument order is instance id, then app id; the reversed assignment order in the body has no
     * effect.
     */
    public UserInstanceAppJoinDB(long userInstanceId, long appId)
    {
        this.appId = appId;
        this.userInstanceId = userInstanceId;
    }

    /**
     * Copies both current ids; a BusinessAppDB whose id is still unset contributes 0.
     */
    public UserInstanceAppJoinDB(UserInstanceJoinDB userInstance, BusinessAppDB app)
    {
        this(userInstance.getId(), app.getId());
    }

    public long getUserInstanceId()
    {
        return userInstanceId;
    }

    public void setUserInstanceId(long userInstanceId)
    {
        this.userInstanceId = userInstanceId;
    }

    public long getAppId()
    {
        return appId;
    }

    public void setAppId(long appId)
    {
        this.appId = appId;
    }
}
