/*
 * Shows the blocked-message history for one BlockRecord passed in the launching intent, with call,
 * reply and delete-all actions for that number. onCreate loads the history from BlockDatabase,
 * marks it seen, fills a MessageBlockAdapter and broadcasts an update. deleteContact removes the
 * rows through a fresh BlockDatabase. The screen shares static flags with HomeTabLayoutActivity:
 * onStart sets listScreenActive, and the Back paths and the reply button clear it. onPause then
 * turns it into messagesLeftApp, which LockActivity clears on a correct password. Home presses
 * also set messagesHomePressed.
 */
package com.drarilor.blockcall.blocksms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Telephony.Threads;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.banana.lib.AdDisplayChecker;
import com.drarilor.blockcall.blocksms.adapters.MessageBlockAdapter;
import com.drarilor.blockcall.blocksms.content.BlockRecord;
import com.drarilor.blockcall.blocksms.d.BlockDatabase;
import com.drarilor.blockcall.blocksms.utils.settings.DeleteConfirmDialog;
import com.drarilor.blockcall.blocksms.utils.settings.MyTextView;
import com.drarilor.blockcall.blocksms.utils.settings.Utils;
import com.conversation.messaging.sms.mms.ui.ComposeMessageActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class MessagerActitvity extends Activity {

	MyTextView titleView;
	ImageView imageView;
	Button callButton;
	Button sendButton;
	Button deleteButton;
	Context context;
	MessageBlockAdapter adapter;
	/**
	 * Replaced in onCreate by the record read from the intent; the default instance is only a
	 * starting value.
	 */
	BlockRecord contact = new BlockRecord();
	String contactName = "";
	String contactNumber = "";
	Activity activity;
	private ArrayList<BlockRecord> smsList = new ArrayList<BlockRecord>();
	AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.messagerblocker);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.actionbar_layout2);
		titleView = (MyTextView) findViewById(R.id.txtlabel);
		activity = this;
		context = this;
		ListView lv = (ListView) findViewById(R.id.lvmessagerblocker);
		imageView = (ImageView) findViewById(R.id.imageView1);
		callButton = (Button) findViewById(R.id.button_call);
		sendButton = (Button) findViewById(R.id.button_send);
		deleteButton = (Button) findViewById(R.id.button_delete);
		// The launching intent must carry a bundle under "SMS" holding a serializable BlockRecord
		// under "contactsms".
		Bundle bundle = getIntent().getBundleExtra("SMS");
		contact = (BlockRecord) bundle.getSerializable("contactsms");
		BlockDatabase db = new BlockDatabase(this);
		smsList = db.getHistoryByPhone(contact);
		// With reducedVersion equal to 1 the reply button is hidden, so no compose screen can be
		// opened from here.
		if (HomeTabLayoutActivity.reducedVersion == 1) {
			sendButton.setVisibility(View.GONE);
		}
		// Any exception while building the title leaves the title empty instead of ending onCreate.
		try {
			contactName = contact.getName();
			contactNumber = contact.getPhone();
			// When the phone equals "09XXX" (ignoring case), the content phone is used in its place.
			// The same rule picks the dialed number and the reply recipient below.
			if (contactNumber.equalsIgnoreCase("09XXX")) {
				titleView.setText(contact.getContentPhone());
			} else {

				if (contact.getName() != null) {
					titleView.setText(contact.getName() + "\n" + contactNumber);
				} else {
					titleView.setText(contactNumber);
				}

			}
		} catch (Exception e) {
			titleView.setText("");
		}
		// Marked seen only after the history has been read into smsList.
		db.markHistorySeen(contact);
		adapter = new MessageBlockAdapter(MessagerActitvity.this, MessagerActitvity.this, smsList);
		lv.setAdapter(adapter);

		imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		callButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_DIAL);
				if (contact.getPhone().equalsIgnoreCase("09XXX")) {
					intent.setData(Uri.parse("tel:" + contact.getContentPhone()));
				} else {
					intent.setData(Uri.parse("tel:" + contact.getPhone()));
				}

				context.startActivity(intent);

			}
		});
		deleteButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				final DeleteConfirmDialog dialog = new DeleteConfirmDialog(context);
				dialog.setBarText(getResources().getString(R.string.delete));
				dialog.setMessage(getResources().getString(R.string.delete_all_confirm));
				dialog.setBarIcon();
				dialog.setCancelButton(getResources().getString(android.R.string.no), new OnClickListener() {

					public void onClick(View v) {

						dialog.dismiss();

					}
				});
				dialog.setOkButton(getResources().getString(android.R.string.yes), new OnClickListener() {
					public void onClick(View v) {
						boolean result = deleteContact(contact);
						if (result) {
							// removeAll with the list itself empties smsList, and then the adapter
							// is told to redraw; the list is cleared only when at least one row
							// was deleted.
							smsList.removeAll(smsList);
							adapter.notifyDataSetChanged();
							// Together with the broadcast inside deleteContact, a successful
							// delete sends two update broadcasts.
							Utils.sendUpdateBroadcast(context);
						}

						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});

		sendButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cleared before leaving, so the coming onPause records messagesLeftApp as false,
				// just as after Back.
				HomeTabLayoutActivity.listScreenActive = false;
				// With an empty history the button does nothing.
				if (smsList.size() > 0) {
					Intent intent = new Intent(MessagerActitvity.this, ListSmsManager.class);
					contactName = contact.getName();
					contactNumber = contact.getPhone();
					String recipient;
					if (contactNumber.equalsIgnoreCase("09XXX")) {
						recipient = contact.getContentPhone();
					} else {
						recipient = contact.getPhone();
					}
					// Looks up the SMS thread for the recipient through the platform telephony
					// provider, creating one if none exists, and opens the composer on that
					// thread.
					long threadId = Threads.getOrCreateThreadId(context, recipient);
					context.startActivity(ComposeMessageActivity.createIntent(context, threadId));

				}
			}
		});
		if (HomeTabLayoutActivity.showAds) {
			if (AdDisplayChecker.shouldShow(MessagerActitvity.this, "KEY_NUMBER_UNLOCK_PATTERN_APPEAR",
					"2016-06-30T09:27:37Z")) {
				adView = (AdView) findViewById(R.id.adView);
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
		// Sent after markHistorySeen, so any receiver finds the history already marked.
		Utils.sendUpdateBroadcast(context);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		HomeTabLayoutActivity.listScreenActive = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_HOME) {
			// Home only sets the flag and opens the launcher; unlike LockActivity, this screen is
			// not finished.
			HomeTabLayoutActivity.messagesHomePressed = true;
			Intent i = new Intent();
			i.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			HomeTabLayoutActivity.listScreenActive = false;
			finish();
		}

		// false is returned for every key, whether handled above or not.
		return false;
	}

	@Override
	public void onPause() {
		// onStart sets listScreenActive to true, and the Back paths clear it. So messagesLeftApp
		// ends true only when the pause did not come through Back.
		if (HomeTabLayoutActivity.listScreenActive) {
			HomeTabLayoutActivity.messagesLeftApp = true;
		} else {
			HomeTabLayoutActivity.messagesLeftApp = false;
		}
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (adView != null) {
			adView.destroy();
		}
	}

	@Override
	public void onResume() {
		if (adView != null) {
			adView.resume();
		}

		super.onResume();
	}

	@Override
	protected void onStart() {
		// Set before super.onStart on every return to the screen, so a later pause counts as
		// leaving the app unless a Back path clears it first.
		HomeTabLayoutActivity.listScreenActive = true;
		super.onStart();
	}

	/**
	 * Calls deleteHistoryByPhone for the record and returns true only when it reports more than
	 * zero rows removed. The update broadcast goes out whether or not anything was deleted.
	 */
	public final boolean deleteContact(BlockRecord record) {

		BlockDatabase blockDatabase = new BlockDatabase(getApplicationContext());
		boolean deleted = blockDatabase.deleteHistoryByPhone(record) > 0;

		Utils.sendUpdateBroadcast(context);

		return deleted;
	}
}
