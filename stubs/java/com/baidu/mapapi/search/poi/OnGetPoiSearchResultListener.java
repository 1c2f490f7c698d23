/*
 * Stand-in for the Baidu Map SDK's OnGetPoiSearchResultListener: receives the answers of PoiSearch.
 */
package com.baidu.mapapi.search.poi;

public interface OnGetPoiSearchResultListener {
	void onGetPoiResult(PoiResult result);

	void onGetPoiDetailResult(PoiDetailResult result);
}
