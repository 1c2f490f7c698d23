package com.calbedor.tibetqs.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.calbedor.app.SplashActivity;
import com.calbedor.app.TRSApplication;
import com.calbedor.tibetqs.R;
import com.calbedor.types.Channel;
import com.calbedor.types.FirstClassMenu;
import com.calbedor.types.InterestNewsListEntity;
import com.calbedor.util.FileUtil;
import com.calbedor.util.StringUtil;
import com.calbedor.util.WebviewActvitity;
import com.calbedor.wcm.RemoteDataService;
import com.calbedor.wcm.callback.BaseDataAsynCallback;
import com.calbedor.wcm.callback.IImageAsynCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QsSplashActivity extends SplashActivity{
	private ImageView splashImg;
	private RemoteDataService service;
	private SharedPreferences sp;
	private String splashUrl;
	private boolean isFirstInstalled = false;
	
	/**
	 * Set only once a deep link has been dispatched, and it stops showMain from also opening the
	 * main screen.
	 */
	private boolean isFromHtml = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		splashImg = (ImageView) findViewById(R.id.splash_img);
		service = new RemoteDataService(this);
		sp = getSharedPreferences("app_setting", Context.MODE_PRIVATE);
		// Defaults to true, and the flag is written false at once, so only the very first launch
		// skips the cached image.
		isFirstInstalled = sp.getBoolean("isFirstInstalled", true);
		splashUrl = sp.getString("splashURL", null);
		Log.e("WLH", "splash isFirstInstalled:"+isFirstInstalled+" splashUrl:"+splashUrl);
		if(isFirstInstalled){
			sp.edit().putBoolean("isFirstInstalled", false).commit();
		}
		else{
			if(!StringUtil.isEmpty(splashUrl)){
				// The image is loaded only if its cache file already exists; otherwise the
				// layout's own image stays.
				String sLocalImagePath = service.getCacheFilePathFromURL(splashUrl);
				if(FileUtil.fileExists(sLocalImagePath)){
					service.imageLoad(splashUrl, sLocalImagePath, new IImageAsynCallback() {
						
						@Override
						public void onImageLoad(final Drawable drawable, String sImageURL) {
							if(drawable!=null){
								Log.e("WLH", "splash isFirstInstalled:"+isFirstInstalled+" drawable != null");
								splashImg.setImageDrawable(drawable);
							}
						}
						
						@Override
						public void onError(String sImageURL) {
							
						}
					});
				}
			}
		}
		// Called on every launch, the first one included, so the URL saved now is what the next
		// launch displays.
		getSplashImage();
		HandleFromHtml();
	}
	private void getSplashImage() {
		Log.e("WLH", "splash getSplashImage json url:"+String.format("http://search-host.example/search/res/search?tabName=picsss&type=1&width=%s&height=%s", TRSApplication.app().getScreenwidth(),TRSApplication.app().getScreenHeight()));
		service.alwaysLoadJSON(String.format("http://search-host.example/search/res/search?tabName=picsss&type=1&width=%s&height=%s", TRSApplication.app().getScreenwidth(),TRSApplication.app().getScreenHeight()), new BaseDataAsynCallback() {

			@Override
			public void onDataLoad(String result) {
				try {
					JSONObject object = new JSONObject(result);
					// Saves the pic_files value for the next launch to read; on a JSON error only
					// the stack trace is printed and the stored URL is unchanged.
					splashUrl = object.getString("pic_files");
					sp.edit().putString("splashURL", splashUrl).commit();
					Log.e("WLH", "splash URL:"+splashUrl);
					service.loadSplashImage(splashUrl);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
	}
	private void HandleFromHtml() {
		Intent intent = getIntent();
		String scheme = intent.getScheme();
		Uri uri = intent.getData();
		System.out.println("WLH scheme:" + scheme);
		if (null != uri) {
			String host = uri.getHost();
			String dataString = intent.getDataString();
			System.out.println("WLH host:" + host);
			System.out.println("WLH dataString:" + dataString);
			if(!StringUtil.isEmpty(dataString)){
				//示例:"tibetqs://type=0&docid=&docURL=..."
				if (dataString.length() < "tibetqs://type=".length() + 1) {
					return;
				}
				String type = "";
				String docid = "";
				String docURL = "";
				// Drops the 10-character scheme prefix without checking it, then splits on "&";
				// for example "type=1&docid=42&docURL=x" gives type "1", docid "42", docURL "x",
				// and other keys are ignored.
				for(String param : dataString.substring("tibetqs://".length()).split("&")){
					if(param.startsWith("type=")){
						type = param.substring("type=".length());
					}
					else if(param.startsWith("docid=")){
						docid = param.substring("docid=".length());
					}
					else if(param.startsWith("docURL=")){
						docURL = param.substring("docURL=".length());
					}
				}
				
				System.out.println("WLH type:" + type);
				System.out.println("WLH docid:" + docid);
				System.out.println("WLH docURL:" + docURL);
				
				// Type 0 opens a web view, 1 news detail, 2 activity detail and 3 plaza detail;
				// any other type returns without setting isFromHtml, so the normal splash flow
				// continues.
				Intent splashIntent = new Intent();
				if("0".equals(type)){
					splashIntent.setClass(this, WebviewActvitity.class);
					splashIntent.putExtra(WebviewActvitity.EXTRA_URL, docURL);
				}
				else if("1".equals(type)){
					splashIntent.setClass(this, NewsDetailActivity.class);
					splashIntent.putExtra("title", "快搜西藏");
					InterestNewsListEntity.InterestNews item = new InterestNewsListEntity.InterestNews();
					item.docURL = docURL;
					item.docid = docid;
					splashIntent.putExtra("listitem", item);
				}
				else if("2".equals(type)){
					splashIntent.setClass(this, ActiveDetailActivity.class);
					splashIntent.putExtra("title", "同城活动");
					splashIntent.putExtra("tid", docid);
				}
				else if("3".equals(type)){
					splashIntent.setClass(this, PlazaDetailActivity.class);
					splashIntent.putExtra("title", this.getResources().getString(R.string.interact));
					splashIntent.putExtra("tid", docid);
				}
				else{
					return;
				}
				// Set before the new screen starts so that a later showMain call does nothing.
				isFromHtml = true;
				startActivity(splashIntent);
				finish();
			}
		}
	}
	@Override
	protected void showMain() {
		if(!isFromHtml){
			Intent intent = new Intent(QsSplashActivity.this,QsMainActivity.class);
			startActivity(intent);
			finish();
		}
	}
	//qs专用方法
	@Override
	public FirstClassMenu createFirstClassMenu(String data)throws JSONException {
		// The menu type defaults to "3", and each array element becomes a Channel in array order;
		// a JSONException is passed on to the caller.
		FirstClassMenu firstClassMenu = new FirstClassMenu();
    	firstClassMenu.setType("3");//默认值
    	ArrayList<Channel> channelList = new ArrayList<Channel>();
		JSONArray array = new JSONArray(data);
		for(int i=0;i<array.length();i++){
			JSONObject obj = array.getJSONObject(i);
			Channel channel = new Channel(obj);
			channelList.add(channel);
		}
		firstClassMenu.setChannelList(channelList);
    	return firstClassMenu;
	}
}
