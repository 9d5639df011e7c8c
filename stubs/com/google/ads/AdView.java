// Plain stand-in for the AdMob ad SDK, so the app's Ad rotation runs. No ad is fetched.
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Shows the provider's name. loadAd reports a received ad when an ad unit id was given and
 * INVALID_REQUEST otherwise.
 */
public class AdView extends TextView implements Ad {
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private String mAdUnitId;
	private AdListener mListener;
	private boolean mDestroyed;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);

		mAdUnitId = adUnitId;
		setText("AdMob 광고");
		setGravity(Gravity.CENTER);
		setTextColor(0xFF333333);
		setBackgroundColor(0xFFF0F0F0);
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	public void loadAd(AdRequest request) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mDestroyed || mListener == null) {
					return;
				}
				if (!TextUtils.isEmpty(mAdUnitId)) {
					mListener.onReceiveAd(AdView.this);
				} else {
					mListener.onFailedToReceiveAd(AdView.this, AdRequest.ErrorCode.INVALID_REQUEST);
				}
			}
		});
	}

	public void destroy() {
		mDestroyed = true;
		mHandler.removeCallbacksAndMessages(null);
	}
}
