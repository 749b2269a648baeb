/*
 * Contract for the encrypted file system store: access to the file system, mount error reporting,
 * mount and unmount, and a vacuum with a result callback.
 */
package com.rentaVel.customLauncher.data.vfs;

import android.content.Context;

import androidx.lifecycle.LiveData;

import info.guardianproject.iocipher.VirtualFileSystem;

public interface VfsRepoInterface {
    VirtualFileSystem getVfs();
    LiveData<Exception> getVfsMountError();
    boolean mount(Context context);
    void unMount();
    void vacuum(VacuumCallback callBack);

    interface VacuumCallback {
        void onVacuumFinished(int result);
    }
}
