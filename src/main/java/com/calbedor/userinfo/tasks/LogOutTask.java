/*
 * Logs the current user out on a background thread and reports the outcome afterward.
 * doInBackground sends a GET carrying UserInfo's uid and stored cookie, and counts success only
 * when the JSON reply's message contains 成功. onPostExecute then calls onSuccess or onError, which
 * subclasses override; no error detail is passed on.
 */
package com.calbedor.userinfo.tasks;

import android.util.Log;

import com.calbedor.userinfo.UserInfo;
import com.calbedor.util.AsyncTask;

import java.io.IOException;

import net.endlessstudio.util.Util;
import net.endlessstudio.util.json.JSONObjectHelper;

import org.json.JSONException;

public class LogOutTask extends AsyncTask<Object, Object, Boolean> {

  public LogOutTask() {
  }

  @Override
  protected Boolean doInBackground(Object... params) {
      // Stays false on any IOException or JSONException, so every failure ends in onError.
      boolean isLogout = false;
      String url = "https://forum.example/api.php?mod=xzksLogout&uid=" + UserInfo.getUid();
      try {
          Util.HttpResult result = Util.doGet(url, UserInfo.getCookie());
          String strResult = result.getResponseString("utf-8");
          Log.e("UserInfoViewController", "Url:"+url+" Logout result:" + strResult);
          try {
              JSONObjectHelper jsonObject = new JSONObjectHelper(strResult);
              String message = jsonObject.getString("message", "");
              if(message.contains("成功")){
                  isLogout = true;
              }
          } catch (JSONException e) {
              e.printStackTrace();
          }
      } catch (IOException e) {
          e.printStackTrace();
      }
      return isLogout;
  }

  @Override
  protected void onPostExecute(Boolean aBoolean) {
      super.onPostExecute(aBoolean);
      if (aBoolean != null && aBoolean) {
          onSuccess();
      } else {
          onError();
      }
  }

  /**
   * override me
   */
  public void onSuccess() {
  }
  /**
   * override me
   */
  public void onError() {
  }


}
