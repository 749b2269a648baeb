package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The options of a read, from the object the page sends (null or {} for none):
 * "epc" (hex) limits the read to that tag; "bank" is the memory bank (reserved, epc, tid or
 * user); "offset" and "length" are in words; "password" (hex) is the access password. An option
 * left out is not sent, so the reader keeps its own setting.
 */
public class ReadOptions {

    private static final List<String> BANKS = Arrays.asList("reserved", "epc", "tid", "user");

    private final String epc;
    private final String bank;
    private final Integer offset;
    private final Integer length;
    private final String password;

    public ReadOptions(JSONObject json) throws JSONException {
        JSONObject source = null == json ? new JSONObject() : json;
        epc = hex(source, "epc");
        password = hex(source, "password");
        if (source.isNull("bank")) {
            bank = null;
        } else {
            bank = source.getString("bank").toLowerCase(Locale.ROOT);
            if (!BANKS.contains(bank)) {
                throw new IllegalArgumentException(String.format("bank must be one of %s: %s", BANKS, bank));
            }
        }
        offset = notNegative(source, "offset");
        length = notNegative(source, "length");
    }

    public void applyTo(ReaderCommand command) {
        command.setParameter("epc", epc);
        command.setParameter("bank", bank);
        command.setParameter("offset", offset);
        command.setParameter("length", length);
        command.setParameter("password", password);
    }

    private static Integer notNegative(JSONObject json, String key) throws JSONException {
        if (json.isNull(key)) {
            return null;
        }
        int value = json.getInt(key);
        if (value < 0) {
            throw new IllegalArgumentException(String.format(Locale.ROOT, "%s must not be negative: %d", key, value));
        }
        return value;
    }

    /**
     * The value as upper-case hex digits, or null when it is missing; other text is refused.
     */
    static String hex(JSONObject json, String key) throws JSONException {
        if (json.isNull(key)) {
            return null;
        }
        String value = json.getString(key);
        if (!value.matches("[0-9A-Fa-f]+")) {
            throw new IllegalArgumentException(String.format("%s must be hex digits: %s", key, value));
        }
        return value.toUpperCase(Locale.ROOT);
    }

    /**
     * The password is not shown.
     */
    @Override
    public String toString() {
        return "ReadOptions{epc=" + epc + ", bank=" + bank + ", offset=" + offset + ", length=" + length
                + ", password=" + (null == password ? "none" : "set") + "}";
    }
}
