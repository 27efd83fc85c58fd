/*
 * Static helpers for call blocking: ending the current call, looking up a contact's display name
 * by number, and telling open screens to reload through a local broadcast.
 */
package com.drarilor.blockcall.blocksms.utils.settings;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;

public class Utils {

    /**
     * Reaches the hidden getITelephony method of TelephonyManager by reflection and calls endCall
     * on the service it returns. Any Throwable along the way, such as a missing method or a
     * SecurityException, is printed and otherwise ignored.
     */
    public static void endCall(Context context) {
        String telephonyClassName = "android.telephony.TelephonyManager";
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        try {
            Class<?> telephonyClass = Class.forName(telephonyClassName);
            Method getITelephony = telephonyClass.getDeclaredMethod("getITelephony");
            getITelephony.setAccessible(true);
            ITelephony telephonyService = (ITelephony) getITelephony.invoke(telephonyManager);
            telephonyService.endCall();


        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the display name of the first match in alphabetical order. It returns null when no
     * contact matches the number or the query gives no cursor.
     */
    public static String getContactName(final Context context, final String phoneNumber) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME};
        String contactName = null;

        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, "display_name asc limit 1");

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            }

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return contactName;
    }

    /**
     * Reaches every receiver in this process registered with LocalBroadcastManager for
     * UiActions.UPDATE_UI_ACTION, such as the two list tabs.
     */
    public static void sendUpdateBroadcast(Context context) {
        Intent broadcast = new Intent(UiActions.UPDATE_UI_ACTION);
        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
    }

}
