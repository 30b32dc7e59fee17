package melbelia.com.bean;

import java.util.List;

/**
 * Envelope of a list reply: {"code","msg","data":[...]}. The items stay generic, as in BaseBean.
 */
public class BaseBean2 {

    private String code;
    private List<Object> data;

    public String getCode() {
        return code;
    }

    public List<Object> getData() {
        return data;
    }
}
