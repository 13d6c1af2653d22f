/*
 * Encrypts and decrypts raw byte blocks with AES, single DES or triple DES through javax.crypto,
 * always with NoPadding. Each method builds a key spec from the key bytes and fits the IV to the
 * cipher's block size with zero fill. It then picks CBC when keyRule has that method's own value
 * and ECB otherwise, and runs one doFinal over the whole input. The methods keep no state, so each
 * call stands alone.
 */
package gedi;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherUtil {

    /**
     * The AES key size follows key.length. With NoPadding, plainText must be a whole number of
     * 16-byte blocks, or doFinal throws IllegalBlockSizeException. Only keyRule 5 selects CBC
     * here.
     */
    public static byte[] aesEncrypt(byte[] key, byte[] plainText, int keyRule, byte[] iv) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        // The IV is always 16 bytes. A null iv leaves it all zeros, a shorter iv is zero-padded at
        // the end, and a longer one is cut to its first 16 bytes. For example, a 10-byte iv leaves
        // bytes 10 to 15 at zero.
        byte[] ivBytes = new byte[16];
        Arrays.fill(ivBytes, (byte)0x00);
        if (iv!=null) {
            System.arraycopy(iv, 0, ivBytes, 0, Math.min(iv.length, 16));
        }

        Cipher cipher;
        if (keyRule == 5) {
            cipher = Cipher.getInstance("AES/CBC/NoPadding");
            IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
            try {
                cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            } catch (InvalidAlgorithmParameterException e) {
                e.printStackTrace();
            }
        } else {
            // Any other keyRule uses ECB: each 16-byte block is encrypted on its own, and the IV
            // built above plays no part.
            cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
        }
        return cipher.doFinal(plainText);
    }

    /**
     * Same steps as aesEncrypt, except that keyRule 6 selects CBC instead of 5. Data written in
     * CBC mode with rule 5 must come back through rule 6 to be undone.
     */
    public static byte[] aesDecrypt(byte[] key, byte[] encryptedText, int keyRule, byte[] iv) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        byte[] ivBytes = new byte[16];
        Arrays.fill(ivBytes, (byte)0x00);
        if (iv!=null) {
            System.arraycopy(iv, 0, ivBytes, 0, Math.min(iv.length, 16));
        }

        Cipher cipher;
        if (keyRule == 6) {
            cipher = Cipher.getInstance("AES/CBC/NoPadding");
            IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
            try {
                cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            } catch (InvalidAlgorithmParameterException e) {
                e.printStackTrace();
            }
        } else {
            cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
        }
        return cipher.doFinal(encryptedText);
    }

    /**
     * Key length picks the algorithm: 8 bytes gives single DES, 16 bytes gives triple DES with the
     * first 8 bytes reused as the third key, and any other length goes to DESede unchanged.
     * keyRule 1 selects CBC and anything else ECB. With NoPadding the input must be a multiple of
     * 8 bytes.
     */
    public static byte[] desEncrypt(byte[] key, byte[] plainText, int keyRule, byte[] iv) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        SecretKeySpec keySpec;
        Cipher cipher;

        IvParameterSpec ivSpec = null;
        // DES and triple DES both use 8-byte blocks, so the IV is zero-filled or cut to 8 bytes in
        // the same way as the 16-byte AES IV.
        byte[] ivBytes = new byte[8];
        Arrays.fill(ivBytes, (byte)0x00);
        if (iv!=null) {
            System.arraycopy(iv, 0, ivBytes, 0, Math.min(iv.length, 8));
        }

        if (key.length == 8) {
            keySpec = new SecretKeySpec(key, "DES");
            if (keyRule == 1) {
                cipher = Cipher.getInstance("DES/CBC/NoPadding");
                ivSpec = new IvParameterSpec(ivBytes);
            } else {
                cipher = Cipher.getInstance("DES/ECB/NoPadding");
            }

        } else if (key.length==16) {
            // Builds the 24-byte key K1|K2|K1: bytes 0 to 15 are copied as they are, then bytes 0
            // to 7 are copied again into 16 to 23.
            byte [] tripleDESbytes = new byte[24];
            System.arraycopy(key, 0, tripleDESbytes, 0, 16);
            System.arraycopy(key, 0, tripleDESbytes, 16, 8);
            keySpec = new SecretKeySpec(tripleDESbytes, "DESede");
            if (keyRule == 1) {
                cipher = Cipher.getInstance("DESede/CBC/NoPadding");
                ivSpec = new IvParameterSpec(ivBytes);
            } else {
                cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            }
        } else {
            keySpec = new SecretKeySpec(key, "DESede");
            if (keyRule == 1) {
                cipher = Cipher.getInstance("DESede/CBC/NoPadding");
                ivSpec = new IvParameterSpec(ivBytes);
            } else {
                cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            }
        }
        // ivSpec is set only on the CBC branches, so its presence decides whether init is given an
        // IV.
        if (ivSpec!=null) {
            try {
                cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            } catch (InvalidAlgorithmParameterException e) {
                e.printStackTrace();
            }
        } else {
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
        }
        return cipher.doFinal(plainText);
    }

    /**
     * Same key-length and IV rules as desEncrypt, but keyRule 2 selects CBC instead of 1.
     */
    public static byte[] desDecrypt(byte[] key, byte[] encryptedText, int keyRule, byte[] iv) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        SecretKeySpec keySpec;
        Cipher cipher;

        IvParameterSpec ivSpec = null;
        byte[] ivBytes = new byte[8];
        Arrays.fill(ivBytes, (byte)0x00);
        if (iv!=null) {
            System.arraycopy(iv, 0, ivBytes, 0, Math.min(iv.length, 8));
        }

        if (key.length == 8) {
            keySpec = new SecretKeySpec(key, "DES");
            if (keyRule == 2) {
                cipher = Cipher.getInstance("DES/CBC/NoPadding");
                ivSpec = new IvParameterSpec(ivBytes);
            } else {
                cipher = Cipher.getInstance("DES/ECB/NoPadding");
            }

        } else if (key.length==16) {
            // Same K1|K2|K1 expansion as in desEncrypt; a 16-byte key round-trips only because
            // both methods expand it the same way.
            byte [] tripleDESbytes = new byte[24];
            System.arraycopy(key, 0, tripleDESbytes, 0, 16);
            System.arraycopy(key, 0, tripleDESbytes, 16, 8);
            keySpec = new SecretKeySpec(tripleDESbytes, "DESede");
            if (keyRule == 2) {
                cipher = Cipher.getInstance("DESede/CBC/NoPadding");
                ivSpec = new IvParameterSpec(ivBytes);
            } else {
                cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            }
        } else {
            keySpec = new SecretKeySpec(key, "DESede");
            if (keyRule == 2) {
                cipher = Cipher.getInstance("DESede/CBC/NoPadding");
                ivSpec = new IvParameterSpec(ivBytes);
            } else {
                cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            }
        }

        if (ivSpec!=null) {
            try {
                cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            } catch (InvalidAlgorithmParameterException e) {
                e.printStackTrace();
            }
        } else {
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
        }
        return cipher.doFinal(encryptedText);
    }
}
