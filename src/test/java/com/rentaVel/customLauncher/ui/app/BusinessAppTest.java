/*
 * Exercises installed business apps inside CustomCordovaActivity. It checks the page URL loaded,
 * the scripts injected into the web view, the files the web view client serves, dialogs, replies
 * from the base Cordova plugin, and uploads of console logs. The RecordingWebView shadow,
 * installed through @Config, keeps each evaluated script for scripts() to read, while served()
 * asks the app's web view client for a file as the page would. Apps are installed and started
 * through MainScreen and CordovaPage. The log tests share runWithJsLogs, console and
 * awaitServerLogs: they store the log settings, feed console messages into the chrome client, then
 * poll the server's log folder.
 */
package com.rentaVel.customLauncher.ui.app;

import static com.rentaVel.customLauncher.AppHost.await;
import static com.rentaVel.customLauncher.AppHost.idle;
import static com.rentaVel.customLauncher.AppHost.idleFor;
import static com.rentaVel.customLauncher.AppHost.pressDialogButton;
import static com.rentaVel.customLauncher.AppHost.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rentaVel.customLauncher.AppHost;
import com.rentaVel.customLauncher.data.model.UserSession;
import com.rentaVel.customLauncher.ui.authentication.sessionUpdate.fragments.SessionUpdateCredentialFragment;
import com.rentaVel.customLauncher.ui.cordova.CordovaPage;
import com.rentaVel.customLauncher.ui.cordova.CustomCordovaActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Installed business apps running in the Cordova web view. Robolectric's web view runs no
 * JavaScript: the tests read what the app hands the web view and play the page's part of
 * Cordova's bridge and the web view's console.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BusinessAppTest.RecordingWebView.class)
public class BusinessAppTest {

    @Rule
    public final AppHost host = new AppHost();

    /**
     * Robolectric's web view, which also keeps every script the app hands it.
     */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Synchronized, so additions and the copy taken in scripts() do not race if scripts are
         * evaluated on another thread.
         */
        final List<String> scripts = Collections.synchronizedList(new ArrayList<>());

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            // Passes the call on, so Robolectric's own handling of the script is kept.
            super.evaluateJavascript(script, callback);
        }
    }

    private File installed(String path) {
        return new File(host.app().getFilesDir(), path);
    }

    private static List<String> scripts(WebView web) {
        // Returns a copy, so callers can stream over it while new scripts keep arriving; each poll
        // inside await takes a fresh copy.
        return new ArrayList<>(((RecordingWebView) Shadow.extract(web)).scripts);
    }

    /**
     * What the app's web view client answers when the page asks for the file.
     */
    private static String served(WebView web, File file) throws IOException {
        Uri url = Uri.fromFile(file);
        WebResourceResponse response = shadowOf(web).getWebViewClient().shouldInterceptRequest(web, new WebResourceRequest() {
            public Uri getUrl() { return url; }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        });
        // null means the client did not intercept the request, so the web view would read the file
        // itself; otherwise the body is decoded as UTF-8.
        return response == null ? null : new String(response.getData().readAllBytes(), StandardCharsets.UTF_8);
    }

    private String serverFile(String path) throws IOException {
        return new String(Files.readAllBytes(new File(host.serverData(), path).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void anInstalledAppRunsItsPageWithItsParametersTheServerConfigAndTheToken() throws Exception {
        new MainScreen(host).install("Notes");
        host.openLink(Uri.parse("simplifierclient://appDirect/Notes?view=today"));
        // An appDirect link first shows a countdown dialog; idling 3.5 s of clock time lets it run
        // out and start the app.
        await("countdown", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        idleFor(3500);
        CustomCordovaActivity app = host.launch(CustomCordovaActivity.class, host.awaitStartedActivity());
        WebView web = new CordovaPage(app).web;

        // The query from the link is appended to the file URL of the app's index page.
        assertEquals(Uri.fromFile(installed("apps/Notes/index.html")) + "?view=today", shadowOf(web).getLastLoadedUrl());
        String token = host.manager().getToken();
        String windowName = scripts(web).stream().filter(script -> script.contains("window.name = ")).findFirst().get();
        // The config JSON is cut out of the window.name script: "JSON.stringify(" has 15
        // characters, so +15 starts right after it, and the cut ends at the last ");return".
        JsonObject config = JsonParser.parseString(windowName.substring(windowName.indexOf("JSON.stringify(") + 15, windowName.lastIndexOf(");return"))).getAsJsonObject();
        assertEquals(host.serverUrl(), config.get("server").getAsString());
        assertEquals("anna", config.get("user").getAsString());
        assertEquals(token, config.get("simplifierToken").getAsString());
        assertEquals("6", config.getAsJsonObject("serverConfig").get("versionMajor").getAsString());
        assertTrue(scripts(web).contains("Simplifier._updateToken(\"" + token + "\")"));
        host.manager().forceAppListUpdate();
        // The pattern 3\d{3} accepts a four-digit number from 3000 to 3999 handed to the page
        // after the forced list update.
        await("lifetime handed on", () -> scripts(web).stream().anyMatch(script -> script.matches("Simplifier._updateRemainingTokenLifetime\\(3\\d{3}\\)")));
        // A plain app's files are read by the web view itself.
        assertNull(served(web, installed("apps/Notes/index.html")));

        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        // Back asks before closing; confirming finishes the activity.
        assertEquals("Close the app?", ((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(app.isFinishing());
    }

    @Test
    public void anAppDirectLinkWhileAnAppRunsAsksBeforeSwitching() {
        CustomCordovaActivity app = CordovaPage.start(host).activity;
        host.openLink(Uri.parse("simplifierclient://appDirect/Board"));
        // Picks the "Switch app" dialog from all shown dialogs by its title, instead of taking the
        // latest dialog.
        AlertDialog ask = (AlertDialog) ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog.isShowing()
                && ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString().equals("Switch app")).findFirst().get();
        assertEquals("Close Notes and open Board?", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(app.isFinishing());
    }

    @Test
    public void aSecureAppIsServedFromTheVirtualFileSystemButNoFileOutsideItsFolders() throws Exception {
        MainScreen main = new MainScreen(host);
        host.manager().enableVfs(true, host.manager().getUserSession());
        AppHost.awaitValue(host.manager().isVfsEnabled(), true);
        WebView web = main.install("Notes", "Board").run("Notes").web;

        // In secure mode the client serves the app's own files and its modules from the virtual
        // file system, with the server's exact content.
        assertEquals(serverFile("apps/Notes/index.html"), served(web, installed("apps/Notes/index.html")));
        assertEquals(serverFile("modules/Forms/forms.js"), served(web, installed("modules/Forms/forms.js")));
        assertTrue(new info.guardianproject.iocipher.File(installed("apps/Board/index.html").getPath()).exists());
        // Board's page exists in the virtual file system, but the client will not serve it to
        // Notes, because it lies outside Notes' folders.
        assertNull(served(web, installed("apps/Board/index.html")));
    }

    @Test
    public void aStartWithoutItsExtrasShowsTheStartFailureAndFinishes() {
        new MainScreen(host);
        // An intent without the launch extras cannot start an app.
        CustomCordovaActivity app = host.launch(CustomCordovaActivity.class, new Intent(host.app(), CustomCordovaActivity.class));
        assertEquals("The app could not be started.", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(app.isFinishing());
    }

    @Test
    public void theBasePluginSetsTheTokenLifetimeRenewsTheSessionAndExitsTheApp() {
        CordovaPage page = CordovaPage.start(host);
        // The argument 120 is read as seconds: the check below expects the invalid date to be now
        // plus 120_000 ms, within 2000 ms.
        assertEquals("OK", page.await(page.exec("SimplifierBasePlugin", "updateTokenRemainingTime", 120), 1).payload);
        await("lifetime set", () -> host.manager().getTokenInvalidDate().getValue() != null
                && Math.abs(host.manager().getTokenInvalidDate().getValue().getMillis() - org.joda.time.DateTimeUtils.currentTimeMillis() - 120_000) < 2000);

        String previous = host.manager().getToken();
        // The updateSession reply is awaited only after the new login, because the plugin answers
        // it with the renewed token.
        String session = page.exec("SimplifierBasePlugin", "updateSession");
        await("expired", () -> host.manager().getLoginState().getValue() == UserSession.LoginState.LOGIN_EXPIRED);
        // The expired login brings up the credential form, which is filled and submitted as a user
        // would.
        View form = AppHost.fragment(host.follow(), SessionUpdateCredentialFragment.class).requireView();
        ((EditText) view(form, "password")).setText("anna-pass");
        view(form, "login").performClick();
        await("new token", () -> !previous.equals(host.manager().getToken()));
        assertEquals(host.manager().getToken(), page.await(session, 1).payload);

        assertTrue(page.await(page.exec("SimplifierBasePlugin", "exitApp"), 1).ok);
        // exitApp only finishes the activity; destroyFinished is needed before it counts as
        // destroyed.
        host.destroyFinished();
        assertTrue(page.activity.isDestroyed());
    }

    /**
     * Turns the JS log settings on as the settings screen stores them, then runs Notes.
     */
    private CordovaPage runWithJsLogs(boolean show, int intervalMinutes, String level) {
        MainScreen main = new MainScreen(host).install("Notes");
        UserSession user = host.manager().getUserSession();
        // The settings are stored for the current user session; the last one is awaited, so the
        // app runs with all of them in effect.
        host.manager().enableShowJSLogs(show, user);
        host.manager().setSendJSLogsInterval(intervalMinutes, user);
        host.manager().setSendJSLogsLevel(level, user);
        host.manager().enableSendJSLogs(true, user);
        AppHost.awaitValue(host.manager().isSendJSLogsEnabled(), true);
        return main.run("Notes");
    }

    /**
     * The page writes to its console, which the web view reports to its chrome client.
     */
    private static void console(WebView web, ConsoleMessage.MessageLevel level, String message, int line) {
        // Reports the message straight to the chrome client, with the page's last URL as its
        // source; idle then runs the work it posted.
        shadowOf(web).getWebChromeClient().onConsoleMessage(new ConsoleMessage(message, shadowOf(web).getLastLoadedUrl(), line, level));
        idle();
    }

    /**
     * Waits until the server has kept these messages, in any order of arrival, each once.
     */
    private void awaitServerLogs(String... expected) {
        // Both lists are sorted and compared whole, so arrival order does not matter but a missing
        // or repeated message fails.
        List<String> wanted = Arrays.stream(expected).sorted().collect(Collectors.toList());
        await("logs " + wanted + " on the server", () -> {
            List<String> logs = new ArrayList<>();
            File[] files = new File(host.serverData(), "logs/WebView").listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                try {
                    JsonObject sent = JsonParser.parseString(new String(Files.readAllBytes(files[i].toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
                    JsonObject detail = sent.getAsJsonArray("details").get(0).getAsJsonObject();
                    // A wrong business app fails the test at once instead of being retried, since
                    // AssertionError is not caught below.
                    assertEquals("Notes", detail.get("businessApp").getAsString());
                    for (JsonElement log : detail.getAsJsonArray("logs")) {
                        logs.add(log.getAsJsonObject().get("level").getAsString() + " " + log.getAsJsonObject().get("log").getAsString());
                    }
                } catch (IOException | IllegalStateException e) {
                    return false; // still being written
                }
            }
            Collections.sort(logs);
            return logs.equals(wanted);
        });
    }

    @Test
    public void consoleMessagesFillTheLogPanelAndGoToTheServerEveryInterval() {
        WebView web = runWithJsLogs(true, 5, "info_js_log_level").web;
        console(web, ConsoleMessage.MessageLevel.LOG, "note saved", 12);
        console(web, ConsoleMessage.MessageLevel.ERROR, "sync failed", 40);

        RecyclerView panel = view(web.getRootView(), "logListView");
        // Measuring and laying out the panel makes the RecyclerView create its rows; without this,
        // findViewHolderForAdapterPosition finds none.
        panel.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        panel.layout(0, 0, 1080, panel.getMeasuredHeight());
        assertEquals(2, panel.getAdapter().getItemCount());
        View row = panel.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("note saved", ((TextView) view(row, "logMsg")).getText().toString());
        row.performClick();
        idle();
        View detail = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("LOG", ((TextView) view(detail, "logLevel")).getText().toString());
        // The detail dialog shows the source relative to the files folder, not as the full file
        // URL.
        assertEquals("apps/Notes/index.html", ((TextView) view(detail, "logSource")).getText().toString());
        assertEquals("12", ((TextView) view(detail, "logLine")).getText().toString());

        idleFor(4 * 60_000);
        // After 4 of the 5 minutes nothing is sent: list() is null while the log folder does not
        // yet exist.
        assertNull(new File(host.serverData(), "logs/WebView").list());
        idleFor(60_000);
        awaitServerLogs("LOG note saved", "ERROR sync failed");
    }

    @Test
    public void onlyMessagesAtOrAboveTheChosenLevelAreSent() {
        // Interval 0 and no clock advance, so the messages go out without waiting; the warning
        // level drops the LOG message.
        WebView web = runWithJsLogs(false, 0, "warning_js_log_level").web;
        console(web, ConsoleMessage.MessageLevel.LOG, "note saved", 12);
        console(web, ConsoleMessage.MessageLevel.WARNING, "slow sync", 30);
        console(web, ConsoleMessage.MessageLevel.ERROR, "sync failed", 40);
        awaitServerLogs("WARNING slow sync", "ERROR sync failed");
    }

    @Test
    public void messagesStillPendingWhenTheAppClosesAreSent() {
        // With a 5-minute interval and no clock advance, only closing the app can send the pending
        // message.
        CordovaPage page = runWithJsLogs(false, 5, "error_js_log_level");
        console(page.web, ConsoleMessage.MessageLevel.ERROR, "sync failed", 40);
        page.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The send is expected to happen once the finished activity is destroyed.
        host.destroyFinished();
        awaitServerLogs("ERROR sync failed");
    }
}
