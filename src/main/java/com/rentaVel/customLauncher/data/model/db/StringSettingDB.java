package com.rentaVel.customLauncher.data.model.db;

/**
 * A string setting: a key (stored as identifier) with its value. Rows are unique by the
 * pair, so one row is shared by every user with the same value.
 */
public class StringSettingDB
{
    /**
     * Stays 0 until setId is called. An insert with id 0 lets the database choose the id.
     */
    private long id;

    private String key;

    private String value;

    public StringSettingDB(String key, String value)
    {
        this.key = key;
        this.value = value;
    }

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public String getKey()
    {
        return key;
    }

    public String getValue()
    {
        return value;
    }
}
