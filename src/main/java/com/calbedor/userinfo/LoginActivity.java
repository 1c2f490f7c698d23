/*
 * Login screen offering password login and third-party login through ShareSDK. Password login runs
 * a LoginTask directly. Third-party login asks the chosen platform for the user's profile, and the
 * ShareSDK callbacks post messages to a Handler whose handleMessage shows status toasts. For
 * MSG_LOGIN, handleMessage runs a ThirdPartyLoginTask with the platform data. Both tasks show the
 * loading view while running and finish the activity on success. Registration and password
 * recovery open RegisterActivity for a result that pre-fills the fields.
 */
package com.calbedor.userinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.calbedor.app.TRSApplication;
import com.calbedor.app.TRSFragmentActivity;
import com.calbedor.mobile.R;
import com.calbedor.userinfo.thirdpartylogin.ThirdPartyLoginTask;
import com.calbedor.util.ImageDownloader;
import com.calbedor.view.TopBar;
import com.calbedor.wcm.RemoteDataService;
import com.calbedor.wcm.callback.BaseDataAsynCallback;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面
 */
public class LoginActivity extends TRSFragmentActivity implements PlatformActionListener, Handler.Callback{

    /**
     * One request code serves both registration and password recovery, so onActivityResult treats
     * results from either the same way.
     */
    public static final int REQUEST_REGISTER = 4001;
    /**
     * Message codes for handleMessage. The ShareSDK callbacks send the AUTH codes, and login sends
     * MSG_LOGIN.
     */
    private static final int MSG_USERID_FOUND = 11;
    private static final int MSG_LOGIN = 12;
    private static final int MSG_AUTH_CANCEL = 13;
    private static final int MSG_AUTH_ERROR = 14;
    private static final int MSG_AUTH_COMPLETE = 15;

    private TextView mUserName;
    private TextView mPassword;
    private View mLoadingView;
    private EditText mYzmText;
    private String mCheckCode;
    private String mYzmUrl;
    private ImageView mYzm;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ShareSDK is initialised here, before onQQLogin or onWeiXinLogin fetches a platform.
        ShareSDK.initSDK(this);
        // Built on the UI thread with this activity as its callback. Messages sent from the
        // ShareSDK callbacks are therefore handled on that thread, where views may be touched.
        handler = new Handler(this);
        setContentView(R.layout.login);
        setTitle("登录");
        mUserName = (TextView) findViewById(R.id.user_name);
        // Pre-fills the user name stored in UserInfo.
        mUserName.setText(UserInfo.getUserName());
        mPassword = (TextView) findViewById(R.id.password);
        mLoadingView = findViewById(R.id.loading_view);
        mYzmText = (EditText) findViewById(R.id.yzmtext);
        // Each third-party button is hidden when its app is not installed, and the whole other-way
        // section is hidden when neither app is.
        if (!TRSApplication.app().isQQInstalled()){
            findViewById(R.id.qqLogin).setVisibility(View.GONE);
        }
        if (!TRSApplication.app().isWeChatInstalled()){
            findViewById(R.id.wechatLogin).setVisibility(View.GONE);
        }
        if (!TRSApplication.app().isWeChatInstalled() && !TRSApplication.app().isQQInstalled()){
            findViewById(R.id.login_otherway).setVisibility(View.GONE);
        }
    }

    /**
     * Starts this screen from any context without waiting for a result.
     */
    public static void show(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    private void loadCheckCode() {
        RemoteDataService ds = new RemoteDataService(this);
        StringBuilder url = new StringBuilder();
        url.append("http://code.example/apicode/getcode.php");
        ds.loadJSON(url.toString(), new BaseDataAsynCallback() {

            @Override
            public void onDataLoad(String jsonData) {
                try {
                    JSONObject json = new JSONObject(jsonData);
                    JSONArray codeInfo = json.getJSONArray("data");
                    mCheckCode = codeInfo.getString(0);
                    mYzmUrl = codeInfo.getString(1);
                    ImageDownloader downloader = new ImageDownloader.Builder().
							setOptionsType(ImageDownloader.OptionsType.SEC_CODE_PIC).build(mYzmUrl, mYzm);
					downloader.start();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String url) {
                Toast.makeText(LoginActivity.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
            }

        });
    }

    @Override
    protected void initializeTopBar(TopBar topbar) {
        if (topbar != null) {
            topbar.setTitleText("登录");
        }
    }

    /**
     * 注册事件处理
     * @param view
     */
    public void onBtnRegisterClick(View view) {
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivityForResult(intent, REQUEST_REGISTER);
    }

    public void onQQLogin(View view){
        Platform plat = ShareSDK.getPlatform(QQ.NAME);
        authorize(plat);
    }
    public void onWeiXinLogin(View view){
        Platform plat = ShareSDK.getPlatform(Wechat.NAME);
        authorize(plat);
    }

    /**
     * Registers this activity as the listener and requests the user's profile. The outcome arrives
     * in onComplete, onError or onCancel with action ACTION_USER_INFOR.
     */
    private void authorize(Platform plat) {
        plat.setPlatformActionListener(this);
        // 获取用户资料
        plat.showUser(null);
    }

    /**
     * 点击登陆的事件处理
     * @param view
     */
    public void onBtnLoginClick(View view) {
        final String userName = mUserName.getText().toString();
        final String password = mPassword.getText().toString();
        doLogin(userName, password);
    }

    /**
     * An empty user name or password shows a toast and focuses that field. Otherwise the loading
     * view is shown before the task starts, and every override below hides it again. The success
     * and error overrides call super first, then toast; error uses the throwable's message as the
     * toast text.
     */
    private void doLogin(final String userName, final String password) {
        if (userName.length() == 0) {
            Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
            mUserName.requestFocus();
        } else if (password.length() == 0) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
            mPassword.requestFocus();
        } else {
            LoginTask task = new LoginTask(this) {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    mLoadingView.setVisibility(View.GONE);
                    Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_LONG).show();
                    LoginActivity.this.finish();
                }

                @Override
                public void onError(Throwable t) {
                    super.onError(t);
                    t.printStackTrace();
                    mLoadingView.setVisibility(View.GONE);
                    Toast.makeText(LoginActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
                }

                @Override
                protected void onCancelled() {
                    mLoadingView.setVisibility(View.GONE);
                    super.onCancelled();
                }
            };
            mLoadingView.setVisibility(View.VISIBLE);
            task.execute(userName, password);
        }
    }

    /**
     * Clears the password whenever the screen stops, so the field does not keep it while the
     * activity is in the background.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mPassword != null) {
            mPassword.setText(null);
        }
    }

    /**
     * A registration or recovery that returns RESULT_OK with both user_name and password extras
     * fills the two fields but does not log in. If either extra is missing, a toast asks the user
     * to log in.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_REGISTER && resultCode == RESULT_OK) {
            String userName = null;
            String password = null;
            if (data != null) {
                userName = data.getStringExtra("user_name");
                password = data.getStringExtra("password");
            }
            if (userName != null && password != null) {
                mUserName.setText(userName);
                mPassword.setText(password);
            } else {
                Toast.makeText(this, "请登录", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Only the profile action is handled. It queues the auth-complete toast message and then,
     * through login, the MSG_LOGIN message. Because the handler processes messages in order, the
     * toast appears before the third-party login starts.
     */
    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        if (action == Platform.ACTION_USER_INFOR) {
            handler.sendEmptyMessage(MSG_AUTH_COMPLETE);
            login(platform, platform.getDb().getUserId(), res);
        }
        System.out.println(res);
    }

    /**
     * Profile failures go through the handler, while other actions toast via runOnUiThread, so
     * both routes show their toast on the UI thread.
     */
    @Override
    public void onError(Platform platform, int action, final Throwable t) {
        if (action == Platform.ACTION_USER_INFOR) {
            handler.sendEmptyMessage(MSG_AUTH_ERROR);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    t.printStackTrace();
                    Toast.makeText(LoginActivity.this, "授权失败", Toast.LENGTH_LONG).show();
                }
            });
        }

    }

    /**
     * A cancel on any action other than the profile request is ignored.
     */
    @Override
    public void onCancel(Platform platform, int action) {
        if (action == Platform.ACTION_USER_INFOR) {
            handler.sendEmptyMessage(MSG_AUTH_CANCEL);
        }
    }

    // 处理第三方登陆成功
    private void login(Platform plat, String userId, HashMap<String, Object> userInfo) {
        // Copies the token, platform name, user name and avatar url from the platform's stored
        // data into the message bundle. This happens before removeAccount is called on the
        // platform; afterwards ShareSDK is told to remove cookies on authorize.
        Message msg = new Message();
        msg.what = MSG_LOGIN;
        Bundle bundle = new Bundle();
        bundle.putString("token", plat.getDb().getToken());
        bundle.putString("laiyuan", plat.getName());
        bundle.putString("username", plat.getDb().getUserName());
        bundle.putString("imgUrl", plat.getDb().getUserIcon());
        msg.setData(bundle);
        handler.sendMessage(msg);
        plat.removeAccount();
        ShareSDK.removeCookieOnAuthorize(true);
    }

    /**
     * Reuses RegisterActivity with the isFindPassword extra and the same request code, so its
     * result fills the fields just as a registration does.
     */
    public void onBtnFindPasswordClick(View v) {
        Intent intent = new Intent(this, RegisterActivity.class);
        intent.putExtra("isFindPassword", true);
        startActivityForResult(intent, REQUEST_REGISTER);
    }

    /**
     * Returning false lets the Handler fall through to its own handleMessage. This plain Handler
     * does not override that method, so every message is fully handled here.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_USERID_FOUND:
                Toast.makeText(this, R.string.userid_found, Toast.LENGTH_SHORT).show();
                break;
            case MSG_LOGIN:
                // The platform user name is shown in the form, and the bundle values go to
                // doThirdPartyLogin as user name, laiyuan, token and image url.
                Bundle bundle = msg.getData();
                String token = bundle.getString("token");
                String username = bundle.getString("username");
                String laiyuan = bundle.getString("laiyuan");
                String imgUrl = bundle.getString("imgUrl");
                mUserName.setText(username);
                mPassword.setText(username);
                Log.e("WLH","username:"+username+"  laiyuan:"+laiyuan+" imgUrl:"+imgUrl);
                doThirdPartyLogin(username,laiyuan,token,imgUrl);
                break;
            case MSG_AUTH_CANCEL:
                Toast.makeText(this, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
                break;
            case MSG_AUTH_ERROR:
                Toast.makeText(this, R.string.auth_error, Toast.LENGTH_SHORT).show();
                break;
            case MSG_AUTH_COMPLETE:
                Toast.makeText(this, R.string.auth_complete, Toast.LENGTH_SHORT).show();
                break;
        }
        return false;
    }

    /**
     * Mirrors doLogin's task handling. The loading view is shown before execute and hidden by
     * every outcome; success toasts and finishes the activity, and an error toasts the throwable's
     * message. The arguments reach ThirdPartyLoginTask in the order user name, laiyuan, token,
     * image url.
     */
    private void doThirdPartyLogin(final String userName, final String laiyuan, String token, final String imgUrl) {
            ThirdPartyLoginTask task = new ThirdPartyLoginTask(this) {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    mLoadingView.setVisibility(View.GONE);
                    Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_LONG).show();
                    LoginActivity.this.finish();
                }

                @Override
                public void onError(Throwable t) {
                    super.onError(t);
                    t.printStackTrace();
                    mLoadingView.setVisibility(View.GONE);
                    Toast.makeText(LoginActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
                }

                @Override
                protected void onCancelled() {
                    mLoadingView.setVisibility(View.GONE);
                    super.onCancelled();
                }
            };
            mLoadingView.setVisibility(View.VISIBLE);
            task.execute(userName, laiyuan, token, imgUrl);
    }
}
