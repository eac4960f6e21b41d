package obnonia.qlmobile.data;

/**
 * The account-opening information of a branch: content is HTML when contentType is 0 and a URL
 * when it is 1.
 */
public class BranchInfo {
    public String title;
    public String content;
    public int contentType;
    public String phone;
    public String message;

    /**
     * All fields stay null and contentType 0 until set.
     */
    public BranchInfo() {
    }

    public BranchInfo(String title, String content, int contentType, String phone, String message) {
        this.title = title;
        this.content = content;
        this.contentType = contentType;
        this.phone = phone;
        this.message = message;
    }
}
