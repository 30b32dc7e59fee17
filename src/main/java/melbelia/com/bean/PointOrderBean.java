/*
 * Holds one points-exchange order read from JSON by field name, with read-only getters and no
 * logic of its own.
 */
package melbelia.com.bean;

/**
 * An order exchanged for points (/api2/jifen/exchange_list). Every value is shown as text.
 */
public class PointOrderBean {

    private String pic;
    private String title;
    private String introduce;
    private String order_sn;
    private String order_time;
    private String order_status;
    /**
     * jifen and price are strings, so a missing field comes back null rather than 0, and a caller
     * must check it before showing it.
     */
    private String jifen;
    private String price;

    public String getPic() {
        return pic;
    }

    public String getTitle() {
        return title;
    }

    public String getIntroduce() {
        return introduce;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public String getOrder_time() {
        return order_time;
    }

    public String getOrder_status() {
        return order_status;
    }

    public String getJifen() {
        return jifen;
    }

    public String getPrice() {
        return price;
    }
}
