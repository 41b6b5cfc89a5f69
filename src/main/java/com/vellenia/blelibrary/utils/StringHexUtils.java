package com.vellenia.blelibrary.utils;

/**
 * Conversions between bytes, hex text and numbers used to build and read device frames.
 */
public class StringHexUtils {

    /**
     * Upper-case hex, two characters a byte, e.g. {0xBB, 0xF9} gives "BBF9".
     */
    public static String Bytes2HexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02X", b & 0xFF));
        }
        return builder.toString();
    }

    /**
     * Inverse of Bytes2HexString: every two hex characters make one byte.
     */
    public static byte[] hexStr2Bytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * One byte as two hex characters, e.g. 10 gives "0A".
     */
    public static String ten2SixteenOfOneByte(int value) {
        return String.format("%02X", value & 0xFF);
    }

    /**
     * Two bytes, big endian, as four hex characters, e.g. 2881 gives "0B41".
     */
    public static String ten2SixteenOfTwoByte(int value) {
        return String.format("%04X", value & 0xFFFF);
    }

    public static int sixteenStr2Ten(String hex) {
        return Integer.parseInt(hex, 16);
    }

    /**
     * The value in binary, zero padded to 8 characters, e.g. 5 gives "00000101".
     */
    public static String decimalToBinary(int value) {
        String binary = Integer.toBinaryString(value);
        StringBuilder builder = new StringBuilder();
        for (int i = binary.length(); i < 8; i++) {
            builder.append('0');
        }
        return builder.append(binary).toString();
    }
}
