package com.valderia.ui.inner;

import android.widget.ImageView;
import android.widget.TextView;

import com.valderia.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A country calling code of the overseas mobile login, with its flag.
 */
public class ItemCityCode {
    /**
     * The codes offered by the country list; the first one is the default.
     */
    public static List<ItemCityCode> itemCityCodeList = new ArrayList<>();

    static {
        itemCityCodeList.add(new ItemCityCode(R.drawable.flag_ms, "+60"));
        itemCityCodeList.add(new ItemCityCode(R.drawable.flag_sg, "+65"));
        itemCityCodeList.add(new ItemCityCode(R.drawable.flag_tl, "+66"));
        itemCityCodeList.add(new ItemCityCode(R.drawable.flag_kr, "+82"));
        itemCityCodeList.add(new ItemCityCode(R.drawable.flag_vn, "+84"));
        itemCityCodeList.add(new ItemCityCode(R.drawable.flag_hk, "+852"));
        itemCityCodeList.add(new ItemCityCode(R.drawable.flag_mc, "+853"));
        itemCityCodeList.add(new ItemCityCode(R.drawable.flag_tw, "+886"));
    }

    private final int resId;
    private final String num;

    public ItemCityCode(int resId, String num) {
        this.resId = resId;
        this.num = num;
    }

    public int getResId() {
        return resId;
    }

    public String getNum() {
        return num;
    }

    /**
     * Shows the default code (the first of the list) and its flag.
     */
    public static void defaultCityIconTxt(ImageView imageView, TextView textView) {
        ItemCityCode first = itemCityCodeList.get(0);
        imageView.setImageResource(first.getResId());
        textView.setText(first.getNum());
    }

    /**
     * The calling code shown in the view, put before the number the user typed (e.g. "+60").
     */
    public static String relaPhoneBefore(TextView textView) {
        return textView.getText().toString().trim();
    }
}
