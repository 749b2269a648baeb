package com.rentaVel.customLauncher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start (README): the stand-in server on loopback, then the app from its launcher under
 * Robolectric, as Android starts it. Writes a screenshot of the screen that shows to
 * target/screenshots/start.png and prints which screen it is and the server's address. Not a
 * test: surefire runs it only when asked for by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void start() throws IOException {
        String server = host.serverUrl();
        AppCompatActivity screen = host.startFromLauncher();
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/start.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder fragments = new StringBuilder();
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            fragments.append(' ').append(fragment.getClass().getSimpleName());
        }
        System.out.println("Stand-in server: " + server + " (users in server-data/users.json)");
        System.out.println("Screen showing: " + screen.getClass().getSimpleName() + " with" + fragments);
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
