/*
 * Reads and writes little-endian integers and copies byte ranges within caller-supplied arrays.
 * Each offset must leave room for every byte read or written, or Java throws
 * ArrayIndexOutOfBoundsException.
 */
package obnonia.qlmobile.net;

/*****************************************************************
 * 
 * 功能：字节数组的读写，整数一律低字节在前（小端）
 *
 ******************************************************************/
public class ByteUtils {

	public static byte getByte(byte[] data, int offset) {
		return data[offset];
	}

	public static short getShort(byte[] data, int offset) {
		// Masking each byte with 0xFF stops sign extension. Bytes 0x34, 0x12 give 0x1234, and a
		// high byte of 0x80 or more gives a negative short.
		return (short) ((data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8);
	}

	/** 两字节的UTF-16字符 */
	public static char readChar(byte[] data, int offset) {
		return (char) getShort(data, offset);
	}

	public static int getInt(byte[] data, int offset) {
		return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8
				| (data[offset + 2] & 0xFF) << 16 | (data[offset + 3] & 0xFF) << 24;
	}

	public static long getLong(byte[] data, int offset) {
		// The low half is masked to 32 bits before the OR. Otherwise a low word such as 0xFFFFFFFF
		// would sign-extend to -1 and set every bit of the high half.
		return (getInt(data, offset) & 0xFFFFFFFFL) | (long) getInt(data, offset + 4) << 32;
	}

	public static void putByte(byte[] data, int offset, byte value) {
		data[offset] = value;
	}

	public static void putShort(byte[] data, int offset, short value) {
		// Only the low 16 bits of value are written, low byte first, so 0x1234 stores 0x34 then
		// 0x12.
		data[offset] = (byte) value;
		data[offset + 1] = (byte) (value >> 8);
	}

	public static void writeInt(byte[] data, int offset, int value) {
		putShort(data, offset, (short) value);
		putShort(data, offset + 2, (short) (value >> 16));
	}

	public static void writeLong(byte[] data, int offset, long value) {
		writeInt(data, offset, (int) value);
		writeInt(data, offset + 4, (int) (value >> 32));
	}

	/** 从src[srcOffset]起复制len个字节到dst[dstOffset]（目标在前） */
	public static void writeBytes(byte[] dst, int dstOffset, byte[] src, int srcOffset, int len) {
		System.arraycopy(src, srcOffset, dst, dstOffset, len);
	}

	/** 从src[srcOffset]起复制len个字节到dst[dstOffset]（源在前） */
	public static void copyBytes(byte[] src, int srcOffset, byte[] dst, int dstOffset, int len) {
		System.arraycopy(src, srcOffset, dst, dstOffset, len);
	}
}
