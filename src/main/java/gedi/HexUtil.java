/*
 * Static helpers that convert between bytes and uppercase hex text, plus exact checks of the
 * device model string.
 */
package gedi;

import android.os.Build;

public class HexUtil {
    /**
     * Each pair of characters becomes one byte, high nibble first: "1F" gives (1<<4)+15 = 31. An
     * odd-length string throws StringIndexOutOfBoundsException when it reaches the last lone
     * character.
     */
    public static byte[] fromHex(String hex) {
        int len = hex.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4)
                    + Character.digit(hex.charAt(i + 1), 16));
        }
        return data;
    }

    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // %02X prints each byte as its unsigned two-digit value, so (byte)-1 becomes "FF".
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    /**
     * Stops after maxBytes bytes; a maxBytes of zero or less gives an empty string.
     */
    public static String toHexPrefix(byte[] bytes, int maxBytes) {
        int count = 0;
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            count += 1;
            if (count > maxBytes) break;
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    /**
     * Exact, case-sensitive comparison with Build.MODEL.
     */
    public static boolean isGpos700() {
        return Build.MODEL.equals("GPOS700");
    }

    public static boolean isGpos780() {
        return Build.MODEL.equals("GPOS780");
    }
}
