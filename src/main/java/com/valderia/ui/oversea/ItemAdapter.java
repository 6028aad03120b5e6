/*
 * Binds each remembered account to a row that shows its name and a delete image. Pressing the
 * image drops that account from the adapter's backing list, redraws the list and passes the
 * removed name to the listener, so the owner can also forget the account wherever it keeps it.
 */
package com.valderia.ui.oversea;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valderia.ui.R;

import java.util.List;

/**
 * Rows of the accounts used before: the account, and a button that removes it from the list and
 * tells the listener which account it was.
 */
public class ItemAdapter extends ArrayAdapter<Item> {
    private final int resourceId;
    private final List<Item> items;
    private final ImageOnclickListener imageOnclickListener;

    public interface ImageOnclickListener {
        void clickNotify(String account);
    }

    public ItemAdapter(Context context, int resource, List<Item> objects, ImageOnclickListener listener) {
        super(context, resource, objects);
        resourceId = resource;
        items = objects;
        imageOnclickListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and only a null convertView inflates the layout given
        // to the constructor, with no parent.
        View view = convertView != null ? convertView : View.inflate(getContext(), resourceId, null);
        final Item item = getItem(position);
        ((TextView) view.findViewById(R.id.adapter_listview_tv0)).setText(item.getAccount_name());
        view.findViewById(R.id.adapter_listview_iv0).setOnClickListener(v -> {
            // Removes from the same list object the adapter was built with, so the row disappears
            // once notifyDataSetChanged runs. The listener is told after the redraw and may be
            // null.
            items.remove(item);
            notifyDataSetChanged();
            if (imageOnclickListener != null) {
                imageOnclickListener.clickNotify(item.getAccount_name());
            }
        });
        return view;
    }
}
