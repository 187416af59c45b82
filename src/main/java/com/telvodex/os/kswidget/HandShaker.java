/*
 * Steps through connection workarounds over repeated calls. The first call changes nothing, the
 * second wraps the socket factory in Fix5SocketFactory, and the third wraps it in
 * FixFix5SocketFactory and stops. Callers check canTry before each retry.
 */
package com.telvodex.os.kswidget;

import java.net.HttpURLConnection;

import javax.net.ssl.HttpsURLConnection;

public class HandShaker {
	int attempt=0;
	
	// Each call applies the next socket factory workaround; -1 means none are left to try.
	public void fixConnection(HttpURLConnection connection) {
		if(canTry())
		{
			// Plain HTTP connections end all attempts at once.
			if(!(connection instanceof HttpsURLConnection))
			{
				attempt=-1;
				return;
			}
			
			HttpsURLConnection httpsCon=(HttpsURLConnection)connection;
			
			switch(attempt++)
			{
			case 0:
				return;
			case 1:
				httpsCon.setSSLSocketFactory(new Fix5SocketFactory(httpsCon.getSSLSocketFactory()));
				return;
			case 2:
				httpsCon.setSSLSocketFactory(new FixFix5SocketFactory(httpsCon.getSSLSocketFactory()));
				attempt=-1;
				return;
			default:
				attempt=-1;
				return;
			}
		}
	}
	
	public boolean canTry(){
		return attempt != -1;
	}
}
