/*
 * Any blockMode other than blockModeOff starts IncomingCallService on each broadcast received.
 */
package com.drarilor.blockcall.blocksms.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drarilor.blockcall.blocksms.HomeTabLayoutActivity;
import com.drarilor.blockcall.blocksms.service.IncomingCallService;

public class MainReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// blockMode is a static field, so its value in this process at receive time decides the
		// outcome.
		if (HomeTabLayoutActivity.blockMode != HomeTabLayoutActivity.blockModeOff) {
			if (HomeTabLayoutActivity.blockMode == HomeTabLayoutActivity.blockModeOn) {
				context.startService(new Intent(context, IncomingCallService.class));
			} else {
				context.startService(new Intent(context, IncomingCallService.class));
			}
		}
	}
}
