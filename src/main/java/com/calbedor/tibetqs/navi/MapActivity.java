/*
 * Shows a single place on a map and can start turn-by-turn navigation to it. The place comes from
 * intent extras: a "lat,lng" point, a name, an address and a telephone number. When the point
 * parses, a marker and info window are placed on it; otherwise the address is sent as a city POI
 * search, and onGetPoiResult draws the results and takes the first one as the destination.
 * mCurrentLatlng holds that destination and is what onGettoClick hands to the navigator, with the
 * app's last known location as the start; the navigation engine is initialised in onCreate before
 * any of this.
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
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.PoiOverlay;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.navisdk.BNaviEngineManager;
import com.baidu.navisdk.BNaviPoint;
import com.baidu.navisdk.BaiduNaviManager;
import com.calbedor.app.TRSFragmentActivity;
import com.calbedor.tibetqs.QsApplication;
import com.calbedor.tibetqs.R;
import com.calbedor.util.CallUtil;
import com.calbedor.util.StringUtil;
import com.calbedor.view.TopBar;

/**地图点击*/
public class MapActivity extends TRSFragmentActivity implements OnGetPoiSearchResultListener{
	/**
	 * Intent extra keys; EXTRA_POINT is read as two comma-separated decimal numbers, latitude
	 * first.
	 */
	public static final String EXTRA_POINT = "point";
	public static final String EXTRA_NAME = "name";
	public static final String EXTRA_ADRESS = "address";
	public static final String EXTRA_TEL = "tel";
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private View mLoadingView;
	private TextView mTextName,mTextloading,mTextAddress, mTextTel;
	private String tel;
	 private String mdefaultAddr = "示例市示例区示例路1号";
	/**
	 * Falls back to mdefaultAddr when the extra is empty, and is then also the POI search keyword
	 * and the destination name.
	 */
	private String address = mdefaultAddr;
	private LatLng mDefaltLatlng = new LatLng(29.661235, 91.124882);
	/**
	 * Navigation destination: replaced by the parsed point or by the first search hit, and set to
	 * null when the search fails, a state onGettoClick refuses.
	 */
	private LatLng mCurrentLatlng = mDefaltLatlng;
	private PoiSearch mPoiSearch = null;
	/**
	 * Marker icon for the parsed point, recycled in onDestroy.
	 */
	BitmapDescriptor bdA = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_click);
	private boolean mIsEngineInitSuccess = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		// Engine initialisation reports through mNaviEngineInitListener and the key check through
		// mKeyVerifyListener; the directory passed is null when external storage is not mounted.
		BaiduNaviManager.getInstance().initEngine(this, getSdcardDir(),
				mNaviEngineInitListener, mKeyVerifyListener);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();
		mLoadingView = findViewById(R.id.loading_view);
		mTextloading=(TextView) findViewById(R.id.text);
		mTextName = (TextView) findViewById(R.id.name);
		mTextAddress = (TextView) findViewById(R.id.address);
		mTextTel = (TextView) findViewById(R.id.call);
		mTextName.setText(getIntent().getStringExtra(EXTRA_NAME));
		address = getIntent().getStringExtra(EXTRA_ADRESS);
		tel = getIntent().getStringExtra(EXTRA_TEL);
		// A missing or empty address extra is replaced, so the popup text and the search keyword
		// are never empty.
		if(TextUtils.isEmpty(address)){
			address=mdefaultAddr;
		}
		// The call label is coloured by whether a number was supplied; the click handler is
		// attached either way.
		if(!StringUtil.isEmpty(tel)){
			mTextTel.setTextColor(getResources().getColor(R.color.subcontent_txt_color));
		}else{
			mTextTel.setTextColor(getResources().getColor(R.color.tabbar_txt));
		}
		mTextTel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CallUtil.call(tel, MapActivity.this);
			}
		});
		mTextAddress.setText(address);
		
		String point = getIntent().getStringExtra(EXTRA_POINT);
		// A null result means no usable point, which sends the activity down the search path
		// instead.
		LatLng l = parseStringtoLatlng(point);
		if (l != null) {
			mCurrentLatlng = l;
			gotoLatLng(mCurrentLatlng);
			// clear removes earlier overlays before the single marker is added; the popup is shown
			// at once and again whenever that same marker is tapped.
			mBaiduMap.clear();
			OverlayOptions ooA = new MarkerOptions().position(mCurrentLatlng)
					.icon(bdA).zIndex(9).draggable(false);
			final Marker mMarkerA = (Marker) (mBaiduMap.addOverlay(ooA));
			
			final PoiInfo info = new PoiInfo();
			info.location=mCurrentLatlng;
			info.name=address;
			showPopup(info);
			mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
				public boolean onMarkerClick(Marker marker) {
					// Identity check against the marker added above; taps on any other marker are
					// consumed with no effect.
					if (marker == mMarkerA) {
						showPopup(info);
					}
					return true;
				}
			});
		} else {
			search();
		}
		// Tapping empty map closes the info window; returning false from onMapPoiClick leaves taps
		// on map POIs to default handling.
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

			@Override
			public void onMapClick(LatLng latLng) {
				mBaiduMap.hideInfoWindow();
			}

			@Override
			public boolean onMapPoiClick(MapPoi mapPoi) {
				return false;
			}
		});
		findViewById(R.id.icon_detail).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private String getSdcardDir() {
		if (Environment.getExternalStorageState().equalsIgnoreCase(
				Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}

	/**
	 * Zoom is set to 14 first and the centre second, as two separate status updates, so the point
	 * ends up centred at that zoom.
	 */
	private void gotoLatLng(LatLng latLng) {
		if (latLng != null) {
			float zoom = 14.0f;
			MapStatusUpdate msu = MapStatusUpdateFactory
					.zoomTo(zoom);
			mBaiduMap.setMapStatus(msu);
			MapStatusUpdate status = MapStatusUpdateFactory
					.newLatLng(latLng);
			mBaiduMap.setMapStatus(status);
		}
	}

	/**
	 * Example: "29.5,91.1" gives LatLng(29.5, 91.1); an empty string, or one without exactly one
	 * comma, gives null. A part that is not a number makes parseDouble throw NumberFormatException
	 * instead of returning null.
	 */
	private LatLng parseStringtoLatlng(String extra_data) {
		if (!TextUtils.isEmpty(extra_data)) {
			String[] latLng_str = extra_data.split(",");
			if (latLng_str.length == 2) {
				Double lat = Double.parseDouble(latLng_str[0]);
				Double lon = Double.parseDouble(latLng_str[1]);
				if (lat != null && lon != null) {
					return new LatLng(lat, lon);
				}
			}
		}
		return null;
	}
	

	/**返回*/
	public void onBtnDetailClick(View v){
		finish();
	}
	

	/**去导航*/
	public void onGettoClick(View v){
		// The start location is checked before the destination, so when both are missing only the
		// location message appears.
		if(QsApplication.app().getLocation()==null){
			Toast.makeText(this, "定位失败，请尝试重新定位", Toast.LENGTH_LONG).show();
		}else if(mCurrentLatlng==null){
			Toast.makeText(this, "位置信息有误，不能进行导航", Toast.LENGTH_LONG).show();
		}else{
			launchNavigator();
		}
	}
	/**
	 * The search object is created only here, which is why onDestroy checks mPoiSearch for null;
	 * the loading view stays visible until onGetPoiResult hides it.
	 */
	private void search() {
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);
		mLoadingView.setVisibility(View.VISIBLE);
		// Searches within the fixed city name for the address text, asking for at most 10 results
		// per page.
		mPoiSearch.searchInCity((new PoiCitySearchOption()).city("西藏")
				.keyword(address).pageCapacity(10));
	}

	private void launchNavigator() {
		// Start is the app's stored location with its description, end is mCurrentLatlng named by
		// the address; both points are given as BD09LL coordinates.
		BNaviPoint startPoint = new BNaviPoint(QsApplication.app().getLocation().longitude,
				QsApplication.app().getLocation().latitude,QsApplication.app().getLocationStr(),
				BNaviPoint.CoordinateType.BD09LL);
		BNaviPoint endPoint = new BNaviPoint(mCurrentLatlng.longitude,
				mCurrentLatlng.latitude,address,
				BNaviPoint.CoordinateType.BD09LL);
		BaiduNaviManager.getInstance().launchNavigator(this, startPoint,
				endPoint, 2,true,1,new BaiduNaviManager.OnStartNavigationListener() {

					@Override
					public void onJumpToNavigator(Bundle configParams) {
						Log.e("WLH","算路成功 configParams:"+configParams);
						Intent intent = new Intent(MapActivity.this,
								BNavigatorActivity.class);
						intent.putExtras(configParams);
						startActivity(intent);
					}

					@Override
					public void onJumpToDownloader() {

					}
				});
	}

	@Override
	protected void initializeTopBar(TopBar topbar) {
		topbar.setTitleText("活动地点");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onDestroy() {
		try {
			mMapView.onDestroy();
			mMapView = null;
			if (mPoiSearch != null) {
				mPoiSearch.destroy();
			}
			super.onDestroy();
			bdA.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		mLoadingView.setVisibility(View.GONE);
		// A null result or any error code counts as no result: a toast is shown and the
		// destination is cleared.
		if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
			mBaiduMap.clear();
			// The overlay becomes the marker click listener, replacing any listener set earlier,
			// so marker taps reach PoiShareOverlay.onPoiClick.
			PoiShareOverlay poiOverlay = new PoiShareOverlay(mBaiduMap);
			mBaiduMap.setOnMarkerClickListener(poiOverlay);
			poiOverlay.setData(result);
			poiOverlay.addToMap();
			poiOverlay.zoomToSpan();
			// This zoom and centring overrides the span just fitted, leaving the view at zoom 14
			// on the first POI, which also becomes the navigation destination.
			float zoom = 14.0f;
			MapStatusUpdate msu = MapStatusUpdateFactory
					.zoomTo(zoom);
			mBaiduMap.setMapStatus(msu);
			MapStatusUpdate status = MapStatusUpdateFactory
					.newLatLng(result.getAllPoi().get(0).location);
			mBaiduMap.setMapStatus(status);
			mCurrentLatlng = result.getAllPoi().get(0).location;
		} else {
			Toast.makeText(MapActivity.this, "抱歉，未找到结果", Toast.LENGTH_LONG)
					.show();
			mCurrentLatlng = null;
		}
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
	}

	/**
	 * Maps a tapped POI marker back to its entry in the current result by index and shows that
	 * entry's popup.
	 */
	private class PoiShareOverlay extends PoiOverlay {

		public PoiShareOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public boolean onPoiClick(int index) {
			PoiResult result = getPoiResult();
			PoiInfo info = result.getAllPoi().get(index);
			showPopup(info);
			return true;
		}
	}

	/**
	 * Only the name is shown; the address line of the popup layout is hidden, and the window sits
	 * on the point with no vertical offset.
	 */
	private void showPopup(PoiInfo info) {
		View popupView = View.inflate(MapActivity.this, R.layout.popup_map,
				null);
		TextView popupName = (TextView) popupView.findViewById(R.id.name);
		popupName.setText(info.name);
		TextView popupAddress = (TextView) popupView.findViewById(R.id.address);
		popupAddress.setVisibility(View.GONE);

		InfoWindow window = new InfoWindow(popupView, info.location, 0);
		mBaiduMap.showInfoWindow(window);
	}

	/**
	 * Records engine readiness in mIsEngineInitSuccess and logs each stage.
	 */
	private BNaviEngineManager.NaviEngineInitListener mNaviEngineInitListener = new BNaviEngineManager.NaviEngineInitListener() {
		public void engineInitSuccess() {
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
	 * Status 0 is treated as a successful key check; either outcome is only logged.
	 */
	private LBSAuthManagerListener mKeyVerifyListener = new LBSAuthManagerListener() {
		public void onAuthResult(int status, String msg) {
			String str = null;
			if (0 == status) {
				str = "key校验成功!";
			} else {
				str = "key校验失败, " + msg;
			}
			Log.e("WLH", "str:" + str);
		}
	};
}
