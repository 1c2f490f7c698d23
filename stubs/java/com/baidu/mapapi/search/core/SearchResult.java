/*
 * Stand-in for the Baidu Map SDK's SearchResult: the base of search answers, with the error code
 * the app compares with ERRORNO.NO_ERROR.
 */
package com.baidu.mapapi.search.core;

public class SearchResult {

	/**
	 * Only two error codes; the real SDK's enum has more, such as NETWORK_ERROR, which this stub
	 * never reports.
	 */
	public enum ERRORNO {
		NO_ERROR,
		RESULT_NOT_FOUND
	}

	public ERRORNO error;

	protected SearchResult(ERRORNO error) {
		this.error = error;
	}
}
