package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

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
        String value = json.getString("epc");
        if (!value.matches("[0-9A-Fa-f]+")) {
            throw new IllegalArgumentException(String.format("epc must be hex digits: %s", value));
        }
        epc = value.toUpperCase(Locale.ROOT);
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
