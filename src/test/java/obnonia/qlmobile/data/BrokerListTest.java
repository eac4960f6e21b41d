package obnonia.qlmobile.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BrokerListTest {

    @Test
    public void messageSplitAcrossPacketsReadsBackWhole() {
        BrokerList sent = new BrokerList();
        sent.put(1, 2);
        sent.put(2, "user01");
        sent.put(3, 20240105, 930);
        sent.put(4, "1600000,2000001");
        byte[] body = new byte[256];
        int length = sent.encode(body, 0, body.length);
        // A buffer one byte short of the encoded length is refused with -1.
        assertEquals(-1, sent.encode(body, 0, length - 1));

        // cut inside an entry, as a long message may be
        int cut = 13;
        byte[] first = new byte[cut];
        byte[] second = new byte[length - cut];
        System.arraycopy(body, 0, first, 0, cut);
        System.arraycopy(body, cut, second, 0, second.length);

        BrokerList received = new BrokerList();
        received.parse(body, length);
        // After a whole parse, clear must drop everything so the split parse below is not helped
        // by it.
        received.clear();
        received.parse(first, first.length);
        received.parse(second, second.length);
        assertEquals(2, received.readInt(1));
        assertEquals("user01", received.readString(2));
        assertEquals(20240105, received.readDate(3));
        assertEquals(930, received.readTime(3));
        assertEquals("1600000,2000001", received.readString(4));
        // An absent key reads as 0 and as an empty string.
        assertEquals(0, received.readInt(5));
        assertEquals("", received.readString(5));
    }
}
