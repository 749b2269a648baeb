/*
 * Drives the launcher's app screen against the test server held by AppHost, through the MainScreen
 * helper. The tests cover installing from the browse list, installing into the virtual file
 * system, cancelling and queueing installs, download errors, updates by hand and automatic
 * updates, launching and menu actions, tab badges, search, and removing apps the server drops.
 * Server-side changes are made by writing or deleting files under host.serverData(), then pressing
 * refresh. Most checks wait with await or awaitRows, because installs and list updates finish
 * asynchronously.
 */
package com.rentaVel.customLauncher.ui.app;

import static com.rentaVel.customLauncher.AppHost.await;
import static com.rentaVel.customLauncher.AppHost.idle;
import static com.rentaVel.customLauncher.AppHost.idleFor;
import static com.rentaVel.customLauncher.AppHost.pressDialogButton;
import static com.rentaVel.customLauncher.AppHost.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.rentaVel.customLauncher.AppHost;
import com.rentaVel.customLauncher.data.model.rest.AppItem;
import com.rentaVel.customLauncher.ui.cordova.CustomCordovaActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AppsTest {

    @Rule
    public final AppHost host = new AppHost();

    private File installed(String path) {
        return new File(host.app().getFilesDir(), path);
    }

    private void install(MainScreen main, String app) {
        // When the browse list is still empty, this waits for both listed apps; otherwise it waits
        // for the rows already shown, which is met at once. That lets it run again after an
        // earlier install has taken a row out of the browse list.
        main.awaitRows(main.browse(), main.rows(main.browse()).isEmpty() ? "[Board, Notes]" : main.rows(main.browse()).toString());
        main.row(main.browse(), app).performClick();
        // Uses contains, not an exact list, so apps installed earlier may still be present.
        await(app + " installed", () -> main.rows(main.installed()).contains(app));
    }

    /**
     * Opens the installed app's menu and picks the item with that id.
     */
    private void menu(MainScreen main, String app, String item) {
        // buttonOptions opens the row's popup menu, and the item is then picked by its id name.
        view(main.row(main.installed(), app), "buttonOptions").performClick();
        AppHost.choosePopupMenuItem(main.activity, item);
    }

    @Test
    public void anAppFromTheBrowseListIsInstalledWithItsDependencies() {
        MainScreen main = new MainScreen(host);
        main.awaitRows(main.browse(), "[Board, Notes]");
        main.row(main.browse(), "Notes").performClick();

        // An install moves the app from the browse list to the installed list.
        main.awaitRows(main.installed(), "[Notes]");
        main.awaitRows(main.browse(), "[Board]");
        assertTrue(installed("apps/Notes/index.html").isFile());
        // Each dependency kind (libs, modules, systemLibs) lands in its own folder under filesDir,
        // beside the app in apps/<name>.
        assertTrue(installed("libs/chart/1.0/chart-1/chart.js").isFile());
        assertTrue(installed("libs/pdf/2.1/pdf-1/pdf.js").isFile());
        assertTrue(installed("modules/Forms/forms.js").isFile());
        assertTrue(installed("systemLibs/ui5/1.71/ui5-1/core.js").isFile());
    }

    @Test
    public void anAppWithAnIconInstallsAndItsInstalledRowShowsTheIcon() {
        MainScreen main = new MainScreen(host);
        install(main, "Board");
        // The colour is read from the installed file itself; the check below compares pixel (1,1)
        // of the shown bitmap with this pixel (0,0), so it relies on those two pixels matching.
        int iconColor = android.graphics.BitmapFactory.decodeFile(installed("apps/Board/icon.png").getPath()).getPixel(0, 0);
        androidx.appcompat.widget.AppCompatImageView icon = view(main.row(main.installed(), "Board"), "appIcon");
        await("icon shown", () -> icon.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && ((android.graphics.drawable.BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(1, 1) == iconColor);
    }

    @Test
    public void aSecureInstallPutsTheAppIntoTheVirtualFileSystemOnly() {
        MainScreen main = new MainScreen(host);
        // The setting is awaited before installing, so the install runs with the virtual file
        // system in effect.
        host.manager().enableVfs(true, host.manager().getUserSession());
        AppHost.awaitValue(host.manager().isVfsEnabled(), true);
        install(main, "Notes");

        // The same path is missing on the real disk but present through iocipher's File, so the
        // app's files went only into the virtual file system.
        assertFalse(installed("apps/Notes/index.html").exists());
        assertTrue(new info.guardianproject.iocipher.File(installed("apps/Notes/index.html").getPath()).exists());
        assertTrue(new info.guardianproject.iocipher.File(installed("modules/Forms/forms.js").getPath()).exists());
        // The database read is done off the main thread; the stored record is flagged secure.
        assertTrue(AppHost.offMainThread(() -> host.manager().getDbRepository().getBusinessAppSync("Notes")).isSecure());
    }

    @Test
    public void anInstallShowsItsProgressAndACancelledOneLeavesNothingBehind() {
        MainScreen main = new MainScreen(host);
        View progress = startSlowInstallOfNotes(main);
        assertEquals("Notes", ((TextView) view(progress, "appName")).getText().toString());

        view(progress, "appCancelBtn").performClick();
        // The wait is on the processing item's status, not on a view, because removing the files
        // follows the cancel.
        await("cancelled", () -> host.manager().getProcessingAppItem().getValue().getInstallStatus() == AppItem.InstallStatus.INSTALL_CANCELED);
        assertFalse(installed("apps/Notes").exists());
        // temp_Notes is checked too, so a cancelled download must not leave its staging folder
        // behind.
        assertFalse(installed("apps/temp_Notes").exists());
        assertNull(AppHost.offMainThread(() -> host.manager().getDbRepository().getBusinessAppSync("Notes")));
    }

    @Test
    public void anInstallQueuedBehindACancelledOneStillRuns() {
        MainScreen main = new MainScreen(host);
        View progress = startSlowInstallOfNotes(main);
        // Board is clicked while Notes is still downloading, so its install waits behind Notes.
        main.row(main.browse(), "Board").performClick();
        // The slowdown is lifted before the cancel, so Board's queued download runs at full speed.
        host.server().command("throttle 0");

        view(progress, "appCancelBtn").performClick();
        // The exact list [Board] shows that Board installed and Notes did not.
        main.awaitRows(main.installed(), "[Board]");
    }

    /**
     * Starts installing Notes with a slow download and waits until its progress shows.
     */
    private View startSlowInstallOfNotes(MainScreen main) {
        // Slows the server's downloads so the install can be watched and cancelled before it
        // completes.
        host.server().command("throttle 200");
        main.awaitRows(main.browse(), "[Board, Notes]");
        main.row(main.browse(), "Notes").performClick();
        View progress = view(main.browse(), "appCardProcess");
        // All three conditions must hold, so the caller acts while a download has started but not
        // finished.
        await("progress shown", () -> progress.getVisibility() == View.VISIBLE
                && host.manager().getProcessingAppItem().getValue() != null
                && host.manager().getProcessingAppItem().getValue().getProgress() > 0);
        return progress;
    }

    @Test
    public void aFailedDownloadShowsItsErrorOnTheRow() throws Exception {
        MainScreen main = new MainScreen(host);
        main.awaitRows(main.browse(), "[Board, Notes]");
        // The server's operator takes the app away after it was listed.
        deleteRecursively(new File(host.serverData(), "apps/Notes"));
        main.row(main.browse(), "Notes").performClick();
        // The row is looked up again on each poll, because the list may rebind its views.
        await("error on the row", () -> view(main.row(main.browse(), "Notes"), "appErrorBtn").getVisibility() == View.VISIBLE);

        view(main.row(main.browse(), "Notes"), "appErrorBtn").performClick();
        idle();
        TextView title = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals("The app could not be downloaded", title.getText().toString());
    }

    private void awaitInstalledContent(String path, String content) {
        // Polls because updates finish asynchronously; a failed read counts as "not yet", since
        // the file may be missing or being replaced.
        await(path + " holds " + content, () -> {
            try {
                return new String(Files.readAllBytes(installed(path).toPath()), StandardCharsets.UTF_8).contains(content);
            } catch (java.io.IOException e) {
                return false;
            }
        });
    }

    @Test
    public void aChangedAppAndThenItsChangedModuleAreMarkedOfferedAndUpdatedByHand() throws Exception {
        MainScreen main = new MainScreen(host);
        install(main, "Notes");
        // Changing only the server's copy and refreshing is what makes the installed app count as
        // out of date.
        Files.write(new File(host.serverData(), "apps/Notes/index.html").toPath(), "<h1>Notes 2</h1>".getBytes(StandardCharsets.UTF_8));
        view(main.browse(), "refreshButton").performClick();
        main.awaitRows(main.updates(), "[Notes]");
        // An offered update shows both as a row in the updates list and as a marker on the
        // installed row.
        await("update marker", () -> view(main.row(main.installed(), "Notes"), "update_indicator").getVisibility() == View.VISIBLE);

        main.row(main.updates(), "Notes").performClick();
        awaitInstalledContent("apps/Notes/index.html", "Notes 2");
        // An empty updates list confirms that the update was applied and is no longer offered.
        main.awaitRows(main.updates(), "[]");

        // Then only its module changes on the server.
        Files.write(new File(host.serverData(), "modules/Forms/forms.js").toPath(), "window.Forms = 2;".getBytes(StandardCharsets.UTF_8));
        view(main.browse(), "refreshButton").performClick();
        main.awaitRows(main.updates(), "[Notes]");
        main.row(main.updates(), "Notes").performClick();
        awaitInstalledContent("modules/Forms/forms.js", "window.Forms = 2;");
    }

    @Test
    public void automaticUpdatesInstallAChangedAppWithoutBeingAsked() throws Exception {
        MainScreen main = new MainScreen(host);
        install(main, "Notes");
        // The setting is awaited first, so the refresh below runs with automatic updates on and no
        // click is needed.
        host.manager().enableAutomaticUpdates(true, host.manager().getUserSession());
        AppHost.awaitValue(host.manager().isAutomaticUpdatesEnabled(), true);
        Files.write(new File(host.serverData(), "apps/Notes/index.html").toPath(), "<h1>Notes 2</h1>".getBytes(StandardCharsets.UTF_8));
        view(main.browse(), "refreshButton").performClick();
        awaitInstalledContent("apps/Notes/index.html", "Notes 2");
    }

    @Test
    public void anInstalledAppLaunchesItsIndexPageAndItsMenuTestsAndDeletesIt() {
        MainScreen main = new MainScreen(host);
        install(main, "Notes");
        main.row(main.installed(), "Notes").performClick();
        Intent launch = host.awaitStartedActivity();
        assertEquals(CustomCordovaActivity.class.getName(), launch.getComponent().getClassName());
        // The launch URL is the file URI of the installed index.html.
        assertEquals(android.net.Uri.fromFile(installed("apps/Notes/index.html")).toString(), launch.getStringExtra("EXTRA_LAUNCH_URL"));

        menu(main, "Notes", "test_app");
        // The test_app menu item launches the app's integration test page instead of its index.
        assertTrue(host.nextStartedActivity().getStringExtra("EXTRA_LAUNCH_URL").endsWith("/apps/Notes/test/integration/opaTests.qunit.html"));

        // The debug item is used only after dev mode is persisted; it passes a debug parameter as
        // extra business-app params.
        host.manager().setPersistedDevMode(true);
        menu(main, "Notes", "debug");
        assertEquals("sap-ui-debug=true", host.nextStartedActivity().getStringExtra("EXTRA_BUSINESS_APP_PARAMS"));

        menu(main, "Notes", "delete_app");
        // Deleting asks for confirmation; the positive button carries it out.
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        main.awaitRows(main.installed(), "[]");
        assertFalse(installed("apps/Notes").exists());
    }

    @Test
    public void theInstalledMenuOffersAnUpdateOnlyWhenOneIsAvailable() throws Exception {
        MainScreen main = new MainScreen(host);
        install(main, "Board");
        view(main.row(main.installed(), "Board"), "buttonOptions").performClick();
        // Before any server change, the popup menu has no update item; its id is looked up by
        // name.
        assertFalse(AppHost.popupMenuItems().contains(com.rentaVel.customLauncher.utils.R.getId(main.activity, "update_app")));

        Files.write(new File(host.serverData(), "apps/Board/index.html").toPath(), "<h1>Board 2</h1>".getBytes(StandardCharsets.UTF_8));
        view(main.browse(), "refreshButton").performClick();
        main.awaitRows(main.updates(), "[Board]");
        // Once an update is offered, the same menu shows the item, and using it clears the updates
        // list.
        menu(main, "Board", "update_app");
        main.awaitRows(main.updates(), "[]");
    }

    @Test
    public void theTabsShowBadgesAndEachListCanBeSearched() {
        MainScreen main = new MainScreen(host);
        androidx.viewpager.widget.ViewPager pager = view(main.activity.getWindow().getDecorView(), "container");
        // Switching away from the first tab before installing lets its badge count the new app.
        pager.setCurrentItem(1);
        idle();
        install(main, "Notes");
        com.ogaclejapan.smarttablayout.SmartTabLayout tabs = view(main.activity.getWindow().getDecorView(), "tabs");
        await("new app badge", () -> ((TextView) view(tabs.getTabAt(0), "badge")).getText().toString().equals("1")
                && view(tabs.getTabAt(0), "badgeContainer").getVisibility() == View.VISIBLE);
        pager.setCurrentItem(0);
        idle();
        // Returning to that tab hides its badge.
        assertEquals(View.GONE, view(tabs.getTabAt(0), "badgeContainer").getVisibility());

        SearchView search = view(main.browse(), "searchField");
        // After the forced list update the browse list holds only Board, because Notes is
        // installed.
        host.manager().forceAppListUpdate();
        main.awaitRows(main.browse(), "[Board]");
        search.setQuery("No", false);
        // "No" finds nothing, even though Notes exists, because the search filters only the rows
        // of this list.
        main.awaitRows(main.browse(), "[]");
        search.setQuery("Bo", false);
        main.awaitRows(main.browse(), "[Board]");
    }

    @Test
    public void anAppTheServerNoLongerListsIsRemoved() throws Exception {
        MainScreen main = new MainScreen(host);
        install(main, "Board");
        // Deleting the app's folder on the server makes the next refresh drop it from the list.
        deleteRecursively(new File(host.serverData(), "apps/Board"));
        view(main.browse(), "refreshButton").performClick();
        main.awaitRows(main.installed(), "[]");
        // The files are removed after the row goes, so they are awaited separately.
        await("files removed", () -> !installed("apps/Board").exists());
    }

    /**
     * Deletes depth-first, because File.delete removes only empty folders; listFiles returns null
     * for a plain file or a missing path, so those are just deleted, and any failed delete is
     * ignored.
     */
    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) deleteRecursively(child);
        file.delete();
    }
}
