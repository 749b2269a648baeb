package unnamed;

import org.json.JSONException;
import org.json.JSONObject;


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
        filter = ReadOptions.hex(source, "filter");
        includeTid = source.isNull("includeTid") ? null : source.getBoolean("includeTid");
    }

    public void applyTo(ReaderCommand command) {
        command.setParameter("filter", filter);
        command.setParameter("includeTid", includeTid);
    }

    @Override
    public String toString() {
        return "InventoryOptions{filter=" + filter + ", includeTid=" + includeTid + "}";
    }
}
