/*
 * Turns strings into hexadecimal MD5 digests.
 */
package kg.mobileapps.baraktar.helpers;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashHelper {

    /**
     * MD5 of the UTF-8 bytes as 32 lowercase hex digits.
     */
    public static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(Charset.forName("UTF-8")));
            // Signum 1 reads the 16 digest bytes as unsigned, and %032x pads back the leading
            // zeros that the number would drop.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so a missing one is rethrown unchecked instead
            // of being declared.
            throw new IllegalStateException(e);
        }
    }
}
