package unnamed;

/**
 * Stand-in for the RFID reader SDK: one transponder (tag) as the reader reports it. A test playing
 * the reader builds these and hands them to ReaderDevice.reportTransponders; the stand-in passes
 * them on unchanged. Any value may be null when the reader did not report it.
 */
public class TransponderData {

    private final String epc;
    private final String tid;
    private final Integer rssi;
    private final String data;

    /**
     * @param epc  the tag's EPC, as hex
     * @param tid  the tag's TID, as hex, when the reader was asked for it
     * @param rssi the signal strength in dBm
     * @param data the memory read from the tag, as hex, for a read command
     */
    public TransponderData(String epc, String tid, Integer rssi, String data) {
        this.epc = epc;
        this.tid = tid;
        this.rssi = rssi;
        this.data = data;
    }

    public String getEpc() {
        return epc;
    }

    public String getTid() {
        return tid;
    }

    public Integer getRssi() {
        return rssi;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return "TransponderData{epc=" + epc + ", tid=" + tid + ", rssi=" + rssi + ", data=" + data + "}";
    }
}
