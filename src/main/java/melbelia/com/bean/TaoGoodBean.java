package melbelia.com.bean;

/**
 * A goods item as the Taobao search returns it. Prices, rate, volume and user_type come as text
 * (user_type "1" is Tmall); callers parse them where they compute.
 */
public class TaoGoodBean {

    private String num_iid;
    private String title;
    private String pict_url;
    private String zk_final_price;
    private String reserve_price;
    private String volume;
    private String commission_rate;
    private String coupon_info;
    private String user_type;
    private String tbpw;
    private String elink;

    public String getNum_iid() {
        return num_iid;
    }

    public String getTitle() {
        return title;
    }

    public String getPict_url() {
        return pict_url;
    }

    public String getZk_final_price() {
        return zk_final_price;
    }

    public String getReserve_price() {
        return reserve_price;
    }

    public String getVolume() {
        return volume;
    }

    public String getCommission_rate() {
        return commission_rate;
    }

    public String getCoupon_info() {
        return coupon_info;
    }

    public String getUser_type() {
        return user_type;
    }

    public String getTbpw() {
        return tbpw;
    }

    public String getElink() {
        return elink;
    }
}
