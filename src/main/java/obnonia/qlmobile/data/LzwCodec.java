/*
 * LZW compression over bytes with variable-width codes, packed and unpacked by writeBits and
 * readBits from BitCodec. Codes 0 to 255 are literal bytes, 256 ends the stream, and 257 tells the
 * reader the width grows by one bit; new strings get codes from 258. The encoder finds strings
 * through a 9973-slot open-addressed hash table, while the decoder indexes prefixTable and
 * suffixTable directly by code. All tables are instance fields shared by every call on the object;
 * compress clears them first.
 */
package obnonia.qlmobile.data;

public class LzwCodec extends BitCodec {
    /**
     * In the encoder each slot holds the code assigned to a prefix-code and suffix-byte pair, or
     * -1 when the slot is empty.
     */
    private short[] codeTable = new short[9973];
    private short[] prefixTable = new short[9973];
    private byte[] suffixTable = new byte[9973];
    /**
     * Decoder scratch space that holds one code's bytes in reverse order.
     */
    private byte[] stack = new byte[9973];

    private void clearTables() {
        for (int i = 0; i < 9973; ++i) {
            this.codeTable[i] = -1;
            this.prefixTable[i] = 0;
            this.suffixTable[i] = 0;
        }

    }

    /**
     * Probes from hash = suffix << 5 ^ prefix, moving back by step = 9973 - hash and wrapping,
     * until it finds the matching pair or an empty slot. Both outcomes return 1 with slot[0] set,
     * and callers tell them apart through codeTable. For prefix 65 and suffix 66, hash = 2112 ^ 65
     * = 2177 and step = 7796, so the next probe wraps to 2177 + 2177 = 4354. More than 9974 probes
     * returns a negative error code.
     */
    private int findSlot(int prefix, int suffix, int[] slot) {
        int hash = suffix << 5 ^ prefix;
        int step;
        int count;
        if (hash == 0) {
            count = 0;
            step = 1;
        } else {
            step = 9973 - hash;
            count = 0;
        }

        // open addressing with a secondary step derived from the hash
        while (this.codeTable[hash] != -1) {
            if (this.prefixTable[hash] == (short) prefix && this.suffixTable[hash] == (byte) suffix) {
                slot[0] = hash;
                return 1;
            }

            if (hash >= step) {
                hash -= step;
            } else {
                hash += 9973 - step;
            }

            if (++count > 9974) {
                return -1610612720;
            }
        }

        slot[0] = hash;
        return 1;
    }

    /**
     * Accepts at most 8192 input bytes. It extends the current string ent while ent plus the next
     * byte is already known. Otherwise it registers that pair under free_entry, emits ent, and
     * restarts from the byte. It returns the packed length in bytes or a negative code.
     */
    public int compress(byte[] in, int inLen, byte[] out, int outBufLen) {
        int[] slot = new int[1];
        int free_entry = 258;
        int bits = 0;
        int n_bits = 9;
        // Code limit for the current width: 512 while codes are 9 bits, doubling each time the
        // width grows.
        int maxbits = 512;
        int code;
        if (inLen <= 8192) {
            this.clearTables();
            // Output is capped at the input length because a result that is not smaller counts as
            // a failure.
            int outlen = outBufLen > inLen ? inLen : outBufLen;
            int ent = in[0] & 255;

            for (int j = 1; j < inLen; ++j) {
                int c = in[j] & 255;
                code = this.findSlot(ent, c, slot);
                if (code < 0) {
                    return code;
                }

                if (this.codeTable[slot[0]] != -1) {
                    ent = this.codeTable[slot[0]];
                } else {
                    this.codeTable[slot[0]] = (short) free_entry;
                    this.prefixTable[slot[0]] = (short) ent;
                    this.suffixTable[slot[0]] = (byte) c;
                    code = this.writeBits(out, outlen, bits, ent, n_bits);
                    if (code < 0) {
                        return code;
                    }

                    ++free_entry;
                    bits += n_bits;
                    // When free_entry reaches 512, code 257 is written at 9 bits and later codes
                    // use 10 bits with a limit of 1024; the decoder widens on reading 257.
                    if (free_entry >= maxbits) {
                        code = this.writeBits(out, outlen, bits, 257, n_bits);
                        if (code < 0) {
                            return code;
                        }

                        bits += n_bits;
                        ++n_bits;
                        maxbits <<= 1;
                        ent = c;
                    } else {
                        ent = c;
                    }
                }
            }

            code = this.writeBits(out, outlen, bits, ent, n_bits);
            if (code < 0) {
                return code;
            }

            // The final string is followed by end code 256 at the same width.
            code = this.writeBits(out, outlen, bits + n_bits, 256, n_bits);
            if (code < 0) {
                return code;
            }

            // Total bits are rounded up to bytes: with bits = 90 and n_bits = 9 that is 108 bits,
            // 108 % 8 = 4, so 13 + 1 = 14 bytes.
            code = bits + n_bits + n_bits;
            if (code % 8 != 0) {
                code = (code >> 3) + 1;
            } else {
                code >>= 3;
            }

            // Compression that saves nothing is reported as an error code rather than a length.
            if (code >= inLen) {
                return -1610612722;
            }

            return code;
        }

        return -1610612734;
    }

    /**
     * Follows prefix links from code until a literal byte is reached, pushing each suffix byte, so
     * the stack holds the string last byte first. Returns the new depth, or an error once depth or
     * code reaches the table size.
     */
    int emitChain(int depth, int code) {
        while (code > 255) {
            if (depth >= 9973 || code >= 9973) {
                return -1610612719;
            }

            this.stack[depth] = this.suffixTable[code];
            code = this.prefixTable[code];
            ++depth;
        }

        this.stack[depth] = (byte) code;
        return depth + 1;
    }

    /**
     * Rebuilds the encoder's table while reading: each decoded code adds an entry made of the
     * previous code plus the first byte of the current string. Code 257 widens the read without
     * output, and 256 ends decoding and returns the number of bytes written.
     */
    public int decompress(byte[] in, int inLen, byte[] out, int outBufLen) {
        int[] chw = new int[1];
        int[] oldp = new int[1];
        // Read position in bits; it starts at 9 because the first 9-bit code is consumed
        // separately.
        int bits = 9;
        // Current code width in bits, incremented on each 257.
        int lastCode = 9;
        // Total input bits, passed to readBits as the read limit.
        int code = inLen << 3;
        int newlen = this.readBits(in, code, 0, chw, 9);
        if (newlen >= 0) {
            out[0] = (byte) chw[0];
            byte lastChar = (byte) chw[0];
            // Codes 258 and up are written in this call before any later code can refer to them.
            int nextCode = 258;
            newlen = 1;

            while (true) {
                int ret = this.readBits(in, code, bits, oldp, lastCode);
                if (ret <= 0) {
                    return ret;
                }

                if (oldp[0] == 256) {
                    break;
                }

                if (oldp[0] == 257) {
                    bits += lastCode;
                    ++lastCode;
                    continue;
                }

                bits += lastCode;
                int stackLen;
                // A code not yet in the table must be the previous string plus that string's first
                // byte. That byte goes at the bottom of the stack, where it is emitted last, and
                // the previous code is expanded above it.
                if (oldp[0] >= nextCode) {
                    this.stack[0] = lastChar;
                    stackLen = this.emitChain(1, chw[0]);
                } else {
                    stackLen = this.emitChain(0, oldp[0]);
                }

                if (stackLen < 0) {
                    return stackLen;
                }

                if (stackLen > 9973) {
                    return -1610612719;
                }

                // The stack top is the string's first byte; it becomes the suffix of the next
                // entry and feeds the not-yet-defined case.
                lastChar = this.stack[stackLen - 1];

                // Popping the stack emits the bytes in forward order, failing if the output buffer
                // would overflow.
                while (stackLen > 0) {
                    if (newlen >= outBufLen) {
                        return -1610612722;
                    }

                    out[newlen] = this.stack[stackLen - 1];
                    --stackLen;
                    ++newlen;
                }

                if (nextCode >= 9973) {
                    return -1610612719;
                }

                // Adds the entry in the same order the encoder assigned codes.
                this.prefixTable[nextCode] = (short) chw[0];
                this.suffixTable[nextCode] = lastChar;
                ++nextCode;
                chw[0] = oldp[0];
            }

            return newlen;
        } else {
            return newlen;
        }
    }
}
