// The platform's hidden telephony interface, with the one member the app calls, so that the app
// compiles. At run time the platform's own copy is loaded instead; on SDK 35 it has no endCall(),
// and the app's calls of it fail and are printed.
package com.android.internal.telephony;

public interface ITelephony {
    boolean endCall();
}
