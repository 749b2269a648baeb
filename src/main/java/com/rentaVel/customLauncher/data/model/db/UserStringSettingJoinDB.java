/*
 * Links a user id to a string setting id.
 */
package com.rentaVel.customLauncher.data.model.db;

public class UserStringSettingJoinDB
{
    private long userId;

    private long settingId;

    public UserStringSettingJoinDB(long userId, long settingId)
    {
        this.userId = userId;
        this.settingId = settingId;
    }

    /**
     * Stores the ids the user and string setting hold right now; neither object is kept, so later
     * id changes do not reach this pair.
     */
    public UserStringSettingJoinDB(UserDB userDB, StringSettingDB stringSetting)
    {
        this(userDB.getId(), stringSetting.getId());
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
