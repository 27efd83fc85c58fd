/*
 * Settings screen for the password lock: a switch turns the lock on or off, and a row opens
 * PatternChangePassActivity to create or change the pattern. The switch and the saved pattern are
 * kept in the "password" preferences under "enabled" and "password", where an empty string means
 * no pattern exists. Turning the switch on with no pattern opens the pattern screen. After request
 * code 10 returns, onActivityResult unticks the switch if there is still no pattern, and the same
 * listener writes false back. Each change is also copied into sharedPassEnabled and
 * HomeTabLayoutActivity.passwordEnabled, while onStart and onPause pass lockOnPause on as
 * lockPending.
 */
package com.drarilor.blockcall.blocksms;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.banana.lib.AdPolicy;
import com.drarilor.blockcall.blocksms.utils.settings.MyTextView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class SettingPasswordActivity extends Activity {

	/**
	 * Read again before each use, because the pattern screen may have changed the stored value.
	 */
	String savedPassword;
	
	SharedPreferences prefs;
	private CheckBox enablePassCheck;
	private RelativeLayout enablePassLayout;
	private LinearLayout editPassLayout;
	/**
	 * Value of "enabled" at creation, used only to set the switch's first state and description.
	 */
	boolean passEnabled;
	AdView adView;
	TextView passDescription;
	/**
	 * Static copy of the switch state, updated on each change and readable without an instance.
	 */
	static boolean sharedPassEnabled;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.setting_pass_layout);
		getWindow()
				.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.actionbar_layout2);
		MyTextView title = (MyTextView) findViewById(R.id.txtlabel);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) title.getLayoutParams();
		params.removeRule(RelativeLayout.RIGHT_OF);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		title.setLayoutParams(params);
		title.setTextSize(18);
		title.setText(R.string.pass_setting_name);
		ImageView imageBack = (ImageView) findViewById(R.id.imageView1);
		imageBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		passDescription = (TextView) findViewById(R.id.txtPassDescription);
		prefs = getApplicationContext().getSharedPreferences(
				"password", 0);
		
		savedPassword = prefs.getString("password", "");

        passEnabled = prefs.getBoolean("enabled", false);
        enablePassCheck = (CheckBox) findViewById(R.id.cb_pass);
        // Set before the listener is attached further down, so restoring the stored state does not
        // write anything back.
        enablePassCheck.setChecked(passEnabled);
        if (passEnabled) {
        	passDescription.setText(R.string.pass_setting_description_enabled);
        } else {
        	passDescription.setText(R.string.pass_setting_description_disabled);
        }
        
        enablePassLayout = (RelativeLayout) findViewById(R.id.layout_enablePass);
        editPassLayout = (LinearLayout) findViewById(R.id.layout_editpass);
        
        
        editPassLayout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				savedPassword = prefs.getString("password", "");

				Intent intent = new Intent();
				intent.setClass(SettingPasswordActivity.this, PatternChangePassActivity.class);
				// An empty saved pattern means none exists, so the pattern screen is asked for a
				// new one instead of a change.
				if (savedPassword.equals("")) {
		        	intent.putExtra("action", "ACTION_NEW_PIN");
		        } else {
		        	intent.putExtra("action", "ACTION_CHANGE_PIN");

		        }
		        // Uses the same request code 10 as the switch, so returning from here also unticks
		        // the switch when no pattern was saved.
		        startActivityForResult(intent, 10);
			}
		});
        
        
		enablePassCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				savedPassword = prefs.getString("password", "");
				// Enabling with no saved password opens the pattern screen to create one. The flag
				// below is stored right away; onActivityResult unticks it if no pattern was saved.
				if(isChecked && prefs.getString("password", "").equals("")){
					Intent intent = new Intent();
					intent.setClass(SettingPasswordActivity.this, PatternChangePassActivity.class);
					intent.putExtra("action", "ACTION_NEW_PIN");
					startActivityForResult(intent, 10);
				}
        		// The flag is committed at once, before the pattern screen returns; if no pattern
        		// is saved, onActivityResult unticks the box and this listener stores false.
        		SharedPreferences.Editor edt = prefs.edit();
				edt.putBoolean("enabled", enablePassCheck.isChecked());
				edt.commit();
				
				sharedPassEnabled = enablePassCheck.isChecked();
				
				// Both statics and the stored flag take the same value on each change.
				HomeTabLayoutActivity.passwordEnabled = enablePassCheck.isChecked();

				if (enablePassCheck.isChecked()) {
		        	passDescription.setText(R.string.pass_setting_description_enabled);
		        } else {
		        	passDescription.setText(R.string.pass_setting_description_disabled);
		        }
				Log.d("h.enablePas", "" + HomeTabLayoutActivity.passwordEnabled);
			}
		});
		
		// Ads
		if (HomeTabLayoutActivity.adsEnabled
				&& AdPolicy.isAllowed(this,
						"KEY_NUMBER_UNLOCK_PATTERN_APPEAR",
						"2016-06-30T09:27:37Z")) {
			// Request ad
			adView = (AdView) findViewById(R.id.adView);
			// The banner stays hidden until onAdLoaded; this screen requests no interstitial.
			adView.setVisibility(View.GONE);
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					adView.setVisibility(View.VISIBLE);
					super.onAdLoaded();
				}
			});
			AdRequest adRequest = new AdRequest.Builder()
					.build();
			adView.loadAd(adRequest);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Home opens the launcher without finishing the screen, and Back clears lockOnPause and
		// finishes it directly. Every key returns false, and super.onKeyDown is never called.
		if (keyCode == KeyEvent.KEYCODE_HOME) 
		{
			Intent homeIntent = new Intent();

			homeIntent.setAction(Intent.ACTION_MAIN)
			.addCategory(Intent.CATEGORY_HOME);
			homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(homeIntent);
		}
		
		if(keyCode == KeyEvent.KEYCODE_BACK){
			HomeTabLayoutActivity.lockOnPause = false;
			finish();
		}
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A pattern screen left without saving one leaves nothing to ask for, so the lock goes off.
		if (requestCode == 10 && prefs.getString("password", "").equals("")) {
			enablePassCheck.setChecked(false);
		}
	}

	@Override
	protected void onResume() {
		if (adView != null) {
			adView.resume();
		}
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		HomeTabLayoutActivity.lockOnPause = true;
		super.onStart();
	}
	
	@Override
	protected void onPause() {
		// lockPending ends up true after an ordinary pause, because onStart set lockOnPause, and
		// false after Back cleared it.
		if (HomeTabLayoutActivity.lockOnPause) {
			HomeTabLayoutActivity.lockPending = true;
		} else {
			HomeTabLayoutActivity.lockPending = false;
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
}
