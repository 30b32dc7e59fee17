/*
 * Holds one product record as plain string, number and array fields, each with a getter and setter
 * and no other logic. Several fields come in pairs whose names differ only in letter case, such as
 * Pic/pic, Price/price, Quan_price/quan_price, Org_Price/org_price and IsTmall/is_tmall. Only some
 * members of those pairs have accessors, so a caller has to know which one a given getter reads.
 * The class implements Serializable, so a whole record can travel as a Serializable extra in an
 * Android Intent or Bundle.
 */
package melbelia.com.bean;

import java.io.Serializable;

public class AppGoodBean implements Serializable {

	private String id;
    private String title;
    private String goods_id;
    /**
     * Has no accessor; getPic and setPic read and write the lowercase pic below instead.
     */
    private String Pic;
    private String pic;
    private String Quan_price; //优惠券数额
    /**
     * getQuan_price and setQuan_price use this lowercase field, not Quan_price above.
     */
    private String quan_price;
    private String Quan_time;
    private String Price; //商品价格
    /**
     * getPrice and setPrice use this lowercase field, not Price above.
     */
    private String price;
    /**
     * Both Org_Price and org_price have their own accessor pair (getOrg_Price and getOrg_price),
     * so each one is set and read on its own.
     */
    private String Org_Price; //商品原价
    private String org_price;
    private String introduce;
    private String Quan_link;
    private String Quan_condition;
    private String commission; //返利
    private String jifen;
    private String Cid;
    private String D_title;
    private String Dsr;
    /**
     * Read through getIsTmall, while is_tmall below is read through getIs_tmall; the two ints are
     * separate and each defaults to 0.
     */
    private int IsTmall;
    private String GoodsID;
    private String Commission_jihua;
    private String Commission_queqiao;
    /**
     * Boxed Boolean starting at false; since setSelected accepts null, getSelected may return null
     * and unboxing it would then throw.
     */
    private Boolean isSelected = false;
    private String platform;
    private int is_tmall;
    private String coupon_click_url;
    private String sales_num;
    private long create_time;
    private String elink;
    private String tbpw;
    /**
     * The setter stores the caller's array reference itself, so later changes to that array show
     * through getSmall_images.
     */
    private String[] small_images;
    private String video;

	public String getOrg_Price() {
		return Org_Price;
	}

	public void setOrg_Price(String org_Price) {
		Org_Price = org_Price;
	}

	public String getOrg_price() {
		return org_price;
	}

	public void setOrg_price(String org_price) {
		this.org_price = org_price;
	}

	public int getIs_tmall() {
		return is_tmall;
	}

	public void setIs_tmall(int is_tmall) {
		this.is_tmall = is_tmall;
	}

	public String getCoupon_click_url() {
		return coupon_click_url;
	}

	public void setCoupon_click_url(String coupon_click_url) {
		this.coupon_click_url = coupon_click_url;
	}

	public String getSales_num() {
		return sales_num;
	}

	public void setSales_num(String sales_num) {
		this.sales_num = sales_num;
	}

	public long getCreate_time() {
		return create_time;
	}

	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}

	public String getElink() {
		return elink;
	}

	public void setElink(String elink) {
		this.elink = elink;
	}

	public String getTbpw() {
		return tbpw;
	}

	public void setTbpw(String tbpw) {
		this.tbpw = tbpw;
	}

	public String[] getSmall_images() {
		return small_images;
	}

	public void setSmall_images(String[] small_images) {
		this.small_images = small_images;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public String getCommission_jihua() {
		return Commission_jihua;
	}

	public void setCommission_jihua(String commission_jihua) {
		Commission_jihua = commission_jihua;
	}

	public String getCommission_queqiao() {
		return Commission_queqiao;
	}

	public void setCommission_queqiao(String commission_queqiao) {
		Commission_queqiao = commission_queqiao;
	}

	public Boolean getSelected() {
		return isSelected;
	}

	public void setSelected(Boolean selected) {
		isSelected = selected;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getD_title() {
		return D_title;
	}

	public void setD_title(String D_title) {
		this.D_title = D_title;
	}

	public String getDsr() {
		return Dsr;
	}

	public void setDsr(String Dsr) {
		this.Dsr = Dsr;
	}

	public String getCid() {
		return Cid;
	}

	public void setCid(String Cid) {
		this.Cid = Cid;
	}

	public int getIsTmall() {
		return IsTmall;
	}

	public void setIsTmall(int IsTmall) {
		this.IsTmall = IsTmall;
	}

	public String getGoodsID() {
		return GoodsID;
	}

	public void setGoodsID(String GoodsID) {
		this.GoodsID = GoodsID;
	}

	public String getQuan_time() {
		return Quan_time;
	}

	public void setQuan_time(String Quan_time) {
		this.Quan_time = Quan_time;
	}

	public String getQuan_link() {
		return Quan_link;
	}

	public void setQuan_link(String Quan_link) {
		this.Quan_link = Quan_link;
	}

	public String getQuan_condition() {
		return Quan_condition;
	}

	public void setQuan_condition(String Quan_condition) {
		this.Quan_condition = Quan_condition;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getQuan_price() {
		return quan_price;
	}

	public void setQuan_price(String quan_price) {
		this.quan_price = quan_price;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getCommission() {
		return commission;
	}

	public void setCommission(String commission) {
		this.commission = commission;
	}

	public String getJifen() {
		return jifen;
	}

	public void setJifen(String jifen) {
		this.jifen = jifen;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}
}
