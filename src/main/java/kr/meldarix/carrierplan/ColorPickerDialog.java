/*
 * Dialog that shows a ColorPickerView, centered in a padded FrameLayout and starting at the given
 * color. A pick is forwarded to the caller's listener, if one was given, and then the dialog
 * dismisses itself.
 */
package kr.meldarix.carrierplan;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;

import kr.meldarix.carrierplan.ColorPickerView.OnColorChangedListener;

public class ColorPickerDialog extends Dialog {
	private CharSequence mTitle;
	private OnColorChangedListener mListener;
	private int mInitialColor;

	public ColorPickerDialog(Context context, OnColorChangedListener listener, CharSequence title, int initialColor) {
		super(context);

		mListener = listener;
		mTitle = title;
		mInitialColor = initialColor;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The wrapper closes the dialog after any pick, even when the caller passed a null
		// listener.
		OnColorChangedListener listener = new OnColorChangedListener() {
			@Override
			public void changed(int color) {
				if (mListener != null) {
					mListener.changed(color);
				}
				dismiss();
			}
		};

		setTitle(mTitle);
		ColorPickerView picker = new ColorPickerView(getContext(), listener, mInitialColor);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;

		FrameLayout layout = new FrameLayout(getContext());
		// setPadding takes raw pixels, so this margin is not scaled by screen density.
		layout.setPadding(10, 10, 10, 10);
		layout.addView(picker, params);

		setContentView(layout);
	}
}
