// Plain stand-in for the Cauly ad SDK, so the app's Ad rotation runs. No ad is fetched.
package com.cauly.android.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Shows the provider's name. Setting the listener requests an ad, which is received when
 * AdInfo.initData was given an app code and fails otherwise.
 */
public class AdView extends TextView {
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private AdListener mListener;
	private boolean mChargeable;

	public AdView(Context context) {
		super(context);

		setText("Cauly 광고");
		setGravity(Gravity.CENTER);
		setTextColor(0xFF333333);
		setBackgroundColor(0xFFF0F0F0);
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
		final String appCode = AdInfo.sAppCode;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener == null) {
					return;
				}
				mChargeable = !TextUtils.isEmpty(appCode);
				if (mChargeable) {
					mListener.onReceiveAd();
				} else {
					mListener.onFailedToReceiveAd(false);
				}
			}
		});
	}

	public boolean isChargeableAd() {
		return mChargeable;
	}

	/**
	 * There is no destroy, so a removed view stops reporting.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mListener = null;
	}
}
