package com.rentaVel.customLauncher.data.model.db;

import com.rentaVel.customLauncher.data.model.rest.Library;

/**
 * A managed library an app or module depends on. Rows are unique by relative path, and one row is
 * shared by every app and module that links it. Join records copy its id when they are built, so
 * set it first.
 */
public class ManagedLibDB extends LibraryDB
{
    /**
     * Requires a non-null local path, which the library gets once its files are moved into
     * place.
     */
    public ManagedLibDB(Library library)
    {
        super(library);
    }

    public ManagedLibDB(String name, String version, String checksum, String relativePath, String path)
    {
        super(name, version, checksum, relativePath, path);
    }
}
