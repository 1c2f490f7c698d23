/*
 * Binds ListItem entries to rows of the item_leadersearch layout, showing title, summary, source
 * text and one picture, and opens LeaderDetailActivity with the item when a row is tapped. Rows
 * handed back by the list are reused, so every text, the picture and the click listener are set
 * again on each call. Image names from the item go through getImageUrl, which turns a relative
 * name into a full URL before ImageDownloader loads it.
 */
package com.calbedor.tibetqs.search.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.adapter.AbsListAdapter;
import com.calbedor.tibetqs.R;
import com.calbedor.tibetqs.search.activity.LeaderDetailActivity;
import com.calbedor.types.ListItem;
import com.calbedor.util.ImageDownloader;
import com.calbedor.util.StringUtil;

public class LeaderSearchAdapter extends AbsListAdapter
{

    /**
     * First path segment that getImageUrl puts into the image URL; it is never changed after
     * construction.
     */
    private String tabName = "leader";

    public LeaderSearchAdapter(Context context)
    {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view;

        if (convertView != null)
        {
            view = convertView;
        }
        else
        {
            // Passing parent with attachToRoot false lets the layout's root size rules apply while
            // the list adds the row itself.
            view = LayoutInflater.from(getContext()).inflate(getViewID(), parent, false);
        }

        TextView name = (TextView) view.findViewById(R.id.leadername);
        TextView leaderposition = (TextView) view.findViewById(R.id.position_leadersearch);
        TextView content = (TextView) view.findViewById(R.id.webcontent);
        ImageView img = (ImageView) view.findViewById(R.id.img_leader);

        // Declared final so the click listener can capture it; a new listener is attached on each
        // bind, replacing the one left on a reused row.
        final ListItem item = getItem(position);
        if (!StringUtil.isEmpty(item.getImgUrl()))
        {
            new ImageDownloader.Builder().setOptionsType(ImageDownloader.OptionsType.DEFAULT_PIC).build(getImageUrl(item.getImgUrl()), img).start();
        }
        else
        {
            // A recycled row shows the default picture, not the earlier item's.
            new ImageDownloader.Builder().setOptionsType(ImageDownloader.OptionsType.DEFAULT_PIC).build(null, img).start();
        }
        name.setText(item.getTitle());
        content.setText(item.getSummary());
        // The source text fills the position label under the name.
        leaderposition.setText(item.getSource());

        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Sends the URL, a fixed title and the whole item; putting the item as an extra
                // needs ListItem to be Serializable or Parcelable.
                Intent intent = new Intent(LeaderSearchAdapter.this.getContext(), LeaderDetailActivity.class);
                intent.putExtra(LeaderDetailActivity.EXTRA_URL, item.getUrl());
                intent.putExtra("title", "高层动态");
                intent.putExtra(LeaderDetailActivity.EXTRA_ITEM, item);
                LeaderSearchAdapter.this.getContext().startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public int getViewID()
    {
        return R.layout.item_leadersearch;
    }

    /**
     * Relative names become ".../leader/<chars 2-7>/<name>", so "ab123456.jpg" gives
     * ".../leader/123456/ab123456.jpg". Values starting with "http" pass through unchanged, and
     * names shorter than 8 characters give no URL, so the default picture shows.
     */
    private String getImageUrl(String images)
    {
        String baseurl = "http://203.0.113.10:8080/pub/metacenter/%s/%s/%s";

        // The length check runs before substring(2, 8), so names of 2 to 7 characters return null
        // instead of throwing.
        return images.startsWith("http") ? images : images.length() < 8 ? null : String.format(baseurl, tabName, images.substring(2, 8), images);
    }

}
