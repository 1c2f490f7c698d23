/*
 * Adapts the filter list on the right of the category screen, where each entry is a string with
 * fields separated by backticks. The first field is the row label and the second is the search
 * value. addData replaces every entry, and setCheckedItem marks one row, which getView then draws
 * in the selected color. getCurrentSearchCondition reads the checked row through getItem, so a
 * missing selection gives an empty result instead of an error.
 */
package com.calbedor.tibetqs.convenience.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calbedor.tibetqs.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * @描述 右侧筛选器适配器
 */

public class CategoryRightAdapter extends BaseAdapter {

    private ArrayList<String> data = new ArrayList<>();
    private Context mContext;
    /**
     * -1 means no row is checked; getItem(-1) returns "", which getCurrentSearchCondition turns
     * into "".
     */
    private int currentPosition = -1;

    public CategoryRightAdapter(Context context) {
        mContext = context;
    }

    /**
     * Replaces the whole list instead of appending. currentPosition is kept, so it now points at
     * the same index in the new entries.
     */
    public void addData(String[] spotCategory) {
        data.clear();
        for (int i = 0; i < spotCategory.length; i++) {
            data.add(spotCategory[i]);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data != null ? data.size() : 0;
    }

    @Override
    public String getItem(int i) {
        // Any index out of range, including the -1 of no selection, gives "" instead of throwing.
        return data != null && i >= 0 && i < data.size() ? data.get(i) : "";
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        View view;
        if (null != convertView) {
            view = convertView;
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_catetogy_right, viewGroup, false);
        }

        final String item = getItem(position);
        TextView mCheckBox = (TextView) view.findViewById(R.id.category_right_checkbox);

        // Both branches set a color so a recycled row drops the selected color it had for another
        // position.
        if (position == currentPosition) {
            mCheckBox.setTextColor(mContext.getResources().getColor(R.color.tibet_qs_txt_selected));
        } else {
            mCheckBox.setTextColor(mContext.getResources().getColor(R.color.subcontent_txt_color));
        }
        if (!TextUtils.isEmpty(item)) {
            // Only the text before the first backtick is shown: "Park`park" is labelled "Park",
            // and "`x" is labelled "".
            String[] split = item.split("`");
            if (null != split && split.length > 0) {
                mCheckBox.setText(split[0]);
            }
        }
        return view;
    }

    public void setCheckedItem(int position) {
        this.currentPosition = position;
        // Redraws the list so both the previous and the new checked row are recolored.
        notifyDataSetChanged();
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Returns the second backtick field of the selected entry, URL-encoded as UTF-8. For example,
     * "Park`a b" gives "a+b". An entry without a backtick, or no checked row, yields "".
     */
    public String getCurrentSearchCondition() {
        String returnstr = "";
        String item = getItem(currentPosition);
        String[] split = item.split("`");
        if (null != split && split.length > 1) {
            returnstr = split[1];
            try {
                // Java guarantees UTF-8 support, so the catch is not expected to run; if it did,
                // the raw field would be returned unencoded.
                returnstr = URLEncoder.encode(returnstr, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return returnstr;
    }
}
