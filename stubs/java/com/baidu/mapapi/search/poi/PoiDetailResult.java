/*
 * Stand-in for the Baidu Map SDK's PoiDetailResult: the answer to a place-detail search. The app
 * asks for none, so the stand-in never makes one.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
	private PoiDetailResult() {
		super(ERRORNO.RESULT_NOT_FOUND);
	}
}
