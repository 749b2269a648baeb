/*
 * Links a user id to a boolean setting id.
 */
package com.rentaVel.customLauncher.data.model.db;

public class UserBoolSettingJoinDB
{

    private long userId;

    private long settingId;

    public UserBoolSettingJoinDB(long userId, long settingId)
    {
        this.userId = userId;
        this.settingId = settingId;
    }

    /**
     * Both ids are read from the objects here and stored as plain longs, so the user and setting
     * must already have their ids before this pair is built.
     */
    public UserBoolSettingJoinDB(UserDB userDB, BoolSettingDB boolSettingDB)
    {
        this(userDB.getId(), boolSettingDB.getId());
    }

    public long getUserId()
    {
        return userId;
    }

    public void setUserId(long userId)
    {
        this.userId = userId;
    }

    public long getSettingId()
    {
        return settingId;
    }

    public void setSettingId(long settingId)
    {
        this.settingId = settingId;
    }
}
