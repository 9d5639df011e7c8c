/*
 * Serves as the base for fixed-size home-screen widgets. A size code packs columns * 10 + rows,
 * and each subclass reports its own code through getWidgetSize. onReceive sends widget broadcasts
 * and the app's own sync and update actions to doDisplay. doDisplay asks Views to build the
 * RemoteViews, toggles the sync and content areas, and pushes the result to every instance of the
 * concrete subclass.
 */
package kr.meldarix.carrierplan;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * 최종 크기 옵션
 * 1x1 2x1 3x1 4x1
 * 1x2 2x2 3x2 4x2
 * 1x3 2x3 3x3 4x3
 * 1x4 2x4 3x4 4x4
 */
public abstract class AppWidgetProvider extends android.appwidget.AppWidgetProvider {
	
	public static final int SIZE_INVALID = 0;
	/**
	 * The tens digit is the column count and the units digit is the row count, so 23 is two
	 * columns by three rows.
	 */
	public static final int SIZE_1x1 = 11;
	public static final int SIZE_1x2 = 12;
	public static final int SIZE_1x3 = 13;
	public static final int SIZE_1x4 = 14;
	public static final int SIZE_2x1 = 21;
	public static final int SIZE_2x2 = 22;
	public static final int SIZE_2x3 = 23;
	public static final int SIZE_2x4 = 24;
	public static final int SIZE_3x1 = 31;
	public static final int SIZE_3x2 = 32;
	public static final int SIZE_3x3 = 33;
	public static final int SIZE_3x4 = 34;
	public static final int SIZE_4x1 = 41;
	public static final int SIZE_4x2 = 42;
	public static final int SIZE_4x3 = 43;
	public static final int SIZE_4x4 = 44;
	
	/**
	 * Per-cell sizes used by getWidth and getHeight; only the portrait values are used in those
	 * methods.
	 */
	public static final int PORTRAIT_WIDTH = 80;
	public static final int PORTRAIT_HEIGHT = 100;
	public static final int LANDSCAPE_WIDTH = 106;
	public static final int LANDSCAPE_HEIGHT = 74;
	
	public static final int WIDTH_PORTRAIT = PORTRAIT_WIDTH;
	public static final int HEIGHT_PORTRAIT = PORTRAIT_HEIGHT;
	public static final int WIDTH_LANDSCAPE = LANDSCAPE_WIDTH;
	public static final int HEIGHT_LANDSCAPE = LANDSCAPE_HEIGHT;
	
	/**
	 * Upper bounds of minWidth/minHeight for 4, 3, 2 and 1 cells, compared against the value after
	 * dividing by density.
	 */
	private static final int MIN_SIZE_4 = 294;
	private static final int MIN_SIZE_3 = 220;
	private static final int MIN_SIZE_2 = 146;
	private static final int MIN_SIZE_1 = 72;
	
	public static final String ImageView_SetMaxWidth = "setMaxWidth";
	public static final String ImageView_SetMaxHeight = "setMaxHeight";
	public static final String TextView_SetTextSize = "setTextSize";

	public static final int DISPLAY_CONTENT = 1;
	public static final int DISPLAY_SYNC = 2;
	public static final int DISPLAY_UPDATE = 3;
	public static final int DISPLAY_START = 21;
	
	private static int getSize(int size) {
		// Example: 150 is above 146 but not above 220, so it gives 3. Any value above 294 gives 0,
		// marking it invalid.
		return size > MIN_SIZE_4 ? 0 : size > MIN_SIZE_3 ? 4 : size > MIN_SIZE_2 ? 3 : size > MIN_SIZE_1 ? 2 : 1;
	}
	
	public static int getSize(AppWidgetProviderInfo appWidgetProviderInfo, float density) {

		// Example: minWidth 330 px at density 1.5 gives ceil(220) = 220, so 3 columns; minHeight
		// 108 px gives 72, so 1 row.
		int width = getSize((int)Math.ceil(appWidgetProviderInfo.minWidth / density));
		int height = getSize((int)Math.ceil(appWidgetProviderInfo.minHeight / density));
		
		if(Trace.TRACE) {
			Trace.d("minWidth = " + appWidgetProviderInfo.minWidth + ", minHeight = " + appWidgetProviderInfo.minHeight);
		}
		
		// The example above yields 3 * 10 + 1 = 31, which is SIZE_3x1. If either dimension is out
		// of range, the result is SIZE_INVALID.
		return (width != 0 && height != 0) ? width * 10 + height : SIZE_INVALID;
	}
	
	public static int getWidth(int size) {
		// Example: SIZE_3x2 gives 3 * 80 = 240, and getHeight gives 2 * 100 = 200.
		return size / 10 * PORTRAIT_WIDTH;
	}

	public static int getHeight(int size) {
		return size % 10 * PORTRAIT_HEIGHT;
	}
	
	/**
	 * Decodes this widget's code: the tens digit gives columns and the units digit gives rows.
	 */
	protected int getWidgetWidth() {
		return getWidgetSize() / 10;
	}

	protected int getWidgetHeight() {
		return getWidgetSize() % 10;
	}

	protected boolean isWidgetSquare() {
		return getWidgetWidth() == getWidgetHeight();
	}

	protected boolean isWidgetHorizontal() {
		return getWidgetWidth() > getWidgetHeight();
	}

	protected boolean isWidgetVertical() {
		return getWidgetWidth() < getWidgetHeight();
	}

	protected abstract int getWidgetSize();

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// 공통,조작 - 리시버 시작
		if(AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(action)) {
			// The first widget of this kind being added starts the app's service alarm through C.
			C.sendServiceAlarmStart(context);
		}
		// 공통,조작 - 리시버 종료
		else if(AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(action)) {
		}
		// 공통,시스템 - 모든 위젯 갱신
		else if(AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
			// A system update and the app's own update and reload actions all rebuild the full
			// widget.
			doDisplay(context, DISPLAY_UPDATE);
		}
		// 공통,설정 - 삭제시 알림
		else if(AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
		}
		// 동기화,시작 - 동기화 화면 적용
		else if(C.ACTION_SYNC_START.equals(action)) {
			doDisplay(context, DISPLAY_START);
		}
		// 동기화,종료 - 데이터 화면 적용
		else if(C.ACTION_SYNC_FINISH.equals(action)) {
			doDisplay(context, DISPLAY_CONTENT);
		}
		// 설정 런쳐 선택등 사용자 명령 업데이트
		else if(C.ACTION_UPDATE.equals(action)) {
			doDisplay(context, DISPLAY_UPDATE);
		}
		// 로컬 모드 지원
		else if(C.ACTION_RELOAD_FINISH.equals(action)) {
			doDisplay(context, DISPLAY_UPDATE);
		}
		else {
			Trace.error("intent = " + intent);
		}
	}

	private void doDisplay(Context context, int display) {

		// The switch reads views.display as set by Views.createWidget, not the requested value.
		// Codes other than UPDATE, SYNC and CONTENT are only logged, and the views are still
		// pushed.
		Views views = Views.createWidget(context, display, getWidgetSize());
		
		// 화면 적용 
		switch(views.display) {
		case DISPLAY_UPDATE:
			
			// 화면 생성 (위젯) 			
			Views.build(views);
			
			break;
		case DISPLAY_SYNC:
			
			// Shows the sync indicator and hides the content without rebuilding it.
			views.v.setViewVisibility(R.id.sync, View.VISIBLE);
			views.v.setViewVisibility(R.id.content, View.INVISIBLE);
			
			break;
		case DISPLAY_CONTENT:
			
			// 화면 생성 (위젯) 			
			Views.build(views);
			
			// 2) 표시 
			views.v.setViewVisibility(R.id.content, View.VISIBLE);
			views.v.setViewVisibility(R.id.sync, View.INVISIBLE);
			
			break;
        default:
            
            Trace.error("display = " + display);
		}

		// 업데이트 
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		// A ComponentName built from getClass() updates every placed instance of this concrete
		// size.
		appWidgetManager.updateAppWidget(new ComponentName(context, getClass()), views.v);
	}
}
