package obnonia.qlmobile.data;

/**
 * A recently used quote-login account, with the broker and branch it last logged in through.
 */
public class AccountRecord {
    public String account;
    public String password;
    public String brokerName = new String();
    public int brokerCode;
    public String branchName = new String();
    public int branchCode;

    public AccountRecord(String account, String password) {
        this.account = account;
        this.password = password;
    }

    public AccountRecord(String account, String password, String brokerName, int brokerCode, String branchName,
            int branchCode) {
        this(account, password);
        this.brokerName = brokerName;
        this.brokerCode = brokerCode;
        this.branchName = branchName;
        this.branchCode = branchCode;
    }

    /** A field of a saved record ("a-b-…,a-b-…") with '%', '-' and ',' written as %25, %2D and %2C. */
    public static String escapeField(String field) {
        return field.replace("%", "%25").replace("-", "%2D").replace(",", "%2C");
    }

    /** The fields of a saved record, split at '-' and unescaped. */
    public static String[] splitRecord(String record) {
        String[] fields = record.split("-");
        for (int k = 0; k < fields.length; k++) {
            fields[k] = fields[k].replace("%2C", ",").replace("%2D", "-").replace("%25", "%");
        }
        return fields;
    }
}
