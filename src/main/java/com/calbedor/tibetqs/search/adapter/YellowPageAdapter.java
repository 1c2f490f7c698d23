/*
 * Binds ListItem entries to item_yellowpage rows with a title, the phone text and a strip of up to
 * four pictures, and opens YellowPageDetailActivity with the item when a row is tapped. The item's
 * image field is a comma-separated list: getImageUrls turns it into full URLs, and setImages
 * rebuilds the picture strip from them. Reused rows get their texts, pictures and listener set
 * again on each call.
 */
package com.calbedor.tibetqs.search.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbedor.adapter.AbsListAdapter;
import com.calbedor.tibetqs.R;
import com.calbedor.tibetqs.search.activity.YellowPageDetailActivity;
import com.calbedor.types.ListItem;
import com.calbedor.util.ImageDownloader;
import com.calbedor.util.StringUtil;
import com.calbedor.util.Tool;

import java.util.ArrayList;

public class YellowPageAdapter extends AbsListAdapter
{

    public YellowPageAdapter(Context context)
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
            view = LayoutInflater.from(getContext()).inflate(getViewID(), parent, false);
        }

        TextView title = (TextView) view.findViewById(R.id.title);
        TextView company_trade = (TextView) view.findViewById(R.id.company_trade);
        // Picture container whose children are rebuilt on every bind.
        LinearLayout linear = (LinearLayout) view.findViewById(R.id.company_images);

        final ListItem item = getItem(position);
        title.setText(item.getTitle());
        company_trade.setText(item.getTel());
        if (!StringUtil.isEmpty(item.getImgUrl()))
        {
            setImages(linear, getImageUrls(item.getImgUrl()));
        }
        else
        {
            // Clearing the strip keeps a reused row from showing the previous item's pictures.
            linear.removeAllViews();
        }

        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(YellowPageAdapter.this.getContext(), YellowPageDetailActivity.class);
                intent.putExtra(YellowPageDetailActivity.EXTRA_URL, item.getUrl());
                intent.putExtra("title", "西藏黄页");
                intent.putExtra(YellowPageDetailActivity.EXTRA_ITEM, item);
                // Besides the URL, a fixed title and the item, the item's metadata id goes under
                // "tid".
                intent.putExtra("tid", item.getMetaDataId());
                YellowPageAdapter.this.getContext().startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public int getViewID()
    {
        return R.layout.item_yellowpage;
    }

    /**
     * Replaces all children of linear with one fixed-size image per URL, each loaded by
     * ImageDownloader.
     */
    private void setImages(LinearLayout linear, ArrayList<String> imageUrls)
    {
        // Clears views from an earlier bind first, so pictures don't pile up when a row is reused.
        linear.removeAllViews();
        for (int i = 0; i < imageUrls.size(); i++)
        {
            ImageView img = new ImageView(getContext());

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // Each picture is 80 dp wide and 70 dp high, converted to pixels by Tool.dip2px.
            params.height = Tool.dip2px(getContext(), 70);
            params.width = Tool.dip2px(getContext(), 80);
            img.setLayoutParams(params);

            // The default picture is set as the background, so it shows while a download is
            // pending or if it fails.
            img.setBackgroundResource(R.drawable.cqsw_default_pic);
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // Entries with an empty URL get an ImageView that is never added to the strip.
            if (!TextUtils.isEmpty(imageUrls.get(i)))
            {
                new ImageDownloader.Builder().setOptionsType(ImageDownloader.OptionsType.DEFAULT_PIC).build(imageUrls.get(i), img).start();
                linear.addView(img);
            }
        }
    }

    /**
     * Splits the comma-separated names and keeps one URL per usable name, in their original order.
     */
    private ArrayList<String> getImageUrls(String images)
    {
        String imgs[] = images.split(",");
        String baseurl = "http://203.0.113.10:8080/pub/metacenter/%s/%s/%s";
        ArrayList<String> urls = new ArrayList<String>();
        // The list is new and already empty; nothing depends on this clear.
        urls.clear();

        for (int i = 0; i < imgs.length; i++)
        {
            if (!StringUtil.isEmpty(imgs[i]))
            {
                // Full URLs are kept as they are; other names need more than 8 characters, so an
                // exactly 8-character name is dropped here.
                if (imgs[i].startsWith("http"))
                {
                    urls.add(imgs[i]);
                }
                else if (imgs[i].length() > 8)
                {
                    // Builds ".../company/<chars 2-7>/<name>", so "ab1234567.png" gives
                    // ".../company/123456/ab1234567.png".
                    urls.add(String.format(baseurl, "company", imgs[i].substring(2, 8), imgs[i]));
                }
            }
            if (i >= 3)
            {
                break;
            }
        }

        return urls;
    }

}
