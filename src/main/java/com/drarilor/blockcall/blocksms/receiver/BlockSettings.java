package com.drarilor.blockcall.blocksms.receiver;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;

import com.drarilor.blockcall.blocksms.content.BlockRecord;
import com.drarilor.blockcall.blocksms.d.BlockDatabase;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the block switches from the "password" preferences and writes blocked entries to history.
 */
public final class BlockSettings {

	public static int vibrateIfEnabled = 2390489;
	public static int blockNotifyId = 0x00002f59;

	Context context;

	public BlockSettings(Context ctx_) {
		context = ctx_;

	}

	/**
	 * Vibrates for 500 ms only when the record's position is 1.
	 */
	public final void vibrate(BlockRecord item_) {
		int type = item_.getPosition();

		if (type == 1) {
			Vibrator v = (Vibrator) context
					.getSystemService(Context.VIBRATOR_SERVICE);
			v.vibrate(500);
		}
	}
	
	public final boolean isAllCallEnabled() {
		return context.getSharedPreferences("password", 0).getBoolean(
				"allcall_enabled", false);
	}

	public final boolean isAllCallTimeSet() {
		SharedPreferences prefs = context.getSharedPreferences("password", 0);
		return prefs.getBoolean(
				"setimeAllCall", false);
	}

	public final void logBlockedSms(BlockRecord item_, String message_, String number_) {

		DateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss",
				Locale.US);
		String smsDate = sdf.format(new Date());
		item_.setHits(0);
		item_.setTag(smsDate);
		// Marked records get mark(); all others have enabled set to 1.
		if (item_.getMarked() == 1) {
			item_.mark();
		} else {
			item_.setEnabled(1); 
		}
		// Kind 0 tags the entry as an SMS, against kind 1 used for blocked calls.
		item_.setKind(0);
		// A null name or "09XXX" is replaced by the sender number.
		if (item_.getName() != null
				&& !item_.getName().equalsIgnoreCase("09XXX")) {
			item_.setName(item_.getName());
			item_.setAlias(item_.getName());
		} else {
			item_.setName(number_);
			item_.setAlias(number_);
		}
		item_.setNote(message_);
		vibrate(item_);
		item_.setPriority(1);
		new BlockDatabase(context).insertHistory(item_);
	}

	public final boolean isAllSmsTimeSet() {
		SharedPreferences prefs = context.getSharedPreferences("password", 0);
		return prefs.getBoolean("setimeAllSms", false);
	}

	public final boolean isAllSmsEnabled() {
		return context.getSharedPreferences("password", 0).getBoolean(
				"allSms_enabled", false);
	}


}
