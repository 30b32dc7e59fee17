/*
 * Feeds a grid of menu cells from two parallel arrays, giving each index a drawable resource id
 * and a title. The cell count comes from menusLogo alone, so menusTitle must be at least as long
 * or getView throws ArrayIndexOutOfBoundsException.
 */
package melbelia.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import melbelia.com.R;

public class GoodCaterAdapter extends BaseAdapter {

	  private int[] menusLogo;
	  private String[]  menusTitle;

    private Context mContext;
    private final LayoutInflater mInflater;

    public GoodCaterAdapter(Context context, int[] menusLogo,String[]  menusTitle) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        this.menusLogo = menusLogo;
        this.menusTitle = menusTitle;
    }

    @Override
    public int getCount() {
        return menusLogo.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed drawable resource id, not the title.
        return menusLogo[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder holder = null;
        // Inflation happens only when there is no convertView, so there is one inflation per cell
        // the grid creates rather than one per bind.
        if (convertView == null) {
            view = mInflater.inflate(R.layout.item_home_grid_menu, parent,
                    false);
            holder = new ViewHolder();
            holder.cateLogo = (ImageView) view.findViewById(R.id.item_menu_image);
            holder.cateName= (TextView) view.findViewById(R.id.item_menu_text);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // The drawable is resolved from its id on every bind. The same id is stored as the keyed
        // tag so a click handler can tell which cell was pressed.
        holder.cateLogo.setImageDrawable(mContext.getResources().getDrawable(menusLogo[position]));
        holder.cateName.setText(menusTitle[position]);
        view.setTag(R.string.key_tag, menusLogo[position]);
        return view;

    }

    private static class ViewHolder {
        private ImageView cateLogo;
        private TextView cateName;
    }
}
