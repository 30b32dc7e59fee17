/*
 * Holds one commission order read from JSON by field name. It has no setters, so its values change
 * only by parsing again. Every field is text except order_type.
 */
package melbelia.com.bean;

/**
 * A commission order inside CommissionOrderBean's page. order_type 1 is Taobao, 2 Tmall; the other
 * values show no icon.
 */
public class OrderBean {

    private String order_number;
    private String order_status;
    private String title;
    private String qty;
    private String payment;
    private String order_time;
    private String commission_amount;
    /**
     * Stays 0 when the JSON leaves it out; like any value but 1 or 2, 0 shows no icon.
     */
    private int order_type;

    public String getOrder_number() {
        return order_number;
    }

    public String getOrder_status() {
        return order_status;
    }

    public String getTitle() {
        return title;
    }

    public String getQty() {
        return qty;
    }

    public String getPayment() {
        return payment;
    }

    public String getOrder_time() {
        return order_time;
    }

    public String getCommission_amount() {
        return commission_amount;
    }

    public int getOrder_type() {
        return order_type;
    }
}
