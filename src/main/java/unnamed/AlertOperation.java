package unnamed;

import org.apache.cordova.CallbackContext;

import java.util.Collections;
import java.util.List;

/**
 * The reader's alert (buzzer, vibration), command kind "alert" with the AlertOptions as
 * parameters. configure only stores the settings on the reader ("configureOnly"); startOnTrigger
 * has the reader alert on each trigger pull, and each completion the reader reports is sent to
 * the callback as an empty array with keep-callback. Alerts collect no transponders.
 */
public class AlertOperation extends ActiveOperation {

    private volatile AlertOptions options;

    public AlertOperation(ListenerHub listenerHub) {
        super(listenerHub);
    }

    public void setOptions(AlertOptions options) {
        this.options = options;
    }

    public void startOnTrigger(CallbackContext callbackContext) {
        start(command(), callbackContext, true);
    }

    /**
     * Sends the settings without opening a run. The callback gets an error only when the reader
     * answers with a failure.
     */
    public void configure(AlertOptions options, CallbackContext callbackContext) {
        setOptions(options);
        RfidManager commander = requireCommander();
        ReaderCommand command = command();
        command.setParameter("configureOnly", true);
        commander.executeCommand(command);
        if (command.isAnswered() && !command.isSuccessful()) {
            callbackContext.error(describeFailure(command));
        } else {
            callbackContext.success();
        }
    }

    private ReaderCommand command() {
        ReaderCommand command = new ReaderCommand("alert");
        AlertOptions current = options;
        if (null != current) {
            current.applyTo(command);
        }
        return command;
    }

    @Override
    protected List<Transponder> accept(List<Transponder> transponders) {
        return Collections.emptyList();
    }
}
