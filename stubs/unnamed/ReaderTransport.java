package unnamed;

/**
 * Stand-in for the RFID reader SDK: one link (USB, Bluetooth) over which a reader can be
 * connected. Its state is changed by the ReaderDevice it belongs to, as the test plays the
 * connection through that device.
 */
public class ReaderTransport {

    /**
     * The link's current status.
     */
    public static class Status {
        private volatile ConnectionState connectionState = ConnectionState.DISCONNECTED;

        public ConnectionState getConnectionState() {
            return connectionState;
        }
    }

    private final TransportType type;
    private final Status status = new Status();

    public ReaderTransport(TransportType type) {
        this.type = type;
    }

    public TransportType getType() {
        return type;
    }

    public Status getStatus() {
        return status;
    }

    void setConnectionState(ConnectionState state) {
        status.connectionState = state;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{type=" + type + ", state=" + status.connectionState + "}";
    }
}
