/*
 * Gives the shared widget base the 4x1 size code, 41.
 */
package kr.meldarix.carrierplan;

/**
 * 4x1 위젯 
 */
public class AppWidgetProvider4x1 extends AppWidgetProvider {

	@Override
	protected int getWidgetSize() {
		return SIZE_4x1;
	}
}
