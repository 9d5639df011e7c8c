/*
 * Base activity that links each screen to the shared Application and its Preferences and sets up a
 * window progress indicator by type. A sync type shows the indeterminate spinner while a sync
 * runs, a web type uses the determinate progress bar, and both are hidden on pause.
 */
package kr.meldarix.carrierplan;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

public abstract class BaseActivity extends FragmentActivity {
	public static final int TYPE_SYNC = 1;
	public static final int TYPE_WEB = 2;

	protected Application A;
	protected Preferences P;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		A = (Application) getApplication();
		P = A.P;

		// requestWindowFeature must run before content is set, so subclasses need to call
		// super.onCreate before setContentView.
		switch (getType()) {
			case TYPE_SYNC :
				requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
				break;

			case TYPE_WEB :
				requestWindowFeature(Window.FEATURE_PROGRESS);
				break;

			default :
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		switch (getType()) {
			case TYPE_SYNC :
				setProgressBarIndeterminateVisibility(A.isSync());
				break;

			default :
				break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		switch (getType()) {
			case TYPE_SYNC :
				setProgressBarIndeterminateVisibility(false);
				break;

			case TYPE_WEB :
				setProgressBarVisibility(false);
				break;

			default :
				break;
		}
	}

	/**
	 * Defaults to TYPE_SYNC; subclasses override it, and any other value requests no progress
	 * feature.
	 */
	protected int getType() {
		return TYPE_SYNC;
	}
}
