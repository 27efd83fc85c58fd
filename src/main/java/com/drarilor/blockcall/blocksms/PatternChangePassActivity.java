/*
 * Runs every pattern-password flow against one stored value, the "password" entry in the
 * "password" preferences file. The "action" extra picks the starting step, and the Next button's
 * listener advances it as a small state machine. Change goes through current, then new, then
 * confirm; new goes through new, then confirm; destroy checks the current pattern and clears it.
 * In login mode only the pattern view's completion callback is used, and it unlocks the app by
 * clearing two static flags on HomeTabLayoutActivity. Each step reads the drawn pattern from
 * PatternView as a string and compares it with String.equals.
 */
package com.drarilor.blockcall.blocksms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarilor.blockcall.blocksms.utils.settings.MyTextView;

public class PatternChangePassActivity extends Activity {
	
	private PatternView.OnPatternListener patternListener;
	private LinearLayout lockViewContainer;
	private PatternView patternView;
	private TextView statusText;
	
	/**
	 * Current step name, compared in onCreate, onBackPressed and nextButtonListener; the listener
	 * rewrites it as the flow advances.
	 */
	private String action = "";
	/**
	 * Gates vibrateIfEnabled and is passed to PatternView in onCreate.
	 */
	boolean vibrationEnabled = false;
	/**
	 * Holds the pattern drawn in the new step until the confirm step compares against it.
	 */
	private String firstPattern = "";
	private String confirmPattern = "";
	private String currentPattern = "";
	/**
	 * Read once in onCreate; an empty string is treated as "no password set", which is also what
	 * the destroy step writes back.
	 */
	private String savedPassword = "";
	private Button cancelButton, nextButton;
	private LinearLayout changePassLayout;
	SharedPreferences sharedPreferences;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Lets this screen appear over the keyguard and dismiss it, which the login flow relies
		// on.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		// requestWindowFeature must run before setContentView, or Android throws; the custom title
		// layout can only be set after the content view.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pattern_change_pass);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.actionbar_layout2);
		MyTextView txtTitle = (MyTextView) findViewById(R.id.txtlabel);
		RelativeLayout.LayoutParams llayoutparams = (RelativeLayout.LayoutParams) txtTitle.getLayoutParams();
		// Drops the right-of rule from the title layout and centres the title in the bar instead.
		llayoutparams.removeRule(RelativeLayout.RIGHT_OF);
		llayoutparams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		txtTitle.setLayoutParams(llayoutparams);
		txtTitle.setTextSize(18);
		txtTitle.setText(R.string.pass_setting_name);
		ImageView imgBack = (ImageView) findViewById(R.id.imageView1);
		imgBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Mode 0 is Context.MODE_PRIVATE.
		sharedPreferences = getApplicationContext().getSharedPreferences(
				"password", 0);
		savedPassword = sharedPreferences.getString("password", "");
		
		// The starting intent must carry an "action" extra, since later code calls equals on it.
		Bundle bundle = getIntent().getExtras();
		action = bundle.getString("action");
		Log.d("onCreate action", action);
		lockViewContainer = (LinearLayout) findViewById(R.id.lock_view_contain);
		statusText = (TextView) findViewById(R.id.tv_pattern_state);
		cancelButton = (Button) findViewById(R.id.pattern_btn_cancel);
		nextButton = (Button) findViewById(R.id.pattern_btn_next);
		changePassLayout = (LinearLayout) findViewById(R.id.pattern_change_pass_layout);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		nextButton.setOnClickListener(nextButtonListener);
		// Clears the container before inflating, so the patternView lookup below finds exactly one
		// freshly inflated view.
		lockViewContainer.removeAllViews();
	    LayoutInflater.from(this).inflate(R.layout.view_lock_pattern, lockViewContainer, true);
	    // Unlocks the app when the drawn pattern matches the saved one
	    PatternCompleteListener loginListener = new PatternCompleteListener() {

	    	@Override
	    	public void onPatternComplete(String pattern) {
	    		// Only an exact string match with the saved pattern unlocks; on a mismatch the
	    		// pattern is cleared so the user can redraw.
	    		boolean isCorrectPin = true;
	    		if (!savedPassword.equals(pattern)) {
	    			vibrateIfEnabled(PatternChangePassActivity.this);
	    			statusText.setText(R.string.unlock_pattern_hint_not_match);
	    			isCorrectPin = false;
	    		}
	    		if (isCorrectPin) {
	    			HomeTabLayoutActivity.loginRequired = false;
	    			HomeTabLayoutActivity.appLocked = false;
	    			finish();
	    		} else {
	    			statusText.setText(R.string.pl_wrong_pattern);
	    			patternView.clearPattern();
	    		}
	    	}
	    };
	    // This listener only logs cell, start, clear and detect events; step decisions happen in
	    // the Next button and the completion listener.
	    patternListener = new PatternEventLogger();
	    patternView = (PatternView)lockViewContainer.findViewById(R.id.patternView);
	    patternView.setOnPatternListener(patternListener);
	    // Sets up PatternView's grid, paint, input, path and display state in this order before
	    // the view is shown.
	    patternView.initGrid();
	    
	    patternView.initPaint();
	    patternView.setVibrationEnabled(vibrationEnabled);
	    patternView.initInput();
	    patternView.initPath();
	    patternView.initDisplay();
	    patternView.setVisibility(View.VISIBLE);

	    // Chooses the first hint: set-new when nothing is saved, otherwise a prompt that depends
	    // on the action.
	    if(savedPassword.equals("")) { //no password is saved.
	    	statusText.setText(R.string.hint_set_new_pattern);
	    } else {
	    	if(action.equals("ACTION_CHANGE_PIN")) {
	    		statusText.setText(R.string.pl_draw_pattern);
	    	} else if(action.equals("ACTION_LOGIN_APP")) { //disable button back
	    		imgBack.setVisibility(View.INVISIBLE);
	    		imgBack.setClickable(false);
	    		txtTitle.setText(R.string.pass_input_pass);
	    		((RelativeLayout)findViewById(R.id.rl_btn)).setVisibility(View.GONE);
	    		statusText.setText(R.string.pl_draw_pattern_to_unlock);
	    		patternView.setOnPatternCompleteListener(loginListener);
	    	}
	    }
	}

	 private final class PatternEventLogger implements PatternView.OnPatternListener {
	        private PatternEventLogger() {
	        }

	        @Override
	        public void onPatternCellAdded() {
	        	Log.d("onPatternCellAdded", "1");
	        }

	        @Override
	        public void onPatternCleared() {
	        	Log.d("onPatternCleared", "2");
	        }

	        @Override
	        public void onPatternDetected() {
	        	Log.d("onPatternDetected", "3");
	        }

	        @Override
	        public void onPatternStart() {
	        	Log.d("onPatternStart", "4");
	        }
	 }
	 
	 public interface PatternCompleteListener {
	     void onPatternComplete(String pattern);
	 }
	
	/**
	 * Example change flow: CHANGE_PIN checks the current pattern and moves to NEW_PIN. NEW_PIN
	 * stores firstPattern and moves to CONFIRM_PIN. CONFIRM_PIN saves and finishes only when both
	 * drawings match.
	 */
	private View.OnClickListener nextButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.d("checkaction", action);
			if (action.equals("ACTION_NEW_PIN")) {
				firstPattern = patternView.getPattern();
				nextButton.setText(R.string.set_pin_btn_done);
				statusText.setText(R.string.hint_confirm_pattern);
				patternView.clearPattern();
				action = "ACTION_CONFIRM_PIN";

			} else if (action.equals("ACTION_CONFIRM_PIN")) {
				nextButton.setText(R.string.set_pin_btn_done);
				confirmPattern = patternView.getPattern();
				boolean isCorrectPin = true;
				// On a mismatch the action stays CONFIRM_PIN, so the user retries the confirmation
				// against the same firstPattern rather than starting over.
				if (!firstPattern.equals(confirmPattern)) {
					vibrateIfEnabled(PatternChangePassActivity.this);
					statusText.setText(R.string.unlock_pattern_hint_not_match);
					isCorrectPin = false;
				}
				if (isCorrectPin) {
					Log.d("validatePIN", "OK");
					Intent i = new Intent();
					setResult(RESULT_OK, i);
					SharedPreferences.Editor edit = sharedPreferences.edit();
					edit.putString("password", confirmPattern);
					// commit writes synchronously, so the new pattern is stored before finish
					// returns RESULT_OK to the caller.
					edit.commit();
					finish();
				} else
					Log.d("validatePIN", "false");

				// Clearing runs after either outcome, so a failed confirmation leaves an empty
				// grid to redraw on.
				patternView.clearPattern();
			} else if (action.equals("ACTION_CHANGE_PIN")) {
				currentPattern = patternView.getPattern();
				boolean isCorrectPin = true;
				if (!currentPattern.equals(savedPassword)) {
					vibrateIfEnabled(PatternChangePassActivity.this);
					statusText.setText(R.string.unlock_pattern_hint_not_match);
					isCorrectPin = false;
				}

				if (isCorrectPin) {
					// A correct current pattern moves to the new-pattern step, so the next Next
					// press records firstPattern.
					action = "ACTION_NEW_PIN";
					patternView.clearPattern();
					statusText.setText(R.string.pl_pattern_confirmed);
				} else {
					statusText.setText(R.string.pl_wrong_pattern);
					patternView.clearPattern();
				}
			} else if (action.equals("ACTION_DESTROY_PIN")) {
				currentPattern = patternView.getPattern();
				boolean isCorrectPin = true;
				if (!currentPattern.equals(savedPassword)) {
					vibrateIfEnabled(PatternChangePassActivity.this);
					statusText.setText(R.string.unlock_pattern_hint_not_match);
					isCorrectPin = false;
				}
				if (isCorrectPin) {
					Log.d("destroyPIN", "destroyPIN");
					// Storing an empty string makes onCreate treat the app as having no password
					// next time.
					sharedPreferences.edit().putString("password", "").commit();
					Intent i = new Intent();
					setResult(RESULT_OK, i);
					finish();
				} else {
					statusText.setText(R.string.pl_wrong_pattern);
					patternView.clearPattern();
				}
			} else {
				Log.d("SetPINActivity", "unknown action");
			}
		}

	};
	
	private void vibrateIfEnabled(Context context) {
		if (vibrationEnabled) {
			Vibrator vb = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			// Vibrates for 150 ms to signal a wrong pattern.
			vb.vibrate(150);
		} else {
			Log.d("Vibration", "disable");
		}
	}
	
	@Override
	public void onBackPressed() {
		// In login mode, Back sends the user to the home screen instead of returning to the locked
		// app beneath.
		if(action.equals("ACTION_LOGIN_APP")) {
			Intent intent = new Intent();

			intent.setAction(Intent.ACTION_MAIN)
					.addCategory(Intent.CATEGORY_HOME)
					.addFlags(
							Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		} else {
			super.onBackPressed();
		}
	}
}
