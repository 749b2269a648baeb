package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the RFID reader SDK: the readers the registry knows of, with the events raised
 * when one is added, updated or removed. The test changes the list through add, update and
 * remove; each raises its event with the ReaderDevice as argument.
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

    public void update(ReaderDevice device) {
        readerUpdatedEvent.notifyObservers(device);
    }

    public void remove(ReaderDevice device) {
        boolean removed;
        synchronized (readers) {
            removed = readers.remove(device);
        }
        if (removed) {
            readerRemovedEvent.notifyObservers(device);
        }
    }
}
