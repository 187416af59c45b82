/*
 * Structured value of a Response, filled by Jackson from JSON keys spelled as these field names;
 * unknown keys are skipped. The Double totals stay null when their keys are absent. Each DETAILS_
 * field is a list of string rows.
 */
package com.telvodex.os.kswidget.mapping;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseValue {

	public String balance;
	public String exp_date;
	public String exp_date_regionalized;
	public Double INET;
	public Double MONEY;
	public Double SMSMMS;
	public Double TIME;
	public List<List<String>> DETAILS_MONEY;
	public List<List<String>> DETAILS_TIME;
	public List<List<String>> DETAILS_INET;
	public List<List<String>> DETAILS_SMSMMS;
	public String BON_BALANCE;

	@Override
	public String toString() {
		return "ResponseValue{" +
				"balance='" + balance + '\'' +
				", exp_date='" + exp_date + '\'' +
				", exp_date_regionalized='" + exp_date_regionalized + '\'' +
				", INET=" + INET +
				", MONEY=" + MONEY +
				", SMSMMS=" + SMSMMS +
				", TIME=" + TIME +
				", DETAILS_MONEY=" + DETAILS_MONEY +
				", DETAILS_TIME=" + DETAILS_TIME +
				", DETAILS_INET=" + DETAILS_INET +
				", DETAILS_SMSMMS=" + DETAILS_SMSMMS +
				'}';
	}
}
