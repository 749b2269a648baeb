package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * The options of an inventory, from the object the page sends (null or {} for none):
 * "filter", a hex EPC prefix that limits the inventory to matching tags, and "includeTid",
 * whether the reader also reports each tag's TID. An option left out is not sent, so the reader
 * keeps its own setting.
 */
public class InventoryOptions {

    private final String filter;
    private final Boolean includeTid;

    public InventoryOptions(JSONObject json) throws JSONException {
        JSONObject source = null == json ? new JSONObject() : json;
        filter = hex(source, "filter");
        includeTid = source.isNull("includeTid") ? null : source.getBoolean("includeTid");
    }

    public void applyTo(ReaderCommand command) {
        command.setParameter("filter", filter);
        command.setParameter("includeTid", includeTid);
    }

    private static String hex(JSONObject json, String key) throws JSONException {
        if (json.isNull(key)) {
            return null;
        }
        String value = json.getString(key);
        if (!value.matches("[0-9A-Fa-f]+")) {
            throw new IllegalArgumentException(String.format("%s must be hex digits: %s", key, value));
        }
        return value.toUpperCase(Locale.ROOT);
    }

    @Override
    public String toString() {
        return "InventoryOptions{filter=" + filter + ", includeTid=" + includeTid + "}";
    }
}
