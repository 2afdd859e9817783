package com.bramefen.bluetooth;

import com.selledor.bluetooth.NumberProcessUtil;

/**
 * 数据类型转换 for the older reader stack; same byte orders as NumberProcessUtil.
 */
public class DataTypeChangeHelper {

    /**
     * 8 bytes, big-endian.
     */
    public static byte[] longToByteArray(long value) {
        return NumberProcessUtil.long2Byte(value);
    }

    /**
     * 2 bytes, big-endian.
     */
    public static byte[] shortToByteArray(short value) {
        return NumberProcessUtil.short2Byte(value);
    }
}
