/*
 * Gives the shared widget base the 1x1 size code, 11.
 */
package kr.meldarix.carrierplan;

/**
 * 1x1 위젯 
 */
public class AppWidgetProvider1x1 extends AppWidgetProvider {

	@Override
	protected int getWidgetSize() {
		return SIZE_1x1;
	}
}
