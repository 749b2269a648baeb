package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the RFID reader SDK: the process-wide commander that talks to the current reader.
 *
 * It holds the reader chosen with setReader, reports that reader's connection state, sends
 * commands and passes what the connected reader reports on to its responders. It makes up no
 * answer and no tag: executeCommand records the command and hands it to the test's command
 * handler, if one is set, which plays the reader (ReaderCommand.respond, ReaderDevice.report*).
 */
public class RfidManager {

    /**
     * Receives what the connected reader reports.
     */
    public interface Responder {
        void transpondersReported(List<TransponderData> transponders);

        void errorReported(Integer code, String message);

        void commandCompleted(String response);
    }

    /**
     * The test's side of executeCommand: gets each command while executeCommand runs, on the
     * sender's thread.
     */
    public interface CommandHandler {
        void handle(ReaderCommand command);
    }

    private static volatile RfidManager instance;

    private final List<Responder> responders = new CopyOnWriteArrayList<>();
    private final List<ReaderCommand> sentCommands = new ArrayList<>();
    private final ReaderEvents connectionStateEvent = new ReaderEvents();
    private volatile CommandHandler commandHandler;
    private volatile ReaderDevice reader;

    private RfidManager() {
    }

    /**
     * Creates the commander once; later calls keep the existing one.
     */
    public static synchronized void createInstance(Context context) {
        if (null == instance) {
            instance = new RfidManager();
        }
    }

    public static RfidManager getInstance() {
        RfidManager manager = instance;
        if (null == manager) {
            throw new IllegalStateException("RfidManager.createInstance was not called");
        }
        return manager;
    }

    /**
     * The commander, or null before createInstance.
     */
    static RfidManager current() {
        return instance;
    }

    /**
     * Drops the commander, so the next createInstance starts afresh (between tests).
     */
    public static synchronized void clearInstance() {
        instance = null;
    }

    public void clearResponders() {
        responders.clear();
    }

    public void addResponder(Responder responder) {
        responders.add(responder);
    }

    /**
     * The responder that waits for the answers of executeCommand. In the stand-in the answer
     * comes from the test, so this does nothing.
     */
    public void addSynchronousResponder() {
    }

    /**
     * Raised with a String reason whenever the current reader's connection state changes, and
     * when setReader changes the state.
     */
    public ReaderEvents getConnectionStateEvent() {
        return connectionStateEvent;
    }

    public ReaderDevice getReader() {
        return reader;
    }

    public void setReader(ReaderDevice reader) {
        ConnectionState before = getConnectionState();
        this.reader = reader;
        if (before != getConnectionState()) {
            connectionStateEvent.notifyObservers("reader changed");
        }
    }

    /**
     * DISCONNECTED without a reader or without an active transport; otherwise the state of the
     * reader's active transport.
     */
    public ConnectionState getConnectionState() {
        ReaderDevice current = reader;
        ReaderTransport transport = null == current ? null : current.getActiveTransport();
        return null == transport ? ConnectionState.DISCONNECTED : transport.getStatus().getConnectionState();
    }

    public boolean isConnected() {
        return getConnectionState() == ConnectionState.CONNECTED;
    }

    /**
     * Records the command and hands it to the command handler. Returns when the handler does; a
     * command the handler did not answer stays unanswered.
     */
    public void executeCommand(ReaderCommand command) {
        synchronized (sentCommands) {
            sentCommands.add(command);
        }
        CommandHandler handler = commandHandler;
        if (null != handler) {
            handler.handle(command);
        }
    }

    // ---- the test's side ----

    public void setCommandHandler(CommandHandler commandHandler) {
        this.commandHandler = commandHandler;
    }

    /**
     * Every command sent so far, oldest first.
     */
    public List<ReaderCommand> getSentCommands() {
        synchronized (sentCommands) {
            return new ArrayList<>(sentCommands);
        }
    }

    // ---- called by ReaderDevice ----

    void readerStateChanged(ReaderDevice device, String reason) {
        if (device == reader) {
            connectionStateEvent.notifyObservers(reason);
        }
    }

    void deliverTransponders(List<TransponderData> transponders) {
        List<TransponderData> copy = new ArrayList<>(transponders);
        for (Responder responder : responders) {
            responder.transpondersReported(copy);
        }
    }

    void deliverError(Integer code, String message) {
        for (Responder responder : responders) {
            responder.errorReported(code, message);
        }
    }

    void deliverCommandCompleted(String response) {
        for (Responder responder : responders) {
            responder.commandCompleted(response);
        }
    }
}
