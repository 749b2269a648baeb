package info.guardianproject.iocipher;

import androidx.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for IOCipher's FileOutputStream; not the real library. Writes a file of the mounted
 * {@link VirtualFileSystem}, replacing its contents. The bytes are collected in memory and stored
 * (encrypted, in the container) when the stream is closed; missing parent directories are created
 * then. Opening fails when nothing is mounted or the path is a directory.
 */
public class FileOutputStream extends OutputStream {

    private final String path;
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private boolean closed;

    public FileOutputStream(@NonNull String path) throws FileNotFoundException {
        this.path = VirtualFileSystem.normalize(new java.io.File(path).getAbsolutePath());
        VirtualFileSystem.get().checkWritable(this.path);
    }

    @Override
    public synchronized void write(int b) throws IOException {
        ensureOpen();
        buffer.write(b);
    }

    @Override
    public synchronized void write(@NonNull byte[] bytes, int offset, int length) throws IOException {
        ensureOpen();
        buffer.write(bytes, offset, length);
    }

    @Override
    public synchronized void close() throws IOException {
        if (closed) {
            return;
        }
        closed = true;
        VirtualFileSystem.get().write(path, buffer.toByteArray());
    }

    private void ensureOpen() throws IOException {
        if (closed) {
            throw new IOException("Stream Closed");
        }
    }
}
