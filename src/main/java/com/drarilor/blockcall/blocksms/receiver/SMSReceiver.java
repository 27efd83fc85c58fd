/*
 * Screens each incoming SMS against stored block rules and the block-all settings, with optional
 * hour windows. A blocked message stops the ordered broadcast, has its newest matching inbox row
 * deleted, may raise a notification and is logged through BlockSettings. On API 19 and later, when
 * this app is the default SMS package, it stores unblocked messages in the inbox itself and
 * notifies. The context, notificationHelper and settings fields are set at the start of onReceive
 * and read by the helper methods, so those helpers must run only after that point.
 */
package com.drarilor.blockcall.blocksms.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsMessage;

import com.drarilor.blockcall.blocksms.BlockStoreHolder;
import com.drarilor.blockcall.blocksms.ListSmsManager;
import com.drarilor.blockcall.blocksms.content.BlockRecord;
import com.drarilor.blockcall.blocksms.c.NotificationHelper;
import com.drarilor.blockcall.blocksms.utils.settings.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class SMSReceiver extends BroadcastReceiver {

	private Context context;
	NotificationHelper notificationHelper;
	private BlockSettings settings;

	@Override
	public void onReceive(Context context_, Intent intent) {
		try {
			// findMatchingRule and isInBlockedHours read this field, so it has to be assigned
			// before either of them runs.
			context = context_;
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				if (intent.getAction().equals(
						"android.provider.Telephony.SMS_RECEIVED")) {
					notificationHelper = new NotificationHelper(context_);
					settings = new BlockSettings(context);
					// Each PDU is parsed and judged as its own message, so a multi-part SMS is
					// checked segment by segment.
					Object[] pdus = (Object[]) bundle.get("pdus");
					if (pdus != null) {

						SharedPreferences prefs = context.getSharedPreferences("password", 0);
						// The flag is read once per broadcast and shared by every PDU in the loop.
						boolean blockAllFromContact = prefs.getBoolean(
										"KEY_ENABLED_BLOCK_ALL_SMS_EXCEPT_CONTACTS",
										false);
						for (int i = 0; i < pdus.length; i++) {
							SmsMessage smsMessage = SmsMessage
									.createFromPdu((byte[]) pdus[i]);
							String body = smsMessage.getMessageBody();
							long when = smsMessage.getTimestampMillis();
							String phoneNumber_ = smsMessage
									.getOriginatingAddress();

							boolean found = false;
							String contactName_ = "";
							// A rule match leaves entry non-null and skips the block-all checks
							// entirely.
							BlockRecord entry = findMatchingRule(body,
									phoneNumber_);
							if (entry == null
									&& (blockAllFromContact || settings
											.isAllSmsEnabled())) {
								// In except-contacts mode, a sender with no contact name is
								// blocked, limited to the unknown-SMS window when setimeUnknowSms
								// is set; a known contact can be blocked only by a rule.
								if (blockAllFromContact) {
									contactName_ = Utils.getContactName(
											context, phoneNumber_);
									if (contactName_ == null) {
										contactName_ = "";
										found = true;
										boolean timeLimited = prefs.getBoolean("setimeUnknowSms", false);
										if (timeLimited) {
											found = isInBlockedHours(false);
										}
									} else {
										// da co trong danh ba
										entry = findMatchingRule(body, phoneNumber_);
									}
								} else {
									// In plain block-all mode every sender is blocked, limited to
									// the all-SMS window when that time flag is on.
									found = settings.isAllSmsEnabled();
									if (found && settings.isAllSmsTimeSet()) {
										found = isInBlockedHours(true);
									}

									if (found) {
										// lấy tên trong danh bạ
										contactName_ = Utils.getContactName(context, phoneNumber_);
										if (contactName_ == null) {
											contactName_ = "";
										}
									}
								}
							}

							if (found) {
								int notifySMS_ = 0;
								boolean flag = prefs.getBoolean("KEY_NOTIFICATION_BLOCK_ALL_SMS", false);
								if (flag) {
									notifySMS_ = 1;
								}
								// entry is still null on this path, so the new record carries only
								// the sender, name, body and the block-all notify choice.
								entry = new BlockRecord(phoneNumber_,
										contactName_, notifySMS_,
										body);
							}

							if (entry != null) {
								// Stopping the ordered broadcast keeps receivers of lower priority
								// from getting the message.
								this.abortBroadcast();
								// xoa sms
								try {
									Uri uriSms = Uri.parse("content://sms/inbox");
									// Rows come newest first, and the flag ensures at most one
									// deletion: the first row dated no earlier than the PDU
									// timestamp with the same body whose address compares equal to
									// or contains the sender.
									Cursor c = context.getContentResolver().query(uriSms, new String[] {
											"_id", "thread_id", "address", "person", "date", "body" }, null,
											null, "date DESC");

									int flag = 0;
									if (c != null && c.moveToFirst()) {
										do {
											long id = c.getLong(0);
											String address = c.getString(2);
											String smsBody = c.getString(5);
											Long date_ = Long.parseLong(c.getString(4));

											boolean sameNumber = PhoneNumberUtils.compare(address, phoneNumber_);
											if ((date_ >= when) && body.equals(smsBody) && (sameNumber || address.contains(phoneNumber_))) {
												if (flag == 0) {
													context.getContentResolver().delete(
															Uri.parse("content://sms/" + id), null, null);
													flag = 1;
												}
											}
										} while (c.moveToNext());
									}
									if (c != null)
										c.close();
								} catch (Exception e) {
									e.printStackTrace();
								}

								if (entry.getNotify() == 1) {
									notificationHelper.notifySmsBlocked(phoneNumber_,
											contactName_);
								}
								settings.logBlockedSms(entry, body, phoneNumber_);
								// Setting found keeps the default-SMS branch below from writing a
								// blocked message into the inbox.
								found = true;
							}

							String packageName = context.getPackageName();
							// From API 19 only the default SMS app writes to the provider, so when
							// this app is default it stores each unblocked message itself, then
							// notifies unless the sender equals ListSmsManager.currentNumber.
							if (Build.VERSION.SDK_INT >= 19) {
								String defaultSMS = Telephony.Sms.getDefaultSmsPackage(context);
								if (defaultSMS.equals(packageName)) {
									// The broadcast is stopped even for unblocked messages,
									// because this app then stores and announces them itself.
									this.abortBroadcast();
									if (!found) {
										try {
											boolean notify = !ListSmsManager.currentNumber.equals(phoneNumber_);
											if (notify) {
												contactName_ = Utils.getContactName( context, phoneNumber_);
											}

											ContentValues values = new ContentValues();
											values.put("address", phoneNumber_);
											values.put("body", body);
											
											//show contactName to Inbox
											values.put("person", contactName_);
											
											// Only address, body and person are supplied for the
											// inserted row.
											context.getContentResolver().insert( Uri.parse("content://sms/inbox"), values);
											if (notify) {
												notificationHelper.notifyNewMessage( phoneNumber_, contactName_, body);
												notificationHelper.alertByRingerMode();
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							}
						}
					}
					// Sent once per SMS_RECEIVED intent after all PDUs, whether or not anything
					// was blocked.
					Utils.sendUpdateBroadcast(context);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the first record, in list order, whose phone compares equal to the number while
	 * blockSms is 1, or whose content (a content rule's keyword) occurs in the body ignoring case;
	 * content "promo" matches "PROMO today". An empty content matches any non-null body. A match
	 * also aborts the broadcast.
	 */
	private BlockRecord findMatchingRule(String body, String incomingNumber) {
		BlockRecord confirmedMatch = null;
		ArrayList<BlockRecord> contacts = BlockStoreHolder.getInstance(context).getStore().getContacts();

		for (BlockRecord item : contacts) {
			boolean matchedNumber = false;
			// The number only counts for a record whose blockSms is 1, so a rule meant for calls
			// alone never blocks an SMS.
			if (PhoneNumberUtils.compare(incomingNumber, item.getPhone()) && item.getBlockSms() == 1) {
				matchedNumber = true;
			}
			String keyword = item.getContent();
			boolean matchedKeyword = false;
			// A null body or null content skips the keyword test, leaving only the number test.
			if (body != null && keyword != null) {
				matchedKeyword = body.toLowerCase(Locale.US).contains(
						keyword.toLowerCase(Locale.US));
			}
			if (matchedNumber || matchedKeyword) {
				confirmedMatch = item;
				this.abortBroadcast();
				break;
			}
		}
		return confirmedMatch;
	}

	/**
	 * Reads the window from the setimeAllSms or setimeUnknowSms preference file, defaulting to
	 * 00:00–05:59, with exclusive bounds. Same-day example, 01:15–03:45 at 03:40: hourEnd equals
	 * hourNow, 40 < 45 and 1 < 3, so it is blocked. Overnight example, 22:30–06:00: 23:10 matches
	 * by hour; 22:30 fails because 30 < 30 is false; 05:59 matches since 5 < 6.
	 */
	private boolean isInBlockedHours(boolean allSms) {
		SharedPreferences prefs;
		if (allSms) {//true la setimeAllSms
			prefs = context.getSharedPreferences("setimeAllSms", 0);
		} else {//false la setimeUnknowSms
			prefs = context.getSharedPreferences("setimeUnknowSms", 0);
		}
		int hourBegin = prefs.getInt("hourBegin", 0);
		int minuteBegin = prefs.getInt("minuteBegin", 0);
		int hourEnd = prefs.getInt("hourEnd", 5);
		int minuteEnd = prefs.getInt("minuteEnd", 59);

		// Calendar.getInstance uses the device's default time zone, so the window is in local
		// time.
		Calendar c = Calendar.getInstance();
		int hourNow = c.get(Calendar.HOUR_OF_DAY);
		int minuteNow = c.get(Calendar.MINUTE);

		boolean flag = false;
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
