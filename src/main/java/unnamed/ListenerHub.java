package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Fans the reader's reports out to every registered listener (the tag operations). The hub has
 * its own ResponseHandler, which it adds to a commander once through attach.
 */
public class ListenerHub implements ResponseListener {

    private final List<ResponseListener> listeners = new CopyOnWriteArrayList<>();
    private final ResponseHandler responseHandler = new ResponseHandler();
    private RfidManager attachedTo;

    public ListenerHub() {
        responseHandler.setResponseListener(this);
    }

    /**
     * Adds the hub's responder to the commander; attaching to the same commander again does
     * nothing, so the operations sharing a hub each call it.
     */
    public synchronized void attach(RfidManager commander) {
        if (commander != attachedTo) {
            commander.addResponder(responseHandler);
            attachedTo = commander;
        }
    }

    public void addListener(ResponseListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * A copy, in the order the listeners were added.
     */
    public List<ResponseListener> getListeners() {
        return new ArrayList<>(listeners);
    }

    @Override
    public void commandCompleted(String readerResponse) {
        for (ResponseListener listener : listeners) {
            listener.commandCompleted(readerResponse);
        }
    }

    @Override
    public void transpondersFound(List<Transponder> transponders) {
        for (ResponseListener listener : listeners) {
            listener.transpondersFound(transponders);
        }
    }

    @Override
    public void commandError(Integer code, String message) {
        for (ResponseListener listener : listeners) {
            listener.commandError(code, message);
        }
    }
}
