/*
 * Shows news items from InfoListAdapter, each with its first photo, title, formatted publish date,
 * optional source and a comment count fetched per row. The comments view's tag holds the docid it
 * was last bound to; getCommentCount requests the count and writes it only if the tag still
 * matches when the reply arrives. Tapping a row opens PerferenceDetailActivity with a fixed title,
 * the item's docURL and the item itself.
 */
package com.calbedor.tibetqs.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.calbedor.tibetqs.R;
import com.calbedor.tibetqs.activity.PerferenceDetailActivity;
import com.calbedor.tibetqs.entity.CommentCountListEntity;
import com.calbedor.tibetqs.utils.TimeUtils;
import com.calbedor.types.InterestNewsListEntity;
import com.calbedor.util.ImageDownloader;
import com.calbedor.util.StringUtil;
import com.calbedor.wcm.LoadWCMJsonTask;

public class PreferenceAdapter extends InfoListAdapter {

    public PreferenceAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view;
        if (convertView != null) view = convertView;
        else
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_preference, parent, false);
        final InterestNewsListEntity.InterestNews item = getItem(position);
        ImageView img = (ImageView) view.findViewById(R.id.img_item);
        // Only the first photo is shown, and the image is hidden when the list is empty.
        if (item.RelPhoto.size() > 0) {
            img.setVisibility(View.VISIBLE);
            ImageDownloader imgDownloader = new ImageDownloader.Builder().setOptionsType(ImageDownloader.OptionsType.DEFAULT_PIC).build(item.RelPhoto.get(0).picurl, img);
            imgDownloader.start();
        } else img.setVisibility(View.GONE);
        final TextView title = (TextView) view.findViewById(R.id.text_item);
        TextView date = (TextView) view.findViewById(R.id.date_item);
        TextView source = (TextView) view.findViewById(R.id.exclusive_item);
        final TextView comments = (TextView) view.findViewById(R.id.comments_item);
        title.setText(item.MetaDataTitle);
        // PubDate goes through TimeUtils.getTime and then getStandardDate before display.
        date.setText(TimeUtils.getStandardDate(TimeUtils.getTime(item.PubDate)));
        if (StringUtil.isEmpty(item.NewsSource)) source.setVisibility(View.GONE);
        else {
            source.setText(item.NewsSource);
            source.setVisibility(View.VISIBLE);
        }
        // A new request goes out on every bind, including when scrolling back. A row rebound to
        // another item starts at "0", and only the reply for the row's current item is written.
        if (!TextUtils.equals(item.docid, (CharSequence) comments.getTag())) comments.setText("0");
        comments.setTag(item.docid);
        getCommentCount(comments, item.docid);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), PerferenceDetailActivity.class);
                intent.putExtra("title", "优惠生活");
                intent.putExtra(PerferenceDetailActivity.EXTRA_URL, item.docURL);
                // Passing the item as an extra compiles only because InterestNews is Serializable
                // or Parcelable.
                intent.putExtra("listitem", item);
                getContext().startActivity(intent);
            }
        });
        return view;
    }

    /**
     * Asks the service for the comment count of one topic id and writes it into view if the row
     * still shows that topic.
     */
    private void getCommentCount(final TextView view, final String tid) {
        String url = String.format("http://service.example/api.php?mod=xzksCommentnum&topicids=%s", tid);
        LoadWCMJsonTask task = new LoadWCMJsonTask(getContext()) {
            @Override
            public void onDataReceived(String result, boolean isCache) throws Exception {
                // For example, a row bound to docid "a" and then rebound to "b" ignores the late
                // reply for "a", because the tag now reads "b".
                if (!TextUtils.isEmpty(result) && TextUtils.equals(tid, (CharSequence) view.getTag())) {
                    try {
                        Gson gson = new Gson();
                        CommentCountListEntity listEntity = gson.fromJson(result, CommentCountListEntity.class);
                        // Only the first entry's totalnum is used; an empty list leaves the
                        // current text unchanged.
                        if (listEntity.getDatas().size() > 0) {
                            view.setText(listEntity.getDatas().get(0).totalnum + "");
                        }
                    } catch (Exception e) {
                        // Any parse failure, including a null data list, resets the count to "0".
                        view.setText("0");
                    }
                }
            }

            // Errors leave the text as it was, "0" for a freshly rebound row or the last count
            // otherwise.
            @Override
            public void onError(Throwable t) {
            }
        };
        // Cached and fresh replies are handled alike, since onDataReceived ignores isCache.
        task.startRemote(url);
    }
}
