/*
 * Sign-up form for an event. It checks the name and phone, requires login, then posts tid, name
 * and tel together with HttpUtils.sessionFields() from a background task. handleResult reads code
 * and message from the JSON reply; code 0 returns RESULT_APPLIED to the caller and closes. The
 * optional imageurl extra is loaded into img_active through ImageDownloader.
 */
package com.calbedor.tibetqs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.calbedor.app.TRSFragmentActivity;
import com.calbedor.tibetqs.R;
import com.calbedor.userinfo.HttpUtils;
import com.calbedor.userinfo.LoginActivity;
import com.calbedor.userinfo.UserInfo;
import com.calbedor.util.AsyncTask;
import com.calbedor.util.ImageDownloader;
import com.calbedor.util.ReLoginUtil;
import com.calbedor.util.StringUtil;
import com.calbedor.view.TopBar;

import net.endlessstudio.util.json.JSONObjectHelper;

import org.json.JSONException;

import java.util.Map;

/**
 * 活动报名：填写姓名和电话提交；报名成功后以结果码 1 返回活动详情
 */
public class WriteinfoActivity extends TRSFragmentActivity {
	public static final String EXTRA_TID = "tid";
	public static final String EXTRA_IMAGEURL = "imageurl";
	/** 报名成功的结果码 */
	public static final int RESULT_APPLIED = 1;
	private static final String APPLY_URL = "https://api.example/api.php?mod=activityapply";

	private EditText mEditName;
	private EditText mEditPhone;
	private View mBtnSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_writeinfo);
		mEditName = (EditText) findViewById(R.id.edit_apply_name);
		mEditPhone = (EditText) findViewById(R.id.edit_apply_phone);
		mBtnSubmit = findViewById(R.id.btn_apply_submit);
		String imageurl = getIntent().getStringExtra(EXTRA_IMAGEURL);
		if (!TextUtils.isEmpty(imageurl)) {
			new ImageDownloader.Builder().setOptionsType(ImageDownloader.OptionsType.DEFAULT_PIC)
					.build(imageurl, (ImageView) findViewById(R.id.img_active)).start();
		}
	}

	@Override
	protected void initializeTopBar(TopBar topbar) {
		topbar.setTitleText("活动报名");
	}

	/**
	 * 提交报名
	 */
	public void onBtnSubmitClick(View view) {
		// Both fields are trimmed, so input of only spaces counts as empty.
		String name = mEditName.getText().toString().trim();
		String phone = mEditPhone.getText().toString().trim();
		if (StringUtil.isEmpty(name)) {
			Toast.makeText(this, "请填写姓名", Toast.LENGTH_SHORT).show();
			mEditName.requestFocus();
			return;
		}
		if (StringUtil.isEmpty(phone)) {
			Toast.makeText(this, "请填写联系电话", Toast.LENGTH_SHORT).show();
			mEditPhone.requestFocus();
			return;
		}
		// Login is checked after the fields, so the form keeps what was typed; nothing is sent,
		// and the user must tap submit again after logging in.
		if (!UserInfo.hasLogin()) {
			startActivity(new Intent(this, LoginActivity.class));
			return;
		}
		// The form values are added to the map returned by sessionFields.
		final Map<String, String> fields = HttpUtils.sessionFields();
		fields.put("tid", getIntent().getStringExtra(EXTRA_TID));
		fields.put("name", name);
		fields.put("tel", phone);
		// The button stays disabled until the reply is handled, so the form cannot be sent twice
		// at once.
		mBtnSubmit.setEnabled(false);
		new AsyncTask<Object, Object, String>() {
			@Override
			protected String doInBackground(Object... params) {
				return HttpUtils.post(APPLY_URL, fields);
			}

			@Override
			protected void onPostExecute(String result) {
				// The button is enabled again before handling, so a failed attempt can be retried.
				mBtnSubmit.setEnabled(true);
				handleResult(result);
			}
		}.execute();
	}

	private void handleResult(String result) {
		// An empty reply counts as a failure.
		if (StringUtil.isEmpty(result)) {
			Toast.makeText(this, "报名失败", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			JSONObjectHelper json = new JSONObjectHelper(result);
			// A missing code defaults to 1, which matches neither 0 nor 1001, so only the message
			// is shown; a missing message falls back to 报名失败.
			int code = json.getInt("code", 1);
			String message = json.getString("message", "报名失败");
			if (code == 1001) {
				// Code 1001 passes the message to ReLoginUtil.ReLogin instead of showing a toast.
				ReLoginUtil.ReLogin(this, message);
			} else {
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				// With code 0, the message toast is still shown, then RESULT_APPLIED is set and
				// the form closes.
				if (code == 0) {
					setResult(RESULT_APPLIED);
					finish();
				}
			}
		} catch (JSONException e) {
			// A reply that is not valid JSON gets the generic failure toast.
			Toast.makeText(this, "报名失败", Toast.LENGTH_SHORT).show();
		}
	}
}
