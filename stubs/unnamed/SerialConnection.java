package unnamed;

/**
 * Stand-in for the RFID reader SDK: a serial link (a USB serial port on the phone) whose line
 * speed the phone's side can change.
 *
 * Whether the port takes a new speed is the test's to say through setAcceptsBaudRate; it takes
 * every speed until told otherwise.
 */
public class SerialConnection extends ReaderTransport {

    private volatile boolean acceptsBaudRate = true;
    private volatile int baudRate;

    public SerialConnection(TransportType type) {
        super(type);
    }

    /**
     * Returns whether the port now runs at the given speed.
     */
    public boolean setBaudRate(int baudRate) {
        if (!acceptsBaudRate) {
            return false;
        }
        this.baudRate = baudRate;
        return true;
    }

    /**
     * The last speed the port took; 0 before any change.
     */
    public int getBaudRate() {
        return baudRate;
    }

    public void setAcceptsBaudRate(boolean acceptsBaudRate) {
        this.acceptsBaudRate = acceptsBaudRate;
    }
}
