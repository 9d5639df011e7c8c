package kr.meldarix.carrierplan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Fixed 240x200 dp picker: a grid of COL hues by ROW shades (a grey row on top, then from light to
 * dark), and below it a swatch of the initial color. Lifting the finger picks the color under it.
 */
public class ColorPickerView extends View {
	private static final int COL = 12;
	private static final int ROW = 8;
	private static final int WIDTH = 240;
	private static final int HEIGHT = 200;
	private static final int GRID = 160;

	public interface OnColorChangedListener {
		void changed(int color);
	}

	private OnColorChangedListener mListener;
	private int mInitialColor;
	private float mDensity;
	private Paint mPaint = new Paint();

	public ColorPickerView(Context context, OnColorChangedListener listener, int initialColor) {
		super(context);

		mListener = listener;
		mInitialColor = initialColor | 0xFF000000;
		mDensity = context.getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension((int)(WIDTH * mDensity), (int)(HEIGHT * mDensity));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth() / (float)COL;
		float h = GRID * mDensity / ROW;
		for (int row = 0; row < ROW; row++) {
			for (int col = 0; col < COL; col++) {
				mPaint.setColor(color(col, row));
				canvas.drawRect(col * w, row * h, (col + 1) * w, (row + 1) * h, mPaint);
			}
		}
		mPaint.setColor(mInitialColor);
		canvas.drawRect(0, GRID * mDensity, getWidth(), getHeight(), mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && mListener != null) {
			int col = Math.max(0, Math.min(COL - 1, (int)(event.getX() * COL / getWidth())));
			int row = (int)(event.getY() / (GRID * mDensity / ROW));
			mListener.changed(row < ROW ? color(col, Math.max(0, row)) : mInitialColor);
		}
		return true;
	}

	/**
	 * Row 0 runs from white to black. Rows 1 to 7 mix the hue with white, then itself at row 4,
	 * then black.
	 */
	private int color(int col, int row) {
		if (row == 0) {
			int v = 255 - col * 255 / (COL - 1);
			return Color.rgb(v, v, v);
		}
		int c = Color.HSVToColor(new float[] { col * 360f / COL, 1f, 1f });
		int t = row < 4 ? 255 : 0;
		float f = Math.abs(row - 4) / 4f;
		return Color.rgb(mix(Color.red(c), t, f), mix(Color.green(c), t, f), mix(Color.blue(c), t, f));
	}

	private int mix(int from, int to, float f) {
		return Math.round(from + (to - from) * f);
	}
}
