/*
 * Builds goods rows from AppGoodBean entries. Each row shows an image, platform icon, title,
 * coupon amount and commission, the price as styled HTML, the getOrg_price value struck through,
 * and the getJifen value. It uses the same recycling pattern as the other adapters:
 * item_recom_good is inflated only when no convertView is given, and child views are cached in a
 * ViewHolder. Each call rebinds all fields before tagging the view with its bean under
 * R.string.key_tag.
 */
package melbelia.com.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

import melbelia.com.R;
import melbelia.com.bean.AppGoodBean;
import melbelia.com.utils.AnimateFirstDisplayListener;
import melbelia.com.utils.Constants;

public class DayRecomGoodAdapter extends BaseAdapter {

	private List<AppGoodBean> mList;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	private Context mContext;
	private final LayoutInflater mInflater;

	public DayRecomGoodAdapter(Context context, List<AppGoodBean> list) {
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
			view = mInflater.inflate(R.layout.item_recom_good, parent,
					false);
			holder = new ViewHolder();
			holder.goodLogoImg = (ImageView) view.findViewById(R.id.good_list_good_logo);
			holder.isTmallImg = (ImageView) view.findViewById(R.id.good_list_img_is_tmall);
			holder.goodTitleTxt = (TextView) view.findViewById(R.id.good_list_good_title);
			holder.goodPriceTxt = (TextView) view.findViewById(R.id.good_list_good_price);
			holder.goodCommissionPrice= (TextView) view.findViewById(R.id.item_good_commission_prcie);
			holder.goodQuanPrice= (TextView) view.findViewById(R.id.item_good_quan_price);
			holder.goodOrgPrice= (TextView) view.findViewById(R.id.good_list_org_price);
			holder.goodJifen= (TextView) view.findViewById(R.id.good_list_jifen);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		AppGoodBean goodBean = mList.get(position);
		imageLoader.displayImage(goodBean.getPic(), holder.goodLogoImg, Constants.IMAGE_OPTIONS, animateFirstListener);
		// Logs the platform and getIs_tmall() at error level on every bind, so scrolling writes
		// one log line per row shown.
		Log.e("testPlatForm",goodBean.getPlatform()+"=="+goodBean.getIs_tmall());
		// The icon rule matches CaterGoodListAdapter but reads getIs_tmall(): "tb" with 0 gives
		// icon_taobao, "tb" with any other value gives icon_tmall, and any other platform gives
		// icon_pinduoduo.
		if ("tb".equals(goodBean.getPlatform())) {
			if (goodBean.getIs_tmall() == 0) {
				holder.isTmallImg.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.icon_taobao));
			} else {
				holder.isTmallImg.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.icon_tmall));
			}
		} else {
			holder.isTmallImg.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.icon_pinduoduo));
		}
		holder.goodTitleTxt.setText(goodBean.getTitle());
		holder.goodQuanPrice.setText("领券减"+goodBean.getQuan_price());
		// Visibility depends only on the exact string "0.00". The text is set in both cases, so a
		// hidden view still holds the prefixed value.
		if ("0.00".equals(goodBean.getCommission())){
			holder.goodCommissionPrice.setVisibility(View.INVISIBLE);
		} else {
			holder.goodCommissionPrice.setVisibility(View.VISIBLE);
		}
		holder.goodCommissionPrice.setText("分享赚："+goodBean.getCommission());
		// Html.fromHtml turns the font and big tags into spans, which colour the prefix and
		// enlarge the price inside one TextView.
		holder.goodPriceTxt.setText(Html.fromHtml("<font color='#fe7672'>券后</font><font color='#fe7672'><big>"+"￥"+
				goodBean.getPrice()+"</big></font>"));
		holder.goodOrgPrice.setText("￥"+goodBean.getOrg_price());
		// The strike-through flag is ORed into the existing paint flags. Setting it again on a
		// recycled row changes nothing, and the other flags are kept.
		holder.goodOrgPrice.getPaint().setFlags(holder.goodOrgPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		holder.goodJifen.setText("积分："+goodBean.getJifen());

		view.setTag(R.string.key_tag, goodBean);
		return view;

	}

	private static class ViewHolder {
		private ImageView goodLogoImg;
		private ImageView isTmallImg;
		private TextView goodTitleTxt;
		private TextView goodPriceTxt;
		private TextView goodCommissionPrice;
		private TextView goodQuanPrice;
		private TextView goodOrgPrice;
		private TextView goodJifen;

	}

}
