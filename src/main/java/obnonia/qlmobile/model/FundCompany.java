package obnonia.qlmobile.model;

/**
 * A fund company of the code query; the spinner shows its name.
 */
public class FundCompany {
    public String code;
    public String name;

    /**
     * Adapters such as ArrayAdapter show toString, so only the name appears and the code stays
     * hidden.
     */
    @Override
    public String toString() {
        return name;
    }
}
