// Stand-in for the terminal vendor's ISC (security chip) service process (the server behind
// IscService): a chip with a memory of blocks. exchangeData runs READ BINARY (INS B0) and
// UPDATE BINARY (INS D6) at offset P1P2 on the memory, other commands give SW 6D00;
// fetchData gives the last answer again, getState its status word, transferBlock reads a block,
// configure keeps a setting and queryInfo lists the settings as (cmd, param) byte pairs.
package gedi;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

public class IscServer extends Binder {
    static final String DESCRIPTOR = "com.weipass.server.Iscservice";

    private final byte[] memory;
    private final Map<Integer, Integer> settings = new TreeMap<>();
    private byte[] last = new byte[0];
    private int sw;

    public IscServer(int size) {
        memory = new byte[size];
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 48 && code != 50 && code != 51 && code != 80 && code != 94 && code != 96) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        int result = 0;
        byte[] out = null, prop = null;
        int[] len = null;
        if (code == 48 || code == 96) {
            out = newBytes(data.readInt());
            len = newInts(data.readInt());
            byte[] answer = last;
            if (code == 96) {
                answer = new byte[settings.size() * 2];
                int i = 0;
                for (Map.Entry<Integer, Integer> e : settings.entrySet()) {
                    answer[i++] = (byte) (int) e.getKey();
                    answer[i++] = (byte) (int) e.getValue();
                }
            }
            result = put(answer, out, len);
        } else if (code == 50) {
            result = sw;
        } else if (code == 51) {
            int expectSw = data.readInt();
            byte[] apdu = Arrays.copyOf(data.createByteArray(), data.readInt());
            out = newBytes(data.readInt());
            len = newInts(data.readInt());
            prop = newBytes(data.readInt());
            byte[] answer = exchange(apdu);
            last = Arrays.copyOf(answer, answer.length + 2);
            last[answer.length] = (byte) (sw >> 8);
            last[answer.length + 1] = (byte) sw;
            put(answer, out, len);
            put(Arrays.copyOfRange(last, answer.length, last.length), prop, null);
            result = sw == expectSw ? 0 : sw;
        } else if (code == 80) {
            int block = data.readInt();
            out = newBytes(data.readInt());
            int from = out == null ? -1 : block * out.length;
            result = from < 0 || from + out.length > memory.length ? -1 : 0;
            if (result == 0) {
                System.arraycopy(memory, from, out, 0, out.length);
            }
        } else {
            settings.put(data.readInt(), data.readInt());
        }
        reply.writeNoException();
        reply.writeInt(result);
        if (code == 48 || code == 51 || code == 96) {
            reply.writeByteArray(out);
            reply.writeIntArray(len);
        }
        if (code == 51) {
            reply.writeByteArray(prop);
        } else if (code == 80) {
            reply.writeByteArray(out);
        }
        return true;
    }

    private byte[] exchange(byte[] apdu) {
        sw = 0x6D00;
        if (apdu.length < 5 || (apdu[1] & 0xFF) != 0xB0 && (apdu[1] & 0xFF) != 0xD6) {
            return new byte[0];
        }
        int offset = (apdu[2] & 0xFF) << 8 | apdu[3] & 0xFF, n = apdu[4] & 0xFF;
        boolean update = (apdu[1] & 0xFF) == 0xD6;
        if (offset + n > memory.length || update && apdu.length < 5 + n) {
            sw = 0x6B00;
            return new byte[0];
        }
        sw = 0x9000;
        if (update) {
            System.arraycopy(apdu, 5, memory, offset, n);
            return new byte[0];
        }
        return Arrays.copyOfRange(memory, offset, offset + n);
    }

    /** Copies the answer into the caller's buffer and its length into len[0]; -1 when it does not fit. */
    private static int put(byte[] answer, byte[] out, int[] len) {
        if (out == null || out.length < answer.length) {
            return -1;
        }
        System.arraycopy(answer, 0, out, 0, answer.length);
        if (len != null && len.length > 0) {
            len[0] = answer.length;
        }
        return 0;
    }

    private static byte[] newBytes(int length) {
        return length < 0 ? null : new byte[length];
    }

    private static int[] newInts(int length) {
        return length < 0 ? null : new int[length];
    }
}
