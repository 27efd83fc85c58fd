package com.drarilor.blockcall.blocksms.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarilor.blockcall.blocksms.BlockStoreHolder;
import com.drarilor.blockcall.blocksms.HomeTabLayoutActivity;
import com.drarilor.blockcall.blocksms.MessagerActitvity;
import com.drarilor.blockcall.blocksms.R;
import com.drarilor.blockcall.blocksms.content.BlockRecord;

import java.util.List;

/**
 * Lists history entries, showing an unread badge taken from getUnread() and a time string taken
 * from getDate().
 */
public final class HistoryAdapter extends BaseAdapter {
	private List<BlockRecord> items;
	/**
	 * These match the literal keys used when the entry is sent to the message screen.
	 */
	public static String smsTag = "SMS";
	public static String contactSmsKey = "contactsms";

	private Context context;

	public HistoryAdapter(Context context, List<BlockRecord> entries) {
		this.context = context;
		this.items = entries;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {

		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {

		View v = view;
		final BlockRecord entry = items.get(position);

		if (v == null) {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.child_view_history, null);
		}
		Button imgBtnUnreadInbox = (Button) v.findViewById(R.id.img_inbox);

		TextView nameText = (TextView) v.findViewById(R.id.tv_display_name);
		TextView contentText = (TextView) v.findViewById(R.id.tv_phone_number);

		TextView tvTime = (TextView) v.findViewById(R.id.tv_date);
		Button btnDelete = (Button) v.findViewById(R.id.btn_del);
		v.findViewById(R.id.btn_call);

		ImageView smsBlockTypeIdImg = (ImageView) v
				.findViewById(R.id.icon_sms_call);

		ImageView imgPhoto = (ImageView) v.findViewById(R.id.img_user_photo11);

		// Later checks override earlier ones, so blockCall 1 with blockSms 1 ends on call+SMS; a row
		// recycled for an entry that is neither shows no type icon.
		smsBlockTypeIdImg.setImageDrawable(null);
		if (entry.getBlockSms() == 1) {
			smsBlockTypeIdImg
					.setImageResource(R.drawable.new_icon_block_sms_small);
		}
		if (entry.getBlockCall() == 1) {
			smsBlockTypeIdImg
					.setImageResource(R.drawable.new_icon_block_call_small);
		}
		if (entry.getBlockCall() == 1 && entry.getBlockSms() == 1) {
			smsBlockTypeIdImg
					.setImageResource(R.drawable.new_icon_block_call_sms_small);
		}

		// This text is overwritten further down; for example, name "Bob" with phone "123" ends as
		// "Bob 123".
		nameText.setText(entry.getName());

		String phone = entry.getPhone();
		// A null phone is treated as "" so the "09XXX" check and the concatenation below cannot
		// fail.
		if (phone == null)
			phone = "";
		// Cleared first, so a recycled row shows no earlier entry's content.
		contentText.setText("");
		if (phone.equalsIgnoreCase("09XXX")) {
			String content = entry.getContent();
			if (content != null)
				contentText.setText(content);
			imgPhoto.setImageResource(R.drawable.new_ic_block_content_small);	
		} else {
			String content = entry.getContent();
			if (content != null && !content.equalsIgnoreCase(""))
				contentText.setText(content);
			imgPhoto.setImageResource(R.drawable.new_ic_contact);

		}

		if (entry.getName() != null) {
			nameText.setText(entry.getName() + " " + phone);
		} else {
			nameText.setText(phone);
		}

		tvTime.setText(entry.getDate());

		int smsUnreadValue = entry.getUnread();
		// A count of 0 hides the badge, and any other value shows it as text.
		if (smsUnreadValue != 0) {
			String strSmsNum = String.valueOf(entry.getUnread());
			imgBtnUnreadInbox.setText(strSmsNum);
			imgBtnUnreadInbox.setVisibility(View.VISIBLE);
		} else
			imgBtnUnreadInbox.setVisibility(View.GONE);

		btnDelete.setOnClickListener(new View.OnClickListener() {

			@Override

			public void onClick(View v) {

				// Every history entry of the row's phone is deleted, and the row is then removed
				// from the list at the position bound here.
				entry.setData(0);
				BlockStoreHolder.getInstance(context).getStore()
						.deleteHistoryByPhone(entry);

				items.remove(position);
				notifyDataSetChanged();

			}
		});

		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				HomeTabLayoutActivity.isHomeActive = false;
				Intent messages = new Intent(context,
						MessagerActitvity.class);
				Bundle b = new Bundle();

				b.putSerializable("contactsms", entry);
				messages.putExtra("SMS", b);
				// Starting an activity from a context that is not an Activity requires
				// FLAG_ACTIVITY_NEW_TASK.
				messages
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				context.startActivity(messages);
			}
		});

		return v;
	}

}
