/*
 * Gives the shared widget base the 2x2 size code, 22.
 */
package kr.meldarix.carrierplan;

/**
 * 2x2 위젯 
 */
public class AppWidgetProvider2x2 extends AppWidgetProvider {

	@Override
	protected int getWidgetSize() {
		return SIZE_2x2;
	}
}
