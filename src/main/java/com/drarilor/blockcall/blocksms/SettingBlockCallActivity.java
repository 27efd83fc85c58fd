/*
 * Shows and edits the call-blocking settings: two mutually exclusive modes, blocking unknown
 * numbers or blocking all calls, each with an optional time window, plus a notification switch.
 * Every checkbox listener writes its boolean straight into the "password" preferences file with
 * commit. onCreate attaches the listeners before replaying the stored values, so restoring the
 * boxes runs the same styling and exclusion logic as a user tap. Checking a time box by hand opens
 * SetTimeBlockActivity with request code 6 or 7, and onActivityResult shows the returned range.
 * Lifecycle methods keep static flags on HomeTabLayoutActivity so moves to other screens of the
 * app are not counted as leaving it, and when ads are enabled a banner is shown and an
 * interstitial appears on back.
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

import com.banana.lib.FeatureGate;
import com.drarilor.blockcall.blocksms.blockTime.SetTimeBlockActivity;
import com.drarilor.blockcall.blocksms.utils.settings.MyTextView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class SettingBlockCallActivity extends Activity{
    
    private Context context;
    /**
     * Preferences file named "password" that holds all five checkbox flags; onCreate reads them
     * back to restore the boxes.
     */
    SharedPreferences prefs;
    private CheckBox unknownNumberCheck;
    private CheckBox blockAllCheck;
    private CheckBox notificationCheck;
    private CheckBox timeCheck;
    private CheckBox allTimeCheck; 
    private TextView callTimeLabel;
    private TextView callTimeResult;
    
    private TextView allLabel; // blockAll label
    private TextView blockAllLabel;
    private TextView enableDescription;
    private TextView allCallTimeLabel;
    private TextView allCallTimeResult;
    
    private RelativeLayout unknownNumberTimeLayout;
    private RelativeLayout allTimeLayout;
    /**
     * Stays null unless ads are enabled and the feature gate passes, which is why onBackPressed
     * checks it before use.
     */
    InterstitialAd interstitialAd;
    /**
     * Only assigned in the ad branch of onCreate, hence the null checks in onResume, onPause and
     * onDestroy.
     */
    AdView adView;
    // keeps the time picker closed while the saved state is restored
    private boolean suppressTimePicker = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView; the custom title layout is then
        // applied with setFeatureInt once the content exists.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.block_all_call_sms_settings);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.actionbar_layout2);
        
        MyTextView titleTextView = (MyTextView) findViewById(R.id.txtlabel);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleTextView.getLayoutParams();
        layoutParams.removeRule(RelativeLayout.RIGHT_OF);
        // Removing RIGHT_OF first lets the title centre in the custom title bar instead of
        // staying anchored beside another view.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        titleTextView.setLayoutParams(layoutParams);
        titleTextView.setTextSize(18); 
        titleTextView.setText(R.string.add_check_block_call);
        ImageView backToSetting = (ImageView) findViewById(R.id.imageView1);
        backToSetting.setOnClickListener(new View.OnClickListener() {            
            @Override
            public void onClick(View v) {            	
                finish();
            }
        });
       
        context = this;
        prefs = getApplicationContext().getSharedPreferences("password", Context.MODE_PRIVATE);
        
        // unknow number call checkbox
        unknownNumberCheck = (CheckBox) findViewById(R.id.ck_unknow_number);
        blockAllCheck = (CheckBox) findViewById(R.id.ck_blocl_all);
        notificationCheck = (CheckBox) findViewById(R.id.ck_enable_nnotifiaction);
        timeCheck = (CheckBox) findViewById(R.id.ck_seting_time);
        allTimeCheck = (CheckBox) findViewById(R.id.ck_seting_all_time);
        callTimeLabel = (TextView) findViewById(R.id.tv_call_time);      
        callTimeResult = (TextView) findViewById(R.id.tv_call_time_result);
        
        allLabel = (TextView) findViewById(R.id.txtlabel_all);
        blockAllLabel = (TextView) findViewById(R.id.tv_block_all);
        enableDescription = (TextView) findViewById(R.id.tv_enable);
        allCallTimeLabel = (TextView) findViewById(R.id.tv_all_call_time);
        allCallTimeResult = (TextView) findViewById(R.id.tv_all_call_time_result);
        
        unknownNumberTimeLayout = (RelativeLayout)findViewById(R.id.layout_unknow_number_time);
        allTimeLayout = (RelativeLayout)findViewById(R.id.layout_all_time);
        
        // Turning unknown-number blocking on clears the block-all box; if that box was on, its own
        // listener stores false for it and greys its time row. Turning this mode off greys its
        // time row and makes its time box untappable, but keeps that box's checked state and
        // stored flag.
        unknownNumberCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor editor = prefs.edit();
		    	editor.putBoolean("KEY_ENABLED_BLOCK_ALL_CALL_EXCEPT_CONTACTS", isChecked);
		    	editor.commit();
				if(isChecked) {
					blockAllCheck.setChecked(false);
					callTimeLabel.setTextColor(getResources().getColor(R.color.black));
                    callTimeResult.setTextColor(getResources().getColor(R.color.black));
                    timeCheck.setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_add_enable));
					timeCheck.setClickable(true);
				} else {
					callTimeLabel.setTextColor(getResources().getColor(R.color.gray));
					callTimeResult.setTextColor(getResources().getColor(R.color.gray));
					timeCheck.setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_add_disable));
					timeCheck.setClickable(false);
				}
				
			}
		});
        
        // Mirror of the unknown-number listener: checking block-all clears the unknown-number box,
        // enables the all-call time box and swaps the description text.
        blockAllCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {          
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) { 
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("allcall_enabled", isChecked);
                editor.commit();
                if(isChecked) {
                    unknownNumberCheck.setChecked(false);
                    allCallTimeLabel.setTextColor(getResources().getColor(R.color.black));
                    allCallTimeResult.setTextColor(getResources().getColor(R.color.black));
                    allTimeCheck.setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_add_enable));
                    allTimeCheck.setClickable(true);
                    enableDescription.setText(getResources().getString(R.string.all_call_description_enabled));
                } else {
                    allCallTimeLabel.setTextColor(getResources().getColor(R.color.gray));
                    allCallTimeResult.setTextColor(getResources().getColor(R.color.gray));
                    allTimeCheck.setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_add_disable));
                    allTimeCheck.setClickable(false);
                    enableDescription.setText(getResources().getString(R.string.all_call_description_disabled));
                }
                
            }

        });
        
        // Only stored; nothing on this screen reacts to this flag.
        notificationCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("KEY_NOTIFICATION_BLOCK_ALL_CALL", isChecked);
                editor.commit();
                
            }
        });
        
        // time picker 
        timeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {  
                    // The picker opens only on a real check, not on uncheck or during the restore
                    // in onCreate; request code 6 routes its result to the unknown-number time
                    // label in onActivityResult.
                    if (isChecked && !suppressTimePicker) {
                        Intent i = new Intent();
                        i.setClass(SettingBlockCallActivity.this, SetTimeBlockActivity.class);
                        i.putExtra("requestCode", 6);
                        startActivityForResult(i, 6);
                        // onPause runs after this listener returns, so clearing the flag here
                        // keeps the trip to the picker from being recorded as leaving the app.
                        HomeTabLayoutActivity.leavingAppOnPause=false;
                    }
                // Stored on every change, including the replay in onCreate, where it writes back
                // the value just read, and it stays true even if the picker is later cancelled.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("setimeUnknowCall", isChecked);
                editor.commit();                
			}
		});
        
        allTimeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {  
                    // Same as the unknown-number time box, but request code 7 sends the result to
                    // the all-call time label.
                    if (isChecked && !suppressTimePicker) {                        
                        Intent i = new Intent();
                        i.setClass(SettingBlockCallActivity.this, SetTimeBlockActivity.class);
                        i.putExtra("requestCode", 7);
                        startActivityForResult(i, 7);
                        HomeTabLayoutActivity.leavingAppOnPause=false;
                    }
                    
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("setimeAllCall", isChecked);
                    editor.commit();
                    
            }
        });
       
        
        // The listeners are already attached, so each setChecked below that changes a box's state
        // fires them and rewrites the same value; this flag only stops the two time boxes from
        // opening the picker during that replay.
        suppressTimePicker = true;
        boolean checked = prefs.getBoolean("KEY_ENABLED_BLOCK_ALL_CALL_EXCEPT_CONTACTS", false);
        unknownNumberCheck.setChecked(checked);      
        // The styling is repeated here because setChecked fires no listener when the box already
        // has that state, so a box that stays unchecked would otherwise keep whatever look the
        // layout gave it.
        if(checked) {
        	blockAllCheck.setChecked(false);
        	callTimeLabel.setTextColor(getResources().getColor(R.color.black));
            callTimeResult.setTextColor(getResources().getColor(R.color.black));
            timeCheck.setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_add_enable));
        	timeCheck.setClickable(true);
        } else {
        	callTimeLabel.setTextColor(getResources().getColor(R.color.gray));
        	callTimeResult.setTextColor(getResources().getColor(R.color.gray));
        	timeCheck.setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_add_disable));
        	timeCheck.setClickable(false);
        }
        
        boolean checkedTime = prefs.getBoolean("setimeUnknowCall", false);
        // The time box can be checked here even after being made unclickable above; setClickable
        // only blocks taps, not setChecked.
        timeCheck.setChecked(checkedTime); 
        
        // Order matters: block-all is restored after unknown-number, so if both stored flags are
        // true, checking block-all fires its listener, which unchecks the unknown-number box and
        // stores false for it, and block-all wins.
        boolean checkedBlockAll = prefs.getBoolean("allcall_enabled", false);
        blockAllCheck.setChecked(checkedBlockAll);
        if(checkedBlockAll) {
        	unknownNumberCheck.setChecked(false);
            allCallTimeLabel.setTextColor(getResources().getColor(R.color.black));
            allCallTimeResult.setTextColor(getResources().getColor(R.color.black));
            allTimeCheck.setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_add_enable));
            allTimeCheck.setClickable(true);
            enableDescription.setText(getResources().getString(R.string.all_call_description_enabled));
        } else {
            allCallTimeLabel.setTextColor(getResources().getColor(R.color.gray));
            allCallTimeResult.setTextColor(getResources().getColor(R.color.gray));
            allTimeCheck.setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_add_disable));
            allTimeCheck.setClickable(false);
            enableDescription.setText(getResources().getString(R.string.all_call_description_disabled));
        }
        
        boolean checkedAllCallTime = prefs.getBoolean("setimeAllCall", false);
        allTimeCheck.setChecked(checkedAllCallTime);
        // Cleared only after both time boxes are restored, so later taps open the picker again.
        suppressTimePicker = false;
        
        boolean notificationChecked = prefs.getBoolean("KEY_NOTIFICATION_BLOCK_ALL_CALL", false);
        notificationCheck.setChecked(notificationChecked);
        /**
         * Get the time from preferences
         */
        SharedPreferences prefs1 = getApplicationContext().getSharedPreferences(
                "setimeUnknowCall", Context.MODE_PRIVATE);
        // Each time window lives in its own preferences file named after its flag key, with the
        // same four int keys; with nothing stored the defaults give "00:00 - 05:00".
        int hourBegin = prefs1.getInt("hourBegin", 0);
        int minuteBegin = prefs1.getInt("minuteBegin", 0);
        int hourEnd = prefs1.getInt("hourEnd", 5);
        int minuteEnd = prefs1.getInt("minuteEnd", 0);
        // %02d zero-pads to two digits, so hour 7 and minute 5 become "07:05".
        String beginString = String.format("%02d",hourBegin) + ":"
                + String.format("%02d", minuteBegin);
        String endString = String.format("%02d",hourEnd) + ":"
                + String.format("%02d", minuteEnd);
        callTimeResult.setText(beginString + " - " + endString);
        
        // get all call setime
        prefs1 = getApplicationContext().getSharedPreferences(
                "setimeAllCall", Context.MODE_PRIVATE);
        // Same read for the all-call window from its own file, with the same defaults.
        int allCallHourBegin = prefs1.getInt("hourBegin", 0);
        int allCallMinuteBegin = prefs1.getInt("minuteBegin", 0);
        int allCallHourEnd = prefs1.getInt("hourEnd", 5);
        int allCallMinuteEnd = prefs1.getInt("minuteEnd", 0);
        String allCallBeginString = String.format("%02d",allCallHourBegin) + ":"
                + String.format("%02d", allCallMinuteBegin);
        String allCallEndString = String.format("%02d",allCallHourEnd) + ":"
                + String.format("%02d", allCallMinuteEnd);
        allCallTimeResult.setText(allCallBeginString + " - " + allCallEndString);
        
        // Ads load only when the static switch is on and the feature gate for this key reports
        // enabled; otherwise adView and interstitialAd stay null.
        if(HomeTabLayoutActivity.adsEnabled) {
        	if(FeatureGate.isEnabled(this, "KEY_NUMBER_UNLOCK_PATTERN_APPEAR",
	        		"2016-06-30T09:27:37Z")) 		
	        {
	        	adView=(AdView) findViewById(R.id.adView);
	            // Hidden until onAdLoaded makes it visible, so the banner takes no space while
	            // empty or if loading fails.
	            adView.setVisibility(View.GONE);
	        	
	        	adView.setAdListener(new AdListener() {
	        		
	        		@Override
	        		public void onAdLoaded() {
	        			adView.setVisibility(View.VISIBLE);
	        			super.onAdLoaded();
	        		}
	    	    });
	        	
			    AdRequest adRequest = new AdRequest.Builder().build();
			    // Start loading the ad in the background.
			    adView.loadAd(adRequest);
			    
			    interstitialAd = new InterstitialAd(this);
		        interstitialAd.setAdUnitId(getString(R.string.full_screen_back_settings));

		        // Begin loading your interstitial.
		        AdRequest adRequest1 = new AdRequest.Builder().build();
		        interstitialAd.loadAd(adRequest1);
		        
		        // Closing the interstitial finishes this activity, matching the back press that
		        // shows it.
		        interstitialAd.setAdListener(new AdListener() {
		            @Override
		            public void onAdClosed() {
		            	finish();
		            }
		          });
	        }
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results change a label, and only its text; nothing here writes the range to
        // preferences. A cancelled picker leaves the previous text and the time box still checked.
        // For example, a result of 22, 30, 6, 0 shows "22:30 - 06:00".
        switch (requestCode) {
        case 6:
            if (resultCode == RESULT_OK) {
                Bundle b = data.getExtras();
                int hourBegin = b.getInt("hourBegin");
                int minuteBegin = b.getInt("minuteBegin");
                int hourEnd = b.getInt("hourEnd");
                int minuteEnd = b.getInt("minuteEnd");
                String beginString = String.format("%02d",hourBegin) + ":"
                        + String.format("%02d", minuteBegin);
                String endString = String.format("%02d",hourEnd) + ":"
                        + String.format("%02d", minuteEnd);
                callTimeResult.setText(beginString + " - " + endString);
               
            }
            break;
        // Same handling as case 6, but the text goes to the all-call label; as the last case it
        // needs no break.
        case 7:
            if (resultCode == RESULT_OK) {
                Bundle b = data.getExtras();
                int hourBegin = b.getInt("hourBegin");
                int minuteBegin = b.getInt("minuteBegin");
                int hourEnd = b.getInt("hourEnd");
                int minuteEnd = b.getInt("minuteEnd");
                String beginString = String.format("%02d",hourBegin) + ":"
                        + String.format("%02d", minuteBegin);
                String endString = String.format("%02d",hourEnd) + ":"
                        + String.format("%02d", minuteEnd);
                allCallTimeResult.setText(beginString + " - " + endString);
            }  
        }
        // Forwarded for every request code, including ones not handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onDestroy() {
		  super.onDestroy();
		  // adView is null when ads were off, so only a banner that was created gets destroyed.
		  if (adView != null) {
		    adView.destroy();
		  }
	}
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
     
     // Marks the Home press in the static flag, starts the home screen and finishes this activity.
     if(keyCode == KeyEvent.KEYCODE_HOME) {
   	  HomeTabLayoutActivity.homePressed = true;
   	  Intent home = new Intent();
   	  home.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
   	  home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
   	  startActivity(home);
   	  finish();
     }
     
     if(keyCode == KeyEvent.KEYCODE_BACK) {
   	  // Going back stays inside the app, so the next onPause must not count as leaving it.
   	  HomeTabLayoutActivity.leavingAppOnPause = false;
   	  // Tracking the key lets its release run onBackPressed, which shows the ad and closes.
   	  return super.onKeyDown(keyCode, event);
     }
     
	 // Returning false leaves every other key unconsumed, Home included.
	 return false;
    }
    
    @Override
    public void onBackPressed() {
    	// A ready interstitial is shown first, and super.onBackPressed still runs right after it;
    	// any exception from the ad code is only printed, so the back press still proceeds.
    	try {
    		if (HomeTabLayoutActivity.adsEnabled) {
		    	if (interstitialAd != null && interstitialAd.isLoaded()) { 
					interstitialAd.show();
		    	} 
		    }
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	
        super.onBackPressed();
    }
    
    @Override
	protected void onResume() {  
        // Resumes the banner only when one was created.
        if (adView != null) {
          adView.resume();
        }
		
		super.onResume();
	}
	@Override
	protected void onStart() {
		// Reset to true each time the screen becomes visible, so a later pause counts as leaving
		// the app unless a picker launch or back press clears it first.
		HomeTabLayoutActivity.leavingAppOnPause = true;
		super.onStart();
	}
	
	@Override
	protected void onPause() {
		// leftApp records whether this pause counts as leaving the app: true from the flag set in
		// onStart, false if a move inside the app cleared it.
		if(HomeTabLayoutActivity.leavingAppOnPause) {
			HomeTabLayoutActivity.leftApp = true;
		} else {
			HomeTabLayoutActivity.leftApp = false;
		}
		if (adView != null) {
	      adView.pause();
	    }
		super.onPause();
	}
    
}
