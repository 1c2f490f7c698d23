/*
 * Shows a list of Single filter fields, one text row each, and marks one row as checked. addData
 * swaps in a new list and setCheckedItem records which index is checked. getView then colours and
 * selects that row and gives every other row the plain colour.
 */
package com.calbedor.tibetqs.convenience.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calbedor.tibetqs.R;
import com.calbedor.tibetqs.convenience.entity.Single;

import java.util.ArrayList;

/**
 * @描述 左侧筛选器适配器：每行一个筛选字段，显示其 anotherName
 */

public class CategoryLeftAdapter extends BaseAdapter {

    private ArrayList<Single> data = new ArrayList<>();
    private Context mContext;
    /**
     * -1 means no row is highlighted until setCheckedItem is called.
     */
    private int currentPosition = -1;

    public CategoryLeftAdapter(Context context) {
        mContext = context;
    }

    /**
     * Replaces the whole list rather than appending.
     */
    public void addData(ArrayList<Single> singles) {
        // Clearing before adding means a second call shows only the new fields. singles must not
        // be null, since addAll is called on it directly.
        data.clear();
        data.addAll(singles);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Single getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View view;
        if (null != convertView) {
            view = convertView;
        } else {
            // Inflated against the parent without attaching, so the row gets the parent's layout
            // params; the list attaches it itself.
            view = LayoutInflater.from(mContext).inflate(R.layout.item_catetogy_left, viewGroup, false);
        }
        TextView text = (TextView) view.findViewById(R.id.category_left_text);
        text.setText(getItem(position).anotherName);
        // The checked row is drawn selected; both branches are set because rows are recycled.
        view.setSelected(position == currentPosition);
        if (position == currentPosition) {
            text.setTextColor(mContext.getResources().getColor(R.color.tibet_qs_txt_selected));
        } else {
            text.setTextColor(mContext.getResources().getColor(R.color.subcontent_txt_color));
        }
        return view;
    }

    public void setCheckedItem(int position) {
        // Any index is accepted; one outside the list, like the initial -1, leaves every row
        // unselected. Notifying redraws all visible rows, so the previously checked row loses its
        // colour.
        this.currentPosition = position;
        notifyDataSetChanged();
    }

    public int getCurrentPosition() {
        return currentPosition;
    }
}
