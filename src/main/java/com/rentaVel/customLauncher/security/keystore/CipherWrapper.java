/*
 * Encrypts and decrypts strings with RSA in ECB mode with PKCS#1 padding, carrying the ciphertext
 * as Base64 text. Both methods reinitialize the one Cipher with the given key and mode, so one
 * instance can switch between encrypting and decrypting.
 */
package com.rentaVel.customLauncher.security.keystore;

import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

class CipherWrapper {

    private Cipher cipher;

    CipherWrapper() throws NoSuchPaddingException, NoSuchAlgorithmException {
        cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_RSA + "/" //
                + KeyProperties.BLOCK_MODE_ECB + "/" //
                + KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1);
    }

    String encrypt(String data, Key key) throws InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // Text becomes bytes in the platform default charset, and decrypt rebuilds the string the
        // same way. PKCS#1 padding limits input to the key size in bytes minus 11; longer input
        // makes doFinal throw.
        byte[] bytes = cipher.doFinal(data.getBytes());

        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    String decrypt(String data, Key key) throws InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        cipher.init(Cipher.DECRYPT_MODE, key);
        byte[] bytes = Base64.decode(data, Base64.DEFAULT);
        byte[] decrypt = cipher.doFinal(bytes);

        return new String(decrypt);
    }

}
