/*
 * Binds ListItem entries to item_weixin rows with a title, the authentication text and one
 * picture, and opens WeixinDetailActivity with the item when tapped. Reused rows have all fields
 * and the listener set again on each call. getImageUrl builds the picture URL from a relative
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
import com.calbedor.tibetqs.search.activity.WeixinDetailActivity;
import com.calbedor.types.ListItem;
import com.calbedor.util.ImageDownloader;
import com.calbedor.util.StringUtil;

public class WeixinListAdapter extends AbsListAdapter
{
    /**
     * Path segment placed before the six-character folder in getImageUrl.
     */
    private String tabName = "weixin";

    public WeixinListAdapter(Context context)
    {
        super(context);
    }

    @Override
    public int getViewID()
    {
        return R.layout.item_weixin;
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

        TextView title = (TextView) view.findViewById(R.id.title_weixin);
        TextView authen_data = (TextView) view.findViewById(R.id.authen_data);
        ImageView img = (ImageView) view.findViewById(R.id.img_weixin);

        // Final so the click listener can capture the item of this bind.
        final ListItem item = getItem(position);
        title.setText(item.getTitle());
        authen_data.setText(item.getAuthentication());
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
                // Sends the URL, a fixed title, the whole item and the item's metadata id under
                // "tid" to the detail screen.
                Intent intent = new Intent(WeixinListAdapter.this.getContext(), WeixinDetailActivity.class);
                intent.putExtra(WeixinDetailActivity.EXTRA_URL, item.getUrl());
                intent.putExtra("title", "微信搜索");
                intent.putExtra(WeixinDetailActivity.EXTRA_ITEM, item);
                intent.putExtra("tid", item.getMetaDataId());
                WeixinListAdapter.this.getContext().startActivity(intent);
            }
        });

        return view;
    }

    /**
     * Relative names become ".../weixin/<chars 2-7>/<name>", so "ab123456.jpg" gives
     * ".../weixin/123456/ab123456.jpg". Names starting with "http" pass through, and other names
     * shorter than 8 characters give no URL, so the default picture shows.
     */
    private String getImageUrl(String images)
    {
        String baseurl = "http://203.0.113.10:8080/pub/metacenter/%s/%s/%s";

        // Names of 2 to 7 characters stop at the length check before substring(2, 8) could throw.
        return images.startsWith("http") ? images : images.length() < 8 ? null : String.format(baseurl, tabName, images.substring(2, 8), images);
    }

}
