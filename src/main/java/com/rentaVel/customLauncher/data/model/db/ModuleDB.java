package com.rentaVel.customLauncher.data.model.db;

import com.rentaVel.customLauncher.data.model.rest.Library;
import com.rentaVel.customLauncher.data.model.rest.Module;

import java.util.ArrayList;
import java.util.List;

/**
 * Persisted form of a Module. Rows are unique by name; one row is shared by every app that links
 * it. The libraries are child records and are not read back from the modules table.
 */
public class ModuleDB
{
    /**
     * Stays 0 until setId is called. Join records copy this id when they are built, so set it
     * first.
     */
    private long id;

    private String name;

    private String checksum;

    private String path;

    private boolean secure;

    private List<ManagedLibDB> libraries = new ArrayList<>();

    /**
     * Requires a non-null local path and a non-null library list. Otherwise this throws
     * NullPointerException.
     */
    public ModuleDB(Module module)
    {
        this(module.getName(), module.getChecksum(), module.getLocalPath().getPath(),
                module.isSecure());
        for (Library library : module.getLibraries())
            libraries.add(new ManagedLibDB(library));
    }

    /**
     * Leaves the libraries empty.
     */
    public ModuleDB(String name, String checksum, String path, boolean secure)
    {
        this.name = name;
        this.checksum = checksum;
        this.path = path;
        this.secure = secure;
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

    public String getChecksum()
    {
        return checksum;
    }

    public String getPath()
    {
        return path;
    }

    public boolean isSecure()
    {
        return secure;
    }

    public void setSecure(boolean secure)
    {
        this.secure = secure;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<ManagedLibDB> getLibraries()
    {
        return libraries;
    }
}
