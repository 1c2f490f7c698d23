/*
 * Binds ListItem entries to item_weibo rows with a title, the getRzzl text and one picture, and
 * opens WeiboDetailActivity with the item when a row is tapped. Reused rows get their texts,
 * picture and listener set again on each call. getImageUrl builds the picture URL from a relative
 * image name using this adapter's tabName.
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
import com.calbedor.tibetqs.search.activity.WeiboDetailActivity;
import com.calbedor.types.ListItem;
import com.calbedor.util.ImageDownloader;
import com.calbedor.util.StringUtil;

public class WeiboListAdapter extends AbsListAdapter
{
    /**
     * Path segment placed before the six-character folder in getImageUrl.
     */
    private String tabName = "weibo";

    public WeiboListAdapter(Context context)
    {
        super(context);
    }

    @Override
    public int getViewID()
    {
        return R.layout.item_weibo;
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
            // Passing parent with attachToRoot false keeps the layout's root sizes while the list
            // attaches the row.
            view = LayoutInflater.from(getContext()).inflate(getViewID(), parent, false);
        }

        TextView title = (TextView) view.findViewById(R.id.title_weibo);
        TextView authen_data = (TextView) view.findViewById(R.id.authen_data);
        ImageView img = (ImageView) view.findViewById(R.id.img_leader);

        // Final so the click listener can capture the item of this bind.
        final ListItem item = getItem(position);
        title.setText(item.getTitle());
        // getRzzl fills the authen_data label here; the other list adapters fill it from
        // getAuthentication.
        authen_data.setText(item.getRzzl());
        // Without an image name, the row shows the default picture.
        if (!StringUtil.isEmpty(item.getImgUrl()))
        {
            new ImageDownloader.Builder().setOptionsType(ImageDownloader.OptionsType.DEFAULT_PIC).build(getImageUrl(item.getImgUrl()), img).start();
        }
        else
        {
            // A recycled row shows the default picture, not the earlier item's.
            new ImageDownloader.Builder().setOptionsType(ImageDownloader.OptionsType.DEFAULT_PIC).build(null, img).start();
        }

        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Besides the URL, a fixed title and the item, this also sends the item's metadata
                // id under "tid".
                Intent intent = new Intent(WeiboListAdapter.this.getContext(), WeiboDetailActivity.class);
                intent.putExtra(WeiboDetailActivity.EXTRA_URL, item.getUrl());
                intent.putExtra("title", "微博搜索");
                intent.putExtra(WeiboDetailActivity.EXTRA_ITEM, item);
                intent.putExtra("tid", item.getMetaDataId());
                WeiboListAdapter.this.getContext().startActivity(intent);
            }
        });

        return view;
    }

    /**
     * Uses tabName "weibo" as the first path segment: "ab123456.jpg" becomes
     * ".../weibo/123456/ab123456.jpg". Names starting with "http" are used as they are, and other
     * names shorter than 8 characters give no URL, so the default picture shows.
     */
    private String getImageUrl(String images)
    {
        String baseurl = "http://203.0.113.10:8080/pub/metacenter/%s/%s/%s";

        // Names of 2 to 7 characters stop at the length check before substring(2, 8) could throw.
        return images.startsWith("http") ? images : images.length() < 8 ? null : String.format(baseurl, tabName, images.substring(2, 8), images);
    }

}
