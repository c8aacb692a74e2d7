/*
 * Computes SHA-1 and MD5 digests of files or strings and formats them as lower-case hex. File and
 * string input go through private helpers that return null and log on failure, and toHex passes
 * that null through, so the public methods return null instead of throwing. withColons splits a
 * hex string into colon-separated byte pairs.
 */
package net.ixletro.android.tasker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Digests {
    public static String sha1OfFile(File file) {
        // Null when the file is missing, unreadable or the algorithm is unavailable.
        return toHex(digestOfFile(file, "SHA1"));
    }

    public static String sha1Hex(String str) {
        return toHex(digestOfString(str, "SHA1"));
    }

    /**
     * Null input gives null output, and an empty array gives "".
     */
    public static String toHex(byte[] bytes) {
        String output = null;
        if (bytes == null) {
            output = null;
        } else {
            output = "";
            for (int i = 0; i < bytes.length; i++) {
                // Adding 256 forces three hex digits, then substring(1) drops the leading 1,
                // giving a zero-padded pair. Example: byte 0x0A becomes 10 + 256 = 266, which is
                // "10a", which is "0a".
                output = output + Integer.toString((bytes[i] & 0xFF) + 256, 16).substring(1);
            }
        }
        return output;
    }

    private static byte[] digestOfFile(File file, String algorithm) {
        byte[] digest = null;
        // Kept outside the try so the finally block can close it.
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // A stream that throws while reading is handled inside digestOfStream, which logs it
            // and returns null.
            digest = digestOfStream(in, algorithm);
        } catch (FileNotFoundException e) {
            Logger.error("Enc", "createDigest: fnf: " + file);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // Nothing more to do once the digest is taken.
                }
            }
        }
        return digest;
    }

    private static byte[] digestOfStream(InputStream inputStream, String algorithm) {
        byte[] byteDigest = null;
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            byte[] buffer = new byte[8192];
            while (true) {
                // read returns -1 at end of stream, which ends the loop; numRead is only 0 for an
                // empty buffer.
                int numRead = inputStream.read(buffer);
                if (numRead <= 0) {
                    break;
                }
                digest.update(buffer, 0, numRead);
            }
            byteDigest = digest.digest();
        } catch (IOException e) {
            // A read error logs and returns null rather than a digest of partial data.
            Logger.error("Enc", "createDigest", e);
        } catch (NoSuchAlgorithmException e2) {
            Logger.error("Enc", "createDigest: bad algorithm: " + algorithm);
        }
        return byteDigest;
    }

    private static byte[] digestOfString(String str, String algorithm2) {
        byte[] result = null;
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm2);
            // getBytes uses the platform default charset, so non-ASCII text can hash differently
            // under another default.
            digest.update(str.getBytes());
            result = digest.digest();
        } catch (NoSuchAlgorithmException e) {
            Logger.error("Enc", "createDigest(str): bad algorithm: " + algorithm2);
        }
        return result;
    }

    public static String md5Hex(String str) {
        return toHex(digestOfString(str, "MD5"));
    }

    /**
     * The input must have an even length of at least 2, or substring throws. Example: "a1b2c3"
     * becomes "a1:b2:c3".
     */
    public static String withColons(String prefix) {
        StringBuilder stringBld = new StringBuilder();
        stringBld.append(prefix.substring(0, 2));
        for (int i = 2; i < prefix.length(); i += 2) {
            stringBld.append(':').append(prefix.substring(i, i + 2));
        }
        return stringBld.toString();
    }
}
