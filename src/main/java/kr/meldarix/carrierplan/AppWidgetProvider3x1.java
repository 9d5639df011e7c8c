/*
 * Gives the shared widget base the 3x1 size code, 31.
 */
package kr.meldarix.carrierplan;

/**
 * 3x1 위젯 
 */
public class AppWidgetProvider3x1 extends AppWidgetProvider {

	@Override
	protected int getWidgetSize() {
		return SIZE_3x1;
	}
}
