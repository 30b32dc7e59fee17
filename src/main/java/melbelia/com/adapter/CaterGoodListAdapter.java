/*
 * Fills product rows from AppGoodBean entries with an image loaded through the shared ImageLoader,
 * a title, price, sales count, coupon amount, commission and platform icon. getView inflates
 * item_cater_good only when there is no recycled row to reuse, caches its child views in a
 * ViewHolder on the plain tag, and rebinds every field on each call so no value from a previous
 * item survives. The bound bean is also stored under the R.string.key_tag keyed tag for code that
 * handles row clicks.
 */
package melbelia.com.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

import melbelia.com.R;
import melbelia.com.bean.AppGoodBean;
import melbelia.com.utils.AnimateFirstDisplayListener;
import melbelia.com.utils.Constants;

public class CaterGoodListAdapter extends BaseAdapter {

	private List<AppGoodBean> mList;

	/**
	 * One ImageLoader singleton and one listener instance serve every row of this adapter.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	private Context mContext;
	private final LayoutInflater mInflater;

	public CaterGoodListAdapter(Context context, List<AppGoodBean> list) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		mList = list;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder = null;
		if (convertView == null) {
			view = mInflater.inflate(R.layout.item_cater_good, parent,
					false);
			holder = new ViewHolder();
			holder.goodLogoImg = (ImageView) view.findViewById(R.id.home_good_image);
			holder.isTmallImg = (ImageView) view.findViewById(R.id.good_list_img_is_tmall);
			holder.goodTitleTxt = (TextView) view.findViewById(R.id.good_list_good_title);
			holder.goodPriceTxt = (TextView) view.findViewById(R.id.good_list_good_price);
			holder.goodSalesTxt = (TextView) view.findViewById(R.id.good_list_good_sales);
			holder.goodShopName= (TextView) view.findViewById(R.id.good_list_shop_name);
			holder.commissionLinear= (LinearLayout) view.findViewById(R.id.good_cater_linear_commission);
			holder.quanPriceTxt= (TextView) view.findViewById(R.id.item_good_quan_price);
			holder.goodCommissionPrice= (TextView) view.findViewById(R.id.item_good_commission_prcie);

			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		AppGoodBean goodBean = mList.get(position);
		// Loads asynchronously with the common Constants.IMAGE_OPTIONS, and the listener receives
		// the load callbacks.
		imageLoader.displayImage(goodBean.getPic(), holder.goodLogoImg, Constants.IMAGE_OPTIONS, animateFirstListener);
		holder.goodTitleTxt.setText(goodBean.getTitle());
		holder.goodPriceTxt.setText("￥" +goodBean.getPrice());
		// A null sales value hides the label with INVISIBLE, which keeps its space so the row
		// layout does not shift. Otherwise ".0" is stripped, so "120.0" becomes "120".
		if(goodBean.getSales_num()!=null){
			holder.goodSalesTxt.setVisibility(View.VISIBLE);
			holder.goodSalesTxt.setText("月销："+goodBean.getSales_num().replace(".0", ""));
		}else{
			holder.goodSalesTxt.setVisibility(View.INVISIBLE);
		}
		// Only the exact string "0.00" hides the commission block; a null commission or another
		// form of zero leaves it visible.
		if ("0.00".equals(goodBean.getCommission())){
			holder.commissionLinear.setVisibility(View.INVISIBLE);
		} else {
			holder.commissionLinear.setVisibility(View.VISIBLE);
		}
		holder.goodCommissionPrice.setText(goodBean.getCommission());
		holder.quanPriceTxt.setText(goodBean.getQuan_price());

		// Platform "tb" picks icon_taobao when getIsTmall() is 0 and icon_tmall for any other
		// value; every other platform, null included, gets icon_pinduoduo.
		if ("tb".equals(goodBean.getPlatform())) {
			if (goodBean.getIsTmall() == 0) {
				holder.isTmallImg.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.icon_taobao));
			} else {
				holder.isTmallImg.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.icon_tmall));
			}
		} else {
			holder.isTmallImg.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.icon_pinduoduo));
		}

		// This is kept apart from the ViewHolder tag, so both survive recycling.
		view.setTag(R.string.key_tag, goodBean);
		return view;

	}

	private static class ViewHolder {
		private ImageView goodLogoImg;
		private ImageView isTmallImg;
		private TextView goodTitleTxt;
		private TextView quanPriceTxt;
		private TextView goodPriceTxt;
		private TextView goodSalesTxt;
		private TextView goodCommissionPrice;
		private TextView goodShopName;
		private LinearLayout commissionLinear;
	}

}
