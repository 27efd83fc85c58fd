/*
 * Holds shared codes for starting activities for a result and keys for Intent extras. The counter
 * gives ADD_CONTACT 1 and ADD_CONTENT 2, in declaration order.
 */
package com.drarilor.blockcall.blocksms.utils.settings;

public final class ActivityRequestCodes {
    public static int REQUEST_CODE_DEFAULT = 0;
    private static int nextRequestCode = 1;
    public static int REQUEST_CODE_ADD_CONTACT = nextRequestCode++;
    public static int REQUEST_CODE_ADD_CONTENT = nextRequestCode++;

    public static String ADD_CONTACT_CODE_KEY = "ACT_CODE_ADD_CONTACT";
    public static String RESEND_SMS_CODE_KEY = "PUT_EXTRACT_CODE_RESEND_SMS";

}
