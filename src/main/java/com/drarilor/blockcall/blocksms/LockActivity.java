/*
 * Gates return to the app behind a stored password. The OK button compares the typed text with the
 * "password" entry of the "password" preferences file. On a match it clears
 * HomeTabLayoutActivity's messagesLeftApp and messagesHomePressed flags and closes itself. Cancel,
 * Back and Home instead open the home screen and close this screen without clearing those flags. A
 * banner ad may be loaded in onCreate, and the lifecycle methods pass pause, resume and destroy to
 * it only when it was created.
 */
package com.drarilor.blockcall.blocksms;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.banana.lib.AdDisplayChecker;
import com.drarilor.blockcall.blocksms.utils.settings.MyTextView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class LockActivity extends Activity {
	EditText passwordInput;
	SharedPreferences prefs;
	Button btnCancel;
	Button btnOk;
	AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.input_pass_layout);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.actionbar_layout2);
		MyTextView titleView = (MyTextView) findViewById(R.id.txtlabel);
		titleView.setText(R.string.pass_input_pass);
		// Mode 0 is MODE_PRIVATE; the stored password is read again on each OK press rather than
		// cached here.
		prefs = getApplicationContext().getSharedPreferences("password", 0);
		passwordInput = (EditText) findViewById(R.id.ed_inputPassAc);
		btnOk = (Button) findViewById(R.id.btn_ok);
		btnCancel = (Button) findViewById(R.id.btn_CancelAcs);
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent();
				i.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();

			}
		});

		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// With no saved password the default is the empty string, so an empty input then
				// unlocks the screen.
				String storedPassword = prefs.getString("password", "");

				if (passwordInput.getText().toString().equals(storedPassword)) {
					HomeTabLayoutActivity.messagesLeftApp = false;
					HomeTabLayoutActivity.messagesHomePressed = false;
					finish();

				} else {
					Toast.makeText(getApplicationContext(), "Input password wong", Toast.LENGTH_SHORT).show();
					// A wrong entry clears the field and keeps the screen open for another try.
					passwordInput.setText("");
				}
			}
		});
		// adView stays null unless both checks pass, which is why onResume, onPause and onDestroy
		// test it for null.
		if (HomeTabLayoutActivity.showAds) {
			if (AdDisplayChecker.shouldShow(LockActivity.this, "KEY_NUMBER_UNLOCK_PATTERN_APPEAR",
					"2016-06-30T09:27:37Z")) {
				adView = (AdView) findViewById(R.id.adView);
				// The banner stays hidden until onAdLoaded reports a filled ad, so a failed load
				// leaves no empty space.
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
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_HOME) {
			Intent i = new Intent();
			i.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent();
			i.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
		}

		// Returning false for every key, including the two handled above, reports none of them as
		// consumed.
		return false;
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		if (adView != null) {
			adView.resume();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override 
	protected void onDestroy()
	{
		super.onDestroy();
		if (adView != null) {
			adView.destroy();
		}
	}
}
