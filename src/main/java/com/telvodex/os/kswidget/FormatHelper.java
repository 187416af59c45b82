/*
 * Formats balances, minutes, SMS counts, internet megabytes, bonuses, phone numbers and update
 * times for widgets and settings screens. Plain variants return strings, and Wg variants return
 * HTML-styled Spanned text with number and unit split by a line break or a non-breaking space. Img
 * variants render that text to a Bitmap through ImageGenerator. Most paths pass the number through
 * wrapScale, which sets off the last three integer digits with a space, and the layout id picks
 * the unit suffix, size or alignment.
 */
package com.telvodex.os.kswidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.Spanned;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FormatHelper {

    /**
     * Uses the device's default locale and time zone, and a null time throws on unboxing. Each
     * space becomes four non-breaking spaces, so the date and the HH:mm part stay on one line with
     * a wide gap.
     */
    public static Spanned getUpdateTime(Long time, Context context) {
        SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        String toRet = df.format(new Date(time)).replace(" ", "&nbsp;&nbsp;&nbsp;&nbsp;");
        return Html.fromHtml("<small>" + context.getString(R.string._for) + " " + toRet + "</small>");
    }

    public static Spanned getUpdateTime(Long time) {
        SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        String toRet = df.format(new Date(time));
        return Html.fromHtml("<small>" + toRet + "</small>");
    }

    public static Spanned getUpdateTimeShort(Long time) {
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
        String toRet = df.format(new Date(time));
        return Html.fromHtml("<small>" + toRet + "</small>");
    }

    public static boolean isUpdateDateOutdated(Long time) {
        // Outdated means strictly more than two hours, 7,200,000 ms, before now; a time in the
        // future is never outdated.
        return System.currentTimeMillis() - time > 2 * 1000 * 60 * 60;
    }

    public static String doubleToMoney(Double v, Context context) {
        // Double.toString gives one decimal for whole values and tenths, so a second digit is
        // added: 12.5 becomes "12.50" and 12.0 becomes "12.00", while "12.25" is left as it is.
        String sRet = v.toString();
        if (sRet.indexOf(".") > 0 && sRet.length() - sRet.indexOf(".") == 2) {
            sRet += "0";
        }
        sRet = sRet.replace(",", ".");

        // Example: 23985.3 becomes "23985.30", then "23 985.30", followed by a space and the
        // unit_hrn string.
        return FormatHelper.wrapScale(sRet, false) + " " + context.getString(R.string.unit_hrn);
    }

    public static Spanned doubleToMoneyWg(Double v, Context context) {
        // Defaults: gsm_1x1 layout, not a bonus, and a line break between number and unit.
        return doubleToMoneyWg(v, context, R.layout.gsm_1x1, false, false);
    }

    public static Spanned doubleToMoneyWg(Double v, Context context, int layoutId, boolean isBonus, boolean withNonBreakingSpace) {
        Spanned toRet;
        String sRet = v.toString();
        if (sRet.indexOf(".") > 0 && sRet.length() - sRet.indexOf(".") == 2) {
            sRet += "0";
        }
        sRet = sRet.replace(",", ".");

        String sufix;
        // Only gsm_4x1 and gsm_3x2 use the bonus unit; on other layouts a bonus shows with the
        // plain money unit.
        if (((layoutId == R.layout.gsm_4x1) || (layoutId == R.layout.gsm_3x2)) && isBonus) {
            sufix = context.getString(R.string.unit_bonus_hrn);
        } else {
            sufix = context.getString(R.string.unit_hrn);
        }

        // On the 1x1 layouts a value longer than six characters, such as "1234.50", is shrunk with
        // small and keeps the unit at full size. With withNonBreakingSpace set, nothing separates
        // number and unit in this branch.
        if (sRet.length() > 6 && (layoutId == R.layout.gsm_1x1 || layoutId == R.layout.fttb_1x1)) {
            toRet = Html.fromHtml("<b>" + FormatHelper.wrapScale(sRet, true) + "</b>"
                    + (withNonBreakingSpace ? "" : "<br>") + sufix);
        } else if (layoutId == R.layout.gsm_1x1 || layoutId == R.layout.fttb_1x1) {
            // Shorter values on 1x1 layouts keep the number at full size and shrink the unit
            // instead.
            toRet = Html.fromHtml("<b>" + FormatHelper.wrapScale(sRet, false) + "</b>"
                    + (withNonBreakingSpace ? "&nbsp;" : "<br>") + "<small>" + sufix + "</small>");
        } else {
            toRet = Html.fromHtml("<b>" + FormatHelper.wrapScale(sRet, false) + "</b>"
                    + (withNonBreakingSpace ? "&nbsp;" : "<br>") + sufix);
        }

        return toRet;
    }

    public static Bitmap doubleToMoneyImg(Double v, Context context, int layoutId, boolean isBonus,
                                          boolean withNonBreakingSpace) {
        String sRet = v.toString();
        if (sRet.indexOf(".") > 0 && sRet.length() - sRet.indexOf(".") == 2) {
            sRet += "0";
        }
        sRet = sRet.replace(",", ".");

        String sufix;
        if (((layoutId == R.layout.gsm_4x1) || (layoutId == R.layout.gsm_3x2)) && isBonus) {
            sufix = context.getString(R.string.unit_bonus_hrn);
        } else {
            sufix = context.getString(R.string.unit_hrn);
        }

        // Align is 1 for gsm_2x1, gsm_1x1, fttb_1x1 and the non-bonus amount on gsm_3x2, and 0
        // elsewhere; ImageGenerator receives it as is.
        int align = 0;
        if ((layoutId == R.layout.gsm_3x2 && !isBonus) || layoutId == R.layout.gsm_2x1
                || layoutId == R.layout.gsm_1x1 || layoutId == R.layout.fttb_1x1) {
            align = 1;
        }
        // Money is the only Img text passed true as the first flag; the other Img methods pass
        // false.
        return ImageGenerator.convertToImg(context, FormatHelper.wrapScale(sRet, false) + "\n" + sufix, align, true,
                true);
    }

    public static Bitmap doubleToTimeImg(Double v, Context context, int layoutId, boolean withNonBreakingSpace) {
        // v is in minutes. v*60 is truncated to whole seconds and divided by 60 to give whole
        // minutes: 67.63 gives 4057 seconds, then 67.
        int min = (int) (v * 60) / 60;
        String sMin = Integer.toString(min);
        int align = 0;
        if ((layoutId == R.layout.gsm_2x1) || (layoutId == R.layout.gsm_1x1) || (layoutId == R.layout.fttb_1x1)) {
            align = 1;
        }
        return ImageGenerator.convertToImg(context,
                FormatHelper.wrapScale(sMin, false) + "\n" + context.getString(R.string.unit_min_wg), align, false,
                true);
    }

    public static Bitmap doubleToSmsImg(Double v, Context context, int layoutId, boolean withNonBreakingSpace) {
        // The cast truncates toward zero: 32.9 shows as 32 and -0.5 as 0.
        int ret = (int) (v * 1.0);
        int align = 0;
        if ((layoutId == R.layout.gsm_2x1) || (layoutId == R.layout.gsm_1x1) || (layoutId == R.layout.fttb_1x1)) {
            align = 1;
        }
        return ImageGenerator
                .convertToImg(context, FormatHelper.wrapScale(Integer.toString(ret), false) + "\nsms/mms", align, false, true);
    }

    public static Bitmap doubleToInetImg(Double v, Context context, int layoutId, boolean withNonBreakingSpace) {
        int ret = ((int) (v * 1));
        int align = 0;
        if ((layoutId == R.layout.gsm_2x1) || (layoutId == R.layout.gsm_1x1) || (layoutId == R.layout.fttb_1x1)) {
            align = 1;
        }
        return ImageGenerator.convertToImg(context, FormatHelper.wrapScale(Integer.toString(ret), false) + "\n"
                + context.getString(R.string.unit_mb), align, false, true);
    }

    public static Bitmap stringToBonusImg(String v, Context context, int layoutId, boolean withNonBreakingSpace) {
        String sRet = v.replace(",", ".");
        int align = 0;
        if ((layoutId == R.layout.gsm_2x1) || (layoutId == R.layout.gsm_1x1) || (layoutId == R.layout.fttb_1x1)) {
            align = 1;
        }
        return ImageGenerator.convertToImg(context, FormatHelper.wrapScale(sRet, false) + "\n"
                + context.getString(R.string.unit_bonus), align, false, true);
    }

    public static String doubleToTime(Double v, Context context) {
        int min = (int) (v * 60) / 60;
        // Example: 67.63 gives 4057 seconds, so 67 minutes and 37 seconds; seconds below ten get a
        // leading zero, so 5 shows as "05".
        int sec = (int) (v * 60) % 60;

        String sMin = Integer.toString(min);
        String sSec = Integer.toString(sec);
        if (sSec.length() == 1) {
            sSec = "0" + sSec;
        }

        return FormatHelper.wrapScale(sMin, false) + " " + context.getString(R.string.unit_min) + " " + sSec + " "
                + context.getString(R.string.unit_sec);
    }

    public static Spanned doubleToTimeWg(Double v, Context context, boolean withNonBreakingSpace) {
        int min = (int) (v * 60) / 60;

        String sMin = Integer.toString(min);

        return Html.fromHtml("<b>" + FormatHelper.wrapScale(sMin, false) + "</b>"
                + (withNonBreakingSpace ? "&nbsp;" : "<br>") + context.getString(R.string.unit_min_wg));
    }

    public static String doubleToSms(Double v, Context context) {
        int ret = ((int) (v * 1));

        return FormatHelper.wrapScale(Integer.toString(ret), false);
    }

    public static Spanned doubleToSmsWg(Double v, Context context, boolean withNonBreakingSpace, int layoutId) {
        int ret = ((int) (v * 1));

        Spanned toRet;
        // Only gsm_1x1 shrinks the sms/mms label.
        if (layoutId == R.layout.gsm_1x1) {
            toRet = Html.fromHtml("<b>" + FormatHelper.wrapScale(Integer.toString(ret), false) + "</b>"
                    + (withNonBreakingSpace ? "&nbsp;" : "<br>") + "<small>sms/mms</small>");
        } else {
            toRet = Html.fromHtml("<b>" + FormatHelper.wrapScale(Integer.toString(ret), false) + "</b>"
                    + (withNonBreakingSpace ? "&nbsp;" : "<br>") + "sms/mms");
        }

        return toRet;
    }

    public static String doubleToInet(Double v, Context context) {
        int ret = ((int) (v * 1));

        return FormatHelper.wrapScale(Integer.toString(ret), false) + " " + context.getString(R.string.unit_mb);
    }

    public static Spanned stringToBonusWg(String v, Context context, boolean withNonBreakingSpace, int layoutId) {
        // Commas become dots so that wrapScale finds the decimal point: "1234,5" becomes "1
        // 234.5".
        String sRet = v.replace(",", ".");

        Spanned toRet;
        // Only fttb_1x1 shrinks the bonus unit.
        if (layoutId == R.layout.fttb_1x1) {
            toRet = Html.fromHtml("<b>" + FormatHelper.wrapScale(sRet, false) + "</b>"
                    + (withNonBreakingSpace ? "&nbsp;" : "<br>") + "<small>"
                    + context.getString(R.string.unit_bonus) + "</small>");
        } else {
            toRet = Html.fromHtml("<b>" + FormatHelper.wrapScale(sRet, false) + "</b>"
                    + (withNonBreakingSpace ? "&nbsp;" : "<br>") + context.getString(R.string.unit_bonus));
        }

        return toRet;
    }

    public static Spanned doubleToInetWg(Double v, Context context, boolean withNonBreakingSpace) {
        int ret = ((int) (v * 1));

        return Html.fromHtml("<b>" + FormatHelper.wrapScale(Integer.toString(ret), false) + "</b>"
                + (withNonBreakingSpace ? "&nbsp;" : "<br>") + context.getString(R.string.unit_mb));
    }

    public static String wrapWithDate(String str, String date, Context context) {
        // Newlines inside str become spaces, so str fills the first line and the R.string.to label
        // with the date fills the second.
        return str.replace("\n", " ") + "\n" + context.getString(R.string.to) + " " + date;
    }

    public static String wrapScale(String str, boolean html) {
        // Inserts one space before the last three digits of the integer part, once only:
        // "23985.30" becomes "23 985.30", "1234567" becomes "1234 567", and "123.45" is unchanged.
        int ind = str.indexOf(".");
        // A minus sign is no digit: "-123.45" keeps its three digits together.
        int sign = str.startsWith("-") ? 1 : 0;
        String toRet;
        if ((ind >= 4 + sign)) {
            toRet = str.substring(0, ind - 3) + " " + str.substring(ind - 3);
            if (html) {
                // The small tags are added only when a space was inserted.
                toRet = "<small>" + toRet + "</small>";
            }
        } else if (ind==-1 && str.length()>=4 + sign) {
            toRet = str.substring(0, str.length() - 3) + " " + str.substring(str.length() - 3);
            if (html) {
                toRet = "<small>" + toRet + "</small>";
            }
        } else {
            toRet = str;
        }

        return toRet;
    }

    public static String toPhone(String str) {
        // Needs at least 13 characters, or substring throws. It groups the first 13 as 4-2-3-2-2
        // and drops the rest: "abcdefghijklm" becomes "abcd ef ghi jk lm".
        return str.substring(0, 4) + " " + str.substring(4, 6) + " " + str.substring(6, 9) + " "
                + str.substring(9, 11) + " " + str.substring(11, 13);
    }

    public static String point2Comma(String num, Context context) {
        String ret = num;
        // A locale whose name contains "en", such as "en_US", keeps its dots; others, such as
        // "uk_UA", get every dot turned into a comma.
        if (!context.getResources().getConfiguration().locale.toString().toLowerCase().contains("en")) {
            ret = ret.replace(".", ",");
        }
        return ret;
    }
}
