package com.rentaVel.customLauncher.data.model.db;

/**
 * A user, known by its name. The name is unique in the users table; UserSession extends this
 * record with the login details.
 */
public class UserDB
{
    /**
     * Stays 0 until setId is called. An insert with id 0 lets the database choose the id.
     */
    private long id;

    private String name;

    public UserDB(String name)
    {
        this.name = name;
    }

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }
}
