package io.simplifier.rfidAsciiProtocol;

import static com.rentaVel.customLauncher.AppHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.provider.Settings;
import android.widget.TextView;

import com.rentaVel.customLauncher.AppHost;
import com.rentaVel.customLauncher.ui.cordova.CordovaPage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import unnamed.ReaderCommand;
import unnamed.ReaderDevice;
import unnamed.ReaderRegistry;
import unnamed.RfidManager;
import unnamed.SerialConnection;
import unnamed.TransponderData;
import unnamed.TransportType;

@RunWith(RobolectricTestRunner.class)
public class RfidAsciiProtocolTest {

    @Rule
    public final AppHost host = new AppHost();

    private static final String PLUGIN = "RfidAsciiProtocol";
    private CordovaPage page;

    @Before
    public void freshReaderSdk() {
        RfidManager.clearInstance();
        ReaderRegistry.clearInstance();
        page = new CordovaPage(host);
    }

    private CordovaPage.Result call(String action, Object... args) {
        return page.await(page.exec(PLUGIN, action, args), 1);
    }

    /**
     * The page asks for the Bluetooth permissions and the user grants them.
     */
    private void allowBluetooth() {
        String request = page.exec(PLUGIN, "requestPermissions");
        page.answerPermissions(true);
        assertTrue(page.await(request, 1).ok);
    }

    /**
     * A reader that the phone knows of, as the registry finds it.
     */
    private static ReaderDevice reader(String name, TransportType transport) {
        ReaderDevice reader = ReaderRegistry.getInstance().addReader(name, transport);
        idle();
        return reader;
    }

    /**
     * The page connects a reader by its name or index and the reader takes the connection;
     * returns the connect callback's id.
     */
    private String connect(Object nameOrIndex, ReaderDevice reader) {
        String connect = page.exec(PLUGIN, "connectReader", nameOrIndex);
        idle();
        reader.connectionEstablished();
        page.await(connect, 1);
        return connect;
    }

    /**
     * The last command of that kind that the reader got.
     */
    private static ReaderCommand sent(String kind) {
        AppHost.await("a " + kind + " command", () -> RfidManager.getInstance().getSentCommands().stream()
                .anyMatch(command -> command.getKind().equals(kind)));
        List<ReaderCommand> commands = RfidManager.getInstance().getSentCommands();
        commands.removeIf(command -> !command.getKind().equals(kind));
        return commands.get(commands.size() - 1);
    }

    @Test
    public void thePageGetsBluetoothAndConnectsAReaderFromTheListByName() throws Exception {
        assertEquals("Missing permissions", call("hasPermissions").payload);
        // The user was asked before, so the plugin first tells why it needs Bluetooth.
        shadowOf(host.app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_CONNECT, true);
        String request = page.exec(PLUGIN, "requestPermissions");
        TextView rationale = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(rationale.getText().toString().startsWith("The RFID reader is reached over Bluetooth."));
        AppHost.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        page.answerPermissions(true);
        assertTrue(page.await(request, 1).ok);
        assertTrue(call("hasPermissions").ok);

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertEquals("Bluetooth disabled", call("isBluetoothEnabled").payload);
        String enable = page.exec(PLUGIN, "setBluetoothEnabled");
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, page.answerActivity(Activity.RESULT_OK).getAction());
        assertTrue(page.await(enable, 1).ok);
        assertTrue(call("addNew").ok);
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(host.app()).getNextStartedActivity().getAction());

        reader("1128-Bay", TransportType.BLUETOOTH);
        ReaderDevice handheld = reader("2128-Handheld", TransportType.BLUETOOTH);
        JSONArray devices = (JSONArray) call("getDevices").payload;
        assertEquals("{\"name\":\"2128-Handheld\",\"available\":true,\"connected\":false,\"transports\":[\"BLUETOOTH\"]}",
                devices.get(1).toString());
        String connect = connect("2128-Handheld", handheld);
        CordovaPage.Result connected = page.results(connect).get(0);
        assertTrue(connected.keep);
        assertEquals("BLUETOOTH", ((JSONObject) connected.payload).getString("activeTransport"));
        assertEquals("2128-Handheld", ((JSONObject) call("isConnected").payload).getString("name"));

        assertTrue(call("disconnectReader").ok);
        assertFalse(handheld.isConnected());
        assertEquals("Reader is not connected", call("isConnected").payload);
    }
}
