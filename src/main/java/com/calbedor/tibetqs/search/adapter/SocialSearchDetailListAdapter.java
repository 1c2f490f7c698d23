/*
 * Binds InterestNews entries to rows showing a formatted publish time, the content text and the
 * first related photo. Rows are built in updateView, which overrides a method of
 * BaseSearchListAdapter, and a reused row gets its texts and picture set again. Only adapters
 * built with type 0 make rows tappable, opening WeiboContentActivity with the item's doc id and
 * title.
 */
package com.calbedor.tibetqs.search.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.tibetqs.R;
import com.calbedor.tibetqs.fragment.CommentListFragment;
import com.calbedor.tibetqs.search.activity.WeiboContentActivity;
import com.calbedor.tibetqs.utils.TimeUtils;
import com.calbedor.types.InterestNewsListEntity;
import com.calbedor.util.ImageDownloader;

public class SocialSearchDetailListAdapter extends BaseSearchListAdapter {

    /**
     * Set once in the constructor, so every row of one adapter shares the same tap behaviour.
     */
    private int type = 0;

    public SocialSearchDetailListAdapter(Context context, int type) {
        super(context);
        this.type = type;
    }

    @Override
    protected View updateView(int position, View convertView, ViewGroup parent) {
        View view;

        if (convertView != null) view = convertView;
        else
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_socialsearch_detail, parent, false);

        TextView time = (TextView) view.findViewById(R.id.time);
        TextView content = (TextView) view.findViewById(R.id.content);
        TextView commentCounts = (TextView) view.findViewById(R.id.comment_counts);
        TextView shareCounts = (TextView) view.findViewById(R.id.share_counts);
        ImageView img = (ImageView) view.findViewById(R.id.img);
        final InterestNewsListEntity.InterestNews item = getItem(position);

        // Only the first photo is shown; with none, GONE removes the image from the layout so it
        // takes no space, and a reused row doesn't keep an earlier picture.
        if (item.RelPhoto.size() > 0) {
            img.setVisibility(View.VISIBLE);
            new ImageDownloader.Builder().setOptionsType(ImageDownloader.OptionsType.DEFAULT_PIC).build(item.RelPhoto.get(0).picurl, img).start();
        } else
            img.setVisibility(View.GONE);
        // PubDate is parsed by TimeUtils.getTime and then formatted by getStandardDate for
        // display.
        time.setText(TimeUtils.getStandardDate(TimeUtils.getTime(item.PubDate)));
        content.setText(item.Content);


        if (this.type == 0)//类型为0时，点击跳转到微博详情
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The doc id goes under CommentListFragment.EXTRA_TID and the title under
                    // "acticletitle"; the opened screen reads its data from these keys.
                    Intent intent = new Intent(SocialSearchDetailListAdapter.this.getContext(), WeiboContentActivity.class);
                    intent.putExtra(CommentListFragment.EXTRA_TID, item.docid);
                    intent.putExtra("acticletitle", item.MetaDataTitle);
                    SocialSearchDetailListAdapter.this.getContext().startActivity(intent);
                }
            });

        return view;
    }

    
  }
