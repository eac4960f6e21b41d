package obnonia.qlmobile.data;

/**
 * A broker (券商) or branch (营业部) entry of the login lists; not MailModels.BrokerInfo, the mail
 * adviser.
 */
public class BrokerInfo {
    /**
     * Name and shortKey start empty rather than null. code stays 0.
     */
    public String name = new String();
    public String shortKey = new String();
    public int code;

    public BrokerInfo() {
    }

    public BrokerInfo(String name, String shortKey, int code) {
        this.name = name;
        this.shortKey = shortKey;
        this.code = code;
    }
}
