/*
 * Opens an encrypted IOCipher container at the path from PathBuilder, keyed with a string from a
 * native library. It exposes the mounted file system and a LiveData holding the last mount error.
 * mount runs mountIoCipher, which creates the container if its file is missing, mounts it, vacuums
 * and remounts an existing one, and then checks file permissions. Any exception or false result
 * becomes an error value and a false return, while success resets the error to null. unMount and
 * vacuum act on the same file system instance.
 */
package com.rentaVel.customLauncher.data.vfs;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.rentaVel.customLauncher.utils.Helper;
import com.rentaVel.customLauncher.utils.PathBuilder;

import info.guardianproject.iocipher.VirtualFileSystem;

import java.io.File;

import timber.log.Timber;

public class VfsRepo implements VfsRepoInterface {

    private final MutableLiveData<Exception> mountError = new MutableLiveData<>();
    /**
     * When true, mount fails at once with an exception.
     */
    boolean throwError = false;

    private final VirtualFileSystem vfs = VirtualFileSystem.get();

    static {
        // Loaded in the static initializer so the native getNativeKey is bound before any instance
        // can call it.
        System.loadLibrary("simpleKeys");
    }

    public VfsRepo() {
    }

    /* For testing error mount handling */
    public VfsRepo(boolean throwError) {
        this.throwError = throwError;
    }

    private boolean mountIoCipher(Context context) throws Exception {
        File vfsFile = PathBuilder.getVfsFilePath(context);
        boolean mCreated = false;

        // A missing file means a new container. Anything currently mounted is unmounted before the
        // container is created.
        if (!vfsFile.exists()) {
            if (vfs.isMounted()) {
                vfs.unmount();
            }

            vfs.createNewContainer(vfsFile.getAbsolutePath(), getNativeKey());
            Timber.i("vfs created: %s", vfs.getContainerPath());
            mCreated = true;
        }
        if (!vfs.isMounted()) {
            vfs.mount(vfsFile.getAbsolutePath(), getNativeKey());

            // Only a container that already existed is vacuumed, then unmounted and mounted again
            // with the same key.
            if (!mCreated) {
                Timber.d("vacuuming vfs database");
                vfs.vacuum();
                vfs.unmount();
                vfs.mount(vfsFile.getAbsolutePath(), getNativeKey());
            }
            Timber.d("vfs mounted: %s", vfs.getContainerPath());
        }

        // If read or write access is missing, it tries to grant write and then read. A failure of
        // either returns false, which mount turns into an exception.
        if (vfsFile.canRead() && vfsFile.canWrite()) {
            Timber.d("vfs access OK");
            return true;
        } else {
            boolean rOk = vfsFile.setWritable(true);
            if (!rOk) {
                Timber.e("vfs not writable: %s", vfsFile.getAbsolutePath());
                return false;
            }
            rOk = vfsFile.setReadable(true);
            if (!rOk) {
                Timber.e("vfs not readable: %s", vfsFile.getAbsolutePath());
                return false;
            }
            // Space figures are logged only on this path, after permissions had to be set.
            Timber.i("Volume information: Usable %s / Free %s / Total %s", Helper.getHumanReadableByteCount(vfsFile.getUsableSpace(), false), Helper.getHumanReadableByteCount(vfsFile.getFreeSpace(), false), Helper.getHumanReadableByteCount(vfsFile.getTotalSpace(), false));
            return true;
        }
    }

    private static native String getNativeKey();

    @Override
    public VirtualFileSystem getVfs() {
        return vfs;
    }

    @Override
    public LiveData<Exception> getVfsMountError() {
        return mountError;
    }

    @Override
    public boolean mount(Context context) {
        try {
            if (throwError) {
                throw new Exception("Debug flag throwError is true");
            }

            if (!mountIoCipher(context)) throw new Exception("vfs file access corrupt");

            Timber.i("vfs init complete");
            // setValue requires the main thread, so mount must be called there; null tells
            // observers the last mount succeeded.
            mountError.setValue(null);
            return true;

        } catch (Exception e) {
            Timber.e(e, "fatal error accessing vfs");
            mountError.setValue(e);
            return false;
        }
    }

    @Override
    public void unMount() {
        try {
            if (vfs != null && vfs.isMounted()) {
                vfs.unmount();
            }
            Timber.d("vfs unmounted");

        } catch (Exception e) {
            Timber.e(e, "Unmount error");
            // Unmount failures are reported through the same error LiveData and are not rethrown.
            mountError.setValue(e);
        }
    }

    @Override
    public void vacuum(VacuumCallback callBack) {
        if (vfs != null) {
            // Runs synchronously; the callback receives the raw vacuum result on the calling
            // thread and is skipped when vfs is null.
            int r = vfs.vacuum();
            Timber.v("vacuum: %s", r);
            callBack.onVacuumFinished(r);
        }
    }
}
