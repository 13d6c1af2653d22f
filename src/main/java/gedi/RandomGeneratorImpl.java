/*
 * Produces random bytes for the crypto layer by asking the device core to fill a buffer, and
 * reports any failure as a crypto error.
 */
package gedi;

import br.com.alvonia.Logger;
import br.com.alvonia.gedi.GediCryptBase;
import br.com.alvonia.gedi.enums.GEDI_e_Ret;
import br.com.alvonia.gedi.exceptions.GediException;

public class RandomGeneratorImpl extends GediCryptBase
{
	private static final Logger LOG = Logger.getLogger(RandomGeneratorImpl.class.getName());

	private GediCore device;

	RandomGeneratorImpl(GediCore device)
	{
		this.device = device;
	}

	@Override
	public byte[] RNG(int len) throws GediException
	{
		try {
			// The device fills len + 1 bytes and only the first len are returned; for len 16 the
			// buffer holds 17 bytes and the last is dropped.
			byte[] buffer = new byte[len + 1];

			int ret = device.getRandom(buffer.length, buffer);
			if (ret != 0) {
				throw new GediException(GEDI_e_Ret.CRYPT_ERROR, "[RNG] Native ret: " + ret);
			}

			byte[] response = new byte[len];
			System.arraycopy(buffer, 0, response, 0, len);
			return response;

		} catch (GediException e) {
			// Rethrown as is, so the error raised for a nonzero native result keeps its message
			// instead of being wrapped again.
			throw e;

		} catch (Exception e) {
			throw new GediException(GEDI_e_Ret.CRYPT_ERROR, "[RNG] Error.", e);
		}
	}
}
