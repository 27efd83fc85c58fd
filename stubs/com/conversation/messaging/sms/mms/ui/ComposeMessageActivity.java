// Stand-in for another messaging app's compose screen, which is not part of this app: builds the
// intent that views one conversation, for whichever messaging app handles it.
package com.conversation.messaging.sms.mms.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class ComposeMessageActivity {
    private ComposeMessageActivity() {
    }

    public static Intent createIntent(Context context, long threadId) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("content://mms-sms/conversations/" + threadId));
    }
}
