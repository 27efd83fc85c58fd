/*
 * Builds and posts status-bar notifications for new SMS, blocked SMS, blocked calls and a report
 * entry, and gives a vibration or sound that follows the ringer mode. Each notify method picks a
 * display name, falling back to the number when the name is empty. It then builds a legacy
 * Notification whose tap reopens HomeTabLayoutActivity, and posts it under one of the static ids,
 * so a later post with the same id replaces the earlier one. The SMS summary count comes from the
 * system SMS inbox through countUnreadSms. The NotificationManager and MediaPlayer fields are
 * static and shared by every instance.
 */
package com.drarilor.blockcall.blocksms.c;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Settings;

import com.drarilor.blockcall.blocksms.HomeTabLayoutActivity;
import com.drarilor.blockcall.blocksms.R;

public final class NotificationHelper {

	private static MediaPlayer mediaPlayer = null;
	/**
	 * Same value as blockedNotificationId, so posting or cancelling the report notification also
	 * replaces or removes a blocked-call or blocked-SMS notification, and the reverse.
	 */
	public static int reportNotificationId = 2390489; 
	Context context;
	public static int newSmsNotificationId = 12121;
	public static int blockedNotificationId = 2390489;
	/**
	 * Static and overwritten by each notify method just before use; the cancel branch of
	 * refreshUnreadSmsNotification uses a local manager instead.
	 */
	private static NotificationManager notificationManager; 
	
	public NotificationHelper(Context context) {
		this.context = context;
	}
	
	/**
	 * Posts under newSmsNotificationId, so each new message replaces the previous one
	 * rather than stacking. refreshUnreadSmsNotification updates or cancels the same entry.
	 */
	public void notifyNewMessage(String address, String name, String body) {
		// A null or empty contact name falls back to the raw address for the title and ticker.
		if (name == null || name.equalsIgnoreCase(""))
			name = address;

		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// The ticker is built here from the original name and body, before the count check below
		// can swap the title, so the ticker shows the sender even when the panel shows a summary.
		Notification notification = new Notification(R.drawable.message, name
				+ "\n" + body, System.currentTimeMillis());

		notification.flags = Notification.FLAG_AUTO_CANCEL;

		Intent notificationIntent = new Intent(context,
				HomeTabLayoutActivity.class);

		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);

		notificationIntent.putExtra("tab3", true);

		// Request code 0 and the same target component make every notification in this class share
		// one PendingIntent, because extras do not count when intents are matched.
		// FLAG_UPDATE_CURRENT replaces its extras, so tapping any of them delivers the extras of
		// the latest post.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		String msg 	= body;

		// Example: with 3 unread inbox messages the title becomes "3 " plus the sms_new_message
		// string and the text is empty. With 0 or 1 the sender and body stay. A failed query
		// yields 0, which keeps the single-message form.
		int count = countUnreadSms(context);
		if (count > 1) {
			name 	= count + " " + context.getString(R.string.sms_new_message);
			msg 	= "";
		}

		notification.setLatestEventInfo(context, name, msg, contentIntent);

		notificationManager.notify(newSmsNotificationId, notification);
	}

	public void refreshUnreadSmsNotification() {

		int count = countUnreadSms(context);

		// A positive count reposts the summary under the same id, replacing whatever SMS
		// notification is shown. A count of zero removes it.
		if (count > 0) {

			notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			Notification notification = new Notification();

			notification.flags = Notification.FLAG_AUTO_CANCEL;

			Intent notificationIntent = new Intent(context,
					HomeTabLayoutActivity.class);

			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);

			notificationIntent.putExtra("tab3", true);

			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			String title = count + " " + context.getString(R.string.sms_new_message);
			String msg 	= "";

			notification.setLatestEventInfo(context, title, msg, contentIntent);

			notificationManager.notify(newSmsNotificationId,
					notification);
		} else {
			NotificationManager nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(newSmsNotificationId);
		}
	}
	
	public void notifySmsBlocked(String address, String name) {

		if (name == null || name.equalsIgnoreCase(""))
			name = address;

		// The ticker pairs the name with report_text_sms. The expanded view shows the app name as
		// title and the name plus notification_was_blocked as text.
		String tickerText = name + " - "
				+ context.getText(R.string.report_text_sms);

		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = new Notification(R.drawable.sms_cal,
				tickerText, System.currentTimeMillis());

		notification.flags = Notification.FLAG_AUTO_CANCEL;

		Intent notificationIntent = new Intent(context,
				HomeTabLayoutActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);

		notificationIntent.putExtra("name", true);

		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		String title = name;

		title = title + " " + context.getString(R.string.notification_was_blocked);

		notification.setLatestEventInfo(context,
				context.getString(R.string.app_name_sms_locker), title,
				contentIntent);

		// Blocked SMS and blocked calls share this id, so only the most recent blocked event of
		// either kind stays visible.
		notificationManager.notify(blockedNotificationId,
				notification);
	}

	/**
	 * Same flow as notifySmsBlocked, differing only in icon, ticker string and title string.
	 */
	public void notifyCallBlocked(String phone, String name) {

		if (name == null || name.equalsIgnoreCase(""))
			name = phone;

		String tickerText = name + " - "
				+ context.getText(R.string.report_text_call);

		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = new Notification(R.drawable.call_sm,
				tickerText, System.currentTimeMillis());

		notification.flags = Notification.FLAG_AUTO_CANCEL;

		Intent notificationIntent = new Intent(context,
				HomeTabLayoutActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);

		notificationIntent.putExtra("name", true);

		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		String title = name;

		title = title + " " + context.getString(R.string.notification_was_blocked);

		notification.setLatestEventInfo(context,
				context.getString(R.string.app_name_call_locker), title,
				contentIntent);

		notificationManager.notify(blockedNotificationId,
				notification);
	}

	/**
	 * Gives a one-off alert: 400 ms vibration in vibrate mode, vibration plus the default
	 * notification sound in normal mode, and nothing in silent or any other mode.
	 */
	public void alertByRingerMode() {

		Vibrator vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);

		AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);

		switch (audioManager.getRingerMode()) // // Пишет только о том, есть ли
												// вибрация или нет и включён
												// ли звук(normal или
												// silent-nic)
		{
		case AudioManager.RINGER_MODE_VIBRATE:
			vibrator.vibrate(400);
			break;
		case AudioManager.RINGER_MODE_SILENT:
			break;
		case AudioManager.RINGER_MODE_NORMAL:
			vibrator.vibrate(400);
			// The player is static and shared across instances. A new sound starts only when none
			// is playing, so alerts that arrive close together do not overlap; a finished player is
			// released first.
			if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
				if (mediaPlayer != null)
					mediaPlayer.release();
				// MediaPlayer.create prepares the player before returning. The instance is kept in
				// the static field so a later call can check isPlaying and release it.
				mediaPlayer = MediaPlayer.create(context,
						Settings.System.DEFAULT_NOTIFICATION_URI);
				mediaPlayer.start();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Counts rows in the system SMS inbox whose read flag is 0. Any exception, such as a null
	 * cursor or a denied read, is printed and the method returns 0.
	 */
	private static int countUnreadSms(Context context) {
		int count = 0;
		try {
			Uri callUri = Uri.parse("content://sms/inbox");

			Cursor smsCursor = context.getContentResolver().query(callUri,
					null, "read = 0", null, null);

			count = smsCursor.getCount();
			smsCursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return count;
	}
	
	/**
	 * Static so it can run without an instance. Because the id matches blockedNotificationId, it
	 * clears whichever of the two kinds was posted last.
	 */
	public static void cancelReportNotification(Context context)
	{
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(reportNotificationId);
	}
	
	/**
	 * Posts the report entry with report_text_call as ticker and title and report_description as
	 * text, reopening the home activity through the shared PendingIntent.
	 */
	public void showReportNotification() {
		// In this sample, we'll use the same text for the ticker and the
		// expanded notification
		CharSequence titleText 	= context.getText(R.string.report_text_call);
		CharSequence text		= context.getText(R.string.report_text_call); 
		CharSequence second_text = context.getText(R.string.report_description);

		// Set the icon, scrolling text and timestamp
		Notification notification = new Notification(R.drawable.ic_blockcall,
				text, System.currentTimeMillis());

		notification.flags = Notification.FLAG_AUTO_CANCEL;
		
		Intent notificationIntent = new Intent(context, HomeTabLayoutActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);

		notificationIntent.putExtra("name", true);

		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Set the info for the views that show in the notification panel.
		
		notification.setLatestEventInfo(context, titleText, second_text, contentIntent);
		
		notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(reportNotificationId, notification);
	}
}
