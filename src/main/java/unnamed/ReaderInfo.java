package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A reader as the plugin lists it to the page. It wraps the device and reads it afresh on every
 * call, so the JSON shows the reader's state at that moment.
 */
public class ReaderInfo {

    private final ReaderDevice reader;

    public ReaderInfo(ReaderDevice reader) {
        this.reader = reader;
    }

    public ReaderDevice getReader() {
        return reader;
    }

    /**
     * The reader's display name, which connectReader matches against.
     */
    public String getName() {
        return reader.getDisplayName();
    }

    /**
     * {"name", "available", "connected", "transports": [type names], "activeTransport"}; the
     * active transport is left out when there is none.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("name", reader.getDisplayName());
        json.put("available", reader.isAvailable());
        json.put("connected", reader.isConnected());
        JSONArray transports = new JSONArray();
        for (ReaderTransport transport : reader.getTransports()) {
            transports.put(transport.getType().name());
        }
        json.put("transports", transports);
        ReaderTransport active = reader.getActiveTransport();
        json.put("activeTransport", null == active ? null : active.getType().name());
        return json;
    }

    @Override
    public String toString() {
        return "ReaderInfo{name=" + reader.getDisplayName() + ", available=" + reader.isAvailable()
                + ", connected=" + reader.isConnected() + "}";
    }
}
