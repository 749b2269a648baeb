/*
 * Pairs a business app id with a module id.
 */
package com.rentaVel.customLauncher.data.model.db;

public class BusinessAppModuleJoinDB
{

    private long appId;

    private long moduleId;

    public BusinessAppModuleJoinDB(long appId, long moduleId)
    {
        this.appId = appId;
        this.moduleId = moduleId;
    }

    /**
     * Reads app.getId and module.getId once; while the app id is unset the pair holds 0 and does
     * not follow a later setId on the app.
     */
    public BusinessAppModuleJoinDB(BusinessAppDB app, ModuleDB module)
    {
        this(app.getId(), module.getId());
    }

    public long getAppId()
    {
        return appId;
    }

    public void setAppId(long appId)
    {
        this.appId = appId;
    }

    public long getModuleId()
    {
        return moduleId;
    }

    public void setModuleId(long moduleId)
    {
        this.moduleId = moduleId;
    }
}
