package com.rentaVel.customLauncher.data.model.db;

import com.rentaVel.customLauncher.data.model.rest.Library;

/**
 * The system library an app runs on. Rows are unique by relative path, and apps point at it
 * through their systemLibId.
 */
public class SystemLibDB
{
    /**
     * Stays 0 until setId is called. Join records copy this id when they are built, so set it
     * first.
     */
    private long id;

    private String name;

    private String version;

    private String checksum;

    private String relativePath;

    private String path;

    /**
     * Requires a non-null local path, which the library gets once its files are moved into
     * place.
     */
    public SystemLibDB(Library library)
    {
        this(library.getName(), library.getVersion(), library.getChecksum(),
                library.getRelativePath(), library.getLocalPath().getPath());
    }

    public SystemLibDB(String name, String version, String checksum, String relativePath, String path)
    {
        this.name = name;
        this.version = version;
        this.checksum = checksum;
        this.relativePath = relativePath;
        this.path = path;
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

    public String getVersion()
    {
        return version;
    }

    public String getChecksum()
    {
        return checksum;
    }

    public String getRelativePath()
    {
        return relativePath;
    }

    public String getPath()
    {
        return path;
    }
}
