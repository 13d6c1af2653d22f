// Stand-in for the terminal vendor's crypto service process (the server behind ICryptoService):
// a key table in memory, DES/3DES/AES done in software.
package gedi;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Arrays;

public class CryptoServer extends Binder {
    static final String DESCRIPTOR = "com.ftpos.apiservice.aidl.crypto.ICrypto";
    /** DesMode: 0 ECB, 1 CBC. DesType: 0 DES/3DES (by key length), 1 AES. */
    public static final int MODE_CBC = 1, TYPE_AES = 1;

    private final byte[][] keys;

    public CryptoServer(byte[]... keys) {
        this.keys = keys;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 1 && code != 2 && code != 6) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        byte[] out = null;
        try {
            if (code == 6) {
                // Key check value: the first 3 bytes of a zero block under the key.
                byte[] kcv = CipherUtil.desEncrypt(keys[data.readInt()], new byte[8], 0, null);
                out = Arrays.copyOf(kcv, 3);
            } else {
                int mode = data.readInt(), type = data.readInt();
                byte[] in = data.createByteArray();
                in = Arrays.copyOf(in, data.readInt());
                data.createByteArray(); // KeyEnc
                byte[] key = keys[data.readInt()];
                byte[] iv = data.createByteArray();
                int ivLen = data.readInt();
                iv = iv == null ? null : Arrays.copyOf(iv, ivLen);
                boolean cbc = mode == MODE_CBC;
                if (type == TYPE_AES) {
                    out = code == 1 ? CipherUtil.aesEncrypt(key, in, cbc ? 5 : 0, iv) : CipherUtil.aesDecrypt(key, in, cbc ? 6 : 0, iv);
                } else {
                    out = code == 1 ? CipherUtil.desEncrypt(key, in, cbc ? 1 : 0, iv) : CipherUtil.desDecrypt(key, in, cbc ? 2 : 0, iv);
                }
            }
        } catch (Exception e) {
            // A missing key or a bad length: the error result, no ReadResult.
        }
        reply.writeNoException();
        reply.writeInt(out == null ? -1 : 0);
        reply.writeInt(out == null ? 0 : 1);
        if (out != null) {
            new ReadResult(out, out.length).writeToParcel(reply, 0);
        }
        return true;
    }
}
