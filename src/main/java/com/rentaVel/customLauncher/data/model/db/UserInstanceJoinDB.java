package com.rentaVel.customLauncher.data.model.db;

import java.util.Date;

/**
 * Links a user to an instance, with the trust-all-certificates flag and the time of the last
 * login. The ids are copied when built, so both must be set first.
 */
public class UserInstanceJoinDB
{
    private long id;

    private long userId;

    private long instanceId;

    private boolean trustAllCerts;

    /**
     * A new link is stamped with the time it is built, so inserting it again on login moves it to
     * the top of getLastLoggedIn. Rows read from the DB take the stored value instead.
     */
    private Date lastLogin = new Date();

    public UserInstanceJoinDB(long userId, long instanceId, boolean trustAllCerts)
    {
        this.userId = userId;
        this.instanceId = instanceId;
        this.trustAllCerts = trustAllCerts;
    }

    public UserInstanceJoinDB(UserDB user, InstanceDB instance, boolean trustAllCerts)
    {
        this(user.getId(), instance.getId(), trustAllCerts);
    }

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public long getUserId()
    {
        return userId;
    }

    public long getInstanceId()
    {
        return instanceId;
    }

    public boolean getTrustAllCerts()
    {
        return trustAllCerts;
    }

    public Date getLastLogin()
    {
        return lastLogin;
    }

    public void setLastLogin(Date lastLogin)
    {
        this.lastLogin = lastLogin;
    }
}
