// Plain stand-in for the AdMob ad SDK, so the app's Ad rotation runs. No ad is fetched.
package com.google.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
