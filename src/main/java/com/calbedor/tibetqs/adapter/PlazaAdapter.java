/*
 * Binds ListItem rows from AbsListAdapter into the plaza category layout, filling an optional
 * image, title, author, date, read count and comment count. getViewID supplies the layout used for
 * inflation, while the base class supplies the items and the context.
 */
package com.calbedor.tibetqs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.adapter.AbsListAdapter;
import com.calbedor.tibetqs.R;
import com.calbedor.types.ListItem;
import com.calbedor.util.ImageDownloader;
import com.calbedor.util.StringUtil;

public class PlazaAdapter extends AbsListAdapter {
    private String head;

    public PlazaAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view;
        // A recycled row is reused as is; otherwise the layout from getViewID is inflated without
        // attaching it to parent.
        if (convertView != null) view = convertView;
        else
            view = LayoutInflater.from(getContext()).inflate(getViewID(), parent, false);
        final ListItem item = getItem(position);
        ImageView img = (ImageView) view.findViewById(R.id.img_plaza);
        String imgURl = item.getImgUrl();
        // The image is hidden for an empty URL and made visible otherwise, since a recycled row
        // keeps the visibility of its previous item.
        if (!StringUtil.isEmpty(imgURl)) {
            img.setVisibility(View.VISIBLE);
            ImageDownloader imgDownloader = new ImageDownloader.Builder().setOptionsType(ImageDownloader.OptionsType.DEFAULT_PIC).build(imgURl, img);
            imgDownloader.start();
        } else {
            img.setVisibility(View.GONE);
        }
        TextView title = (TextView) view.findViewById(R.id.title_plaza);
        TextView author = (TextView) view.findViewById(R.id.author_plaza);
        TextView date = (TextView) view.findViewById(R.id.date_item);
        TextView reads = (TextView) view.findViewById(R.id.reads_item);
        TextView comments = (TextView) view.findViewById(R.id.comments_item);
        title.setText(item.getTitle());
        author.setText(item.getAuthor());
        date.setText(item.getDate());
        reads.setText(item.getReads());
        comments.setText(item.getComments());
        return view;
    }

    @Override
    public int getViewID() {
        return R.layout.item_plaza_category;
    }

}
