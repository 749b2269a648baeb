package unnamed;

import android.util.Log;

import java.util.List;

/**
 * Stand-in for the RFID reader SDK: a responder that writes everything the reader reports to the
 * Android log.
 */
public class DebugLogger implements RfidManager.Responder {

    private static final String TAG = "RfidDebugLogger";

    @Override
    public void transpondersReported(List<TransponderData> transponders) {
        Log.d(TAG, "transponders: " + transponders);
    }

    @Override
    public void errorReported(Integer code, String message) {
        Log.d(TAG, "error: code = " + code + ", message = " + message);
    }

    @Override
    public void commandCompleted(String response) {
        Log.d(TAG, "command completed: " + response);
    }
}
