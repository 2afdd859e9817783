package com.selledor.bluetooth;

import com.bramefen.bluetooth.BluetoothDataProcess;

/**
 * 数字与字节数组转换. Numbers sent to the reader are big-endian; numbers read from it are
 * little-endian.
 */
public class NumberProcessUtil {

    /**
     * int to 4 bytes, big-endian.
     */
    public static byte[] int2byte(int value) {
        return BluetoothDataProcess.intToByteArray(value);
    }

    /**
     * short to 2 bytes, big-endian.
     */
    public static byte[] short2Byte(short value) {
        return new byte[] { (byte) (value >> 8), (byte) value };
    }

    /**
     * long to 8 bytes, big-endian, so the last 4 bytes are the low 32 bits.
     */
    public static byte[] long2Byte(long value) {
        byte[] bytes = new byte[8];
        for (int i = 0; i < 8; i++) {
            bytes[i] = (byte) (value >> (56 - 8 * i));
        }
        return bytes;
    }

    /**
     * First 4 bytes, little-endian, to int.
     */
    public static int byte2int(byte[] bytes) {
        return (bytes[0] & 0xff) | (bytes[1] & 0xff) << 8 | (bytes[2] & 0xff) << 16 | (bytes[3] & 0xff) << 24;
    }

    /**
     * First 4 bytes, little-endian, to an unsigned 32-bit value.
     */
    public static long byte2long(byte[] bytes) {
        return byte2int(bytes) & 0xffffffffL;
    }

    /**
     * a followed by b; a null array counts as empty.
     */
    public static byte[] copyByteArray(byte[] a, byte[] b) {
        return BluetoothDataProcess.addByteArray(a, b);
    }

    /**
     * Bytes start (inclusive) to end (exclusive); null when that range is empty.
     */
    public static byte[] cutByteArray(byte[] src, int start, int end) {
        if (src.length == 0 || start >= end) {
            return null;
        }
        byte[] result = new byte[end - start];
        System.arraycopy(src, start, result, 0, end - start);
        return result;
    }
}
