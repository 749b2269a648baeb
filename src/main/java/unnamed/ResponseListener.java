package unnamed;

import java.util.List;

/**
 * Receives what the connected reader reports, already turned into the plugin's types: transponder
 * batches, errors and the completion of a command.
 */
public interface ResponseListener {

    void commandCompleted(String readerResponse);

    void transpondersFound(List<Transponder> transponders);

    void commandError(Integer code, String message);
}
