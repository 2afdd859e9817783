/*
 * Reads a clamped byte range from a file, and computes the CRC32 checksum of a byte array.
 */
package com.selledor.bluetooth;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.CRC32;

public class BtUtil {

	public static byte[] getFileByte(File filePath, int byteOffset,
			int byteCount) throws IOException {
		byte[] data;
		if (byteCount > Integer.MAX_VALUE) {
			System.out.println("file too big...");
			data = new byte[0];
			return data;
		}
		long fileLength = filePath.length();
		// An offset at or past the end of the file gives an empty array and opens no stream.
		if (byteOffset >= fileLength) {
			System.out.println( "byteOffset >= fileLength");
			data = new byte[0];
			return data;
		}
		// Clamps the count to the bytes that remain, e.g. a 100-byte file with offset 90 and count
		// 20 reads 10.
		if (byteOffset + byteCount > fileLength) {
		    byteCount = (int)(fileLength - byteOffset);
		}
		FileInputStream in = new FileInputStream(filePath);
		in.skip(byteOffset);
		data = new byte[byteCount];
		int offset = 0;
		int numRead = 0;
		// Repeats the read until the array is full or the stream reports end of file.
		while (offset < data.length&& (numRead = in.read(data, offset, data.length - offset)) >= 0) {
			offset += numRead;
		}
		in.close();
		return data;
	}

	/**
	 * 计算字节数组的CRC32值。
	 * 
	 * @param datBuf
	 * @return
	 */
	public static long getCrc32(byte[] datBuf) {
		CRC32 crc32 = new CRC32();
		crc32.update(datBuf);
		// The unsigned 32-bit checksum, returned in a long, so it lies in 0 to 4,294,967,295.
		return crc32.getValue();
	}
}
