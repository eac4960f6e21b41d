package obnonia.qlmobile.data;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The symmetric cipher of the login bodies, the trade session and the saved profile: AES-128 in
 * counter mode from a zero counter, so one call both encrypts and decrypts and the output is as
 * long as the input. Only the first 16 bytes of a key are used.
 */
public class CryptoUtil {
    /** Key of the certify channel and of profile.txt. */
    public static final byte[] KEY = {0x4E, 0x22, 0x5e, 0x58, 0x7E, 0x66, 0x7A, 0x08,
            0x54, 0x51, 0x6E, 0x6F, 0x56, 0x4F, 0x28, 0x70};
    /** First key of the trade key exchange (146/0). */
    public static final byte[] INIT_KEY = {0x79, 0x32, 0x4D, 0x7D, 0x18, 0x08, 0x14, 0x78,
            0x7c, 0x08, 0x3f, 0x0B, 0x27, 0x5D, 0x5b, 0x48};

    private static final SecureRandom random = new SecureRandom();

    /**
     * Transforms len bytes of in at inOff into out at outOff (in place when both are the same);
     * returns len, or -1 when len is negative or more than outCap.
     */
    public static int crypt(byte[] in, int inOff, int len, byte[] out, int outOff, long outCap, byte[] key) {
        // len is checked against outCap only. outCap is taken as the room in out after outOff.
        if (len < 0 || len > outCap) {
            return -1;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            // A new cipher per call starts the counter at zero each time, so the same call with
            // the same key undoes an earlier one. A key shorter than 16 bytes makes SecretKeySpec
            // throw IllegalArgumentException, which is not caught here.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 16, "AES"), new IvParameterSpec(new byte[16]));
            // In counter mode this returns len. A too-small out raises ShortBufferException and
            // gives -1.
            return cipher.doFinal(in, inOff, len, out, outOff);
        } catch (GeneralSecurityException e) {
            return -1;
        }
    }

    /** Replaces key[0..15] with the MD5 digest of key[0..keyLen) followed by src[0..srcLen). */
    public static void deriveKey(byte[] src, int srcLen, byte[] key, int keyLen) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // The old key goes in first and src second; swapping them changes the digest. key must
            // hold at least 16 bytes, and the first 16 are overwritten in place.
            md5.update(key, 0, keyLen);
            md5.update(src, 0, srcLen);
            System.arraycopy(md5.digest(), 0, key, 0, 16);
        } catch (GeneralSecurityException e) {
            // Every Java platform provides MD5, so this is not expected.
            throw new IllegalStateException(e);
        }
    }

    /** Fills buf[0..len) with random printable ASCII, never 0, so it survives as a string. */
    public static void generateRandom(byte[] buf, int len) {
        for (int i = 0; i < len; i++) {
            // '!' to '~' is 94 characters, so nextInt(94) covers exactly that range, with no space
            // and no 0 byte.
            buf[i] = (byte) ('!' + random.nextInt('~' - '!' + 1));
        }
    }
}
