/*
 * Stand-in for the Baidu Navi SDK's BNaviEngineManager: only its listener for the start-up of the
 * navigation engine.
 */
package com.baidu.navisdk;

public final class BNaviEngineManager {

	public interface NaviEngineInitListener {
		void engineInitSuccess();

		void engineInitStart();

		void engineInitFail();
	}

	private BNaviEngineManager() {
	}
}
