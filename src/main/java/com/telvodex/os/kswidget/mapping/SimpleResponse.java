/*
 * The same envelope as Response with a plain string value; UpdateTask reads the tariff and
 * auto-update sections into it.
 */
package com.telvodex.os.kswidget.mapping;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SimpleResponse {

	public Integer errorCode;
	public String errorMsg;
	public String value;

	@Override
	public String toString() {
		return "Response{" +
				"errorCode='" + errorCode + '\'' +
				", errorMsg='" + errorMsg + '\'' +
				", value=" + value +
				'}';
	}
}
