package obnonia.qlmobile.data;

/**
 * A recently used trade-login account with its account attribute, account type and level codes.
 */
public class AccountEntry {
    public String account;
    public int attCode;
    public int typeCode;
    public int level;

    /**
     * Attribute, type and level codes stay 0.
     */
    public AccountEntry(String account) {
        this.account = account;
    }

    public AccountEntry(String account, int attCode, int typeCode, int level) {
        this.account = account;
        this.attCode = attCode;
        this.typeCode = typeCode;
        this.level = level;
    }
}
