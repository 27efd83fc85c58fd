// Stand-in for another messaging library's Threads helper: hands on to the platform's own
// android.provider.Telephony.Threads, which does the same work.
package com.concentriclivers.mms.framework.provider.telephony;

import android.content.Context;
import android.provider.Telephony;

public final class Threads {
    private Threads() {
    }

    public static long getOrCreateThreadId(Context context, String recipient) {
        return Telephony.Threads.getOrCreateThreadId(context, recipient);
    }
}
