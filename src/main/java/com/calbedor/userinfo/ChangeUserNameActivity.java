/*
 * Lets the user enter a new nickname and submits it to the server. A save click validates the
 * trimmed text, and doPost sends it on a background thread, then parses the JSON reply on the UI
 * thread. On success the handler stores the nickname in UserInfo and finishes with RESULT_CODE and
 * the new name as a result extra. The nickname field is shared by the click, the worker thread and
 * the handler.
 */
package com.calbedor.userinfo;

import android.content.Intent;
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

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeUserNameActivity extends TRSFragmentActivity {

	public static final String USER_NAME = "";
	public static final int RESULT_CODE = 10;
	private ImageView mBack;
	private EditText mNewusername;
	private TextView mSavename ;
	String urlpath = "https://bbs.example/api.php?mod=xzksModifynickname";
	 String nickname ;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changeusername);
		
		mBack = (ImageView) findViewById(R.id.back_messagecenter);
		mSavename = (TextView) findViewById(R.id.save_username);
		mNewusername = (EditText) findViewById(R.id.new_username);
		// The current nickname appears only as a hint, so an untouched field reads as empty and
		// the save click rejects it.
		mNewusername.setHint(UserInfo.getNick());
		
		//返回上一级页面
		mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//修改昵称
		mSavename.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				nickname = mNewusername.getText().toString().trim();
				if (nickname.length() == 0) {
					Toast.makeText(ChangeUserNameActivity.this, "请输入新的昵称", Toast.LENGTH_SHORT).show();
				}else {
					doPost();
				}
							
			}
		});
		
	}

	/**
	 * Initialised while the activity is constructed on the main thread, so its messages run there.
	 * Message 1 is the only one acted on.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				UserInfo.setNick(nickname);
				UserInfo.save(ChangeUserNameActivity.this);
				Intent intent = new Intent(ChangeUserNameActivity.this,UserinfoActivity.class);
				intent.putExtra(USER_NAME, nickname);
				setResult(RESULT_CODE, intent);
				finish();
			}
		};
	};
	 
	private void doPost() {
		new Thread(new Runnable() {
			public void run() {
				final String state = HttpUtils.ChangenameOfPost(urlpath,
						nickname);
				ChangeUserNameActivity.this.runOnUiThread(new Runnable() {
					public void run() {

						try {
							// A null reply becomes "", which JSONObject rejects with a
							// JSONException. That exception is caught and printed, so the user
							// sees no toast.
							JSONObject json = new JSONObject(state == null ? "" : state);
							String toastmessage = json.getString("message");
							int statu = json.getInt("code");
							// Code 1001 hands the server message to ReLoginUtil. Any other code
							// shows the message as a toast, and only code 0 goes on to save the
							// nickname and close.
							if (statu == 1001) {
	                            ReLoginUtil.ReLogin(ChangeUserNameActivity.this,toastmessage);
							} else {
								Toast.makeText(ChangeUserNameActivity.this, toastmessage, Toast.LENGTH_SHORT).show();
								if (statu == 0) {
									handler.sendEmptyMessage(1);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});

			}
		}).start();
	}
}
