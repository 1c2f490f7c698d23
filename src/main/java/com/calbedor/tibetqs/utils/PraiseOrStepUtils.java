/*
 * Sends a praise or step vote for a picture of a document, and swaps the vote icon when the server
 * accepts it. PraiseOrStep builds the URL and runs a PriaseOrStepTask subclass. The base task's
 * onPostExecute parses the JSON reply, shows a toast and handles forced re-login. The override
 * then checks the raw reply text to pick the new icon. Without a login, LoginActivity is opened
 * and no vote is sent.
 */
package com.calbedor.tibetqs.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.calbedor.tibetqs.R;
import com.calbedor.userinfo.LoginActivity;
import com.calbedor.userinfo.UserInfo;
import com.calbedor.util.AsyncTask;
import com.calbedor.util.ReLoginUtil;
import com.calbedor.util.StringUtil;

import java.io.IOException;

import net.endlessstudio.util.Util;
import net.endlessstudio.util.json.JSONObjectHelper;

public class PraiseOrStepUtils {

    public static void PraiseOrStep(final Context context, String docId, String picId, final boolean isPraise, final boolean isList, final ImageView view) {
        if (UserInfo.hasLogin()) {
            String url_format = "https://bbs.example/api.php?mod=xzksFavourtimes&topicid=%s&authorid=%s&picid=%s&token=%s";
            // isPraise chooses the endpoint. Both formats take their arguments in the order
            // topicid, authorid, picid, token, which must match the String.format call below.
            if (!isPraise) {
                url_format = "https://bbs.example/api.php?mod=xzksTreadtimes&topicid=%s&authorid=%s&picid=%s&token=%s";
            }

            int authorid = Integer.parseInt(UserInfo.getUid());
            String token = UserInfo.getToken();
            String url = String.format(url_format, docId, authorid, picId, token);
            // the session token is masked before logging
            Log.e("PraiseOrStepUtils", "anthorid  url:" + url.replaceAll("token=[^&]*", "token=***"));
            PriaseOrStepTask task = new PriaseOrStepTask(context, isPraise) {
                @Override
                protected void onPostExecute(String s) {
                    // This runs the base onPostExecute first, so the toast and any re-login happen
                    // before the icon changes. s is still the raw reply here, because the base
                    // method only reassigns its own parameter.
                    super.onPostExecute(s);
                    // Success is a plain text match of "成功" in the raw reply. A null reply from a
                    // failed fetch changes nothing.
                    if (s != null && s.contains("成功")) {
                        if (isPraise) {
                            // List rows and the detail view use different "on" images, selected by
                            // isList.
                            if (isList) {
                                view.setImageResource(R.drawable.icon_praise_on);
                            } else {
                                view.setImageResource(R.drawable.icon_praised);
                            }
                        } else {
                            if (isList) {
                                view.setImageResource(R.drawable.icon_step_on);
                            } else {
                                view.setImageResource(R.drawable.icon_steped);
                            }
                        }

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
        // Parses the same way as in CollectOrCancelUtils. It returns null for an empty reply and
        // the message field otherwise, and code 1001 triggers ReLoginUtil.ReLogin and returns the
        // logout marker.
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


    public static class PriaseOrStepTask extends AsyncTask<String, Object, String> {
        private Context context;
        private boolean isPraise;

        public PriaseOrStepTask(Context context, boolean is) {
            this.context = context;
            this.isPraise = is;
        }

        @Override
        protected String doInBackground(String... strings) {
            String result = null;
            try {
                // An IOException yields null, which onPostExecute turns into the failure text.
                result = Util.getString(context, strings[0], "UTF-8");

            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String message) {
            // Turns the raw reply into a user message before passing it on. An empty result falls
            // back to the failure text chosen by isPraise, and the logout marker suppresses the
            // toast; for example, a null reply while praising becomes "点赞失败".
            Log.e("WLH", "onPostExecute message:" + message);
            message = parseResponse(context, message);
            if (StringUtil.isEmpty(message)) {
                if (isPraise) {
                    message = "点赞失败";
                } else {
                    message = "踩失败";
                }


            }
            Log.e("WLH", "onPostExecute message2:" + message);

            if (!message.equals("已退出登录")) {
                ToastUtils.showToast(context, message, Toast.LENGTH_SHORT);
            }
            super.onPostExecute(message);
        }
    }
}
