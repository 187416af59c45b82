/*
 * Static values grouped by account type: a boolean flag, token and account strings, and JSON
 * strings whose field names match what the settings rows read, such as value.balance and
 * value.exp_date for initAsBalance and value.BON_BALANCE for initAsBonusFttb.
 */
package com.telvodex.os.kswidget;

public class Test {
    public static boolean isTest = false;

    public static String testTokenGsm = "test1";
    public static String testTokenFttb = "test2";

    public static String testAccountGsm = "+380000000000";
    public static String testAccountFttb = "0000000";

    public static String balanceGsm = "{\"errorCode\":124,\"errorMsg\":null,\"value\":{\"balance\":\"1052.03\",\"exp_date\":\"2014-09-16 11:11:57.0\"}}";
    /**
     * Each DETAILS entry is a list of label, amount, date and unit strings, the layout initAsBonus
     * reads by index. The totals beside them are JSON numbers, not strings.
     */
    public static String bonusGsm = "{\"errorCode\":0,\"errorMsg\":null,\"value\":{\"DETAILS_INET\":[[\"Для послуги Інтернет GPRS\",\"288.5300235748291\",\"10.04.2014\",\"МБ.\"]],\"DETAILS_MONEY\":[[\"Бонусні кошти Бонусні кошти Бонусні кошти Бонусні кошти Бонусні кошти\",\"0.0\",\"12.11.2023\",\"ГРН.\"],[\"Залишок бонусів\",\"15.0\",\"08.01.2015\",\"ГРН.\"],[\"\\\"Екстра гроші\\\"\",\"220.0\",\"17.09.2023\",\"ГРН.\"],[\"Від Домашнього Інтернету\",\"30.0\",\"08.01.2015\",\"ГРН.\"]],\"DETAILS_SMSMMS\":[[\"Бонусні MMS\",\"23.0\",\"08.01.2015\",\"ШТ.\"],[\"Бонусні SMS\",\"7.0\",\"27.03.2014\",\"ШТ.\"],[\"SMS за умовами пакету \\\"30 SMS\\\"\",\"50.0\",\"08.01.2015\",\"ШТ.\"]],\"DETAILS_TIME\":[[\"Для дзвінків на Киевстар\",\"1000.0\",\"08.01.2015\",\"СЕК.\"],[\"Акційні хвилини\",\"100.0\",\"08.01.2015\",\"СЕК.\"]],\"INET\":288.5300235748291,\"MONEY\":270.0,\"SMSMMS\":80.0,\"TIME\":1100.0}}";

    public static String balanceFttb = "{\"errorCode\":0,\"errorMsg\":null,\"value\":{\"balance\":\"6.45\",\"exp_date\":\"2014-09-17 10:35:27.0\"}}";
    public static String bonusFttb = "{\"errorCode\":0,\"errorMsg\":null,\"value\":{\"BON_BALANCE\":\"1791.9\"}}";
}
