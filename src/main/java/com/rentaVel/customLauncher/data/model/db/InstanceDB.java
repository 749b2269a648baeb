package com.rentaVel.customLauncher.data.model.db;

/**
 * A server instance, known by its url. The url is unique in the instances table.
 */
public class InstanceDB
{
    /**
     * Stays 0 until setId is called. An insert with id 0 lets the database choose the id.
     */
    private long id;

    private String url;

    public InstanceDB(String url)
    {
        this.url = url;
    }

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public String getUrl()
    {
        return url;
    }
}
