package obnonia.qlmobile.data;

/**
 * Packs codes of n bits into a byte array, low bit first: bit k of the stream is bit (k % 8) of
 * byte k / 8.
 */
public class BitCodec {

    /**
     * Writes the low n bits of code at bit position bitPos; returns n, or -1610612722 when they
     * would pass outLen bytes.
     */
    protected int writeBits(byte[] out, int outLen, int bitPos, int code, int n) {
        // Bytes needed to hold the bits up to bitPos+n, rounded up. Example: bitPos 5 and n 6 end
        // at bit 11, which needs (5+6+7)>>3 = 2 bytes.
        if ((bitPos + n + 7) >> 3 > outLen) {
            return -1610612722;
        }

        // Zero bits are cleared rather than left alone, so old contents are overwritten. Bits of
        // code above n are ignored.
        for (int i = 0; i < n; ++i, ++bitPos) {
            if ((code >> i & 1) != 0) {
                out[bitPos >> 3] |= (byte) (1 << (bitPos & 7));
            } else {
                out[bitPos >> 3] &= (byte) ~(1 << (bitPos & 7));
            }
        }

        return n;
    }

    /**
     * Reads n bits at bit position bitPos into result[0]; returns n, or -1610612721 when they would
     * pass totalBits.
     */
    protected int readBits(byte[] in, int totalBits, int bitPos, int[] result, int n) {
        // The limit is counted in bits, unlike writeBits' byte limit.
        if (bitPos + n > totalBits) {
            return -1610612721;
        }

        int code = 0;
        for (int i = 0; i < n; ++i, ++bitPos) {
            // Stream bit bitPos+i becomes bit i of the result. With n of 32, the top bit makes the
            // result negative.
            code |= (in[bitPos >> 3] >> (bitPos & 7) & 1) << i;
        }

        result[0] = code;
        return n;
    }
}
