package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the RFID reader SDK: one event source (reader added, updated, removed, connection
 * state changed) with its observers.
 *
 * Observers are called on the main thread, in a task posted after the one that raised the event,
 * as the reader's events arrive on a real device. Under Robolectric the test runs them by idling
 * the main looper. Each observer is called with this event source and the event's argument (the
 * ReaderDevice for the reader list events, a String reason for connection state changes).
 */
public class ReaderEvents {

    /**
     * Receives the events of one source.
     */
    public interface ReaderEventListener {
        void onEvent(ReaderEvents sender, Object argument);
    }

    private final List<ReaderEventListener> observers = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Adding an observer that is already there does nothing, so it is not called twice.
     */
    public void addObserver(ReaderEventListener observer) {
        if (null != observer && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeObserver(ReaderEventListener observer) {
        observers.remove(observer);
    }

    /**
     * Raises the event. Observers removed before the posted task runs are not called.
     */
    public void notifyObservers(Object argument) {
        mainHandler.post(() -> {
            for (ReaderEventListener observer : observers) {
                observer.onEvent(this, argument);
            }
        });
    }
}
