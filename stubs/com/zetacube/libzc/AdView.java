// Plain stand-in for the AdCube ad SDK, so the app's Ad rotation runs. No ad is fetched.
package com.zetacube.libzc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Shows the provider's name. loadAd and startAd report a received ad, with a url built from the
 * id, when an id was given and an error otherwise.
 */
public class AdView extends TextView {
	public interface OnAdViewListener {
		void receiveAd(String url);

		void receiveAdError(int errorCode, String description, String failingUrl);
	}

	private Handler mHandler = new Handler(Looper.getMainLooper());
	private String mId;
	private OnAdViewListener mListener;
	private boolean mDestroyed;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setText("AdCube 광고");
		setGravity(Gravity.CENTER);
		setTextColor(0xFF333333);
		setBackgroundColor(0xFFF0F0F0);
	}

	public void setOnAdViewListener(OnAdViewListener listener) {
		mListener = listener;
	}

	public void loadAd(String id, String extra, boolean test) {
		mId = id;
		request();
	}

	public void startAd() {
		request();
	}

	public void stopAd() {
		mHandler.removeCallbacksAndMessages(null);
	}

	public void destroy() {
		mDestroyed = true;
		mHandler.removeCallbacksAndMessages(null);
	}

	private void request() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mDestroyed || mListener == null) {
					return;
				}
				if (!TextUtils.isEmpty(mId)) {
					mListener.receiveAd("http://ad.example/" + mId);
				} else {
					mListener.receiveAdError(-1, "No ad id", null);
				}
			}
		});
	}
}
