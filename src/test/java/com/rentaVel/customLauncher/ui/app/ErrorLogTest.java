/*
 * Robolectric tests that drive the send-error-log dialog from end to end. The dialog is opened
 * from the settings tab or from the login screen's error message, filled in by send(), and
 * dispatched to the test server, to a document chosen in a picker, or to a mail chooser. Each test
 * then checks where the text ends up: in the server's log directory, in the written file, or in
 * the shared intent and its attachment stream. The AppHost rule supplies the app, the server and
 * the wait helpers, and fromSettings keeps the MainScreen it builds in the main field.
 * startedActivity drains the queue of started activities to find the one with the wanted action.
 */
package com.rentaVel.customLauncher.ui.app;

import static com.rentaVel.customLauncher.AppHost.await;
import static com.rentaVel.customLauncher.AppHost.idle;
import static com.rentaVel.customLauncher.AppHost.pressDialogButton;
import static com.rentaVel.customLauncher.AppHost.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.rentaVel.customLauncher.AppHost;
import com.rentaVel.customLauncher.ui.app.fragments.SettingsFragment;
import com.rentaVel.customLauncher.ui.authentication.fragments.CredentialFragment;
import com.rentaVel.customLauncher.utils.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import timber.log.Timber;

@RunWith(RobolectricTestRunner.class)
public class ErrorLogTest {

    /**
     * Spinner positions as passed to setSelection, for the list shown after a login. Before a
     * login the list has only two entries, and the test there uses only position 0.
     */
    private static final int EXPORT_TO_FILE = 0;
    private static final int EXPORT_TO_SERVER = 1;
    private static final int EXPORT_TO_MAIL = 2;

    @Rule
    public final AppHost host = new AppHost();

    private MainScreen main;

    /**
     * Logs in through a new MainScreen and taps the settings entry that opens the dialog. idle()
     * lets the main looper attach the dialog fragment before its view is looked up by tag.
     */
    private View fromSettings() {
        main = new MainScreen(host);
        SettingsFragment settings = main.tab(SettingsFragment.class);
        settings.findPreference("sendReportLog").performClick();
        idle();
        return dialog(main.activity, "SendErrorLogFragment");
    }

    /**
     * requireView throws if the fragment has no view yet. An unknown tag gives null, so
     * requireView fails with a NullPointerException.
     */
    private static View dialog(AppCompatActivity screen, String tag) {
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
        return dialog.requireView();
    }

    /**
     * Describes the fault, accepts the policy and sends the log the chosen way.
     */
    private static void send(View dialog, int method) {
        ((TextView) view(dialog, "userDescription")).setText("The list stays empty");
        ((CheckBox) view(dialog, "acceptPolicy")).setChecked(true);
        ((Spinner) view(dialog, "report_method_spinner")).setSelection(method);
        // The button only reacts once a description is written and the policy is accepted, as the
        // first test shows. idle() lets the work started by the click run before the caller checks
        // its results.
        view(dialog, "report_type_btn").performClick();
        idle();
    }

    /**
     * The next screen that the app asks for with this action, past the permission requests.
     */
    private static Intent startedActivity(String action) {
        // The lambda can't assign a local variable, so the matching intent is held in an
        // AtomicReference.
        AtomicReference<Intent> found = new AtomicReference<>();
        await(action, () -> {
            // Every queued start is consumed: a later match replaces an earlier one, and other
            // starts, such as permission requests, are dropped from the queue.
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (action.equals(next.getAction())) found.set(next);
            }
            // Returning false makes await try again, so a start that is queued later is still
            // seen.
            return found.get() != null;
        });
        return found.get();
    }

    @Test
    public void theSendButtonStaysOffUntilADescriptionIsWrittenAndThePolicyAccepted() {
        View dialog = fromSettings();
        TextView description = view(dialog, "userDescription");
        CheckBox policy = view(dialog, "acceptPolicy");
        View send = view(dialog, "report_type_btn");
        // Worked sequence: no text and no check gives off; text alone gives off; text and check
        // give on; clearing the text gives off; text back with the check cleared gives off. Both
        // conditions are therefore checked on each change, not only the one that changed last.
        assertFalse(send.isEnabled());
        description.setText("The list stays empty");
        assertFalse(send.isEnabled());
        policy.setChecked(true);
        assertTrue(send.isEnabled());
        description.setText("");
        assertFalse(send.isEnabled());
        description.setText("again");
        policy.setChecked(false);
        assertFalse(send.isEnabled());
    }

    @Test
    public void anErrorLogIsSentToTheServer() throws Exception {
        View dialog = fromSettings();
        // Logged before sending, so the line is part of the client log that the dialog sends.
        Timber.e("the fault to report");
        send(dialog, EXPORT_TO_SERVER);
        // The server keeps each received log as one file in this directory. Waiting for exactly
        // one file makes listFiles()[0] the upload made here.
        File logs = new File(host.serverData(), "logs/MobileClient");
        await("log kept by the server", () -> logs.list() != null && logs.list().length == 1);
        String log = new String(Files.readAllBytes(logs.listFiles()[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("The list stays empty"));
        assertTrue(log, log.contains("the fault to report"));
        // The toast is compared with the string localized from the app's resources, so the check
        // holds in any locale.
        await("sent", () -> R.localize(host.app(), "sent_logs").equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anErrorLogFromTheLoginScreenIsExportedToTheChosenFile() throws Exception {
        // The wrong password makes the server refuse the login, which shows the error message that
        // leads to the dialog.
        View form = AppHost.fragment(host.startFromLauncher(), CredentialFragment.class).requireView();
        ((TextView) view(form, "serverurl")).setText(host.serverUrl());
        ((TextView) view(form, "username")).setText("anna");
        ((TextView) view(form, "password")).setText("wrong");
        await("login enabled", () -> view(form, "login").isEnabled());
        view(form, "login").performClick();
        await("error shown", () -> view(form, "errorMessageView").getVisibility() == View.VISIBLE);
        view(form, "errorMessageView").performClick();
        idle();
        // Confirms the dialog opened by the error message, which then shows the send-error-log
        // fragment tagged with its full class name.
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The login form's context is its activity, and that activity owns the dialog fragment.
        AppCompatActivity login = (AppCompatActivity) view(form, "login").getContext();
        View dialog = dialog(login, "com.rentaVel.customLauncher.ui.app.fragments.SendErrorLogFragment");
        // Before a login there is no server to send to: only the file and mail remain.
        assertEquals(2, ((Spinner) view(dialog, "report_method_spinner")).getAdapter().getCount());
        send(dialog, EXPORT_TO_FILE);

        // The document picker: the user names a file, and its provider takes what is written.
        Intent picker = startedActivity(Intent.ACTION_CREATE_DOCUMENT);
        // The document the picker is made to return. The shadow content resolver is given a stream
        // to a temp file for this Uri, so whatever the app writes through it lands in that file.
        Uri chosen = Uri.parse("content://com.android.externalstorage.documents/document/primary%3AMobileSimplifier.log");
        File file = File.createTempFile("exported", ".log");
        shadowOf(host.app().getContentResolver()).registerOutputStream(chosen, new FileOutputStream(file));
        // Hands the picker's result back to the login activity, as if the user had named the
        // document.
        shadowOf(login).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(chosen));
        await("exported", () -> R.localize(host.app(), "export_file_success").equals(ShadowToast.getTextOfLatestToast()));
        String exported = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(exported, exported.contains("The list stays empty"));
        assertTrue(exported, exported.contains("------ Client Logs ------"));
        // The refused login leaves this line in the client log, which shows that the exported file
        // carries the log and not only the description.
        assertTrue(exported, exported.contains("genToken/ with code 401"));
    }

    @Test
    public void anErrorLogIsSharedByMailThroughTheLogFileProvider() throws Exception {
        View dialog = fromSettings();
        Timber.e("the fault to report");
        send(dialog, EXPORT_TO_MAIL);
        // The app starts a chooser; the actual mail intent travels as the chooser's EXTRA_INTENT.
        Intent mail = startedActivity(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("The list stays empty"));
        Uri attachment = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attachment must come from this provider authority. Reading it through the content
        // resolver checks that the provider serves the log itself.
        assertEquals("io.simplifier.client.LogFileProvider", attachment.getAuthority());
        try (InputStream in = host.app().getContentResolver().openInputStream(attachment)) {
            String log = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(log, log.contains("the fault to report"));
        }
    }
}
