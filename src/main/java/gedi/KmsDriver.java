package gedi;

import br.com.alvonia.gedi.GediCryptBase;
import br.com.alvonia.gedi.GediKmsBase;
import br.com.alvonia.gedi.enums.GEDI_CRYPT_e_Op;
import br.com.alvonia.gedi.enums.GEDI_KBD_e_Key;
import br.com.alvonia.gedi.enums.GEDI_KMS_e_BLOCKTYPE;
import br.com.alvonia.gedi.enums.GEDI_KMS_e_EncMode;
import br.com.alvonia.gedi.enums.GEDI_KMS_e_KEYPURPOSE;
import br.com.alvonia.gedi.enums.GEDI_KMS_e_KEYTYPE;
import br.com.alvonia.gedi.enums.GEDI_KMS_e_OP;
import br.com.alvonia.gedi.enums.GEDI_e_Ret;
import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.structs.GEDI_KMS_st_CapturePINBlockInfo;
import br.com.alvonia.gedi.structs.GEDI_KMS_st_Control;
import br.com.alvonia.gedi.structs.GEDI_KMS_st_Data;
import br.com.alvonia.gedi.structs.GEDI_KMS_st_PINBlock;
import br.com.alvonia.gedi.structs.GEDI_KMS_st_SaveKey;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keys in the device's secure key memory; cryptography through the crypto module and PINs read
 * with the keyboard module. EncryptData uses DATA keys and CapturePINBlock PIN keys. A DUKPT key
 * is kept as its initial key and the KSN last used; each use takes the next KSN and derives its
 * transaction key as ANSI X9.24-1 (2009) sets out.
 */
class KmsDriver extends GediKmsBase {
    private static final byte[] PIN_VARIANT = HexUtil.fromHex("00000000000000FF00000000000000FF");
    private static final byte[] DATA_VARIANT = HexUtil.fromHex("0000000000FF00000000000000FF0000");
    private static final byte[] KEY_VARIANT = HexUtil.fromHex("C0C0C0C000000000C0C0C0C000000000");
    private static final SecureRandom RANDOM = new SecureRandom();

    private final GediCore device;
    private final KeyboardImpl keyboard;
    private final GediCryptBase crypto;

    KmsDriver(GediCore device, KeyboardImpl keyboard, GediCryptBase crypto) {
        this.device = device;
        this.keyboard = keyboard;
        this.crypto = crypto;
    }

    @Override
    public void saveKey(GEDI_KMS_st_SaveKey sk) throws GediException {
        if (sk.eKeyType == null || sk.eKeyPurpose == null || sk.abKey == null) {
            throw new GediException(GEDI_e_Ret.KMS_ERROR, "[saveKey] key type, purpose or key missing.");
        }
        device.saveKey(new GEDI_KMS_st_SaveKey(sk.bVersion, sk.eKeyType, sk.eKeyPurpose, sk.uiKeyIndex,
                sk.abKey.clone(), sk.abKSN == null ? null : sk.abKSN.clone()));
    }

    @Override
    public void clearKeys() {
        device.clearKeys();
    }

    /**
     * Each saved key with its KSN; the key itself never leaves the secure memory.
     */
    @Override
    public List<GEDI_KMS_st_SaveKey> KeyMapGet() {
        List<GEDI_KMS_st_SaveKey> map = new ArrayList<>();
        for (GEDI_KMS_st_SaveKey k : device.savedKeys()) {
            map.add(new GEDI_KMS_st_SaveKey(k.bVersion, k.eKeyType, k.eKeyPurpose, k.uiKeyIndex, null, k.abKSN));
        }
        return map;
    }

    @Override
    public boolean KeyPresenceTest(GEDI_KMS_e_KEYTYPE type, GEDI_KMS_e_KEYPURPOSE purpose, int idx) {
        return device.savedKey(type, purpose, idx) != null;
    }

    @Override
    public byte[] KCVGet(GEDI_KMS_e_KEYTYPE type, GEDI_KMS_e_KEYPURPOSE purpose, int idx) throws GediException {
        byte[] zeros = new byte[type == GEDI_KMS_e_KEYTYPE.AES ? 16 : 8];
        byte[] block = cipher(type, GEDI_KMS_e_OP.ENCRYPT, GEDI_KMS_e_EncMode.ECB, key(type, purpose, idx).abKey, null, zeros);
        return Arrays.copyOf(block, 3);
    }

    @Override
    public byte[] DUKPTKSNGet(GEDI_KMS_e_KEYTYPE type, GEDI_KMS_e_KEYPURPOSE purpose, int idx) throws GediException {
        GEDI_KMS_st_SaveKey key = key(type, purpose, idx);
        if (!isDukpt(key)) {
            throw new GediException(GEDI_e_Ret.KMS_ERROR, "[DUKPTKSNGet] not a DUKPT key.");
        }
        return key.abKSN.clone();
    }

    @Override
    public GEDI_KMS_st_Data EncryptData(GEDI_KMS_st_Data encIn) throws GediException {
        GEDI_KMS_st_SaveKey key = key(encIn.eKeyType, GEDI_KMS_e_KEYPURPOSE.DATA, encIn.uiKeyIndex);
        byte[] ksn = isDukpt(key) ? nextKsn(key) : null;
        byte[] k = ksn == null ? key.abKey : transactionKey(key, ksn, DATA_VARIANT);
        if (ksn != null) {
            // the data key is the data variant encrypted under itself
            k = cipher(key.eKeyType, GEDI_KMS_e_OP.ENCRYPT, GEDI_KMS_e_EncMode.ECB, k, null, k);
        }
        encIn.abOutput = cipher(key.eKeyType, encIn.eOperation, encIn.eMode, k, encIn.abICV, encIn.abInput);
        useKsn(key, ksn, encIn);
        return encIn;
    }

    /**
     * Captures the PIN and fills each PIN block (ISO 9564 format 0, 1 or 3) under the addressed
     * PIN key or, when encIn.abInput holds a working key, under that key decrypted with the
     * addressed one. An empty PIN gives empty blocks.
     */
    @Override
    public GEDI_KMS_st_CapturePINBlockInfo CapturePINBlock(GEDI_KMS_st_Control control, boolean restart, GEDI_KMS_st_Data encIn, List<GEDI_KMS_st_PINBlock> pb) throws GediException {
        GEDI_KMS_st_SaveKey key = key(encIn.eKeyType, GEDI_KMS_e_KEYPURPOSE.PIN, encIn.uiKeyIndex);
        for (GEDI_KMS_st_PINBlock block : pb) {
            if (block.eBlockType == null) {
                throw new GediException(GEDI_e_Ret.KMS_ERROR, "[CapturePINBlock] format not built: " + block.eBlockType);
            }
        }
        String pin = new String(pinBlockFor(control), StandardCharsets.US_ASCII);
        byte[] ksn = isDukpt(key) ? nextKsn(key) : null;
        byte[] k = ksn == null ? key.abKey : transactionKey(key, ksn, PIN_VARIANT);
        if (encIn.abInput != null && encIn.abInput.length > 0) {
            k = cipher(key.eKeyType, GEDI_KMS_e_OP.DECRYPT, GEDI_KMS_e_EncMode.ECB, k, null, encIn.abInput);
        }
        for (GEDI_KMS_st_PINBlock block : pb) {
            block.abEncPINBlock = pin.isEmpty() ? new byte[0]
                    : cipher(key.eKeyType, GEDI_KMS_e_OP.ENCRYPT, GEDI_KMS_e_EncMode.ECB, k, null, pinBlock(block.eBlockType, pin, block.szPAN));
        }
        useKsn(key, ksn, encIn);
        return new GEDI_KMS_st_CapturePINBlockInfo(pb);
    }

    /**
     * Reads keys with the control's timeouts, telling the callbacks of each: CLEAR erases the
     * digits, CANCEL or testCancel aborts, ENTER ends once the length reaches the minimum (an
     * empty PIN only when boNullPIN); digits past the maximum are dropped. The PIN comes back as
     * ASCII digits.
     */
    @Override
    protected byte[] pinBlockFor(GEDI_KMS_st_Control control) throws GediException {
        StringBuilder pin = new StringBuilder();
        long end = System.currentTimeMillis() + control.uiGlobalTimeout;
        while (control.cb == null || !control.cb.testCancel()) {
            long left = Math.max(0, end - System.currentTimeMillis());
            GEDI_KBD_e_Key key = keyboard.Get((int) Math.min(control.uiEventTimeout, left), false);
            if (!keyboard.keyDown) {
                throw new GediException(GEDI_e_Ret.KMS_ERROR, "[pinBlockFor] timeout.");
            }
            if (control.cb != null) {
                control.cb.onKeyPress(key);
            }
            if (key == GEDI_KBD_e_Key.CANCEL) {
                break;
            } else if (key == GEDI_KBD_e_Key.CLEAR) {
                pin.setLength(0);
            } else if (key == GEDI_KBD_e_Key.ENTER && (pin.length() == 0 ? control.boNullPIN : pin.length() >= control.uiMinPINLen)) {
                return pin.toString().getBytes(StandardCharsets.US_ASCII);
            } else if (key.compareTo(GEDI_KBD_e_Key.NUM0) >= 0 && key.compareTo(GEDI_KBD_e_Key.NUM9) <= 0 && pin.length() < control.uiMaxPINLen) {
                pin.append(key.ordinal() - GEDI_KBD_e_Key.NUM0.ordinal());
            }
        }
        throw new GediException(GEDI_e_Ret.KMS_ERROR, "[pinBlockFor] cancelled.");
    }

    private GEDI_KMS_st_SaveKey key(GEDI_KMS_e_KEYTYPE type, GEDI_KMS_e_KEYPURPOSE purpose, int idx) throws GediException {
        GEDI_KMS_st_SaveKey key = device.savedKey(type, purpose, idx);
        if (key == null) {
            throw new GediException(GEDI_e_Ret.KMS_ERROR, "[KMS] no key " + type + " " + purpose + " " + idx);
        }
        return key;
    }

    private static boolean isDukpt(GEDI_KMS_st_SaveKey key) {
        return key.eKeyType == GEDI_KMS_e_KEYTYPE.DUKPT_DES || key.eKeyType == GEDI_KMS_e_KEYTYPE.DUKPT_TDES;
    }

    /**
     * ECB or CBC with the IV under a DES, 3DES or AES key; a DUKPT key's transaction key is DES or
     * 3DES.
     */
    private static byte[] cipher(GEDI_KMS_e_KEYTYPE type, GEDI_KMS_e_OP op, GEDI_KMS_e_EncMode mode, byte[] key, byte[] iv, byte[] data) throws GediException {
        boolean cbc = mode == GEDI_KMS_e_EncMode.CBC;
        try {
            if (op == null || mode == null) {
                throw new IllegalArgumentException("operation " + op + ", mode " + mode);
            }
            switch (type) {
                case AES:
                    return op == GEDI_KMS_e_OP.ENCRYPT ? CipherUtil.aesEncrypt(key, data, cbc ? 5 : 0, iv) : CipherUtil.aesDecrypt(key, data, cbc ? 6 : 0, iv);
                case DES:
                case TDES:
                case DUKPT_DES:
                case DUKPT_TDES:
                    return op == GEDI_KMS_e_OP.ENCRYPT ? CipherUtil.desEncrypt(key, data, cbc ? 1 : 0, iv) : CipherUtil.desDecrypt(key, data, cbc ? 2 : 0, iv);
                default:
                    throw new IllegalArgumentException("key type " + type + " not handled");
            }
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.KMS_ERROR, "[KMS] " + e, e);
        }
    }

    /**
     * ISO 9564 formats 0, 1 and 3: the format, the PIN length, the PIN and a fill of F (format 0),
     * random nibbles for the transaction field (format 1) or random A to F (format 3); formats 0
     * and 3 XOR 0000 and the 12 PAN digits left of the check digit, format 1 takes no PAN.
     */
    private static byte[] pinBlock(GEDI_KMS_e_BLOCKTYPE format, String pin, String pan) throws GediException {
        boolean withPan = format != GEDI_KMS_e_BLOCKTYPE.ISO_9564_1;
        if (pin.length() > 12 || withPan && (pan == null || !pan.matches("\\d+"))) {
            throw new GediException(GEDI_e_Ret.KMS_ERROR, "[CapturePINBlock] PIN or PAN not in format " + format.getValue() + ".");
        }
        StringBuilder block = new StringBuilder().append(format.getValue()).append(Integer.toHexString(pin.length())).append(pin);
        while (block.length() < 16) {
            block.append(format == GEDI_KMS_e_BLOCKTYPE.ISO_9564_0 ? 'F'
                    : format == GEDI_KMS_e_BLOCKTYPE.ISO_9564_1 ? Character.forDigit(RANDOM.nextInt(16), 16) : (char) ('A' + RANDOM.nextInt(6)));
        }
        if (!withPan) {
            return HexUtil.fromHex(block.toString());
        }
        String digits = "000000000000" + pan.substring(0, pan.length() - 1);
        return xor(HexUtil.fromHex(block.toString()), HexUtil.fromHex("0000" + digits.substring(digits.length() - 12)));
    }

    // DUKPT (ANSI X9.24-1 2009): the KSN's rightmost 21 bits count the transactions

    private static int counter(byte[] ksn) {
        return (ksn[7] & 0x1F) << 16 | (ksn[8] & 0xFF) << 8 | ksn[9] & 0xFF;
    }

    /**
     * The KSN after the key's last one: the counter's next value with at most ten one bits.
     */
    private static byte[] nextKsn(GEDI_KMS_st_SaveKey key) throws GediException {
        int length = key.eKeyType == GEDI_KMS_e_KEYTYPE.DUKPT_DES ? 8 : 16;
        if (key.abKey.length != length || key.abKSN == null || key.abKSN.length != 10) {
            throw new GediException(GEDI_e_Ret.KMS_ERROR, "[DUKPT] bad initial key or KSN length.");
        }
        int counter = counter(key.abKSN) + 1;
        while (Integer.bitCount(counter) > 10) {
            counter += Integer.lowestOneBit(counter);
        }
        if (counter > 0x1FFFFF) {
            throw new GediException(GEDI_e_Ret.KMS_ERROR, "[DUKPT] KSN counter exhausted.");
        }
        byte[] ksn = key.abKSN.clone();
        ksn[7] = (byte) (ksn[7] & 0xE0 | counter >> 16);
        ksn[8] = (byte) (counter >> 8);
        ksn[9] = (byte) counter;
        return ksn;
    }

    /**
     * From the initial key, one non-reversible step for each counter bit set, leftmost first, with
     * the KSN's right 8 bytes holding the bits taken so far; then the variant.
     */
    private byte[] transactionKey(GEDI_KMS_st_SaveKey initial, byte[] ksn, byte[] variant) throws GediException {
        byte[] key = initial.abKey.clone();
        byte[] register = Arrays.copyOfRange(ksn, 2, 10);
        register[5] &= (byte) 0xE0;
        register[6] = register[7] = 0;
        int counter = counter(ksn);
        for (int bit = 1 << 20; bit != 0; bit >>= 1) {
            if ((counter & bit) != 0) {
                register[5] |= (byte) (bit >> 16);
                register[6] |= (byte) (bit >> 8);
                register[7] |= (byte) bit;
                byte[] right = keyHalf(key, register);
                key = key.length == 8 ? right : concat(keyHalf(xor(key, KEY_VARIANT), register), right);
            }
        }
        return xor(key, Arrays.copyOf(variant, key.length));
    }

    /**
     * The register XOR the key's right half, DES-encrypted under its left half, XOR its right half
     * (a single-length key is both halves).
     */
    private byte[] keyHalf(byte[] key, byte[] register) throws GediException {
        byte[] right = Arrays.copyOfRange(key, key.length - 8, key.length);
        return xor(crypto.desCrypt(GEDI_CRYPT_e_Op.ENCRYPTION, Arrays.copyOf(key, 8), xor(register, right)), right);
    }

    /**
     * Keeps the KSN a DUKPT key used and hands it back in encIn.abKSN.
     */
    private void useKsn(GEDI_KMS_st_SaveKey key, byte[] ksn, GEDI_KMS_st_Data encIn) {
        if (ksn != null) {
            device.saveKey(new GEDI_KMS_st_SaveKey(key.bVersion, key.eKeyType, key.eKeyPurpose, key.uiKeyIndex, key.abKey, ksn));
            encIn.abKSN = ksn.clone();
        }
    }

    private static byte[] xor(byte[] a, byte[] b) {
        byte[] out = new byte[a.length];
        for (int i = 0; i < a.length; i++) {
            out[i] = (byte) (a[i] ^ b[i]);
        }
        return out;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}
