/*
 * Settings screen for the SMS blocking switches: two blocking switches that exclude each other, a
 * notification switch, and a time-window switch for each blocking switch. onCreate first attaches
 * listeners that commit each switch to the "password" preferences as soon as it changes. It then
 * restores the stored states through setChecked, which runs those same listeners, and shows each
 * stored time window. The time switches open SetTimeBlockActivity with request code 8 or 9, and
 * onActivityResult updates the shown window from its result. onStart and onPause pass lockOnPause
 * on to HomeTabLayoutActivity as lockPending.
 */
package com.drarilor.blockcall.blocksms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.banana.lib.AdPolicy;
import com.drarilor.blockcall.blocksms.blockTime.SetTimeBlockActivity;
import com.drarilor.blockcall.blocksms.utils.settings.MyTextView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class SettingBlockSMSActivity extends Activity{

	private CheckBox checkUnknownNumber;
	private CheckBox checkBlockAll;
	private CheckBox checkNotification;
	private CheckBox checkTimeUnknown;
	private CheckBox checkTimeAll;
	
	/**
	 * While true, the two time listeners skip the picker. onCreate loads it with each restored
	 * value just before that value's setChecked, so restoring never opens the picker.
	 */
	private boolean suppressTimePicker = false;
	/**
	 * The "password" preferences file, which SettingPasswordActivity also uses; every switch on
	 * this screen is committed here the moment it changes.
	 */
	SharedPreferences prefs;
	private Context context;

	/**
	 * The *Result views show a window as HH:mm - HH:mm; each label and result pair turns black or
	 * gray with its blocking switch.
	 */
	private TextView callTimeLabel, callTimeResult, allSmsLabel, blockAllLabel, enableDescription, allCallTimeLabel, allCallTimeResult;
	
	private RelativeLayout unknownTimeLayout, allTimeLayout;
	/**
	 * Both ad fields stay null unless the ad check in onCreate passes, so later uses test them for
	 * null first.
	 */
	AdView adView;
	InterstitialAd interstitialAd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title has to be requested before setContentView, and its layout can only be
		// set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.block_all_call_sms_settings);
		getWindow()
				.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.actionbar_layout2);
		MyTextView title = (MyTextView) findViewById(R.id.txtlabel);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) title.getLayoutParams();
		// Removes the RIGHT_OF rule inherited from the action bar layout so that the title can sit
		// centred in the bar.
		params.removeRule(RelativeLayout.RIGHT_OF);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		title.setLayoutParams(params);
		title.setTextSize(18);
		title.setText(R.string.add_check_block_sms);
		ImageView imageBack = (ImageView) findViewById(R.id.imageView1);
		imageBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		context = this;
		// Mode 0 is MODE_PRIVATE.
		prefs = getApplicationContext().getSharedPreferences("password", 0);
		
		checkUnknownNumber = (CheckBox) findViewById(R.id.ck_unknow_number);
		checkBlockAll  = (CheckBox) findViewById(R.id.ck_blocl_all);
		checkNotification = (CheckBox) findViewById(R.id.ck_enable_nnotifiaction);
		checkTimeUnknown = (CheckBox) findViewById(R.id.ck_seting_time);
		checkTimeAll = (CheckBox) findViewById(R.id.ck_seting_all_time);
		
		callTimeLabel = (TextView) findViewById(R.id.tv_call_time);
		callTimeLabel.setText(getResources().getString(R.string.all_sms_in_time));
		callTimeResult = (TextView) findViewById(R.id.tv_call_time_result);
		allSmsLabel = (TextView) findViewById(R.id.txtlabel_all);
		allSmsLabel.setText(getResources().getString(R.string.all_sms_setting_name));
		blockAllLabel = (TextView) findViewById(R.id.tv_block_all);
		blockAllLabel.setText(getResources().getString(R.string.all_sms_enabled));
		enableDescription = (TextView) findViewById(R.id.tv_enable);
		enableDescription.setText(getResources().getString(R.string.all_sms_description_disabled));
		allCallTimeLabel = (TextView) findViewById(R.id.tv_all_call_time);
		allCallTimeLabel.setText(getResources().getString(R.string.all_sms_in_time));
		allCallTimeResult = (TextView) findViewById(R.id.tv_all_call_time_result);
		
		unknownTimeLayout = (RelativeLayout) findViewById(R.id.layout_unknow_number_time);
		allTimeLayout = (RelativeLayout) findViewById(R.id.layout_all_time);
		
		// Ticking this switch unticks checkBlockAll. That listener then stores allSms_enabled as
		// false and grays the all-SMS time row.
		checkUnknownNumber.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SharedPreferences.Editor edit = prefs.edit();
				edit.putBoolean("KEY_ENABLED_BLOCK_ALL_SMS_EXCEPT_CONTACTS", isChecked);
				edit.commit();
				if(isChecked){
					
					checkBlockAll.setChecked(false);
	        		
					callTimeLabel.setTextColor(getResources().getColor(R.color.black));
					callTimeResult.setTextColor(getResources().getColor(R.color.black));
					checkTimeUnknown
							.setButtonDrawable(getResources().getDrawable(
									R.drawable.checkbox_add_enable));
					checkTimeUnknown.setClickable(true);
				} else {
					callTimeLabel.setTextColor(getResources().getColor(R.color.gray));
					callTimeResult.setTextColor(getResources().getColor(R.color.gray));
					checkTimeUnknown
							.setButtonDrawable(getResources().getDrawable(
									R.drawable.checkbox_add_disable));
					// Making the box unclickable blocks taps only; the time switch keeps its
					// checked state and its stored value.
					checkTimeUnknown.setClickable(false);
				}
			}
		});
		
		// Works like the unknown-number switch: ticking it unticks checkUnknownNumber through that
		// switch's listener, and the description text follows this switch's state.
		checkBlockAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor edit = prefs.edit();
				edit.putBoolean("allSms_enabled", isChecked);
				edit.commit();
				if(isChecked){
					
					checkUnknownNumber.setChecked(false);
	        		
					allCallTimeLabel.setTextColor(getResources().getColor(R.color.black));
					allCallTimeResult.setTextColor(getResources().getColor(R.color.black));
					checkTimeAll
							.setButtonDrawable(getResources().getDrawable(
									R.drawable.checkbox_add_enable));
					checkTimeAll.setClickable(true);
					enableDescription.setText(getResources().getString(R.string.all_sms_description_enabled));
				} else {
					allCallTimeLabel.setTextColor(getResources().getColor(R.color.gray));
					allCallTimeResult.setTextColor(getResources().getColor(R.color.gray));
					checkTimeAll
							.setButtonDrawable(getResources().getDrawable(
									R.drawable.checkbox_add_disable));
					checkTimeAll.setClickable(false);
					enableDescription.setText(getResources().getString(R.string.all_sms_description_disabled));
				}
			}
		});
		
		checkNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor edit = prefs.edit();
				edit.putBoolean("KEY_NOTIFICATION_BLOCK_ALL_SMS", isChecked);
				edit.commit();
			}
		});
		
		// Stores setimeUnknowSms whether or not the picker opens. The chosen window comes back in
		// onActivityResult under request code 8.
		checkTimeUnknown
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							if (!suppressTimePicker) {
								// show time picker
								Intent intent = new Intent();
								intent.setClass(SettingBlockSMSActivity.this,
										SetTimeBlockActivity.class);
								intent.putExtra("requestCode",
										8);
								startActivityForResult(intent,
										8);
								
								// With lockOnPause cleared, the pause caused by opening the picker
								// records lockPending as false; onStart sets lockOnPause to true
								// again when the screen returns.
								HomeTabLayoutActivity.lockOnPause = false;
							}
						}
						SharedPreferences.Editor edit = prefs.edit();
						edit.putBoolean("setimeUnknowSms",
								isChecked);
						edit.commit();
					}
				});
		// Same as the unknown-number time switch, but it stores setimeAllSms and uses request code
		// 9.
		checkTimeAll
		.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					if (!suppressTimePicker) {
						// show time picker
						Intent intent = new Intent();
						intent.setClass(SettingBlockSMSActivity.this,
								SetTimeBlockActivity.class);
						intent.putExtra("requestCode",
								9);
						startActivityForResult(intent,
								9);
						
						HomeTabLayoutActivity.lockOnPause = false;
					}
				}
				SharedPreferences.Editor edit = prefs.edit();
				edit.putBoolean("setimeAllSms",
						isChecked);
				edit.commit();
			}
		});
		
		// Restore phase. setChecked runs the listeners above only when the state actually changes.
		// Each restore can therefore rewrite its own preference and untick the other blocking
		// switch, and suppressTimePicker doubles as the holder of each restored value.
		suppressTimePicker = prefs.getBoolean(
				"KEY_ENABLED_BLOCK_ALL_SMS_EXCEPT_CONTACTS", false);
		checkUnknownNumber.setChecked(suppressTimePicker);
		
        // Repeats the listener's styling, because when the restored state equals the box's current
        // state no change event fires and the listener never runs.
        if (suppressTimePicker) {
    		checkBlockAll.setChecked(false);
    		
			callTimeLabel.setTextColor(getResources().getColor(R.color.black));
			callTimeResult.setTextColor(getResources().getColor(R.color.black));
			checkTimeUnknown
					.setButtonDrawable(getResources().getDrawable(
							R.drawable.checkbox_add_enable));
			checkTimeUnknown.setClickable(true);
		} else {
			callTimeLabel.setTextColor(getResources().getColor(R.color.gray));
			callTimeResult.setTextColor(getResources().getColor(R.color.gray));
			checkTimeUnknown
					.setButtonDrawable(getResources().getDrawable(
							R.drawable.checkbox_add_disable));
			checkTimeUnknown.setClickable(false);
		}
		

		// The flag now holds the value being restored. A true value reaches the listener with
		// suppressTimePicker true, so the picker stays closed, and a false value opens nothing
		// anyway.
		suppressTimePicker = prefs.getBoolean("setimeUnknowSms",
				false);
		checkTimeUnknown.setChecked(suppressTimePicker);
		
		suppressTimePicker = prefs.getBoolean("allSms_enabled",
				false);
		checkBlockAll.setChecked(suppressTimePicker);
		
        if (suppressTimePicker) {
    		// Unticking here, and not only in the listener, keeps the two blocking switches
    		// exclusive even when checkBlockAll was already ticked and no change event fired.
    		checkUnknownNumber.setChecked(false);
    		
			allCallTimeLabel.setTextColor(getResources().getColor(R.color.black));
			allCallTimeResult.setTextColor(getResources().getColor(R.color.black));
			checkTimeAll
					.setButtonDrawable(getResources().getDrawable(
							R.drawable.checkbox_add_enable));
			checkTimeAll.setClickable(true);
			enableDescription.setText(getResources().getString(R.string.all_sms_description_enabled));
		} else {
			allCallTimeLabel.setTextColor(getResources().getColor(R.color.gray));
			allCallTimeResult.setTextColor(getResources().getColor(R.color.gray));
			checkTimeAll
					.setButtonDrawable(getResources().getDrawable(
							R.drawable.checkbox_add_disable));
			checkTimeAll.setClickable(false);
			enableDescription.setText(getResources().getString(R.string.all_sms_description_disabled));
		}

		suppressTimePicker = prefs.getBoolean("setimeAllSms",
				false);
		checkTimeAll.setChecked(suppressTimePicker);
		
		// initial state restored; later checks open the time picker again
		suppressTimePicker = false;
		// Restored after the flag reset; its listener only writes the same key back.
		checkNotification.setChecked(prefs.getBoolean("KEY_NOTIFICATION_BLOCK_ALL_SMS",
				false));

		/*----------Hiển thị hiệu lực time----------------*/
		
		// Unknown Time Calls
		
		SharedPreferences prefsTime = getApplicationContext()
			    .getSharedPreferences("setimeUnknowSms", 0);
		// Each window is kept in its own preference file, named like its switch key. With nothing
		// stored, the text reads 00:00 - 05:00, and %02d pads each part, so hour 7 and minute 5
		// show as 07:05.
		int hourBegin = prefsTime.getInt("hourBegin", 0);
		int minuteBegin = prefsTime.getInt("minuteBegin", 0);
		
		int hourEnd = prefsTime.getInt("hourEnd", 5);
		int minuteEnd = prefsTime.getInt("minuteEnd", 0);
		
		callTimeResult.setText(String.format("%02d", hourBegin) + ":" +
								String.format("%02d", minuteBegin) +
								" - " +
								String.format("%02d", hourEnd) + ":" +
								String.format("%02d", minuteEnd));
		
		// All Time Calls
		
		prefsTime = getApplicationContext()
			    .getSharedPreferences("setimeAllSms", 0);
		// Same defaults for the all-SMS window, read from the setimeAllSms file.
		hourBegin = prefsTime.getInt("hourBegin", 0);
		minuteBegin = prefsTime.getInt("minuteBegin", 0);
		
		hourEnd = prefsTime.getInt("hourEnd", 5);
		minuteEnd = prefsTime.getInt("minuteEnd", 0);
		
		allCallTimeResult.setText(String.format("%02d", hourBegin) + ":" +
								String.format("%02d", minuteBegin) +
								" - " +
								String.format("%02d", hourEnd) + ":" +
								String.format("%02d", minuteEnd));
		
		// Ads
		if (HomeTabLayoutActivity.adsEnabled
				&& AdPolicy.isAllowed(this,
						"KEY_NUMBER_UNLOCK_PATTERN_APPEAR",
						"2016-06-30T09:27:37Z")) {
			// Request ad
			adView = (AdView) findViewById(R.id.adView);
			// GONE takes no layout space, so the banner leaves no gap until onAdLoaded makes it
			// visible.
			adView.setVisibility(View.GONE);
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					adView.setVisibility(View.VISIBLE);
					super.onAdLoaded();
				}
			});
			final AdRequest adRequest = new AdRequest.Builder()
					.build();
			adView.loadAd(adRequest);

			// Request ad back
			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId(getString(R.string.full_screen_back_settings));
			AdRequest adRequestBack = new AdRequest.Builder()
					.build();
			interstitialAd.loadAd(adRequestBack);
			// Closing the interstitial finishes the screen; in this class the ad is only shown
			// from onBackPressed.
			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					SettingBlockSMSActivity.this.finish();
				}
			});
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only updates the shown text from the picker's extras and stores nothing here. A result
		// other than RESULT_OK leaves the old text in place and the time switch still ticked.
		switch (requestCode) {
		case 8:
			if (resultCode == RESULT_OK) {
				// data is read only on RESULT_OK, and getInt returns 0 for any key that is
				// missing.
				Bundle extras = data.getExtras();
				int hourBegin = extras.getInt("hourBegin");
				int minuteBegin = extras.getInt("minuteBegin");
				int hourEnd = extras.getInt("hourEnd");
				int minuteEnd = extras.getInt("minuteEnd");
				
				callTimeResult.setText(String.format("%02d", hourBegin) + ":" +
						String.format("%02d", minuteBegin) +
						" - " +
						String.format("%02d", hourEnd) + ":" +
						String.format("%02d", minuteEnd));
			}
			break;
			
		case 9:
			if (resultCode == RESULT_OK) {
				Bundle extras = data.getExtras();
				int hourBegin = extras.getInt("hourBegin");
				int minuteBegin = extras.getInt("minuteBegin");
				int hourEnd = extras.getInt("hourEnd");
				int minuteEnd = extras.getInt("minuteEnd");
				
				allCallTimeResult.setText(String.format("%02d", hourBegin) + ":" +
						String.format("%02d", minuteBegin) +
						" - " +
						String.format("%02d", hourEnd) + ":" +
						String.format("%02d", minuteEnd));
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (adView != null) {
			adView.destroy();
		}
	}
	
	/**
	 * Home sets homePressed, opens the launcher and finishes, returning false, so the key is not
	 * reported as consumed. Back clears lockOnPause and is tracked, so its release runs
	 * onBackPressed, which shows the ad and closes.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
	    if (keyCode == KeyEvent.KEYCODE_HOME) 
	    {
	    	HomeTabLayoutActivity.homePressed = true;
	        Intent homeIntent = new Intent();

	        homeIntent.setAction(Intent.ACTION_MAIN)
	                .addCategory(Intent.CATEGORY_HOME);

	        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

	        startActivity(homeIntent);

	        finish();

	    }
	    if(keyCode == KeyEvent.KEYCODE_BACK){
			HomeTabLayoutActivity.lockOnPause = false;
			return super.onKeyDown(keyCode, event);
		}
	    // Any other key also returns false, without reaching super.
	    return false;
	}
	
	@Override
	public void onBackPressed() {
		// Shows the interstitial only if it has loaded; any error while showing it is printed and
		// ignored. super.onBackPressed runs in every case and finishes the screen.
		try {
			if (HomeTabLayoutActivity.adsEnabled
					&& interstitialAd != null
					&& interstitialAd.isLoaded())
				interstitialAd.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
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
	protected void onStart() {
		// Set on every start, so a pause records lockPending as false only if lockOnPause was
		// cleared after this start, as the time switches and the Back key do.
		HomeTabLayoutActivity.lockOnPause = true;
		super.onStart();
	}
	
	@Override
	protected void onPause() {
		// Copies lockOnPause into the static lockPending; this class never reads lockPending
		// itself.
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
}
