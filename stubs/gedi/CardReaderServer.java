// Stand-in for the terminal vendor's card reader services: the ICC, PSAM, magnetic stripe and
// contactless readers, each opened and closed; the ICC and PSAM cards are powered by a reset, which
// answers their ATR, and then answer APDUs with ISO 7816-4 status words.
package gedi;

import java.security.SecureRandom;

public class CardReaderServer {
    static final byte[] ICC_ATR = {0x3B, 0x02, 0x14, 0x50};
    static final byte[] PSAM_ATR = {0x3B, 0x00};
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * A card without files: GET CHALLENGE gives Le random bytes, SELECT finds nothing, other
     * instructions are not supported.
     */
    static byte[] respond(byte[] apdu) {
        if (apdu == null || apdu.length < 4) {
            return new byte[] {0x67, 0x00};
        }
        if (apdu[0] == (byte) 0xFF) {
            return new byte[] {0x6E, 0x00};
        }
        if (apdu[1] == (byte) 0x84) {
            if (apdu.length != 5) {
                return new byte[] {0x67, 0x00};
            }
            int le = apdu[4] == 0 ? 256 : apdu[4] & 0xFF;
            byte[] answer = new byte[le + 2];
            RANDOM.nextBytes(answer);
            answer[le] = (byte) 0x90;
            answer[le + 1] = 0x00;
            return answer;
        }
        if (apdu[1] == (byte) 0xA4) {
            return new byte[] {0x6A, (byte) 0x82};
        }
        return new byte[] {0x6D, 0x00};
    }

    /**
     * A reader holding a card: the card is powered by a reset while the reader is open, and stays
     * powered until the next reset.
     */
    static class Slot {
        boolean opened;
        boolean powered;

        boolean open() {
            opened = true;
            return true;
        }

        boolean close() {
            opened = false;
            return true;
        }

        byte[] reset(byte[] atr) {
            powered = opened;
            return powered ? atr.clone() : null;
        }

        byte[] transceive(byte[] apdu) {
            return powered ? respond(apdu) : null;
        }
    }

    public static class Icc extends IccCard.Stub {
        public final Slot slot = new Slot();

        @Override
        public boolean open() {
            return slot.open();
        }

        @Override
        public boolean close() {
            return slot.close();
        }

        @Override
        public boolean isPowerOn() {
            return slot.powered;
        }

        @Override
        public byte[] reset(int mode) {
            return slot.reset(ICC_ATR);
        }

        @Override
        public byte[] transceive(byte[] apdu) {
            return slot.transceive(apdu);
        }
    }

    public static class Psam extends PsamCard.Stub {
        public final Slot slot = new Slot();

        @Override
        public boolean open() {
            return slot.open();
        }

        @Override
        public boolean close() {
            return slot.close();
        }

        @Override
        public byte[] reset(int mode) {
            return slot.reset(PSAM_ATR);
        }

        @Override
        public byte[] transceive(byte[] apdu) {
            return slot.transceive(apdu);
        }
    }

    public static class Magnetic extends MagneticCard.Stub {
        public boolean opened;

        @Override
        public boolean open() {
            opened = true;
            return true;
        }

        @Override
        public boolean close() {
            opened = false;
            return true;
        }
    }

    public static class Contactless extends ContactlessCard.Stub {
        public boolean opened;

        @Override
        public boolean open() {
            opened = true;
            return true;
        }

        @Override
        public boolean close() {
            opened = false;
            return true;
        }
    }
}
