/*
 * Sends a collect or cancel-collect request for a piece of content on behalf of the logged-in
 * user, and updates a toggle TextView when the reply reports success. Both public methods build a
 * URL from the stored uid and token and run a background task. In the task's onPostExecute they
 * pass the reply through parseResponse, which turns the JSON into a message to toast and may force
 * a re-login. Collect posts the content body through CollectTask, while cancel only fetches the
 * URL through CollectCancelTask. Without a login neither request is sent and LoginActivity is
 * opened instead.
 */
package com.calbedor.tibetqs.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.tibetqs.R;
import com.calbedor.userinfo.HttpUtils;
import com.calbedor.userinfo.LoginActivity;
import com.calbedor.userinfo.UserInfo;
import com.calbedor.util.AsyncTask;
import com.calbedor.util.ReLoginUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.endlessstudio.util.Util;
import net.endlessstudio.util.json.JSONObjectHelper;

public class CollectOrCancelUtils {
    public static void Collect(final Context context, String encodeContent, String content, String contentId, boolean isWCM, final TextView view) {
        if (UserInfo.hasLogin()) {
            // The uid is parsed as an int, so a non-numeric stored uid throws
            // NumberFormatException here before any request is made.
            int authorid = Integer.parseInt(UserInfo.getUid());
            // isWCM picks the id parameter name: topicid for WCM content and tid otherwise. The id
            // itself is appended unencoded at the end of the URL.
            String content_id_key = "&topicid=";
            if (!isWCM) {
                content_id_key = "&tid=";
            }
            String token = UserInfo.getToken();
            try {
                // The category value is URL-encoded so it can sit inside the query string; if
                // encoding failed, the raw text would be used unchanged.
                encodeContent = URLEncoder.encode(encodeContent, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String url = String.format("https://bbs.example/api.php?mod=xzksCommentCollect&authorid=%s&category=%s&token=%s", authorid, encodeContent, token) + content_id_key + contentId;
            // the session token is masked before logging
            Log.e("WLH", "collect url:" + url.replaceAll("token=[^&]*", "token=***"));
            Log.e("WLH", "collect content:" + content);
            CollectTask task = new CollectTask(context, false) {
                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    // A null or empty message means the reply was missing or unparsable, so the
                    // fixed failure text is shown instead.
                    String message = parseResponse(context, s);
                    if (TextUtils.isEmpty(message)) {
                        message = "收藏失败";
                    }

                    // The "已退出登录" marker from parseResponse means a re-login has already been
                    // started, so no toast is shown for it.
                    if (!message.equals("已退出登录")) {
                        ToastUtils.showToast(context, message, Toast.LENGTH_SHORT);
                    }

                    // Success is detected by text only: the message contains "成功" or the literal
                    // backslash-u text shown, which the doubled backslashes keep unconverted.
                    if (message.contains("成功") || message.contains("\\u6210\\u529f")) {
                        // setCompoundDrawables uses the bounds the drawable already has, so they
                        // are set to its intrinsic size first.
                        Drawable drawable = context.getResources().getDrawable(R.drawable.icon_collected_pop);
                        drawable.setBounds(0, 0,drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        view.setCompoundDrawables(drawable, null, null, null);
                        view.setText("已收藏");


                    }
                }
            };
            // doInBackground reads the URL as strings[0] and the content as strings[1], so this
            // argument order must stay as it is.
            task.execute(url, content);
        } else {
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
        }

    }


    public static void cancelCollect(final Context context, String contentId, boolean isWCM, final TextView view) {
        if (UserInfo.hasLogin()) {
            int authorid = Integer.parseInt(UserInfo.getUid());
            String content_id_key = "&topicid=";
            if (!isWCM) {
                content_id_key = "&tid=";
            }
            String token = UserInfo.getToken();
            String url = String.format("https://bbs.example/api.php?mod=xzksCommentCollectcancel&authorid=%s&token=%s", authorid, token) + content_id_key + contentId;
            // Only the URL is passed here, so CollectCancelTask.doInBackground reads strings[0]
            // alone.
            CollectCancelTask task = new CollectCancelTask(context, true) {
                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    String message = parseResponse(context, s);
                    if (TextUtils.isEmpty(message)) {
                        message = "取消收藏失败";
                    }

                    if (!message.equals("已退出登录")) {
                        ToastUtils.showToast(context, message, Toast.LENGTH_SHORT);
                    }

                    if (message.contains("成功") || message.contains("\\u6210\\u529f")) {
                        Drawable drawable = context.getResources().getDrawable(R.drawable.icon_collect_pop);
                        drawable.setBounds(0, 0,drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        view.setCompoundDrawables(drawable, null, null, null);
                        view.setText("收藏");
                    }
                }
            };
            task.execute(url);
        } else {
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
        }

    }

    /**
     * 解析响应
     */
    private static String parseResponse(Context mContext, String result) {
        // Returns null for an empty reply and the message field otherwise. A code of 1001 (a
        // missing code counts as 1) calls ReLoginUtil.ReLogin and replaces the message with the
        // logout marker the callers check; for example {"code":1001,"message":"x"} yields "已退出登录".
        Log.e("", "result:" + result);
        String message = null;
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObjectHelper helper = new JSONObjectHelper(result);
                message = helper.getString("message", "");
                if (helper.getInt("code", 1) == 1001) {
                    ReLoginUtil.ReLogin(mContext, message);
                    message = "已退出登录";
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return message;
    }


    public static class CollectTask extends AsyncTask<String, Object, String> {
        private Context context;
        private boolean isCancel;

        public CollectTask(Context context, boolean is) {
            this.context = context;
            this.isCancel = is;
        }

        @Override
        protected String doInBackground(String... strings) {
            String result = null;
            try {
                // Any exception is printed and yields null, which parseResponse returns as null
                // and the caller replaces with its failure text.
                result = HttpUtils.CollectOfPost(strings[0], strings[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    public static class CollectCancelTask extends AsyncTask<String, Object, String> {
        private Context context;
        private boolean isCancel;

        public CollectCancelTask(Context context, boolean is) {
            this.context = context;
            this.isCancel = is;
        }

        @Override
        protected String doInBackground(String... strings) {
            String result = null;
            try {
                // The URL is fetched as UTF-8 text. An IOException yields null, so the caller
                // shows its failure text.
                result = Util.getString(context, strings[0], "UTF-8");

            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }
}
