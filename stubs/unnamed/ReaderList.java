package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the RFID reader SDK: the readers the registry knows of, with the events for a
 * reader added, updated or removed. Readers are only added (add, through
 * ReaderRegistry.addReader), which raises the added event with the ReaderDevice as argument; the
 * updated and removed events are never raised here.
 */
public class ReaderList {

    private final List<ReaderDevice> readers = new ArrayList<>();
    private final ReaderEvents readerAddedEvent = new ReaderEvents();
    private final ReaderEvents readerUpdatedEvent = new ReaderEvents();
    private final ReaderEvents readerRemovedEvent = new ReaderEvents();

    /**
     * A copy, in the order the readers were added.
     */
    public List<ReaderDevice> getList() {
        synchronized (readers) {
            return new ArrayList<>(readers);
        }
    }

    public ReaderEvents getReaderAddedEvent() {
        return readerAddedEvent;
    }

    public ReaderEvents getReaderUpdatedEvent() {
        return readerUpdatedEvent;
    }

    public ReaderEvents getReaderRemovedEvent() {
        return readerRemovedEvent;
    }

    // ---- the test's side ----

    public void add(ReaderDevice device) {
        synchronized (readers) {
            readers.add(device);
        }
        readerAddedEvent.notifyObservers(device);
    }
}
