package melbelia.com.bean;

/**
 * A customer-service contact; type 0 is a WeChat id.
 */
public class UserContactBean {

    private int type;
    private String content;

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }
}
