package com.rentaVel.customLauncher.security.tea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import com.rentaVel.customLauncher.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/**
 * Runs in Robolectric's class loader, like the app that also loads the native key library: the JVM
 * lets only one class loader load it.
 */
@RunWith(RobolectricTestRunner.class)
public class MakeTEATest {

    /**
     * The app starts for each test here too; the host clears what it leaves for the next test.
     */
    @Rule
    public final AppHost host = new AppHost();

    private static final String PAYLOAD = "{\"user\":\"anna\",\"server\":\"https://simplifier.example\"}";

    @Test
    public void encodeThenDecodeGivesTheTextBack() {
        String encoded = MakeTEA.encode(PAYLOAD);
        assertNotEquals(PAYLOAD, encoded);
        assertEquals(PAYLOAD, MakeTEA.decode(encoded));
    }

    @Test
    public void decodeOfTextThatIsNotBase64GivesNull() {
        assertNull(MakeTEA.decode("not base64 at all!"));
    }

    @Test
    public void decodeOfTextEncodedUnderAnotherKeyDoesNotGiveTheTextBack() {
        byte[] otherKey = "another sixteen!".getBytes(StandardCharsets.UTF_8);
        String foreign = Base64.encodeToString(
                TEA.encrypt(PAYLOAD.getBytes(StandardCharsets.UTF_8), otherKey), Base64.NO_WRAP);
        assertNotEquals(PAYLOAD, MakeTEA.decode(foreign));
    }
}
