/*
 * A no-op IDataAsynCallback whose two-argument onDataLoad drops the changed flag and calls
 * onDataLoad(String), so subclasses override whichever form they need.
 */
package com.calbedor.wcm.callback;

/**
 * IDataAsynCallback 的默认实现：按需覆盖 onDataLoad(String) 或 onDataLoad(String, boolean)，
 * 后者默认转给前者。
 */
public abstract class BaseDataAsynCallback implements IDataAsynCallback {

	@Override
	public void onDataChanged() {
	}

	@Override
	public void onDataLoad(String result, boolean bIsChanged) {
		onDataLoad(result);
	}

	public void onDataLoad(String result) {
	}

	@Override
	public void onError(String desc) {
	}
}
