/*
 * Maps phone numbers and SIM IMSIs to bit masks of three actions: call, pay and give.
 * getByPhoneNumber takes the operator code from the first three of a number's last ten digits, and
 * getByImsi takes the first five digits of the SIM's IMSI. Each code list maps to a fixed mask,
 * and the four test methods read the bits back out.
 */
package com.telvodex.ks.contacts;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Arrays;

public class Bitmaps {
    /**
     * Each flag is a distinct bit, so adding flags equals OR-ing them: all three give 14.
     */
    public final static int HOMELESS_CALL=8;
    public final static int HOMELESS_PAY=2;
    public final static int HOMELESS_GIVE=4;
	
	public final static String[] codesKS = {"067","096","097","098"};
    public final static String[] codesKSH = {};
    public final static String[] codesOthers = {"039","050","063","066","068","091","092","093","094","095","099"};
	
    public final static String[] imsiPrefixKS = {"25503"};
    public final static String[] imsiPrefixKSH = {"25502","25505"};
    
    /**
     * True when any of the bits 8, 2 or 4 is set; 1 or 0 gives false.
     */
    public static boolean isSomethingNeed(int pref)
	{
		if( isPayNeed(pref)==true||isGiveNeed(pref)==true||isCallNeed(pref)==true){
			return true;	
		}else{
			return false;
		}
	}
	public static boolean isPayNeed(int pref)
	{
		if( (pref & Bitmaps.HOMELESS_PAY)==Bitmaps.HOMELESS_PAY)
		{
			return true;	
		}else{
			return false;
		}
	}
	public static boolean isGiveNeed(int pref)
	{
		if( (pref & Bitmaps.HOMELESS_GIVE)==Bitmaps.HOMELESS_GIVE)
		{
			return true;	
		}else{
			return false;
		}
	}
	public static boolean isCallNeed(int pref)
	{
		if( (pref & Bitmaps.HOMELESS_CALL)==Bitmaps.HOMELESS_CALL)
		{
			return true;	
		}else{
			return false;
		}
	}
	
	/**
	 * Example: "+38 067-123-45-67" becomes "+380671234567", its last ten digits "0671234567" give
	 * code "067", which is in codesKS, so the result is 14; a "050" number would give 8.
	 */
	public static int getByPhoneNumber(String number){
		int bitMask = 0;
		if(number !=null){
			number = number.replace(" ","");
			number = number.replace("-","");
		}
		Log.i(number);
		// A null number, or one shorter than 10 digits, gives 0.
		if(number ==null || number.length()<10){
			bitMask = 0;
		}else{
			// operator code: first three of the last ten digits
			number = number.substring(number.length()-10);
			number = number.substring(0,3);
			Log.i(number);
			
			if(Arrays.asList(codesKS).contains(number)){
				bitMask = HOMELESS_CALL + HOMELESS_GIVE + HOMELESS_PAY; 
			}else if (Arrays.asList(codesKSH).contains(number)) {
					bitMask = HOMELESS_CALL + HOMELESS_PAY;
			}else if (Arrays.asList(codesOthers).contains(number)) {
				bitMask = HOMELESS_CALL;
			}else{
				bitMask = 0;
			}
		}
		
		return bitMask;
	}
	
	public static int getByImsi(Context mContext){
		int ks =0;
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = tm.getSubscriberId();
        // A null or too-short IMSI, or an unlisted prefix, leaves 0; the second prefix list grants
        // only the call bit, 8.
        if(imsi!=null && imsi.length()>=5){
        	String substr = imsi.substring(0,5);
        	
        	if(Arrays.asList(imsiPrefixKS).contains(substr)){
        		ks = HOMELESS_CALL + HOMELESS_GIVE + HOMELESS_PAY;
        	}else if(Arrays.asList(imsiPrefixKSH).contains(substr)){
        		ks = HOMELESS_CALL;
        	}
        }
		return ks;
	}
	
	
}
