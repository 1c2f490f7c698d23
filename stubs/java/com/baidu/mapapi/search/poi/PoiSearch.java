/*
 * Stand-in for the Baidu Map SDK's PoiSearch: place search. Instead of Baidu's online database it
 * searches the stand-in's named places (com.baidu.standin.NamedPlaces): a place matches when its
 * address contains the city and its name or address contains the keyword, or the keyword contains
 * its name. The answer (at most pageCapacity places, or RESULT_NOT_FOUND when none matches) goes to
 * the listener on the main thread, like the real search's callback.
 */
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.standin.NamedPlaces;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener mListener;

	private PoiSearch() {
	}

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		mListener = listener;
	}

	/**
	 * The real searchInCity returns a boolean telling whether the request was sent; this one
	 * returns nothing and always posts an answer.
	 */
	public void searchInCity(PoiCitySearchOption option) {
		final List<PoiInfo> pois = new ArrayList<PoiInfo>();
		String keyword = option.mKeyword;
		if (!TextUtils.isEmpty(keyword)) {
			for (NamedPlaces.Place place : NamedPlaces.all()) {
				if (pois.size() >= option.mPageCapacity) {
					break;
				}
				boolean inCity = TextUtils.isEmpty(option.mCity) || place.address.contains(option.mCity);
				boolean matches = place.name.contains(keyword) || place.address.contains(keyword)
						|| keyword.contains(place.name);
				if (inCity && matches) {
					PoiInfo info = new PoiInfo();
					info.name = place.name;
					info.location = new LatLng(place.latitude, place.longitude);
					pois.add(info);
				}
			}
		}
		final PoiResult result = new PoiResult(pois.isEmpty() ? SearchResult.ERRORNO.RESULT_NOT_FOUND
				: SearchResult.ERRORNO.NO_ERROR, pois);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGetPoiResult(result);
				}
			}
		});
	}

	/** After destroy no answer is delivered any more. */
	public void destroy() {
		mListener = null;
		mHandler.removeCallbacksAndMessages(null);
	}
}
