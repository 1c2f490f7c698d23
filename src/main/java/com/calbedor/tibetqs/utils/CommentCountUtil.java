/*
 * Fills a comment-count TextView for one document id by requesting the count in the background and
 * writing the first entry's totalnum. The view's tag records which document the view currently
 * shows, so replies that arrive after the view was rebound are dropped.
 */
package com.calbedor.tibetqs.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.google.gson.Gson;
import com.calbedor.tibetqs.entity.CommentCountListEntity;
import com.calbedor.wcm.LoadWCMJsonTask;

public class CommentCountUtil {

    public static void getCommentCount(final Context mContext, final TextView commentCountText, final String docId) {
        // A recycled row starts at "0" for another item, and only the reply for its current item is written.
        if (!TextUtils.equals(docId, (CharSequence) commentCountText.getTag())) commentCountText.setText("0");
        commentCountText.setTag(docId);
        String url = String.format("http://bbs.example/api.php?mod=xzksCommentnum&topicids=%s", docId);
        LoadWCMJsonTask task = new LoadWCMJsonTask(mContext) {
            @Override
            public void onDataReceived(String value, boolean isCache) throws Exception {

                // The tag is checked again here because the view may have been given another docId
                // while the request was running.
                if (!TextUtils.isEmpty(value) && TextUtils.equals(docId, (CharSequence) commentCountText.getTag())) {
                    try {
                        CommentCountListEntity entity = new Gson().fromJson(value, CommentCountListEntity.class);
                        // An empty datas list leaves the text as it is, while a JSON parse error
                        // sets it to "0".
                        if (entity.getDatas().size() > 0) {
                            commentCountText.setText("" + entity.getDatas().get(0).totalnum);
                        }
                    } catch (Exception e) {
                        commentCountText.setText("0");
                    }
                }

            }

            @Override
            public void onError(Throwable exception) {
            }
        };

        task.start(url);

    }
}
