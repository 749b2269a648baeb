/*
 * Links a user id to a float setting id.
 */
package com.rentaVel.customLauncher.data.model.db;

public class UserFloatSettingJoinDB
{
    private long userId;

    private long settingId;

    public UserFloatSettingJoinDB(long userId, long settingId)
    {
        this.userId = userId;
        this.settingId = settingId;
    }

    /**
     * Copies userDB.getId and floatSetting.getId at construction; ids set on either object
     * afterwards are not picked up, so assign them first.
     */
    public UserFloatSettingJoinDB(UserDB userDB, FloatSettingDB floatSetting)
    {
        this(userDB.getId(), floatSetting.getId());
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
