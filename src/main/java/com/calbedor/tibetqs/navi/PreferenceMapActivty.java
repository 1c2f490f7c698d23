/*
 * Shows one place on a map with its name, address and phone number, and starts turn-by-turn
 * navigation to it from the app's last known location. onCreate starts the navigation engine in
 * the background and fills the text views from the launching intent. It also parses the "lat-lon"
 * map extra into mCurrentLatlng, centres the map there and drops a marker. The "getto" button
 * calls onGettoClick, which needs both the app location and mCurrentLatlng. launchNavigator then
 * hands both points to the navigation SDK and opens BNavigatorActivity with the route it returns.
 */
package com.calbedor.tibetqs.navi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.navisdk.BNaviEngineManager;
import com.baidu.navisdk.BNaviPoint;
import com.baidu.navisdk.BaiduNaviManager;
import com.calbedor.app.TRSFragmentActivity;
import com.calbedor.tibetqs.QsApplication;
import com.calbedor.tibetqs.R;
import com.calbedor.util.CallUtil;
import com.calbedor.util.StringUtil;
import com.calbedor.view.TopBar;

public class PreferenceMapActivty extends TRSFragmentActivity 
{
	/**
	 * Intent extra keys read in onCreate; callers must use these names for the name, address,
	 * phone and "lat-lon" point strings.
	 */
	public static final String EXTRA_NAME = "name";
	
	public static final String EXTRA_ADRESS = "address";
	
	public static final String EXTRA_TEL = "tel";
	
	public static final String EXTRA_MAP = "map";
	
	/**
	 * Kept non-null: onCreate resets it to "" when the extra is missing, because launchNavigator
	 * uses it as the destination label.
	 */
	private String address = "";
	
	private String tel = "";
	
	private TextView mTextName;
	
	private TextView mTextAddress;
	
	private TextView mTextTel;
	
	private MapView mMapView;
	
	private BaiduMap mBaiduMap;
	
	/**
	 * Destination parsed from EXTRA_MAP; it stays null when the extra is absent or has the wrong
	 * shape, and onGettoClick checks it before navigating.
	 */
	private LatLng mCurrentLatlng;
	
	/**
	 * Marker icon created with the activity instance and used for the destination marker; it is
	 * recycled in onDestroy.
	 */
	BitmapDescriptor bdA = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_click);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preferencemap);
		
		// Engine start-up is asynchronous: its outcome arrives through mNaviEngineInitListener and
		// the key check through mKeyVerifyListener. getSdcardDir passes null when external storage
		// is not mounted.
		BaiduNaviManager.getInstance().initEngine(this, getSdcardDir(), mNaviEngineInitListener, mKeyVerifyListener);

		mMapView = (MapView) this.findViewById(R.id.bmapView);
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();
		
		
		this.mTextName = (TextView)this.findViewById(R.id.name);
		this.mTextAddress = (TextView)this.findViewById(R.id.address);
		this.mTextTel = (TextView)this.findViewById(R.id.call);
		
		this.mTextName.setText(this.getIntent().getStringExtra(EXTRA_NAME));
		
	 this.address = this.getIntent().getStringExtra(EXTRA_ADRESS);
		this.tel = this.getIntent().getStringExtra(EXTRA_TEL);
		
		// With no address the whole address row is hidden rather than shown blank.
		if(StringUtil.isEmpty(this.address)){
			findViewById(R.id.linear_addr).setVisibility(View.GONE);
			this.address = "";
		}else{
			this.mTextAddress.setText(this.address);
		}
		
		// The phone line gets its highlight colour and a dial action only when a number is
		// present; otherwise it keeps the plain colour and does nothing on tap.
		if(!StringUtil.isEmpty(this.tel)){
			this.mTextTel.setTextColor(this.getResources().getColor(R.color.subcontent_txt_color));
			this.mTextTel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CallUtil.call(PreferenceMapActivty.this.tel, PreferenceMapActivty.this);
				}
			});
		}else{
			this.mTextTel.setTextColor(this.getResources().getColor(R.color.tabbar_txt));
		}
		
		String point = this.getIntent().getStringExtra(EXTRA_MAP);
		
        // For example "29.65-91.13" gives LatLng(29.65, 91.13); a null or empty extra, or one
        // without exactly two parts, gives null and the map is left untouched.
        LatLng l = parseStringtoLatlng(point);
		
		if(l != null){
			this.mCurrentLatlng = l;
			this.gotoLatLng(this.mCurrentLatlng);
			
			// Overlays are cleared first so the single destination marker is the only one shown;
			// it sits at zIndex 9 and cannot be dragged.
			mBaiduMap.clear();
			OverlayOptions ooA = new MarkerOptions().position(this.mCurrentLatlng)
					.icon(bdA).zIndex(9).draggable(false);
			
			mBaiduMap.addOverlay(ooA);
		}
		
		
		findViewById(R.id.icon_detail).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.getto).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onGettoClick(v);
			}
		});
	}
	
	private void gotoLatLng(LatLng latLng){
		if(latLng != null){
			
			// Zoom is applied before the centre, so the camera ends at level 14 over the given
			// point; a null point changes nothing.
			MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
	        mBaiduMap.setMapStatus(msu);
			MapStatusUpdate status = MapStatusUpdateFactory.newLatLng(latLng);
			mBaiduMap.setMapStatus(status);
		}
	}
	
	/**
	 * Splits on "-" and accepts exactly two parts, latitude first and longitude second; any other
	 * part count returns null.
	 */
	private LatLng parseStringtoLatlng(String extra_data){
		if (!TextUtils.isEmpty(extra_data)) {
			// 格式：lat-lon
            String[] latLng_str = extra_data.split("-");
			if(latLng_str.length == 2){
				Double lat = Double.parseDouble(latLng_str[0]);
				Double lon = Double.parseDouble(latLng_str[1]);
				if(lat != null && lon != null){
					return new LatLng(lat,lon);
				}
			}
        }

		return null;
	}
	
	  /**
	   * Only success is recorded, in mIsEngineInitSuccess; start and failure are just logged.
	   */
	  private BNaviEngineManager.NaviEngineInitListener mNaviEngineInitListener = new BNaviEngineManager.NaviEngineInitListener() {
	        public void engineInitSuccess() {
	            //导航初始化是异步的，以这个标志来记录引擎是否初始化成功
	           mIsEngineInitSuccess = true;
	            Log.e("WLH", "导航初始化成功");
	        }

	        public void engineInitStart() {
	            Log.e("WLH", "导航初始化开始");
	        }

	        public void engineInitFail() {
	            Log.e("WLH", "导航初始化失败");
	        }
	    };
		    
	   /**
	    * Status 0 means the key check passed; either result is only logged, so nothing here stops
	    * navigation.
	    */
	   private LBSAuthManagerListener mKeyVerifyListener = new LBSAuthManagerListener() {
	        @Override
	        public void onAuthResult(int status, String msg) {
	            String str = null;
	            if (0 == status) {
	                str = "key校验成功!";
	            } else {
	                str = "key校验失败, " + msg;
	            }
	            Log.e("WLH","str:"+str);
	        }
	    };
	    
	    /**
	     * Returns the external storage root path, or null when the media state is anything other
	     * than mounted.
	     */
	    private String getSdcardDir() {
	        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
	            return Environment.getExternalStorageDirectory().toString();
	        }
	        return null;
	    }
	    
	public void onBtnDetailClick(View v) {
		finish();
	}
	private boolean mIsEngineInitSuccess = false;
	/**
	 * Checks the app's current location first and the destination second, showing a different
	 * toast for each one that is missing.
	 */
	public void onGettoClick(View v){
		if(QsApplication.app().getLocation() != null){
			if(this.mCurrentLatlng != null){
				launchNavigator();
			}else{
				Toast.makeText(this, "位置信息有误，不能进行导航", Toast.LENGTH_LONG).show();
			}
		}else{
			Toast.makeText(this, "定位失败，请尝试重新定位", Toast.LENGTH_LONG).show();
		}
	}
	
	private void launchNavigator() {
		//设置起终点信息
		BNaviPoint startPoint = new BNaviPoint(QsApplication.app().getLocation().longitude,QsApplication.app().getLocation().latitude,QsApplication.app().getLocationStr() , BNaviPoint.CoordinateType.BD09LL);
		BNaviPoint endPoint = new BNaviPoint(this.mCurrentLatlng.longitude,this.mCurrentLatlng.latitude,address,BNaviPoint.CoordinateType.BD09LL);
		BaiduNaviManager.getInstance().launchNavigator(this, startPoint, endPoint, 2,true, 1, new BaiduNaviManager.OnStartNavigationListener() {
			
			@Override
			public void onJumpToNavigator(Bundle configParams) {
				Log.e("WLH","算路成功 configParams:"+configParams);
				Intent intent = new Intent();
				intent.setClass(PreferenceMapActivty.this, BNavigatorActivity.class);
				intent.putExtras(configParams);
				PreferenceMapActivty.this.startActivity(intent);
				
			}
			
			@Override
			public void onJumpToDownloader() {
				
			}
		});
	}
	@Override
	protected void initializeTopBar(TopBar topbar) {
		topbar.setTitleText("优惠地图");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The MapView must receive the activity's pause, resume and destroy calls to manage its
		// rendering.
		mMapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onDestroy() {
		// The map view is torn down before the superclass teardown, and the marker bitmap is
		// recycled last, when nothing can draw it any more.
		mMapView.onDestroy();
		super.onDestroy();
		bdA.recycle();
	}
}
