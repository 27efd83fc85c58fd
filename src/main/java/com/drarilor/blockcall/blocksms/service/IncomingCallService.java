/*
 * Registers one CallStateListener for call-state changes when the service is created. Every later
 * start only returns START_STICKY, so repeated startService calls never add a second listener.
 */
package com.drarilor.blockcall.blocksms.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.drarilor.blockcall.blocksms.receiver.CallStateListener;

/**
 * Keeps a CallStateListener registered with the phone, so that every ringing call is checked
 * against the block rules. It asks to be restarted when the system stops it.
 */
public class IncomingCallService extends Service {

	@Override
	public void onCreate() {
		super.onCreate();
		TelephonyManager telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		telephony.listen(new CallStateListener(this), PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after killing it, and recreation
		// runs onCreate, which registers a listener again.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
