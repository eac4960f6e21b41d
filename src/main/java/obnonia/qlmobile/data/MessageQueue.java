/*
 * Process-wide first-in first-out queue of MailTitle objects kept in static fields. One
 * ReentrantLock guards every operation, so enqueue, dequeue and clear from different threads do
 * not interleave. Exceptions inside the lock are printed and swallowed, and the lock is released
 * in finally on every path.
 */
package obnonia.qlmobile.data;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import obnonia.qlmobile.data.MailModels.MailTitle;

public class MessageQueue {
    private static ArrayList<MailTitle> queue = new ArrayList<MailTitle>();
    private static Lock lock = new ReentrantLock();

    public static boolean enqueue(MailTitle item) {
        boolean bRet = false;
        lock.lock();
        try {
            // ArrayList.add returns true, so false comes only from the exception path.
            return queue.add(item);
        } catch (Exception ex) {
            ex.printStackTrace();
            return bRet;
        } finally {
            lock.unlock();
        }
    }

    public static void clear() {
        lock.lock();
        try {
            queue.clear();
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        } finally {
            lock.unlock();
        }
    }

    // returns null when the queue is empty
    public static MailTitle dequeue() {
        MailTitle item = null;
        lock.lock();
        try {
            if (queue.size() > 0) {
                item = queue.get(0);
                // Removing index 0 shifts the remaining items, so each dequeue costs time in
                // proportion to the queue length.
                queue.remove(0);
            } else {
                item = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return item;
        } finally {
            lock.unlock();
        }
        return item;
    }
}
