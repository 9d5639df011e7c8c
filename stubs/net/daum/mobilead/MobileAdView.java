// Plain stand-in for the Daum ad SDK, so the app's Ad rotation runs. No ad is fetched.
package net.daum.mobilead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Shows the provider's name. resume requests an ad, which is received when AdConfig has a client
 * id and fails otherwise.
 */
public class MobileAdView extends TextView {
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private AdHttpListener mListener;
	private boolean mDestroyed;

	public MobileAdView(Context context) {
		this(context, null);
	}

	public MobileAdView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setText("Daum 광고");
		setGravity(Gravity.CENTER);
		setTextColor(0xFF333333);
		setBackgroundColor(0xFFF0F0F0);
	}

	public void setAdListener(AdHttpListener listener) {
		mListener = listener;
	}

	public void resume() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mDestroyed || mListener == null) {
					return;
				}
				if (!TextUtils.isEmpty(AdConfig.getClientId())) {
					mListener.didDownloadAd_AdListener();
				} else {
					mListener.failedDownloadAd_AdListener(-1, "No client id");
				}
			}
		});
	}

	public void pause() {
		mHandler.removeCallbacksAndMessages(null);
	}

	public void destroy() {
		mDestroyed = true;
		mHandler.removeCallbacksAndMessages(null);
	}
}
