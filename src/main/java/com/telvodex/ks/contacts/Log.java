/*
 * Logging helper whose i method has an empty body, so every call does nothing.
 */
package com.telvodex.ks.contacts;

public class Log 
{
	private static String TAG = "*********DM"; 

	public static void i(String msg)
	{
	}
}
