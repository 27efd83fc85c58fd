/*
 * Shows a settings list whose rows open the call-blocking, SMS-blocking and password screens, plus
 * more-apps, about and gift entries, and shows banner and interstitial ads when enabled. onCreate
 * reads three flags from the "password" preferences, builds the rows with populateList, and maps
 * each tap to a target through a list position that is shifted for the reduced list modes.
 * Returning from the three setting screens rereads the matching flag and rebuilds the list, so the
 * check marks follow the stored values. onStart sets the static
 * HomeTabLayoutActivity.settingsScreenActive flag, each navigation from here clears it, and
 * onPause turns it into leftAppWhenPaused.
 */
package com.drarilor.blockcall.blocksms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.banana.lib.AppLibrary;
import com.drarilor.blockcall.blocksms.adapters.SettingAdapter;
import com.drarilor.blockcall.blocksms.content.SettingItem;
import com.drarilor.blockcall.blocksms.utils.settings.MyTextView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class SettingActivity extends Activity {

	private ListView settingsList;
	/**
	 * Reused for the life of the activity: populateList clears and refills it on every call.
	 */
	private ArrayList<SettingItem> items;
	private Context context;
	SharedPreferences prefs;
	
	/**
	 * Cached copies of the stored flags that populateList turns into check marks; onActivityResult
	 * refreshes them after a setting screen closes.
	 */
	boolean allCallEnabled, allSmsEnabled, lockEnabled;
	/**
	 * Shown from the gift row and stays null when ads are off, which is why the gift case checks
	 * for null. When it closes, the more-apps screen opens.
	 */
	InterstitialAd interstitialAd;
	/**
	 * Shown on back press. When it closes, it reloads interstitialAd rather than itself.
	 */
	InterstitialAd nextInterstitialAd;
	AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, and setFeatureInt after it, for
		// the custom title layout to be installed.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.setting_layout);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.actionbar_layout2);

		MyTextView textLabel = (MyTextView) findViewById(R.id.txtlabel);

		RelativeLayout.LayoutParams labelLayout = (RelativeLayout.LayoutParams) textLabel
				.getLayoutParams();
		// Drops the label's right-of rule and centers it in the title bar instead.
		labelLayout.removeRule(RelativeLayout.RIGHT_OF);
		labelLayout.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		textLabel.setLayoutParams(labelLayout);
		textLabel.setTextSize(18);
		textLabel.setText(R.string.setting_ac_title);
		ImageView home = (ImageView) findViewById(R.id.imageView1);

		home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HomeTabLayoutActivity.settingsScreenActive = false;
				finish();
			}
		});
		// Assigned before populateList, which passes context to SettingAdapter, and before the
		// click listener uses it to build intents.
		context = this;

		settingsList = (ListView) findViewById(R.id.lv_setting);
		items = new ArrayList<SettingItem>();
		
		// Read before populateList because each row's check icon comes from these values.
		allCallEnabled = isAllCallEnabled();
		allSmsEnabled = isAllSmsEnabled();
		lockEnabled = isLockEnabled();

		populateList();

		settingsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				 // Request codes 1 to 3 must stay in step with the cases in onActivityResult, or
				 // the check marks won't refresh. The reduced lists lack the call or the SMS row, so
				 // their positions are moved onto the full list's cases.
				 if (HomeTabLayoutActivity.currentMode == HomeTabLayoutActivity.MODE_MINIMAL
						 || (HomeTabLayoutActivity.currentMode == HomeTabLayoutActivity.MODE_LIMITED && position > 0))
					 position++;
				 // After the shift, a case number equals the row's position in the full six-row
				 // list. For example, tapping position 1 (password) in limited mode becomes 2, the
				 // password case.
				 switch (position) {
				case 0: // check block phone
					HomeTabLayoutActivity.settingsScreenActive = false;
					Intent intent0 = new Intent();
					intent0.setClass(context,
							SettingBlockCallActivity.class);
					startActivityForResult(intent0, 1);
					break;
				case 1: // check block sms
					HomeTabLayoutActivity.settingsScreenActive = false;
					Intent intent1 = new Intent();
					intent1.setClass(context,
							SettingBlockSMSActivity.class);
					startActivityForResult(intent1, 2);
					break;
				case 2:
					HomeTabLayoutActivity.settingsScreenActive = false;
					Intent intent = new Intent();
					intent.setClass(SettingActivity.this,
							SettingPasswordActivity.class);
					startActivityForResult(intent, 3);
					break;
				case 3: // more app
					HomeTabLayoutActivity.settingsScreenActive = false;
					// Opens more apps directly, with no request code, so nothing is refreshed
					// afterwards.
					AppLibrary.showMoreApps(context);
					break;
				case 4: // about
					HomeTabLayoutActivity.settingsScreenActive = false;
					Intent aboutIntent = new Intent();
					aboutIntent.setClass(SettingActivity.this, AboutActivity.class);
					// Request code 4 has no case in onActivityResult, so coming back from about
					// leaves the list as it is.
					startActivityForResult(aboutIntent, 4);
					break;
				case 5: { // free gift
					// Falls back to more apps when no ad has loaded yet, so the row still does
					// something when ads are off or still loading.
					if (interstitialAd != null && interstitialAd.isLoaded()){
						interstitialAd.show();
					} else {
						AppLibrary.showMoreApps(context);
					}
					break;
				}
				case 6: { // remove ads
					try {
					    context.startActivity(new Intent(Intent.ACTION_VIEW, 
					    		Uri.parse("market://details?id=com.example.blocksmscallnoads")));
					} catch (Exception e) {
					    e.printStackTrace();
					}
					break;
				}					
				default:
					break;
				}
			}
		});
		
		// If either check fails, all three ad fields stay null, and onDestroy, onResume, onPause,
		// onBackPressed and the gift case each check for that.
		if (HomeTabLayoutActivity.adsEnabled && AppLibrary.shouldShowAds(SettingActivity.this, "KEY_NUMBER_UNLOCK_PATTERN_APPEAR", "2016-06-30T09:27:37Z")) {		
			adView = (AdView) findViewById(R.id.adView);
			// Kept hidden until onAdLoaded makes it visible, so an empty banner slot is never
			// shown.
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
			
			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId(getString(R.string.full_screen_2));
			AdRequest adRequest2 = new AdRequest.Builder().build();
			interstitialAd.loadAd(adRequest2);
			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					AppLibrary.showMoreApps(context);
				}
			});
			
			nextInterstitialAd = new InterstitialAd(this);
			nextInterstitialAd.setAdUnitId(getString(R.string.full_screen_2));
			AdRequest adRequest3 = new AdRequest.Builder().build();
			nextInterstitialAd.loadAd(adRequest3);
			nextInterstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					// A fresh request for the gift interstitial, so a later tap on the gift row
					// can show an ad again.
					AdRequest adRequestNew = new AdRequest.Builder().build();
					interstitialAd.loadAd(adRequestNew);
				}
			});
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// adView is null when ads were not set up in onCreate.
		if (adView != null) {
			adView.destroy();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			HomeTabLayoutActivity.homePressed = true;
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_MAIN).addCategory(
					Intent.CATEGORY_HOME);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);

		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			HomeTabLayoutActivity.settingsScreenActive = false;
			// The key is tracked, so its release runs onBackPressed, which shows the ad and closes.
			return super.onKeyDown(keyCode, event);
		}
		// Any key other than back returns false without calling super, including home after it has
		// started the launcher intent.
		return false;
	}
	
	@Override
	public void onBackPressed() {
		try {
			// The show call is wrapped so that an ad failure cannot stop super.onBackPressed,
			// which always runs afterwards and closes the screen.
			if (HomeTabLayoutActivity.adsEnabled && nextInterstitialAd != null && nextInterstitialAd.isLoaded()) {
				nextInterstitialAd.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onBackPressed();
	}

        @Override
    protected void onResume() {
	    // The banner resumes before super.onResume, and onPause pauses it, so it follows the
	    // activity's visible lifetime.
	    if (adView != null) {
		adView.resume();
	    }
            super.onResume();
        }

	@Override
	protected void onStart() {
		// Set on every start, including the return from a child settings screen, so onPause can
		// tell in-app navigation from leaving the app.
		HomeTabLayoutActivity.settingsScreenActive = true;

		super.onStart();
	}
		
	@Override
	protected void onPause() {
		
			// settingsScreenActive is set true in onStart and cleared before every in-app navigation
			// here (rows, home icon, back). So it is still true only when the pause came from
			// something else, and leftAppWhenPaused records that.
			if (HomeTabLayoutActivity.settingsScreenActive)
				HomeTabLayoutActivity.leftAppWhenPaused = true;
			else
				HomeTabLayoutActivity.leftAppWhenPaused = false;
			
			if (adView != null) {
				adView.pause();
			}

		super.onPause();
	};
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is ignored: any return under codes 1 to 3 rereads its flag and rebuilds the
		// list, whether or not the child screen changed anything.
		switch (requestCode) {
		case 1: {
			allCallEnabled = isAllCallEnabled();
			populateList();
			break;
		}
		case 2: {
			allSmsEnabled = isAllSmsEnabled();
			populateList();
			break;
		}
		case 3: {
			lockEnabled = isLockEnabled();
			populateList();
			break;
		}
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private boolean isAllCallEnabled() {
		// The prefs field is reassigned on every call, and a missing key reads as false, so a
		// fresh install shows every row unchecked.
		prefs = this.getApplicationContext().getSharedPreferences("password",
				Context.MODE_PRIVATE);
		boolean enabled = prefs.getBoolean("allcall_enabled", false);
		return enabled;
	}
	
	private boolean isAllSmsEnabled() {
		prefs = this.getApplicationContext().getSharedPreferences("password",
				Context.MODE_PRIVATE);
		boolean enabled = prefs.getBoolean("allSms_enabled", false);
		return enabled;
	}
	
	private boolean isLockEnabled() {
		prefs = this.getApplicationContext().getSharedPreferences("password",
				Context.MODE_PRIVATE);
		boolean enabled = prefs.getBoolean("enabled", false);
		return enabled;
	}
		
	private void populateList() {
		// Cleared first so that rebuilding after onActivityResult replaces the rows instead of
		// appending duplicates.
		items.clear();
		
		String[] arrTitle;
		int[] arrIcon ;
		// Entries follow each list's own order: block call and/or block SMS, then password.
		boolean[] arrCheck = new boolean[] {allCallEnabled, allSmsEnabled, lockEnabled, true, true};
		// Minimal mode drops the block-call row and limited mode drops the block-SMS row, so each
		// has five rows and a two-entry check array.
		if (HomeTabLayoutActivity.currentMode == HomeTabLayoutActivity.MODE_MINIMAL) {
			 arrCheck = new boolean[] {allSmsEnabled, lockEnabled};
			 arrTitle = new String[]{getResources().getString(R.string.add_check_block_sms),
							getResources().getString(R.string.pass_setting_name),
							getResources().getString(R.string.common_more_apps),
							getResources().getString(R.string.about),
							getResources().getString(R.string.str_gift)};
			 arrIcon = new int[]{R.drawable.new_icon_block_sms_small,
						R.drawable.new_ic_pass,
						R.drawable.new_ic_moreapp,
						R.drawable.new_ic_aboutapp,
						R.drawable.new_ic_gift};
		} else if (HomeTabLayoutActivity.currentMode == HomeTabLayoutActivity.MODE_LIMITED) {
			 arrCheck = new boolean[] {allCallEnabled, lockEnabled};
			 arrTitle = new String[]{getResources().getString(R.string.add_check_block_call),
					getResources().getString(R.string.pass_setting_name),
					getResources().getString(R.string.common_more_apps),
					getResources().getString(R.string.about),
					getResources().getString(R.string.str_gift)};
			 arrIcon = new int[]{R.drawable.new_icon_block_call_small,
					R.drawable.new_ic_pass,
					R.drawable.new_ic_moreapp,
					R.drawable.new_ic_aboutapp,
					R.drawable.new_ic_gift};
		} else {
			 arrTitle = new String[]{getResources().getString(R.string.add_check_block_call),
					getResources().getString(R.string.add_check_block_sms),
					getResources().getString(R.string.pass_setting_name),
					getResources().getString(R.string.common_more_apps),
					getResources().getString(R.string.about),
					getResources().getString(R.string.str_gift)};
			 arrIcon = new int[]{R.drawable.new_icon_block_call_small,
					R.drawable.new_icon_block_sms_small,
	                                R.drawable.new_ic_pass,
			                R.drawable.new_ic_moreapp,
			                R.drawable.new_ic_aboutapp,
			                R.drawable.new_ic_gift};
		}

		// Worked example: the full list has 6 icons, so only i < 3 takes arrCheck[0..2]. Minimal
		// and limited have 5 icons, so only i < 2 takes both check entries. The last three rows
		// always get ic_tranferent.
		for (int i = 0; i < arrIcon.length; i++) {
			int check; 
			// only the entries before more apps, about and gift show a check mark
			if (i < arrIcon.length - 3) {
				if (arrCheck[i]) 
					check = R.drawable.img_check; 
				else 
					check = R.drawable.img_uncheck;
			} else {
				check = R.drawable.ic_tranferent;
			}
			// Titles, icons and check entries are indexed together, so within each mode the arrays
			// must list their rows in the same order.
			SettingItem item = new SettingItem(arrIcon[i], arrTitle[i], check);			
			items.add(item);

			SettingAdapter adapter = new SettingAdapter(context, items);

			settingsList.setAdapter(adapter);
		}
	}

	

	
}
