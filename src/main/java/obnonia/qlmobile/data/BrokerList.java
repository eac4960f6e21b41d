package obnonia.qlmobile.data;

import obnonia.qlmobile.net.ByteUtils;

/**
 * Keyed list of the my-stock sync and settings messages: entries back to back, each an int key, a
 * short length and the value (an int, a date and time as two ints, or text). It has no header, so
 * the bodies of a message sent in several packets are simply joined with parse().
 */
public class BrokerList extends ByteBuffer2 {

    public void put(int key, String value) {
        // A null value is stored as an entry of length 0. Both this and readString use the
        // platform default charset.
        byte[] bytes = value == null ? new byte[0] : value.getBytes();
        putEntry(key, bytes, bytes.length);
    }

    public void put(int key, int value) {
        byte[] bytes = new byte[4];
        ByteUtils.writeInt(bytes, 0, value);
        putEntry(key, bytes, 4);
    }

    public void put(int key, int date, int time) {
        byte[] bytes = new byte[8];
        ByteUtils.writeInt(bytes, 0, date);
        ByteUtils.writeInt(bytes, 4, time);
        putEntry(key, bytes, 8);
    }

    /** Returns the bytes written, or -1 when they don't fit in max. */
    public int encode(byte[] buf, int offset, int max) {
        // Nothing is copied when the list does not fit. An empty list writes 0 bytes.
        if (this.length > max) {
            return -1;
        }

        if (this.length > 0) {
            System.arraycopy(this.data, 0, buf, offset, this.length);
        }
        return this.length;
    }

    public String readString(int key) {
        int pos = find(key);
        // The length is an unsigned short, hence & 0xFFFF. The value starts 6 bytes into the
        // entry.
        return pos < 0 ? "" : new String(this.data, pos + 6, ByteUtils.getShort(this.data, pos + 4) & 0xFFFF);
    }

    public int readInt(int key) {
        return readValue(key, 0);
    }

    public int readDate(int key) {
        // A date shares the first int of the value with readInt. readTime takes the second int, 4
        // bytes in.
        return readValue(key, 0);
    }

    public int readTime(int key) {
        return readValue(key, 4);
    }

    private void putEntry(int key, byte[] value, int len) {
        // Entry layout: 4-byte key, 2-byte length, value. Example: an int value makes a 10-byte
        // entry. parse appends it after the entries already held.
        byte[] entry = new byte[6 + len];
        ByteUtils.writeInt(entry, 0, key);
        ByteUtils.putShort(entry, 4, (short) len);
        System.arraycopy(value, 0, entry, 6, len);
        parse(entry, entry.length);
    }

    /** The int at skip bytes into the value, or 0 when the key is absent or the value too short. */
    private int readValue(int key, int skip) {
        int pos = find(key);
        // A value shorter than skip+4 bytes gives 0 instead of reading into the next entry.
        // Example: readTime on a plain int entry gives 0.
        if (pos < 0 || (ByteUtils.getShort(this.data, pos + 4) & 0xFFFF) < skip + 4) {
            return 0;
        }
        return ByteUtils.getInt(this.data, pos + 6 + skip);
    }

    /** Offset of the first entry with this key, or -1. */
    private int find(int key) {
        int pos = 0;
        // The walk stops when fewer than 6 bytes remain. An entry whose length passes the end is
        // never returned.
        while (pos + 6 <= this.length) {
            int len = ByteUtils.getShort(this.data, pos + 4) & 0xFFFF;
            // The first entry with the key wins, so a later put with the same key does not change
            // what is read.
            if (ByteUtils.getInt(this.data, pos) == key && pos + 6 + len <= this.length) {
                return pos;
            }
            pos += 6 + len;
        }
        return -1;
    }
}
