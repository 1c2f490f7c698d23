/*
 * Lets a signed-in user write a text post, choose the section it goes to and send it as a
 * multipart upload. On start, the section remembered in the "PlazaTabData" preferences is
 * restored, and a result from ChooseSectionActivity can replace it. OnSendClick checks the login,
 * title, content and section, then shows a blocking progress dialog and calls doUploadTxt.
 * doUploadTxt builds the form fields and starts HttpMultipartPost, whose message callback
 * dismisses the dialog and passes the response to handleResult. Both the back button and the
 * hardware back key ask for confirmation before the draft is dropped.
 */
package com.calbedor.tibetqs.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.app.TRSFragmentActivity;
import com.calbedor.tibetqs.QsApplication;
import com.calbedor.tibetqs.R;
import com.calbedor.tibetqs.task.HttpMultipartPost;
import com.calbedor.tibetqs.utils.XzqsConstants;
import com.calbedor.userinfo.LoginActivity;
import com.calbedor.userinfo.UserInfo;
import com.calbedor.util.ReLoginUtil;
import com.calbedor.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditTxtPostActivity extends TRSFragmentActivity {
	/**
	 * Passed when the section chooser is opened; onActivityResult does not compare it and checks
	 * only the result code 100.
	 */
	public static final int REQUEST_CODE = 10;
	private EditText mEditTitle;
	private EditText mEditContent;
	private TextView mTxtAddress;
	private LinearLayout mLinearRealname;
	private CheckBox mCheckRealname;
	private TextView mTextRealname;
	// 文本 上传
	private ProgressDialog mDlg;
	/**
	 * Section the post is sent to; null until it is restored from preferences or picked, and
	 * OnSendClick refuses to send while it is null or its fid is empty.
	 */
	private ChooseSectionActivity.SectionEntity sectionEntity = null;
	/**
	 * Sent as the "anonymous" form field; only the real-name row's click listener changes it.
	 */
	private	int anonymous = 0;//0实名1匿名

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_txt_post);
		initView();
		initSection();
	}
	/**
	 * 加载发帖记忆版块名称
	 */
	private void initSection() {
		// Both fid and name must be non-empty; otherwise sectionEntity stays null and the section
		// label keeps its layout text.
		SharedPreferences spf = getSharedPreferences("PlazaTabData", Context.MODE_PRIVATE);
		String fid = spf.getString("fid", null);
		String name = spf.getString("name", null);
		if (!StringUtil.isEmpty(fid) && !StringUtil.isEmpty(name)) {
			sectionEntity = new ChooseSectionActivity.SectionEntity(fid, name);
		}
		if (sectionEntity != null) {
			TextView txtSection = (TextView) findViewById(R.id.txt_section);
			txtSection.setText(sectionEntity.getName());
		}
	}

	/**
	 * 初始化
	 */
	private void initView() {
		mEditTitle = (EditText) findViewById(R.id.edittxt_title);
		mEditTitle.requestFocus();
		mEditContent = (EditText) findViewById(R.id.edittxt_content);
		mTxtAddress = (TextView) findViewById(R.id.txt_address);
		mLinearRealname = (LinearLayout) findViewById(R.id.linear_realname_post);
		mCheckRealname = (CheckBox) findViewById(R.id.checkbox_realname);
		mTextRealname = (TextView) findViewById(R.id.txt_realname);

		mTxtAddress.setText(QsApplication.app().getLocationStr());

		// The row handles the click and sets the checkbox itself, so the checkbox, label and flag
		// stay in step: checked means real name (0), unchecked means anonymous (1).
		mLinearRealname.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCheckRealname.isChecked()) {
					mCheckRealname.setChecked(false);
					mTextRealname.setText("匿名发布");
					anonymous = 1;
				}else{
					mCheckRealname.setChecked(true);
					mTextRealname.setText("实名发布");
					anonymous = 0;
				}
			}
		});

	}

	//返回
	@Override
	public void onBtnBackClick(View v) {
		showDeleteImageDialog();
	}
	//选择版面
	public void OnSectionClick(View v){
		Intent intent = new Intent(this,ChooseSectionActivity.class);
		if (sectionEntity != null) {
			// The current section name is passed so the chooser can mark it; nothing is sent when
			// no section is set yet.
			intent.putExtra("CURRENT_SECTION", sectionEntity.getName());
		}
		startActivityForResult(intent, REQUEST_CODE);
	}

	//发送
	public void OnSendClick(View v){
		// When the user is not logged in, only the login screen opens and nothing is sent, so the
		// user must tap send again after logging in.
		if(!UserInfo.hasLogin()){ //去登录页面
			Intent _login = new Intent(this, LoginActivity.class);
			startActivity(_login);
		}else{  //已经登录，调用发帖接口
			//标题
			String title = mEditTitle.getText().toString();
			if(StringUtil.isEmpty(title)){
				Toast.makeText(EditTxtPostActivity.this, "帖子标题不能为空~", Toast.LENGTH_SHORT).show();
				mEditTitle.requestFocus();
				return;
			}
			//内容
			String content = mEditContent.getText().toString();
			if(StringUtil.isEmpty(content)){
				Toast.makeText(EditTxtPostActivity.this, "帖子内容不能为空~", Toast.LENGTH_SHORT).show();
				mEditContent.requestFocus();
				return;
			}
			//fid
			if (sectionEntity == null || StringUtil.isEmpty(sectionEntity.getFid())) {
				Toast.makeText(this,"请指定发帖到哪儿~", Toast.LENGTH_SHORT).show();
				return;
			}
			// The dialog can't be closed by touching outside or by the back key, so it stays until
			// the upload's message callback dismisses it; each send creates a fresh one.
			mDlg = null;
			mDlg = new ProgressDialog(this);
			mDlg.setMessage("发帖中..."); //设置对话框中的信息；
			mDlg.setCanceledOnTouchOutside(false); //设置是否能通过点击对话框以外的区域让对话框消失；
			mDlg.setCancelable(false); //设置是否能通过返回键让对话框消失；
			mDlg.show();
			doUploadTxt();//发帖
		}
	}

	/**
	 * 上传文本消息
	 */
	private void doUploadTxt() {
		// Title and content are read again from the fields, not passed in from OnSendClick's
		// checks.
		Map<String, String> map = new HashMap<String, String>();
		try {
			map.put("fid", sectionEntity.getFid());
			map.put("fidname", sectionEntity.getName());//版块名称
			map.put("token", UserInfo.getToken());
			map.put("subject", mEditTitle.getText().toString());//标题
			map.put("content", mEditContent.getText().toString());//内容
			map.put("authorid", UserInfo.getUid());
			map.put("filetype", "0");//文本为0 图片为1
			map.put("anonymous", anonymous + "");//实名0 ，匿名 1
			// The "seat" field has the form "latitude,longitude|location text", for example
			// "29.6,91.1|…"; it is left out when there is no location fix.
			if (QsApplication.app().getLocation() != null) {
				map.put("seat",
						QsApplication.app().getLocation().latitude + "," + QsApplication.app().getLocation().longitude
								+ "|" +
								QsApplication.app().getLocationStr());
			}

			Log.e("WLH","doUploadTxt fid:" + sectionEntity.getFid()+"\n fidname:" + sectionEntity.getName()
					+"\n authorid:" + UserInfo.getUid()
					+"\n anonymous:" + anonymous);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The file array is empty because only text is sent; the "filetype" value 0 marks a text
		// post.
		HttpMultipartPost post = new HttpMultipartPost("https://bbs.example/api.php?mod=xzksPlazathread",
				new String[0], "UTF-8", XzqsConstants.TXT, map);
		post.setCallBack(new HttpMultipartPost.CallBack() {
			@Override
			public void update(Integer percent, Integer total) {
				// Each progress update rewrites the dialog text with the reported percent.
				mDlg.setMessage("已上传" + percent + "%");
			}
		});
		post.setCallBackMsg(new HttpMultipartPost.CallBackMsg() {
			@Override
			public void msg(String str) {
				Log.e("WLH","TXt CallBackMsg:" + str);
				// This callback is the only place that dismisses the progress dialog.
				mDlg.dismiss();
				handleResult(str);
			}
		});
		post.execute();
	}

	/**
	 * An empty response, code 1 or a JSON error gives a failure toast; code 1001 starts re-login.
	 * Any other code shows the server message and closes the screen only if that message contains
	 * the success word. A missing "code" or "message" key also lands in the JSONException branch.
	 */
	private void handleResult(String str) {
		if (StringUtil.isEmpty(str)) {
			Toast.makeText(EditTxtPostActivity.this, "发帖失败", Toast.LENGTH_SHORT).show();
		}else {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(str);
				int codeinfo = jsonObject.getInt("code");
				if(codeinfo == 1001){//重新登录
					ReLoginUtil.ReLogin(EditTxtPostActivity.this,null);
				}else if (codeinfo == 1){
					Toast.makeText(EditTxtPostActivity.this,"发帖失败",Toast.LENGTH_SHORT).show();
				}else {
					String message = jsonObject.getString("message");
					Toast.makeText(EditTxtPostActivity.this,message,Toast.LENGTH_SHORT).show();
					if (message.contains("成功")) {
						finish();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(EditTxtPostActivity.this, "发帖失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	//退出此次编辑？
	private void showDeleteImageDialog() {
		// OK dismisses the dialog and finishes the activity; cancel or a touch outside only
		// dismisses it, so the draft is kept.
		final Dialog dialog = new Dialog(this, R.style.Transparent);
		View view = LayoutInflater.from(this).inflate(R.layout.smssdk_send_msg_dialog, null);
		((TextView)view.findViewById(R.id.dialog_title)).setText("退出此次编辑？");
		((TextView)view.findViewById(R.id.dialog_alert)).setText("生活广场");
		dialog.setContentView(view);
		dialog.findViewById(com.calbedor.mobile.R.id.btn_dialog_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
		dialog.findViewById(com.calbedor.mobile.R.id.btn_dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// 设置点击外部可取消
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 100 is handled: the chosen section arrives as a Serializable extra
		// under the key "fid" and replaces the restored one. Any other result keeps the previous
		// section.
		if (resultCode == 100) {
			sectionEntity = (ChooseSectionActivity.SectionEntity) data.getSerializableExtra("fid");
			TextView txtSection = (TextView) findViewById(R.id.txt_section);
			txtSection.setText(sectionEntity.getName());

		}
	}

	@Override
	public void onBackPressed() {
		showDeleteImageDialog();
	}
}
