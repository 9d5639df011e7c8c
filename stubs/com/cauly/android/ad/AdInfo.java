// Plain stand-in for the Cauly ad SDK, so the app's Ad rotation runs. No ad is fetched.
package com.cauly.android.ad;

/**
 * Keeps the app code for the AdView created afterwards.
 */
public class AdInfo {
	static String sAppCode;

	public void initData(String appCode, String adType, String gender, String age, String gps, String effect, String allowCall, int reloadInterval, boolean dynamicReloadInterval) {
		sAppCode = appCode;
	}
}
