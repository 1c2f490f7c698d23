/*
 * Fetches the registration form description from the board server in the background and hands it
 * to overridable callbacks. doInBackground parses the GET reply with Gson into PreRegisterInfo,
 * then attaches the response cookies so a later request can reuse the session. A missing reply, or
 * any missing username, email, password or seccode section, yields null, which onPostExecute
 * routes to onError.
 */
package com.calbedor.userinfo.tasks;

import com.google.gson.Gson;
import com.calbedor.userinfo.types.PreRegisterInfo;
import com.calbedor.util.AsyncTask;

import net.endlessstudio.util.Util;

public class PreRegisterTask extends AsyncTask<Object, Object, PreRegisterInfo> {
    /**
     * Exception caught in doInBackground; stays null when the reply merely lacked a required
     * section, so onError may receive null.
     */
    private Throwable t;

  @Override
  protected PreRegisterInfo doInBackground(Object... params) {
      try {
          String url = "http://board.example/api.php?mod=user&action=preregister";
          Util.HttpResult result = Util.doGet(url, null);
          String responseString = result.getResponseString("utf-8");
          PreRegisterInfo info = new Gson().fromJson(responseString, PreRegisterInfo.class);
          if (info == null ||
              info.username == null ||
              info.email == null ||
              info.password == null ||
              info.seccode == null){
              return null;
          }
          info.cookie = result.cookie;
          return info;
      } catch (Exception e) {
          e.printStackTrace();
          t = e;
          return null;
      }
  }

  @Override
  protected void onPostExecute(PreRegisterInfo preRegisterInfo) {
      super.onPostExecute(preRegisterInfo);
      if (preRegisterInfo != null) {
          onSuccess(preRegisterInfo);
      } else {
          onError(t);
      }
  }

  /**
   * override me
   */
  public void onSuccess(PreRegisterInfo info) {
  }

  /**
   * override me
   */
  public void onError(Throwable t) {
  }
}
