package info.guardianproject.iocipher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Stand-in for IOCipher's File; not the real library. A java.io.File whose file-system methods
 * (exists, isDirectory, length, listFiles, mkdirs, delete, canRead, canWrite) act on the
 * tree of the mounted {@link VirtualFileSystem}, never on the disk; path methods (getPath,
 * getAbsolutePath, getName, ...) are java.io.File's. While nothing is mounted, no virtual file
 * exists.
 */
public class File extends java.io.File {

    public File(@NonNull String pathname) {
        super(pathname);
    }

    private String virtualPath() {
        return VirtualFileSystem.normalize(getAbsolutePath());
    }

    @Override
    public boolean exists() {
        return VirtualFileSystem.get().exists(virtualPath());
    }

    @Override
    public boolean isDirectory() {
        return VirtualFileSystem.get().isDirectory(virtualPath());
    }

    @Override
    public long length() {
        return VirtualFileSystem.get().length(virtualPath());
    }

    /**
     * The entries of this virtual directory, or null when it is no directory.
     */
    @Nullable
    @Override
    public File[] listFiles() {
        final String directory = virtualPath();
        final String[] names = VirtualFileSystem.get().list(directory);
        if (names == null) {
            return null;
        }
        final String prefix = directory.endsWith("/") ? directory : directory + "/";
        final File[] children = new File[names.length];
        for (int i = 0; i < names.length; i++) {
            children[i] = new File(prefix + names[i]);
        }
        return children;
    }

    @Override
    public boolean mkdirs() {
        return VirtualFileSystem.get().mkdirs(virtualPath());
    }

    /**
     * Deletes a virtual file or an empty virtual directory.
     */
    @Override
    public boolean delete() {
        return VirtualFileSystem.get().delete(virtualPath());
    }

    @Override
    public boolean canRead() {
        return exists();
    }

    @Override
    public boolean canWrite() {
        return exists();
    }
}
