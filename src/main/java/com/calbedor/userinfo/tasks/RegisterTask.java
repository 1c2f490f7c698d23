/*
 * Submits either a new-account registration or a password reset as a URL-encoded form POST in the
 * background; the constructor flag picks which. doInBackground picks the endpoint and fields,
 * posts them, and passes the reply to checkUserName, which throws unless the JSON message contains
 * 成功. Any exception makes the result false and is kept in t. onPostExecute then calls onError(t),
 * or onSuccess with the submitted name and password. The nested exception types carry a server
 * message or a cause.
 */
package com.calbedor.userinfo.tasks;

import android.content.Context;
import android.util.Log;

import com.calbedor.util.AsyncTask;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import net.endlessstudio.util.Util;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */
public class RegisterTask extends AsyncTask<Object, Object, Boolean> {
    /**
     * Holds the exception that turned the result false; set on the worker thread and read in
     * onPostExecute.
     */
    private Throwable t;
    private Context context;
    private String userName;
    private String password;
    private String spassword;
    /**
     * Selects the reset endpoint, which receives only username and password; spassword is then not
     * sent.
     */
    private boolean isFindPassword = false;
    String findPasswordUrlpath = "https://devserver.example/discuz/api.php?mod=xzksFindpassword";

    /**
     * Stores the credentials up front because doInBackground ignores its params.
     */
    public RegisterTask(Context context, boolean isFindPassword, String username, String password, String spassword) {
        this.context = context;
        this.spassword = spassword;
        this.userName = username;
        this.password = password;
        this.isFindPassword = isFindPassword;
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        try {
            String url = null;
            HashMap<String, String> reqParams = new HashMap<>();
            if (isFindPassword) {
                url = findPasswordUrlpath;
                reqParams.put("username", userName);
                reqParams.put("password", password);
            }else{
                url = "https://forum.example/api.php?mod=xzksRegister";
                reqParams.put("username", userName);
                reqParams.put("password", password);
                reqParams.put("spassword", spassword);
            }
            // Any network or encoding failure here skips checkUserName and lands in the catch with
            // t set.
            Util.HttpResult result = Util.doUrlEncodedFormPost(url, reqParams);
            String strResult = result.getResponseString("utf-8");
            Log.e("WLH", "RegisterTask strResult:" + strResult);
            checkUserName(strResult, result.cookie);
            // Reached only when checkUserName returned normally, that is, when the message
            // contained 成功.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            t = e;
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if (aBoolean != null && aBoolean) {
            // Passes back the credentials given to the constructor, not anything from the server
            // reply.
            onSuccess(userName, password);
        } else {
            onError(t);
        }
    }

    /**
     * Decides success from the reply body alone. A message containing 成功 returns normally; any
     * other message becomes the InvalidUserNameException text. For example, a rejection reply
     * surfaces its message in onError.
     */
    private void checkUserName(String strResult, List<Cookie> cookieList) throws InvalidUserNameException, IOException {
        try {
            JSONObject object = new JSONObject(strResult);
            String message = object.getString("message");
            Log.e("WLH", "RegisterTask message:" + message);
            if(message.contains("成功")) {
                return;
            }
            throw new InvalidUserNameException(message);
        } catch (JSONException e) {
            e.printStackTrace();
            // A non-JSON body or a missing message key gives an exception without a message, so
            // getMessage() returns null in onError.
            throw new InvalidUserNameException();
        }
    }

    /**
     * override me
     */
    public void onSuccess(String userName, String password) {
    }

    /**
     * override me
     */
    public void onError(Throwable t) {
    }

    /**
     * Checked exception with the four standard Exception constructors; the nested types below
     * follow the same pattern.
     */
    public static class RegisterFailedException extends Exception {

        public RegisterFailedException() {
            super();
        }

        public RegisterFailedException(String detailMessage) {
            super(detailMessage);
        }

        public RegisterFailedException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        public RegisterFailedException(Throwable throwable) {
            super(throwable);
        }
    }

    public static class InvalidUserNameException extends Exception {

        public InvalidUserNameException() {
            super();
        }

        public InvalidUserNameException(String detailMessage) {
            super(detailMessage);
        }

        public InvalidUserNameException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        public InvalidUserNameException(Throwable throwable) {
            super(throwable);
        }
    }

    public static class InvalidEmailException extends Exception {

        public InvalidEmailException() {
            super();
        }

        public InvalidEmailException(String detailMessage) {
            super(detailMessage);
        }

        public InvalidEmailException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        public InvalidEmailException(Throwable throwable) {
            super(throwable);
        }
    }

    public static class InvalidSecCodeException extends Exception {
        public InvalidSecCodeException() {
            super();
        }

        public InvalidSecCodeException(String detailMessage) {
            super(detailMessage);
        }

        public InvalidSecCodeException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        public InvalidSecCodeException(Throwable throwable) {
            super(throwable);
        }
    }
}
