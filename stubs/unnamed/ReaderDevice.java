package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the RFID reader SDK: one reader the phone knows of, with its transports.
 *
 * The stand-in connects nothing by itself. connect() and connectVia() only start a connection
 * (the transport goes to CONNECTING); the test, playing the reader, then calls
 * connectionEstablished(). While the reader is the manager's reader, each change raises the
 * manager's connection state event. Its readers are always available and allow one transport.
 *
 * A connected reader reports to the manager's responders through reportTransponders,
 * reportError and reportCommandCompleted, called by the test.
 */
public class ReaderDevice {

    /**
     * What the reader tells about itself.
     */
    public static class DeviceProperties {
        private final VersionInformation versionInformation = new VersionInformation();

        public VersionInformation getVersionInformation() {
            return versionInformation;
        }
    }

    /**
     * The reader's version numbers. The firmware version is empty until the test sets it.
     */
    public static class VersionInformation {
        private volatile String firmwareVersion = "";

        public String getFirmwareVersion() {
            return firmwareVersion;
        }

        public void setFirmwareVersion(String firmwareVersion) {
            this.firmwareVersion = firmwareVersion;
        }
    }

    private final String displayName;
    private final List<ReaderTransport> transports;
    private final DeviceProperties deviceProperties = new DeviceProperties();
    private ReaderTransport activeTransport;
    private ReaderTransport lastTransport;

    /**
     * USB transports are serial connections; the others are plain transports. The transports
     * keep the given order, which is the order connect() tries them in.
     */
    public ReaderDevice(String displayName, TransportType... transportTypes) {
        this.displayName = displayName;
        List<ReaderTransport> list = new ArrayList<>();
        for (TransportType type : transportTypes) {
            list.add(type == TransportType.USB ? new SerialConnection(type) : new ReaderTransport(type));
        }
        this.transports = Collections.unmodifiableList(list);
    }

    public String getDisplayName() {
        return displayName;
    }

    public List<ReaderTransport> getTransports() {
        return transports;
    }

    public boolean hasTransportOfType(TransportType type) {
        for (ReaderTransport transport : transports) {
            if (transport.getType() == type) {
                return true;
            }
        }
        return false;
    }

    public DeviceProperties getDeviceProperties() {
        return deviceProperties;
    }

    public boolean isAvailable() {
        return true;
    }

    public boolean allowMultipleTransports() {
        return false;
    }

    public synchronized ReaderTransport getActiveTransport() {
        return activeTransport;
    }

    /**
     * The transport of the last connection started, kept after it ends.
     */
    public synchronized ReaderTransport getLastTransport() {
        return lastTransport;
    }

    public boolean isConnected() {
        return stateOfActiveTransport() == ConnectionState.CONNECTED;
    }

    public boolean isConnecting() {
        return stateOfActiveTransport() == ConnectionState.CONNECTING;
    }

    /**
     * Starts connecting over the first transport. Returns false when the reader has no transport,
     * or is already connected or connecting.
     */
    public boolean connect() {
        return transports.isEmpty() ? false : connectVia(transports.get(0));
    }

    /**
     * Starts connecting over the given transport, which must be one of this reader's.
     */
    public boolean connectVia(ReaderTransport transport) {
        synchronized (this) {
            if (!transports.contains(transport) || isConnected() || isConnecting()) {
                return false;
            }
            activeTransport = transport;
            lastTransport = transport;
            transport.setConnectionState(ConnectionState.CONNECTING);
        }
        stateChanged("connecting");
        return true;
    }

    /**
     * Ends the connection; does nothing when there is none.
     */
    public void disconnect() {
        synchronized (this) {
            if (null == activeTransport) {
                return;
            }
            activeTransport.setConnectionState(ConnectionState.DISCONNECTED);
            activeTransport = null;
        }
        stateChanged("disconnected");
    }

    // ---- the test's side: playing the reader ----

    /**
     * The connection being set up succeeds.
     */
    public void connectionEstablished() {
        synchronized (this) {
            requireState(ConnectionState.CONNECTING);
            activeTransport.setConnectionState(ConnectionState.CONNECTED);
        }
        stateChanged("connected");
    }

    public void reportTransponders(List<TransponderData> transponders) {
        connectedManager().deliverTransponders(transponders);
    }

    public void reportTransponders(TransponderData... transponders) {
        reportTransponders(Arrays.asList(transponders));
    }

    public void reportError(Integer code, String message) {
        connectedManager().deliverError(code, message);
    }

    public void reportCommandCompleted(String response) {
        connectedManager().deliverCommandCompleted(response);
    }

    private ConnectionState stateOfActiveTransport() {
        ReaderTransport transport = getActiveTransport();
        return null == transport ? ConnectionState.DISCONNECTED : transport.getStatus().getConnectionState();
    }

    private void requireState(ConnectionState state) {
        if (stateOfActiveTransport() != state) {
            throw new IllegalStateException(displayName + " is " + stateOfActiveTransport() + ", not " + state);
        }
    }

    /**
     * A reader reports only while it is the manager's reader and connected.
     */
    private RfidManager connectedManager() {
        RfidManager manager = RfidManager.current();
        if (null == manager || manager.getReader() != this || !isConnected()) {
            throw new IllegalStateException(displayName + " is not the manager's connected reader");
        }
        return manager;
    }

    private void stateChanged(String reason) {
        RfidManager manager = RfidManager.current();
        if (null != manager) {
            manager.readerStateChanged(this, displayName + ": " + reason);
        }
    }

    @Override
    public String toString() {
        return "ReaderDevice{" + displayName + ", transports=" + transports + "}";
    }
}
