/*
 * Round-trip tests for TradeResponse. In the first, a request is built with put calls, encoded
 * into a buffer at an offset and decoded into a fresh object, and its fields are then read back by
 * id and by position. In the second, single-row packets are joined with decodeAppend into one
 * table, which is re-encoded as a two-row reply and read back row by row. It also checks that a
 * packet whose field ids differ is refused and leaves the joined rows unchanged.
 */
package obnonia.qlmobile.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TradeResponseTest {

    @Test
    public void requestBuiltEncodedAndDecodedGivesItsFieldsBack() {
        TradeResponse request = new TradeResponse();
        request.put(20, "880012");
        request.put(21, -123456);
        request.put(22, 1L << 40);
        request.putRawString(25, "买入600000");
        request.put(0, new byte[]{20, 21, 22});
        // more than 127 fields, so the field count needs both bytes of the header's short
        for (int key = 100; key < 300; key++) {
            request.put(key, key * 3);
        }

        byte[] buf = new byte[4096];
        // The encoding starts 16 bytes into the buffer and returns its length, so the decode below
        // must be given the same offset and that length.
        int length = request.encode(0, 1, buf, 16, buf.length - 16);

        TradeResponse reply = new TradeResponse();
        assertEquals(length, reply.decode(buf, 16, length));
        // The count is the 5 fields put one by one (20, 21, 22, 25, 0) plus the 200 keys from 100
        // to 299.
        assertEquals(205, reply.getFieldCount());
        assertEquals(1, reply.getRecordCount());
        // Position 0 holds 20, the first id that was put, even though field 0 was also put.
        assertEquals(20, reply.getFieldId(0));
        assertEquals("880012", reply.getString(20));
        assertEquals(-123456, reply.getInt(21));
        // An int field read as a string gives its decimal text.
        assertEquals("-123456", reply.getString(21));
        assertEquals(1L << 40, reply.getLong(22));
        assertEquals("买入600000", reply.getString(25));
        // A string field made only of digits reads back as an int.
        assertEquals(880012, reply.getInt(20));
        // Key 299 was stored as 299 * 3 = 897.
        assertEquals(897, reply.getInt(299));
        // Field 30 was never put, and reading it as a string gives "" rather than failing.
        assertEquals("", reply.getString(30));
    }

    /**
     * Encodes a one-row table of fields 20 and 27, then copies out only the encoded bytes, so the
     * returned packet's length is exactly what decodeAppend must consume.
     */
    private static byte[] row(String code, int volume) {
        TradeResponse table = new TradeResponse();
        table.put(20, code);
        table.put(27, volume);
        byte[] buf = new byte[64];
        int length = table.encode(0, 1, buf, 0, buf.length);
        byte[] packet = new byte[length];
        System.arraycopy(buf, 0, packet, 0, length);
        return packet;
    }

    @Test
    public void replyInSeveralPacketsIsAppendedRowByRow() {
        byte[] first = row("600000", 100);
        byte[] second = row("000001", 2500);

        TradeResponse reply = new TradeResponse();
        // Each decodeAppend returns the bytes it consumed and adds the packet's row to the rows
        // already held.
        assertEquals(first.length, reply.decodeAppend(first, 0, first.length));
        assertEquals(second.length, reply.decodeAppend(second, 0, second.length));
        assertEquals(2, reply.getRecordCount());

        // the joined table encodes as one two-row reply and reads back the same
        byte[] buf = new byte[128];
        int length = reply.encode(0, 2, buf, 0, buf.length);
        TradeResponse again = new TradeResponse();
        assertEquals(length, again.decode(buf, 0, length));
        assertEquals(2, again.getRecordCount());
        again.moveToFirst();
        assertEquals("600000", again.getString(20));
        assertEquals(100, again.getInt(27));
        again.moveToRow(1);
        assertEquals("000001", again.getString(20));
        assertEquals(2500, again.getInt(27));

        // a packet whose fields differ is refused and leaves the rows as they were
        TradeResponse other = new TradeResponse();
        other.put(21, 1);
        byte[] odd = new byte[32];
        int oddLength = other.encode(0, 1, odd, 0, odd.length);
        // Field 21 alone does not match the held fields 20 and 27, so the packet is refused with
        // -1 and the record count stays at 2.
        assertEquals(-1, reply.decodeAppend(odd, 0, oddLength));
        assertEquals(2, reply.getRecordCount());
    }
}
