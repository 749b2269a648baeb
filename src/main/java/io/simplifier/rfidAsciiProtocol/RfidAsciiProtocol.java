/*
 * Bridges JavaScript calls from a Cordova web view to an RFID reader reached over Bluetooth or
 * USB. execute routes each action string through a series of gates: Bluetooth hardware present,
 * then permissions granted, then reader connected. Most reader work is handed to the Cordova
 * thread pool. Long-lived callbacks (tags found, errors, command complete, connection) are kept
 * open with keepCallback so later events reach the same JavaScript listener. Registry events and
 * commander connection-state events keep connectedReader and lastConnectedReader current.
 * activeOperation records the operation started last, so abort, toggle, pause and resume act on
 * it; initialize must run first to create the shared commander, responders, observers and
 * operations.
 */
package io.simplifier.rfidAsciiProtocol;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.LOG;
import org.apache.cordova.PermissionHelper;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ReaderEvents;
import unnamed.TransponderListCommand;
import unnamed.AlertOperation;
import unnamed.AlertOptions;
import unnamed.ResponseHandler;
import unnamed.TransportType;
import unnamed.ReadOperation;
import unnamed.TagFilter;
import unnamed.ReadOptions;
import unnamed.ReaderList;
import unnamed.ReaderDevice;
import unnamed.CustomReader;
import unnamed.ResultSink;
import unnamed.ReaderRegistry;
import unnamed.ReaderTransport;
import unnamed.ReaderInfo;
import unnamed.DebugLogger;
import unnamed.InventoryOperation;
import unnamed.InventoryOptions;
import unnamed.ActiveOperation;
import unnamed.SerialConnection;
import unnamed.RfidManager;
import unnamed.CallbackResultSink;
import unnamed.ListenerHub;
import unnamed.ResponseListener;
import unnamed.ResourceUtil;
import unnamed.FindTagOperation;
import unnamed.FindTagOptions;
import unnamed.BaudRateCommand;
import unnamed.ConnectionState;
import unnamed.Transponder;

public class RfidAsciiProtocol extends CordovaPlugin {

    /**
     * Log tag shared by every LOG call in this class and by the static dialog-dismiss logger.
     */
    public static final String TAG = RfidAsciiProtocol.class.getSimpleName();

    /**
     * Matched in onActivityResult to recognise the system "enable Bluetooth" screen returning.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    /**
     * Passed by requestBluetoothPermissions, and also by the rationale path whatever request code
     * its caller used.
     */
    private static final int REQUEST_PERMISSIONS = 2;

    /**
     * Receives replies from the commander and forwards them to responseListener, which initialize
     * wires in before adding the handler as a responder.
     */
    public ResponseHandler responseHandler;
    /**
     * Holds the JavaScript callback waiting on a permission decision; takePendingCallback reads
     * and clears it, so each request is answered at most once.
     */
    public CallbackContext pendingPermissionCallback;
    /**
     * Answered and then set to null in onActivityResult when the enable-Bluetooth screen returns.
     */
    public CallbackContext enableBluetoothCallback;
    //deliver connected reader to plugin connection callback
    public CallbackContext connectCallback;
    /**
     * Kept-open listener for tag batches; while it is null, found transponders are only logged.
     */
    public CallbackContext tagsFoundCallback;
    /**
     * Kept-open listener that responseListener.commandError reports to; null means errors are only
     * logged.
     */
    public CallbackContext errorCallback;
    /**
     * Kept-open listener that responseListener.commandCompleted reports reader responses to.
     */
    public CallbackContext commandCompleteCallback;
    /**
     * The last operation started by read, inventory, find or alert trigger. It stays set after the
     * operation ends, so toggle and abort keep targeting it, and onPause/onResume disable and
     * re-enable it.
     */
    public ActiveOperation activeOperation;
    /**
     * One hub shared by all four operations created in initialize.
     */
    public ListenerHub listenerHub;
    /**
     * Reader the commander is pointed at; it can be set while still connecting, so non-null does
     * not mean connected.
     */
    public ReaderDevice connectedReader = null;
    /**
     * Set when a connection completes. updateConnection uses it to avoid auto-selecting the same
     * USB reader again; it is cleared when that device is updated or removed.
     */
    public ReaderDevice lastConnectedReader;
    public ReadOperation readOperation;
    public FindTagOperation findTagOperation;
    public InventoryOperation inventoryOperation;
    public AlertOperation alertOperation;
    /**
     * Fetched lazily on the first execute call; stays null only on hardware without Bluetooth.
     */
    public BluetoothAdapter bluetoothAdapter;

    /**
     * Android 12 (API S) and later need the runtime BLUETOOTH_CONNECT and BLUETOOTH_SCAN grants.
     * Earlier releases use BLUETOOTH and BLUETOOTH_ADMIN, which are granted at install time.
     * hasAllPermissions and every permission request use this array.
     */
    public final String[] bluetoothPermissions = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S ? new String[]{
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_SCAN
    } : new String[]{
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN
    };


    /**
     * Stores the callback so onActivityResult can answer it when the system enable screen returns.
     */
    private void requestBluetoothEnable(CallbackContext context){
        enableBluetoothCallback = context;

        // Without BLUETOOTH_CONNECT on API S and later, the enable intent cannot be launched, so
        // only a permission request is made here. That result arrives through
        // onRequestPermissionsResult, which answers pendingPermissionCallback with the permission
        // outcome, and no enable screen follows on this path.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S && !hasPermisssion()) {
            pendingPermissionCallback = context;
            PermissionHelper.requestPermission(this, 1, Manifest.permission.BLUETOOTH_CONNECT);
            return;
        }

        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        cordova.startActivityForResult(this, enableIntent, REQUEST_ENABLE_BT);

    }

    /**
     * Only reports the current adapter state; it never prompts the user to turn Bluetooth on.
     */
    private void checkBluetoothEnabled(CallbackContext context) {
        if (bluetoothAdapter.isEnabled()){
            context.success();
        } else {
            context.error("Bluetooth disabled");
        }
    }

    /**
     * Runs on a pool thread, where a JSONException would otherwise escape the Runnable; it is
     * turned into an error reply instead.
     */
    private void listDevicesSafely(CallbackContext context) {
        try {
            listDevices(context);
        } catch (JSONException e) {
            context.error(e.getMessage());
        }
    }

    /**
     * Called by responseHandler for each parsed reader reply. Every result it sends sets
     * keepCallback, so the registered listener keeps receiving later events.
     */
    public final ResponseListener responseListener = new ResponseListener() {
        @Override
        public void commandCompleted(String readerResponse) {
            LOG.d(TAG, String.format(Locale.getDefault(), "command completed: %s", readerResponse));
            if (null != commandCompleteCallback) {
                PluginResult result = new PluginResult(PluginResult.Status.OK, new String(readerResponse.getBytes()));
                result.setKeepCallback(true);
                commandCompleteCallback.sendPluginResult(result);
            }
        }

        @Override
        public void transpondersFound(List<Transponder> transponders) {
            // Tag batches skip the listener callbacks here and go through deliverTransponders,
            // which checks tagsFoundCallback and moves the JSON work to a pool thread.
            deliverTransponders(transponders);
        }

        @Override
        public void commandError(Integer code, String message) {
            LOG.e(TAG, String.format(Locale.getDefault(), "command error: code = %d, message = %s", code, message));
            // If either code or message is present, a JSON object is sent with OK status so the
            // listener stays open. If both are null, a plain error is sent without keepCallback,
            // which Cordova treats as that listener's final result.
            if (null != errorCallback && (null != code || null != message)) {
                JSONObject error = new JSONObject();
                try {
                    // org.json drops a key when its value is null, so code null with message
                    // "timeout" yields {"message":"timeout"}.
                    error.put("code", code);
                    error.put("message", message);
                } catch (JSONException e) {
                    LOG.e(TAG, e.getMessage(), e);
                }
                PluginResult result = new PluginResult(PluginResult.Status.OK, error);
                result.setKeepCallback(true);
                errorCallback.sendPluginResult(result);
            } else if (null != errorCallback) {
                errorCallback.error("error received");
            }
        }
    };

    /**
     * Kept in fields so onDestroy can remove the same instances it registered; each lambda casts
     * the untyped event payload to ReaderDevice.
     */
    public ReaderEvents.ReaderEventListener readerAddedListener =
            (sender, device) -> onReaderAdded(sender, (ReaderDevice)device);

    public ReaderEvents.ReaderEventListener readerUpdatedListener =
            (sender, device) -> onReaderUpdated(sender, (ReaderDevice)device);

    public ReaderEvents.ReaderEventListener readerRemovedListener =
            (sender, device) -> onReaderRemoved(sender, (ReaderDevice)device);


    /**
     * The payload of connection-state events is a reason string. onResume adds this observer and
     * onPause removes it.
     */
    public final ReaderEvents.ReaderEventListener stateListener =
            (sender, state) -> onStateChanged(sender, (String)state);

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        LOG.d(TAG, String.format("action = %s", action));

        // The adapter is looked up once; when the hardware has none, the action is both reported
        // as an error and returned as not handled.
        if (bluetoothAdapter == null){
            // Device does not support Bluetooth
            BluetoothManager bluetoothManager = (BluetoothManager) cordova.getContext().getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = bluetoothManager.getAdapter();
            if (bluetoothAdapter == null){
                callbackContext.error("This hardware does not support Bluetooth");
                return false;
            }
        }

        if ("requestPermissions".equals(action)) {
            // Runs on the UI thread because the request may show the rationale dialog or the
            // system permission prompt.
            cordova.getActivity().runOnUiThread(() -> requestBluetoothPermissions(callbackContext));
            return true;
        }

        // This action and the two tag-listener actions work before the permission gate below, so
        // JavaScript can ask about permissions and register listeners first.
        if ("hasPermissions".equals(action)) {
            if (hasAllPermissions()){
                callbackContext.success();
            } else {
                callbackContext.error("Missing permissions");
            }
            return true;
        }

        if ("addTagsFoundListener".equals(action)) {
            // Replaces any earlier listener; the previous callback receives nothing further.
            tagsFoundCallback = callbackContext;
            PluginResult result = new PluginResult(PluginResult.Status.OK);
            result.setKeepCallback(true);
            tagsFoundCallback.sendPluginResult(result);
            return true;
        }

        if ("removeTagsFoundListener".equals(action)) {
            tagsFoundCallback = null;
            callbackContext.success();
            return true;
        }

        // Every action below needs all Bluetooth permissions; without them each one is answered
        // with "Missing permissions".
        if (!hasAllPermissions()) {
            callbackContext.error("Missing permissions");
            return true;
        }

        if ("addNew".equals(action)) {
            openBluetoothSettings(callbackContext);
            return true;
        }

        if ("getDevices".equals(action)) {
            // Listing refreshes the registry, so it runs off the WebCore thread.
            cordova.getThreadPool().execute(() -> listDevicesSafely(callbackContext));
            return true;
        }

        if ("isBluetoothEnabled".equals(action)) {
            checkBluetoothEnabled(callbackContext);
            return true;
        }

        if ("setBluetoothEnabled".equals(action)) {
            requestBluetoothEnable(callbackContext);
            return true;
        }

        if ("connectReader".equals(action)) {
            // Argument 0 is a reader name when it is a string and a list index otherwise. For
            // example, "2" as a string is looked up as a name, while the number 2 is looked up as
            // index 2.
            String readerName = args.opt(0) instanceof String ? args.optString(0) : null;
            if (null != readerName && !readerName.isEmpty()) {
                connectReaderByName(readerName, callbackContext);
            } else {
                int readerId = -1;
                // A missing or non-numeric argument leaves readerId at -1, which the check below
                // reports as "No reader name or id provided".
                try {
                    readerId = args.getInt(0);
                } catch (Exception ex) {

                }
                if (readerId > -1) {
                    connectReaderById(readerId, callbackContext);
                } else {
                    callbackContext.error("No reader name or id provided");
                }
            }
            return true;
        }

        if ("isConnected".equals(action)) {
            // Connection state is read from the commander, while the info returned describes
            // connectedReader.
            if (!getCommander().isConnected()) {
                callbackContext.error("Reader is not connected");
            } else {
                callbackContext.success(new ReaderInfo(connectedReader).toJson());
            }
            return true;
        }

        if ("disconnectReader".equals(action)){
            disconnectReader(callbackContext);
            return true;
        }

        // Gate for all remaining actions: each one needs a live reader connection.
        if (!getCommander().isConnected()) {
            callbackContext.error("Reader is not connected");
            return true;
        }

        if ("findTag".equals(action)) {
            cordova.getThreadPool().execute(()-> findTagCommand(callbackContext, args));
            return true;
        }

        if ("triggerFindTag".equals(action)) {
            callbackContext.error("not implemented");
            return true;
        }

        if ("read".equals(action)) {
            cordova.getThreadPool().execute(() -> readCommand(callbackContext, args));
            return true;
        }

        if ("triggerRead".equals(action)) {
            cordova.getThreadPool().execute(() -> triggerReadCommand(callbackContext, args));
            return true;
        }

        if ("triggerInventory".equals(action)) {
            cordova.getThreadPool().execute(() -> triggerInventoryCommand(callbackContext, args));
            return true;
        }

        if ("inventory".equals(action)) {
            cordova.getThreadPool().execute(() -> inventoryCommand(callbackContext, args));
            return true;
        }

        if ("abort".equals(action)) {
            cordova.getThreadPool().execute(() -> abortCommand(callbackContext));
            return true;
        }

        if ("toggleCommand".equals(action)) {
            cordova.getThreadPool().execute(() -> toggleCommand(callbackContext, args));
            return true;
        }

        if ("addErrorListener".equals(action)) {
            // Like the tags-found listener, a new registration replaces the previous one.
            this.errorCallback = callbackContext;
            PluginResult result = new PluginResult(PluginResult.Status.OK);
            result.setKeepCallback(true);
            callbackContext.sendPluginResult(result);
            return true;
        }

        if ("removeErrorListener".equals(action)) {
            this.errorCallback = null;
            callbackContext.success();
            return true;
        }

        if ("addCommandCompleteListener".equals(action)) {
            this.commandCompleteCallback = callbackContext;
            PluginResult result = new PluginResult(PluginResult.Status.OK);
            result.setKeepCallback(true);
            callbackContext.sendPluginResult(result);
            return true;
        }

        if ("removeCommandCompleteListener".equals(action)) {
            this.commandCompleteCallback = null;
            callbackContext.success();
            return true;
        }

        if ("configAlert".equals(action)) {
            cordova.getThreadPool().execute(() -> configAlertCommand(callbackContext, args));
            return true;
        }

        if ("triggerAlert".equals(action)) {
            cordova.getThreadPool().execute(() -> triggerAlertCommand(callbackContext, args));
            return true;
        }

        if ("factoryReset".equals(action)){
            // Runs factoryResetCommand, which delegates to readTagList and replies with the
            // messages of a transponder list command.
            cordova.getThreadPool().execute(() -> factoryResetCommand(callbackContext));
            return true;
        }

        if ("execCommand".equals(action)) {
            // Runs execCommand, which builds a CustomReader from the arguments and runs it on the
            // commander.
            cordova.getThreadPool().execute(() -> execCommand(callbackContext, args));
            return true;
        }

        // Unknown actions return false, so Cordova reports an invalid action to JavaScript.
        return false;
    }

    /**
     * These ...Command wrappers are the Runnable bodies queued by execute; each forwards to the
     * method that does the work.
     */
    public final void abortCommand(CallbackContext callbackContext) {
        stopActiveOperation(callbackContext);
    }

    public final void toggleCommand(CallbackContext callbackContext, CordovaArgs args) {
        try {
            // A missing or non-boolean argument 0 throws JSONException, which becomes an error
            // reply here.
            setReaderPolling(callbackContext, args);
        } catch (JSONException e) {
            callbackContext.error(e.getMessage());
        }
    }

    public final void configAlertCommand(CallbackContext callbackContext, CordovaArgs args) {
        startAlertWithOptions(callbackContext, args);
    }

    public final void triggerAlertCommand(CallbackContext callbackContext, CordovaArgs args) {
        startAlertOperation(callbackContext, args);
    }

    public final void factoryResetCommand(CallbackContext callbackContext) {
        readTagList(callbackContext);
    }

    public final void execCommand(CallbackContext callbackContext, CordovaArgs args) {
        registerCustomReader(callbackContext, args);
    }

    public final void findTagCommand(CallbackContext callbackContext, CordovaArgs args) {
        findTag(callbackContext, args);
    }

    public final void readCommand(CallbackContext callbackContext, CordovaArgs args) {
        startReadOperation(callbackContext, args);
    }

    public final void triggerReadCommand(CallbackContext callbackContext, CordovaArgs args) {
        startReadWithOptions(callbackContext, args);
    }

    public final void triggerInventoryCommand(CallbackContext callbackContext, CordovaArgs args) {
        startInventoryWithOptions(callbackContext, args);
    }

    public final void inventoryCommand(CallbackContext callbackContext, CordovaArgs args) {
        startInventoryOperation(callbackContext, args);
    }

    public final void requestBluetoothPermissions(CallbackContext context) {
        requestPermissionsForCommand(context, REQUEST_PERMISSIONS);
    }

    /**
     * Stores the callback first, so every path below answers it through takePendingCallback.
     * Before API S the permissions are install-time, so success is sent at once. If the user has
     * declined before, a rationale dialog comes first and requests permissions only after OK. That
     * dialog uses REQUEST_PERMISSIONS rather than requestCode.
     */
    public void requestPermissionsForCommand(CallbackContext context, int requestCode) {
        pendingPermissionCallback = context;
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.S) {
            takePendingCallback().success();
            return;
        }

        if (!hasPermisssion()) {
            if (cordova.getActivity().shouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_CONNECT)) {
                showPermissionRationale(REQUEST_PERMISSIONS);
            } else {
                PermissionHelper.requestPermissions(this, requestCode, bluetoothPermissions);
            }
        } else {
            takePendingCallback().success();
        }
    }

    @Override
    public boolean hasPermisssion() {
        return hasAllPermissions();
    }

    /**
     * Sets up the commander, the reader registry listeners and the tag operations.
     *
     * @param cordova The context of the main Activity.
     * @param webView The CordovaWebView Cordova is running in.
     */
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        // Must run before anything else so cordova and webView are set on the base class.
        super.initialize(cordova, webView);

        // Creates the shared commander singleton from the application context; getCommander only
        // returns it, so this has to come first.
        RfidManager.createInstance(webView.getContext().getApplicationContext());
        RfidManager asciiCommander = getCommander();
        // The commander is a shared singleton, so responders already attached to it are removed
        // before this plugin adds its own; otherwise duplicate handlers could receive each reply.
        asciiCommander.clearResponders();

        // The debug responder is attached only when the app is built debuggable.
        if ((cordova.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            asciiCommander.addResponder(new DebugLogger());
        }


        listenerHub = new ListenerHub();
        responseHandler = new ResponseHandler();
        // The listener is set before the handler is added as a responder, so no reply can reach a
        // handler that has no listener.
        responseHandler.setResponseListener(responseListener);
        asciiCommander.addResponder(responseHandler);
        asciiCommander.addSynchronousResponder();

        ReaderRegistry.createInstance(cordova.getContext().getApplicationContext());
        // Registry add, update and remove events drive automatic reader selection through
        // updateConnection.
        ReaderRegistry.getInstance().getReaders().getReaderAddedEvent().addObserver(readerAddedListener);
        ReaderRegistry.getInstance().getReaders().getReaderUpdatedEvent().addObserver(readerUpdatedListener);
        ReaderRegistry.getInstance().getReaders().getReaderRemovedEvent().addObserver(readerRemovedListener);
        asciiCommander.getConnectionStateEvent().addObserver(stateListener);

        // All four operations share one listener hub and the same commander; only readOperation
        // also gets a main-looper Handler.
        readOperation = new ReadOperation(listenerHub);
        findTagOperation = new FindTagOperation(listenerHub);
        inventoryOperation = new InventoryOperation(listenerHub);
        alertOperation = new AlertOperation(listenerHub);

        readOperation.setCommander(asciiCommander);
        findTagOperation.setCommander(asciiCommander);
        inventoryOperation.setCommander(asciiCommander);
        alertOperation.setCommander(asciiCommander);
        readOperation.setHandler(new Handler(Looper.getMainLooper()));
    }

    /**
     * Valid only after initialize has called RfidManager.createInstance.
     */
    public RfidManager getCommander() {
        return RfidManager.getInstance();
    }

    public final void onReaderAdded(ReaderEvents source, ReaderDevice device){
        LOG.d(TAG, String.format("Reader added: %s", new ReaderInfo(device)));
        // Any newly seen reader triggers a re-evaluation with auto-connect allowed, so a newly
        // attached USB reader can be picked up and connected.
        updateConnection(true);
    }

    public final void onReaderUpdated(ReaderEvents source, ReaderDevice device){
        LOG.d(TAG, String.format("Reader updated: %s", new ReaderInfo(device)));

        // Clearing lastConnectedReader makes this device eligible for automatic selection again in
        // updateConnection.
        if (device == lastConnectedReader){
            lastConnectedReader = null;
        }
        // If the reader in use is no longer available, the commander is pointed at no reader.
        // Otherwise the selection is re-evaluated, which may connect or switch to a USB reader.
        if (device == connectedReader && !device.isAvailable()){
            connectedReader = null;
            getCommander().setReader(connectedReader);
        } else {
            updateConnection(true);
        }
    }

    public final void onReaderRemoved(ReaderEvents source, ReaderDevice device){
        LOG.d(TAG, String.format("Removed reader: %s", new ReaderInfo(device)));

        if (device == lastConnectedReader) {
            lastConnectedReader = null;
        }
        // Dropping the removed reader here also clears it on the commander; no connection result
        // is sent from this path.
        if (device == connectedReader) {
            connectedReader = null;
            getCommander().setReader(connectedReader);
        }
    }

    public final void onStateChanged(@SuppressWarnings("unused") ReaderEvents source, @SuppressWarnings("unused") String reason) {

        // State is read from the commander rather than from the event payload, which is only
        // logged as the reason.
        ConnectionState connState = getCommander().getConnectionState();

        LOG.d(TAG, "StateObserver - AsciiCommander state changed - isConnected: " + getCommander().isConnected() + "\n\treason: " + reason);
        LOG.d(TAG, String.format("StateObserver - ConnectionState: %s", connState.name()));

        if (connState == ConnectionState.DISCONNECTED) {
            // A DISCONNECTED state is ignored while the reader is still connecting, so the start
            // of a connection attempt is not reported as a disconnect. Otherwise the reader is
            // dropped and the connect listener gets "Reader Disconnected".
            if (null != connectedReader && !connectedReader.isConnecting()) {
                disconnectCurrentReader();
                sendConnectionResult(null);
            }
        } else if (connState == ConnectionState.CONNECTED) {
            // Remembered so updateConnection will not auto-select this same USB reader again after
            // it is later dropped.
            lastConnectedReader = connectedReader;

            if(connectedReader.getActiveTransport() instanceof SerialConnection)
            {
                // Serial transports are switched to 1200000 baud. If changeBaudRate reports
                // failure, the reader has already been disconnected, so connectedReader is cleared
                // and sendConnectionResult below reports a disconnect.
                if(!changeBaudRate(connectedReader, 1200000)) {
                    connectedReader = null;
                }
            }

            sendConnectionResult(connectedReader);
        } else if (connState == ConnectionState.LOST) {
            if (null != connectedReader) {
                LOG.d(TAG, String.format("Reader: %s lost !!!", connectedReader.getDisplayName()));
            }
            // A lost link is treated like a disconnect: the reader is dropped and the connect
            // listener gets an error result.
            disconnectCurrentReader();
            sendConnectionResult(null);
        }
    }

    /**
     * A null reader means disconnected and produces an ERROR result. keepCallback is set even
     * then, so the same connect listener can receive a later connection.
     */
    public final void sendConnectionResult(ReaderDevice reader) {
        PluginResult result;
        if (reader == null) {
            result = new PluginResult(PluginResult.Status.ERROR, "Reader Disconnected");
        } else {
            try {
                result = new PluginResult(PluginResult.Status.OK, new ReaderInfo(reader).toJson());
            } catch (JSONException e) {
                result = new PluginResult(PluginResult.Status.ERROR, e.getMessage());
            }
        }
        // With no connectCallback, for example after disconnectReader has taken it, the result is
        // dropped.
        result.setKeepCallback(true);
        if (connectCallback != null) {
            connectCallback.sendPluginResult(result);
        }
    }

    /**
     * Called from the rationale dialog's OK button; it issues the actual system permission
     * request.
     */
    public final void onRationaleAccepted(int requestCode, DialogInterface dialog, int which) {
        PermissionHelper.requestPermissions(this, requestCode, bluetoothPermissions);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the enable-Bluetooth request is handled here; the callback is cleared in either
        // case so it cannot be answered twice.
        if (requestCode == REQUEST_ENABLE_BT){
            if (resultCode == Activity.RESULT_OK) {
                LOG.d(TAG, "User enabled Bluetooth");
                if (this.enableBluetoothCallback != null) {
                    this.enableBluetoothCallback.success();
                }
            } else {
                LOG.d(TAG, "User did *NOT* enable Bluetooth");
                if (this.enableBluetoothCallback != null) {
                    this.enableBluetoothCallback.error("User did not enable Bluetooth");
                }
            }
            this.enableBluetoothCallback = null;
        }
    }

    @Override
    public void onDestroy() {
        // Only the registry observers are removed here; the commander state observer is handled in
        // onPause and onResume.
        super.onDestroy();

        ReaderRegistry.getInstance().getReaders().getReaderAddedEvent().removeObserver(readerAddedListener);
        ReaderRegistry.getInstance().getReaders().getReaderUpdatedEvent().removeObserver(readerUpdatedListener);
        ReaderRegistry.getInstance().getReaders().getReaderRemovedEvent().removeObserver(readerRemovedListener);
    }

    @Override
    public void onPause(boolean multitasking) {
        super.onPause(multitasking);

        // Pausing disables the running operation and stops state events, so nothing is delivered
        // while the app is in the background.
        if (null != activeOperation){
            activeOperation.setEnabled(false);
        }
        getCommander().getConnectionStateEvent().removeObserver(stateListener);

        // If the registry itself caused the pause (its didCauseOnPause check), the reader is kept
        // connected; otherwise it is disconnected. connectedReader stays set, so onResume can
        // reconnect it.
        if (!ReaderRegistry.getInstance().didCauseOnPause()){
            if (null != connectedReader){
                connectedReader.disconnect();
            }
        }
        ReaderRegistry.getInstance().onPause();

    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // Cordova's older callback name is forwarded to the Android-style method, so both routes
        // share one handler.
        onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Take-once accessor: a second call returns null until a new request stores a callback.
     */
    private CallbackContext takePendingCallback() {
        final CallbackContext permissionCallback = pendingPermissionCallback;
        pendingPermissionCallback = null;
        return permissionCallback;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        final CallbackContext permissionCallback = takePendingCallback();
        // A result with no pending callback is dropped. The warning is skipped for empty result
        // arrays, which Android delivers when a request is cancelled.
        if (null == permissionCallback) {
            if (grantResults.length > 0) {
                LOG.w(TAG, "onRequestPermissionResult received with no pending callback");
            }
            return;
        }

        final Map<String, Boolean> permissionResults = new HashMap<>();
        // Pairs each permission with its grant flag. For example, CONNECT granted and SCAN denied
        // gives {CONNECT=true, SCAN=false}, which handlePermissionResults treats as not granted.
        for (int index = 0; index < permissions.length; index++) {
            permissionResults.put(permissions[index], grantResults[index] == PackageManager.PERMISSION_GRANTED);
        }

        handlePermissionResults(permissionResults, permissionCallback);
    }

    @Override
    public void onResume(boolean multitasking) {
        super.onResume(multitasking);

        // Mirrors onPause: the operation is re-enabled and state events are observed again.
        if (null != activeOperation){
            activeOperation.setEnabled(true);
        }
        getCommander().getConnectionStateEvent().addObserver(stateListener);

        // Captured before the registry's onResume runs. Auto-connect is allowed only when the
        // registry did not cause the pause, so the pause it caused is not followed by a forced
        // reconnect.
        boolean needsBackgroundProcessing = ReaderRegistry.getInstance().didCauseOnPause();
        ReaderRegistry.getInstance().onResume();
        ReaderRegistry.getInstance().updateList();
        updateConnection(!needsBackgroundProcessing);
    }

    /**
     * Chooses the reader to use and starts connecting it. With no reader selected, the first USB
     * reader is taken unless it is lastConnectedReader. A reader already connected over a non-USB
     * transport is replaced by any USB reader. Finally, an unconnected reader whose transport is
     * absent or DISCONNECTED is connected when allowAutoConnect is set.
     */
    public final void updateConnection(boolean allowAutoConnect){
        ReaderRegistry readerRegistry = ReaderRegistry.getInstance();

        ReaderList allReaders = readerRegistry.getReaders();

        ReaderDevice usbReader = null;
        if (!allReaders.getList().isEmpty()) {
            // The first reader in registry order that offers a USB transport wins.
            for (ReaderDevice reader : allReaders.getList()) {
                if (reader.hasTransportOfType(TransportType.USB)) {
                    usbReader = reader;
                    break;
                }
            }
        }

        if (null == connectedReader) {
            // Example: after a USB reader disconnects, connectedReader is null and
            // lastConnectedReader is that reader, so a registry event does not reconnect it
            // automatically.
            if (null != usbReader && usbReader != lastConnectedReader){
                connectedReader = usbReader;
                getCommander().setReader(connectedReader);
            }
        } else {
            ReaderTransport transport = connectedReader.getActiveTransport();

            // With no active transport yet, the current choice is kept even if a USB reader is
            // present.
            if (null != transport && transport.getType() != TransportType.USB) {
                if (null != usbReader){
                    // USB reader attached within session, prefer this...
                    connectedReader.disconnect();

                    connectedReader = usbReader;
                    getCommander().setReader(connectedReader);
                }
            }
        }

        if (null != connectedReader && !connectedReader.isConnected()) {
            // Connecting is started only when no attempt is in progress, meaning the transport is
            // absent or reports DISCONNECTED, and only when the caller allows it.
            if ((null == connectedReader.getActiveTransport() || connectedReader.getActiveTransport().getStatus().getConnectionState() == ConnectionState.DISCONNECTED) && allowAutoConnect) {
                // Readers limited to one transport reconnect over the transport used last time;
                // others let connect() choose, and the log then names the transport it picked.
                if (!connectedReader.allowMultipleTransports() && null != connectedReader.getLastTransport()) {
                    if(connectedReader.connectVia(connectedReader.getLastTransport())){
                        LOG.d(TAG, "Connecting (over last transport) to: " + connectedReader.getDisplayName());
                    } else {
                        LOG.d(TAG, "Unable to start connecting to: " + connectedReader.getDisplayName());
                    }
                } else {
                    if (connectedReader.connect()){
                        LOG.d(TAG, "Connecting to: " + connectedReader.getDisplayName() + " with transport type " + connectedReader.getActiveTransport().getType().name());
                    } else {
                        LOG.d(TAG, "Unable to start connecting to: " + connectedReader.getDisplayName());
                    }
                }
            }
        }
    }

    /**
     * Argument 0 is an optional options object; optJSONObject yields null when it is absent, and
     * ReadOptions receives that null.
     */
    public final void startReadOperation(CallbackContext callbackContext, CordovaArgs args) {
        try {

            JSONObject jsonObject = args.optJSONObject(0);
            ReadOptions options = new ReadOptions(jsonObject);
            LOG.d(TAG, "read options: " + options);
            readOperation.setEnabled(true);
            readOperation.read(options, callbackContext);
            // activeOperation is assigned only after read returns, so a read that throws leaves
            // the previous operation active.
            activeOperation = readOperation;
        } catch (Exception e) {
            LOG.e(TAG, e.getMessage(), e);
            callbackContext.error(e.getMessage());
        }
    }

    public final void startReadWithOptions(CallbackContext callbackContext, CordovaArgs args) {
        try {
            ReadOptions options = new ReadOptions(args.optJSONObject(0));

            LOG.d(TAG, "read options: " + options);
            // Options are stored and the operation is armed to run on the reader's trigger; unlike
            // startReadOperation, activeOperation is set before the start call.
            readOperation.setOptions(options);
            readOperation.setEnabled(true);
            activeOperation = readOperation;
            readOperation.startOnTrigger(callbackContext);
        } catch (Exception e) {
            LOG.e(TAG, e.getMessage(), e);
            callbackContext.error(e.getMessage());
        }
    }

    public final void startInventoryOperation(CallbackContext callbackContext, CordovaArgs args){
        try {

            JSONObject jsonObject = args.optJSONObject(0);
            InventoryOptions options = new InventoryOptions(jsonObject);
            LOG.d(TAG, "inventory options: " + options);
            inventoryOperation.setEnabled(true);
            // Same order as startReadOperation: enable, run, then record the operation as active.
            inventoryOperation.inventory(options, callbackContext);
            activeOperation = inventoryOperation;
        } catch (Exception e) {
            LOG.e(TAG, e.getMessage(), e);
            callbackContext.error(e.getMessage());
        }
    }

    public final void startInventoryWithOptions(CallbackContext callbackContext, CordovaArgs args) {
        try {
            JSONObject jsonObject = args.optJSONObject(0);
            InventoryOptions options = new InventoryOptions(jsonObject);
            LOG.d(TAG, "inventory options: " + options);
            // Trigger-driven inventory: the options are stored and activeOperation is set before
            // arming.
            inventoryOperation.setOptions(options);
            inventoryOperation.setEnabled(true);
            activeOperation = inventoryOperation;
            inventoryOperation.startOnTrigger(callbackContext);
        } catch (Exception e) {
            LOG.e(TAG, e.getMessage(), e);
            callbackContext.error(e.getMessage());
        }
    }

    public final void startAlertOperation(CallbackContext callbackContext, CordovaArgs args) {
        try {
            JSONObject jsonObject = args.optJSONObject(0);
            AlertOptions options = new AlertOptions(jsonObject);
            LOG.d(TAG, "alert options: " + options);
            // Unlike the read and inventory starters, the alert operation is not enabled here
            // before being armed.
            alertOperation.setOptions(options);
            activeOperation = alertOperation;
            alertOperation.startOnTrigger(callbackContext);
        } catch (Exception e) {
            LOG.e(TAG, e.getMessage(), e);
            callbackContext.error(e.getMessage());
        }
    }



    public final void startAlertWithOptions(CallbackContext callbackContext, CordovaArgs args) {
        try {
            JSONObject jsonObject = args.optJSONObject(0);
            AlertOptions options = new AlertOptions(jsonObject);

            LOG.d(TAG, "alert options: " + options);
            // Only configures the alert; activeOperation is left unchanged, so abort and toggle
            // still target the previous operation.
            alertOperation.configure(options, callbackContext);
        } catch (Exception e) {
            LOG.e(TAG, e.getMessage(), e);
            callbackContext.error(e.getMessage());
        }
    }

    public final void setReaderPolling(CallbackContext callbackContext, CordovaArgs args) throws JSONException {
        boolean toggle = args.getBoolean(0);
        // Enables or disables whichever operation was started last; before any operation has
        // started, it replies "not initialized".
        if (null != activeOperation) {
            activeOperation.setEnabled(toggle);
            callbackContext.success();
        } else {
            callbackContext.error("not initialized");
        }
    }

    public final void stopActiveOperation(CallbackContext callbackContext){
        if (null == activeOperation) {
            callbackContext.error("not initialized");
            return;
        }
        // The operation itself answers callbackContext once it has aborted.
        activeOperation.abort(callbackContext);
    }

    public final void connectReaderByName(String readerName, CallbackContext context){
        // The current reader is disconnected even when no reader matches the name. The first
        // exact, case-sensitive name match is used.
        disconnectCurrentReader();
        boolean found = false;
        for (ReaderInfo reader: getReaderList()){
            if(reader.getName().equals(readerName)){
                connectReader(reader, context);
                found = true;
                break;
            }
        }
        if (!found){
            context.error(String.format("Reader with name %s not found", readerName));
        }
    }

    public final void connectReaderById(int readerId, CallbackContext context){
        // The id is an index into a freshly refreshed reader list. With three readers, ids 0 to 2
        // are valid and 3 is reported as not found; negative ids never get here because execute
        // requires readerId > -1.
        disconnectCurrentReader();
        List<ReaderInfo> readers = getReaderList();
        ReaderInfo reader = readerId < readers.size() ? readers.get(readerId) : null;
        if (null != reader){
            connectReader(reader, context);
        } else {
            context.error(String.format(Locale.getDefault(), "Reader with id %d not found", readerId));
        }
    }

    public final boolean disconnectCurrentReader(){
        // Disconnects and forgets connectedReader; the commander keeps its reader reference until
        // the next setReader call. Returns whether there was a reader to drop.
        if (connectedReader != null){
            connectedReader.disconnect();
            connectedReader = null;
            return true;
        }
        return false;
    }

    /**
     * The callback is not answered here. It is stored so that onStateChanged, through
     * sendConnectionResult, can report success or failure once the state changes.
     */
    public final void connectReader(ReaderInfo reader, CallbackContext context) {
        connectCallback = context;
        getCommander().setReader(reader.getReader());

        // Establish new connection
        connectedReader = reader.getReader();

        // Starts the connection with auto-connect allowed; the commander was pointed at the reader
        // first, so state events refer to this reader.
        updateConnection(true);

        LOG.d(TAG, String.format(" %s", getCommander().getReader().getDisplayName()));
    }

    public final void disconnectReader(CallbackContext context) {
        // The callback is stored and then taken back at once, so connectCallback ends up null and
        // later state changes go unreported until the next connect.
        connectCallback = context;
        disconnectCurrentReader();
        takeConnectCallback().success();
    }

    public final CallbackContext takeConnectCallback() {
        final CallbackContext cc = connectCallback;
        connectCallback = null;
        return cc;
    }

    /**
     * Argument 1 becomes the reader name and argument 2 the baud rate. optString and optInt give
     * an empty string and 0 when they are missing.
     */
    public final void registerCustomReader(final CallbackContext callbackContext, CordovaArgs data) {

        String sppDeviceName = data.optString(0);
        String customBrand = data.optString(1);
        final int customProduct = data.optInt(2);

        CustomReader customReader = new CustomReader() {
            @Override
            public ResultSink createSink() {
                // Each sink created for this reader wraps the callbackContext of this request, so
                // results from the commander go to this JavaScript call.
                return new CallbackResultSink(callbackContext);
            }

            @Override
            public void attachSink(ResultSink resultSink) {
            }

            @Override
            public String getName() {
                return customBrand;
            }

            @Override
            public double getBaudRate() {
                return customProduct;
            }
        };

        customReader.attachSink(new CallbackResultSink(callbackContext));
        // Runs on a pool thread; the commander executes the custom reader with the sinks set up
        // above.
        getCommander().executeCommand(customReader);

    }

    public final void readTagList(final CallbackContext callbackContext) {
        try {
            // Both filters are set to TagFilter.DEFAULT before the command runs.
            TransponderListCommand transponderListCommand = TransponderListCommand.create();
            transponderListCommand.setPrimaryFilter(TagFilter.DEFAULT);
            transponderListCommand.setSecondaryFilter(TagFilter.DEFAULT);
            getCommander().executeCommand(transponderListCommand);
            // The messages are read as soon as executeCommand returns. They are sent in both
            // cases; only the status tells success from failure.
            JSONArray tags = new JSONArray(transponderListCommand.getMessages());
            PluginResult result;
            if (transponderListCommand.isSuccessful()) {
                result = new PluginResult(PluginResult.Status.OK, tags);
            } else {
                result = new PluginResult(PluginResult.Status.ERROR, tags);
            }
            callbackContext.sendPluginResult(result);
        } catch (Exception e) {
            LOG.e(TAG, e.getMessage(), e);
            callbackContext.error(e.getMessage());
        }
    }

    public final void findTag(CallbackContext callbackContext, CordovaArgs args) {
        try {

            JSONObject jsonObject = args.optJSONObject(0);
            FindTagOptions options = new FindTagOptions(jsonObject);
            LOG.d(TAG, "find tag options: " + options);
            // Enabled before find runs and recorded as active afterwards, as in
            // startReadOperation.
            findTagOperation.setEnabled(true);
            findTagOperation.find(options, callbackContext);
            activeOperation = findTagOperation;
        } catch (Exception e) {
            LOG.e(TAG, e.getMessage(), e);
            callbackContext.error(e.getMessage());
        }

    }

    public final void openBluetoothSettings(CallbackContext callbackContext) {

        try {
            // Success means only that the system Bluetooth settings screen was launched, not that
            // a reader was paired.
            Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
            cordova.getContext().startActivity(intent);
            callbackContext.success();
        } catch (Exception e) {
            callbackContext.error(e.getMessage());
        }
    }

    public final List<ReaderInfo> getReaderList() {
        // Each call refreshes the registry, so the ReaderInfo indices that connectReaderById
        // relies on reflect the list at that moment.
        ReaderRegistry.getInstance().updateList();
        ArrayList<ReaderInfo> result = new ArrayList<>();

        ReaderRegistry
                .getInstance()
                .getReaders()
                .getList()
                .forEach(reader -> addReaderWrapper(result, reader));
        return result;
    }

    /**
     * Static helper used by the forEach in getReaderList to wrap each device.
     */
    public static void addReaderWrapper(ArrayList<ReaderInfo> list, ReaderDevice device) {
        list.add(new ReaderInfo(device));
    }

    public final void listDevices(CallbackContext callbackContext) throws JSONException {
        JSONArray results = new JSONArray();
        // A reader whose toJson throws is logged and skipped rather than failing the whole list.
        for (ReaderInfo info: getReaderList()) {
            try{
                results.put(info.toJson());
            } catch (Exception e){
                LOG.d(TAG, e.getMessage());
            }
        }
        // getReaderList is called again here, refreshing the registry, so the count compared is a
        // fresh snapshot; a mismatch is only logged.
        if (getReaderList().size() != results.length()){
            LOG.w(TAG, String.format(Locale.getDefault(), "Device list size mismatch: input %d != output %d", getReaderList().size(), results.length()));
        }
        LOG.d(TAG, "Device list: " + results);
        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, results));

    }

    /**
     * An empty map counts as not granted. After a grant the registry is refreshed so readers that
     * are now visible get listed.
     */
    public final void handlePermissionResults(final Map<String, Boolean> permissionResults, final CallbackContext permissionCallback) {
        // Starts true only for a non-empty map, and any single false flips it. For example,
        // {CONNECT=true, SCAN=false} gives false, and {} gives false.
        boolean allGranted = !permissionResults.isEmpty();
        for (boolean granted : permissionResults.values()) {
            allGranted &= granted;
        }

        if (allGranted) {
            ReaderRegistry.getInstance().updateList();

            permissionCallback.success();
        } else {
            permissionCallback.error("Missing Permissions");
        }
    }

    public final boolean hasAllPermissions() {
        // Returns false at the first permission not granted; all must be held.
        for (String p : bluetoothPermissions) {
            if (ContextCompat.checkSelfPermission(cordova.getContext(), p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Static so it can serve as a method reference for the dialog's dismiss listener; it only
     * logs.
     */
    public static void logDialogDismissed(DialogInterface dialogInterface) {
        LOG.d(TAG, "dismissing dialog");
    }

    public void showPermissionRationale(int requestCode) {
        // The rationale applies only to the runtime permissions of API S and later.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.S) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(cordova.getContext());
        // The message text is looked up by resource name through ResourceUtil.
        builder.setMessage(ResourceUtil.getString(cordova.getContext(),"bluetooth_permission_rationale"))
                .setTitle("Allow Bluetooth?");
        // Not cancelable and with only an OK button, so the dialog closes only through OK, which
        // goes on to request permissions.
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
            onRationaleAccepted(requestCode, dialogInterface, i);
        });

        builder.setOnDismissListener(RfidAsciiProtocol::logDialogDismissed);

        AlertDialog dialog = builder.create();

        dialog.show();
    }


    @Override
    public void requestPermissions(int requestCode) {
        PermissionHelper.requestPermissions(this, requestCode, bluetoothPermissions);
    }


    public final void deliverTransponders(List<Transponder> transponders){
        // Batches are forwarded only when a listener is registered and the list is non-null;
        // otherwise both values are logged.
        if (null != tagsFoundCallback && null != transponders) {
            LOG.d(TAG, String.format(Locale.getDefault(), "%d transponders found.\n%s", transponders.size(), transponders));
            // JSON conversion and sending run on a pool thread instead of the thread that
            // delivered the reply.
            cordova.getThreadPool().execute(() -> sendTagsToListener(transponders));
        } else {
            LOG.d(TAG, String.format(Locale.getDefault(), "listener: %s, transponders: %s", tagsFoundCallback, transponders));
        }
    }

    public final void sendTagsToListener(List<Transponder> transponders) {
        JSONArray data = new JSONArray();
        for (Transponder transponder : transponders) {
            // A transponder that fails to serialise is logged and left out of the batch.
            try {
                data.put(transponder.toJson());
            } catch (JSONException e) {
                LOG.e(TAG, e.getMessage(), e);
            }
        }
        PluginResult result = new PluginResult(PluginResult.Status.OK, data);
        result.setKeepCallback(true);
        // Read once into a local, because removeTagsFoundListener may clear the field while this
        // runs on a pool thread.
        final CallbackContext listener = tagsFoundCallback;
        if (null != listener) {
            listener.sendPluginResult(result);
        }
    }

    /**
     * Returns false only when the reader accepted the new rate but the host serial link could not
     * follow, after disconnecting the reader. A null reader, an unsupported rate, an exception, a
     * non-USB transport or a firmware version not starting with "3" all return true with the speed
     * left as it was.
     */
    public final boolean changeBaudRate(ReaderDevice reader, int baudRate){
        if (null != reader) {
            SerialConnection conn = (SerialConnection)reader.getActiveTransport();

            if(conn.getType() == TransportType.USB
                    && reader.getDeviceProperties().getVersionInformation().getFirmwareVersion().startsWith("3")) {  //check if EPOP-LOQ is connected
                try {
                    LOG.d(TAG, "Changing comm speed...");

                    // The reader is told first, over the link at its current speed. Only after it
                    // confirms is the host side switched, so the command is never sent at a speed
                    // the reader is not using.
                    BaudRateCommand baudRateCommand = BaudRateCommand.create();
                    baudRateCommand.setBaudRate(baudRate);
                    getCommander().executeCommand(baudRateCommand);

                    if (baudRateCommand.isSuccessful()) {
                        if (conn.setBaudRate(baudRate)) {
                            LOG.d(TAG, String.format("Baud rate: " + baudRate));
                        } else {
                            // At this point the reader has moved to the new rate but the host has
                            // not, so the link cannot carry commands; the reader is disconnected
                            // and the caller clears its reference.
                            reader.disconnect();
                            LOG.d(TAG, "!!! Unable to change Baud rate - disconnecting... !!!");
                            LOG.d(TAG, "!!! Physically disconnect the ePop-Loq device. !!!");
                            return false;
                        }
                    } else {
                        // A rejected command leaves both sides at the old rate, so the connection
                        // stays usable and true is returned.
                        LOG.d(TAG, String.format(Locale.getDefault(), "!!! Unsupported Baud rate (%d) !!!", baudRate));
                    }
                } catch (Exception ex){
                    // Unable to change baud rate - ignore
                    LOG.d(TAG, "!!! Unsupported Baud rate - ignoring... !!!");
                }
            }
        }
        return true;
    }
}
