/*
 * RC4 stream cipher over a byte array. initKey runs the key schedule on the key string's
 * default-charset bytes, and base generates the keystream and XORs it into a new output array. XOR
 * is its own inverse, so the same call both encrypts and decrypts.
 */
package com.wellara.conn.core.crypto;

public class Rc4 {

    public static byte[] base(byte[] input, String key) {
        // Each call builds a fresh permutation, so calls share no state.
        byte[] bt = initKey(key);
        byte[] out = new byte[input.length];
        int i = 0;
        int j = 0;
        for (int y = 0; y < input.length; y++) {
            i = (i + 1) & 0xff;
            j = (toUInt(bt[i]) + j) & 0xff;
            byte temp = bt[i];
            bt[i] = bt[j];
            bt[j] = temp;
            int t = (toUInt(bt[i]) + toUInt(bt[j])) & 0xff;
            out[y] = (byte) (bt[t] ^ input[y]);
        }

        return out;
    }

    private static byte[] initKey(String key) {
        byte[] b_key = new byte[256];

        for (int i = 0; i < 256; i++) {
            b_key[i] = (byte) i;
        }

        byte[] data = key.getBytes();
        int l = data.length;
        if (l == 0) return null;

        int i = 0, j = 0, k = 0;
        while (i < 256) {
            j = (toUInt(data[k]) + toUInt(b_key[i]) + j) & 0xFF;
            byte temp = b_key[i];
            b_key[i] = b_key[j];
            b_key[j] = temp;
            i++;
            k++;
            k = k % l;
        }

        return b_key;
    }

    private static int toUInt(byte b) {
        return b & 0xFF;
    }
}
