/*
 * Signs a user in through an external account on a background thread and, on success, stores the
 * session in UserInfo. doInBackground reads the name, source, token and avatar URL from its
 * params, posts the first three as a form, and hands the reply and cookies to parseResponse.
 * parseResponse accepts only the exact message 登陆成功, then copies uid, avatar and token into
 * UserInfo and saves it. Any exception becomes a false result delivered to onError, whose default
 * clears the logged-in flag.
 */
package com.calbedor.userinfo.thirdpartylogin;

import android.content.Context;

import com.calbedor.userinfo.UserInfo;
import com.calbedor.util.AsyncTask;
import com.calbedor.util.StringUtil;

import java.util.HashMap;
import java.util.List;

import net.endlessstudio.util.Util;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方登录
 */
public class ThirdPartyLoginTask extends AsyncTask<String, Object, Boolean> {
  private Context context;
  private String userName;
  private String imgURl;
  private String laiyuan;
  private String seccode;
  private String token;
  private Throwable t;

  public ThirdPartyLoginTask(Context context) {
      this.context = context;
  }

  @Override
  protected Boolean doInBackground(String ... params) {
      // Callers must pass at least four strings in this order; fewer throws here, outside the try,
      // so nothing is stored in t.
      userName = params[0];
      laiyuan = params[1];
      token = params[2];
      imgURl = params[3];
      String url =  "https://forum.example/api.php?mod=xzksthirdLogin";
      HashMap<String, String> p = new HashMap<String, String>();
      p.put("username", userName);
      p.put("laiyuan", laiyuan);
      p.put("token", token);
      try {
          Util.HttpResult result = Util.doUrlEncodedFormPost(url, p);
          String responseString = result.getResponseString("utf-8");
          parseResponse(responseString, result.cookie);
      } catch (Exception e1) {
          t = e1;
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

  /**
   * Throws before touching UserInfo when the message differs or a data key is missing, so a failed
   * login leaves stored state unchanged.
   */
  private void parseResponse(String strResult, List<Cookie> cookieList) throws JSONException, LoginFailedException {
      String nickName = "";
      String uid = "";
      String img = "";
      // Shadows the token field: the value saved is the server's token, not the one sent.
      String token = "";

      JSONObject object = new JSONObject(strResult);
      if (!"登陆成功".equals(object.getString("message"))) {
          throw new LoginFailedException(object.getString("message"));
      }

      //登录成功
      JSONObject variables = object.getJSONObject("data");
      uid = variables.getString("uid");
      img = variables.getString("avatar");
      token = variables.getString("token");
      // The value is discarded, but getString still throws if the key is absent, which fails the
      // login.
      variables.getString("laiyuan"); //来源
      //登录成功，保存信息
      nickName = userName;
      UserInfo.setNick(nickName);
      UserInfo.setEmail(null);
      UserInfo.setUid(uid);
      UserInfo.setHasLogin(true);
      // Prefers the avatar URL passed by the caller when it starts with http; otherwise keeps the
      // server's avatar.
      if(!StringUtil.isEmpty(imgURl)&&imgURl.startsWith("http")){
          UserInfo.setImg(imgURl);
      }else{
          UserInfo.setImg(img);
      }
      UserInfo.setCookie(cookieList);
      UserInfo.setToken(token);
      UserInfo.setIsThirdParty(true);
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
      // Overrides that skip super leave hasLogin untouched.
      UserInfo.setHasLogin(false);
  }

    public static class LoginFailedException extends Exception {

        public LoginFailedException() {
            super();
        }

        public LoginFailedException(String detailMessage) {
            super(detailMessage);
        }

        public LoginFailedException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        public LoginFailedException(Throwable throwable) {
            super(throwable);
        }
    }
}
