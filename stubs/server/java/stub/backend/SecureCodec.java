/*
 * Part of the stand-in for the app's backend (run only on this machine, for tests and the start
 * command). Java copy of the byte transform in stubs/c/secure_jni.c, the stand-in of the app's
 * native Secure library: keep the two equal. Each byte is shifted by the top byte of a 32-bit
 * linear congruential keystream; encrypt adds the key byte, decrypt subtracts it.
 */
package stub.backend;

public final class SecureCodec {
    private static final int SEED = 0x5EC0A17B;

    private SecureCodec() {
    }

    public static byte[] encrypt(byte[] in) {
        return transform(in, 1);
    }

    public static byte[] decrypt(byte[] in) {
        return transform(in, -1);
    }

    private static byte[] transform(byte[] in, int sign) {
        byte[] out = new byte[in.length];
        int s = SEED; // int arithmetic wraps mod 2^32 like C's uint32_t
        for (int i = 0; i < in.length; i++) {
            s = s * 1664525 + 1013904223;
            int k = (s >>> 24) & 0xFF;
            out[i] = (byte) (in[i] + sign * k);
        }
        return out;
    }
}
