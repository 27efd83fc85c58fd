/*
 * Lets the user pick a daily begin and end time for one of four time-block settings, chosen by the
 * requestCode extra (6 to 9), each kept in its own SharedPreferences file. onCreate loads the
 * saved times into working fields and labels, with 00:00 and 23:59 when nothing is stored.
 * showTimePicker edits those fields through a dialog that refuses a begin not before the end or an
 * end not after the begin. Done writes them back and returns them as result extras, while Cancel
 * returns RESULT_CANCELED, and the lifecycle methods keep static flags on HomeTabLayoutActivity.
 */
package com.drarilor.blockcall.blocksms.blockTime;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.drarilor.blockcall.blocksms.HomeTabLayoutActivity;
import com.drarilor.blockcall.blocksms.R;
import com.drarilor.blockcall.blocksms.utils.settings.MyTextView;

public class SetTimeBlockActivity extends Activity{
	LinearLayout beginLayout;
	LinearLayout endLayout;
	Button doneButton;
	Button cancelButton;
	TextView beginText;
	TextView endText;
	SharedPreferences prefs;
	Context context;
	/**
	 * Working copy of the range, changed only by accepted picker choices and persisted only on
	 * Done; leaving through Cancel or Back drops any edits.
	 */
	int beginHour;
	int beginMinute;
	int endHour;
	int endMinute;
	int requestCode=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.set_time_start_end_layout);
		context = this;
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.actionbar_layout2);
		MyTextView title = (MyTextView) findViewById(R.id.txtlabel);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) title.getLayoutParams();
		// Detaches the title from its right-of anchor and centres it in the custom title bar.
		layoutParams.removeRule(RelativeLayout.RIGHT_OF);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		title.setLayoutParams(layoutParams);
		title.setTextSize(18);
		title.setText(R.string.settime);
		ImageView backButton = (ImageView) findViewById(R.id.imageView1);
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		doneButton = (Button) findViewById(R.id.btnSetTimeDone);
		cancelButton = (Button) findViewById(R.id.btnSetTimeCancel);
		beginLayout = (LinearLayout)  findViewById(R.id.layout_time_begin);
		endLayout = (LinearLayout) findViewById(R.id.layout_time_end);
		beginText = (TextView) findViewById(R.id.txtTimeDegin);
		endText = (TextView) findViewById(R.id.txtTimeEnd);
 		// The launching intent's requestCode extra picks which of four preference files backs this
 		// screen; each uses the same keys hourBegin, minuteBegin, hourEnd and minuteEnd.
 		Bundle b = getIntent().getExtras();
 		requestCode = b.getInt("requestCode",0);
		if(requestCode == 6)
			prefs = getApplicationContext().getSharedPreferences("setimeUnknowCall",
				    Context.MODE_PRIVATE);
		else if(requestCode == 7)
			prefs = getApplicationContext().getSharedPreferences("setimeAllCall",
				    Context.MODE_PRIVATE);
		else if(requestCode == 8)
			prefs = getApplicationContext().getSharedPreferences("setimeUnknowSms",
				    Context.MODE_PRIVATE);
		else if(requestCode == 9)
			prefs = getApplicationContext().getSharedPreferences("setimeAllSms",
				    Context.MODE_PRIVATE);

 	    beginHour = prefs.getInt("hourBegin", 0);
		beginMinute = prefs.getInt("minuteBegin", 0);
		endHour = prefs.getInt("hourEnd", 23);
		endMinute = prefs.getInt("minuteEnd", 59);

		// %02d pads each part to two digits, so hour 9 and minute 5 show as 09:05.
		beginText.setText(new StringBuilder()
				.append(String.format("%02d", prefs.getInt("hourBegin", 0)))
				.append(":").append(String.format("%02d", prefs.getInt("minuteBegin", 0))));

		endText.setText(new StringBuilder()
				.append(String.format("%02d",prefs.getInt("hourEnd", 23)))
				.append(":").append(String.format("%02d", prefs.getInt("minuteEnd", 59))));



		beginLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				showTimePicker(0);

			}
		});

		endLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				showTimePicker(1);

			}
		});

		doneButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Saves to the file chosen in onCreate and also returns the same four values in
				// the result intent.
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("hourBegin", beginHour);
				editor.putInt("minuteBegin", beginMinute);
				editor.putInt("hourEnd", endHour);
				editor.putInt("minuteEnd", endMinute);
				editor.commit();
				Intent resultIntent = new Intent();
				resultIntent.putExtra("hourBegin", beginHour);
				resultIntent.putExtra("minuteBegin", beginMinute);
				resultIntent.putExtra("hourEnd", endHour);
				resultIntent.putExtra("minuteEnd", endMinute);
				setResult(RESULT_OK,resultIntent);
				// Clearing inForeground before finish makes the following onPause record
				// wentToBackground as false.
				HomeTabLayoutActivity.inForeground = false;
				finish();

			}
		});

		cancelButton.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0){
				setResult(RESULT_CANCELED);
				HomeTabLayoutActivity.inForeground = false;
				finish();
			
			}
	});
	}
	/**
	 * which 0 edits the begin time and any other value the end time; the picker opens on the
	 * current working value and follows the device's 12- or 24-hour setting.
	 */
	public void showTimePicker(final int which)
	{
		final Dialog dialog = new Dialog(this, R.style.MyDialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = LayoutInflater.from(this);
		View dialogView = inflater.inflate(R.layout.time_pic_layout, null);
		dialog.setContentView(dialogView);
		dialog.show();

		TextView tv = (TextView)dialogView.findViewById(R.id.txtTimeStatus_title);
		if(which == 0)
			tv.setText(getText(R.string.set_time_block_begin));
		else 
			tv.setText(getText(R.string.set_time_block_end));
		Button doneBtn = (Button) dialogView.findViewById(R.id.btnSetTimePickerDone);
		final TimePicker picker = (TimePicker) dialogView.findViewById(R.id.timePicker1);
		// Blocking descendant focus keeps the picker's inner fields from taking focus.
		picker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
		boolean is24Hour = DateFormat.is24HourFormat(getApplicationContext());
		if(is24Hour)
		{
			picker.setIs24HourView(true);

		}
		else
			picker.setIs24HourView(false);
		if(which == 0)
		{
			picker.setCurrentHour(beginHour);
			picker.setCurrentMinute(beginMinute);
		}else
		{
			picker.setCurrentHour(endHour);
			picker.setCurrentMinute(endMinute);
		}
		doneBtn.setOnClickListener(new OnClickListener() {

			@SuppressLint("ShowToast")
			@Override
			public void onClick(View arg0) {
				int sHour = picker.getCurrentHour();
				int sMinute = picker.getCurrentMinute();
				// begin must lie strictly before end, end strictly after begin
				if (which == 0) {
					// With end 17:30, a begin of 17:30 or 18:00 is refused with a toast and the
					// old begin kept, while 17:29 is accepted and shown.
					if (sHour > endHour
							|| (sHour == endHour && sMinute >= endMinute)) {
						Toast.makeText(context, getResources().getString(R.string.set_time_block_begin_error), 3000).show();
					} else {
						beginHour = sHour;
						beginMinute = sMinute;
						beginText.setText(new StringBuilder()
								.append(String.format("%02d",
										beginHour))
								.append(":").append(String.format("%02d", beginMinute)));

					}
				} else {

					// With begin 08:00, an end of 08:00 or 07:59 is refused with a toast, while
					// 08:01 is accepted and shown.
					if (sHour < beginHour
							|| (sHour == beginHour && sMinute <= beginMinute)) {
										Toast.makeText(context, getResources().getString(R.string.set_time_block_end_error), 3000).show();
					} else {
						endHour = sHour;
						endMinute = sMinute;
						endText.setText(new StringBuilder()
								.append(String.format("%02d", endHour))
								.append(":").append(String.format("%02d",endMinute)));
					}			
				}
				// The dialog closes whether the choice was accepted or refused.
				dialog.cancel();
			}
		});

	}

	/**
	 * Home sets homePressed and launches the home screen; Back clears inForeground and finishes
	 * without saving. Returning false leaves every key unconsumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {


		if (keyCode == KeyEvent.KEYCODE_HOME) {
			HomeTabLayoutActivity.homePressed = true;
			Intent i = new Intent();
			i.setAction(Intent.ACTION_MAIN).addCategory(
					Intent.CATEGORY_HOME);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);

		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			HomeTabLayoutActivity.inForeground = false;
			finish();
		}

		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	protected void onStart() {
		// Marks the app as in the foreground whenever the screen starts; onPause reads this flag.
		HomeTabLayoutActivity.inForeground = true;
		

		super.onStart();

	}

	protected void onPause()
	{
		
		// wentToBackground copies inForeground. It is true when the screen pauses while still
		// marked in the foreground, as on Home, and false after Done, Cancel or Back have cleared
		// the flag.
		if (HomeTabLayoutActivity.inForeground)
			HomeTabLayoutActivity.wentToBackground =true;
		else
			HomeTabLayoutActivity.wentToBackground= false;
			
		super.onPause();
		
	}


}
