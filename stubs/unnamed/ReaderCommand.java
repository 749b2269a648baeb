package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the RFID reader SDK: a command sent to the reader through
 * RfidManager.executeCommand.
 *
 * A command has a kind ("inventory", "read", "findTag", "alert", "abort", "transponderList",
 * "baudRate", "custom") and the parameters the sender set. The stand-in records every command and
 * answers none by itself: the test, playing the reader, calls respond(...) with the reader's
 * answer, either from RfidManager's command handler (while executeCommand runs) or later on a
 * command taken from RfidManager.getSentCommands(). Until then the command is unanswered and not
 * successful.
 */
public class ReaderCommand {

    private final String kind;
    private final Map<String, Object> parameters = new LinkedHashMap<>();
    private boolean answered;
    private boolean successful;
    private List<String> messages = Collections.emptyList();

    public ReaderCommand(String kind) {
        this.kind = kind;
    }

    public String getKind() {
        return kind;
    }

    /**
     * A null value removes the parameter, so the reader keeps its own setting for it.
     */
    public void setParameter(String name, Object value) {
        synchronized (parameters) {
            if (null == value) {
                parameters.remove(name);
            } else {
                parameters.put(name, value);
            }
        }
    }

    public Object getParameter(String name) {
        synchronized (parameters) {
            return parameters.get(name);
        }
    }

    /**
     * A copy, in the order the parameters were set.
     */
    public Map<String, Object> getParameters() {
        synchronized (parameters) {
            return new LinkedHashMap<>(parameters);
        }
    }

    /**
     * The reader's answer, handed in by the test. A later answer replaces an earlier one.
     */
    public void respond(boolean successful, List<String> messages) {
        synchronized (this) {
            this.answered = true;
            this.successful = successful;
            this.messages = Collections.unmodifiableList(new ArrayList<>(null == messages ? Collections.emptyList() : messages));
        }
        onResponse();
    }

    public void respond(boolean successful, String... messages) {
        respond(successful, java.util.Arrays.asList(messages));
    }

    public synchronized boolean isAnswered() {
        return answered;
    }

    public synchronized boolean isSuccessful() {
        return successful;
    }

    /**
     * The lines of the reader's answer; empty while the command is unanswered.
     */
    public synchronized List<String> getMessages() {
        return messages;
    }

    /**
     * Called after each answer, on the thread that handed it in. Does nothing here.
     */
    protected void onResponse() {
    }

    /**
     * Anonymous subclasses are shown under the class they extend.
     */
    @Override
    public String toString() {
        Class<?> shown = getClass();
        while (shown.isAnonymousClass()) {
            shown = shown.getSuperclass();
        }
        return shown.getSimpleName() + "{kind=" + kind + ", parameters=" + getParameters()
                + ", answered=" + isAnswered() + ", successful=" + isSuccessful() + "}";
    }
}
