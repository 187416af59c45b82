/*
 * Holds the update-type codes sent with requests, and maps a class name's size substring to a mode
 * code, first match winning.
 */
package com.telvodex.os.kswidget;

public class UpdateType {
	public final static int FROM_WIDGET_AUTO = 9;
	public final static int FROM_WIDGET_MANUAL = 10;

	public static String getUpdateModeByClassName(String className) {
		return className.contains("1x1") ? "11" : className.contains("2x1") ? "21" : className.contains("4x1") ? "41"
				: className.contains("3x2") ? "32" : "unknown";
	}
}
