/*
 * Shows a route's start and end as text, each built by getPoint from the name, longitude and
 * latitude in the launching intent's extras.
 */
package com.calbedor.tibetqs.navi;

import android.os.Bundle;
import android.widget.TextView;

import com.calbedor.app.TRSFragmentActivity;
import com.calbedor.tibetqs.R;
import com.calbedor.view.TopBar;

/**
 * 导航页：显示导航引擎算好的路线（起点、终点）。
 * 引擎把路线参数放在 extras 中：start_lon, start_lat, start_name, end_lon, end_lat, end_name。
 */
public class BNavigatorActivity extends TRSFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bnavigator);
		// The intent must carry extras, since getPoint reads them without a null check.
		Bundle params = getIntent().getExtras();
		((TextView) findViewById(R.id.navi_start)).setText(getPoint(params, "start"));
		((TextView) findViewById(R.id.navi_end)).setText(getPoint(params, "end"));
	}

	/**
	 * 如 "我的位置（91.1,29.6）"
	 */
	private String getPoint(Bundle params, String prefix) {
		// A missing name becomes empty, and a missing coordinate reads as 0.0 from the Bundle.
		String name = params.getString(prefix + "_name");
		return (name == null ? "" : name) + "（" + params.getDouble(prefix + "_lon") + ","
				+ params.getDouble(prefix + "_lat") + "）";
	}

	@Override
	protected void initializeTopBar(TopBar topbar) {
		topbar.setTitleText("导航");
	}
}
