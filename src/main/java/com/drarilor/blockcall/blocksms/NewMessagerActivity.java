/*
 * Lets the user compose one SMS to a typed or picked address, then hands off to ListSmsManager
 * with the number, body and, when known, the contact name. The send handler writes a copy to the
 * provider's sent folder and then sends the text as a single or multipart message. The address can
 * come from a contacts picker answered in onActivityResult, from a call log list without repeated
 * numbers, or from an SMS log list built on a worker thread. Lifecycle methods keep static flags
 * on HomeTabLayoutActivity in step: onStart sets newMessageScreenActive, send and back clear it,
 * and onPause copies it into formPausedExternally.
 */
package com.drarilor.blockcall.blocksms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.gsm.SmsManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.banana.lib.FeatureGate;
import com.drarilor.blockcall.blocksms.adapters.ContactAdapter;
import com.drarilor.blockcall.blocksms.adapters.IconDialogAdapter;
import com.drarilor.blockcall.blocksms.content.BlockRecord;
import com.drarilor.blockcall.blocksms.content.StringPair;
import com.drarilor.blockcall.blocksms.utils.settings.ActivityRequestCodes;
import com.drarilor.blockcall.blocksms.utils.settings.MyTextView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Calendar;

public class NewMessagerActivity extends Activity {

	ImageView contactListButton;
	AdView adView;
	Context context;
	EditText addressInput;
	EditText messageText;
	Button sendButton;
	String messageBody;
	/**
	 * Set by onActivityResult from the contacts picker. The send handler uses them to attach the
	 * contact name only while the address still matches the picked number.
	 */
	String contactName;
	String contactNumber;
	LayoutInflater inflater;
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, or Android throws. The custom
		// title layout can only be installed afterwards.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.new_sms_activity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.actionbar_layout2);
		MyTextView txtLabel = (MyTextView) findViewById(R.id.txtlabel);
		txtLabel.setText(R.string.app_name);

		context = this;
		messageText = (EditText) findViewById(R.id.edittextMessage);
		addressInput = (EditText) findViewById(R.id.edittextAddressMessage);
		contactListButton = (ImageView) findViewById(R.id.img_show_contact_list_sms);
		sendButton = (Button) findViewById(R.id.btnSendMessage);
		addressInput.setFocusable(true);
		sendButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// This is cleared before leaving for ListSmsManager, so onPause does not record this
				// pause as leaving the app.
				HomeTabLayoutActivity.newMessageScreenActive = false;
				String address = addressInput.getText().toString();
				// getText().toString() gives an empty string, not null, for an empty field. An
				// empty address stops here with a toast, and nothing is written or sent.
				if (address == null
						|| address.equalsIgnoreCase("")) {
					Toast.makeText(NewMessagerActivity.this,
							R.string.insert_bunber, Toast.LENGTH_SHORT).show();
				} else {
					String message = messageText.getText()
							.toString();
					if (message == null
							|| message.equals("")) {
						Toast.makeText(NewMessagerActivity.this,
								context.getString(R.string.insert_failed),
								Toast.LENGTH_SHORT).show();
					} else {

						// The provider copy is inserted before sending, so it remains even if a
						// send call below throws. Any exception before finish() leaves this screen
						// open with the send_failed toast.
						try {
							long time = Calendar.getInstance().getTimeInMillis();
							SmsManager smsManager = SmsManager.getDefault();
							messageBody = messageText.getText().toString();
							ContentValues values = new ContentValues();
							values.put("address", address);
							values.put("body", messageBody);
							values.put("type", 6);
							values.put("date_sent", time);
							getContentResolver().insert(
									Uri.parse("content://sms/sent"), values);
							// A body that fits one SMS (160 GSM characters, 70 in other scripts) goes
							// out as one. Longer ones are split by divideMessage, so a 200-character
							// body is sent as several parts.
							if (smsManager.divideMessage(messageBody).size() == 1) {
								String SENT = "SMS_SENT";
								String DELIVERED = "SMS_DELIVERED";
								// create the sentIntent parameter
								Intent sentIntent = new Intent(SENT);
								// The timestamp and body ride on the SMS_SENT broadcast so its
								// receiver can tell which message the result belongs to.
								sentIntent.putExtra("senddate", time);
								sentIntent.putExtra("sentbody", messageBody);

								Intent deliveryIntent = new Intent(DELIVERED);
								// The request code is the send time in milliseconds cast to int,
								// keeping its low 32 bits, so separate sends get separate
								// PendingIntents. The sent and delivered intents share that code
								// but differ by action, so they do not replace each other.
								// FLAG_ONE_SHOT lets the sent intent fire once.
								PendingIntent sentPI = PendingIntent
										.getBroadcast(NewMessagerActivity.this,
												(int) time, sentIntent,
												PendingIntent.FLAG_ONE_SHOT);

								PendingIntent deliveredPI = PendingIntent
										.getBroadcast(NewMessagerActivity.this,
												(int) time, deliveryIntent, 0);
								SmsManager sms = SmsManager.getDefault();
								Log.d("SMSTest", "Sending single message: "
										+ messageBody);
								sms.sendTextMessage(address, null,
										messageBody, sentPI, deliveredPI);
							} else {
								String SENT = "SMS_SENT";
								String DELIVERED = "SMS_DELIVERED";
								// create the sentIntent parameter
								Intent sentIntent = new Intent(SENT);
								sentIntent.putExtra("senddate", time);
								sentIntent.putExtra("sentbody", messageBody);

								Intent deliveryIntent = new Intent(DELIVERED);
								// Not one-shot: every part reports through the same sent intent.
								PendingIntent sentPI = PendingIntent
										.getBroadcast(NewMessagerActivity.this,
												(int) time, sentIntent, 0);

								PendingIntent deliveredPI = PendingIntent
										.getBroadcast(NewMessagerActivity.this,
												(int) time, deliveryIntent, 0);

								SmsManager sms = SmsManager.getDefault();
								Log.d("SMSTest", "Sending '" + messageBody
										+ "' in multiple parts.");
								// The body is split a second time here because the earlier
								// divideMessage result was only used for its size.
								ArrayList<String> parts = sms
										.divideMessage(messageBody);
								Log.d("SMSTest", parts.size() + " parts:");

								for (String part : parts) {
									Log.d("SMSTest", part);
								}
								// One entry per part, all the same PendingIntent: a three-part
								// body passes two lists of three identical intents.
								ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
								ArrayList<PendingIntent> deliverIntents = new ArrayList<PendingIntent>();
								for (int i = 0; i < parts.size(); i++) {
									sentIntents.add(sentPI);
									deliverIntents.add(deliveredPI);
								}
								sms.sendMultipartTextMessage(address,
										null, parts, sentIntents,
										deliverIntents);
							}

							// finish() only marks the activity to close, so the startActivity call
							// below still runs. "person" is null unless the number is the one last
							// picked from the contacts app.
							NewMessagerActivity.this.finish();
							Intent intent = new Intent(
									NewMessagerActivity.this,
									ListSmsManager.class);
							intent.putExtra("number", address);
							intent.putExtra("body", messageBody);
							// Example: picking a contact named Ann with number 555 sets
							// contactNumber to "555". If the user then edits the field to 556,
							// "person" is sent as null.
							intent.putExtra("person", address.equals(contactNumber) ? contactName : null);
							startActivity(intent);
						} catch (Exception e) {
							Toast.makeText(NewMessagerActivity.this,
									R.string.send_failed, Toast.LENGTH_SHORT)
									.show();
							Log.e("ERROR", e.toString());
						}
					}

				}
			}
		});
		contactListButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showAddContactDialog();
			}
		});

		// The ad view is set up only when ads are on and the FeatureGate key is enabled. Otherwise
		// adView stays null, and the lifecycle methods' null checks skip it.
		if (HomeTabLayoutActivity.showAds
				&& FeatureGate.isEnabled(this, "KEY_NUMBER_UNLOCK_PATTERN_APPEAR",
						"2016-06-30T09:27:37Z")) {
			adView = (AdView) findViewById(R.id.adView);
			// Hidden until onAdLoaded makes it visible, so no empty ad space is shown when no ad
			// arrives.
			adView.setVisibility(View.GONE);
			adView.setAdListener(new AdListener() {

				@Override
				public void onAdLoaded() {
					adView.setVisibility(View.VISIBLE);
					super.onAdLoaded();
				}

			});
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}
	}

	/**
	 * Shows a three-item chooser whose labels and icons are matched by index. Item 0 opens the
	 * system contacts picker, item 1 the call log list and item 2 the SMS log list, and each
	 * choice closes the chooser.
	 */
	public final void showAddContactDialog() {
		String[] labels = new String[] {
				getString(R.string.add_contact_ac_from_contact),
				getString(R.string.add_contact_ac_from_call_log),
				getString(R.string.add_contact_ac_from_sms_log) };

		Integer[] imageIds = new Integer[] { R.drawable.contacts,
				R.drawable.call_log, R.drawable.message };

		IconDialogAdapter adapter = new IconDialogAdapter(this, labels,
				imageIds);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.add_contact_ac_title);
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					Intent intent = new Intent(Intent.ACTION_PICK,
							ContactsContract.Contacts.CONTENT_URI);
					// The picked contact comes back through onActivityResult with request code 1
					// and is read there only if that code matches one of the ActivityRequestCodes
					// constants it checks.
					startActivityForResult(intent, 1);
					dialog.cancel();
					break;
				case 1:
					showCallLogDialog();
					dialog.cancel();
					break;
				case 2:
					showSmsLogDialog();
					dialog.cancel();
					break;
				}
			}
		});
		builder.show();
	}

	/**
	 * Builds and shows the list dialog, then fills it from a call log query on the UI thread.
	 * managedQuery ties the cursor's lifetime to this activity. Choosing a row copies its number
	 * into the address field.
	 */
	public final void showCallLogDialog() {
		final Dialog dialog = new Dialog(this, R.style.MyDialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View contentAddFrom = layoutInflater.inflate(
				R.layout.add_contact_from_log, null);
		// set text title for dialog
		TextView txtTitle = (TextView) contentAddFrom
				.findViewById(R.id.txtTitleAddfrom);
		txtTitle.setText(getText(R.string.add_contact_ac_add_from_call_dialog_title));
		dialog.setContentView(contentAddFrom);
		dialog.show();

		final ListView listView = (ListView) contentAddFrom
				.findViewById(R.id.lv_contact_from_log);

		// To get call log only the latest call number for per person
		// Get the callSender only,(no duplicate) item in the list
		ArrayList<StringPair> contactList = new ArrayList<StringPair>();

		Uri allCalls = CallLog.Calls.CONTENT_URI;
		// Newest calls come first, so the duplicate check below keeps each number's most recent
		// call.
		String sortParam = CallLog.Calls.DATE + " DESC";
		Cursor c = managedQuery(allCalls, null, null, null, sortParam);

		int numberColumnIndex = c.getColumnIndex(CallLog.Calls.NUMBER);
		int nameColumnIndex = c.getColumnIndex(CallLog.Calls.CACHED_NAME);

		// Linear scan per row: for calls from A, B, A (newest first) the list ends as A, B. Rows
		// with a null number never match the check, so each one is added.
		while (c.moveToNext()) {
			String callerName = c.getString(nameColumnIndex);
			String callerNumber = c.getString(numberColumnIndex);

			String checkString = null;
			Boolean isDiff = true;
			// check the call string
			StringPair strPr = new StringPair(callerName, callerNumber);
			for (int i = 0; i < contactList.size(); i++) {
				checkString = contactList.get(i).getSecond();

				if (checkString != null && checkString.equals(callerNumber)) {
					isDiff = false;
					break;
				}
			}

			if (isDiff) {
				contactList.add(strPr);
			}

		} // end while

		// add contacts to contactListView
		ContactAdapter contactAdapter = new ContactAdapter(this, contactList);
		listView.setAdapter(contactAdapter);

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				StringPair strPair = (StringPair) listView
						.getItemAtPosition(position);
				addressInput.setText(strPair.getSecond());
				dialog.cancel();
			}
		});

	}// end show call log dialog

	/**
	 * Shows a progress dialog, then builds the list view and loads distinct SMS addresses on a new
	 * thread. The dialog is shown and the progress dialog dismissed in a task posted with
	 * runOnUiThread. Choosing a row copies its number into the address field.
	 */
	public final void showSmsLogDialog() {
		final Dialog dialog = new Dialog(this, R.style.MyDialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		inflater = LayoutInflater.from(this);
		progressDialog = ProgressDialog.show(this, "Please wait",
				"Loading contact from SMS log", true);

		new Thread(new Runnable() {

			@Override
			public void run() {

				View contentAddFrom = inflater.inflate(
						R.layout.add_contact_from_log, null);
				dialog.setContentView(contentAddFrom);

				// set text title for dialog
				TextView txtTitle = (TextView) contentAddFrom
						.findViewById(R.id.txtTitleAddfrom);
				txtTitle.setText(getText(R.string.add_contact_ac_add_from_sms_dialog_title));

				final ListView listView = (ListView) contentAddFrom
						.findViewById(R.id.lv_contact_from_log);

				// To get sms log only the latest call number for per person
				// Get the callSender only,(no duplicate) item in the list
				ArrayList<StringPair> contactList = new ArrayList<StringPair>();

				Uri uri = Uri.parse("content://sms/");
				// The selection closes the parenthesis the provider wraps around it and appends
				// GROUP BY address. This yields one row per address, newest first by the date
				// column.
				Cursor c = getContentResolver().query(
						uri,
						new String[] { "DISTINCT address", "body", "date",
								"type" }, "address IS NOT NULL) GROUP BY ("
								+ "address", null, CallLog.Calls.DATE + " DESC");
				if (c != null && c.moveToFirst()) {
					do {
						try {
							String contactNumber = c.getString(c
									.getColumnIndexOrThrow("address"));

							// The contact lookup runs once for each address row, on this worker
							// thread.
							String contactName = getContactNameByNumber(
									getApplicationContext(),
									c.getString(c.getColumnIndexOrThrow("address")));

							try {
								// When the lookup finds no contact it returns null, and calling
								// equals on null throws. Both paths end with the number used as
								// the label.
								if (contactName.equals(null)) {
									contactName = contactNumber;
								}
							} catch (Exception e) {
								contactName = contactNumber;
							}

							StringPair strPr = new StringPair(contactName,
									contactNumber);
							contactList.add(strPr);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} while (c.moveToNext());

				}
				if (c != null)
					c.close();

				// add contacts to contactListView
				ContactAdapter contactAdapter = new ContactAdapter(
						NewMessagerActivity.this, contactList);
				listView.setAdapter(contactAdapter);

				listView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						StringPair strPair = (StringPair) listView
								.getItemAtPosition(position);
						addressInput.setText(strPair.getSecond());
						dialog.dismiss();

					}
				});

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dialog.show();
						progressDialog.dismiss();
					}
				});
			}
		}).start();
	}// end show sms log dialog

	/**
	 * Returns the display name of the first contact whose phone matches the number, or null when
	 * nothing matches or the query returns no cursor. Uri.encode keeps symbols such as '+' and '#'
	 * intact inside the filter path segment.
	 */
	public static String getContactNameByNumber(Context context,
			String phoneNumber) {
		ContentResolver cr = context.getContentResolver();
		// define the columns I want the query to return
		String[] projection = new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME, };

		// encode the phone number and build the filter URI
		Uri contactUri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(phoneNumber));
		Cursor cursor = cr.query(contactUri, projection, null, null, null);

		String contactName = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				contactName = cursor
						.getString(cursor
								.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return contactName;
	} // end get name by number

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		ContentResolver cr = getContentResolver();

		// Reads the picked contact's name and id, then joins every phone number stored for that id
		// with ", ". Example: numbers 111 and 222 give "111, 222". If the picked URI has no row,
		// the field is set to "".
		if (requestCode == ActivityRequestCodes.REQUEST_CODE_ADD_CONTACT
				|| requestCode == ActivityRequestCodes.REQUEST_CODE_ADD_CONTENT) {
			// A cancelled picker leaves the field and the saved contact fields as they were.
			if (resultCode == RESULT_OK) {
				Uri result = data.getData();

				Cursor cursor = getContentResolver().query(result, null, null,
						null, null);
				String phoneNumber = "";
				if (cursor.moveToFirst()) {
					contactName = cursor
							.getString(cursor
									.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					String id = cursor.getString(cursor
							.getColumnIndex(ContactsContract.Contacts._ID));
					Cursor phoneCursor = cr
							.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
									null,
									ContactsContract.CommonDataKinds.Phone.CONTACT_ID
											+ " = ?", new String[] { id }, null);

					while (phoneCursor.moveToNext()) {
						String number = phoneCursor.getString(phoneCursor
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

						if (phoneNumber.length() > 0) {
							phoneNumber += ", " + number;
						} else {
							phoneNumber = number;
						}
					}
					phoneCursor.close();

				}// end if open cursor
				cursor.close();
				// Saved so the send handler can tell whether the address is still this contact's
				// number.
				contactNumber = phoneNumber;
				addressInput.setText(phoneNumber);
			}
		} else if (resultCode == 4) {
			// set text to input field
			Bundle b = getIntent().getBundleExtra("DATA1");
			BlockRecord contact = (BlockRecord) b
					.getSerializable("contact1");
			addressInput.setText(contact.getPhone());
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	@Override
	protected void onPause() {
		// formPausedExternally copies newMessageScreenActive at pause time. It is true unless send
		// or back cleared the flag first.
		if (HomeTabLayoutActivity.newMessageScreenActive) {
			HomeTabLayoutActivity.formPausedExternally = true;
		} else {
			HomeTabLayoutActivity.formPausedExternally = false;
		}
		if (adView != null) {
			adView.pause();
		}
		super.onPause();

	}

	@Override
	protected void onStart() {
		// Set on each start, including a return from another screen, so a later pause is again
		// recorded as external.
		HomeTabLayoutActivity.newMessageScreenActive = true;
		super.onStart();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Records the home press on HomeTabLayoutActivity and brings the launcher forward with an
		// explicit home intent.
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			HomeTabLayoutActivity.homeKeyPressed = true;
			Intent startMain = new Intent();
			startMain.setAction(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(startMain);
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Cleared before finish() so the onPause that follows sets formPausedExternally to
			// false.
			HomeTabLayoutActivity.newMessageScreenActive = false;
			finish();
		}
		// Returning false leaves the key unconsumed, so the default key handling still runs after
		// these branches.
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The ad view follows the activity lifecycle: it is resumed here, paused in onPause and
		// destroyed in onDestroy.
		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adView != null) {
			adView.destroy();
		}
	}

}
