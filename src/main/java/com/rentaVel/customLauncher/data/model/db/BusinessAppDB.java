/*
 * Stored form of an installed app: name, description, checksum, icon and install paths, a secure
 * flag, and its module, managed library and system library records. The AppItem constructors map a
 * fetched app into this shape, turning each Module and Library into a fresh DB object. The
 * field-only constructor leaves both lists empty and systemLib null. No constructor sets id or
 * systemLibId, so they stay 0 and null until their setters run.
 */
package com.rentaVel.customLauncher.data.model.db;

import com.rentaVel.customLauncher.data.model.rest.AppItem;
import com.rentaVel.customLauncher.data.model.rest.Library;
import com.rentaVel.customLauncher.data.model.rest.Module;

import java.util.ArrayList;
import java.util.List;

public class BusinessAppDB
{
    /**
     * Join objects built from this app copy this value through getId when they are constructed, so
     * it must be set before they are created.
     */
    private long id;

    private String name;

    private String description;

    private String appIconPath;

    private String checksum;

    private String path;

    private boolean secure;

    private List<ManagedLibDB> libraries = new ArrayList<>();

    private List<ModuleDB> modules = new ArrayList<>();

    /**
     * Only setSystemLibId writes it; it is not derived from systemLib.
     */
    private Long systemLibId;

    private SystemLibDB systemLib;

    public BusinessAppDB(AppItem app)
    {
        // The secure flag comes from the app itself.
        this(app, app.isSecure());
    }

    public BusinessAppDB(AppItem app, boolean secure)
    {
        this.name = app.getName();
        this.description = app.getDescription();
        // A missing local icon becomes a null icon path, while getLocalPath has no such guard and
        // must not be null here.
        this.appIconPath = app.getLocalIcon() != null ? app.getLocalIcon().getPath() : null;
        this.checksum = app.getChecksum();
        this.path = app.getLocalPath().getPath();
        this.secure = secure;
        // An empty module or library list leaves the matching list empty; a null list makes the
        // loop throw.
        for (Module module : app.getModules())
            modules.add(new ModuleDB(module));
        for (Library library : app.getLibraries())
            libraries.add(new ManagedLibDB(library));
        // Without a system library, systemLib stays null.
        if (app.getSystemLib() != null)
            systemLib = new SystemLibDB(app.getSystemLib());
    }

    public BusinessAppDB(String name, String description, String appIconPath, String checksum, String path, boolean secure)
    {
        this.name = name;
        this.description = description;
        this.appIconPath = appIconPath;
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

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getAppIconPath()
    {
        return appIconPath;
    }

    public void setAppIconPath(String appIconPath)
    {
        this.appIconPath = appIconPath;
    }

    public String getChecksum()
    {
        return checksum;
    }

    public void setChecksum(String checksum)
    {
        this.checksum = checksum;
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public List<ManagedLibDB> getLibraries()
    {
        return libraries;
    }

    public void setLibraries(List<ManagedLibDB> libraries)
    {
        this.libraries = libraries;
    }

    public List<ModuleDB> getModules()
    {
        return modules;
    }

    public void setModules(List<ModuleDB> modules)
    {
        this.modules = modules;
    }

    public Long getSystemLibId()
    {
        return systemLibId;
    }

    public void setSystemLibId(Long systemLib)
    {
        this.systemLibId = systemLib;
    }

    public SystemLibDB getSystemLib()
    {
        return this.systemLib;
    }

    public void setSystemLib(SystemLibDB systemLib)
    {
        this.systemLib = systemLib;
    }

    public boolean isSecure()
    {
        return secure;
    }

    public void setSecure(boolean secure)
    {
        this.secure = secure;
    }
}
