package com.rentaVel.customLauncher.data.model.db;

import com.rentaVel.customLauncher.data.model.rest.Library;

/**
 * A library row as the managed and the system libraries store it: unique by relative path.
 */
public abstract class LibraryDB
{
    /**
     * Stays 0 until setId is called. An insert with id 0 lets the database choose the id.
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
    protected LibraryDB(Library library)
    {
        this(library.getName(), library.getVersion(), library.getChecksum(),
                library.getRelativePath(), library.getLocalPath().getPath());
    }

    protected LibraryDB(String name, String version, String checksum, String relativePath, String path)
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
