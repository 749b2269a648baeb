package unnamed;

import org.apache.cordova.CallbackContext;

/**
 * Takes an inventory of the tags in range (command kind "inventory", with the InventoryOptions as
 * parameters).
 */
public class InventoryOperation extends ActiveOperation {

    private volatile InventoryOptions options;

    public InventoryOperation(ListenerHub listenerHub) {
        super(listenerHub);
    }

    /**
     * The options for startOnTrigger; without them the reader uses its own settings.
     */
    public void setOptions(InventoryOptions options) {
        this.options = options;
    }

    /**
     * One inventory; the callback gets the transponders found when the reader completes the
     * command.
     */
    public void inventory(InventoryOptions options, CallbackContext callbackContext) {
        setOptions(options);
        start(command(), callbackContext, false);
    }

    /**
     * The reader takes an inventory on each trigger pull; the callback gets each pull's
     * transponders and stays open.
     */
    public void startOnTrigger(CallbackContext callbackContext) {
        start(command(), callbackContext, true);
    }

    private ReaderCommand command() {
        ReaderCommand command = new ReaderCommand("inventory");
        InventoryOptions current = options;
        if (null != current) {
            current.applyTo(command);
        }
        return command;
    }
}
