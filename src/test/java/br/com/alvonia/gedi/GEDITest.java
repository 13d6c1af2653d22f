/*
 * Checks that GEDI.getInstance builds a device class chosen from the Robolectric build model, that
 * GEDI.init publishes the same singleton, and how the GPOS700 defaults behave. The software
 * crypto, info and clock defaults do real work, and the other defaults fail with fixed error
 * codes. Every test starts from reset, which clears the GEDI singleton and sets the model before
 * anything reads it. The reset and assertCode helpers are shared with the other test classes.
 */
package br.com.alvonia.gedi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.AlarmManager;

import br.com.alvonia.gedi.enums.GEDI_CLOCK_e_ProvidedTime;
import br.com.alvonia.gedi.enums.GEDI_CRYPT_e_Op;
import br.com.alvonia.gedi.enums.GEDI_INFO_e_Module;
import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.interfaces.IGEDI;
import br.com.alvonia.gedi.structs.GEDI_CLOCK_st_RTC;

import gedi.GediImpl;
import gedi.Gpos700Gedi;
import gedi.Gpos720Gedi;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Calendar;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class GEDITest {
    /**
     * Clears GEDI's private static field "instance" by reflection, so the next getInstance builds
     * a new object for the model set here rather than returning one cached by an earlier test.
     */
    public static void reset(String model) throws Exception {
        java.lang.reflect.Field instance = GEDI.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ShadowBuild.setModel(model);
    }

    @Before
    public void setUp() throws Exception {
        // Each test begins on a GPOS700 unless it resets again to another model.
        reset("GPOS700");
    }

    /**
     * Resets to the given model and returns the class of the instance GEDI builds for it, or null
     * when getInstance yields null.
     */
    private static Class<?> modelClass(String model) throws Exception {
        reset(model);
        IGEDI gedi = GEDI.getInstance(RuntimeEnvironment.getApplication());
        return gedi == null ? null : gedi.getClass();
    }

    @Test
    public void picksTheImplementationByModel() throws Exception {
        // Traced mapping: GPOS720 gives Gpos720Gedi, GPOS760 and GPOS790 give GediImpl, and the
        // four GPOS700 variants and GPOS780 give Gpos700Gedi.
        assertEquals(Gpos720Gedi.class, modelClass("GPOS720"));
        assertEquals(GediImpl.class, modelClass("GPOS760"));
        assertEquals(GediImpl.class, modelClass("GPOS790"));
        for (String model : new String[] {"GPOS700", "GPOS700X", "GPOS700 MINI", "GPOS780"}) {
            assertEquals(Gpos700Gedi.class, modelClass(model));
        }
        // Lower-case "gpos760" matches none of the models above, so matching is case-sensitive.
        assertNull(modelClass("gpos760"));
        // A failed lookup leaves nothing stored, so the no-argument getInstance also returns null
        // afterwards.
        assertNull(GEDI.getInstance());
    }

    @Test
    public void initCreatesTheInstanceThatGetInstanceReturns() throws Exception {
        // init may finish on another thread, so the loop polls up to 200 times at 10 ms intervals,
        // about two seconds, before giving up.
        GEDI.init(RuntimeEnvironment.getApplication());
        IGEDI gedi = null;
        for (int i = 0; i < 200 && gedi == null; i++) {
            Thread.sleep(10);
            gedi = GEDI.getInstance();
        }
        assertTrue(gedi instanceof Gpos700Gedi);
        // The context-taking getInstance must hand back the object init created, not build a
        // second one.
        assertSame(gedi, GEDI.getInstance(RuntimeEnvironment.getApplication()));
        assertEquals("2.0.3-afd9ea1", gedi.VersionGet());
    }

    /**
     * Runs init and getInstance(context) back to back on one thread, so getInstance must return
     * the device even if init has not finished.
     */
    @Test
    public void getInstanceRightAfterInitReturnsTheDevice() throws Exception {
        IGEDI[] gedi = new IGEDI[1];
        Thread caller = new Thread(() -> {
            GEDI.init(RuntimeEnvironment.getApplication());
            gedi[0] = GEDI.getInstance(RuntimeEnvironment.getApplication());
        });
        // As a daemon, a caller that hangs cannot keep the JVM alive; join waits at most 5 s and
        // leaves gedi[0] null on timeout, which fails the assertion.
        caller.setDaemon(true);
        caller.start();
        caller.join(5000);
        assertTrue(gedi[0] instanceof Gpos700Gedi);
    }

    @Test
    public void defaultCryptoWorksInSoftware() throws Exception {
        // The cast reaches GediCryptBase's byte-array helpers, which the IGEDI crypt interface
        // does not expose.
        GediCryptBase crypt = (GediCryptBase) GEDI.getInstance(RuntimeEnvironment.getApplication()).getCRYPT();
        byte[] data = "0123456789ABCDEF".getBytes();

        // Key buffers sized for single DES (8 bytes), two-key triple DES (16) and AES-128 (16);
        // the 16-byte data is two DES blocks or one AES block.
        byte[] des = new byte[8];
        byte[] tdes = new byte[16];
        byte[] aes = new byte[16];
        Cipher jce = Cipher.getInstance("DES/ECB/NoPadding");
        jce.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(des, "DES"));
        // Single DES is checked against the JCE's DES/ECB/NoPadding result for the same key and
        // data.
        assertArrayEquals(jce.doFinal(data), crypt.desCrypt(GEDI_CRYPT_e_Op.ENCRYPTION, des, data));
        // A 24-byte key selects three-key triple DES, checked by decrypting back to the input.
        byte[] encrypted = crypt.desCrypt(GEDI_CRYPT_e_Op.ENCRYPTION, new byte[24], data);
        assertArrayEquals(data, crypt.desCrypt(GEDI_CRYPT_e_Op.DECRYPTION, new byte[24], encrypted));
        assertArrayEquals(data, crypt.aesCrypt(GEDI_CRYPT_e_Op.DECRYPTION, aes, crypt.aesCrypt(GEDI_CRYPT_e_Op.ENCRYPTION, aes, data)));
        assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(data), crypt.sha1(data));
        // The range variant returns its status as an int instead of throwing; with a 5-byte data
        // range it returns 10300.
        assertEquals(10300, crypt.desCryptRange(GEDI_CRYPT_e_Op.ENCRYPTION, tdes, 0, 16, data, 0, 5, new byte[16]));

        // Textbook RSA round trip: encrypting with e and decrypting with d must give back the
        // message.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        java.security.KeyPair pair = generator.generateKeyPair();
        BigInteger modulus = ((RSAPublicKey) pair.getPublic()).getModulus();
        // BigInteger.toByteArray can add a leading sign byte, and the ciphertext length is
        // expected to match that array's length.
        byte[] n = modulus.toByteArray();
        byte[] e = ((RSAPublicKey) pair.getPublic()).getPublicExponent().toByteArray();
        byte[] d = ((RSAPrivateKey) pair.getPrivate()).getPrivateExponent().toByteArray();
        byte[] message = {0, 1, 2, 3};
        byte[] cipherText = crypt.rsaCrypt(n, e, message);
        assertEquals(n.length, cipherText.length);
        byte[] plain = crypt.rsaCrypt(n, d, cipherText);
        // Compared as unsigned numbers because the message's leading zero byte may not survive the
        // round trip.
        assertEquals(new BigInteger(1, message), new BigInteger(1, plain));

        assertEquals(32, crypt.RNG(32).length);
        try {
            // A 5-byte key is no AES key size, so the call must throw a GediException with code
            // 10300 rather than return.
            crypt.aesCrypt(GEDI_CRYPT_e_Op.ENCRYPTION, new byte[5], data);
            fail();
        } catch (GediException ex) {
            assertEquals(10300, ex.getErrorCode().getValue());
        }
    }

    /**
     * The shadow below replaces Robolectric's AlarmManager so the time written by RTCSet can be
     * read back.
     */
    @Test
    @Config(shadows = ShadowSetTime.class)
    public void defaultInfoAndClockReadAndSetTheSystem() throws Exception {
        IGEDI gedi = GEDI.getInstance(RuntimeEnvironment.getApplication());
        // The default info reports the build model as the product name.
        assertEquals("GPOS700", gedi.getINFO().ProductNameGet());

        // The RTC has one-second resolution, so the rebuilt time is accepted anywhere from one
        // second before the first Calendar read to one second after the second.
        Calendar before = Calendar.getInstance();
        GEDI_CLOCK_st_RTC rtc = ((GEDI) gedi).getCLOCK().RTCGet();
        Calendar after = Calendar.getInstance();
        Calendar read = Calendar.getInstance();
        // bYear counts from 2000 and bMonth is 1-based, while Calendar months are 0-based.
        read.set(rtc.bYear + 2000, rtc.bMonth - 1, rtc.bDay, rtc.bHour, rtc.bMinute, rtc.bSecond);
        assertTrue(read.getTimeInMillis() >= before.getTimeInMillis() - 1000);
        assertTrue(read.getTimeInMillis() <= after.getTimeInMillis() + 1000);
        // Calendar numbers Sunday as 1, so bDoW runs 0 to 6 from Sunday.
        assertEquals(read.get(Calendar.DAY_OF_WEEK) - 1, rtc.bDoW);

        ((GEDI) gedi).getCLOCK().RTCSet(new GEDI_CLOCK_st_RTC((byte) 26, (byte) 3, (byte) 4, (byte) 5, (byte) 6, (byte) 7, (byte) 3));
        // RTCSet got year 26, month 3, day 4, 05:06:07, which is 2026-03-04 05:06:07 local time;
        // Calendar's month 2 is March. The milliseconds are dropped because set() keeps the
        // current millisecond field.
        Calendar set = Calendar.getInstance();
        set.set(2026, 2, 4, 5, 6, 7);
        assertEquals(set.getTimeInMillis() / 1000, ShadowSetTime.time / 1000);
    }

    /** Robolectric's AlarmManager keeps no time set: this one records it. */
    @Implements(AlarmManager.class)
    public static class ShadowSetTime extends ShadowAlarmManager {
        /**
         * Static, so the test can read the last millis passed to setTime without holding the
         * shadow instance.
         */
        static long time;

        @Implementation
        protected void setTime(long millis) {
            time = millis;
        }
    }

    /**
     * Like Runnable but allowed to throw checked exceptions, so lambdas can call the GEDI methods
     * that declare them.
     */
    public interface Call {
        void run() throws Exception;
    }

    /**
     * Passes only if the call throws a GediException carrying the given code. The AssertionError
     * from fail is not a GediException, so it escapes the catch, and other exceptions propagate.
     */
    public static void assertCode(int code, Call call) throws Exception {
        try {
            call.run();
            fail("expected code " + code);
        } catch (GediException e) {
            assertEquals(code, e.getErrorCode().getValue());
        }
    }

    /**
     * On GPOS700 the non-crypto defaults either throw code 10002, throw 11 for the contactless
     * MIFARE read and APDU, or return 10002 as an int from the device-level LED, MSR and
     * smart-card calls.
     */
    @Test
    public void otherDefaultsReportNotAvailable() throws Exception {
        GEDI gedi = (GEDI) GEDI.getInstance(RuntimeEnvironment.getApplication());
        assertCode(10002, () -> gedi.EnterEng("x"));
        assertCode(10002, () -> gedi.getAUDIO().Beep());
        assertCode(10002, () -> gedi.getCL().PowerOn());
        assertCode(11, () -> gedi.getCL().MF_BlockRead(4));
        assertCode(11, () -> gedi.getCL().SendAPDU(new byte[4]));
        assertCode(10002, () -> gedi.getINFO().ModuleVersionGet(GEDI_INFO_e_Module.MSR));
        assertCode(10002, () -> gedi.getKBD().Get(10, false));
        assertCode(10002, () -> gedi.getKMS().KeyMapGet());
        assertCode(10002, () -> gedi.getPRNTR().Output());
        // DrawBlankLine returns normally here, unlike Output.
        gedi.getPRNTR().DrawBlankLine(10);
        assertCode(10002, () -> gedi.getCLOCK().RTCFGet());
        assertCode(10002, () -> gedi.getCLOCK().TimeZoneSet(TimeZone.getDefault()));
        assertCode(10002, () -> gedi.getCLOCK().AutoTimeZoneEnable(true));
        assertCode(10002, () -> gedi.getCLOCK().SetProvidedTime(GEDI_CLOCK_e_ProvidedTime.NETWORK));
        assertEquals(10002, ((LedDevice) gedi.getLED()).set(1, (byte) 1));
        assertEquals(10002, ((MsrDevice) gedi.getMSR()).lastError(new int[1], new int[1], new int[1]));
        assertEquals(10002, ((SmartDevice) gedi.getSMART()).powerOff(0));
        // Repeated getters return one cached object each.
        assertSame(gedi.getPM(), gedi.getPM());
        assertSame(gedi.getSYS(), gedi.getSYS());
    }
}
