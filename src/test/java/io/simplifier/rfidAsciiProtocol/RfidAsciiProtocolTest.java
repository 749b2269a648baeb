/*
 * Robolectric tests that drive the RfidAsciiProtocol Cordova plugin the way a web page would,
 * through CordovaPage, while the test plays the reader SDK's side: registering readers, accepting
 * connections, answering commands and reporting transponders, completions and errors. Each test
 * gets fresh SDK singletons and a newly started page, and must grant Bluetooth before connecting.
 * Plugin results are read per callback id. Actions that keep their callback open are checked by
 * the index of each later result. The `seen` list is shared across `sent` calls within one test.
 */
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

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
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

    /**
     * The Cordova service name for every exec; it also prefixes callback ids, so the page's first
     * exec gets the id "RfidAsciiProtocol1".
     */
    private static final String PLUGIN = "RfidAsciiProtocol";
    private CordovaPage page;
    /**
     * Commands already handed out by sent, so two calls for the same kind, such as the two
     * inventory commands in the tag test, get successive commands and not the first one twice.
     */
    private final List<ReaderCommand> seen = new ArrayList<>();

    @Before
    public void freshReaderSdk() {
        // The SDK singletons are cleared before the page starts, so the plugin loaded with it
        // meets none of an earlier test's readers, sent commands or command handler.
        RfidManager.clearInstance();
        ReaderRegistry.clearInstance();
        page = CordovaPage.start(host);
    }

    /**
     * Fits actions that answer once; for callbacks kept open, the later results are read with
     * page.await(id, n).
     */
    private CordovaPage.Result call(String action, Object... args) {
        return page.await(page.exec(PLUGIN, action, args), 1);
    }

    /**
     * The page asks for the Bluetooth permissions and the user grants them.
     */
    private void allowBluetooth() {
        String request = page.exec(PLUGIN, "requestPermissions");
        // The result only arrives after the system dialog is answered, so the answer must come
        // before the await.
        page.answerPermissions(true);
        assertTrue(page.await(request, 1).ok);
    }

    /**
     * A reader that the phone knows of, as the registry finds it.
     */
    private static ReaderDevice reader(String name, TransportType transport) {
        ReaderDevice reader = ReaderRegistry.getInstance().addReader(name, transport);
        // idle lets the main thread run what the registration posted before the reader is handed
        // back.
        idle();
        return reader;
    }

    /**
     * The page connects a reader by its name or index and the reader takes the connection;
     * returns the connect callback's id.
     */
    private String connect(Object nameOrIndex, ReaderDevice reader) {
        String connect = page.exec(PLUGIN, "connectReader", nameOrIndex);
        // idle first so the plugin's connect request has reached the reader before the test has
        // the reader accept it; the connect callback's first result only follows
        // connectionEstablished.
        idle();
        reader.connectionEstablished();
        page.await(connect, 1);
        return connect;
    }

    /**
     * The next command of that kind that the reader gets.
     */
    private ReaderCommand sent(String kind) {
        // Waits until an unclaimed command of that kind exists, then takes the earliest such one
        // in send order.
        AppHost.await("a " + kind + " command", () -> RfidManager.getInstance().getSentCommands().stream()
                .anyMatch(command -> command.getKind().equals(kind) && !seen.contains(command)));
        ReaderCommand next = RfidManager.getInstance().getSentCommands().stream()
                .filter(command -> command.getKind().equals(kind) && !seen.contains(command)).findFirst().get();
        seen.add(next);
        return next;
    }

    @Test
    public void thePageGetsBluetoothAndConnectsAReaderFromTheListByName() throws Exception {
        // Before any request, the check answers on the error side with this message as payload.
        assertEquals("Missing permissions", call("hasPermissions").payload);
        // The user was asked before, so the plugin first tells why it needs Bluetooth.
        shadowOf(host.app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_CONNECT, true);
        // With the rationale flag set, the plugin first shows an explaining dialog; its positive
        // button must be pressed before the system permission activity is started for
        // answerPermissions to find.
        String request = page.exec(PLUGIN, "requestPermissions");
        TextView rationale = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(rationale.getText().toString().startsWith("The RFID reader is reached over Bluetooth."));
        AppHost.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        page.answerPermissions(true);
        assertTrue(page.await(request, 1).ok);
        assertTrue(call("hasPermissions").ok);

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertEquals("Bluetooth disabled", call("isBluetoothEnabled").payload);
        // The plugin starts ACTION_REQUEST_ENABLE for a result; answering RESULT_OK resolves this
        // callback.
        String enable = page.exec(PLUGIN, "setBluetoothEnabled");
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, page.answerActivity(Activity.RESULT_OK).getAction());
        assertTrue(page.await(enable, 1).ok);
        assertTrue(call("addNew").ok);
        // The settings screen is checked on the application's shadow, not the activity's.
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(host.app()).getNextStartedActivity().getAction());

        reader("1128-Bay", TransportType.BLUETOOTH);
        ReaderDevice handheld = reader("2128-Handheld", TransportType.BLUETOOTH);
        // Readers are listed in the order they were added, so index 1 is the second one,
        // "2128-Handheld".
        JSONArray devices = (JSONArray) call("getDevices").payload;
        assertEquals("{\"name\":\"2128-Handheld\",\"available\":true,\"connected\":false,\"transports\":[\"BLUETOOTH\"]}",
                devices.get(1).toString());
        String connect = connect("2128-Handheld", handheld);
        CordovaPage.Result connected = page.results(connect).get(0);
        // The connect callback stays open, so later results may still arrive on this id.
        assertTrue(connected.keep);
        assertEquals("BLUETOOTH", ((JSONObject) connected.payload).getString("activeTransport"));
        assertEquals("2128-Handheld", ((JSONObject) call("isConnected").payload).getString("name"));

        assertTrue(call("disconnectReader").ok);
        assertFalse(handheld.isConnected());
        assertEquals("Reader is not connected", call("isConnected").payload);
    }

    @Test
    public void theTagsAConnectedReaderReportsReachThePageThroughItsOperationsAndListeners() throws Exception {
        allowBluetooth();
        ReaderDevice reader = reader("2128-Handheld", TransportType.BLUETOOTH);
        connect("2128-Handheld", reader);
        // The reader acknowledges every command.
        RfidManager.getInstance().setCommandHandler(command -> command.respond(true, "OK:"));
        // Each listener's event is read below as that listener's second result.
        String tags = page.exec(PLUGIN, "addTagsFoundListener");
        String errors = page.exec(PLUGIN, "addErrorListener");
        String completions = page.exec(PLUGIN, "addCommandCompleteListener");
        // Arguments are EPC, TID, RSSI and data; a null TID or data is left out of the JSON the
        // page gets.
        TransponderData pallet = new TransponderData("E2801160", "E2003412", -48, null);
        TransponderData box = new TransponderData("E2801161", null, -61, null);

        String inventory = page.exec(PLUGIN, "inventory", new JSONObject("{includeTid: true}"));
        assertEquals(true, sent("inventory").getParameter("includeTid"));
        reader.reportTransponders(pallet, box);
        reader.reportCommandCompleted("OK:");
        assertEquals("[{\"epc\":\"E2801160\",\"tid\":\"E2003412\",\"rssi\":-48},{\"epc\":\"E2801161\",\"rssi\":-61}]",
                page.await(inventory, 1).payload.toString());
        assertEquals(2, ((JSONArray) page.await(tags, 2).payload).length());
        assertEquals("OK:", page.await(completions, 2).payload);

        // The page's lower-case EPC reaches the command upper-cased, and onTrigger defaults to
        // false.
        String read = page.exec(PLUGIN, "read", new JSONObject("{epc: 'e2801160', bank: 'user', offset: 0, length: 2}"));
        assertEquals("{epc=E2801160, bank=user, offset=0, length=2, onTrigger=false}", sent("read").getParameters().toString());
        reader.reportTransponders(new TransponderData("E2801160", null, -50, "CAFE0042"));
        reader.reportCommandCompleted("OK:");
        assertEquals("CAFE0042", ((JSONArray) page.await(read, 1).payload).getJSONObject(0).getString("data"));

        String find = page.exec(PLUGIN, "findTag", new JSONObject("{epc: 'E2801161'}"));
        sent("findTag");
        // findTag reports only the matching tag; the pallet is dropped from the kept result.
        reader.reportTransponders(pallet, box);
        CordovaPage.Result found = page.await(find, 1);
        assertTrue(found.keep);
        assertEquals("[{\"epc\":\"E2801161\",\"rssi\":-61}]", found.payload.toString());
        assertTrue(call("abort").ok);
        // abort closes the find callback with a final, non-kept result.
        assertFalse(page.await(find, 2).keep);
        assertEquals("not implemented", call("triggerFindTag").payload);

        // On the trigger: each pull's tags come with keep-callback; while polling is off none come.
        String trigger = page.exec(PLUGIN, "triggerInventory", new JSONObject());
        assertEquals(true, sent("inventory").getParameter("onTrigger"));
        reader.reportTransponders(pallet);
        reader.reportCommandCompleted("OK:");
        assertTrue(page.await(trigger, 1).keep);
        assertTrue(call("toggleCommand", false).ok);
        reader.reportTransponders(box);
        reader.reportCommandCompleted("OK:");
        assertTrue(call("toggleCommand", true).ok);
        reader.reportTransponders(box);
        reader.reportCommandCompleted("OK:");
        assertEquals("[{\"epc\":\"E2801161\",\"rssi\":-61}]", page.await(trigger, 2).payload.toString());
        String triggerRead = page.exec(PLUGIN, "triggerRead", new JSONObject("{bank: 'tid'}"));
        assertEquals("tid", sent("read").getParameter("bank"));
        assertFalse(page.await(trigger, 3).keep);

        assertTrue(call("configAlert", new JSONObject("{buzzer: true, vibrate: false, duration: 300}")).ok);
        // configAlert sends an alert command marked configureOnly.
        assertEquals("{buzzer=true, vibrate=false, duration=300, configureOnly=true}", sent("alert").getParameters().toString());
        String alert = page.exec(PLUGIN, "triggerAlert", new JSONObject("{vibrate: true}"));
        assertEquals(true, sent("alert").getParameter("onTrigger"));
        // No tags were reported for the trigger read or the alert, so each answers with an empty
        // array.
        assertEquals("[]", page.await(triggerRead, 1).payload.toString());
        reader.reportCommandCompleted("OK:");
        assertEquals("[]", page.await(alert, 1).payload.toString());
        reader.reportError(5, "No transponder found");
        assertEquals("{\"code\":5,\"message\":\"No transponder found\"}", page.await(errors, 2).payload.toString());
        // The error listener stays open after delivering an error.
        assertTrue(page.results(errors).get(1).keep);
        assertTrue(call("removeErrorListener").ok);

        // With the handler acknowledging every command, both actions answer with the list of
        // reader responses.
        assertEquals("[\"OK:\"]", call("factoryReset").payload.toString());
        assertEquals("[\"OK:\"]", call("execCommand", "", "ePop-Loq", 115200).payload.toString());
        // The execCommand arguments reach a custom command whose baud rate is 115200.
        assertEquals(115200.0, ((unnamed.CustomReader) sent("custom")).getBaudRate(), 0);
    }

    @Test
    public void aUsbReaderConnectsByItselfAndAgainAfterThePageWasPaused() {
        allowBluetooth();
        RfidManager.getInstance().setCommandHandler(command -> command.respond(true, "OK:"));
        ReaderDevice usb = reader("ePop-Loq", TransportType.USB);
        usb.getDeviceProperties().getVersionInformation().setFirmwareVersion("3.2.1");
        // A USB reader starts connecting as soon as it is registered, with no connectReader from
        // the page.
        assertTrue(usb.isConnecting());
        usb.connectionEstablished();
        idle();
        // Once connected, the plugin sets 1200000 baud and the serial transport takes that rate.
        assertEquals(1200000, sent("baudRate").getParameter("baudRate"));
        assertEquals(1200000, ((SerialConnection) usb.getActiveTransport()).getBaudRate());
        assertTrue(call("isConnected").ok);

        // The activity pauses and resumes; the app's CordovaActivity hands that to the web view.
        host.controller(page.activity).pause();
        // A pause drops the connection; the resume starts a new connection that the test again
        // completes.
        assertFalse(usb.isConnected());
        host.controller(page.activity).resume();
        idle();
        assertTrue(usb.isConnecting());
        usb.connectionEstablished();
        idle();
        assertTrue(call("isConnected").ok);
        // A pause that the reader registry caused with its own dialog keeps the reader.
        ReaderRegistry.getInstance().setCausedOnPause(true);
        host.controller(page.activity).pause();
        // With the pause marked as caused by the registry, the reader stays connected.
        assertTrue(usb.isConnected());
    }

    @Test
    public void aReaderIsConnectedByItsIndexAndANameOrIndexThatDoesNotExistGetsItsError() throws Exception {
        allowBluetooth();
        reader("1128-Bay", TransportType.BLUETOOTH);
        ReaderDevice handheld = reader("2128-Handheld", TransportType.BLUETOOTH);
        assertEquals("Reader with name 3128-Gate not found", call("connectReader", "3128-Gate").payload);
        // Only indices 0 and 1 exist, so 7 fails with its own message.
        assertEquals("Reader with id 7 not found", call("connectReader", 7).payload);

        // Index 1 picks the second registered reader.
        String connect = connect(1, handheld);
        assertEquals("2128-Handheld", ((JSONObject) page.results(connect).get(0).payload).getString("name"));
    }

    @Test
    public void anOperationBeforeAReaderIsConnectedAndAnUnknownActionAreRefused() {
        allowBluetooth();
        // Operations before a connection fail with this message.
        assertEquals("Reader is not connected", call("inventory", new JSONObject()).payload);
        connect("2128-Handheld", reader("2128-Handheld", TransportType.BLUETOOTH));

        CordovaPage.Result refused = call("writeTag", new JSONObject());
        assertFalse(refused.ok);
        // An action the plugin doesn't know ends on the error side with the INVALID_ACTION status.
        assertEquals(PluginResult.Status.INVALID_ACTION.ordinal(), refused.status);
    }
}
