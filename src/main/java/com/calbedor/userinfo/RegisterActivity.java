/*
 * Registration and password-reset screen sharing one form. The isFindPassword extra picks the
 * title and is passed to RegisterTask. onBtnSubmitClick validates the input locally, shows the
 * loading view and runs the task. On success, the typed name and password go back through
 * setResult so the caller can fill its login form. On error a toast shows.
 */
package com.calbedor.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.app.TRSFragmentActivity;
import com.calbedor.mobile.R;
import com.calbedor.userinfo.tasks.RegisterTask;
import com.calbedor.view.TopBar;

/**
 * 注册页；带 isFindPassword 时为找回密码（重设密码）。成功后把用户名和密码交回登录页。
 */
public class RegisterActivity extends TRSFragmentActivity {
    /**
     * Intent keys: the first is read from the starting intent, the other two are written into the
     * result.
     */
    public static final String EXTRA_IS_FIND_PASSWORD = "isFindPassword";
    public static final String EXTRA_USER_NAME = "user_name";
    public static final String EXTRA_PASSWORD = "password";

    private boolean isFindPassword;
    private TextView mUserName;
    private TextView mPassword;
    private TextView mPasswordSure;
    private View mLoadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra the default is false, which means plain registration.
        isFindPassword = getIntent().getBooleanExtra(EXTRA_IS_FIND_PASSWORD, false);
        setContentView(R.layout.register);
        mUserName = (TextView) findViewById(R.id.user_name);
        mPassword = (TextView) findViewById(R.id.password);
        mPasswordSure = (TextView) findViewById(R.id.pwdsure);
        mLoadingView = findViewById(R.id.loading_view);
    }

    @Override
    protected void initializeTopBar(TopBar topbar) {
        topbar.setTitleText(isFindPassword ? "找回密码" : "注册");
    }

    public void onBtnSubmitClick(View view) {
        // The name is trimmed but the passwords are not, so spaces count inside a password.
        final String userName = mUserName.getText().toString().trim();
        final String password = mPassword.getText().toString();
        String passwordSure = mPasswordSure.getText().toString();
        // Checks run in order and stop at the first failure. With both name and password empty,
        // only the name message shows.
        if (userName.length() == 0) {
            Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
        } else if (password.length() == 0) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
        } else if (!password.equals(passwordSure)) {
            Toast.makeText(this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
        } else {
            // Shown here and hidden again in both callbacks, so it never stays visible after the
            // task ends.
            mLoadingView.setVisibility(View.VISIBLE);
            // passwordSure is still passed although it already equals password.
            new RegisterTask(this, isFindPassword, userName, password, passwordSure) {
                @Override
                public void onSuccess(String userName, String password) {
                    mLoadingView.setVisibility(View.GONE);
                    Intent data = new Intent();
                    data.putExtra(EXTRA_USER_NAME, userName);
                    data.putExtra(EXTRA_PASSWORD, password);
                    // The caller reads EXTRA_USER_NAME and EXTRA_PASSWORD from this result.
                    setResult(RESULT_OK, data);
                    finish();
                }

                @Override
                public void onError(Throwable t) {
                    mLoadingView.setVisibility(View.GONE);
                    // Falls back to a generic message when there is no throwable or it has no
                    // message.
                    Toast.makeText(RegisterActivity.this, t == null || t.getMessage() == null ? "提交失败" : t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }.execute();
        }
    }
}
