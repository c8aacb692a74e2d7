package net.ixletro.android.tasker;

import java.security.SecureRandom;

/**
 * Makes the random keys that key arguments get when left empty.
 */
public final class KeyUtils {
    private static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final int KEY_LENGTH = 16;
    private static final SecureRandom random = new SecureRandom();

    private KeyUtils() {}

    /**
     * A new key of 16 letters and digits.
     */
    public static String generate() {
        StringBuilder sb = new StringBuilder(KEY_LENGTH);
        for (int i = 0; i < KEY_LENGTH; i++) {
            sb.append(KEY_CHARS.charAt(random.nextInt(KEY_CHARS.length())));
        }
        return sb.toString();
    }
}
