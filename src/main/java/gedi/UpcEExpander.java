/*
 * Turns a UPC-E digit string into the equivalent UPC-A digit string by putting back the zeros
 * UPC-E leaves out. parityTables holds two sets of ten 6-bit patterns, each with three bits set,
 * and each pattern in the second set is the bitwise complement of the one at the same index in the
 * first.
 */
package gedi;

public final class UpcEExpander extends UpcBase {

    /**
     * Two tables of ten 6-bit parity patterns.
     */
    static final int[][] parityTables = {
            {
                    0x38,   // 111000
                    0x34,   // 110100
                    0x32,   // 110010
                    0x31,   // 110001
                    0x2C,   // 101100
                    0x26,   // 100110
                    0x23,   // 100011
                    0x2A,   // 101010
                    0x29,   // 101001
                    0x25    // 100101
            },
            {
                    0x07,   // 000111
                    0x0B,   // 001011
                    0x0D,   // 001101
                    0x0E,   // 001110
                    0x13,   // 010011
                    0x19,   // 011001
                    0x1C,   // 011100
                    0x15,   // 010101
                    0x16,   // 010110
                    0x1A    // 011010
            }
    };

    /**
     * Expands a UPC-E value back into its full, equivalent UPC-A code value.
     *
     * @param upce UPC-E code as string of digits
     * @return equivalent UPC-A code as string of digits
     */
    public static String expandUpcE(String upce) {
        char[] u = new char[6];
        // Copies the six middle digits, characters 1 to 6, so upce needs at least 7 characters or
        // getChars throws.
        upce.getChars(1, 7, u, 0);
        StringBuilder result = new StringBuilder(12);
        result.append(upce.charAt(0));
        char last = u[5];
        // The last middle digit decides where the zeros go. For 0 to 2: two digits, that digit,
        // four zeros, three digits. For 3: three digits, five zeros, two digits. For 4: four
        // digits, five zeros, one digit. Otherwise: five digits, four zeros, then the last digit.
        switch (last) {
            case '0':
            case '1':
            case '2':
                result.append(u, 0, 2);
                result.append(last);
                result.append("0000");
                result.append(u, 2, 3);
                break;
            case '3':
                result.append(u, 0, 3);
                result.append("00000");
                result.append(u, 3, 2);
                break;
            case '4':
                result.append(u, 0, 4);
                result.append("00000");
                result.append(u[4]);
                break;
            // Example: "01234565" has middle digits 123456 ending in 6, so the result is 0 + 12345
            // + 0000 + 6, then check digit 5, giving "012345000065".
            default:
                result.append(u, 0, 5);
                result.append("0000");
                result.append(last);
                break;
        }
        // Only append check digit in conversion if supplied
        if (upce.length() >= 8) {
            result.append(upce.charAt(7));
        }
        return result.toString();
    }

}
