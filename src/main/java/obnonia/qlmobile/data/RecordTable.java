/*
 * Table of fixed-width records stored back to back in one byte buffer, described by up to 2048
 * column entries that each give a key, type, byte offset and width within a row. decode loads a
 * block of an 8-byte header, 7 bytes per column and packed rows; encode writes the same layout,
 * and put adds a string column, widening every stored row. moveToRow sets the cursor whose row
 * getString reads and put writes. slotByKey maps a column key to its entry index plus one, with 0
 * meaning absent.
 */
package obnonia.qlmobile.data;

import obnonia.qlmobile.net.ByteUtils;
import obnonia.qlmobile.tools.ValueUtils;

import java.util.Arrays;

public class RecordTable {
    /**
     * Growable buffer with whole-kilobyte allocation; clear zeroes the used range, so bytes past
     * length stay zero and advance exposes zeroed space.
     */
    class ChunkBuffer {
        byte[] data = null;
        int length = 0;
        int capacity = 0;

        public ChunkBuffer() {

        }

        public byte[] getData() {
            return data;
        }

        public void clear() {
            if (length > 0) {
                ValueUtils.clearRange(data, 0, length);
                length = 0;
            }
        }

        public int ensureCapacity(int newcapacity) {
            if (newcapacity > capacity) {
                // Rounds up to a multiple of 1024, so 1500 becomes 2048.
                capacity = newcapacity - 1 + 1024 >> 10 << 10;
                byte[] newdata = new byte[capacity];

                if (newdata != null) {
                    if (length > 0)
                        System.arraycopy(data, 0, newdata, 0, length);

                    data = newdata;
                }
            }

            return capacity;
        }

        /**
         * Extends length by size without writing, giving appendEmpty a zero-filled row.
         */
        public boolean advance(int size) {
            int newlen = length + size;
            if (ensureCapacity(newlen) >= newlen) {
                length = newlen;
                return true;
            }
            return false;
        }

        /**
         * Copies len bytes from offset; appendData passes recordSize times the row count.
         */
        public boolean append(byte[] data, int offset, int len) {
            if (len > 0) {
                int newlen = length + len;
                if (ensureCapacity(newlen) >= newlen) {
                    System.arraycopy(data, offset, this.data, length, len);
                    length = newlen;
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Column descriptor with an offset and width inside a row; getString reads type 0 as bytes, 3
     * as UTF-16 and 1 as a number. used is set to the width by addEntry and to 0 by readEntries.
     */
    class Entry {
        public int key;
        public byte type;
        public short offset;
        public short length;
        public short used;
    }

    /**
     * Entries are allocated once and reused; only the first entryCount are live.
     */
    Entry entries[] = new Entry[2048];
    /**
     * Indexed directly by key, so keys must lie in 0 to 2047.
     */
    int[] slotByKey;
    /**
     * Row stride in bytes, the sum of all column widths.
     */
    int recordSize;
    int size;
    int entryCount;
    int cursor;
    /**
     * Byte offset of the cursor row, set to 0 when the cursor is invalid.
     */
    int cursorOffset;
    int tag;
    int flags;
    ChunkBuffer store;

    /**
     * Returns null for an unregistered key because its slot holds 0.
     */
    Entry entryAt(int key) {
        int value = slotByKey[key];
        return value == 0 ? null : entries[value - 1];
    }

    int appendEmpty() {
        store.advance(recordSize);

        size++;
        return moveLast();
    }

    /**
     * len counts rows, not bytes; afterwards the cursor is on the last row.
     */
    int appendData(byte[] data, int offset, int len) {
        store.append(data, offset, recordSize * len);
        size += len;
        return moveLast();
    }

    /**
     * Creates all 2048 entries up front so later calls only overwrite them.
     */
    public RecordTable() {
        for (int i = 0; i < 2048; i++) {
            entries[i] = new Entry();
        }
        slotByKey = new int[2048];
        store = new ChunkBuffer();
        reset();
    }

    /**
     * Zeroes the whole key map and the used bytes; entry objects stay allocated and become unused
     * through entryCount = 0.
     */
    public void reset() {
        recordSize = 0;
        size = 0;
        entryCount = 0;
        cursor = 0;
        cursorOffset = 0;
        tag = 0;
        flags = 0;
        ValueUtils.clearRange(slotByKey, 0, slotByKey.length);
        store.clear();
    }

    /**
     * Returns the bytes consumed or -1. Two columns of widths 4 and 8 with 3 rows consume 8 + 14 +
     * 36 = 58 bytes. A zero column count returns 8 with the table empty, ignoring the row count.
     */
    public int decode(byte[] data, int offset, int len) {
        reset();
        if (len < 8)
            return -1;

        int recs = ByteUtils.getShort(data, offset + 6);
        int keys = ByteUtils.getShort(data, offset + 0);
        if (keys <= 0) {
            return 8;
        }

        tag = ByteUtils.getShort(data, offset + 2);
        flags = ByteUtils.getShort(data, offset + 4);

        int keydefsize = 8;
        keydefsize += keys * 7;
        len -= 8;
        offset += 8;
        if (len < keys * 7) {
            return -1;
        }

        // readEntries computes the field recordSize, which the row-size check below depends on.
        if (readEntries(data, offset, keys) < 0) {
            return -1;
        }
        // Moves offset past the column definitions to the first row.
        offset += keydefsize - 8;

        // This local, the total row bytes, shadows the stride field.
        int recordSize = recs * this.recordSize;
        len -= keys * 7;

        // A negative row count or too few bytes resets the table and fails.
        if (recs < 0 || len < recordSize) {
            reset();
            return -1;
        }

        appendData(data, offset, recs);

        keydefsize += recordSize;
        return keydefsize;
    }

    /**
     * Writes the mirror of parse's layout for num records from recno, clipped to the records
     * stored and to what fits in maxlen; returns the bytes written. An empty table or num <= 0
     * writes an 8-byte all-zero header.
     */
    public int encode(int recno, int num, byte[] result, int offset, int maxlen) {
        int ret = 0, count = 0;
        if (size == 0 || num <= 0 || recordSize <= 0) {
            ret = 8;
            ByteUtils.writeLong(result, offset, 0L);
            return ret;
        }

        // The header and column definitions are taken out of maxlen before counting the rows that
        // fit.
        maxlen -= 8;

        maxlen -= entryCount * 7;

        // With size 10, recno 4, num 20, 2 columns of stride 12 and maxlen 100, the space left is
        // 78, so min(20, 6, 6) = 6 rows and the result is 8 + 14 + 72 = 94.
        num = Math.min(Math.min(num, size - recno), maxlen / recordSize);
        if (num <= 0) {
            ret = 8;
            // When no row fits, the header carries zero columns and zero rows but still the table
            // size and recno.
            ByteUtils.putShort(result, offset + 0, (short) 0);
            ByteUtils.putShort(result, offset + 2, (short) size);
            ByteUtils.putShort(result, offset + 4, (short) recno);
            ByteUtils.putShort(result, offset + 6, (short) 0);
            return ret;
        }
        maxlen = num * recordSize;
        int temp = 0;
        temp += entryCount * 7;
        ret = 8 + temp + maxlen;
        ByteUtils.putShort(result, offset + 0, (short) entryCount);
        ByteUtils.putShort(result, offset + 2, (short) size);
        ByteUtils.putShort(result, offset + 4, (short) recno);
        ByteUtils.putShort(result, offset + 6, (short) num);

        offset += 8;
        // Each column is written as a 4-byte key, 2-byte width and 1-byte type, the order
        // readEntries reads; offsets are not written because they follow from column order.
        for (; count < entryCount; count++) {
            Entry def = entries[count];

            ByteUtils.writeInt(result, offset, def.key);
            offset += 4;

            ByteUtils.putShort(result, offset, def.length);
            offset += 2;

            ByteUtils.putByte(result, offset, def.type);
            offset += 1;
        }

        System.arraycopy(store.getData(), recordSize * recno, result, offset, maxlen);
        return ret;
    }

    /**
     * len is the column count, capped at 2048. Offsets accumulate in column order: widths 4 and 8
     * give offsets 0 and 4 and a stride of 12. A repeated key remaps slotByKey to its later entry.
     */
    int readEntries(byte[] data, int offset, int len) {
        reset();
        entryCount = Math.min(len, 2048);

        Entry entry = entries[0];
        for (int i = 0; i < entryCount; i++) {
            entry = entries[i];
            entry.key = ByteUtils.getInt(data, offset);
            offset += 4;

            if (entry.key < 0 || entry.key >= slotByKey.length) {
                reset();
                return -1;
            }
            slotByKey[entry.key] = i + 1;
            entry.length = ByteUtils.getShort(data, offset);
            offset += 2;

            // The stride is checked before the width is added because offsets are stored as
            // shorts.
            if (entry.length < 0 || recordSize > Short.MAX_VALUE) {
                reset();
                return -1;
            }

            entry.type = ByteUtils.getByte(data, offset);
            offset += 1;

            entry.offset = (short) recordSize;
            recordSize += entry.length;
            entry.used = 0;
        }
        return entryCount;
    }

    /**
     * Row 3 with stride 12 puts cursorOffset at 36. An out-of-range row sets cursor to -1 and
     * cursorOffset to 0 and returns -1.
     */
    public int moveToRow(int row) {
        int result = -1;

        if (row >= 0 && row < size) {
            cursor = row;
            cursorOffset = row * recordSize;
            result = row;
        } else {
            cursor = -1;
            cursorOffset = 0;
        }
        return result;
    }

    public int moveToFirst() {
        return moveToRow(0);
    }

    /**
     * On an empty table this asks for row -1 and so returns -1.
     */
    public int moveLast() {
        return moveToRow(size - 1);
    }

    /**
     * Reads the column for key from the cursor row, returning an empty string for an unknown key,
     * an unallocated buffer or an unlisted type.
     */
    public String getString(int key) {
        String result = "";
        Entry entry = entryAt(key);
        if (entry == null || cursorOffset == -1)
            return result;

        int offset = cursorOffset + entry.offset;
        byte[] data = store.getData();
        if (data == null)
            return result;

        switch (entry.type) {
            case 0: {
                // Text bytes are decoded with the platform default charset, over the length
                // ValueUtils.boundedStrLength gives within the column width.
                int len = ValueUtils.boundedStrLength(data, offset, entry.length);
                result = new String(data, offset, len);
            }
            break;
            case 3: {
                StringBuffer temp = readUtf16(data, offset, entry.length);
                result = temp.toString();
            }
            break;
            case 1: {
                long value = readNumber(data, offset, entry.length);
                result = Long.toString(value);
            }
            break;
        }

        return result;
    }

    /**
     * The first parameter is stored as the column key. This fails only once 2048 columns exist. A
     * repeated key gets a new entry and takes over its slotByKey mapping.
     */
    boolean addEntry(int recordSize, byte type, int len) {
        if (entryCount < 2048) {
            boolean result = true;

            slotByKey[recordSize] = entryCount + 1;
            Entry entry = entries[entryCount];

            entry.key = recordSize;
            entry.type = type;
            entry.offset = (short) this.recordSize;
            entry.length = (short) len;
            entry.used = entry.length;

            this.recordSize += len;
            entryCount++;
            // The first column of an empty table also creates one zero-filled row, leaving the
            // cursor on it.
            if (size == 0)
                appendEmpty();
            else {
                // The buffer grows by len bytes per record and each record moves to the new
                // stride with its added bytes zeroed; the cursor returns to row 0.
                int oldSize = this.recordSize - len;
                store.advance(len * size);
                byte[] data = store.getData();
                // Rows move from last to first because the new stride is larger, so each row's
                // destination starts at or after its source. With oldSize 4 and len 2, row 1 moves
                // from 4..8 to 6..10 and 10..12 is zeroed before row 0 zeroes 4..6. A zero len
                // skips the loop.
                for (int r = size - 1; len > 0 && r >= 0; r--) {
                    System.arraycopy(data, r * oldSize, data, r * this.recordSize, oldSize);
                    Arrays.fill(data, r * this.recordSize + oldSize, (r + 1) * this.recordSize, (byte) 0);
                }
                moveToRow(0);
            }

            return result;
        }

        return false;
    }

    /**
     * Adds a column as wide as the value's default-charset bytes and writes them at the cursor
     * row. On a non-empty table addEntry moves the cursor to row 0, so the value lands there and
     * other rows get zeros. A null value is treated as empty, giving a zero-width column.
     */
    public void put(int key, String value) {
        if (value == null) {
            value = new String();
        }

        byte bytes[] = value.getBytes();
        int len = bytes.length;
        if (addEntry(key, (byte) 0, len) && len > 0) {
            // The last live entry is the column just added.
            ByteUtils.writeBytes(store.getData(), cursorOffset + entries[entryCount - 1].offset, bytes, 0, len);
        }
    }

    /**
     * Reads len / 2 characters, stopping at the first zero character; for len 7 at most 3
     * characters are read and the odd byte is ignored.
     */
    public static StringBuffer readUtf16(byte[] data, int offset, int len) {
        len /= 2;
        StringBuffer str = new StringBuffer(len);
        for (int i = 0; i < len; i++) {
            char ch = ByteUtils.readChar(data, offset);
            if (ch == 0) {
                break;
            } else {
                offset += 2;
                str.append(ch);
            }
        }
        return str;
    }

    /**
     * Widths 8, 4, 2 and 1 are read as signed values through ByteUtils; any other width yields 0.
     */
    static long readNumber(byte[] data, int offset, int length) {
        long value = 0L;
        switch (length) {
            case 8:
                value = ByteUtils.getLong(data, offset);
                break;
            case 4:
                value = (long) ByteUtils.getInt(data, offset);
                break;
            case 2:
                value = (long) ByteUtils.getShort(data, offset);
                break;
            case 1:
                value = (long) ByteUtils.getByte(data, offset);
        }
        return value;
    }
}
