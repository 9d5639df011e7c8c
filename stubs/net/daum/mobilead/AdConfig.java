// Plain stand-in for the Daum ad SDK, so the app's Ad rotation runs. No ad is fetched.
package net.daum.mobilead;

public class AdConfig {
	private static String sClientId;

	public static void setClientId(String clientId) {
		sClientId = clientId;
	}

	static String getClientId() {
		return sClientId;
	}
}
