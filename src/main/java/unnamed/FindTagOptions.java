package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The options of a tag search, from the object the page sends: "epc" (hex), the tag to find. It
 * is required; without it there is nothing to search for.
 */
public class FindTagOptions {

    private final String epc;

    public FindTagOptions(JSONObject json) throws JSONException {
        if (null == json || json.isNull("epc")) {
            throw new IllegalArgumentException("epc of the tag to find is missing");
        }
        epc = ReadOptions.hex(json, "epc");
    }

    public String getEpc() {
        return epc;
    }

    public void applyTo(ReaderCommand command) {
        command.setParameter("epc", epc);
    }

    @Override
    public String toString() {
        return "FindTagOptions{epc=" + epc + "}";
    }
}
