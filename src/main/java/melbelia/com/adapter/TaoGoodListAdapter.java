/*
 * Turns a list of TaoGoodBean items into recycled row views for an Android list. getView inflates
 * item_cater_good only when no recycled row is given, caches its child views in a ViewHolder
 * stored as the row's tag, then rebinds image, title, price, sales, a computed commission, a
 * trimmed coupon amount and a platform icon from the bean at that position. The adapter keeps the
 * caller's list reference, so its count and items follow whatever that list holds when the list
 * view asks.
 */
package melbelia.com.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.DecimalFormat;
import java.util.List;

import melbelia.com.R;
import melbelia.com.bean.TaoGoodBean;
import melbelia.com.utils.AnimateFirstDisplayListener;
import melbelia.com.utils.Constants;

public class TaoGoodListAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	/**
	 * Stored as given, not copied, so the caller's later edits to this list show up the next time
	 * the view asks for count or items.
	 */
	private List<TaoGoodBean> mList;
	private Context mContext;

	private ImageLoader imageLoader=ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();



	public TaoGoodListAdapter(Context context, List<TaoGoodBean> list) {
        mInflater = LayoutInflater.from(context);
		this.mContext=context;
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the ID, so an ID does not stay with an item when items are
		// inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		// A null convertView means there is no row to reuse, so the findViewById lookups run once
		// here and are cached in the holder for later reuses.
		if (convertView == null) {
			view = mInflater.inflate(R.layout.item_cater_good, parent, false);
			holder = new ViewHolder();
			holder.goodLogoImg = (ImageView) view.findViewById(R.id.home_good_image);
			holder.isTmallImg =(ImageView) view.findViewById(R.id.good_list_img_is_tmall);
			holder.goodTitleTxt = (TextView) view.findViewById(R.id.good_list_good_title);
			holder.goodPriceTxt = (TextView) view.findViewById(R.id.good_list_good_price);
			holder.goodSalesTxt = (TextView) view.findViewById(R.id.good_list_good_sales);
			holder.goodShopName = (TextView) view.findViewById(R.id.good_list_shop_name);


			holder.commissionLinear=(LinearLayout)view.findViewById(R.id.good_cater_linear_commission);

			holder.quanPriceTxt=(TextView) view.findViewById(R.id.item_good_quan_price);
			holder.goodCommissionPrice=(TextView) view.findViewById(R.id.item_good_commission_prcie);


			view.setTag(holder);

		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		TaoGoodBean goodBean= mList.get(position);
		imageLoader.displayImage(goodBean.getPict_url(),holder.goodLogoImg,Constants.IMAGE_OPTIONS,animateFirstListener);
		holder.goodTitleTxt.setText(goodBean.getTitle());
		holder.goodPriceTxt.setText("￥"+goodBean.getZk_final_price());
		holder.goodSalesTxt.setText("月销："+goodBean.getVolume());

		// Both commission_rate and zk_final_price must be numeric strings, since Float.parseFloat
		// throws on null or non-numeric text; for example, price "20" and rate "5" give 20*5/100 =
		// 1.0, shown as "1.00".
		float commissionRate=Float.parseFloat(goodBean.getCommission_rate());
		float commissionPrice=Float.parseFloat(goodBean.getZk_final_price())*commissionRate/100;
		DecimalFormat decimalFormat=new DecimalFormat("0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
		String p=decimalFormat.format(commissionPrice);//format 返回的是字符串

		// Each branch sets visibility explicitly because a reused row may still carry the previous
		// item's state.
		if(commissionRate>0){
			((View) holder.goodCommissionPrice.getParent()).setVisibility(View.VISIBLE);
			holder.goodCommissionPrice.setText(p);


		}else{
			((View) holder.goodCommissionPrice.getParent()).setVisibility(View.GONE);

		}

		// This container is hidden on every row but, being INVISIBLE rather than GONE, still takes
		// up its space in the layout.
		holder.commissionLinear.setVisibility(View.INVISIBLE);

		String couponInfo = goodBean.getCoupon_info();
		if(TextUtils.isEmpty(couponInfo)){
			couponInfo = "0";
		}
		//如果有小数点，则去掉
		if((couponInfo.indexOf(".") > 0)){
			//正则表达 去掉多余的0
			couponInfo = couponInfo.replaceAll("0+?$", "");
			//如果最后一位是. 则去掉
			couponInfo = couponInfo.replaceAll("[.]$", "");
		}


		// An empty or missing coupon was set to "0" above, and "0.00" trims down to "0", so both
		// cases hide the coupon container.
		if("0".equals(couponInfo)){
			((View)holder.quanPriceTxt.getParent()).setVisibility(View.GONE);
		}else{
			((View)holder.quanPriceTxt.getParent()).setVisibility(View.VISIBLE);
		}

		holder.quanPriceTxt.setText(couponInfo);



		// Calling equals on the literal also copes with a null user_type, which falls through to
		// the taobao icon.
		if("1".equals(goodBean.getUser_type())){
			holder.isTmallImg.setImageDrawable(ContextCompat.getDrawable(mContext,R.mipmap.icon_tmall));
		}else{
			holder.isTmallImg.setImageDrawable(ContextCompat.getDrawable(mContext,R.mipmap.icon_taobao));
		}
		// Uses a keyed tag so the bean sits beside the ViewHolder, which is kept in the plain tag,
		// without replacing it; the bean can be read back from the row with the same key.
		view.setTag(R.string.key_tag,goodBean);
		return view;
	}

	private static class ViewHolder {
		private ImageView goodLogoImg, isTmallImg;
		private TextView goodTitleTxt, goodPriceTxt, goodSalesTxt, goodShopName;
		private LinearLayout commissionLinear;
		private TextView quanPriceTxt;
		private TextView goodCommissionPrice;
	}
}
