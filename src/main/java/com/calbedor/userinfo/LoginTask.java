/*
 * Logs in with a username and password off the main thread. doInBackground posts the form.
 * parseResponse checks the reply code, writes the session into UserInfo and saves it.
 * onPostExecute then calls onSuccess, or onError with the stored exception. Callers override the
 * two hooks. The base onError marks the user logged out, so an override that skips super leaves
 * hasLogin as it was.
 */
package com.calbedor.userinfo;

import android.content.Context;

import com.calbedor.userinfo.thirdpartylogin.ThirdPartyLoginTask.LoginFailedException;
import com.calbedor.util.AsyncTask;

import java.util.HashMap;
import java.util.List;

import net.endlessstudio.util.Util;
import net.endlessstudio.util.json.JSONObjectHelper;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户名密码登录：execute(userName, password)，成功后保存登录信息
 */
public class LoginTask extends AsyncTask<String, Object, Boolean> {
    public static final String LOGIN_URL = "https://forum.example/api.php?mod=xzksLogin";
    private Context context;
    /**
     * Failure carried from the background thread to onPostExecute; set only on the failure path.
     */
    private Throwable t;

    public LoginTask(Context context) {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // Both params are read outside the try, so calling execute with fewer than two strings
        // throws instead of reaching onError.
        String userName = params[0];
        HashMap<String, String> p = new HashMap<String, String>();
        p.put("username", userName);
        p.put("password", params[1]);
        try {
            Util.HttpResult result = Util.doUrlEncodedFormPost(LOGIN_URL, p);
            parseResponse(userName, result.getResponseString("utf-8"), result.cookie);
        } catch (Exception e) {
            t = e;
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if (aBoolean != null && aBoolean) {
            onSuccess();
        } else {
            onError(t);
        }
    }

    private void parseResponse(String userName, String strResult, List<Cookie> cookieList) throws JSONException, LoginFailedException {
        JSONObject object = new JSONObject(strResult);
        // A missing code counts as failure through the fallback 1. {"code":0,...} passes;
        // {"code":2,"message":"x"} throws with x.
        if (object.optInt("code", 1) != 0) {
            throw new LoginFailedException(object.optString("message", "登录失败"));
        }
        JSONObjectHelper data = new JSONObjectHelper(object.getJSONObject("data"));
        // Every field is set before setHasLogin(true) and save, so the saved state is complete.
        UserInfo.setUserName(userName);
        UserInfo.setNick(data.getString("nick", userName));
        UserInfo.setEmail(data.getString("email", null));
        // A missing uid is stored as "0".
        UserInfo.setUid(data.getString("uid", "0"));
        UserInfo.setImg(data.getString("avatar", null));
        UserInfo.setToken(data.getString("token", null));
        UserInfo.setCookie(cookieList);
        UserInfo.setIsThirdParty(false);
        UserInfo.setHasLogin(true);
        UserInfo.save(context);
    }

    /**
     * override me
     */
    public void onSuccess() {
    }

    /**
     * override me
     */
    public void onError(Throwable t) {
        UserInfo.setHasLogin(false);
    }
}
