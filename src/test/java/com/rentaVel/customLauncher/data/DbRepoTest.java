/*
 * Exercises the database repository through the app that the AppHost rule hosts. Each test first
 * logs a user in by storing a session, then drives per-user settings, legacy preferences, cleanup
 * at startup and dependency bookkeeping through the repository. Writes finish asynchronously, so
 * checks go through await or awaitValue on the repository's LiveData instead of reading values at
 * once. Test apps are parsed from JSON as the server lists them and given the folders an
 * installation leaves, so the repository can record the libraries, modules and system library they
 * reference.
 */
package com.rentaVel.customLauncher.data;

import static com.rentaVel.customLauncher.AppHost.await;
import static com.rentaVel.customLauncher.AppHost.awaitValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.database.Cursor;

import androidx.lifecycle.LiveData;

import com.google.gson.Gson;
import com.rentaVel.customLauncher.AppHost;
import com.rentaVel.customLauncher.data.local.db.AppDatabase;
import com.rentaVel.customLauncher.data.model.UserSession;
import com.rentaVel.customLauncher.data.model.db.BusinessAppDB;
import com.rentaVel.customLauncher.data.model.rest.AllDependencies;
import com.rentaVel.customLauncher.data.model.rest.AppItem;
import com.rentaVel.customLauncher.data.model.rest.Library;
import com.rentaVel.customLauncher.data.model.rest.Module;
import com.rentaVel.customLauncher.utils.PathBuilder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class DbRepoTest {

    @Rule
    public final AppHost host = new AppHost();

    private final UserSession anna = new UserSession("anna", "https://one.example", UserSession.LoginType.CREDENTIAL, "secret", null);
    /**
     * annabel begins with anna, so the legacy test can check that the preference key of one user
     * does not pick up the other's value.
     */
    private final UserSession annabel = new UserSession("annabel", "https://one.example", UserSession.LoginType.CREDENTIAL, "secret", null);
    private final UserSession ben = new UserSession("ben", "https://one.example", UserSession.LoginType.CREDENTIAL, "secret", null);

    /**
     * Looked up through the host's manager on each call instead of being kept in a field.
     */
    private DbRepo repo() {
        return host.manager().getDbRepository();
    }

    /**
     * Stores the session the way a login does; the result says whether it differs from the last
     * login.
     */
    private boolean login(UserSession session, boolean considerUser) {
        // Stays null until the callback runs, so the await below can tell "not reported yet" from
        // a false result.
        AtomicReference<Boolean> differs = new AtomicReference<>();
        repo().setUserSession(session, false, considerUser, differs::set);
        await("session stored", () -> differs.get() != null);
        return differs.get();
    }

    @Test
    public void appDatabaseOpensWithItsSchema() throws Exception {
        AppDatabase database = AppDatabase.getInstance(host.app());
        assertEquals(4, database.getOpenHelper().getWritableDatabase().getVersion());
        login(anna, true);
        // The DAO call runs on its own single-thread executor, off the test thread, and get()
        // blocks until the row has been read.
        assertNotNull(Executors.newSingleThreadExecutor().submit(() -> database.userDao().getUserByName("anna")).get());
    }

    @Test
    public void aStoredSessionIsFoundAgainAsTheLastLogin() {
        // The second argument sets what counts as the same login: with true, user and server must
        // both match, so ben after anna differs; with false, the server alone decides, so anna
        // after ben does not differ.
        assertEquals("first login differs", true, login(anna, true));
        assertEquals("same user and server again", false, login(anna, true));
        assertEquals("another user counts when users are considered", true, login(ben, true));
        assertEquals("same server is enough otherwise", false, login(anna, false));
    }

    @Test
    public void settingsAreKeptPerUserAndFallBackToTheirDefaults() {
        DbRepo repo = repo();
        login(anna, true);
        // A user without stored settings gets these defaults: automatic login off, delay 3,
        // bitrate 1 and no auto-start app.
        awaitValue(repo.isAutomaticLoginEnabled(), false);
        awaitValue(repo.getAutoStartDelay(), 3);
        awaitValue(repo.getRemoteBitrate(), 1f);
        awaitValue(repo.getAutoStartApp(), "");

        repo.enableAutomaticLogin(true, anna);
        repo.setAutoStartDelay(7, anna);
        repo.setRemoteBitrate(2.5f, anna);
        repo.setAutoStartApp("Notes", anna);
        awaitValue(repo.isAutomaticLoginEnabled(), true);
        awaitValue(repo.getAutoStartDelay(), 7);
        awaitValue(repo.getRemoteBitrate(), 2.5f);
        awaitValue(repo.getAutoStartApp(), "Notes");

        // ben must see the defaults again and anna must get her own values back, which shows the
        // settings are stored per user and not shared.
        login(ben, true);
        awaitValue(repo.isAutomaticLoginEnabled(), false);
        awaitValue(repo.getAutoStartDelay(), 3);
        awaitValue(repo.getRemoteBitrate(), 1f);
        awaitValue(repo.getAutoStartApp(), "");

        login(anna, true);
        awaitValue(repo.isAutomaticLoginEnabled(), true);
        awaitValue(repo.getAutoStartDelay(), 7);
        awaitValue(repo.getRemoteBitrate(), 2.5f);
        awaitValue(repo.getAutoStartApp(), "Notes");
    }

    @Test
    public void legacySettingsGoEachToTheirOwnUser() {
        // The older preference file keys each value by user name plus setting identifier; commit()
        // writes synchronously, so the values exist before the login reads them.
        host.app().getSharedPreferences("com.rentaVel.Simplifier", Context.MODE_PRIVATE).edit()
                .putInt("annaautoStartDelay", 5).putInt("annabelautoStartDelay", 8).commit();
        login(anna, true);
        awaitValue(repo().getAutoStartDelay(), 5);
        login(annabel, true);
        awaitValue(repo().getAutoStartDelay(), 8);
    }

    @Test
    public void aSettingThatNoUserNeedsIsDeletedWhenTheAppStarts() {
        DbRepo repo = repo();
        login(anna, true);
        repo.setAutoStartDelay(7, anna);
        awaitValue(repo.getAutoStartDelay(), 7);
        repo.setAutoStartDelay(9, anna);
        awaitValue(repo.getAutoStartDelay(), 9);
        // Both values are still rows in integer_settings after the second change, ordered as 7
        // then 9.
        assertEquals("[7, 9]", storedDelays());

        // The app starts again.
        host.app().onCreate();
        await("the unused setting deleted", () -> storedDelays().equals("[9]"));
        awaitValue(repo.getAutoStartDelay(), 9);
    }

    private String storedDelays() {
        // Reads the raw rows off the main thread; ordering by value keeps the string stable, for
        // example "[7, 9]".
        return AppHost.offMainThread(() -> {
            List<Integer> values = new ArrayList<>();
            try (Cursor cursor = AppDatabase.getInstance(host.app()).getOpenHelper().getReadableDatabase()
                    .query("SELECT value FROM integer_settings WHERE identifier = ? ORDER BY value", new Object[]{"autoStartDelay"})) {
                while (cursor.moveToNext()) values.add(cursor.getInt(0));
            }
            return values.toString();
        });
    }

    @Test
    public void librariesModulesAndSystemLibrariesThatNoAppNeedsAreFoundAndDeleted() {
        DbRepo repo = repo();
        login(anna, true);
        // Notes needs system library ui5, libraries chart and grid, and module Forms, which brings
        // pdf; Board needs ui5 and grid, so the entries they share stay needed after one app is
        // gone.
        repo.insert(new BusinessAppDB(installedApp("Notes", "{requiredSystemLib:" + lib("ui5", "sys") + ", requiredLibs:[" + lib("chart", "a") + "," + lib("grid", "b")
                + "], requiredModules:[{name:'Forms', checksum:'f1', libraries:[" + lib("pdf", "c") + "]}]}"), false), anna);
        repo.insert(new BusinessAppDB(installedApp("Board", "{requiredSystemLib:" + lib("ui5", "sys") + ", requiredLibs:[" + lib("grid", "b") + "]}"), false), anna);
        awaitNames(repo.getManagedLibraries(), "[chart, grid, pdf]");
        awaitNames(repo.getNotRequiredLibraries(), "[]");

        // With Notes gone, Forms is unneeded and chart is unneeded at once, while pdf is still
        // linked by Forms and ui5 and grid are still kept by Board.
        repo.delete(new BusinessAppDB("Notes", "", null, "n1", "", false));
        // The module still links its library until the module itself is deleted.
        awaitNames(repo.getNotRequiredModules(), "[Forms]");
        awaitNames(repo.getNotRequiredLibraries(), "[chart]");
        awaitNames(repo.getNotRequiredSystemLibs(), "[]");

        repo.deleteNotRequiredModules();
        awaitNames(repo.getModules(), "[]");
        // Only once the module rows are gone does pdf join chart; deleting both leaves grid, which
        // Board still needs.
        awaitNames(repo.getNotRequiredLibraries(), "[chart, pdf]");
        repo.deleteNotRequiredLibraries();
        awaitNames(repo.getManagedLibraries(), "[grid]");

        repo.delete(new BusinessAppDB("Board", "", null, "b1", "", false));
        // With the last app gone, ui5 is a system library that no app requires.
        awaitNames(repo.getNotRequiredSystemLibs(), "[ui5]");
    }

    private static String lib(String name, String id) {
        // Builds library JSON in the relaxed syntax Gson accepts; lib("grid", "b") gives checksum
        // "b1" and relative path "grid/1.0/b".
        return "{id:'" + id + "', name:'" + name + "', version:'1.0', checksum:'" + id + "1', relativePath:'" + name + "/1.0/" + id + "'}";
    }

    /**
     * An app as the server lists it, with its dependencies moved to their folders as the
     * installation leaves them.
     */
    private AppItem installedApp(String name, String dependencies) {
        Gson gson = new Gson();
        // The checksum is the lowercased first letter plus 1, so Notes gets "n1" and Board "b1",
        // the same values the later delete calls pass.
        AppItem app = gson.fromJson("{name:'" + name + "', checksum:'" + name.toLowerCase().charAt(0) + "1', description:'" + name + " app'}", AppItem.class);
        app.setDependencies(gson.fromJson(dependencies, AllDependencies.class));
        app.setLocalPath(PathBuilder.getBusinessAppFolder(host.app(), app));
        if (app.getSystemLib() != null) app.getSystemLib().setLocalPath(PathBuilder.getSystemLibFolder(host.app(), app.getSystemLib()));
        // A copy of the app's libraries, so that module libraries can be added to it; every
        // library, direct or from a module, then gets its managed folder.
        List<Library> libraries = new ArrayList<>(app.getLibraries());
        for (Module module : app.getModules()) {
            module.setLocalPath(PathBuilder.getModuleFolder(host.app(), module));
            libraries.addAll(module.getLibraries());
        }
        for (Library library : libraries) library.setLocalPath(PathBuilder.getManagedLibFolder(host.app(), library));
        return app;
    }

    private static <T> void awaitNames(LiveData<List<T>> liveData, String expected) {
        AtomicReference<String> names = new AtomicReference<>();
        // Each emission is turned into sorted names, so the comparison ignores database order; the
        // observer stays registered and names always holds the latest emission.
        liveData.observeForever(list -> names.set(list.stream().map(DbRepoTest::nameOf).sorted().collect(Collectors.toList()).toString()));
        // The message is built before waiting, so it shows the names seen at the start of the
        // wait, not at timeout.
        await(expected + " (last " + names.get() + ")", () -> expected.equals(names.get()));
    }

    private static String nameOf(Object entity) {
        try {
            // Called by name so one helper can list libraries, modules and system libraries alike;
            // a type without a public getName fails the test with an AssertionError.
            return (String) entity.getClass().getMethod("getName").invoke(entity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
