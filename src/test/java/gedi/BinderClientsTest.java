/*
 * Exercises in-process binder servers through each interface's Stub.asInterface: crypto keys, a
 * PSAM reader, a binder pool handing out an RTC service, an ISO card service, factory and system
 * queries, and a callback listener. Results come back through int return codes plus ReadResult,
 * OutputBuffer or out arrays. The callback test builds its Parcel by hand to show the wire layout
 * onResult expects.
 */
package gedi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BinderClientsTest {
    /**
     * Given to CryptoServer and addressed later as key indexes 0 (DES) and 1 (AES).
     */
    private static final byte[] DES_KEY = HexUtil.fromHex("0123456789ABCDEF");
    private static final byte[] AES_KEY = HexUtil.fromHex("00CF3BA3E3CC6CC2887CA4115725F521");

    @Test
    public void cryptoServiceEncryptsDecryptsAndGivesKeyInfo() throws Exception {
        ICryptoService crypto = ICryptoService.Stub.asInterface(new CryptoServer(DES_KEY, AES_KEY));
        byte[] plain = "Now is the time ".getBytes("US-ASCII");
        ReadResult r = new ReadResult();
        // Mode 0, type 0 with key 0 encrypt the first 8 bytes with DES_KEY in ECB; the timeout is
        // 1000.
        assertEquals(0, crypto.encrypt(0, 0, plain, 8, null, 0, null, 0, 1000, r));
        assertArrayEquals(HexUtil.fromHex("3FA40E8A984D4815"), r.getData());
        assertEquals(8, r.getLen());

        byte[] iv = new byte[16];
        iv[0] = 1;
        // AES-CBC over all 16 bytes with key 1 and a 16-byte IV, decrypted back with the same IV.
        assertEquals(0, crypto.encrypt(CryptoServer.MODE_CBC, CryptoServer.TYPE_AES, plain, 16, null, 1, iv, 16, 1000, r));
        byte[] cipher = r.getData();
        assertEquals(0, crypto.decrypt(CryptoServer.MODE_CBC, CryptoServer.TYPE_AES, cipher, 16, null, 1, iv, 16, 1000, r));
        assertArrayEquals(plain, r.getData());

        assertEquals(0, crypto.getKeyInfo(0, r));
        // The key info for key 0 is three bytes, the length checked after the failed call below.
        assertArrayEquals(HexUtil.fromHex("D5D44F"), r.getData());
        // No key 2: the error, and the ReadResult keeps what it held.
        assertEquals(-1, crypto.decrypt(0, 0, cipher, 16, null, 2, null, 0, 1000, r));
        assertEquals(3, r.getLen());
    }

    @Test
    public void psamReaderResetsAndExchangesApdus() throws Exception {
        byte[] atr = {0x3B, 0x02, 0x14, 0x50};
        PsamReader psam = PsamReader.Stub.asInterface(new PsamReaderServer(2, atr));
        ReadResult r = new ReadResult();
        // Before any reset the transmit fails with -1 and leaves the ReadResult empty.
        assertEquals(-1, psam.transmitApdu(0, r));
        assertNull(r.getData());
        // Reset of slot 2 fails while slot 0 succeeds; after reset, transmitApdu(0) returns the
        // ATR.
        assertEquals(-1, psam.reset(2));
        assertEquals(0, psam.reset(0));
        assertEquals(0, psam.transmitApdu(0, r));
        assertArrayEquals(atr, r.getData());

        byte[] readData = new byte[8];
        int[] readLen = new int[1];
        byte[] apdu = {0x00, (byte) 0xA4, 0x04, 0x00, 0x02, 0x3F, 0x00, 0x00};
        assertEquals(0, psam.transmitBuffer(0, apdu, apdu.length, readData, readLen));
        // The SELECT carries data 3F 00, and the server answers with that data followed by 90 00.
        byte[] answer = {0x3F, 0x00, (byte) 0x90, 0x00};
        assertEquals(4, readLen[0]);
        assertArrayEquals(answer, Arrays.copyOf(readData, 4));
        // The secure and raw calls return the last answer, and raw on slot 1 fails with -1.
        assertEquals(0, psam.transmitApduSecure(0, r));
        assertArrayEquals(answer, r.getData());
        OutputBuffer raw = new OutputBuffer();
        assertEquals(0, psam.transmitRaw(0, raw));
        assertArrayEquals(answer, raw.getBuffer());
        assertEquals(-1, psam.transmitRaw(1, raw));
    }

    @Test
    public void binderPoolHandsOutTheRtcServiceWithTheCurrentTime() throws Exception {
        BinderPool pool = BinderPool.Stub.asInterface(new BinderPoolServer().put(3, new RtcServer()));
        // Only id 3 was registered, so id 4 yields null.
        assertNull(pool.getBinder(4));
        RtcService rtc = RtcService.Stub.asInterface(pool.getBinder(3));
        byte[] t = new byte[6];
        assertEquals(0, rtc.readRtcData(t));
        int[] f = new int[6];
        for (int i = 0; i < 6; i++) {
            // Each byte is BCD, e.g. 0x26 gives 2*10+6 = 26; the six fields are year, month, day,
            // hour, minute, second.
            f[i] = (t[i] >> 4 & 0x0F) * 10 + (t[i] & 0x0F);
        }
        Calendar read = Calendar.getInstance();
        read.set(2000 + f[0], f[1] - 1, f[2], f[3], f[4], f[5]);
        assertTrue(Math.abs(read.getTimeInMillis() - System.currentTimeMillis()) < 5000);
        // A 5-byte buffer cannot hold the six fields and is refused with -1.
        assertEquals(-1, rtc.readRtcData(new byte[5]));
    }

    @Test
    public void iscServiceRunsItsSixCalls() throws Exception {
        IscService isc = IscService.Stub.asInterface(new IscServer(64));
        byte[] out = new byte[8], sw = new byte[2];
        int[] len = new int[1];
        // UPDATE BINARY at offset 0x0010 with 3 bytes; it returns no data, so len is 0.
        byte[] update = {0x00, (byte) 0xD6, 0x00, 0x10, 0x03, 0x11, 0x22, 0x33};
        assertEquals(0, isc.exchangeData(0x9000, update, update.length, out, len, sw));
        assertEquals(0, len[0]);
        // READ BINARY of 4 bytes from offset 0x0F gives the untouched byte 15 and then the three
        // written bytes.
        byte[] read = {0x00, (byte) 0xB0, 0x00, 0x0F, 0x04};
        assertEquals(0, isc.exchangeData(0x9000, read, read.length, out, len, sw));
        assertEquals(4, len[0]);
        assertArrayEquals(new byte[] {0, 0x11, 0x22, 0x33, 0, 0, 0, 0}, out);
        assertArrayEquals(new byte[] {(byte) 0x90, 0}, sw);
        // Fetch returns the previous 6-byte response, 4 data bytes plus 90 00, so the 0x90 lands
        // at out[4].
        assertEquals(0, isc.fetchData(out, len));
        assertEquals(6, len[0]);
        assertEquals((byte) 0x90, out[4]);
        byte[] block = new byte[16];
        // Block 1 covers offsets 16 to 31, so its first byte is the 0x11 written at 0x10; block 4,
        // starting at offset 64, is refused.
        assertEquals(0, isc.transferBlock(1, block));
        assertEquals(0x11, block[0]);
        assertEquals(-1, isc.transferBlock(4, block));

        byte[] bad = {0x00, (byte) 0xCA, 0x00, 0x00, 0x00};
        // Unknown instruction 0xCA returns 0x6D00, and getState keeps that status.
        assertEquals(0x6D00, isc.exchangeData(0x9000, bad, bad.length, out, len, sw));
        assertEquals(0x6D00, isc.getState());
        assertEquals(0, isc.configure(2, 9));
        // queryInfo returns the two values given to configure, in order.
        assertEquals(0, isc.queryInfo(out, len));
        assertEquals(2, len[0]);
        assertArrayEquals(new byte[] {2, 9}, Arrays.copyOf(out, 2));
    }

    @Test
    public void factoryExecutesCommandsAndInsiderAnswersQueries() throws Exception {
        FactoryInterface factory = FactoryInterface.Stub.asInterface(new FactoryServer());
        byte[] rec = {1, 2, 3, 4};
        // The write passes 3 as its length; verifying three bytes returns 0, verifying four
        // returns 1, and unknown command 9 returns -1.
        assertEquals(0, factory.execute(FactoryServer.WRITE, 7, 0, rec, null, true, 3, null, "sn", 0));
        assertEquals(0, factory.execute(FactoryServer.VERIFY, 7, 0, new byte[] {1, 2, 3}, null, false, 3, null, null, 0));
        assertEquals(1, factory.execute(FactoryServer.VERIFY, 7, 0, rec, null, false, 4, null, null, 0));
        assertEquals(-1, factory.execute(9, 7, 0, rec, null, false, 4, null, null, 0));

        // setFlag and putCode return the server, so calls chain; unknown flags are false and
        // unknown codes -1.
        SystemInsider insider = SystemInsider.SystemInsiderStub.asInterface(new SystemInsiderServer().setFlag(5).putCode("adb", 12));
        assertTrue(insider.queryFlag(5));
        assertFalse(insider.queryFlag(6));
        assertEquals(12, insider.queryCode("adb"));
        assertEquals(-1, insider.queryCode("none"));
    }

    @Test
    public void callbackListenerHandsAServiceCallToOnResult() throws Exception {
        CallbackListener.Stub listener = new CallbackListener.Stub() {
            @Override
            public int onResult(int resultCode, byte[] request, byte[] response, int[] keyCheckValue) {
                // Fills the out arrays and returns a value derived from the inputs, so the reply
                // shows each argument was passed through.
                response[0] = (byte) (request[0] + resultCode);
                keyCheckValue[1] = request.length;
                return resultCode * 2;
            }
        };
        Parcel data = Parcel.obtain(), reply = Parcel.obtain();
        // The Parcel follows the generated-stub layout: interface token, resultCode 3, request
        // bytes, then a length for each out array so the stub can allocate them.
        data.writeInterfaceToken("wangpos.sdk4.base.ICallbackListener");
        data.writeInt(3);
        data.writeByteArray(new byte[] {10, 20});
        data.writeInt(2);
        data.writeInt(2);
        // Transaction code 1 dispatches to onResult.
        assertTrue(listener.transact(1, data, reply, 0));
        reply.readException();
        // The reply holds the exception header, the return 3*2 = 6, response {10+3, 0} and
        // keyCheckValue {0, request length 2}.
        assertEquals(6, reply.readInt());
        assertArrayEquals(new byte[] {13, 0}, reply.createByteArray());
        assertArrayEquals(new int[] {0, 2}, reply.createIntArray());
        data.recycle();
        reply.recycle();
    }
}
