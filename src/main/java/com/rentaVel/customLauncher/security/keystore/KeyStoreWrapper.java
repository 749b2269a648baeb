/*
 * Encrypts and decrypts strings with an RSA key pair stored in the Android Keystore under a
 * caller-chosen alias. A single instance, created lazily by getInstance, holds the loaded
 * keystore. Each encrypt or decrypt call looks up the pair for the alias, generating it the first
 * time, and hands the public key (encrypt) or private key (decrypt) to a new CipherWrapper.
 * Deleting an alias makes the next call generate a fresh pair, so text encrypted under the old
 * pair can no longer be decrypted.
 */
package com.rentaVel.customLauncher.security.keystore;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Calendar;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

public class KeyStoreWrapper {

    /**
     * Provider name used both to open the keystore and to generate keys inside it.
     */
    private final static String AndroidKeyStore = "AndroidKeyStore";
    private final static String TYPE_RSA = "RSA";

    private KeyStore keyStore;
    private static KeyStoreWrapper instance = null;

    private KeyStoreWrapper() throws CertificateException, NoSuchAlgorithmException, KeyStoreException, IOException {
         keyStore = createKeyStore();
    }

    /**
     * Synchronized so that concurrent first calls build only one instance. If construction throws,
     * instance stays null and the next call tries again.
     */
    public static synchronized KeyStoreWrapper getInstance() throws CertificateException, NoSuchAlgorithmException, KeyStoreException, IOException {
        if (instance == null) {
            instance = new KeyStoreWrapper();
        }

        return instance;
    }

    /**
     * Returns Base64 text that getDecryptedString can reverse with the same alias; a new alias
     * gets its pair created here.
     */
    public String getEncryptedString(Context context, String alias, String text) throws UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException, BadPaddingException, InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException, NoSuchProviderException, InvalidAlgorithmParameterException {
        KeyPair keyPair = getOrCreateAndroidKeyStoreAsymmetricKey(context, alias);
        CipherWrapper cipherWrapper = new CipherWrapper();

        return cipherWrapper.encrypt(text, keyPair.getPublic());
    }

    /**
     * An unknown alias gets a freshly generated pair here, which cannot recover text encrypted
     * under any other pair.
     */
    public String getDecryptedString(Context context, String alias, String encryptedString) throws UnrecoverableKeyException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, KeyStoreException, NoSuchProviderException, NoSuchPaddingException, BadPaddingException, InvalidKeyException, IllegalBlockSizeException {

        KeyPair keyPair = getOrCreateAndroidKeyStoreAsymmetricKey(context, alias);
        CipherWrapper cipherWrapper = new CipherWrapper();

        return cipherWrapper.decrypt(encryptedString, keyPair.getPrivate());
    }

    /**
     * After deletion, the next encrypt or decrypt for this alias generates a new pair.
     */
    public void removeAndroidKeyStoreKey(String alias) throws KeyStoreException {
        this.keyStore.deleteEntry(alias);
    }

    private KeyStore createKeyStore() throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException {

        KeyStore ks = KeyStore.getInstance(AndroidKeyStore);
        // The Android Keystore must be loaded before use. It takes no stream or password because
        // the keys live in the system store.
        ks.load(null);

        return ks;
    }

    @SuppressWarnings("deprecation")
    private KeyPair getOrCreateAndroidKeyStoreAsymmetricKey(Context context, String alias) throws NoSuchAlgorithmException,
            KeyStoreException, NoSuchProviderException, InvalidAlgorithmParameterException,
            UnrecoverableKeyException {

        if (!keyStore.containsAlias(alias)) {
            // Create new key if needed
            AlgorithmParameterSpec spec;
            // KeyGenParameterSpec is only available from Android Marshmallow (API 23)
            if (Build.VERSION.SDK_INT < 23) {
                // The pre-23 spec needs a self-signed certificate: subject CN=alias, serial 1,
                // valid from now for 30 years.
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                end.add(Calendar.YEAR, 30);
                spec = new KeyPairGeneratorSpec.Builder(context)
                        .setAlias(alias)
                        .setSubject(new X500Principal("CN=" + alias))
                        .setSerialNumber(BigInteger.ONE)
                        .setStartDate(start.getTime())
                        .setEndDate(end.getTime())
                        .build();
            } else {
                // Purposes, ECB block mode and PKCS#1 padding are fixed when the key is created
                // and must match the transformation in CipherWrapper, or the keystore refuses to
                // initialize the cipher with this key.
                KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(alias,
                        KeyProperties.PURPOSE_DECRYPT | KeyProperties.PURPOSE_ENCRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_ECB)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1);

                // StrongBox backing is requested only on API 28 and later, and only when the
                // device reports the feature.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_STRONGBOX_KEYSTORE)) {
                        builder.setIsStrongBoxBacked(true);
                    }
                }
                spec = builder.build();
            }

            // Generating through the AndroidKeyStore provider stores the pair under the alias, so
            // later calls take the else branch.
            KeyPairGenerator kpGenerator = KeyPairGenerator.getInstance(TYPE_RSA, AndroidKeyStore);
            kpGenerator.initialize(spec);

            return kpGenerator.generateKeyPair();
        }else {
            // The key is fetched with a null password, and the public key comes from the entry's
            // certificate.
            PrivateKey privateKey = (PrivateKey) keyStore.getKey(alias, null);
            PublicKey publicKey = keyStore.getCertificate(alias).getPublicKey();

            return new KeyPair(publicKey, privateKey);
        }
    }
}
