/*
 * Forwards each JavaScript console message from the web view to a ConsoleListener, wrapped as a
 * JSConsoleMessage, and then lets Cordova's default chrome client handle it as well.
 */
package com.rentaVel.customLauncher.ui.cordova;

import android.webkit.ConsoleMessage;

import com.rentaVel.customLauncher.data.model.JSConsoleMessage;

import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebViewEngine;

public class CustomSystemWebChromeClient extends SystemWebChromeClient {
    private final ConsoleListener consoleListener;

    CustomSystemWebChromeClient(SystemWebViewEngine parentEngine, ConsoleListener listener) {
        super(parentEngine);

        consoleListener = listener;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // The listener is called first, so it receives every message whatever the superclass
        // returns.
        consoleListener.onConsoleMessage(new JSConsoleMessage(consoleMessage));

        return super.onConsoleMessage(consoleMessage);
    }

    public interface ConsoleListener {
        void onConsoleMessage(JSConsoleMessage message);
    }
}
