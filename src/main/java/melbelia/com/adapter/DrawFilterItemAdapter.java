/*
 * Shows FilterItemBean names as tag-style rows whose background drawable and text colour switch
 * between a pink selected style and a gray unselected one. Views are recycled through a one-field
 * ViewHolder, and each bean is stored under the R.string.key_tag keyed tag. setCurSelect marks one
 * index as selected in the shared list, after which the adapter must be refreshed to redraw.
 */
package melbelia.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import melbelia.com.R;
import melbelia.com.bean.FilterItemBean;

public class DrawFilterItemAdapter extends BaseAdapter {


private final LayoutInflater mInflater;
private Context mContext;
private List<FilterItemBean> mList;

public DrawFilterItemAdapter(Context context, List<FilterItemBean> list) {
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
			view = mInflater.inflate(R.layout.item_filter_type, parent,
					false);
			holder = new ViewHolder();
			holder.txtView = (TextView) view.findViewById(R.id.filter_item_type_txt);
			view.setTag(holder);
			} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
			}
		FilterItemBean filterItemBean = mList.get(position);
		holder.txtView.setText(filterItemBean.getName());

		// Background and text colour are set in both branches so a recycled row never keeps the
		// other state's style.
		if (filterItemBean.getSelected()) {
			holder.txtView.setBackground(mContext.getResources().getDrawable(R.drawable.recom_background_pink_tag));
			holder.txtView.setTextColor(mContext.getResources().getColor(R.color.white_background_light));
			} else {
			holder.txtView.setBackground(mContext.getResources().getDrawable(R.drawable.recom_background_gray_radius));
			holder.txtView.setTextColor(mContext.getResources().getColor(R.color.gray_light_font));
			}

		// Click handlers can read the bean back from the row through this key without disturbing
		// the ViewHolder tag.
		view.setTag(R.string.key_tag, filterItemBean);
		return view;

		}

private static class ViewHolder {
		private TextView txtView;
		}

/**
 * Example: pos 0 selects the first entry and clears the rest. An empty list leaves nothing to do,
 * and an out-of-range pos clears every entry.
 */
public void setCurSelect(int pos) {
		for (int j = 0; j < mList.size(); j++) {
				if (pos != j) {
					mList.get(j).setSelected(false);
					} else {
					mList.get(j).setSelected(true);
					}
				}
		}

		}
