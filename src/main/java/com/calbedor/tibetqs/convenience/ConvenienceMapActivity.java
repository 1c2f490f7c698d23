/*
 * Shows a page of convenience items as numbered markers on a Baidu map, with a ViewPager of item
 * cards, and starts Baidu turn-by-turn navigation to the selected item. onCreate starts the
 * navigation engine asynchronously, reads the item list and selected index from the Intent, places
 * markers in tracingPoint and then builds the pager in initView. Markers, icons and coordinates
 * share one slot index per item, so a marker click, a page swipe and the initial index all select
 * through the same position. mCurrentLatlng holds the target that launchNavigator routes to, and
 * mIsEngineInitSuccess blocks navigation until the engine reports ready.
 */
package com.calbedor.tibetqs.convenience;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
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
import com.calbedor.tibetqs.convenience.adapter.MapPageAdapter;
import com.calbedor.tibetqs.convenience.entity.CommonConvenienceEntity;
import com.calbedor.tibetqs.navi.BNavigatorActivity;
import com.calbedor.util.StringUtil;
import com.calbedor.view.TopBar;

import java.util.ArrayList;

/**
 * 地图展示
 */

public class ConvenienceMapActivity extends TRSFragmentActivity implements
		OnGetPoiSearchResultListener {

	/**
	 * Intent extra keys. Callers pass the page holding the clicked item as EXTRA_ITEM and the
	 * item's position in that page as EXTRA_INDEX.
	 */
	public final static String EXTRA_POINT = "point";
	/**
	 * Optional end-point name; when absent or empty, onCreate falls back to mdefaultAddr.
	 */
	public final static String EXTRA_ADRESS = "address";
	public final static String EXTRA_INDEX = "index";
	public final static String EXTRA_ITEM = "items";

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private Resources res;

	/**
	 * Position of the selected item; it picks the enlarged marker, the first pager page and the
	 * first navigation target.
	 */
	private int index = 0;

	private String mdefaultAddr = "示例市示例区示例路1号";

	/**
	 * Name shown for the navigation end point; onNavi replaces it with the navigated item's
	 * address when that is non-empty.
	 */
	private String address = mdefaultAddr;

	private LatLng mDefaltLatlng = new LatLng(29.661235, 91.124882);

	/**
	 * Navigation target. It is taken from the selected item's coordinate and becomes null when
	 * that item has no parsable point, which onNavi reports instead of navigating.
	 */
	private LatLng mCurrentLatlng = mDefaltLatlng;

	private PoiSearch mPoiSearch = null;// 搜索模块
	/**
	 * The normal icons, focused icons, markers and coordinates all use the item's position as
	 * their index, so ten slots cover ten items.
	 */
	private BitmapDescriptor[] bitmapDescriptors = new BitmapDescriptor[10];
	private BitmapDescriptor[] bitmapDescriptorsBig = new BitmapDescriptor[10];
	private Marker[] mMarkers = new Marker[10];

	/**
	 * 各条目对应的坐标，下标与标记图标一致
	 */
	private LatLng[] latLngs = new LatLng[10];

	private ArrayList<CommonConvenienceEntity> pageData = new ArrayList<CommonConvenienceEntity>();

	private ViewPager pager;

	private MapPageAdapter pageAdapter;

	/*******
	 * 百度导航
	 ******/
	private boolean mIsEngineInitSuccess = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_convenience_map);
		// Engine init runs asynchronously and reports through the two listener fields. They are
		// field initializers, so they already exist when onCreate runs. The directory argument is
		// null when external storage is not mounted.
		BaiduNaviManager.getInstance().initEngine(this, getSdcardDir(),
				mNaviEngineInitListener, mKeyVerifyListener);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();
		res = getResources();

		Intent intent = getIntent();
		index = intent.getIntExtra(EXTRA_INDEX, 0);
		// Unchecked cast of the page list. tracingPoint calls its size(), so this extra must be
		// present.
		pageData = (ArrayList<CommonConvenienceEntity>) intent
				.getSerializableExtra(EXTRA_ITEM);
		address = intent.getStringExtra(EXTRA_ADRESS);
		if (TextUtils.isEmpty(address)) {
			address = mdefaultAddr;
		}
		// tracingPoint centers the map on the selected item and sets the first navigation target,
		// so initView only has to show the matching card.
		tracingPoint();
		initView();
	}

	/**
	 * Returns the external storage root when it is mounted, otherwise null.
	 */
	private String getSdcardDir() {
		if (Environment.getExternalStorageState().equalsIgnoreCase(
				Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}

	/**
	 * For item i this loads drawables icon_mark{i} and icon_focus_mark{i}, for example icon_mark2
	 * for the third item. A marker is added only when the item's point parses; otherwise latLngs
	 * and mMarkers stay null in that slot.
	 */
	private void tracingPoint() {
		Log.e("WLH", "pageData size:" + pageData.size() + "  tracingPoint--");
		for (int i = 0; i < pageData.size(); i++) {
			int id = res.getIdentifier("icon_mark" + i, "drawable",
					getPackageName());
			bitmapDescriptors[i] = BitmapDescriptorFactory.fromResource(id);

			id = res.getIdentifier("icon_focus_mark" + i, "drawable",
					getPackageName());
			bitmapDescriptorsBig[i] = BitmapDescriptorFactory.fromResource(id);
			CommonConvenienceEntity item = pageData.get(i);

			if (!StringUtil.isEmpty(item.getPoint())) {
				LatLng latLng = parseStringtoLatlng(item.getPoint());
				latLngs[i] = latLng;
				if (null != latLng) {
					// 常规图标
					OverlayOptions oplocation = new MarkerOptions()
							.position(latLng).icon(bitmapDescriptors[i])
							.zIndex(9).draggable(false);
					Log.e("WLH", "i:" + i + "  addOverlay--");
					// Only the selected item gets the focused icon, and the map is centered on it.
					if (i == index) {// 大图标
						gotoLatLng(latLng);
						oplocation = new MarkerOptions().position(latLng)
								.icon(bitmapDescriptorsBig[i]).zIndex(9)
								.draggable(false);
					}
					mMarkers[i] = (Marker) mBaiduMap.addOverlay(oplocation);
				}
			}
		}
		mBaiduMap
				.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

					@Override
					public boolean onMarkerClick(Marker marker) {
						// The clicked marker takes the focused icon and every other marker
						// reverts. When the page changes, pager.setCurrentItem fires
						// onPageSelected, which repeats the icon swap and updates mCurrentLatlng.
						for (int i = 0; i < mMarkers.length; i++) {
							if (mMarkers[i] != null) {
								if (mMarkers[i] == marker) {
									mMarkers[i]
											.setIcon(bitmapDescriptorsBig[i]);
									pager.setCurrentItem(i);
									gotoLatLng(latLngs[i]);
								} else {
									mMarkers[i].setIcon(bitmapDescriptors[i]);
								}
							}
						}
						// Returning true consumes the click.
						return true;
					}
				});

		// Null when the selected item has no coordinate.
		mCurrentLatlng = latLngs[index];
	}

	private void initView() {
		pager = (ViewPager) findViewById(R.id.pager);
		pageAdapter = new MapPageAdapter(this, pageData);
		pageAdapter.setNaviListener(new MapPageAdapter.onNaviListener() {

			@Override
			public void onNavi(CommonConvenienceEntity data) {
				// Navigation needs the device location, a target coordinate and a started engine.
				if (QsApplication.app().getLocation() == null) {
					Toast.makeText(ConvenienceMapActivity.this, "定位失败，请尝试重新定位", Toast.LENGTH_LONG)
							.show();
				} else if (mCurrentLatlng == null) {
					Toast.makeText(ConvenienceMapActivity.this, "位置信息有误，不能进行导航",
							Toast.LENGTH_LONG).show();
				} else if (!mIsEngineInitSuccess) {
					Toast.makeText(ConvenienceMapActivity.this, "导航未就绪，请稍后再试",
							Toast.LENGTH_LONG).show();
				} else {
					// 终点名称为所导航条目的地址
					if (!StringUtil.isEmpty(data.getAddress())) {
						address = data.getAddress();
					}
					launchNavigator();
				}
			}

			@Override
			public void onDetail(CommonConvenienceEntity item) {
				Intent intent = new Intent(ConvenienceMapActivity.this,
						ConvenienceDetailActivity.class);
				intent.putExtra("listitem", item);
				// The category and tabname extras are passed on from this activity's own Intent to
				// the detail screen.
				intent.putExtra("category", getIntent().getStringExtra(
						"category"));
				intent.putExtra("tabname", getIntent().getStringExtra("tabname"));
				startActivity(intent);
			}
		});
		pager.setAdapter(pageAdapter);
		// The page-change listener is attached after this call, so the first selection does not
		// run onPageSelected; tracingPoint has already focused that marker.
		pager.setCurrentItem(index);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// A page without a coordinate only shows a toast, leaving the map, the markers and
				// mCurrentLatlng unchanged.
				if (latLngs[position] == null) {
					Toast.makeText(ConvenienceMapActivity.this, "没有地图数据",
							Toast.LENGTH_SHORT).show();
				} else {
					mCurrentLatlng = latLngs[position];
					gotoLatLng(latLngs[position]);
					for (int i = 0; i < mMarkers.length; i++) {
						if (mMarkers[i] != null) {
							if (mMarkers[i] != null) {
								if (i == position) {
									mMarkers[i]
											.setIcon(bitmapDescriptorsBig[i]);
								} else {
									mMarkers[i].setIcon(bitmapDescriptors[i]);
								}
							}
						}
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

	}

	/**
	 * Called only from onNavi after it has checked the location, the target and the engine, so
	 * getLocation() and mCurrentLatlng are non-null here.
	 */
	private void launchNavigator() {
		// Both ends are passed as BD09LL coordinates (degrees), as the location and the map give them.
		BNaviPoint startPoint = new BNaviPoint(QsApplication.app()
				.getLocation().longitude, QsApplication.app().getLocation().latitude,
				QsApplication.app().getLocationStr(),
				BNaviPoint.CoordinateType.BD09LL);
		BNaviPoint endPoint = new BNaviPoint(mCurrentLatlng.longitude,
				mCurrentLatlng.latitude, address, BNaviPoint.CoordinateType.BD09LL);
		BaiduNaviManager.getInstance().launchNavigator(this, startPoint, endPoint, 2, true,
				1, new BaiduNaviManager.OnStartNavigationListener() { // 跳转监听
					@Override
					public void onJumpToNavigator(Bundle configParams) {
						Log.e("WLH", "算路成功 configParams:" + configParams);
						// When route planning succeeds, the navigator screen opens with the
						// engine's configuration bundle.
						Intent intent = new Intent(ConvenienceMapActivity.this,
								BNavigatorActivity.class);
						intent.putExtras(configParams);
						startActivity(intent);
					}

					@Override
					public void onJumpToDownloader() {
					}
				});
	}

	private BNaviEngineManager.NaviEngineInitListener mNaviEngineInitListener = new BNaviEngineManager.NaviEngineInitListener() {
		@Override
		public void engineInitSuccess() {
			// 导航初始化是异步的，以这个标志记录引擎是否初始化成功
			mIsEngineInitSuccess = true;
			Log.e("WLH", "导航初始化成功");
		}

		@Override
		public void engineInitStart() {
			Log.e("WLH", "导航初始化开始");
		}

		@Override
		public void engineInitFail() {
			// Failure is only logged, so mIsEngineInitSuccess stays false and onNavi keeps
			// refusing.
			Log.e("WLH", "导航初始化失败");
		}
	};
	private LBSAuthManagerListener mKeyVerifyListener = new LBSAuthManagerListener() {
		@Override
		public void onAuthResult(int status, String msg) {
			String str = null;
			// Status 0 means the key check passed; either result is only logged.
			if (0 == status) {
				str = "key校验成功!";
			} else {
				str = "key校验失败, " + msg;
			}
			Log.e("WLH", "str:" + str);
		}
	};

	// 坐标字符串格式为 "纬度-经度"
	private LatLng parseStringtoLatlng(String extra_data) {

		// Example: 29.66-91.12 splits into two parts, giving latitude 29.66 and longitude 91.12.
		// An empty string or any other part count returns null, and a non-numeric part makes
		// parseDouble throw NumberFormatException.
		if (!TextUtils.isEmpty(extra_data)) {
			String[] points = extra_data.split("-");
			if (points.length == 2) {
				Double latitude = Double.parseDouble(points[0]);
				Double longitude = Double.parseDouble(points[1]);
				if (latitude != null && longitude != null) {
					return new LatLng(latitude, longitude);
				}
			}
		}
		return null;
	}

	private void search() {
		// 创建 PoiSearch 实例
		mPoiSearch = PoiSearch.newInstance();

		// 设置 poi 检索监听者
		mPoiSearch.setOnGetPoiSearchResultListener(this);

		// 发起 poi 城市内检索请求
		PoiCitySearchOption poiCitySearchOption = new PoiCitySearchOption();
		poiCitySearchOption.city("西藏").keyword(address).pageCapacity(10);

		mPoiSearch.searchInCity(poiCitySearchOption);
	}

	private void gotoLatLng(LatLng latLng) {
		// A null coordinate is ignored; otherwise the map center moves and the zoom level is kept.
		if (latLng != null) {
			MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(latLng);
			mBaiduMap.setMapStatus(msu);
		}
	}

	@Override
	protected void initializeTopBar(TopBar topbar) {
		topbar.setTitleText("地图");
	}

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

	@Override
	public void onGetPoiResult(PoiResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(ConvenienceMapActivity.this, "抱歉，未找到结果", Toast.LENGTH_LONG)
					.show();
			mCurrentLatlng = null;
			return;
		} else {
			// 清除 Map 原有覆盖物
			mBaiduMap.clear();
			// 创建检索结果覆盖物并添加
			PoiShareOverlay overlay = new PoiShareOverlay(mBaiduMap);
			mBaiduMap.setOnMarkerClickListener(overlay);
			overlay.setData(result);
			overlay.addToMap();
			overlay.zoomToSpan();
			// 设置地图缩放级别
			MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
			mBaiduMap.setMapStatus(msu);
			MapStatusUpdate msu1 = MapStatusUpdateFactory.newLatLng(result
					.getAllPoi().get(0).location);
			mBaiduMap.setMapStatus(msu1);
			mCurrentLatlng = result.getAllPoi().get(0).location;
		}
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
	}

	private void showPopup(PoiInfo info) {
		View view = View.inflate(ConvenienceMapActivity.this,
				R.layout.popup_map, null);
		TextView name = (TextView) view.findViewById(R.id.name);
		name.setText(info.name);
		TextView address = (TextView) view.findViewById(R.id.address);
		address.setVisibility(View.GONE);
		InfoWindow window = new InfoWindow(view, info.location, 0);
		mBaiduMap.showInfoWindow(window);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The MapView has to follow the activity's pause and resume.
		mMapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onDestroy() {
		// Releases the map, the search instance if one was created, and every loaded icon.
		// Exceptions are caught so that super.onDestroy still runs.
		try {
			mMapView.onDestroy();
			mMapView = null;

			if (mPoiSearch != null) {
				mPoiSearch.destroy();
			}

			for (BitmapDescriptor bmt : bitmapDescriptors) {
				if (bmt != null) {
					bmt.recycle();
				}
			}
			for (BitmapDescriptor bmt : bitmapDescriptorsBig) {
				if (bmt != null) {
					bmt.recycle();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
