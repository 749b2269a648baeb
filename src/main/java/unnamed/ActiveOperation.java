package unnamed;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A tag operation (inventory, read, find, alert) that sends a command to the reader and turns what
 * the reader then reports into results on the page's callback.
 *
 * The operation listens on the shared ListenerHub. A started command opens a run, which holds the
 * callback; reports reach the callback only while a run is open and the operation is enabled
 * (operations start enabled, so an alert started without setEnabled reports too; setEnabled(false)
 * drops reports, it does not stop the reader).
 * The reader's reports carry no command id, so starting any operation first ends the open runs of
 * all operations on the hub, as the reader works on one command at a time.
 *
 * A single run collects the transponders and ends with OK and the JSON array of them when the
 * reader reports the command complete, or with ERROR {"code", "message"} on an error. A run
 * started on the trigger stays open: each completion sends the batch collected since the last one
 * with keep-callback, and errors are sent with keep-callback too. abort ends the run with OK and
 * what has been collected.
 */
public abstract class ActiveOperation implements ResponseListener {

    private static final String TAG = ActiveOperation.class.getSimpleName();

    protected final ListenerHub listenerHub;
    private volatile RfidManager commander;
    private volatile boolean enabled = true;

    // The open run; guarded by listenerHub, which all operations on the hub share as their lock.
    private ReaderCommand runCommand;
    private ResultSink sink;
    private boolean continuous;
    private final List<Transponder> collected = new ArrayList<>();

    protected ActiveOperation(ListenerHub listenerHub) {
        this.listenerHub = listenerHub;
        listenerHub.addListener(this);
    }

    /**
     * The commander the operation's commands go to; the hub is attached to it as a responder.
     */
    public void setCommander(RfidManager commander) {
        this.commander = commander;
        listenerHub.attach(commander);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Sends an abort to the reader and ends the open run. The callback gets an error only when the
     * reader answers the abort with a failure.
     */
    public void abort(CallbackContext callbackContext) {
        RfidManager current = commander;
        if (null == current) {
            callbackContext.error("not initialized");
            return;
        }
        ReaderCommand abort = new ReaderCommand("abort");
        try {
            current.executeCommand(abort);
        } catch (RuntimeException e) {
            LOG.e(TAG, e.getMessage(), e);
            callbackContext.error(e.getMessage());
            return;
        }
        if (abort.isAnswered() && !abort.isSuccessful()) {
            callbackContext.error(describeFailure(abort));
            return;
        }
        endRun();
        callbackContext.success();
    }

    /**
     * Opens a run on the callback and sends the command, with "onTrigger" saying whether the
     * reader runs it on each trigger pull. Throws when there is no commander, or when the reader
     * answers the command with a failure; the run is then closed without a result.
     */
    protected void start(ReaderCommand command, CallbackContext callbackContext, boolean onTrigger) {
        RfidManager current = requireCommander();
        synchronized (listenerHub) {
            for (ResponseListener listener : listenerHub.getListeners()) {
                if (listener instanceof ActiveOperation) {
                    ((ActiveOperation) listener).endRun();
                }
            }
            runCommand = command;
            sink = new CallbackResultSink(callbackContext);
            continuous = onTrigger;
            collected.clear();
        }
        command.setParameter("onTrigger", onTrigger);
        try {
            current.executeCommand(command);
        } catch (RuntimeException e) {
            closeRun(command);
            throw e;
        }
        if (command.isAnswered() && !command.isSuccessful()) {
            closeRun(command);
            throw new IllegalStateException(describeFailure(command));
        }
    }

    protected RfidManager requireCommander() {
        RfidManager current = commander;
        if (null == current) {
            throw new IllegalStateException("No reader commander set");
        }
        return current;
    }

    /**
     * The lines of the reader's failed answer, or a sentence naming the command when it gave
     * none.
     */
    protected static String describeFailure(ReaderCommand command) {
        List<String> messages = command.getMessages();
        return messages.isEmpty()
                ? String.format("The reader rejected the %s command", command.getKind())
                : String.join("\n", messages);
    }

    /**
     * The transponders of a report this operation keeps; all of them unless overridden.
     */
    protected List<Transponder> accept(List<Transponder> transponders) {
        return transponders;
    }

    /**
     * Whether each report is sent at once (with keep-callback) instead of being collected until
     * the command completes.
     */
    protected boolean streams() {
        return false;
    }

    /**
     * Hands a result to Cordova; at once unless overridden.
     */
    protected void deliver(Runnable result) {
        result.run();
    }

    @Override
    public void transpondersFound(List<Transponder> transponders) {
        synchronized (listenerHub) {
            if (null == sink || !enabled) {
                return;
            }
            List<Transponder> accepted = accept(transponders);
            if (accepted.isEmpty()) {
                return;
            }
            if (streams()) {
                final ResultSink target = sink;
                final JSONArray batch = toJson(accepted);
                deliver(() -> target.progress(batch));
            } else {
                collected.addAll(accepted);
            }
        }
    }

    @Override
    public void commandCompleted(String readerResponse) {
        synchronized (listenerHub) {
            if (null == sink || !enabled) {
                return;
            }
            final ResultSink target = sink;
            final JSONArray batch = toJson(collected);
            collected.clear();
            if (continuous) {
                deliver(() -> target.progress(batch));
            } else {
                clearRun();
                deliver(() -> target.success(batch));
            }
        }
    }

    @Override
    public void commandError(Integer code, String message) {
        synchronized (listenerHub) {
            if (null == sink || !enabled) {
                return;
            }
            final ResultSink target = sink;
            final JSONObject error = new JSONObject();
            try {
                error.put("code", code);
                error.put("message", message);
            } catch (JSONException e) {
                LOG.e(TAG, e.getMessage(), e);
            }
            if (continuous) {
                deliver(() -> target.error(error, true));
            } else {
                clearRun();
                deliver(() -> target.error(error, false));
            }
        }
    }

    /**
     * Ends the open run, if any, with OK and what has been collected.
     */
    private void endRun() {
        synchronized (listenerHub) {
            if (null == sink) {
                return;
            }
            final ResultSink target = sink;
            final JSONArray batch = toJson(collected);
            clearRun();
            deliver(() -> target.success(batch));
        }
    }

    /**
     * Closes the run of that command without a result, unless another run has replaced it.
     */
    private void closeRun(ReaderCommand command) {
        synchronized (listenerHub) {
            if (runCommand == command) {
                clearRun();
            }
        }
    }

    private void clearRun() {
        runCommand = null;
        sink = null;
        collected.clear();
    }

    /**
     * A transponder that fails to convert is skipped.
     */
    private static JSONArray toJson(List<Transponder> transponders) {
        JSONArray array = new JSONArray();
        for (Transponder transponder : transponders) {
            try {
                array.put(transponder.toJson());
            } catch (JSONException e) {
                LOG.e(TAG, e.getMessage(), e);
            }
        }
        return array;
    }
}
