package com.rentaVel.customLauncher.security.tea;

/**
 * Block TEA variant (XXTEA) working on little-endian 32-bit words.
 */
public final class TEA {

    /**
     * Added to sum once per round; decryption starts at rounds * delta and subtracts it back down
     * to zero.
     */
    private static final int delta = 0x9e3779b9;

    private TEA() {
    }

    /**
     * Mixes the neighbouring words y and z with the key word at index (p & 3) ^ e. Both directions
     * must use the identical formula.
     */
    private static final int MX(
            int sum,
            int y,
            int z,
            int p,
            int e,
            final int[] k) {
        return (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^
                ((sum ^ y) + (k[((p & 3) ^ e)] ^ z));
    }

    /**
     * Encrypt an array of bytes with the given key using TEA.
     *
     * @param data Array of bytes to be encrypted.
     * @param key  The key with which to encrypt the data.
     * @return byte[] An array of encrypted bytes.
     */
    public static final byte[] encrypt(byte[] data, byte[] key) {
        // Empty input is returned as the same array, not encrypted.
        if (data.length == 0) {
            return data;
        }
        // An extra trailing word holds the original byte length, so 5 bytes become 2 data words
        // plus 1 length word, giving 12 output bytes.
        return toByteArray(encrypt(toIntArray(data, true),
                toIntArray(key, false)), false);
    }

    /**
     * Decrypt an array of bytes with the given key using TEA.
     *
     * @param data Array of bytes to be decrypted.
     * @param key  The key with which to decrypt the data.
     * @return byte[] An array of decrypted bytes.
     */
    public static final byte[] decrypt(byte[] data, byte[] key) {
        if (data.length == 0) {
            return data;
        }
        // The ciphertext carries no separate length; the last decrypted word is read back as the
        // plaintext byte count.
        return toByteArray(decrypt(toIntArray(data, false),
                toIntArray(key, false)), true);
    }

    private static final int[] encrypt(
            int[] v,
            int[] k) {
        int n = v.length - 1;
        int z, y, sum, e;
        int p, q;

        // Fewer than two words are returned unchanged. Encrypt always adds the length word, so any
        // non-empty input reaches two words.
        if (n < 1) {
            return v;
        }
        // Short keys are zero-padded to four words. Only indexes 0 to 3 are ever read.
        if (k.length < 4) {
            int[] key = new int[4];
            System.arraycopy(k, 0, key, 0, k.length);
            k = key;
        }
        z = v[n];
        y = v[0];
        sum = 0;
        // The round count shrinks as blocks grow; 3 words give 6 + 52 / 3 = 23 rounds.
        q = 6 + 52 / (n + 1);
        while (q-- > 0) {
            sum += delta;
            e = (sum >>> 2) & 3;
            for (p = 0; p < n; p++) {
                y = v[p + 1];
                v[p] += MX(sum, y, z, p, e, k);
                z = v[p];
            }
            y = v[0];
            v[n] += MX(sum, y, z, p, e, k);
            z = v[n];
        }
        return v;
    }

    private static final int[] decrypt(
            int[] v,
            int[] k) {
        int n = v.length - 1;
        int z, y, sum, e;
        int p, q;

        if (n < 1) {
            return v;
        }
        if (k.length < 4) {
            int[] key = new int[4];
            System.arraycopy(k, 0, key, 0, k.length);
            k = key;
        }
        z = v[n];
        y = v[0];
        q = 6 + 52 / (n + 1);
        // This wraps the same way encrypt's sum does. delta is odd, so the loop reaches zero only
        // after exactly q rounds.
        sum = q * delta;
        while (sum != 0) {
            e = (sum >>> 2) & 3;
            for (p = n; p > 0; p--) {
                z = v[p - 1];
                y = v[p] -= MX(sum, y, z, p, e, k);
            }
            z = v[n];
            // p is 0 here, left over from the loop above.
            y = v[0] -= MX(sum, y, z, p, e, k);
            sum -= delta;
        }
        return v;
    }

    private static final int[] toIntArray(
            byte[] stream,
            boolean length) {
        int[] v;
        // Word count rounds up: 5 bytes need 2 words.
        int n = (int) (((stream.length & 3) == 0) ? (stream.length >>> 2) : ((
                stream.length >>> 2) + 1));

        if (length) {
            v = new int[n + 1];
            v[n] = stream.length;
        } else {
            v = new int[n];
        }

        for (int i = 0; i < stream.length; i++) {
            // Little-endian packing: byte i lands in bits 8 * (i & 3) of word i / 4.
            v[i >>> 2] |= (stream[i] & 0xff) << ((i & 3) << 3);
        }
        return v;
    }

    private static final byte[] toByteArray(
            int[] v,
            boolean length) {

        int len = v.length << 2;
        if (length) {
            int m = v[v.length - 1];
            // A length word that is negative or larger than the available bytes yields null.
            if (m < 0 || m > len) {
                return null;
            } else {
                len = m;
            }
        }
        byte[] b = new byte[len];
        for (int i = 0; i < len; i++) {
            b[i] = (byte) (0xff & (v[i >>> 2] >>> ((i & 3) << 3)));
        }
        return b;
    }

}
