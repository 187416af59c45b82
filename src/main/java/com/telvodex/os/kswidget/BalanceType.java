/*
 * Integer codes for the five balance kinds; AnalyticsHelper maps each to a label.
 */
package com.telvodex.os.kswidget;

public class BalanceType {
    public static final int BALANCE_TYPE_MAIN = 0;
    public static final int BALANCE_TYPE_MONEY = 1;
    public static final int BALANCE_TYPE_TIME = 2;
    public static final int BALANCE_TYPE_SMS = 3;
    public static final int BALANCE_TYPE_INET = 4;
}
