/*
 * Jackson envelope with an error code, message and structured value; unknown JSON keys are
 * ignored. UpdateTask reads only errorCode.
 */
package com.telvodex.os.kswidget.mapping;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Response {

	public Integer errorCode;
	public String errorMsg;
	public ResponseValue value;

	@Override
	public String toString() {
		return "Response{" +
				"errorCode='" + errorCode + '\'' +
				", errorMsg='" + errorMsg + '\'' +
				", value=" + value +
				'}';
	}
}
