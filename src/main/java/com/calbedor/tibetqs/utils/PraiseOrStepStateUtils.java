/*
 * Sets the praise and step icons for a document to their on or off images, using the logged-in
 * user's stored status. A background request carrying the uid, document id and token returns a
 * list whose first entry decides both icons. Without a login nothing is requested and the icons
 * stay as they are.
 */
package com.calbedor.tibetqs.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.calbedor.tibetqs.R;
import com.calbedor.tibetqs.entity.PraiseOrStepStateEntity;
import com.calbedor.userinfo.UserInfo;
import com.calbedor.wcm.LoadWCMJsonTask;

public class PraiseOrStepStateUtils {


    public static void setPraiseStepState(final Context context, final ImageView praiseImg, final ImageView stepImg, String docId) {
        if (UserInfo.hasLogin()) {
            // As in the other utils, a non-numeric stored uid throws NumberFormatException here.
            int authorid = Integer.parseInt(UserInfo.getUid());
            String token = UserInfo.getToken();
            String url = String.format("https://bbs.example/api.php?mod=xzksCommentPingfenStatus&authorid=%s&topicid=%s&token=%s", authorid, docId, token);
            // the session token is masked before logging
            Log.e("PraiseOrStepStateUtils", "url:" + url.replaceAll("token=[^&]*", "token=***"));
            LoadWCMJsonTask task = new LoadWCMJsonTask(context) {
                @Override
                public void onDataReceived(String value, boolean isCache) throws Exception {
                    // Empty replies, an empty datas list and any parse error all leave both images
                    // unchanged; exceptions are swallowed.
                    if (!TextUtils.isEmpty(value)) {
                        try {
                            PraiseOrStepStateEntity entity = new Gson().fromJson(value, PraiseOrStepStateEntity.class);
                            // Only index 0 is read, so entries after the first never affect the
                            // icons.
                            if (entity.datas.size() > 0) {
                                praiseImg.setImageResource(entity.getIsPraised(0) ? R.drawable.icon_praise_on : R.drawable.icon_praise);
                                stepImg.setImageResource(entity.getIsSteped(0) ? R.drawable.icon_step_on : R.drawable.icon_step);
                            }
                        } catch (Exception e) {
                        }
                    }
                }

                @Override
                public void onError(Throwable exception) {
                }
            };
            task.startAlwaysRemote(url);

        }
    }
}
