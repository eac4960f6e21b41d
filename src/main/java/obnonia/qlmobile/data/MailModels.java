/*
 * Groups plain data holders as static nested classes that carry public fields and share no
 * behaviour. Fields initialised with new String() start empty, while uninitialised reference
 * fields start null. A few classes implement Serializable or format part of their fields in
 * toString.
 */
package obnonia.qlmobile.data;

import java.io.Serializable;

public class MailModels {
    /**
     * Two bytes and two strings that start empty; LevelBinding holds one of these.
     */
    public static class ByteSlot {
        public byte high;
        public byte low;
        public String first = new String();
        public String second = new String();
    }

    /**
     * Serializable without a declared serialVersionUID, so the JVM computes one from the class
     * shape and any change to the fields alters it.
     */
    public static class ServiceConfig implements Serializable {
        public int port;
        /**
         * These string fields have no initialiser and stay null until assigned.
         */
        public String host;
        public String deviceToken;
        public String path;
        public int connectTimeout;
        public int retries;
        public int interval;
        public int mode;
        public int userType;
        public int qsdm;
    }

    public static class NameEntry {
        public int order;
        public int length;
        public String name = new String();
        public String alias = new String();
    }

    public static class CodeItem {
        public int code;
        public int kind;
        public String name = new String();
        public String value = new String();
    }

    public static class TradeLine {
        public int seq;
        public int count;
        public int type;
        public String symbol = new String();
        public String name = new String();
        public String market = new String();
    }

    public static class Contact {
        public int id;
        public int groupId;
        public String phone = new String();
        public String email = new String();
        public String address = new String();
    }

    /**
     * Both strings start null.
     */
    public static class TextPair {
        public String key;
        public String value;
    }

    /**
     * Text that starts empty, plus two integers that start at zero.
     */
    public static class CountedText {
        public String text = new String();
        public int index;
        public int count;
    }

    public static class Tick {
        public String code = new String();
        public byte direction;
        public long timestamp;
        public int quantity;
        public int price;
    }

    /**
     * Serializable without a declared serialVersionUID, so the JVM derives one from the class
     * shape. Strings start empty and numbers at zero. Accessors cover only read, category, time
     * and status; other fields are used directly.
     */
    public static class MailContent implements Serializable {
        public long mailID = 0;
        public long sourceID = 0;
        public String category = new String();
        public boolean read = false;
        public String sender = new String();
        public String receiver = new String();
        public String time = new String();
        public String title = new String();
        public String content = new String();
        public int priority = 0;
        public String attachment = new String();
        public String signature = new String();
        public String url = new String();
        public String extra = new String();
        public String remark = new String();
        public String footer = new String();
        public int status = 0;

        public MailContent() {
        }

        public boolean isRead() {
            return read;
        }

        public void setRead(boolean read) {
            this.read = read;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public String getTime() {
            return time;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        @Override
        public String toString() {
            // Prints only content, mailID, receiver, sender, sourceID, time and title, using the
            // labels as written.
            return "MAILCONTENT [content=" + this.content + ", mailID=" + this.mailID + ", reciver=" + this.receiver
                    + ", sender=" + this.sender + ", sourceID=" + this.sourceID + ", time=" + this.time + ", title="
                    + this.title + "]";
        }
    }

    /**
     * The element type queued by MessageQueue.
     */
    public static class MailTitle {
        public long mailID;
        public long sourceID;
        public int category;
        public String sender = new String();

        public MailTitle() {
        }

        @Override
        public String toString() {
            // category is printed under the label lb.
            return "MAILTITLE [lb=" + this.category + ", mailID=" + this.mailID + ", sender=" + this.sender
                    + ", sourceID=" + this.sourceID + "]";
        }
    }

    /**
     * Serializable without a declared serialVersionUID; locked and deleted start false and rank at
     * zero, while every string stays null until set.
     */
    public static class BrokerInfo implements Serializable {
        public String brokerID;
        public String brokerName;
        public boolean enabled;
        public String qxAddress;
        public String remark;
        public String mobilePhoneNum;
        public String phoneNum;
        public String gender;
        public String qxID;
        public String MSNNum;
        public String occupation;
        public String QQNum;
        public boolean locked = false;
        public boolean deleted = false;
        public int rank = 0;

        public BrokerInfo() {
        }

        @Override
        public String toString() {
            // enabled, remark, locked, deleted and rank are left out of the printed form.
            return "BROKER [MSNNum=" + this.MSNNum + ", QQNum=" + this.QQNum + ", brokerID=" + this.brokerID
                    + ", brokerName=" + this.brokerName + ", gender=" + this.gender + ", mobilePhoneNum="
                    + this.mobilePhoneNum + ", occupation=" + this.occupation + ", phoneNum=" + this.phoneNum
                    + ", qxAddress=" + this.qxAddress + ", qxID=" + this.qxID + "]";
        }
    }

    /**
     * Every field except id has a setter, and all strings start null.
     */
    public static class Notice {
        public long id;
        public String title;
        public String content;
        public String sender;
        public String receiver;
        public String time;

        public Notice() {
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public void setSender(String sender) {
            this.sender = sender;
        }

        public void setReceiver(String receiver) {
            this.receiver = receiver;
        }
    }

    /**
     * An item of QLMobile's information lists; it holds nothing yet.
     */
    public static class ListItem {
    }
}
