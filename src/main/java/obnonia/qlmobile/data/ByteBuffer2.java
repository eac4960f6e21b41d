/*
 * Growable byte array that collects appended chunks, keeping the used length apart from an
 * allocation rounded up to whole kilobytes. parse appends through ensureCapacity, which copies the
 * bytes already held into any larger array. clear zeroes only the used range and keeps the
 * allocation.
 */
package obnonia.qlmobile.data;

import obnonia.qlmobile.tools.ValueUtils;

public class ByteBuffer2 {
    byte[] data = null;
    int length = 0;
    int capacity = 0;

    public byte[] getData() {
        return this.data;
    }

    public void clear() {
        if (this.length > 0) {
            ValueUtils.clearRange(this.data, 0, this.length);
            this.length = 0;
        }

    }

    public int ensureCapacity(int newcapacity) {
        if (newcapacity > this.capacity) {
            // Shifts bind looser than addition, so this rounds up to a multiple of 1024: 1500
            // gives 2499 >> 10 = 2, then 2048; 1024 stays 1024.
            this.capacity = newcapacity - 1 + 1024 >> 10 << 10;
            byte[] newdata = new byte[this.capacity];
            if (newdata != null) {
                if (this.length > 0) {
                    System.arraycopy(this.data, 0, newdata, 0, this.length);
                }

                this.data = newdata;
            }
        }

        return this.capacity;
    }

    public boolean parse(byte[] data, int len) {
        if (len > 0) {
            int newlen = this.length + len;
            // Requests one spare byte beyond the appended data, so capacity always exceeds length
            // after a successful append.
            if (this.ensureCapacity(newlen + 1) >= newlen) {
                System.arraycopy(data, 0, this.data, this.length, len);
                this.length = newlen;
                return true;
            }
        }

        return false;
    }
}
