/*
 * Turns a byte array into uppercase hex, two digits per byte (-1 gives FF); null gives an empty
 * string.
 */
package br.com.alvonia;

public class HexUtil {
    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null) {
            for (byte b: bytes) {
                sb.append(String.format("%02X", b));
            }
        }
        return sb.toString();
    }
}
