/*
 * Builds commission-order rows from OrderBean objects. Each row shows the order number, status,
 * title, quantity, payment, time and commission, plus a platform icon. Rows are reused through a
 * ViewHolder kept in the view's tag. The icon is chosen from two inputs: the adapter-wide
 * cur_order_type, and the numeric order_type of each bean.
 */
package melbelia.com.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import melbelia.com.R;
import melbelia.com.bean.OrderBean;

/**
 * Lists commission orders. The order type (the platform tab) applies to every row; the activity
 * hands it on when the tab changes.
 */
public class OrderListAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private Context mContext;
    private List<OrderBean> mList;
    /**
     * Only compared with "pdd" in getView. setOrderType does not call notifyDataSetChanged, so
     * rows already on screen keep their old icons until they are bound again.
     */
    private String cur_order_type;

    /**
     * Keeps the caller's list by reference and starts with the given order type.
     */
    public OrderListAdapter(Context context, List<OrderBean> mList, String order_type) {
        mInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.mList = mList;
        cur_order_type = order_type;
    }

    public void setOrderType(String order_type) {
        cur_order_type = order_type;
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
        // The position doubles as the id, so ids are not stable when the list changes.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null view means a new row is inflated and its holder cached in the tag; otherwise the
        // recycled row's holder is reused.
        if (view == null) {
            view = mInflater.inflate(R.layout.item_commission_order, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.numberTxt = (TextView) view.findViewById(R.id.commis_order_number);
            viewHolder.statusTxt = (TextView) view.findViewById(R.id.commis_order_status);
            viewHolder.titleTxt = (TextView) view.findViewById(R.id.commis_order_title);
            viewHolder.numTxt = (TextView) view.findViewById(R.id.commis_order_num);
            viewHolder.priceTxt = (TextView) view.findViewById(R.id.commis_order_price);
            viewHolder.timeTxt = (TextView) view.findViewById(R.id.commis_order_time);
            viewHolder.comTxt = (TextView) view.findViewById(R.id.commis_order_commis);
            viewHolder.isMallImg = (ImageView) view.findViewById(R.id.commis_order_img_is_mall);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        OrderBean orderBean = mList.get(position);
        // The labels are joined by concatenation, so a null order number or commission shows as
        // "null".
        viewHolder.numberTxt.setText("订单号：" + orderBean.getOrder_number());
        viewHolder.statusTxt.setText(orderBean.getOrder_status());
        viewHolder.titleTxt.setText(orderBean.getTitle());
        viewHolder.numTxt.setText(orderBean.getQty());
        viewHolder.priceTxt.setText(orderBean.getPayment());
        viewHolder.timeTxt.setText(orderBean.getOrder_time());
        viewHolder.comTxt.setText("佣金：￥" + orderBean.getCommission_amount());
        // The adapter's "pdd" type wins over each row's order_type; otherwise 1 shows the Taobao
        // icon and 2 the Tmall icon, and any other value clears the image.
        if ("pdd".equals(cur_order_type)) {
            viewHolder.isMallImg.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.icon_pinduoduo));
        } else if (1 == orderBean.getOrder_type()) {
            viewHolder.isMallImg.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.icon_taobao));
        } else if (2 == orderBean.getOrder_type()) {
            viewHolder.isMallImg.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.icon_tmall));
        } else {
            // Clearing the drawable stops a recycled row from keeping the previous order's icon.
            viewHolder.isMallImg.setImageDrawable(null);
        }

        return view;
    }

    private static class ViewHolder {
        TextView numberTxt;
        TextView statusTxt;
        TextView titleTxt;
        TextView numTxt;
        TextView priceTxt;
        TextView timeTxt;
        TextView comTxt;
        ImageView isMallImg;
    }
}
