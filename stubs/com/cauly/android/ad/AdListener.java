// Plain stand-in for the Cauly ad SDK, so the app's Ad rotation runs. No ad is fetched.
package com.cauly.android.ad;

public interface AdListener {
	void onReceiveAd();

	void onFailedToReceiveAd(boolean isChargeableAd);

	void onCloseInterstitialAd();
}
