/*
 * Callbacks for RemoteDataService JSON loads.
 */
package com.calbedor.wcm.callback;

/**
 * 异步取数据的回调，都在主线程调用
 */
public interface IDataAsynCallback {

	/**
	 * 取到的数据与缓存不同
	 */
	void onDataChanged();

	/**
	 * @param result 取到的数据
	 * @param bIsChanged 与上次缓存的数据是否不同
	 */
	void onDataLoad(String result, boolean bIsChanged);

	/**
	 * RemoteDataService passes the requested URL as desc.
	 */
	void onError(String desc);
}
