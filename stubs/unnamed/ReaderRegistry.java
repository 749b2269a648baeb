package unnamed;

import android.content.Context;

/**
 * Stand-in for the RFID reader SDK: the process-wide registry of readers the phone can reach.
 *
 * It discovers nothing: the test adds readers with addReader. updateList and onPause do nothing,
 * and didCauseOnPause is what the test set, until the next onResume.
 */
public class ReaderRegistry {

    private static volatile ReaderRegistry instance;

    private final ReaderList readers = new ReaderList();
    private volatile boolean causedOnPause;

    private ReaderRegistry() {
    }

    /**
     * Creates the registry once; later calls keep the existing one.
     */
    public static synchronized void createInstance(Context context) {
        if (null == instance) {
            instance = new ReaderRegistry();
        }
    }

    public static ReaderRegistry getInstance() {
        ReaderRegistry registry = instance;
        if (null == registry) {
            throw new IllegalStateException("ReaderRegistry.createInstance was not called");
        }
        return registry;
    }

    /**
     * Drops the registry, so the next createInstance starts afresh (between tests).
     */
    public static synchronized void clearInstance() {
        instance = null;
    }

    public ReaderList getReaders() {
        return readers;
    }

    /**
     * Whether the registry itself caused the last pause of the app (on a device: by opening a
     * system dialog).
     */
    public boolean didCauseOnPause() {
        return causedOnPause;
    }

    public void onPause() {
    }

    public void onResume() {
        causedOnPause = false;
    }

    public void updateList() {
    }

    // ---- the test's side ----

    /**
     * Adds a reader with the given name and transports to the list and returns it.
     */
    public ReaderDevice addReader(String name, TransportType... transportTypes) {
        ReaderDevice device = new ReaderDevice(name, transportTypes);
        readers.add(device);
        return device;
    }

    public void setCausedOnPause(boolean causedOnPause) {
        this.causedOnPause = causedOnPause;
    }
}
