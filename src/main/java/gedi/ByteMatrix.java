/*
 * Holds a fixed-size grid of bytes stored row by row and addressed as (x, y) with x the column,
 * for cell values or 0/1 flags, and prints it as text.
 */
package gedi;

import java.util.Arrays;

public final class ByteMatrix {
    private final byte[][] cells;
    private final int width;
    private final int height;

    public ByteMatrix(int width, int height) {
        // The outer index is the row, so the array is height by width and every accessor indexes
        // [y][x].
        this.cells = new byte[height][width];
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return this.height;
    }

    public int getWidth() {
        return this.width;
    }

    public byte get(int x, int y) {
        return this.cells[y][x];
    }

    public byte[][] getCells() {
        // Returns the backing array itself, so writes through it change the matrix.
        return this.cells;
    }

    public void set(int x, int y, int value) {
        // Only the low eight bits are kept; for example, 300 stores 44.
        this.cells[y][x] = (byte) value;
    }

    public void setFlag(int x, int y, boolean value) {
        this.cells[y][x] = (byte) (value ? 1 : 0);
    }

    public void fill(byte value) {
        byte[][] rows = this.cells;

        for (int j = rows.length, i = 0; i < j; ++i) {
            Arrays.fill(rows[i], value);
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(2 * this.width * this.height + 2);
        for (int i = 0; i < this.height; ++i) {
            byte[] row = this.cells[i];

            for (int j = 0; j < this.width; ++j) {
                // Values 0 and 1 print as " 0" and " 1", and any other value, such as -1, prints
                // as two spaces, so every cell takes two characters.
                switch (row[j]) {
                    case 0:
                        builder.append(" 0");
                        break;
                    case 1:
                        builder.append(" 1");
                        break;
                    default:
                        builder.append("  ");
                }
            }

            builder.append('\n');
        }

        return builder.toString();
    }
}
