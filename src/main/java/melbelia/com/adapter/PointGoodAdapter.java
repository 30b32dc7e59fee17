/*
 * Lists goods that can be exchanged for points, with one row per AppGoodBean showing its image,
 * title, point cost and original price. getView reuses rows through a ViewHolder in the default
 * tag and also stores the bean under R.string.key_tag. The points line and the price line are
 * built as HTML strings with inline font colours and rendered by Html.fromHtml.
 */
package melbelia.com.adapter;

import android.content.Context;
import android.text.Html;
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

public class PointGoodAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private Context mContext;
    private List<AppGoodBean> mList;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    /**
     * Holds the caller's list by reference rather than copying it.
     */
    public PointGoodAdapter(Context context, List<AppGoodBean> mList) {
        mInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Uses the position as the id, so an id points to a different good after the list is
        // reordered.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a new row is inflated and has its views looked up; recycled rows take their cached
        // holder from the tag.
        if (view == null) {
            view = mInflater.inflate(R.layout.item_point_shop_good, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.goodLogoImg = (ImageView) view.findViewById(R.id.good_list_good_logo);
            viewHolder.goodTitleTxt = (TextView) view.findViewById(R.id.good_list_good_title);
            viewHolder.goodJifen = (TextView) view.findViewById(R.id.point_good_list_jifen);
            viewHolder.goodPriceTxt = (TextView) view.findViewById(R.id.good_list_good_price);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        AppGoodBean goodBean = mList.get(position);
        imageLoader.displayImage(goodBean.getPic(), viewHolder.goodLogoImg, Constants.IMAGE_OPTIONS, animateFirstListener);
        viewHolder.goodTitleTxt.setText(goodBean.getTitle());
        // The non-breaking space keeps the label and the number apart, and the big tag enlarges
        // only the number.
        viewHolder.goodJifen.setText(Html.fromHtml("<font color='#3aacfd'>兑换积分</font><font color='#484848'><big>&nbsp;" + goodBean.getJifen() + "</big></font>"));
        // The currency sign and the price get separate font colours, and only the price is
        // enlarged.
        viewHolder.goodPriceTxt.setText(Html.fromHtml("<font color='#b1b1b1'>￥</font><font color='#ff7474'><big>" + goodBean.getOrg_price() + "</big></font>"));

        // Stores the bean under R.string.key_tag so code that has only the row view can recover
        // it.
        view.setTag(R.string.key_tag, goodBean);
        return view;
    }

    private static class ViewHolder {
        private ImageView goodLogoImg;
        private TextView goodTitleTxt;
        private TextView goodJifen;
        private TextView goodPriceTxt;
    }

}
