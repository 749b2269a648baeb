package com.rentaVel.customLauncher.data.model.db;

/**
 * A boolean setting: a key (stored as identifier) with its value. Rows are unique by the
 * pair, so one row is shared by every user with the same value.
 */
public class BoolSettingDB
{
    /**
     * Stays 0 until setId is called. An insert with id 0 lets the database choose the id.
     */
    private long id;

    private String key;

    private boolean value;

    public BoolSettingDB(String key, boolean value)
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

    public boolean getValue()
    {
        return value;
    }
}
