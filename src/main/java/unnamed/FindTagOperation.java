package unnamed;

import org.apache.cordova.CallbackContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches for one tag (command kind "findTag", with its EPC). Each report of that tag is sent at
 * once with keep-callback, so the page can follow its signal strength; reports of other tags are
 * dropped. The search ends when the reader completes the command (OK with an empty array), on an
 * error, or on abort.
 */
public class FindTagOperation extends ActiveOperation {

    private volatile FindTagOptions options;

    public FindTagOperation(ListenerHub listenerHub) {
        super(listenerHub);
    }

    public void find(FindTagOptions options, CallbackContext callbackContext) {
        this.options = options;
        ReaderCommand command = new ReaderCommand("findTag");
        options.applyTo(command);
        start(command, callbackContext, false);
    }

    @Override
    protected List<Transponder> accept(List<Transponder> transponders) {
        List<Transponder> matching = new ArrayList<>();
        FindTagOptions current = options;
        if (null == current) {
            return matching;
        }
        for (Transponder transponder : transponders) {
            if (current.getEpc().equalsIgnoreCase(transponder.getEpc())) {
                matching.add(transponder);
            }
        }
        return matching;
    }

    @Override
    protected boolean streams() {
        return true;
    }
}
