/*
 * Binds a list of FilterItemBean entries to rows that show each name: pink text with a visible
 * check image when selected, gray text with the image hidden otherwise. getView reuses recycled
 * rows through a ViewHolder kept in the view's plain tag. setCurSelect rewrites the selected flags
 * in the shared list, and the adapter must then be redrawn for the change to appear.
 */
package melbelia.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import melbelia.com.R;
import melbelia.com.bean.FilterItemBean;

public class CaterFilterItemAdapter extends BaseAdapter {

	private List<FilterItemBean> mList;

	private Context mContext;
	private final LayoutInflater mInflater;

	public CaterFilterItemAdapter(Context context, List<FilterItemBean> list) {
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
		// The position doubles as the id, so ids change whenever entries are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder = null;
		if (convertView == null) {
			view = mInflater.inflate(R.layout.item_good_cater_filter_item, parent,
					false);
			holder = new ViewHolder();
			holder.txtView = (TextView) view.findViewById(R.id.good_cater_filter_item_txt);
			holder.imgIsSelect = (ImageView) view.findViewById(R.id.good_cater_filter_img_select);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		FilterItemBean filterItemBean = mList.get(position);
		holder.txtView.setText(filterItemBean.getName());

		// Both branches set colour and visibility because a recycled row may still show the
		// previous item's state.
		if (filterItemBean.getSelected()) {
			holder.txtView.setTextColor(mContext.getResources().getColor(R.color.pink_light_font));
			holder.imgIsSelect.setVisibility(View.VISIBLE);
		} else {
			holder.txtView.setTextColor(mContext.getResources().getColor(R.color.gray_light_font));
			holder.imgIsSelect.setVisibility(View.INVISIBLE);
		}

		// The keyed tag sits beside the ViewHolder tag without replacing it; such a key must be a
		// resource id, which R.string.key_tag is.
		view.setTag(R.string.key_tag, filterItemBean);
		return view;

	}

	private static class ViewHolder {
		private TextView txtView;
		private ImageView imgIsSelect;
	}

	public void setCurSelect(int pos) {
		// Example: pos 2 in a five-item list selects index 2 and clears the other four; a pos
		// outside 0..size-1 clears all of them.
		for (int j = 0; j < mList.size(); j++) {
			if (pos != j) {
				mList.get(j).setSelected(false);
			} else {
				mList.get(j).setSelected(true);
			}
		}
	}

}
