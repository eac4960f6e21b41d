package obnonia.qlmobile.data;

import obnonia.qlmobile.net.ByteUtils;

/**
 * The keyed table of every certify, mail, alarm and trade request and reply, in RecordTable's
 * layout, with number and UTF-16 fields and replies that come in several packets.
 */
public class TradeResponse extends RecordTable {

    public int getRecordCount() {
        return size;
    }

    public int getFieldCount() {
        return entryCount;
    }

    /** The key of the index-th field. */
    public int getFieldId(int index) {
        // Valid for indexes 0 to getFieldCount()-1.
        return entries[index].key;
    }

    /**
     * A number field of the current row as stored; a text field is read as a decimal number, and
     * a missing or non-numeric one gives 0.
     */
    public long getLong(int key) {
        // Fields are read from the current row, at cursorOffset.
        Entry entry = entryAt(key);
        if (entry == null) {
            return 0L;
        }

        // Type 1 is a stored number of entry.length bytes.
        if (entry.type == 1) {
            return readNumber(store.getData(), cursorOffset + entry.offset, entry.length);
        }

        try {
            // Trimmed so padded text parses. A decimal such as "1.5", or a number beyond long
            // range, also gives 0.
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public int getInt(int key) {
        // Keeps the low 32 bits, so a value above Integer.MAX_VALUE wraps.
        return (int) getLong(key);
    }

    public void put(int key, int value) {
        // When addEntry refuses the field, nothing is written. The value goes to the new last
        // field of the current row, so it must follow addEntry directly.
        if (addEntry(key, (byte) 1, 4)) {
            ByteUtils.writeInt(store.getData(), lastFieldOffset(), value);
        }
    }

    public void put(int key, long value) {
        if (addEntry(key, (byte) 1, 8)) {
            ByteUtils.writeLong(store.getData(), lastFieldOffset(), value);
        }
    }

    /** The bytes as they are, as a type 0 field. */
    public void put(int key, byte[] value) {
        if (addEntry(key, (byte) 0, value.length)) {
            ByteUtils.writeBytes(store.getData(), lastFieldOffset(), value, 0, value.length);
        }
    }

    /** The text as UTF-16LE, a type 3 field. */
    public void putRawString(int key, String value) {
        if (value == null) {
            value = "";
        }

        // Two bytes per char. Example: "ab" takes 4 bytes. A surrogate pair is written as two
        // units, and null is stored as an empty field.
        if (addEntry(key, (byte) 3, value.length() * 2)) {
            int offset = lastFieldOffset();
            for (int i = 0; i < value.length(); i++) {
                ByteUtils.putShort(store.getData(), offset + i * 2, (short) value.charAt(i));
            }
        }
    }

    /**
     * Adds the rows of one more packet of the same reply; a table still empty decodes it whole.
     * Returns the bytes consumed, or -1 when the packet is short or has other fields.
     */
    public int decodeAppend(byte[] data, int offset, int len) {
        // entryCount 0 means no packet has been decoded yet. Only the first packet's field table
        // defines the layout.
        if (entryCount == 0) {
            return decode(data, offset, len);
        }

        if (len < 8) {
            return -1;
        }

        // The header is 8 bytes, with the field count at 0 and the row count at 6. Each field
        // descriptor takes 7 bytes.
        int keys = ByteUtils.getShort(data, offset);
        int recs = ByteUtils.getShort(data, offset + 6);
        // A packet with no fields is consumed as its 8-byte header and adds no rows.
        if (keys <= 0) {
            return 8;
        }

        // Example: 3 fields, 10 rows and a recordSize of 20 use 8 + 21 + 200 = 229 bytes.
        int used = 8 + keys * 7 + recs * recordSize;
        // Only the field count is compared with the first packet, because the rows are stored with
        // the existing layout and recordSize.
        if (keys != entryCount || recs < 0 || len < used) {
            return -1;
        }

        // The rows start after the header and the field descriptors.
        appendData(data, offset + 8 + keys * 7, recs);
        return used;
    }

    private int lastFieldOffset() {
        // Offset of the field added last, within the current row.
        return cursorOffset + entries[entryCount - 1].offset;
    }
}
