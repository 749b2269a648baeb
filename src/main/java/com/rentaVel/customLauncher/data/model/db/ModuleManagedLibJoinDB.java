/*
 * Pairs a module id with a managed library id.
 */
package com.rentaVel.customLauncher.data.model.db;

public class ModuleManagedLibJoinDB
{

    private long moduleId;

    private long libId;

    public ModuleManagedLibJoinDB(long moduleId, long libId)
    {
        this.moduleId = moduleId;
        this.libId = libId;
    }

    /**
     * Takes each object's id at construction, so both ids must be assigned first; the pair keeps
     * those values even if the objects change later.
     */
    public ModuleManagedLibJoinDB(ModuleDB module, ManagedLibDB library)
    {
        this(module.getId(), library.getId());
    }

    public long getModuleId()
    {
        return moduleId;
    }

    public void setModuleId(long moduleId)
    {
        this.moduleId = moduleId;
    }

    public long getLibId()
    {
        return libId;
    }

    public void setLibId(long libId)
    {
        this.libId = libId;
    }
}
