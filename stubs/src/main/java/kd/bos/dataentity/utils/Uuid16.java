// Stand-in for the host's Uuid16: a new random 16-character id.
package kd.bos.dataentity.utils;

import java.security.SecureRandom;

public final class Uuid16 {
    private static final String CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz+/";
    private static final SecureRandom RANDOM = new SecureRandom();
    private final String value;

    private Uuid16(String value) {
        this.value = value;
    }

    public static Uuid16 create() {
        StringBuilder sb = new StringBuilder(16);
        for (int i = 0; i < 16; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return new Uuid16(sb.toString());
    }

    @Override
    public String toString() {
        return value;
    }
}
