/*
 * Provides software cryptographic primitives built on the JCA: raw RSA by modular exponentiation,
 * DES or triple-DES and AES in ECB mode without padding, a SHA-1 digest, and SecureRandom bytes.
 * Each method that returns a byte[] wraps its failures in a GediException with CRYPT_ERROR. The
 * int-returning companions (rsaCryptInto, desCryptRange, sha1Into, fillRandom) copy the result
 * into a caller buffer and return 0 or an error code instead of throwing. No state is shared
 * between calls; each call creates its own Cipher, digest or random source.
 */
package br.com.alvonia.gedi;

import br.com.alvonia.Logger;
import br.com.alvonia.gedi.enums.GEDI_CRYPT_e_Op;
import br.com.alvonia.gedi.enums.GEDI_e_Ret;
import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.interfaces.ICRYPT;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public abstract class GediCryptBase
  implements ICRYPT
{
  static { Logger.getLogger(GediCryptBase.class.getName()); }

  public int rsaCryptInto(byte[] modulus, byte[] exponent, byte[] input, byte[] output)
  {
    try {
    	byte[] outTemp = rsaCrypt(modulus, exponent, input);
    	// output must hold at least the modulus length. A short buffer raises an exception, which
    	// is caught and reported as CRYPT_ERROR.
    	System.arraycopy(outTemp, 0, output, 0, outTemp.length);
    } catch (Exception e) {
    	e.printStackTrace();
      return GEDI_e_Ret.CRYPT_ERROR.getValue();
    }
    return 0;
  }

  public byte[] rsaCrypt(byte[] key, byte[] exp, byte[] data)
    throws GediException
  {
    try
    {
      // buffer has the modulus length, so every result comes back at that fixed size.
      // BigInteger(1, ...) reads each array as an unsigned magnitude.
      byte[] tmp, buffer = new byte[key.length];
      BigInteger modulus = new BigInteger(1, key);
      BigInteger exponent = new BigInteger(1, exp);
      BigInteger input = new BigInteger(1, data);
      // No padding scheme is applied, so the caller supplies already padded input. Input larger
      // than the modulus is reduced modulo it, and a zero modulus throws ArithmeticException,
      // which becomes CRYPT_ERROR.
      tmp = input.modPow(exponent, modulus).toByteArray();

      // Strip the sign byte or left-pad with zeros to the modulus length
      if (tmp.length > buffer.length) {
		// With a 128-byte modulus, a result whose top bit is set comes back from toByteArray as
		// 129 bytes, and the leading 0x00 is dropped. A 126-byte result is copied into the last
		// 126 positions of buffer, after two zero bytes.
		byte[] unsigned = new byte[buffer.length];
		System.arraycopy(tmp, 1, unsigned, 0, unsigned.length);
		tmp = unsigned;
	  } else if (tmp.length < buffer.length) {
		System.arraycopy(tmp, 0, buffer, buffer.length - tmp.length, tmp.length);
		tmp = buffer;
	  }
      return tmp;
    }
    catch (Exception e)
    {
      throw new GediException(GEDI_e_Ret.CRYPT_ERROR, "[RSA]", e);
    }
  }

  public int desCryptRange(GEDI_CRYPT_e_Op mode, byte[] key, int keyoff, int keylen, byte[] in, int inoff, int inlen, byte[] out)
  {
    try {
    	int opmode = mode == GEDI_CRYPT_e_Op.DECRYPTION ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE;
    	// A key slice longer than 8 bytes (such as 16 or 24 bytes) selects DESede; exactly 8 bytes
    	// selects DES. With NoPadding, inlen must be a multiple of 8, or the cipher throws and
    	// CRYPT_ERROR is returned.
    	String algo = (keylen > 8) ? "DESede" : "DES";
    	Cipher cipher = Cipher.getInstance(algo + "/" + "ECB" + "/" + "NoPadding");
    	cipher.init(opmode, new SecretKeySpec(key, keyoff, keylen, algo));
    	// out must have room for inlen bytes starting at index 0. This method returns the error
    	// code without printing a stack trace.
    	cipher.doFinal(in, inoff, inlen, out);
    } catch (Exception e) {
      return GEDI_e_Ret.CRYPT_ERROR.getValue();
    }
    return 0;
  }

  public byte[] desCrypt(GEDI_CRYPT_e_Op mode, byte[] key, byte[] data)
    throws GediException
  {
    try
    {
      int opmode = mode == GEDI_CRYPT_e_Op.DECRYPTION ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE;
      // The same key-length rule applies here, but to the whole key array rather than a slice.
      String algo = (key.length > 8) ? "DESede" : "DES";
      Cipher cipher = Cipher.getInstance(algo + "/" + "ECB" + "/" + "NoPadding");
      cipher.init(opmode, new SecretKeySpec(key, algo));
      return cipher.doFinal(data);
    }
    catch (Exception e)
    {
      throw new GediException(GEDI_e_Ret.CRYPT_ERROR, "[DES]", e);
    }
  }

  public int sha1Into(byte[] in, byte[] out) {
    try {
      byte[] outTemp = sha1(in);
      // out must hold the 20-byte SHA-1 digest. Every failure, including a short buffer, is
      // reported as CRYPT_ERROR.
      System.arraycopy(outTemp, 0, out, 0, outTemp.length);
      return 0;
    } catch (Exception e) {
    }
    return GEDI_e_Ret.CRYPT_ERROR.getValue();
  }

  public byte[] sha1(byte[] in)
    throws GediException
  {
    try
    {
      MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
      sha1.reset();
      sha1.update(in);
      return sha1.digest();
    }
    catch (Exception e)
    {
      throw new GediException(GEDI_e_Ret.CRYPT_ERROR, "[SHA1]", e);
    }
  }

  public byte[] aesCrypt(GEDI_CRYPT_e_Op mode, byte[] key, byte[] data)
    throws GediException
  {
    try
    {
      int opmode = mode == GEDI_CRYPT_e_Op.DECRYPTION ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE;
      String algo = "AES";
      // The key must be 16, 24 or 32 bytes long. Because NoPadding is used, data must be a
      // multiple of 16 bytes.
      Cipher cipher = Cipher.getInstance(algo + "/" + "ECB" + "/" + "NoPadding");

      cipher.init(opmode, new SecretKeySpec(key, algo));
      return cipher.doFinal(data);
    }
    catch (Exception e)
    {
      throw new GediException(GEDI_e_Ret.CRYPT_ERROR, "[AES]", e);
    }
  }

  @Override
  public byte[] RNG(int length)
    throws GediException
  {
    byte[] buffer = new byte[length];
    // A new SecureRandom is created on every call. A length of 0 yields an empty array.
    SecureRandom rand = new SecureRandom();
    rand.nextBytes(buffer);
    return buffer;
  }

  public int fillRandom(byte[] data) {
    try {
      // Fills the whole array. The catch only comes into play when a subclass overrides RNG with a
      // version that throws.
      byte[] buffer = RNG(data.length);
      System.arraycopy(buffer, 0, data, 0, data.length);
      return 0;
    } catch (GediException e) {
      return e.getErrorCode().getValue();
    }
  }
}
