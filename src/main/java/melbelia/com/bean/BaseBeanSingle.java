package melbelia.com.bean;

/**
 * Envelope of a single-object reply: {"code","msg","data":{...}}. data is whatever the server
 * sent (a map, an empty list for an unknown goods, or null); callers turn it back into JSON.
 */
public class BaseBeanSingle {

    private String code;
    private String msg;
    private Object data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Object getData() {
        return data;
    }
}
