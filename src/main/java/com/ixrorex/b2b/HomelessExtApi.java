/*
 * Reports and changes three contact-service flags, call, give and pay, each a mask from Bitmaps.
 * The available checks test the value from Bitmaps.getByImsi, while the enabled checks and the
 * setters work on the stored property kept by PrefHelper. Every method reads Configurator.context,
 * so MyKSApp must have set it first. A setter that actually changes a flag also marks the profile
 * changed.
 */
package com.ixrorex.b2b;

import com.telvodex.ks.contacts.Bitmaps;
import com.telvodex.ks.contacts.ContactsManager;
import com.telvodex.os.kswidget.PrefHelper;

public class HomelessExtApi {
	
	public static boolean isCallAvailable() { return ((Bitmaps.getByImsi(Configurator.context) & Bitmaps.HOMELESS_CALL) == Bitmaps.HOMELESS_CALL); }
	public static boolean isGiveAvailable() { return ((Bitmaps.getByImsi(Configurator.context) & Bitmaps.HOMELESS_GIVE) == Bitmaps.HOMELESS_GIVE); }
	public static boolean isPayAvailable() { return ((Bitmaps.getByImsi(Configurator.context) & Bitmaps.HOMELESS_PAY) == Bitmaps.HOMELESS_PAY); }
	public static boolean isCallEnabled() { return ((PrefHelper.getHomelessProp(Configurator.context) & Bitmaps.HOMELESS_CALL) == Bitmaps.HOMELESS_CALL); }
	public static boolean isGiveEnabled() { return ((PrefHelper.getHomelessProp(Configurator.context) & Bitmaps.HOMELESS_GIVE) == Bitmaps.HOMELESS_GIVE); }
	public static boolean isPayEnabled() { return ((PrefHelper.getHomelessProp(Configurator.context) & Bitmaps.HOMELESS_PAY) == Bitmaps.HOMELESS_PAY); }
	
	public static void setCallEnabled(boolean enabled) {
		setParameterEnabled(enabled, Bitmaps.HOMELESS_CALL);
	}
	
	public static void setGiveEnabled(boolean enabled) {
		setParameterEnabled(enabled, Bitmaps.HOMELESS_GIVE);
	}
	
	public static void setPayEnabled(boolean enabled) {
		setParameterEnabled(enabled, Bitmaps.HOMELESS_PAY);
	}
	
	private static void setParameterEnabled(boolean enabled, int parameter) {
		
		// Any mask other than the three known ones is ignored.
		if (parameter != Bitmaps.HOMELESS_CALL && parameter != Bitmaps.HOMELESS_GIVE && parameter != Bitmaps.HOMELESS_PAY) {
			return;
		}
		int prop = PrefHelper.getHomelessProp(Configurator.context);
		// A stored -1 means all options enabled, as ContactsManager.reinit stores it.
		if (prop == -1) {
			prop = Bitmaps.HOMELESS_CALL + Bitmaps.HOMELESS_GIVE + Bitmaps.HOMELESS_PAY;
		}

		// Writes only when the current bit differs from the request, so adding or subtracting the
		// mask flips just that bit; if prop were 5 and the mask 4, disabling would store 1 and
		// enabling would then store 5 again.
		if (((prop & parameter) == parameter) != enabled) {
			if (enabled) {
				PrefHelper.setHomelessProp(Configurator.context, (prop + parameter));
			} else {
				PrefHelper.setHomelessProp(Configurator.context, (prop - parameter));
			}
			ContactsManager.setProfileChanged();
		}
	}
}
