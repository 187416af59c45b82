/*
 * Holds one shared context, null until MyKSApp.onCreate assigns the activity.
 */
package com.ixrorex.b2b;

import android.content.Context;

public final class Configurator {
	public static Context context = null;
}
