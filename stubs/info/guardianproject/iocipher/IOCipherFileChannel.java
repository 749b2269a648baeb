package info.guardianproject.iocipher;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;

/**
 * Stand-in for IOCipher's IOCipherFileChannel; not the real library. Reads a virtual file through
 * the FileInputStream it came from, sharing that stream's position.
 */
public class IOCipherFileChannel {

    private final FileInputStream stream;
    private boolean open = true;

    IOCipherFileChannel(FileInputStream stream) {
        this.stream = stream;
    }

    /**
     * Reads as many bytes as fit into target; returns their count, or -1 at the end of the file.
     */
    public int read(@NonNull ByteBuffer target) throws IOException {
        if (!open) {
            throw new ClosedChannelException();
        }
        return stream.read(target);
    }

    public void close() throws IOException {
        open = false;
        stream.close();
    }
}
