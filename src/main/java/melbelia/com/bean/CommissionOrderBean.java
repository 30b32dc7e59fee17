/*
 * Models a commission statistics response: top-level code and msg fields, a set of withdrawal,
 * click, pay and estimate figures, and a nested DataBeanX page holding a list of OrderBean
 * entries. Every figure is kept as a String, so callers must parse any number they want to compute
 * with. The getters and setters only store and return values, with no checks or conversions.
 * Unlike AppGoodBean, this class does not implement Serializable, so it cannot be passed as a
 * Serializable extra.
 */
package melbelia.com.bean;

import java.util.List;

/**
 * Fields that are never set read back as null for Strings and the nested object, which callers
 * must check before use.
 */
public class CommissionOrderBean {

    /**
     * msg and code are plain strings; nothing in this class checks or compares them.
     */
    private String msg;
    /**
     * Amounts such as withdraw_amount stay in String form, so "12.50" must be parsed before any
     * arithmetic.
     */
    private String withdraw_amount;
    private String withdraw_status;
    private String partner_yugu_month;
    private String partner_order_today;
    private String yestoday_click;
    private String partner_count;
    private String commission_amount_real;
    private String code;
    private String commission_amount_yugu;
    private String yestoday_pay;
    private String partner_yugu_today;
    private String yestoday_yugu;
    /**
     * Holds the paged order list; it is null when no page was set, and getData then returns null.
     */
    private DataBeanX data;
    private String today_yugu;
    private String today_click;
    private String today_pay;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getWithdraw_amount() {
        return withdraw_amount;
    }

    public void setWithdraw_amount(String withdraw_amount) {
        this.withdraw_amount = withdraw_amount;
    }

    public String getWithdraw_status() {
        return withdraw_status;
    }

    public void setWithdraw_status(String withdraw_status) {
        this.withdraw_status = withdraw_status;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPartner_count() {
        return partner_count;
    }

    public void setPartner_count(String partner_count) {
        this.partner_count = partner_count;
    }

    public String getCommission_amount_yugu() {
        return commission_amount_yugu;
    }

    public void setCommission_amount_yugu(String commission_amount_yugu) {
        this.commission_amount_yugu = commission_amount_yugu;
    }

    public String getCommission_amount_real() {
        return commission_amount_real;
    }

    public void setCommission_amount_real(String commission_amount_real) {
        this.commission_amount_real = commission_amount_real;
    }

    public String getToday_click() {
        return today_click;
    }

    public void setToday_click(String today_click) {
        this.today_click = today_click;
    }

    public String getToday_pay() {
        return today_pay;
    }

    public void setToday_pay(String today_pay) {
        this.today_pay = today_pay;
    }

    public String getToday_yugu() {
        return today_yugu;
    }

    public void setToday_yugu(String today_yugu) {
        this.today_yugu = today_yugu;
    }

    public String getYestoday_click() {
        return yestoday_click;
    }

    public void setYestoday_click(String yestoday_click) {
        this.yestoday_click = yestoday_click;
    }

    public String getYestoday_pay() {
        return yestoday_pay;
    }

    public void setYestoday_pay(String yestoday_pay) {
        this.yestoday_pay = yestoday_pay;
    }

    public String getYestoday_yugu() {
        return yestoday_yugu;
    }

    public void setYestoday_yugu(String yestoday_yugu) {
        this.yestoday_yugu = yestoday_yugu;
    }

    public String getPartner_order_today() {
        return partner_order_today;
    }

    public void setPartner_order_today(String partner_order_today) {
        this.partner_order_today = partner_order_today;
    }

    public String getPartner_yugu_today() {
        return partner_yugu_today;
    }

    public void setPartner_yugu_today(String partner_yugu_today) {
        this.partner_yugu_today = partner_yugu_today;
    }

    public String getPartner_yugu_month() {
        return partner_yugu_month;
    }

    public void setPartner_yugu_month(String partner_yugu_month) {
        this.partner_yugu_month = partner_yugu_month;
    }

    public DataBeanX getData() {
        return data;
    }

    public void setData(DataBeanX data) {
        this.data = data;
    }


    /**
     * Paging wrapper whose int counters default to 0 when unset; the class enforces no relation
     * between current_page, last_page and total.
     */
    public static class DataBeanX {

        private int total;
        private int last_page;
        /**
         * Stored as a String while the other counters are ints, so it must be parsed before it can
         * be compared with them.
         */
        private String per_page;
        private int current_page;
        /**
         * The list reference is stored and returned as given, not copied; it is null if never set.
         */
        private List<OrderBean> data;

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public String getPer_page() {
            return per_page;
        }

        public void setPer_page(String per_page) {
            this.per_page = per_page;
        }

        public int getCurrent_page() {
            return current_page;
        }

        public void setCurrent_page(int current_page) {
            this.current_page = current_page;
        }

        public int getLast_page() {
            return last_page;
        }

        public void setLast_page(int last_page) {
            this.last_page = last_page;
        }

        public List<OrderBean> getData() {
            return data;
        }

        public void setData(List<OrderBean> data) {
            this.data = data;
        }

       }
}
