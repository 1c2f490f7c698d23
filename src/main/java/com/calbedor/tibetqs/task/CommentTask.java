/*
 * Posts a comment in the background and shows the server's reply as a toast. doInBackground takes
 * the URL, the comment text and a subject, and adds the local IP and the logged-in user's id. It
 * picks the plain HTTP call or the one that carries a subject, depending on whether the subject is
 * empty. onPostExecute parses the JSON reply; a code of 1001 starts a re-login instead of a toast.
 */
package com.calbedor.tibetqs.task;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.calbedor.tibetqs.utils.HttpUtils;
import com.calbedor.tibetqs.utils.NetWorkUtils;
import com.calbedor.userinfo.UserInfo;
import com.calbedor.util.AsyncTask;
import com.calbedor.util.ReLoginUtil;
import com.calbedor.util.StringUtil;

import net.endlessstudio.util.json.JSONObjectHelper;

import org.json.JSONException;

/**
 * 评论提交
 */
public class CommentTask extends AsyncTask<String, Object, String> {
    private Context context;

    public CommentTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;
        // With any other number of arguments the request is skipped and null is returned, which
        // ends in the failure toast.
        if (params.length == 3) {
            String url = params[0];
            String commentcontent = params[1];
            String ip = NetWorkUtils.getLocalIpAddress();
            // Integer.parseInt throws NumberFormatException if the uid is not a decimal number, so
            // this step needs a logged-in user with a numeric id.
            int authorid = Integer.parseInt(UserInfo.getUid());
            String subject = params[2];
            if(TextUtils.isEmpty(subject)) {
                Log.e("WLH", "CommentTask url:" + url + " commentcontent:" + commentcontent + " ip:" + ip + " authorid:" + authorid);
                result = HttpUtils.CommentOfPost(url, commentcontent, ip, authorid);
            }else{

                Log.e("WLH", "CommentTask url:" + url + " commentcontent:" + commentcontent + " ip:" + ip + " authorid:" + authorid + " subject:" + subject);
                result = HttpUtils.WCMCommentOfPost(url, commentcontent, ip, authorid,subject);
            }

        }
        return result;
    }

    /**
     * 解析返回数据
     *
     * @param result
     * @return
     */
    private static String parseResponse(Context mContext, String result) {
        String message = null;
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObjectHelper jsonObject = new JSONObjectHelper(result);
                // On code 1001 the message goes to ReLoginUtil and is replaced by a marker string
                // that onPostExecute checks to skip its own toast. A JSONException keeps whatever
                // message was read before it, or null.
                message = jsonObject.getString(new String[]{"content", "message"}, "");
                int code = jsonObject.getInt("code", 1);
                if (code == 1001) {//已退出登录
                    ReLoginUtil.ReLogin(mContext, message);
                    message = "已退出登录";
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return message;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        String message = parseResponse(context, result);
        // A null or empty message, from a failed request or an unparsable reply, falls back to the
        // generic failure text.
        if (StringUtil.isEmpty(message)) {
            message = "评论失败";
        }
        if (!message.equals("已退出登录")) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }

    }
}
