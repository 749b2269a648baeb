package info.guardianproject.iocipher;

import androidx.annotation.NonNull;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Stand-in for IOCipher's FileInputStream; not the real library. Reads a file of the mounted
 * {@link VirtualFileSystem}, as it was when the stream was opened.
 */
public class FileInputStream extends InputStream {

    private final byte[] data;
    private int position;
    private boolean closed;

    public FileInputStream(@NonNull File file) throws FileNotFoundException {
        // Unlike IOCipher, which reads from its encrypted store on each call, this stub copies the
        // whole virtual file into memory when the stream opens, and each read then only moves
        // position through that array.
        data = VirtualFileSystem.get().read(VirtualFileSystem.normalize(file.getAbsolutePath()));
    }

    @Override
    public synchronized int read() throws IOException {
        ensureOpen();
        return position < data.length ? data[position++] & 0xff : -1;
    }

    @Override
    public synchronized int read(@NonNull byte[] buffer, int offset, int length) throws IOException {
        ensureOpen();
        if (offset < 0 || length < 0 || length > buffer.length - offset) {
            throw new IndexOutOfBoundsException();
        }
        if (length == 0) {
            return 0;
        }
        if (position >= data.length) {
            return -1;
        }
        final int count = Math.min(length, data.length - position);
        System.arraycopy(data, position, buffer, offset, count);
        position += count;
        return count;
    }

    @Override
    public synchronized int available() throws IOException {
        ensureOpen();
        return data.length - position;
    }

    @Override
    public synchronized void close() {
        closed = true;
    }

    /**
     * A channel reading from this stream's current position; closing it closes this stream.
     */
    public IOCipherFileChannel getChannel() {
        return new IOCipherFileChannel(this);
    }

    synchronized int read(ByteBuffer target) throws IOException {
        ensureOpen();
        if (!target.hasRemaining()) {
            return 0;
        }
        if (position >= data.length) {
            return -1;
        }
        final int count = Math.min(target.remaining(), data.length - position);
        target.put(data, position, count);
        position += count;
        return count;
    }

    private void ensureOpen() throws IOException {
        if (closed) {
            throw new IOException("Stream Closed");
        }
    }
}
