/*
 * Pairs a business app id with a managed library id.
 */
package com.rentaVel.customLauncher.data.model.db;

public class BusinessAppManagedLibJoinDB
{

    private long appId;

    private long libId;

    public BusinessAppManagedLibJoinDB(long appId, long libId)
    {
        this.appId = appId;
        this.libId = libId;
    }

    /**
     * Copies both current ids, so each object must already carry its final id; a later setId on
     * either does not reach this pair.
     */
    public BusinessAppManagedLibJoinDB(BusinessAppDB app, ManagedLibDB library)
    {
        this(app.getId(), library.getId());
    }

    public long getAppId()
    {
        return appId;
    }

    public void setAppId(long appId)
    {
        this.appId = appId;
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
