/*
 * Builds the rows of an SMS conversation list. Each row is a newly inflated view filled from an
 * SmsMessage2, taken in reverse list order. The row shows the body with tappable web links and the
 * date, and the message's status string picks the bubble background and the sending indicators.
 * The list is held by reference and can be swapped with setItems.
 */
package com.drarilor.blockcall.blocksms.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarilor.blockcall.blocksms.R;
import com.drarilor.blockcall.blocksms.content.SmsMessage2;

import java.util.ArrayList;

public final class SmsListAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<SmsMessage2> items;

	public SmsListAdapter(Activity activity, ArrayList<SmsMessage2> itemRecords) {
		this.activity = activity;
		this.items = itemRecords;
	}


	public final int getCount() {
		return items.size();
	}

	public final Object getItem(int position) {
		return position;
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		View vi = activity.getLayoutInflater().inflate(R.layout.row_item_sms, parent, false);
		vi.setBackgroundResource(R.drawable.chatreceived);

		TextView tvBody = (TextView) vi.findViewById(R.id.SmsNumber);
		TextView tvDate = (TextView) vi.findViewById(R.id.SmsBody);
		ProgressBar pb = (ProgressBar) vi.findViewById(R.id.progressBar1);
		ImageView imgSentFailed = (ImageView)vi.findViewById(R.id.imgSentFailed);
		TextView tvInfo = (TextView) vi.findViewById(R.id.sending_status);
		try {
			// rows are shown in reverse list order
			int index = (items.size()-position-1);
			// With 5 items, position 0 maps to index 4 and position 4 to index 0; a position past
			// the end gives a negative index, and the row is returned unfilled with the received
			// background.
			if(index<0)
				return vi;
			SmsMessage2 sms = items.get(index);
			
			String body = sms.getBody();

			SpannableString s = new SpannableString(body);
			// Only web URLs inside the body become links, and LinkMovementMethod makes them
			// respond to taps.
			Linkify.addLinks(s, Linkify.WEB_URLS);
			tvBody.setText(s);
			tvBody.setMovementMethod(LinkMovementMethod.getInstance());

			tvDate.setText(sms.getDate());
			
			tvBody.setTextColor(Color.BLACK);
			tvDate.setTextColor(Color.BLACK);
			// Status 1 gets the rsms background and 2 gets ssms; 6 and 5 also use ssms and
			// additionally show the progress bar or the failure icon with a status line. Matching
			// ignores case, and a null or any other status keeps the chatreceived background set
			// above.
			String status = sms.getStatus();
			if(status !=null && status.equalsIgnoreCase("1"))
			{
				vi.setBackgroundResource(R.drawable.rsms);
			}else if(status !=null && status.equalsIgnoreCase("2")){
				vi.setBackgroundResource(R.drawable.ssms);
			}else if(status !=null && status.equalsIgnoreCase("6")){
				pb.setVisibility(View.VISIBLE);
				tvInfo.setVisibility(View.VISIBLE);
				vi.setBackgroundResource(R.drawable.ssms);
				tvInfo.setText(R.string.sms_sending_status);
			}else if(status !=null && status.equalsIgnoreCase("5")){
				tvInfo.setText(R.string.sms_sending_status_fail);
				imgSentFailed.setVisibility(View.VISIBLE);
				tvInfo.setVisibility(View.VISIBLE);
				vi.setBackgroundResource(R.drawable.ssms);
			}
			
		}catch(Exception e)
		{
			// A failure while filling the row is only printed, and the partly filled row is still
			// returned.
			e.printStackTrace();
		}
		return vi;
	}
	
    /**
     * Only replaces the list reference; notifyDataSetChanged is not called here.
     */
    public final void setItems(ArrayList<SmsMessage2> itemRecords) {
        this.items = itemRecords;
    }

}
