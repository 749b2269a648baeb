/*
 * Robolectric checks that a message pushed by the test server appears as an HTML dialog on the
 * main screen, including when it arrives while the screen is stopped. Each case first waits until
 * the buildInfoButton shows sim_connected_button, then sends a "message" command and compares the
 * markup loaded into the dialog's WebView. messageDialog finds the dialog by the
 * SystemMessageDialogFragment class name used as tag, so it returns null until that fragment is
 * added.
 */
package com.rentaVel.customLauncher.ui.app;

import static com.rentaVel.customLauncher.AppHost.await;
import static com.rentaVel.customLauncher.AppHost.idle;
import static com.rentaVel.customLauncher.AppHost.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.rentaVel.customLauncher.AppHost;
import com.rentaVel.customLauncher.ui.systemMessage.SystemMessageDialogFragment;
import com.rentaVel.customLauncher.utils.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SystemMessageTest {

    @Rule
    public final AppHost host = new AppHost();

    private MainScreen connectedMainScreen() {
        MainScreen main = new MainScreen(host);
        awaitButton(main, "sim_connected_button");
        return main;
    }

    /**
     * Compares the resource id the button's current drawable was created from with the id resolved
     * from the drawable's name, so it waits on which image is shown rather than on any text.
     */
    private void awaitButton(MainScreen main, String drawable) {
        ImageView button = view(main.activity.getWindow().getDecorView(), "buildInfoButton");
        await(drawable, () -> shadowOf(button.getDrawable()).getCreatedFromResId() == R.getDrawable(host.app(), drawable));
    }

    private DialogFragment messageDialog(MainScreen main) {
        return (DialogFragment) main.activity.getSupportFragmentManager().findFragmentByTag(SystemMessageDialogFragment.class.getName());
    }

    private void awaitShown(MainScreen main, String message) {
        // Both checks are needed: a fragment that is added but has not yet created its view would
        // make requireView below throw.
        await("message shown", () -> messageDialog(main) != null && messageDialog(main).getView() != null);
        WebView page = view(messageDialog(main).requireView(), "webView");
        // The WebView's last loadDataWithBaseURL data must match the markup exactly, tags
        // included.
        assertEquals(message, shadowOf(page).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void aMessageThatTheServerSendsIsShownAndTheButtonShowsTheConnection() {
        MainScreen main = connectedMainScreen();
        host.server().command("message <p>Maintenance at <b>noon</b></p>");
        awaitShown(main, "<p>Maintenance at <b>noon</b></p>");

        // Losing the server must switch the same button to the disconnected image.
        host.stopServer();
        awaitButton(main, "sim_disconnected_button");
    }

    @Test
    public void aMessageThatArrivesWhileNoScreenIsOpenIsShownWhenOneOpens() {
        MainScreen main = connectedMainScreen();
        ActivityController<?> screen = host.controller(main.activity);
        // Pause comes before stop to follow the activity lifecycle order; the message below then
        // arrives while the screen is stopped.
        screen.pause().stop();
        host.server().command("message Update tonight");
        // Gives the message a second to arrive; no dialog may be added while the screen is
        // stopped.
        AppHost.idleFor(1000);
        assertNull(messageDialog(main));

        // Start then resume reverses the earlier steps, after which the held message must appear.
        screen.start().resume();
        idle();
        awaitShown(main, "Update tonight");
    }
}
