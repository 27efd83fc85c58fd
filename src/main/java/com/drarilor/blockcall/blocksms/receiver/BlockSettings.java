/*
 * Reads the block-all call and SMS switches from the "password" preferences and turns a matched
 * SMS rule into a history entry. logBlockedSms stamps the record with the current time, marks it
 * as an SMS, fills phone and content, vibrates by its notify value, then inserts it through
 * BlockDatabase.
 */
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

public final class BlockSettings {

	Context context;

	public BlockSettings(Context ctx_) {
		context = ctx_;

	}

	/**
	 * Vibrates for 500 ms only when the record's notify is 1.
	 */
	public final void vibrate(BlockRecord item_) {
		int type = item_.getNotify();

		if (type == 1) {
			Vibrator v = (Vibrator) context
					.getSystemService(Context.VIBRATOR_SERVICE);
			v.vibrate(500);
		}
	}
	
	public final boolean isAllCallEnabled() {
		// An absent key reads as false, so block-all stays off until the flag has been written.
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
		// Locale.US keeps Western digits in the stamp whatever the device locale is.
		String smsDate = sdf.format(new Date());
		item_.setSeen(0);
		item_.setDate(smsDate);
		// Marked records get mark(); all others have blockSms set to 1.
		if (item_.getMarked() == 1) {
			item_.mark();
		} else {
			item_.setBlockSms(1); 
		}
		// blockCall 0 tags the entry as an SMS, against blockCall 1 used for blocked calls.
		item_.setBlockCall(0);
		// The record's own phone is kept unless it is null or the literal "09XXX"; in that case
		// the sender number_ fills both phone and content phone.
		if (item_.getPhone() != null
				&& !item_.getPhone().equalsIgnoreCase("09XXX")) {
			item_.setPhone(item_.getPhone());
			item_.setContentPhone(item_.getPhone());
		} else {
			item_.setPhone(number_);
			item_.setContentPhone(number_);
		}
		item_.setContent(message_);
		// vibrate only reads notify, so calling it before the insert leaves the stored record
		// unchanged.
		vibrate(item_);
		item_.setData(1);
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
