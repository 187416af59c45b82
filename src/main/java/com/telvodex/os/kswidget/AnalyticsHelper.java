/*
 * Static helpers that turn a balance code into a short display label and a string into a 32-digit
 * lowercase hexadecimal MD5 digest.
 */
package com.telvodex.os.kswidget;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AnalyticsHelper {

    public static final Integer USER_ID_INDEX = 1;

    /**
     * Any code outside the five BalanceType constants falls back to "Main", the same label
     * BALANCE_TYPE_MAIN gets.
     */
    public static String getBalanceTypeNameByValue(int balanceType) {
        String type;
        switch (balanceType) {
            case BalanceType.BALANCE_TYPE_MAIN:
                type = "Main";
                break;
            case BalanceType.BALANCE_TYPE_MONEY:
                type = "Money";
                break;
            case BalanceType.BALANCE_TYPE_TIME:
                type = "Time";
                break;
            case BalanceType.BALANCE_TYPE_SMS:
                type = "SMS/MMS";
                break;
            case BalanceType.BALANCE_TYPE_INET:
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
            // The string is hashed from its bytes in the platform default charset, and
            // BigInteger(1, ...) reads the digest as a positive number.
            hash = new BigInteger(1, m.digest(s.getBytes())).toString(16);
            // toString(16) drops leading zeros, so a digest whose first byte is 0x0a gives 31
            // digits and gets one "0" put in front.
            while (hash.length() < 32)
                hash = "0" + hash;
        } catch (NoSuchAlgorithmException ignored) {
        }
        // Null if the MD5 algorithm is unavailable.
        return hash;
    }
}
