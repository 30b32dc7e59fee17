/*
 * Binds recommended goods to rows that show an image, a discounted price, an original price and a
 * title. Rows are reused through a ViewHolder in the view's default tag, and the bean is also
 * stored under R.string.key_tag. Every bind hides the add button and makes the commission area
 * invisible. The add button still gets a listener that toggles the bean's selected flag and
 * switches the button between "+" and "√". The selection lives in the bean rather than in the
 * view, so it stays the same when rows are recycled.
 */
package melbelia.com.adapter;

import android.content.Context;
import android.graphics.Paint;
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

public class HomeRecomGoodAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private Context mContext;
    private List<AppGoodBean> mList;
    private int curSelectPos;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();


    /**
     * Keeps the caller's list by reference instead of copying it.
     */
    public HomeRecomGoodAdapter(Context context, List<AppGoodBean> mList) {
        mInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.mList = mList;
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
        // Uses the position as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A null view means a new row is inflated and its holder stored in the tag; otherwise the
        // recycled row's holder is read back.
        if (view == null) {
            view = mInflater.inflate(R.layout.item_home_recom_good, parent, false);
            holder = new ViewHolder();
            holder.btn_good_add = (TextView) view.findViewById(R.id.home_good_btn_add);
            holder.picImage = (ImageView) view.findViewById(R.id.home_good_image);
            holder.txt_discount_price = (TextView) view.findViewById(R.id.home_good_txt_discount_price);
            holder.txt_good_title = (TextView) view.findViewById(R.id.home_good_txt_title);
            holder.txt_price = (TextView) view.findViewById(R.id.home_good_txt_price);
            holder.commissionLinear = (LinearLayout) view.findViewById(R.id.home_recom_is_commission);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final AppGoodBean goodBean = mList.get(position);
        imageLoader.displayImage(goodBean.getPic(), holder.picImage, Constants.IMAGE_OPTIONS, animateFirstListener);
        holder.txt_discount_price.setText(goodBean.getPrice());
        holder.txt_price.setText(goodBean.getOrg_Price());
        holder.txt_good_title.setText(goodBean.getD_title());
        // Strike-through on the original price, added to the paint's other flags.
        holder.txt_price.getPaint().setFlags(holder.txt_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // GONE takes the add button out of the layout entirely, while INVISIBLE keeps the
        // commission area's space so the row height stays the same.
        holder.btn_good_add.setVisibility(View.GONE);
        holder.commissionLinear.setVisibility(View.INVISIBLE);


        // The new text and colour are chosen from the flag about to be flipped: a selected bean
        // goes back to a white "+", and an unselected one becomes a "√" in the pink colour.
        holder.btn_good_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView txtText = (TextView) v;
                if (goodBean.getSelected()) {
                    txtText.setText("+");
                    txtText.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                    goodBean.setSelected(false);
                } else {
                    txtText.setText("√");
                    txtText.setTextColor(ContextCompat.getColor(mContext, R.color.pink_light_font));
                    goodBean.setSelected(true);
                }
            }
        });

        // The bean is stored under R.string.key_tag so code that has only the row view can recover
        // it.
        view.setTag(R.string.key_tag, goodBean);
        return view;
    }

    private static class ViewHolder {
        private ImageView picImage;
        private TextView txt_good_title;
        private TextView txt_discount_price;
        private TextView txt_price;
        private TextView btn_good_add;
        private LinearLayout commissionLinear;

    }
}
