/*
 * Binds each ItemCityCode of the country list to a row that shows its flag image and its calling
 * code.
 */
package com.valderia.ui.inner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valderia.ui.R;

import java.util.List;

/**
 * Rows of the country code list: flag and calling code.
 */
public class ItemCityAdapter extends ArrayAdapter<ItemCityCode> {
    private final int resourceId;

    public ItemCityAdapter(Context context, int resource, List<ItemCityCode> objects) {
        super(context, resource, objects);
        resourceId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when the list offers one, else inflates the layout given to the
        // constructor. No view holder is kept, so both views are looked up again on each call.
        View view = convertView != null ? convertView : View.inflate(getContext(), resourceId, null);
        ItemCityCode item = getItem(position);
        ((ImageView) view.findViewById(R.id.ada_listview_itme_iv0)).setImageResource(item.getResId());
        ((TextView) view.findViewById(R.id.ada_listview_itme_tv0)).setText(item.getNum());
        return view;
    }
}
