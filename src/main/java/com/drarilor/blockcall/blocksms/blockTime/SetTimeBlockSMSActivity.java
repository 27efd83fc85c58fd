/*
 * Lets the user edit the begin and end of the all-SMS time block. The values are always stored in
 * the setimeAllSms preferences file, under the same four keys as the general time screen. onCreate
 * loads the saved times (00:00 and 23:59 when absent) into working fields and labels, and
 * showTimePicker changes them through a dialog. Done saves the values and returns them as result
 * extras, while Cancel returns RESULT_CANCELED. The picker here accepts any time without comparing
 * begin and end, so a begin later than the end is stored as given.
 */
package com.drarilor.blockcall.blocksms.blockTime;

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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.drarilor.blockcall.blocksms.BlockSmsUtils;
import com.drarilor.blockcall.blocksms.HomeTabLayoutActivity;
import com.drarilor.blockcall.blocksms.R;

public class SetTimeBlockSMSActivity extends Activity{
	TextView beginText,endText;
	Button doneButton,cancelButton;
	SharedPreferences prefs;
	LinearLayout beginLayout,endLayout;
	/**
	 * Working values shown in the labels; written to preferences only when Done is pressed.
	 */
	int beginHour;
	int beginMinute;
	int endHour;
	int endMinute;
	BlockSmsUtils helper = new BlockSmsUtils();
	
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_time_start_end_sms_layout);
		prefs = getApplicationContext().getSharedPreferences("setimeAllSms",
			    Context.MODE_PRIVATE);
		beginHour = prefs.getInt("hourBegin", 0);
		beginMinute = prefs.getInt("minuteBegin", 0);
		endHour = prefs.getInt("hourEnd", 23);
		endMinute = prefs.getInt("minuteEnd", 59);

		beginText = (TextView)findViewById(R.id.txtTimeDeginSMS);
		endText = (TextView)findViewById(R.id.txtTimeEndSMS);
		// %02d pads each part to two digits, so hour 7 and minute 3 display as 07:03.
		beginText.setText(new StringBuilder()
		.append(String.format("%02d", prefs.getInt("hourBegin", 0)))
		.append(":").append(String.format("%02d", prefs.getInt("minuteBegin", 0))));

		endText.setText(new StringBuilder()
		.append(String.format("%02d",prefs.getInt("hourEnd", 23)))
		.append(":").append(String.format("%02d", prefs.getInt("minuteEnd", 59))));	
		
		doneButton = (Button)findViewById(R.id.btnSetTimeDoneSMS);
		doneButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				 // Reopens the same setimeAllSms file before writing, then saves all four values
				 // and hands them back to the caller.
				 prefs = getApplicationContext().getSharedPreferences("setimeAllSms",
						    Context.MODE_PRIVATE);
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
					// Clearing inForeground before finishing makes onPause record wentToBackground
					// as false.
					HomeTabLayoutActivity.inForeground = false;
					finish();
				
			}
		});
		cancelButton = (Button)findViewById(R.id.btnSetTimeCancelSMS);
		cancelButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				setResult(RESULT_CANCELED);
				HomeTabLayoutActivity.inForeground = false;
				finish();
				
			}
		});
		beginLayout = (LinearLayout)findViewById(R.id.layout_time_begin_SMS);
		beginLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				
				showTimePicker(0);
			}
		});
		endLayout = (LinearLayout)findViewById(R.id.layout_time_endSMS);
		endLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				showTimePicker(1);
			}
		});
	}
	
	/**
	 * which 0 edits the begin time and any other value the end time; the dialog starts at the
	 * current working value in the device's 12- or 24-hour format.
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
		
		boolean is24Hour = DateFormat.is24HourFormat(getApplicationContext());
		// Blocking descendant focus keeps the picker's inner fields from taking focus.
		picker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
		
		picker.setIs24HourView(is24Hour);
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
			
			@Override
			public void onClick(View arg0) {
				// The picked time replaces the working value and label directly; for example,
				// begin 22:00 with end 06:00 is kept as is.
				if(which == 0)
				{
					beginHour = picker.getCurrentHour();
					beginMinute = picker.getCurrentMinute(); 
					
					beginText.setText(new StringBuilder()
					.append(String.format("%02d", beginHour))
					.append(":").append(String.format("%02d", beginMinute)));
					
				}else
				{
					endHour = picker.getCurrentHour();
					endMinute = picker.getCurrentMinute(); 
					endText.setText(new StringBuilder()
					.append(String.format("%02d", endHour))
					.append(":").append(String.format("%02d", endMinute)));
					
				}
				// The choice lives only in the fields until Done saves it.
				dialog.cancel();
				
			}
		});
		
	}
	/**
	 * Home sets homePressed and opens the home screen; Back clears inForeground and finishes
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
		// Marks the app as in the foreground whenever this screen starts.
		HomeTabLayoutActivity.inForeground = true;


		super.onStart();

	}

	protected void onPause()
	{

		// wentToBackground copies inForeground, so it stays true for a pause such as Home and
		// becomes false once Done, Cancel or Back cleared the flag.
		if (HomeTabLayoutActivity.inForeground)
			HomeTabLayoutActivity.wentToBackground =true;
		else
			HomeTabLayoutActivity.wentToBackground= false;

		super.onPause();

	}

}
