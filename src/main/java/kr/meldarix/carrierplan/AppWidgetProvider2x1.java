/*
 * Gives the shared widget base the 2x1 size code, 21.
 */
package kr.meldarix.carrierplan;

/**
 * 2x1 위젯 
 */
public class AppWidgetProvider2x1 extends AppWidgetProvider {

	@Override
	protected int getWidgetSize() {
		return SIZE_2x1;
	}
}
