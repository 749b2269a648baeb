package com.rentaVel.customLauncher.data.model.db;

import com.rentaVel.customLauncher.data.model.rest.Library;

/**
 * The system library an app runs on. Rows are unique by relative path, and apps point at it
 * through their systemLibId.
 */
public class SystemLibDB extends LibraryDB
{
    /**
     * Requires a non-null local path, which the library gets once its files are moved into
     * place.
     */
    public SystemLibDB(Library library)
    {
        super(library);
    }

    public SystemLibDB(String name, String version, String checksum, String relativePath, String path)
    {
        super(name, version, checksum, relativePath, path);
    }
}
