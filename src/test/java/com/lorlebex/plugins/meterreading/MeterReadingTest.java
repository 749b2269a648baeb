/*
 * Robolectric tests of the meter-reading Cordova plugin, run inside the AppHost rule. Each test
 * starts a CordovaPage and calls plugin actions through exec, which returns a callback id.
 * allowCamera answers the permission request and starts the screen. The tests drive its
 * MeterReadingFragment with the deliver methods. await(id, n) waits for the n-th result on a
 * callback, and results(id) lists those so far.
 */
package com.lorlebex.plugins.meterreading;

import static com.rentaVel.customLauncher.AppHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlebex.meterreading.BarcodeFormat;
import com.lorlebex.meterreading.BarcodeReadingResult;
import com.lorlebex.meterreading.Metadata;
import com.lorlebex.meterreading.MeterReadingFragment;
import com.lorlebex.meterreading.MeterReadingResult;
import com.lorlebex.meterreading.MeterReadingStatus;
import com.rentaVel.customLauncher.AppHost;
import com.rentaVel.customLauncher.ui.cordova.CordovaPage;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MeterReadingTest {

    /**
     * A new AppHost for each test clears the app's singletons and started activities, so one test
     * does not reach the next.
     */
    @Rule
    public final AppHost host = new AppHost();

    private static final String PLUGIN = "MeterReading";
    /**
     * One meter with six integer digits, one fraction digit and one counter; the first test checks
     * that 6 and 1 reach the fragment.
     */
    private static final String ONE_COUNTER = "{integerDigits: 6, fractionDigits: 1, numberOfCounters: 1, zoom: 2}";

    /**
     * The user allows the camera for the scan that the page started, and the meter-reading screen
     * opens.
     */
    private CordovaMeterReadingActivity allowCamera(CordovaPage page) {
        // Granting the permission lets the pending scan go on. follow then starts the last
        // activity the app asked for; the unchecked cast makes any other activity fail here with
        // ClassCastException.
        page.answerPermissions(true);
        return host.follow();
    }

    private static MeterReadingResult reading(String value) {
        // The clean reading drops leading zeros, so "0012345" gives "12345" and "0000815" gives
        // "815"; the OBIS code and status are the same for every reading.
        return new MeterReadingResult(value, value.replaceFirst("^0+", ""), "1.8.0", new MeterReadingStatus("ok"));
    }

    private static boolean shows(View view, String text) {
        // Only a shown TextView counts, so text in a hidden view does not match; other views are
        // searched depth-first through their children.
        if (view instanceof TextView && view.isShown()) return text.equals(((TextView) view).getText().toString());
        if (!(view instanceof ViewGroup)) return false;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void aScanReturnsTheReadingWithItsImageAndTheOpenScreenTakesTheOtherActions() throws Exception {
        CordovaPage page = CordovaPage.start(host);
        // Callbacks and barcode formats set before scan are in effect on the screen it opens, as
        // the checks after deliverCameraReady show.
        String ready = page.exec(PLUGIN, "setCameraReadyCallback");
        String formats = page.exec(PLUGIN, "setBarcodeFormats", new JSONObject("{barcodeFormats: ['QR_CODE', 'EAN_13']}"));
        String barcodes = page.exec(PLUGIN, "setBarcodeReadingCallback");
        String scan = page.exec(PLUGIN, "scan", new JSONObject(ONE_COUNTER));
        CordovaMeterReadingActivity screen = allowCamera(page);
        MeterReadingFragment camera = screen.getMeterReadingFragment();
        assertEquals(6, camera.getIntegerDigits());
        assertEquals(1, camera.getNumberOfCounters());

        camera.deliverCameraReady();
        assertEquals("camera ready", ((JSONObject) page.await(ready, 1).payload).getString("status"));
        assertEquals(List.of(BarcodeFormat.QR_CODE, BarcodeFormat.EAN_13), camera.getBarcodeFormats());
        page.exec(PLUGIN, "setTorchAutoMode", new JSONObject("{mode: true}"));
        page.exec(PLUGIN, "setTorchState", new JSONObject("{state: true}"));
        page.exec(PLUGIN, "setStatusText", new JSONObject("{statusText: 'Hold the phone still'}"));
        // The torch and status-text actions reach the screen through the main looper, so it is run
        // before their effects are checked.
        idle();
        assertTrue(camera.getMeterReadingView().isTorchAutoMode());
        assertTrue(camera.isTorchOn());
        assertTrue(shows(screen.getWindow().getDecorView(), "Hold the phone still"));
        // A list of only known formats gets no answer; an unknown format gets an error, as a later
        // test shows.
        assertTrue(page.results(formats).isEmpty());

        camera.deliverScanBarcodes(List.of(new BarcodeReadingResult(BarcodeFormat.QR_CODE, "meter 4711")), null, null);
        CordovaPage.Result barcode = page.await(barcodes, 1);
        assertEquals("{\"barcodeFormat\":\"QR_CODE\",\"barcodeContent\":\"meter 4711\"}", barcode.payload.toString());
        assertTrue(barcode.keep);

        Bitmap image = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.GRAY);
        camera.deliverScanReadings(List.of(reading("0012345")), image, new Metadata());
        CordovaPage.Result result = page.await(scan, 1);
        assertTrue(result.ok);
        JSONObject readings = (JSONObject) result.payload;
        assertEquals("{\"rawReading\":\"0012345\",\"cleanReading\":\"12345\",\"OBISCode\":\"1.8.0\",\"status\":\"ok\"}",
                readings.getJSONArray("readings").get(0).toString());
        // The image comes back as Base64; a JPEG begins with the bytes FF D8, which the two checks
        // compare.
        byte[] jpeg = Base64.decode(readings.getString("image"), Base64.DEFAULT);
        assertEquals(0xFF, jpeg[0] & 0xFF);
        assertEquals(0xD8, jpeg[1] & 0xFF);
        // Without a reading callback, the scan's result ends the scan and the screen finishes.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withAReadingCallbackTheScreenKeepsReadingUntilThePageFinishesIt() throws Exception {
        CordovaPage page = CordovaPage.start(host);
        String readings = page.exec(PLUGIN, "setMeterReadingCallback");
        String scan = page.exec(PLUGIN, "scan", new JSONObject(ONE_COUNTER));
        CordovaMeterReadingActivity screen = allowCamera(page);
        MeterReadingFragment camera = screen.getMeterReadingFragment();
        camera.deliverCameraReady();
        camera.deliverScanReadings(List.of(reading("0000815")), null, null);
        // The configuration changes while the screen is open; idle lets it reach the fragment
        // before the counter check.
        page.exec(PLUGIN, "setMeterConfiguration", new JSONObject("{integerDigits: 5, fractionDigits: 0, numberOfCounters: 2}"));
        idle();
        assertEquals(2, camera.getNumberOfCounters());
        camera.deliverScanReadings(List.of(reading("00816"), reading("00042")), null, null);

        // The first delivery gave one reading and the second two, so await's n counts results on
        // the one callback.
        assertEquals("815", ((JSONObject) page.await(readings, 1).payload).getJSONArray("readings").getJSONObject(0).getString("cleanReading"));
        assertEquals(2, ((JSONObject) page.await(readings, 2).payload).getJSONArray("readings").length());
        assertTrue(page.results(readings).get(1).keep);
        assertFalse(screen.isFinishing());
        page.exec(PLUGIN, "finish");
        assertTrue(screen.isFinishing());
        assertTrue(page.results(scan).isEmpty());
    }

    @Test
    public void aCancelledScanAnswersMinus100AndACameraThatCannotBeUsedMinus200() throws Exception {
        CordovaPage page = CordovaPage.start(host);
        String denied = page.exec(PLUGIN, "scan", new JSONObject(ONE_COUNTER));
        page.answerPermissions(false);
        // A refused permission answers the scan with -200, the same code as a camera failure
        // below.
        assertEquals(-200, page.await(denied, 1).payload);

        String cancelled = page.exec(PLUGIN, "scan", new JSONObject(ONE_COUNTER));
        CordovaMeterReadingActivity screen = allowCamera(page);
        screen.getMeterReadingFragment().deliverCameraReady();
        // The user presses the back key.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Both key-down and key-up are sent, as a real press sends them; the cancelled scan then
        // gets -100.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(-100, page.await(cancelled, 1).payload);
        assertTrue(screen.isFinishing());

        String failed = page.exec(PLUGIN, "scan", new JSONObject(ONE_COUNTER));
        allowCamera(page).getMeterReadingFragment().deliverCameraFailure();
        CordovaPage.Result result = page.await(failed, 1);
        assertFalse(result.ok);
        assertEquals(-200, result.payload);
    }

    @Test
    public void aBarcodeFormatTheSdkDoesNotKnowComesBackRejected() throws Exception {
        CordovaPage page = CordovaPage.start(host);
        page.exec(PLUGIN, "scan", new JSONObject(ONE_COUNTER));
        MeterReadingFragment camera = allowCamera(page).getMeterReadingFragment();
        camera.deliverCameraReady();
        // MAXICODE_7 is no BarcodeFormat the fragment knows; idle lets the action reach the open
        // screen.
        String formats = page.exec(PLUGIN, "setBarcodeFormats", new JSONObject("{barcodeFormats: ['QR_CODE', 'MAXICODE_7']}"));
        idle();

        CordovaPage.Result rejected = page.await(formats, 1);
        assertFalse(rejected.ok);
        assertTrue(rejected.keep);
        // Only the rejected names come back, as an error kept open, while the known formats are
        // still applied.
        assertEquals("[\"MAXICODE_7\"]", rejected.payload.toString());
        assertEquals(List.of(BarcodeFormat.QR_CODE), camera.getBarcodeFormats());
    }

    @Test
    public void anUnknownActionIsRefused() {
        CordovaPage page = CordovaPage.start(host);
        CordovaPage.Result refused = page.await(page.exec(PLUGIN, "zoomIn"), 1);
        assertFalse(refused.ok);
        assertEquals("Invalid action", refused.payload);
    }
}
