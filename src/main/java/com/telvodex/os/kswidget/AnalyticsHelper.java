package com.telvodex.os.kswidget;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AnalyticsHelper {

    public static final Integer USER_ID_INDEX = 1;

    public static String getBalanceTypeNameByValue(int balanceType) {
        String type;
        switch (balanceType) {
            case 0:
                type = "Main";
                break;
            case 1:
                type = "Money";
                break;
            case 2:
                type = "Time";
                break;
            case 3:
                type = "SMS/MMS";
                break;
            case 4:
                type = "Mb";
                break;
            default:
                type = "Main";
        }
        return type;
    }

    public static String getMd5Hash(String s) {
        MessageDigest m;
        String hash = null;
        try {
            m = MessageDigest.getInstance("MD5");
            hash = new BigInteger(1, m.digest(s.getBytes())).toString(16);
            while (hash.length() < 32)
                hash = "0" + hash;
        } catch (NoSuchAlgorithmException ignored) {
        }
        return hash;
    }
}
