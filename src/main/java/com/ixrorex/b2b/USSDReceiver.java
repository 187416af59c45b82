/*
 * Catches the outgoing dialing of the balance USSD code and, when every condition holds, cancels
 * that call and opens the app's activity instead. `forceUssdBalance` dials the code itself and
 * sets a static flag so that its own call is not redirected. `isCanAndNeedApp` reads and clears
 * that flag on each check, then tests the dialed string, the SIM slot and ICC, roaming, the user
 * preference and connectivity. Any exception during the check means no redirect.
 */
package com.ixrorex.b2b;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.telvodex.os.kswidget.PrefHelper;

public class USSDReceiver extends BroadcastReceiver
{
    /**
     * Compared exactly against the dialed number, so "*111#" matches but "*111*1#" does not.
     */
    public static final String BALANCE_COMMAND = "*111#";
    public static final String SKIP_USSD_INTERCEPTOR = "SKIP_USSD_INTERCEPTOR";

    /**
     * Static so that a value set by `forceUssdBalance` is still seen when a later broadcast is
     * handled.
     */
    private static boolean forceUssd = false;


    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        String ussd = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);

        if (isCanAndNeedApp(context, intent))
        {
            // Clearing the result data of the ordered outgoing-call broadcast cancels the call.
            setResultData(null);
            Intent startIntent = new Intent();
            startIntent.setComponent(new ComponentName("com.ixrorex.b2b", "com.ixrorex.b2b.MyKSApp"));

            Bundle b = new Bundle();
            b.putInt("ACCOUNT_TYPE", -1);
            startIntent.putExtras(b);
            // Needed because the activity is started from a receiver context rather than from an
            // activity.
            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(startIntent);
        }
    }

    public static void forceUssdBalance(Context context)
    {
        // "#" is encoded to "%23", because a raw "#" would start the fragment of the tel URI.
        String hash = Uri.encode("#");

        String ussd = "tel:" + "*111" + hash;
        try
        {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse(ussd));
            intent.putExtra(USSDReceiver.SKIP_USSD_INTERCEPTOR, true);
            // Set before `startActivity` so that the broadcast this call triggers finds it.
            forceUssd = true;
            context.startActivity(intent);
        }
        catch (Exception e)
        {
            // No call was started, so the next *111# is the user's own and is redirected again.
            forceUssd = false;
            e.printStackTrace();
        }
    }


    public boolean isCanAndNeedApp(final Context context, final Intent intent)
    {
        boolean ret = true;
        if (forceUssd)
        {
            ret = false;
        }
        // Cleared on every check, so one forced dial exempts only the next broadcast.
        forceUssd = false;

        try
        {
            ret = ret && BALANCE_COMMAND.equals(intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER)) && !intent.getBooleanExtra(SKIP_USSD_INTERCEPTOR, false);

            // Only a call from the first SIM whose ICC matches the cached one, outside roaming, is redirected to the app
            if (ret)
            {
                ret = false;
                int whichSIM = 0;
                // Keys are tried in order and the first one present gives the slot. If none is
                // present, the slot stays 0.
                String[] keySet = new String[] { "com.android.phone.extra.slot", "simSlot", "simId", "subscription" };
                for (String key : keySet)
                {
                    // If the intent carries no extras, `getExtras` returns null and the exception
                    // lands in the catch, giving false.
                    if (intent.getExtras().containsKey(key))
                    {
                        whichSIM = intent.getExtras().getInt(key);
                        break;
                    }
                }

                // A slot of 1, for example, leaves the result false.
                if (whichSIM == 0)
                {
                    TelephonyManager phoneManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    String icc = phoneManager.getSimSerialNumber();
                    String IccCached = PrefHelper.getICC(context);
                    if (IccCached != null && IccCached.equals(icc) && !phoneManager.isNetworkRoaming())
                    {
                        ret = true;
                    }
                }
            }

            // These checks can also veto a result that was already true.
            if (!PrefHelper.getUssdInterceptor(context))
            {
                ret = false;
            }

            if (!isNetworkAvailable(context))
            {
                ret = false;
            }
        }
        catch (Throwable ex)
        { ret = false;
        }

        return ret;
    }

    private boolean isNetworkAvailable(Context context)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // The active network info is null when there is no active network.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
