// Plain stand-in for the Daum ad SDK, so the app's Ad rotation runs. No ad is fetched.
package net.daum.mobilead;

public interface AdHttpListener {
	void didDownloadAd_AdListener();

	void failedDownloadAd_AdListener(int errorno, String errMsg);
}
