/*
 * Links a user id to an integer setting id.
 */
package com.rentaVel.customLauncher.data.model.db;

public class UserIntegerSettingJoinDB
{
    private long userId;

    private long settingId;

    public UserIntegerSettingJoinDB(long userId, long settingId)
    {
        this.userId = userId;
        this.settingId = settingId;
    }

    /**
     * Reads both ids from the given objects once and keeps them as longs, so the user and setting
     * must have their ids before this call.
     */
    public UserIntegerSettingJoinDB(UserDB userDB, IntegerSettingDB integerSetting)
    {
        this(userDB.getId(), integerSetting.getId());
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
