/*
 * Collects the old password, a new password and its confirmation, and posts the change to the
 * server. The click handler first checks that all three trimmed fields are filled and that both
 * new entries match. doPost then covers the screen with a non-cancelable progress dialog, sends
 * the request on a worker thread and handles the JSON reply on the UI thread. Success ends with
 * the handler finishing the activity.
 */
package com.calbedor.userinfo;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.app.TRSFragmentActivity;
import com.calbedor.mobile.R;
import com.calbedor.util.ReLoginUtil;
import com.calbedor.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangepsdActivity extends TRSFragmentActivity{


	private ImageView mBack;
	private TextView mSavepassword;
	private EditText mOldpassword;
	private EditText mNewpassword;
	private EditText mSurenewpsd;
	String oldpsd;
	String newpsd;
	String surepsd;
	String urlpath = "https://bbs.example/api.php?mod=xzksFindpassword";
	private ProgressDialog mDlg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepsd);

		mBack = (ImageView) findViewById(R.id.back_messagecenter);
		mSavepassword = ((TextView) findViewById(R.id.save_psd));
		mOldpassword = ((EditText) findViewById(R.id.oldpassword));
		mNewpassword = ((EditText) findViewById(R.id.newpassword));
		mSurenewpsd = ((EditText) findViewById(R.id.surenewpassword));
		//返回上一级页面
		mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mSavepassword.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				oldpsd = mOldpassword.getText().toString().trim();
				newpsd = mNewpassword.getText().toString().trim();
				surepsd = mSurenewpsd.getText().toString().trim();
				if (oldpsd.length()==0 || newpsd.length()==0 || surepsd.length()==0) {
					Toast.makeText(ChangepsdActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
				}else if (!newpsd.equals(surepsd)) {
					Toast.makeText(ChangepsdActivity.this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
				}else {
					doPost();
				}
			}
		});
	}

	//修改密码
	private void doPost() {
		mDlg = null;
		mDlg = new ProgressDialog(ChangepsdActivity.this);
		mDlg.setMessage("");
		// With both cancel options off, the dialog stays up until the reply callback below
		// dismisses it on the UI thread.
		mDlg.setCanceledOnTouchOutside(false);
		mDlg.setCancelable(false);
		mDlg.show();
		new Thread(new Runnable() {
			public void run() {
				final String state = HttpUtils.ChangepsdOfPost(urlpath,
						oldpsd, newpsd);

				System.out.println("111111" +UserInfo.getUserName() );

				ChangepsdActivity.this.runOnUiThread(new Runnable() {
					public void run() {

						try {
							if (mDlg != null) {
								mDlg.dismiss();
							}
							// An empty or null reply counts as failure. It and a JSON parse error
							// both show the failure toast and return before the finish message,
							// keeping the screen open.
							if (StringUtil.isEmpty(state)){
								Toast.makeText(ChangepsdActivity.this, "修改密码失败",Toast.LENGTH_SHORT).show();
								return;
							}
							JSONObject json = new JSONObject(state);
							String toastmessage = json.getString("message");
							int statu = json.getInt("code");
							// Code 1001 calls ReLoginUtil and then falls through to the finish
							// message. Code 0 shows the server message and finishes. Any other
							// code shows the message and stays on the screen.
							if (statu == 1001) {
								ReLoginUtil.ReLogin(ChangepsdActivity.this,toastmessage);
							} else {
								Toast.makeText(ChangepsdActivity.this, toastmessage, Toast.LENGTH_SHORT).show();
								if (statu != 0) {
									return;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(ChangepsdActivity.this, "修改密码失败",Toast.LENGTH_SHORT).show();
							return;
						}	handler.sendEmptyMessage(1);

					}
				});

			}
		}).start();
	}

	/**
	 * Field-initialised while the activity is built on the main thread, so the finish on message 1
	 * runs there.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if (msg.what == 1) {				
				
				ChangepsdActivity.this.finish();
			}
		};
	};
}
