/*
 * Keeps a process-wide table of password-based ciphers, with one encrypting and one decrypting
 * Cipher per key name, and uses them to encrypt or decrypt whole streams and Base64 strings. A key
 * must first be registered through ensureKey or setupKeyFromPrefs. These derive it from a
 * passphrase using the class's fixed salt and the given iteration count. Later calls look the
 * ciphers up by name, and they log and return false or null when none is registered. Every public
 * method that touches the maps is synchronized on the class, so one Cipher object is never used by
 * two threads at once.
 */
package net.ixletro.android.tasker;

import android.content.SharedPreferences;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;

public final class StreamCrypt {
    /**
     * Maps a key name to an initialised Cipher. The encrypt and decrypt maps are filled and
     * emptied together, so a name present in one is present in the other.
     */
    private static Map encryptCiphers = new HashMap();
    private static Map decryptCiphers = new HashMap();

    // placeholder salt
    private static byte[] salt = {
            0, 0, 0, 0,
            0, 0, 0, 0
    };

    /**
     * The same IV and salt serve every key, so deriving again from the same passphrase, algorithm
     * and iteration count yields ciphers that decrypt what earlier ones encrypted.
     */
    private static byte[] iv = {
        (byte)0x8e, 0x12, 0x39, (byte)0x9c,
        0x07, 0x72, 0x6f, 0x5a
    };

    /**
     * Only the encrypt map is consulted, which is enough because both maps change in step.
     */
    public static synchronized boolean hasKey(String keyName) { return encryptCiphers.containsKey(keyName); }

    /**
     * After removal, the next ensureKey for this name derives a fresh key, so this is the way to
     * change the passphrase of a name already set up.
     */
    public static synchronized void removeKey(String keyName) {
        encryptCiphers.remove(keyName);
        decryptCiphers.remove(keyName);
    }

    /**
     * Decided from the path text alone: any file whose name ends in .tec counts, whatever it
     * contains.
     */
    public static boolean isEncryptedFile(File file) {
        return file.toString().endsWith(".tec");
    }

    public static String getDefaultKeyName() { return "default"; }

    /**
     * Derives the secret with a PBE key factory and initialises one cipher per direction. It is
     * not synchronized itself and is reached only through the synchronized ensureKey.
     */
    private static boolean createKey(String keyName, String passphrase, String algorithm, int iterationCount) {
        boolean status;
        try {
            PBEKeySpec keySpec = new PBEKeySpec(passphrase.toCharArray(), salt, iterationCount);
            SecretKey key = SecretKeyFactory.getInstance(algorithm).generateSecret(keySpec);
            // The transformation is taken from the derived key's algorithm name, so the algorithm
            // string decides both the key derivation and the cipher.
            Cipher encEngine = Cipher.getInstance(key.getAlgorithm());
            Cipher decEngine = Cipher.getInstance(key.getAlgorithm());
            // A PBE key brings the IV it derives; the fixed IV is given only to a cipher whose
            // block it fits (an AES cipher refuses an 8-byte IV).
            IvParameterSpec paramSpec = (encEngine.getBlockSize() == iv.length) ? new IvParameterSpec(iv) : null;
            encEngine.init(Cipher.ENCRYPT_MODE, key, paramSpec);
            decEngine.init(Cipher.DECRYPT_MODE, key, paramSpec);
            // Both maps are written only after both init calls succeed. On any exception nothing
            // is stored, so hasKey stays false and a later ensureKey tries again.
            encryptCiphers.put(keyName, encEngine);
            decryptCiphers.put(keyName, decEngine);
            status = true;
        } catch (Exception e) {
            Logger.error("StreamCrypt", "crypt setup: " + e.toString());
            status = false;
        }
        return status;
    }

    // create keys if we don't already have them

    public static synchronized boolean ensureKey(String keyName, String passphrase, String algorithm, int iterationCount) {
        boolean exists;
        // An existing name is kept as it is, even if a different passphrase, algorithm or
        // iteration count is passed now.
        if (hasKey(keyName)) {
            exists = true;
        } else {
            exists = createKey(keyName, passphrase, algorithm, iterationCount);
        }
        return exists;
    }

    public static synchronized boolean setupKeyFromPrefs(String keyName, String passphrase, SharedPreferences sp) {
		// The algorithm comes from preference kcph and the iteration count from kit, with the
		// defaults shown used when either preference is absent.
		String algorithm = sp.getString("kcph", "PBEWithMD5And128BitAES-CBC-OpenSSL");
		return ensureKey(keyName, passphrase, algorithm, sp.getInt("kit", 1001));
	}

    public static synchronized boolean encryptStream(String keyName, InputStream clearStream, OutputStream encryptedStream) {
        boolean status;

        if (encryptCiphers.containsKey(keyName)) {
            byte[] bytes = new byte[1024];

            try {
                // Closing the CipherOutputStream runs doFinal, which writes the final padded
                // block, closes encryptedStream and resets the shared cipher to its initialised
                // state, so the same cipher serves the next call.
                OutputStream cipherOut = new CipherOutputStream(encryptedStream, (Cipher)encryptCiphers.get(keyName));
                int numBytes;
                // read returns -1 only at end of input, so the loop copies the whole stream in
                // chunks of up to 1024 bytes.
                while ((numBytes = clearStream.read(bytes)) >= 0) {
                    cipherOut.write(bytes, 0, numBytes);
                }
                cipherOut.flush();
                cipherOut.close();
                clearStream.close();
                status = true;
            } catch (Exception e) {
                Logger.error("StreamCrypt", "encrypt: " + e.toString() + ": bad key/algorithm ?");
                status = false;
            }
        } else {
            Logger.error("StreamCrypt", "encrypt: no key for keyname: " + keyName);
            status = false;
        }
        return status;
    }

    public static synchronized String encryptString(String keyName, String cleartext) {
        String encryptedText;

        if (encryptCiphers.containsKey(keyName)) {
            try {
                byte[] clearBytes = cleartext.getBytes("UTF8");
                // doFinal handles the whole text in one step and leaves the cipher ready for
                // reuse. The bytes are Base64-encoded without line breaks, so the result is a
                // single line.
                byte[] encryptedBytes = ((Cipher)encryptCiphers.get(keyName)).doFinal(clearBytes);
                encryptedText = new String(android.util.Base64.encode(encryptedBytes, android.util.Base64.NO_WRAP));
            } catch (Exception e) {
                Logger.error("StreamCrypt", "decryptString: " + e.toString() + ": bad key ?");
                encryptedText = null;
            }
        } else {
            Logger.error("StreamCrypt", "decryptString: no passphrase for key " + keyName);
            encryptedText = null;
        }

        return encryptedText;
    }

    public static synchronized String decryptString(String keyName, String ciphertext) {
        String clearText;

        if (decryptCiphers.containsKey(keyName)) {
            try {
                // DEFAULT decoding also accepts the unwrapped output of encryptString. Malformed
                // Base64, a failing doFinal or any other exception all end in a null result.
                byte[] encBytes = android.util.Base64.decode(ciphertext, android.util.Base64.DEFAULT);
                byte[] clearTextBytes = ((Cipher) decryptCiphers.get(keyName)).doFinal(encBytes);
                clearText = new String(clearTextBytes, "UTF8");
            } catch (Exception e) {
                Logger.error("StreamCrypt", "decryptString: " + e.toString() + ": bad key ?");
                clearText = null;
            }
        } else {
            Logger.error("StreamCrypt", "decryptString: no passphrase for key " + keyName);
            clearText = null;
        }

        return clearText;
    }

    public static synchronized boolean decryptStream(String keyName, InputStream encryptedStream, OutputStream clearStream) {
        boolean status;
        if (decryptCiphers.containsKey(keyName)) {
            byte[] buf = new byte[1024];

            try {
                InputStream cipherIn = new CipherInputStream(encryptedStream, (Cipher)decryptCiphers.get(keyName));
                int numBytes;
                // CipherInputStream runs doFinal when the encrypted input ends, so the padding of
                // the last block is stripped before those bytes are written out.
                while ((numBytes = cipherIn.read(buf)) >= 0) {
                    clearStream.write(buf, 0, numBytes);
                }
                clearStream.flush();
                // Both streams are closed here, the clear output first, so callers cannot keep
                // writing to clearStream afterwards.
                clearStream.close();
                cipherIn.close();
                status = true;
            } catch (Exception e) {
                Logger.error("StreamCrypt", "decrypt: " + e.toString() + ": bad key ?");
                status = false;
            }
        } else {
            Logger.error("StreamCrypt", "decrypt: no key for keyname: " + keyName);
            status = false;
        }
        return status;
    }
}
