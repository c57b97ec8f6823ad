/*
 * Encrypts or decrypts bytes with the RC4 stream cipher. initKey turns the key into a 256-byte
 * permutation, and base steps through that permutation to make a keystream that it XORs with the
 * input, so the same call both encrypts and decrypts.
 */
package com.quavatro.cyvozo.ikrequestobfuscation;

class Rc4 {
    static byte[] base(byte[] input, byte[] key) {
        return base(input, 0, key);
    }

    /**
     * The output holds the bytes from offset onward. For example, 10 input bytes with offset 3
     * give 7 output bytes. An offset at or past the input length is rejected.
     */
    static byte[] base(byte[] input, int offset, byte[] key) {
        if (input.length <= offset) {
            throw new IllegalArgumentException("input.length <= offset");
        } else {
            byte[] sBox = initKey(key);
            int x = 0;
            int y = 0;
            byte[] output = new byte[input.length - offset];

            for(int i = 0; i < output.length; ++i) {
                x = x + 1 & 255;
                y = y + (255 & sBox[x]) & 255;
                byte tmp = sBox[x];
                sBox[x] = sBox[y];
                sBox[y] = tmp;
                // The sBox bytes are signed, so their sum is masked to 0..255 to give a valid
                // index.
                int index = sBox[x] + sBox[y] & 255;
                byte inputByte = input[i + offset];
                output[i] = (byte)(sBox[index] ^ inputByte);
            }

            return output;
        }
    }

    private static byte[] initKey(byte[] keys) {
        if (keys.length <= 0) {
            throw new IllegalArgumentException("key is empty");
        } else {
            byte[] sBox = new byte[256];

            int i;
            for(i = 0; i < sBox.length; ++i) {
                sBox[i] = (byte)i;
            }

            i = 0;
            int index = 0;

            // The key index wraps back to 0, so a key shorter than 256 bytes is repeated across
            // the whole box.
            for(int j = 0; j < sBox.length; ++j) {
                index = index + (255 & keys[i]) + (255 & sBox[j]) & 255;
                byte tmp = sBox[j];
                sBox[j] = sBox[index];
                sBox[index] = tmp;
                if (++i >= keys.length) {
                    i = 0;
                }
            }

            return sBox;
        }
    }
}
