/*
 * Supplies fixed display strings, units already attached, for balance, bonuses, free minutes, SMS
 * and internet. The factory builds a new provider on each call.
 */
package com.telvodex.os.kswidget;

public class DataProvider {

    public DataProvider() {
    }

    public static DataProvider getDataProvider(int widgetId, boolean isDebug) {
        return new DataProvider();
    }

    public String getBalance() {
        return "23985,30 грн.";
    }

    public String getBonuses() {
        return "19 грн.";
    }

    public String getFreeMinutes() {
        return "67 мин. 37 сек.";
    }

    public String getSms() {
        return "32";
    }

    public String getInet() {
        return "20 Мб";
    }
}
