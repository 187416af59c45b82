/*
 * Maps numeric error codes to localized messages from string resources. Eleven known codes each
 * have their own err_ string, and any other code, such as 107 or 0, gets default_error. A Context
 * is needed to resolve every branch.
 */
package com.telvodex.os.kswidget;

import android.content.Context;

public class ErrorHelper {

    public static String getErrorMessageByCode(int code, Context context) {
        String errorMessage;
        switch (code) {
            case 100:
                errorMessage = context.getString(R.string.err_100);
                break;
            case 106:
                errorMessage = context.getString(R.string.err_106);
                break;
            case 108:
                errorMessage = context.getString(R.string.err_108);
                break;
            case 109:
                errorMessage = context.getString(R.string.err_109);
                break;
            case 110:
                errorMessage = context.getString(R.string.err_110);
                break;
            case 116:
                errorMessage = context.getString(R.string.err_116);
                break;
            case 124:
                errorMessage = context.getString(R.string.err_124);
                break;
            case 128:
                errorMessage = context.getString(R.string.err_128);
                break;
            case 129:
                errorMessage = context.getString(R.string.err_129);
                break;
            case 134:
                errorMessage = context.getString(R.string.err_134);
                break;
            case 135:
                errorMessage = context.getString(R.string.err_135);
                break;
            // Every code not listed above, negative ones included, ends here.
            default:
                errorMessage = context.getString(R.string.default_error);
        }
        return errorMessage;
    }
}
