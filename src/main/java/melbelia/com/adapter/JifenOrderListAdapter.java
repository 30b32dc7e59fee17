/*
 * Shows points-exchange orders with one row per PointOrderBean. Each row has an image loaded
 * through the shared ImageLoader, a title, an introduction, the order number, time, status, points
 * and price. Most of these fields carry a fixed label prefix. Rows are reused through a ViewHolder
 * in the view's tag, and every field is set again on each bind, so no text from a recycled row
 * remains. There is no click handling or selection state; the adapter only reads the caller's
 * list.
 */
package melbelia.com.adapter;

import android.content.Context;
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
import melbelia.com.bean.PointOrderBean;
import melbelia.com.utils.AnimateFirstDisplayListener;
import melbelia.com.utils.Constants;

public class JifenOrderListAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private Context mContext;
    private List<PointOrderBean> mList;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    /**
     * Holds the caller's list by reference, so changes to it appear on the next rebind.
     */
    public JifenOrderListAdapter(Context context, List<PointOrderBean> mList) {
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
        // The position is the id, so an id refers to a different order after the list is
        // reordered.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a new row is inflated and has its views looked up; recycled rows take their cached
        // holder from the tag.
        if (view == null) {
            view = mInflater.inflate(R.layout.item_point_order_list, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.imgLogo = (ImageView) view.findViewById(R.id.point_order_good_logo);
            viewHolder.goodTitle = (TextView) view.findViewById(R.id.point_order_good_title);
            viewHolder.goodIntroduce = (TextView) view.findViewById(R.id.point_order_good_introduce);
            viewHolder.orderSn = (TextView) view.findViewById(R.id.point_order_sn);
            viewHolder.orderTime = (TextView) view.findViewById(R.id.point_order_time);
            viewHolder.orderStatus = (TextView) view.findViewById(R.id.point_order_status);
            viewHolder.orderJifen = (TextView) view.findViewById(R.id.point_order_jifen);
            viewHolder.orderPrice = (TextView) view.findViewById(R.id.point_order_price);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        PointOrderBean pointOrderBean = mList.get(position);
        imageLoader.displayImage(pointOrderBean.getPic(), viewHolder.imgLogo, Constants.IMAGE_OPTIONS, animateFirstListener);
        viewHolder.goodTitle.setText(pointOrderBean.getTitle());
        viewHolder.goodIntroduce.setText(pointOrderBean.getIntroduce());
        // The labels are joined by string concatenation, so a null field prints as "null" after
        // its label.
        viewHolder.orderSn.setText("订单编号：" + pointOrderBean.getOrder_sn());
        viewHolder.orderTime.setText("创建时间：" + pointOrderBean.getOrder_time());
        // The status string is shown exactly as the bean holds it, with no label or mapping.
        viewHolder.orderStatus.setText(pointOrderBean.getOrder_status());
        viewHolder.orderJifen.setText("积分：" + pointOrderBean.getJifen());
        viewHolder.orderPrice.setText("价格：￥" + pointOrderBean.getPrice());

        // Unlike the goods adapters, this one puts no bean into a keyed tag.
        return view;
    }

    private static class ViewHolder {
        private ImageView imgLogo;
        private TextView goodTitle;
        private TextView goodIntroduce;
        private TextView orderSn;
        private TextView orderTime;
        private TextView orderStatus;
        private TextView orderJifen;
        private TextView orderPrice;
    }
}
