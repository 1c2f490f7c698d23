/*
 * Hosts a tabbed message list and clears every message of the visible tab through a remote call.
 * initView adds MessagecenterTabFragment and registers a page-selected callback, which records the
 * adapter's current MessageCenterFragment page. onBtnClearAllClick works on that recorded page and
 * picks the message type from the tab index. It asks the server to clear the messages and reloads
 * the page when the reply's message contains the success word. getResultMessage turns the reply
 * into toast text and starts re-login on code 1001.
 */
package com.calbedor.tibetqs.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.calbedor.app.TRSFragmentActivity;
import com.calbedor.tibetqs.R;
import com.calbedor.tibetqs.fragment.MessageCenterFragment;
import com.calbedor.tibetqs.fragment.MessagecenterTabFragment;
import com.calbedor.userinfo.UserInfo;
import com.calbedor.util.ReLoginUtil;
import com.calbedor.util.StringUtil;
import com.calbedor.wcm.RemoteDataService;
import com.calbedor.wcm.callback.BaseDataAsynCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageCenterActivity extends  TRSFragmentActivity {
	private PagerSlidingTabStrip mTab;
	private ImageView mBack;
	/**
	 * Page recorded at the last page selection; it stays null until the callback fires, and
	 * clearing does nothing before then.
	 */
	private MessageCenterFragment messageCenterFragment;
	private MessagecenterTabFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messagecenter);
		initView();
	}

	private void initView(){
		mBack = (ImageView) findViewById(R.id.back_messagecenter);
		fragment = new MessagecenterTabFragment();
		Bundle _bundle = new Bundle();
		_bundle.putString(MessageCenterFragment.EXTRA_TITLE, "消息中心");
		_bundle.putString(MessageCenterFragment.EXTRA_URL, "raw://messagecenter_type");
		fragment.setArguments(_bundle);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.content, fragment).commit();
		fragment.notifyDisplay();

		fragment.setOnDataLoadedCallback(new MessagecenterTabFragment.onPageSelectedCallback() {
			@Override
			public void onPageSelected(int position) {
				// Re-read from the adapter on every page change, so it follows the tab the user
				// last selected.
				messageCenterFragment = (MessageCenterFragment) fragment.getAdapter().getmCurrentPrimaryItem();

			}
		});
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	//清空本类消息
	public void onBtnClearAllClick(View view) {
		Log.e("WLH","messageCenterFragment==null?" + (messageCenterFragment==null));
		// Returns silently when no page is recorded or a loading overlay is already showing, so a
		// second tap can't start another clear request.
		if (messageCenterFragment == null || messageCenterFragment.isLoadingViewShow()) {
			return;
		}

		if (messageCenterFragment.getAdapter().getCount() > 0) {
			messageCenterFragment.showLoading();
			messageCenterFragment.setLoadingText("正在清空消息，请稍后~");
			RemoteDataService rd = new RemoteDataService(this);

			String type = "system";//系统
			// Tab index 1 maps to "activity"; any other index, including 0, keeps "system".
			if(fragment.getViewPager().getCurrentItem() ==1){//活动
				type = "activity";
			}
			// The id parameter is left empty, and the token is appended after formatting.
			String url = String.format("https://bbs.example/api.php?mod=xzksCleannotice&uid=%s&id=%s&type=%s",
					UserInfo.getUid(), "", type) + "&token=" + UserInfo.getToken();
			// Captured so that both callbacks act on the page that started the clear, even if the
			// user switches tabs meanwhile.
			final MessageCenterFragment clearing = messageCenterFragment;
			rd.alwaysLoadJSON(url, new BaseDataAsynCallback() {
				@Override
				public void onDataLoad(String _result) {
					clearing.hideLoading();
					Log.e("WLH","onBtnClearAllClick-----   clear--ing---_result:" + _result);
					String msg = getResultMessage(_result);
					Toast.makeText(MessageCenterActivity.this,msg,Toast.LENGTH_SHORT).show();
					// The page reloads only on a success message; otherwise the overlay stays
					// hidden and the list is left unchanged.
					if (msg.contains("成功")) {
						clearing.showLoading();
						clearing.setLoadingText("数据加载中……");
						clearing.showRefreshing();//刷新
					}
				}

				@Override
				public void onError(String _url) {
					clearing.hideLoading();
					Toast.makeText(MessageCenterActivity.this,"消息清空失败",Toast.LENGTH_LONG).show();
				}
			});
		} else {
			Toast.makeText(this, "当前分类没有消息可清空喔~", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns the generic failure text on empty data, invalid JSON, a missing "code" or "message"
	 * key, or an empty message. On code 1001 it also starts re-login with the server message and
	 * still returns the failure text.
	 */
	private String getResultMessage(String data) {
		String msg = "消息清空失败";
		if (StringUtil.isEmpty(data)) {
			return msg;
		}
		JSONObject jsonObject;
		int codeinfo;
		try {
			jsonObject = new JSONObject(data);
			codeinfo = jsonObject.getInt("code");
			String message = jsonObject.getString("message");
			if (codeinfo == 1001) {
				ReLoginUtil.ReLogin(this, message);
				return msg;
			}else if (!StringUtil.isEmpty(message)) {
				msg = message;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return msg;
	}
}
