/*
 * Stand-in for the GPOS760/790 device core: keypad, RTC, random source, LEDs, magnetic stripe,
 * smart card and contactless readers, printer, buzzer, the device's own data and its secure key
 * memory. Plain in-memory state; a test or an example plays the device's side with the public
 * calls (press a key, swipe, insert or tap a card, run out of paper).
 */
package gedi;

import android.content.Context;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;

import br.com.alvonia.gedi.enums.GEDI_CL_e_MF_Type;
import br.com.alvonia.gedi.enums.GEDI_KMS_e_KEYPURPOSE;
import br.com.alvonia.gedi.enums.GEDI_KMS_e_KEYTYPE;
import br.com.alvonia.gedi.structs.GEDI_KMS_st_SaveKey;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.UnaryOperator;

public class GediCore {
    static final String FIRMWARE_VERSION = "760.2.0.3";
    static final String[] MODULE_VERSIONS = {"MSR 1.4.0", "SMART 2.1.0", "CL 3.0.2", "PRNTR 1.2.1"};
    static final String[] MODULE_ENG_NAMES = {"MSR-ENG 1.4.0.7", "SMART-ENG 2.1.0.12", "CL-ENG 3.0.2.5", "PRNTR-ENG 1.2.1.3"};
    static final int IMAGE_VERSION = 203;

    private static GediCore current;
    private final Context context;
    private final SecureRandom random = new SecureRandom();

    public GediCore(Context context) {
        this.context = context;
        current = this;
    }

    /**
     * The device the last GediImpl opened.
     */
    public static GediCore device() {
        return current;
    }

    // keypad: typed keys wait in order until they are read; reading takes the oldest key, or
    // NONE when none waits

    private final Deque<KeyEventCode> typedKeys = new ArrayDeque<>();
    private KeyListener keyListener;
    boolean keySoundEnabled;
    int keySoundFrequency;
    int keySoundDuration;
    private PowerKeyAction powerKeyMode = PowerKeyAction.RESET;
    boolean clearButtonBehavior;
    boolean cancelButtonBehavior;

    public synchronized void pressKey(KeyEventCode key) {
        typedKeys.add(key);
        notifyKeyWaiting();
    }

    synchronized void setKeyListener(KeyListener listener) {
        keyListener = listener;
        notifyKeyWaiting();
    }

    /**
     * A listener hears once that a key is waiting, then has to be set again.
     */
    private void notifyKeyWaiting() {
        if (keyListener == null || typedKeys.isEmpty()) {
            return;
        }
        KeyListener listener = keyListener;
        keyListener = null;
        long now = SystemClock.uptimeMillis();
        listener.onKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_UNKNOWN, 0));
    }

    synchronized KeyEventCode readKey() {
        KeyEventCode key = typedKeys.poll();
        return key == null ? KeyEventCode.NONE : key;
    }

    synchronized void clearKeyBuffer() {
        typedKeys.clear();
    }

    void setKeySoundEnabled(boolean enabled) {
        keySoundEnabled = enabled;
    }

    void setKeySoundFrequency(int frequency) {
        keySoundFrequency = frequency;
    }

    void setKeySoundDuration(int duration) {
        keySoundDuration = duration;
    }

    void setPowerKeyMode(PowerKeyAction action) {
        powerKeyMode = action;
    }

    PowerKeyAction getPowerKeyMode() {
        return powerKeyMode;
    }

    void setClearButtonBehavior(boolean enabled) {
        clearButtonBehavior = enabled;
    }

    void setCancelButtonBehavior(boolean enabled) {
        cancelButtonBehavior = enabled;
    }

    // RTC and time settings

    private String scheduledReboot = "";

    /**
     * Fills 14 ASCII digits, yyyyMMddHHmmss; the RTC keeps the system's time.
     */
    void readDateTime(byte[] date) {
        byte[] now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()).getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(now, 0, date, 0, now.length);
    }

    void setAutoTimeZone(boolean enabled) {
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, enabled ? 1 : 0);
    }

    void setAutoTime(boolean enabled) {
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.AUTO_TIME, enabled ? 1 : 0);
    }

    String getScheduledReboot() {
        return scheduledReboot;
    }

    void setScheduledReboot(String schedule) {
        scheduledReboot = schedule;
    }

    // random source

    int getRandom(int length, byte[] buffer) {
        byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        System.arraycopy(bytes, 0, buffer, 0, length);
        return 0;
    }

    // LEDs

    private final Set<Integer> ledsOn = new HashSet<>();

    synchronized void setLed(int led, boolean on) {
        if (on) {
            ledsOn.add(led);
        } else {
            ledsOn.remove(led);
        }
    }

    public synchronized boolean isLedOn(int led) {
        return ledsOn.contains(led);
    }

    // magnetic stripe reader: a track the head could not read is null; its error is 1

    private byte[][] swipedTracks;
    private final int[] trackErrors = new int[3];

    public synchronized void swipeCard(byte[] track1, byte[] track2, byte[] track3) {
        swipedTracks = new byte[][] {track1, track2, track3};
    }

    synchronized byte[][] readTracks() {
        if (swipedTracks == null) {
            throw new IllegalStateException("no card swiped");
        }
        byte[][] tracks = swipedTracks;
        swipedTracks = null;
        for (int i = 0; i < 3; i++) {
            trackErrors[i] = tracks[i] == null ? 1 : 0;
        }
        return tracks;
    }

    synchronized int[] trackErrors() {
        return trackErrors.clone();
    }

    // cards: the test plays the card's side with a function from command APDU to response

    private static final class Card {
        final byte[] uid;
        final byte[] atr;
        final UnaryOperator<byte[]> apdu;
        final GEDI_CL_e_MF_Type type;
        final byte[][] blocks = new byte[64][16];
        boolean powered;
        int authenticatedSector = -1;
        long transferValue;

        Card(byte[] uid, byte[] atr, UnaryOperator<byte[]> apdu, GEDI_CL_e_MF_Type type) {
            this.uid = uid;
            this.atr = atr;
            this.apdu = apdu;
            this.type = type;
            for (int sector = 0; sector < 16; sector++) {
                // transport configuration: key A and key B all FF, access bits FF 07 80 69
                byte[] trailer = blocks[sector * 4 + 3];
                Arrays.fill(trailer, (byte) 0xFF);
                System.arraycopy(new byte[] {(byte) 0xFF, 0x07, (byte) 0x80, 0x69}, 0, trailer, 6, 4);
            }
        }
    }

    private final Map<Integer, Card> slots = new HashMap<>();
    private Card tapped;
    private boolean fieldOn;

    public synchronized void insertCard(int slot, byte[] atr, UnaryOperator<byte[]> apdu) {
        slots.put(slot, new Card(null, atr, apdu, null));
    }

    /**
     * Bit 0: a card is in the slot; bit 1: it is powered.
     */
    synchronized int smartStatus(int slot) {
        Card card = slots.get(slot);
        return card == null ? 0 : card.powered ? 3 : 1;
    }

    /**
     * A warm reset needs a powered card. The protocol is T=0 unless the ATR's TD1 names another.
     */
    synchronized byte[] smartReset(int slot, boolean warm, int[] protocol) {
        Card card = slotCard(slot);
        if (warm && !card.powered) {
            throw new IllegalStateException("card not powered");
        }
        card.powered = true;
        boolean hasTd1 = (card.atr[1] & 0x80) != 0;
        int td1 = 2 + Integer.bitCount(card.atr[1] & 0x70);
        protocol[0] = hasTd1 ? card.atr[td1] & 0x0F : 0;
        return card.atr;
    }

    synchronized void smartPowerOff(int slot) {
        slotCard(slot).powered = false;
    }

    synchronized byte[] smartApdu(int slot, byte[] command) {
        Card card = slotCard(slot);
        if (!card.powered) {
            throw new IllegalStateException("card not powered");
        }
        return card.apdu.apply(command);
    }

    private Card slotCard(int slot) {
        Card card = slots.get(slot);
        if (card == null) {
            throw new IllegalStateException("no card in slot " + slot);
        }
        return card;
    }

    /**
     * Puts a card in the contactless field; a MIFARE Classic card starts in transport
     * configuration with its UID in block 0.
     */
    public synchronized void tapCard(byte[] uid, byte[] ats, GEDI_CL_e_MF_Type type, UnaryOperator<byte[]> apdu) {
        tapped = new Card(uid, ats, apdu, type);
        System.arraycopy(uid, 0, tapped.blocks[0], 0, uid.length);
        notifyAll();
    }

    synchronized void clPower(boolean on) {
        fieldOn = on;
        if (!on && tapped != null) {
            tapped.powered = false;
            tapped.authenticatedSector = -1;
        }
    }

    /**
     * Waits up to the timeout for a card in the powered field.
     */
    synchronized byte[] clPoll(int timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (fieldCard() == null && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        Card card = fieldCard();
        if (card == null) {
            throw new IllegalStateException("no card in the field");
        }
        return card.uid;
    }

    synchronized byte[] clReset() {
        Card card = clCard();
        card.powered = true;
        return card.atr;
    }

    synchronized byte[] clApdu(byte[] command) {
        Card card = clCard();
        if (!card.powered) {
            throw new IllegalStateException("card not activated");
        }
        return card.apdu.apply(command);
    }

    synchronized GEDI_CL_e_MF_Type clMifareType() {
        return clCard().type;
    }

    synchronized void mfAuthenticate(int block, int keyType, byte[] key, byte[] uid) {
        Card card = clCard();
        byte[] trailer = card.blocks[block / 4 * 4 + 3];
        byte[] expected = Arrays.copyOfRange(trailer, keyType == 0 ? 0 : 10, keyType == 0 ? 6 : 16);
        card.authenticatedSector = -1;
        if (!Arrays.equals(expected, key) || !Arrays.equals(card.uid, uid)) {
            throw new IllegalStateException("authentication failed");
        }
        card.authenticatedSector = block / 4;
    }

    /**
     * Stands in for the card maker's originality signature: a digest of the card's UID.
     */
    synchronized byte[] mfSignature() throws NoSuchAlgorithmException {
        return MessageDigest.getInstance("SHA-256").digest(clCard().uid);
    }

    synchronized byte[] mfRead(int block) {
        return mfBlock(block).clone();
    }

    synchronized void mfWrite(int block, byte[] data) {
        System.arraycopy(data, 0, mfBlock(block), 0, 16);
    }

    /**
     * Loads the value block into the transfer buffer, adding delta to it.
     */
    synchronized void mfValue(int block, long delta) {
        byte[] b = mfBlock(block);
        int value = (b[0] & 0xFF) | (b[1] & 0xFF) << 8 | (b[2] & 0xFF) << 16 | (b[3] & 0xFF) << 24;
        for (int i = 0; i < 4; i++) {
            if (b[i] != (byte) ~b[i + 4] || b[i] != b[i + 8]) {
                throw new IllegalStateException("not a value block");
            }
        }
        clCard().transferValue = value + delta;
    }

    synchronized void mfTransfer(int block) {
        byte[] b = mfBlock(block);
        int value = (int) clCard().transferValue;
        for (int i = 0; i < 4; i++) {
            b[i] = b[i + 8] = (byte) (value >> (8 * i));
            b[i + 4] = (byte) ~b[i];
        }
        b[12] = b[14] = (byte) block;
        b[13] = b[15] = (byte) ~block;
    }

    private byte[] mfBlock(int block) {
        Card card = clCard();
        if (card.authenticatedSector != block / 4) {
            throw new IllegalStateException("sector not authenticated");
        }
        return card.blocks[block];
    }

    private Card fieldCard() {
        return fieldOn ? tapped : null;
    }

    private Card clCard() {
        Card card = fieldCard();
        if (card == null) {
            throw new IllegalStateException("no card in the field");
        }
        return card;
    }

    // printer: what is fed waits in the queue until a print, which takes paper for its height

    private final List<Object> printQueue = new ArrayList<>();
    private int queuedHeight;
    public final List<Object> printed = new ArrayList<>();
    private int paperUsed;
    private boolean paperOut;
    int printDensity;
    int printThreshold;

    public synchronized void setPaperOut(boolean out) {
        paperOut = out;
    }

    synchronized void printerInit() {
        printQueue.clear();
        queuedHeight = 0;
    }

    synchronized void printerFeed(Object item, int height) {
        printQueue.add(item);
        queuedHeight += height;
    }

    synchronized void printerPrint() {
        if (paperOut) {
            throw new IllegalStateException("out of paper");
        }
        printed.addAll(printQueue);
        paperUsed += queuedHeight;
        printerInit();
    }

    synchronized int printerStatus() {
        return paperOut ? 1 : 0;
    }

    synchronized int paperUsage() {
        return paperUsed;
    }

    synchronized void resetPaperUsage() {
        paperUsed = 0;
    }

    void setPrintDensity(int density) {
        printDensity = density;
    }

    void setPrintThreshold(int threshold) {
        printThreshold = threshold;
    }

    // buzzer and keypad volume

    int[] lastBeep;
    private int keyVolume;

    /**
     * Sounds for the given time, returning when the sound ends.
     */
    void beep(int frequency, int durationMs) throws InterruptedException {
        lastBeep = new int[] {frequency, durationMs};
        Thread.sleep(durationMs);
    }

    void setKeyVolume(int volume) {
        keyVolume = volume;
    }

    int getKeyVolume() {
        return keyVolume;
    }

    // device data

    private final Map<Integer, String> controlNumbers = new HashMap<>();

    synchronized String controlNumber(int control) {
        String value = controlNumbers.get(control);
        if (value == null) {
            throw new IllegalStateException("control number " + control + " not written");
        }
        return value;
    }

    synchronized void setControlNumber(int control, String value) {
        controlNumbers.put(control, value);
    }

    String firmwareVersion() {
        return FIRMWARE_VERSION;
    }

    String moduleVersion(int module) {
        return MODULE_VERSIONS[module];
    }

    String moduleEngName(int module) {
        return MODULE_ENG_NAMES[module];
    }

    private boolean tampered;

    public synchronized void setTampered(boolean tampered) {
        this.tampered = tampered;
    }

    synchronized boolean isTampered() {
        return tampered;
    }

    /**
     * The terminal has each module its capabilities name.
     */
    boolean hasCapability(int capability) {
        return capability >= 0 && capability < MODULE_VERSIONS.length;
    }

    int imageVersion() {
        return IMAGE_VERSION;
    }

    // secure key memory: keys by type, purpose and index, a DUKPT key with its KSN

    private final Map<List<Object>, GEDI_KMS_st_SaveKey> keys = new LinkedHashMap<>();

    synchronized void saveKey(GEDI_KMS_st_SaveKey key) {
        keys.put(Arrays.asList(key.eKeyType, key.eKeyPurpose, key.uiKeyIndex), key);
    }

    synchronized GEDI_KMS_st_SaveKey savedKey(GEDI_KMS_e_KEYTYPE type, GEDI_KMS_e_KEYPURPOSE purpose, int idx) {
        return keys.get(Arrays.asList(type, purpose, idx));
    }

    synchronized List<GEDI_KMS_st_SaveKey> savedKeys() {
        return new ArrayList<>(keys.values());
    }

    synchronized void clearKeys() {
        keys.clear();
    }
}
