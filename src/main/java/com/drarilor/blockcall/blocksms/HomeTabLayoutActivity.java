/*
 * Builds the home screen: a ViewPager with two fragment tabs, buttons that switch tabs or open the
 * settings and new-message screens, and a start of IncomingCallService unless blocking is off. The
 * public static fields are process-wide state that other screens read and write. onPause and
 * onResume use loginRequired, isHomeActive and listScreenActive to decide whether the pattern
 * login opens on return. An intent whose boolean extra "name" is true selects the history tab,
 * whether it creates the activity or reaches it later.
 */
package com.drarilor.blockcall.blocksms;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.drarilor.blockcall.blocksms.service.IncomingCallService;
import com.drarilor.blockcall.blocksms.slidingtabs.thridparty.BlackListFragment;
import com.drarilor.blockcall.blocksms.slidingtabs.thridparty.BlockedContactFragment;

/**
 * The launcher screen: the block list and the history in two tabs, with the settings and a new
 * message one tap away. It also holds the state that the other screens share.
 */
public class HomeTabLayoutActivity extends FragmentActivity {

	/**
	 * Any mode but off starts IncomingCallService, here and in the boot and update receivers.
	 */
	public static int blockModeOff = 0;
	public static int blockModeOn = 1;
	/**
	 * blockMode starts as on, so every create starts the service unless something has set
	 * blockModeOff.
	 */
	public static int blockMode = blockModeOn;

	/**
	 * Tabs and modes of the reduced versions, which block only calls or only SMS (reducedVersion 1
	 * blocks only calls). This version blocks both, so none of them is current.
	 */
	public static int smsTab = 1;
	public static int callTab = 2;
	public static int currentTab = 0;
	public static int blockType = 0;
	public static int MODE_MINIMAL = 1;
	public static int MODE_LIMITED = 2;
	public static int currentMode = 0;
	public static int reducedVersion = 0;

	/**
	 * The free version sets up its ad slots; they stay hidden until an ad arrives.
	 */
	public static boolean adsEnabled = true;
	public static boolean showAds = true;

	/**
	 * The pattern lock: passwordEnabled mirrors "enabled" in the "password" preferences. Opening
	 * the app while loginRequired asks for the saved pattern, whose login clears loginRequired and
	 * appLocked. The app's own screens clear isHomeActive or listScreenActive before they open, so
	 * only leaving the app from here requires the pattern again.
	 */
	public static boolean passwordEnabled;
	public static boolean loginRequired = true;
	public static boolean appLocked;
	public static boolean isHomeActive;
	public static boolean listScreenActive;

	/**
	 * Set and read by the other screens as they are entered and left.
	 */
	public static boolean appInForeground;
	public static boolean contentScreenActive;
	public static boolean formPausedExternally;
	public static boolean homeKeyPressed;
	public static boolean homePressed;
	public static boolean inForeground;
	public static boolean leavingAppOnPause;
	public static boolean leftApp;
	public static boolean leftAppWhenPaused;
	public static boolean lockOnPause;
	public static boolean lockPending;
	public static boolean messagesHomePressed;
	public static boolean messagesLeftApp;
	public static boolean newMessageScreenActive;
	public static boolean pausedExternally;
	public static boolean pausedWithinApp;
	public static boolean screenActive;
	public static boolean settingsScreenActive;
	public static boolean wentToBackground;

	/**
	 * Assigned in onCreate before showHistoryIfAsked or onResume can read it.
	 */
	private ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The tabs take this activity when they are made, so they are made afresh below rather
		// than restored from saved state through their empty constructors.
		super.onCreate(null);
		setContentView(R.layout.home_tab_layout);
		// Re-read from preferences on every create; it is false when nothing was ever saved.
		passwordEnabled = getSharedPreferences("password", 0).getBoolean("enabled", false);
		if (blockMode != blockModeOff) {
			// A second startService on a running service does not create another one; only
			// onStartCommand runs again.
			startService(new Intent(this, IncomingCallService.class));
		}

		// The array order fixes the tab positions: 0 is the block list and 1 the history, the
		// indexes that the tab buttons and showHistoryIfAsked use.
		final Fragment[] tabs = new Fragment[] { new BlackListFragment(this), new BlockedContactFragment(this) };
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Positions run from 0 to 1 because getCount returns tabs.length.
				return tabs[position];
			}

			@Override
			public int getCount() {
				return tabs.length;
			}
		});
		findViewById(R.id.tab_block_list).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pager.setCurrentItem(0);
			}
		});
		findViewById(R.id.tab_history).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pager.setCurrentItem(1);
			}
		});
		findViewById(R.id.btn_setting).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				isHomeActive = false;
				startActivity(new Intent(HomeTabLayoutActivity.this, SettingActivity.class));
			}
		});
		findViewById(R.id.btn_new_message).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				isHomeActive = false;
				startActivity(new Intent(HomeTabLayoutActivity.this, NewMessagerActivity.class));
			}
		});
		// Runs after the adapter is set, so setCurrentItem(1) has a page to move to.
		showHistoryIfAsked(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent is passed on directly, because getIntent() still returns the intent that
		// created the activity.
		showHistoryIfAsked(intent);
	}

	/**
	 * The blocked-call and blocked-SMS notifications open the history tab.
	 */
	private void showHistoryIfAsked(Intent intent) {
		// The extra defaults to false, so a plain launch keeps tab 0 and a plain new intent keeps
		// the current tab.
		if (intent.getBooleanExtra("name", false)) {
			pager.setCurrentItem(1);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set on every resume, so a return from another screen of the app arms the lock again for
		// the next departure.
		isHomeActive = true;
		listScreenActive = true;
		// An empty saved pattern means none is set: there is nothing to ask for.
		appLocked = passwordEnabled && loginRequired
				&& !getSharedPreferences("password", 0).getString("password", "").isEmpty();
		if (appLocked) {
			Intent login = new Intent(this, PatternChangePassActivity.class);
			login.putExtra("action", "ACTION_LOGIN_APP");
			startActivity(login);
		}
		// The lists stay hidden until a resume finds the app unlocked.
		pager.setVisibility(appLocked ? View.INVISIBLE : View.VISIBLE);
	}

	@Override
	protected void onPause() {
		// Computed before super.onPause. Tapping settings has cleared isHomeActive, so this gives
		// false and the return asks for nothing; pressing Home leaves both flags true, giving true
		// and a login on the next resume; a rotation gives false through isChangingConfigurations.
		loginRequired = isHomeActive && listScreenActive && !isChangingConfigurations();
		super.onPause();
	}
}
