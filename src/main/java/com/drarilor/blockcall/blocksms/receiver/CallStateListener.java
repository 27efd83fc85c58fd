package com.drarilor.blockcall.blocksms.receiver;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.PhoneNumberUtils;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.drarilor.blockcall.blocksms.BlockStoreHolder;
import com.drarilor.blockcall.blocksms.content.BlockRecord;
import com.drarilor.blockcall.blocksms.d.BlockDatabase;
import com.drarilor.blockcall.blocksms.c.NotificationHelper;
import com.drarilor.blockcall.blocksms.utils.settings.Utils;

import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Ends incoming calls that match a stored rule or an enabled block-all mode, records each one in
 * history and can show a notification.
 */
public class CallStateListener extends PhoneStateListener {
	private ITelephony telephony;
	private Context context;
	NotificationHelper notificationHelper;
	private String lastNumber = "";
	private BlockSettings settings;
	private SharedPreferences prefs;

	public CallStateListener(Context context_) {
		context = context_;
	}

	@Override
	public void onCallStateChanged(int state_, String incomingNumber_) {
		// Only the ringing state is handled; idle and offhook changes do nothing.
		switch (state_) {
		case TelephonyManager.CALL_STATE_RINGING:
			try {
				notificationHelper = new NotificationHelper(context);
				settings = new BlockSettings(context);

				prefs = context.getSharedPreferences("password", 0);
				boolean blockAllFromContact = prefs.getBoolean(
						"KEY_ENABLED_BLOCK_ALL_CALL_EXCEPT_CONTACTS", false);
				BlockRecord blockContact = BlockStoreHolder.getInstance(context)
						.getStore().findBlockedContact(context, incomingNumber_);
				boolean matchedContact = blockContact != null;
				boolean matchedAllContact = false;

				// A stored rule for the number wins; the global modes are checked only when
				// findBlockedContact returned null.
				if (!matchedContact
						&& (blockAllFromContact || settings.isAllCallEnabled())) {
					String name = "";
					if (blockAllFromContact) {
						// lay danh ba
						name = Utils.getContactName(context, incomingNumber_);
						// A non-null name means the caller is in the phone's contacts; such a
						// caller is blocked only if a blockCall 1 record's phone compares equal to
						// the number.
						if (name != null) {
							ArrayList<BlockRecord> contacts = BlockStoreHolder
									.getInstance(context).getStore()
									.getContacts();
							for (BlockRecord item : contacts) {
								if (item
										.getBlockCall() == 1
										&& PhoneNumberUtils.compare(
												incomingNumber_, item.getPhone())) {
									matchedAllContact = true;
									blockContact = item;
									break;
								}
							}
						} else {
							// Unknown callers are always blocked, unless setimeUnknowCall limits
							// blocking to its time window.
							boolean timeLimited = prefs.getBoolean("setimeUnknowCall",
									false);
							if (timeLimited) {
								matchedAllContact = isInBlockedHours(false);
							} else {
								matchedAllContact = true;
							}
						}
					} else {
						matchedAllContact = settings.isAllCallEnabled();
						// With setimeAllCall set, every caller is blocked only inside that window.
						if (matchedAllContact && settings.isAllCallTimeSet()) {
							matchedAllContact = isInBlockedHours(true);
							name = "";
						}
					}

					if (matchedAllContact) {
						// notify logs
						boolean flag = prefs.getBoolean(
								"KEY_NOTIFICATION_BLOCK_ALL_CALL", false);
						int notify = 0;
						if (flag) {
							notify = 1;
						}

						// getContactName may return null here; a null name later makes the history
						// label fall back to the incoming number.
						if (name == null || name.equalsIgnoreCase("")) {
							name = Utils.getContactName(context, incomingNumber_);
						}

						blockContact = new BlockRecord(incomingNumber_,
								name, notify);

					}
				}
				// blockContact is non-null here: either the stored rule matched or a branch above
				// assigned it.
				if (matchedContact || matchedAllContact) {
					String name_ = blockContact.getName();
					String phone = blockContact.getPhone();
					int notify = blockContact.getNotify();

					BlockRecord item = new BlockRecord();
					DateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss",
							Locale.US);
					String callDate = sdf.format(new Date());
					item.setSeen(0);
					item.setDate(callDate);
					item.setBlockCall(1);
					item.setNotify(notify);
					item.setName(name_);
					// A null phone or the literal "09XXX" uses the raw incoming number as the
					// label.
					if (phone != null && !phone.equalsIgnoreCase("09XXX")) {
						item.setPhone(phone);
						item.setContentPhone(phone);
						recordBlockedCall(item, phone);
					} else {
						item.setPhone(incomingNumber_);
						item.setContentPhone(incomingNumber_);
						recordBlockedCall(item, incomingNumber_);
					}

					TelephonyManager telephonyManager = (TelephonyManager) context
							.getSystemService(Context.TELEPHONY_SERVICE);
					// end the call through the hidden getITelephony method
					try {
						Class<?> c = Class.forName("android.telephony.TelephonyManager");
						Method m = c.getDeclaredMethod("getITelephony");
						m.setAccessible(true);
						this.telephony = (ITelephony) m.invoke(telephonyManager);
						this.telephony.endCall();
					} catch (Throwable e1) {
						// On failure the exception is only printed; the call keeps ringing, though
						// history and notification were already written above.
						e1.printStackTrace();
					}

					if (item.getNotify() == 1) {
						notificationHelper.showReportNotification();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Notifies when notify is 1, stamps the record as a call (blockCall 1) with the current time,
	 * vibrates by the same notify rule, stores it in history and sends the update broadcast.
	 */
	private void recordBlockedCall(BlockRecord item_, String phone_) {
		// cho nhung cuoc gọi bị chặn nếu bật nội dung thông báo
		if (item_.getNotify() == 1) {
			notificationHelper.notifyCallBlocked(phone_, item_.getName());
		}

		DateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss",
				Locale.US);
		String callDate = sdf.format(new Date());
		item_.setSeen(0);
		item_.setBlockCall(1);
		item_.setBlockSms(0);
		item_.setDate(callDate);
		item_.setData(1);
		item_.setPhone(phone_);
		settings.vibrate(item_);
		new BlockDatabase(context).insertHistory(item_);
		Utils.sendUpdateBroadcast(context);
	}

	/**
	 * Hours strictly between begin and end match; on the begin hour only minutes after minuteBegin
	 * count, on the end hour only minutes before minuteEnd; a window within one hour keeps both
	 * limits. Defaults span 00:00 to 05:00.
	 */
	private boolean isInBlockedHours(boolean allCalls) {
		SharedPreferences prefs;
		if (allCalls) {//true la setimeAllCall
			prefs = context.getSharedPreferences("setimeAllCall", 0);
		} else {//false la setimeUnknowCall
			prefs = context.getSharedPreferences("setimeUnknowCall", 0);
		}
		int hourBegin = prefs.getInt("hourBegin", 0);
		int minuteBegin = prefs.getInt("minuteBegin", 0);
		int hourEnd = prefs.getInt("hourEnd", 5);
		int minuteEnd = prefs.getInt("minuteEnd", 0);

		Calendar c = Calendar.getInstance();
		int hourNow = c.get(Calendar.HOUR_OF_DAY);
		int minuteNow = c.get(Calendar.MINUTE);

		boolean flag = false;
		// Example: begin 22:30, end 06:00 takes the else branch; 23:10 and 05:40 match, 22:15 does
		// not.
		if (hourBegin <= hourEnd) {
			if ((hourBegin < hourNow & hourNow < hourEnd)
					| (hourBegin == hourNow & minuteBegin < minuteNow & (hourNow < hourEnd | minuteNow < minuteEnd))
					| (hourEnd == hourNow & minuteNow < minuteEnd & (hourBegin < hourNow | minuteBegin < minuteNow))) {
				flag = true;
			}
		} else {
			// khoảng giờ qua đêm
			if ((hourBegin < hourNow || hourNow < hourEnd)
					| (hourBegin == hourNow & minuteBegin < minuteNow)
					| (hourEnd == hourNow & minuteNow < minuteEnd)) {
				flag = true;
			}
		}

		return flag;
	}
}
