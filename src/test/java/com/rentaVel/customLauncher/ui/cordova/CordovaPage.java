package com.rentaVel.customLauncher.ui.cordova;

import static com.rentaVel.customLauncher.AppHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.rentaVel.customLauncher.AppHost;
import com.rentaVel.customLauncher.ui.app.MainScreen;

import org.apache.cordova.ExposedJsApi;
import org.json.JSONArray;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;

/**
 * A business app's page as the Cordova plugins meet it, in the app's CustomCordovaActivity. The
 * page does cordova.js's part of the bridge: the prompt handshake that gives it the bridge secret,
 * calls on the web view's _cordovaNative interface, which a web view makes on its JavaBridge
 * thread, and decoding the plugin results that the bridge hands back. Permission answers and
 * activity results reach Cordova through the activity, as Android delivers them.
 */
public class CordovaPage {

    /**
     * One plugin result as cordova.js reads it: for the success or the error callback, whether the
     * callback stays open, the PluginResult status and the payload (String, Number, Boolean,
     * JSONObject, JSONArray or null).
     */
    public static class Result {
        public final boolean ok;
        public final boolean keep;
        public final int status;
        public final Object payload;

        Result(boolean ok, boolean keep, int status, Object payload) {
            this.ok = ok;
            this.keep = keep;
            this.status = status;
            this.payload = payload;
        }

        @Override
        public String toString() {
            return (ok ? "ok " : "error ") + payload + (keep ? " (kept)" : "");
        }
    }

    public final CustomCordovaActivity activity;
    public final WebView web;
    private final ExposedJsApi bridge;
    private final int secret;
    private final Map<String, List<Result>> results = new ConcurrentHashMap<>();
    private int nextCallbackId;

    /**
     * The user signs in, installs the sample app Notes from the browse list and runs it from the
     * installed list.
     */
    public static CordovaPage start(AppHost host) {
        return new MainScreen(host).install("Notes").run("Notes");
    }

    /**
     * The page that the activity loads; it opens the bridge once loaded.
     */
    public CordovaPage(CustomCordovaActivity activity) {
        this.activity = activity;
        web = find(activity.getWindow().getDecorView());
        AppHost.await("page loaded", () -> shadowOf(web).getLastLoadedUrl() != null);
        // cordova.js opens the bridge with a prompt; bridge mode 0 leaves the results queued until
        // the page polls for them.
        JsPromptResult prompt = new JsPromptResult(result -> { });
        shadowOf(web).getWebChromeClient().onJsPrompt(web, shadowOf(web).getLastLoadedUrl(), "", "gap_init:0", prompt);
        secret = Integer.parseInt(prompt.getStringResult());
        bridge = (ExposedJsApi) shadowOf(web).getJavascriptInterface("_cordovaNative");
    }

    private static WebView find(View view) {
        if (view instanceof WebView) return (WebView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /**
     * cordova.exec(success, error, service, action, args); returns the call's callback id.
     */
    public String exec(String service, String action, Object... args) {
        String callbackId = service + (++nextCallbackId);
        String json = new JSONArray(Arrays.asList(args)).toString();
        try {
            decode(onJavaBridge(() -> bridge.exec(secret, service, action, callbackId, json)));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return callbackId;
    }

    /**
     * The results the callback has got so far.
     */
    public List<Result> results(String callbackId) {
        try {
            for (String messages; (messages = onJavaBridge(() -> bridge.retrieveJsMessages(secret, false))) != null && !messages.isEmpty(); ) {
                decode(messages);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return new ArrayList<>(results.getOrDefault(callbackId, List.of()));
    }

    /**
     * Waits for the callback's n-th result and returns it.
     */
    public Result await(String callbackId, int n) {
        AppHost.await(n + " results for " + callbackId + " (got " + results.get(callbackId) + ")",
                () -> results(callbackId).size() >= n);
        return results(callbackId).get(n - 1);
    }

    /**
     * A call of the page on the _cordovaNative interface, which the web view makes on its
     * JavaBridge thread; then the main thread runs what the call handed it.
     */
    private static String onJavaBridge(Callable<String> call) throws Exception {
        FutureTask<String> task = new FutureTask<>(call);
        Thread javaBridge = new Thread(task, "JavaBridge");
        javaBridge.start();
        javaBridge.join();
        idle();
        return task.get();
    }

    /**
     * The user answers the system's permission dialog that a plugin opened.
     */
    public void answerPermissions(boolean grant) {
        Intent dialog = shadowOf(activity).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, dialog.getAction());
        String[] names = dialog.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] answers = new int[names.length];
        Arrays.fill(answers, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) shadowOf(activity.getApplication()).grantPermissions(names);
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, answers));
    }

    /**
     * The activity that a plugin started for a result ends with that result code; returns the
     * intent it was started with.
     */
    public Intent answerActivity(int resultCode) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no activity started", started);
        shadowOf(activity).receiveResult(started, resultCode, null);
        return started;
    }

    /**
     * Decodes what the bridge hands to cordova.js: "length message" entries, each plugin result
     * being (S|F)(keep)(status) callbackId payload; a trailing "*" says that more are queued.
     */
    private void decode(String encoded) throws Exception {
        int at = 0;
        while (encoded != null && at < encoded.length() && encoded.charAt(at) != '*') {
            int space = encoded.indexOf(' ', at);
            int end = space + 1 + Integer.parseInt(encoded.substring(at, space));
            String message = encoded.substring(space + 1, end);
            at = end;
            if (message.charAt(0) == 'J') continue;
            int first = message.indexOf(' ');
            int second = message.indexOf(' ', first + 1);
            String text = message.substring(second + 1);
            Object payload = switch (text.isEmpty() ? 'N' : text.charAt(0)) {
                case 's' -> text.substring(1);
                case 'n' -> new JSONTokener(text.substring(1)).nextValue();
                case 'T' -> true;
                case 'F' -> false;
                case 'N' -> null;
                default -> new JSONTokener(text).nextValue();
            };
            results.computeIfAbsent(message.substring(first + 1, second), id -> new CopyOnWriteArrayList<>())
                    .add(new Result(message.charAt(0) == 'S', message.charAt(1) == '1',
                            Integer.parseInt(message.substring(2, first)), payload));
        }
    }
}
