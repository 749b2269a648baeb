package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The plugin's responder on the commander: it turns the reader's reports into Transponders and
 * passes them to its one ResponseListener. Reports are dropped while no listener is set.
 */
public class ResponseHandler implements RfidManager.Responder {

    private volatile ResponseListener responseListener;

    public void setResponseListener(ResponseListener responseListener) {
        this.responseListener = responseListener;
    }

    @Override
    public void transpondersReported(List<TransponderData> transponders) {
        ResponseListener listener = responseListener;
        if (null == listener) {
            return;
        }
        List<Transponder> found = new ArrayList<>();
        for (TransponderData reported : transponders) {
            found.add(new Transponder(reported));
        }
        listener.transpondersFound(found);
    }

    @Override
    public void errorReported(Integer code, String message) {
        ResponseListener listener = responseListener;
        if (null != listener) {
            listener.commandError(code, message);
        }
    }

    @Override
    public void commandCompleted(String response) {
        ResponseListener listener = responseListener;
        if (null != listener) {
            listener.commandCompleted(response);
        }
    }
}
