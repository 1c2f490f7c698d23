/*
 * Stand-in for the Baidu Map SDK's PoiCitySearchOption: what PoiSearch.searchInCity looks for
 * (city, keyword, most places per answer).
 */
package com.baidu.mapapi.search.poi;

/**
 * Unlike the real option, there is no page number: the search always gives the first matches.
 */
public class PoiCitySearchOption {
	String mCity;
	String mKeyword;
	int mPageCapacity = 10;

	public PoiCitySearchOption city(String city) {
		mCity = city;
		return this;
	}

	public PoiCitySearchOption keyword(String keyword) {
		mKeyword = keyword;
		return this;
	}

	public PoiCitySearchOption pageCapacity(int pageCapacity) {
		mPageCapacity = pageCapacity;
		return this;
	}
}
