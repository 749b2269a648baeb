package unnamed;

import android.os.Handler;

import org.apache.cordova.CallbackContext;

/**
 * Reads tag memory (command kind "read", with the ReadOptions as parameters). The transponders the
 * reader reports carry the memory read in their "data".
 *
 * With a handler set, results are handed to Cordova on the handler's thread, one task each, in
 * the order the reader reported them.
 */
public class ReadOperation extends ActiveOperation {

    private volatile ReadOptions options;
    private volatile Handler handler;

    public ReadOperation(ListenerHub listenerHub) {
        super(listenerHub);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * The options for startOnTrigger; without them the reader uses its own settings.
     */
    public void setOptions(ReadOptions options) {
        this.options = options;
    }

    /**
     * One read; the callback gets the transponders read when the reader completes the command.
     */
    public void read(ReadOptions options, CallbackContext callbackContext) {
        setOptions(options);
        start(command(), callbackContext, false);
    }

    /**
     * The reader reads on each trigger pull; the callback gets each pull's transponders and stays
     * open.
     */
    public void startOnTrigger(CallbackContext callbackContext) {
        start(command(), callbackContext, true);
    }

    private ReaderCommand command() {
        ReaderCommand command = new ReaderCommand("read");
        ReadOptions current = options;
        if (null != current) {
            current.applyTo(command);
        }
        return command;
    }

    @Override
    protected void deliver(Runnable result) {
        Handler current = handler;
        if (null == current) {
            result.run();
        } else {
            current.post(result);
        }
    }
}
