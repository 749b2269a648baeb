package com.rentaVel.customLauncher;

import android.app.Activity;
import android.content.Context;
import android.security.KeyChain;
import android.security.KeyChainAliasCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;

/**
 * The device's KeyChain, which Robolectric does not have: it holds the client certificate that
 * the user installed (alias "cora", from target/tls/client.p12) and plays the system's chooser,
 * where the user picks an alias through {@link #choose}.
 */
@Implements(KeyChain.class)
public class DeviceKeyChain {

    private static KeyChainAliasCallback pendingChoice;

    @Implementation
    protected static void choosePrivateKeyAlias(Activity activity, KeyChainAliasCallback response, String[] keyTypes,
                                                Principal[] issuers, String host, int port, String alias) {
        pendingChoice = response;
    }

    /**
     * The user picks the certificate in the system's chooser (null: cancels), on the chooser's
     * thread.
     */
    public static void choose(String alias) throws InterruptedException {
        KeyChainAliasCallback callback = pendingChoice;
        pendingChoice = null;
        Thread chooser = new Thread(() -> callback.alias(alias));
        chooser.start();
        chooser.join();
    }

    @Implementation
    protected static PrivateKey getPrivateKey(Context context, String alias) throws Exception {
        return (PrivateKey) installed(alias).getKey("client", "changeit".toCharArray());
    }

    @Implementation
    protected static X509Certificate[] getCertificateChain(Context context, String alias) throws Exception {
        Certificate[] chain = installed(alias).getCertificateChain("client");
        return Arrays.copyOf(chain, chain.length, X509Certificate[].class);
    }

    private static KeyStore installed(String alias) throws Exception {
        if (!"cora".equals(alias)) throw new IllegalArgumentException("no certificate " + alias + " on the device");
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("target/tls/client.p12")) {
            store.load(in, "changeit".toCharArray());
        }
        return store;
    }
}
