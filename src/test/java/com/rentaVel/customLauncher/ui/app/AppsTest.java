package com.rentaVel.customLauncher.ui.app;

import static com.rentaVel.customLauncher.AppHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rentaVel.customLauncher.AppHost;
import com.rentaVel.customLauncher.data.model.rest.AppItem;
import com.rentaVel.customLauncher.utils.PathBuilder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppsTest {

    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void anAppFromTheBrowseListIsInstalledWithItsDependencies() {
        MainScreen main = new MainScreen(host);
        main.awaitRows(main.browse(), "[Board, Notes]");
        main.row(main.browse(), "Notes").performClick();

        main.awaitRows(main.installed(), "[Notes]");
        main.awaitRows(main.browse(), "[Board]");
        File files = host.app().getFilesDir();
        assertTrue(new File(files, "apps/Notes/index.html").isFile());
        assertTrue(new File(files, "libs/chart/1.0/chart-1/chart.js").isFile());
        assertTrue(new File(files, "libs/pdf/2.1/pdf-1/pdf.js").isFile());
        assertTrue(new File(files, "modules/Forms/forms.js").isFile());
        assertTrue(new File(files, "systemLibs/ui5/1.71/ui5-1/core.js").isFile());
    }
}
