package info.guardianproject.iocipher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import timber.log.Timber;

/**
 * Stand-in for IOCipher's VirtualFileSystem; not the real library. A small working encrypted
 * virtual file system for the JVM:
 * <ul>
 * <li>The container is one plain file. It starts with a header (magic, salt, key-derivation
 * iteration count) followed by a journal of records, each encrypted with AES-GCM under a key
 * derived with PBKDF2-HMAC-SHA256 from the mount key and the salt. The first record is a check
 * record, so a wrong key fails to mount.</li>
 * <li>While mounted, the virtual tree (directories and file contents) is held in memory. Every
 * change made through {@link File}, {@link FileOutputStream} (written when the stream is closed)
 * is appended to the journal at once; mounting replays the journal. Nothing written through the
 * file system appears as a plain file on disk.</li>
 * <li>{@link #vacuum()} compacts the container: it rewrites the journal as one record per
 * directory and per file, dropping deleted and overwritten data.</li>
 * <li>Virtual paths are the absolute, normalized paths of the File objects, so a virtual file can
 * mirror a disk path. Writing a file creates its missing parent directories.</li>
 * </ul>
 * One process-wide instance ({@link #get()}), mounted on at most one container at a time.
 */
public class VirtualFileSystem {

    private static final VirtualFileSystem INSTANCE = new VirtualFileSystem();

    private static final byte[] MAGIC = "IOCVFS01".getBytes(StandardCharsets.US_ASCII);
    private static final int SALT_LENGTH = 16;
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;
    private static final int KDF_ITERATIONS = 10000;
    private static final String CHECK_TOKEN = "iocipher-container";

    private static final byte OP_CHECK = 0;
    private static final byte OP_MKDIR = 1;
    private static final byte OP_PUT = 2;
    private static final byte OP_DELETE = 3;

    private static final String ROOT = "/";

    private final SecureRandom random = new SecureRandom();

    private String containerPath;
    private boolean mounted;
    private SecretKey secretKey;
    private byte[] salt;
    private int iterations;
    private DataOutputStream journal;
    private long nextSequence;

    /**
     * Contents of every virtual file, by path.
     */
    private final Map<String, byte[]> files = new HashMap<>();
    /**
     * Child names of every virtual directory, by path.
     */
    private final Map<String, TreeSet<String>> dirs = new HashMap<>();

    private VirtualFileSystem() {
    }

    public static VirtualFileSystem get() {
        return INSTANCE;
    }

    /**
     * Creates an empty container file at path (and its parent directories on disk), protected by
     * key. It does not mount it. Fails when the file already exists.
     */
    public synchronized void createNewContainer(@NonNull String path, @NonNull String key) {
        if (key == null || key.isEmpty()) {
            throw new IllegalArgumentException("no key given");
        }
        java.io.File container = new java.io.File(path);
        if (container.exists()) {
            throw new IllegalArgumentException("container already exists: " + path);
        }
        java.io.File parent = container.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new UncheckedIOException(new IOException("cannot create directory " + parent));
        }
        byte[] newSalt = new byte[SALT_LENGTH];
        random.nextBytes(newSalt);
        SecretKey newKey = deriveKey(key, newSalt, KDF_ITERATIONS);
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new java.io.FileOutputStream(container)))) {
            writeHeader(out, newSalt, KDF_ITERATIONS);
            writeRecord(out, newKey, 0, checkRecord());
        } catch (IOException e) {
            container.delete();
            throw new UncheckedIOException(e);
        }
        containerPath = container.getAbsolutePath();
    }

    /**
     * Opens the container at path with key and loads its tree. Fails when already mounted, when
     * the container is missing or damaged, or when the key is wrong.
     */
    public synchronized void mount(@NonNull String path, @NonNull String key) {
        if (mounted) {
            throw new IllegalStateException("already mounted: " + containerPath);
        }
        if (key == null || key.isEmpty()) {
            throw new IllegalArgumentException("no key given");
        }
        java.io.File container = new java.io.File(path);
        if (!container.isFile()) {
            throw new IllegalArgumentException("no container at " + path);
        }
        files.clear();
        dirs.clear();
        dirs.put(ROOT, new TreeSet<>());
        long goodLength;
        long sequence = 0;
        SecretKey derivedKey;
        byte[] containerSalt = new byte[SALT_LENGTH];
        int containerIterations;
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new java.io.FileInputStream(container)))) {
            byte[] magic = new byte[MAGIC.length];
            in.readFully(magic);
            if (!Arrays.equals(magic, MAGIC)) {
                throw new IllegalArgumentException("not a container: " + path);
            }
            in.readFully(containerSalt);
            containerIterations = in.readInt();
            derivedKey = deriveKey(key, containerSalt, containerIterations);
            goodLength = MAGIC.length + SALT_LENGTH + 4;

            while (true) {
                byte[] sealed;
                try {
                    int length = in.readInt();
                    if (length < IV_LENGTH || length > container.length()) {
                        throw new IOException("container is damaged at offset " + goodLength);
                    }
                    sealed = new byte[length];
                    in.readFully(sealed);
                } catch (EOFException end) {
                    // A record cut short by an interrupted write is dropped.
                    break;
                }
                byte[] plain;
                try {
                    plain = open(derivedKey, sequence, sealed);
                } catch (AEADBadTagException badTag) {
                    if (sequence == 0) {
                        throw new IllegalArgumentException("wrong key for container " + path);
                    }
                    throw new IOException("container is damaged at record " + sequence);
                }
                if (sequence == 0 && (plain.length == 0 || plain[0] != OP_CHECK)) {
                    throw new IOException("container has no check record");
                }
                replay(plain);
                sequence++;
                goodLength += 4 + sealed.length;
            }
            if (sequence == 0) {
                throw new IOException("container has no check record");
            }
        } catch (IOException e) {
            files.clear();
            dirs.clear();
            throw new UncheckedIOException(e);
        } catch (GeneralSecurityException e) {
            files.clear();
            dirs.clear();
            throw new IllegalStateException(e);
        } catch (RuntimeException e) {
            files.clear();
            dirs.clear();
            throw e;
        }

        try {
            if (container.length() > goodLength) {
                try (RandomAccessFile raf = new RandomAccessFile(container, "rw")) {
                    raf.setLength(goodLength);
                }
            }
            journal = new DataOutputStream(new BufferedOutputStream(new java.io.FileOutputStream(container, true)));
        } catch (IOException e) {
            files.clear();
            dirs.clear();
            throw new UncheckedIOException(e);
        }
        secretKey = derivedKey;
        salt = containerSalt;
        iterations = containerIterations;
        nextSequence = sequence;
        containerPath = container.getAbsolutePath();
        mounted = true;
    }

    /**
     * Closes the container and forgets the tree and the key.
     */
    public synchronized void unmount() {
        if (!mounted) {
            throw new IllegalStateException("not mounted");
        }
        mounted = false;
        secretKey = null;
        salt = null;
        files.clear();
        dirs.clear();
        try {
            journal.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            journal = null;
        }
    }

    public synchronized boolean isMounted() {
        return mounted;
    }

    /**
     * The container last created or mounted, or null.
     */
    @Nullable
    public synchronized String getContainerPath() {
        return containerPath;
    }

    /**
     * Rewrites the mounted container compactly. Returns 0 when done, -1 when nothing is mounted or
     * the container could not be rewritten (it is then left as it was).
     */
    public synchronized int vacuum() {
        if (!mounted) {
            return -1;
        }
        java.io.File container = new java.io.File(containerPath);
        java.io.File compacted = new java.io.File(containerPath + ".vacuum");
        long sequence = 0;
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new java.io.FileOutputStream(compacted)))) {
            writeHeader(out, salt, iterations);
            writeRecord(out, secretKey, sequence++, checkRecord());
            // Sorted paths put every directory before its children.
            for (String dir : new TreeSet<>(dirs.keySet())) {
                if (!ROOT.equals(dir)) {
                    writeRecord(out, secretKey, sequence++, pathRecord(OP_MKDIR, dir));
                }
            }
            for (String file : new TreeSet<>(files.keySet())) {
                writeRecord(out, secretKey, sequence++, putRecord(file, files.get(file)));
            }
        } catch (IOException e) {
            Timber.e(e, "vacuum failed");
            compacted.delete();
            return -1;
        }
        try {
            journal.close();
        } catch (IOException e) {
            Timber.w(e, "closing journal before vacuum");
        }
        boolean compactedInPlace = false;
        try {
            Files.move(compacted.toPath(), container.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            nextSequence = sequence;
            compactedInPlace = true;
        } catch (IOException e) {
            Timber.e(e, "vacuum failed");
            compacted.delete();
        }
        try {
            journal = new DataOutputStream(new BufferedOutputStream(new java.io.FileOutputStream(container, true)));
        } catch (IOException e) {
            // Without a journal nothing can be kept: the file system is closed.
            Timber.e(e, "cannot reopen container after vacuum");
            mounted = false;
            files.clear();
            dirs.clear();
            return -1;
        }
        return compactedInPlace ? 0 : -1;
    }

    // region tree access for File and the streams

    static String normalize(String absolutePath) {
        String normalized = Paths.get(absolutePath).normalize().toString();
        return normalized.isEmpty() ? ROOT : normalized;
    }

    synchronized boolean exists(String path) {
        return mounted && (files.containsKey(path) || dirs.containsKey(path));
    }

    synchronized boolean isDirectory(String path) {
        return mounted && dirs.containsKey(path);
    }

    synchronized long length(String path) {
        byte[] data = mounted ? files.get(path) : null;
        return data != null ? data.length : 0L;
    }

    /**
     * Child names of a directory, or null when path is no directory.
     */
    @Nullable
    synchronized String[] list(String path) {
        TreeSet<String> children = mounted ? dirs.get(path) : null;
        return children != null ? children.toArray(new String[0]) : null;
    }

    synchronized boolean mkdirs(String path) {
        if (!mounted || exists(path)) {
            return false;
        }
        List<String> missing = new ArrayList<>();
        String current = path;
        while (current != null && !exists(current)) {
            missing.add(0, current);
            current = parentOf(current);
        }
        if (current != null && !dirs.containsKey(current)) {
            // An ancestor is a file.
            return false;
        }
        for (String dir : missing) {
            try {
                append(pathRecord(OP_MKDIR, dir));
            } catch (IOException e) {
                Timber.e(e, "mkdirs %s", dir);
                return false;
            }
            applyMkdir(dir);
        }
        return true;
    }

    synchronized boolean delete(String path) {
        if (!mounted || ROOT.equals(path) || !exists(path)) {
            return false;
        }
        TreeSet<String> children = dirs.get(path);
        if (children != null && !children.isEmpty()) {
            return false;
        }
        try {
            append(pathRecord(OP_DELETE, path));
        } catch (IOException e) {
            Timber.e(e, "delete %s", path);
            return false;
        }
        applyDelete(path);
        return true;
    }

    /**
     * Contents of a file, for reading.
     */
    synchronized byte[] read(String path) throws FileNotFoundException {
        if (!mounted) {
            throw new FileNotFoundException(path + " (virtual file system not mounted)");
        }
        byte[] data = files.get(path);
        if (data == null) {
            throw new FileNotFoundException(path + (dirs.containsKey(path) ? " (Is a directory)" : " (No such file or directory)"));
        }
        return data;
    }

    /**
     * Throws unless a file could be written at path.
     */
    synchronized void checkWritable(String path) throws FileNotFoundException {
        if (!mounted) {
            throw new FileNotFoundException(path + " (virtual file system not mounted)");
        }
        if (dirs.containsKey(path)) {
            throw new FileNotFoundException(path + " (Is a directory)");
        }
        for (String ancestor = parentOf(path); ancestor != null; ancestor = parentOf(ancestor)) {
            if (files.containsKey(ancestor)) {
                throw new FileNotFoundException(path + " (Not a directory)");
            }
        }
    }

    /**
     * Stores data as the contents of the file at path, creating missing parent directories.
     */
    synchronized void write(String path, byte[] data) throws IOException {
        checkWritable(path);
        append(putRecord(path, data));
        applyPut(path, data);
    }

    // endregion

    // region tree changes (shared by live changes and journal replay)

    private void replay(byte[] plain) throws IOException {
        DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(plain));
        byte op = in.readByte();
        switch (op) {
            case OP_CHECK:
                if (!CHECK_TOKEN.equals(in.readUTF())) {
                    throw new IOException("container check record does not match");
                }
                break;
            case OP_MKDIR:
                applyMkdir(in.readUTF());
                break;
            case OP_PUT: {
                String path = in.readUTF();
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                applyPut(path, data);
                break;
            }
            case OP_DELETE:
                applyDelete(in.readUTF());
                break;
            default:
                throw new IOException("unknown container record " + op);
        }
    }

    private void applyMkdir(String path) {
        if (dirs.containsKey(path)) {
            return;
        }
        String parent = parentOf(path);
        if (parent != null) {
            applyMkdir(parent);
            dirs.get(parent).add(nameOf(path));
        }
        files.remove(path);
        dirs.put(path, new TreeSet<>());
    }

    private void applyPut(String path, byte[] data) {
        String parent = parentOf(path);
        if (parent != null) {
            applyMkdir(parent);
            dirs.get(parent).add(nameOf(path));
        }
        files.put(path, data);
    }

    private void applyDelete(String path) {
        files.remove(path);
        dirs.remove(path);
        String parent = parentOf(path);
        if (parent != null && dirs.containsKey(parent)) {
            dirs.get(parent).remove(nameOf(path));
        }
    }

    @Nullable
    private static String parentOf(String path) {
        if (ROOT.equals(path)) {
            return null;
        }
        int slash = path.lastIndexOf('/');
        return slash <= 0 ? ROOT : path.substring(0, slash);
    }

    private static String nameOf(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    // endregion

    // region container records

    private static byte[] checkRecord() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(OP_CHECK);
        out.writeUTF(CHECK_TOKEN);
        return bytes.toByteArray();
    }

    private static byte[] pathRecord(byte op, String path) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(op);
        out.writeUTF(path);
        return bytes.toByteArray();
    }

    private static byte[] putRecord(String path, byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(data.length + path.length() + 16);
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(OP_PUT);
        out.writeUTF(path);
        out.writeInt(data.length);
        out.write(data);
        return bytes.toByteArray();
    }

    private void append(byte[] plain) throws IOException {
        writeRecord(journal, secretKey, nextSequence, plain);
        journal.flush();
        nextSequence++;
    }

    private static void writeHeader(DataOutputStream out, byte[] salt, int iterations) throws IOException {
        out.write(MAGIC);
        out.write(salt);
        out.writeInt(iterations);
    }

    private void writeRecord(DataOutputStream out, SecretKey key, long sequence, byte[] plain) throws IOException {
        byte[] iv = new byte[IV_LENGTH];
        random.nextBytes(iv);
        byte[] sealed;
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
            cipher.updateAAD(sequenceBytes(sequence));
            sealed = cipher.doFinal(plain);
        } catch (GeneralSecurityException e) {
            throw new IOException("cannot encrypt container record", e);
        }
        out.writeInt(IV_LENGTH + sealed.length);
        out.write(iv);
        out.write(sealed);
    }

    private static byte[] open(SecretKey key, long sequence, byte[] record) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, record, 0, IV_LENGTH));
        cipher.updateAAD(sequenceBytes(sequence));
        return cipher.doFinal(record, IV_LENGTH, record.length - IV_LENGTH);
    }

    private static byte[] sequenceBytes(long sequence) {
        return ByteBuffer.allocate(8).putLong(sequence).array();
    }

    private static SecretKey deriveKey(String key, byte[] salt, int iterations) {
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
            byte[] raw = factory.generateSecret(new PBEKeySpec(key.toCharArray(), salt, iterations, 256)).getEncoded();
            return new SecretKeySpec(raw, "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("cannot derive container key", e);
        }
    }

    // endregion
}
