package unnamed;

/**
 * Stand-in for the RFID reader SDK: the state of a reader link, as a transport and the manager
 * report it.
 *
 * CONNECTING is the state between connect() and the test's answer; the plugin relies on a state
 * other than DISCONNECTED while a connection is being set up, so repeated updateConnection calls
 * do not start it again. LOST is a link that dropped without being asked to.
 */
public enum ConnectionState {
    DISCONNECTED,
    CONNECTING,
    CONNECTED,
    LOST
}
