/*
 * Each ResultSink call becomes one PluginResult sent through the wrapped callback. All calls go
 * through send, which sets the keep-callback flag first. progress passes true and leaves the
 * page's callback open. success and the array error pass false and end it.
 */
package unnamed;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A ResultSink on a Cordova callback: OK and ERROR results, with keep-callback set for results
 * that leave the callback open.
 */
public class CallbackResultSink implements ResultSink {

    private final CallbackContext callbackContext;

    public CallbackResultSink(CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
    }

    @Override
    public void progress(JSONArray data) {
        send(new PluginResult(PluginResult.Status.OK, data), true);
    }

    @Override
    public void success(JSONArray data) {
        send(new PluginResult(PluginResult.Status.OK, data), false);
    }

    @Override
    public void error(JSONArray data) {
        send(new PluginResult(PluginResult.Status.ERROR, data), false);
    }

    @Override
    public void error(JSONObject error, boolean keepOpen) {
        // Only this error lets the caller choose whether the callback stays open or ends.
        send(new PluginResult(PluginResult.Status.ERROR, error), keepOpen);
    }

    private void send(PluginResult result, boolean keepOpen) {
        result.setKeepCallback(keepOpen);
        callbackContext.sendPluginResult(result);
    }
}
