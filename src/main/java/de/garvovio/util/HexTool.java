package de.garvovio.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * <p>
 * Not exactly a Base16 converter - the HexTool focuses on supporting
 * frequently used performance-critical special cases
 * </p>
 */
public class HexTool {

    private static final char[] DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7',
    '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };



    private HexTool() { // Don't instantiate me
    }

    /**
     * <p>
     * Get value of the hex digit.
     * </p>
     * 
     * @param c
     * @return the value of an hex digit without the 0x prefix.
     * @throws IllegalArgumentException if the character is not
     *         a well-formed hex digit.
     */
    public static int charValue(char c) {
        if (c >= '0' && c <= '9') {
            return c - '0';
        }
        else if (c >= 'a' && c <= 'f') {
            return c - 'a' + 10;
        }
        else if (c >= 'A' && c <= 'F') {
            return c - 'A' + 10;
        }
        throw new IllegalArgumentException("Not a number '" + c + '\'');
    }

    public static byte[] fromHex(String s) {
        if (s == null) {
            throw new IllegalArgumentException("Hex string must not be null!");
        }
        if (s.length() % 2 != 0) {
            throw new IllegalArgumentException("Odd number of hex digits");
        }
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i += 1) {
            // High nibble from the even index, low from the odd one: "1F" gives 0x1F, 31. Any
            // non-hex char throws.
            b[i] = (byte) (charValue(s.charAt(i * 2))
            << 4 | charValue(s.charAt(i * 2 + 1)));
        }
        return b;
    }

    public static String toHex(byte[] bytes, int offset, int length,
    boolean withBlanks) {
        if (bytes == null) {
            return "null";
        }
        // Clamps length to the end of the array; a negative offset or length is not handled here.
        if (offset + length > bytes.length) {
            length = bytes.length - offset;
        }
        int size = length * 2;
        // Blanks go only between bytes: 3 bytes give 6 digits plus 2 blanks, 8 chars.
        if (withBlanks && length > 0) {
            size += (length - 1);
        }
        char[] c = new char[size];
        int j = 0;
        for (int i = 0; i < length; i++) {
            // Masking makes the byte 0..255, so b >> 4 indexes DIGITS within 0..15.
            int b = bytes[offset + i] & 0xFF;
            c[j++] = DIGITS[b >> 4];
            c[j++] = DIGITS[b & 0x0F];
            if (withBlanks && i < length - 1) {
                c[j++] = ' ';
            }
        }
        return new String(c);
    }

    public static String toHex(byte[] bytes, int offset, int length) {
        return toHex(bytes, offset, length, false);
    }

    public static String toHex(byte[] bytes, boolean withBlanks) {
        if (bytes == null) {
            return "null";
        }
        return toHex(bytes, 0, bytes.length, withBlanks);
    }

    public static String toHex(byte[] bytes) {
        if (bytes == null) {
            return "null";
        }
        return toHex(bytes, 0, bytes.length);
    }

    public static void printHex(byte[] bytes,OutputStream out) throws IOException {      
    	for (int i = 0; i < bytes.length; i++) {       
    		int b = bytes[i] & 0xff;
    		// write(int) sends the low byte of the char, one ASCII byte per hex digit.
    		out.write(DIGITS[b >> 4]);
    		out.write(DIGITS[b & 0x0F]);
    	}    
    }

    public static byte[] stripZeros(byte[] input) {
        int i = 0;
        for (; i < input.length; i += 1) {
            if (input[i] != 0) {
                break;
            }
        }
        // Returns the same array, not a copy, when there is no leading zero; an all-zero input
        // gives an empty array.
        if (i == 0) {
            return input;
        }
        byte[] toReturn = new byte[input.length - i];
        System.arraycopy(input, i, toReturn, 0, toReturn.length);
        return toReturn;
    }

    public static int hashCode(byte[] b) {
        int toReturn = 0;
        for (int i = b.length; --i >= 0;) {
            // Mixes each index with its signed byte while older values shift out of the int; equal
            // arrays always give equal results.
            toReturn = (toReturn << 8) + i + b[i];
        }
        return toReturn;
    }

    /**
     * A variant of <code>equals</code> supporting 
     * the usage of offsets.
     *
     * @param a   A byte-buffer.
     * @param aOffset Index for the first byte of the first buffer.
     * @param b   Another byte-buffer.
     * @param bOffset Index for the first byte of the second buffer.
     * @param length    The number of bytes to be compared.
     *
     * @return true when the byte-arrays, starting at the given offsets, have the next length bytes in common. 
     */
    public static boolean equals(byte[] a, int aOffset, byte[] b,
    int bOffset, int length) {
        // length becomes the end index in a; bounds are not checked, so a short buffer throws
        // ArrayIndexOutOfBoundsException.
        length = aOffset + length;
        while (aOffset < length) {
            if (a[aOffset++] != b[bOffset++]) {
                return false;
            }
        }
        return true;
    }
}
// vim: set et ts=4 sw=4 cindent fo=qroca: //
