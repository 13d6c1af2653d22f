// Stand-in for the terminal vendor's PSAM reader service process (the server behind PsamReader)
// with a card in each slot: reset powers a slot and the card answers with its ATR; a command
// APDU sent by transmitBuffer is answered with its data field and 90 00. The last answer of a
// slot is what transmitApdu, transmitApduSecure and transmitRaw read.
package gedi;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Arrays;

public class PsamReaderServer extends Binder {
    static final String DESCRIPTOR = "com.ftpos.apiservice.aidl.psamreader.IPsamReader";
    public static final int ERROR = -1;

    private final byte[] atr;
    /** The last answer of each slot; null while the slot is not powered. */
    private final byte[][] answers;

    public PsamReaderServer(int slots, byte[] atr) {
        this.answers = new byte[slots][];
        this.atr = atr;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code < 1 || code > 6 || code == 5) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        int idx = data.readInt();
        boolean slot = idx >= 0 && idx < answers.length;
        byte[] answer = slot ? answers[idx] : null;
        reply.writeNoException();
        if (code == 2) {
            if (slot) {
                answers[idx] = atr.clone();
            }
            reply.writeInt(slot ? 0 : ERROR);
        } else if (code == 6) {
            byte[] apdu = data.createByteArray();
            int sendLen = data.readInt();
            int readSize = data.readInt(), lenSize = data.readInt();
            byte[] readData = readSize < 0 ? null : new byte[readSize];
            int[] readLen = lenSize < 0 ? null : new int[lenSize];
            int ret = ERROR;
            // A command CLA INS P1 P2 Lc data... is answered with its data field and 90 00.
            if (answer != null && apdu != null && sendLen >= 5 && sendLen <= apdu.length) {
                int n = Math.min(sendLen - 5, apdu[4] & 0xFF);
                byte[] out = Arrays.copyOfRange(apdu, 5, 5 + n + 2);
                out[n] = (byte) 0x90;
                out[n + 1] = 0x00;
                answers[idx] = out;
                if (readData != null) {
                    System.arraycopy(out, 0, readData, 0, Math.min(out.length, readData.length));
                }
                if (readLen != null && readLen.length > 0) {
                    readLen[0] = out.length;
                }
                ret = 0;
            }
            reply.writeInt(ret);
            reply.writeByteArray(readData);
            reply.writeIntArray(readLen);
        } else {
            reply.writeInt(answer == null ? ERROR : 0);
            reply.writeInt(answer == null ? 0 : 1);
            if (answer != null && code == 4) {
                new OutputBuffer(answer).writeToParcel(reply, 0);
            } else if (answer != null) {
                new ReadResult(answer, answer.length).writeToParcel(reply, 0);
            }
        }
        return true;
    }
}
