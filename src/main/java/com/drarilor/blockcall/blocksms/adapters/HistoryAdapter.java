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

	public HistoryAdapter(Context context, List<BlockRecord> products) {
		this.context = context;
		this.items = products;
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
		final BlockRecord product = items.get(position);

		if (v == null) {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.child_view_history, null);
		}
		Button imgBtnUnreadInbox = (Button) v.findViewById(R.id.img_inbox);

		TextView nameText = (TextView) v.findViewById(R.id.tv_display_name);
		TextView phoneNumber = (TextView) v.findViewById(R.id.tv_phone_number);

		TextView tvTime = (TextView) v.findViewById(R.id.tv_date);
		Button btnDelete = (Button) v.findViewById(R.id.btn_del);
		v.findViewById(R.id.btn_call);

		ImageView smsBlockTypeIdImg = (ImageView) v
				.findViewById(R.id.icon_sms_call);

		ImageView imgPhoto = (ImageView) v.findViewById(R.id.img_user_photo11);

		// Later checks override earlier ones, so blockCall 1 with blockSms 1 ends on call+SMS; a row
		// recycled for an entry that is neither shows no type icon.
		smsBlockTypeIdImg.setImageDrawable(null);
		if (product.getBlockSms() == 1) {
			smsBlockTypeIdImg
					.setImageResource(R.drawable.new_icon_block_sms_small);
		}
		if (product.getBlockCall() == 1) {
			smsBlockTypeIdImg
					.setImageResource(R.drawable.new_icon_block_call_small);
		}
		if (product.getBlockCall() == 1 && product.getBlockSms() == 1) {
			smsBlockTypeIdImg
					.setImageResource(R.drawable.new_icon_block_call_sms_small);
		}

		// This text is overwritten further down; for example, number "123" with name "Bob" ends as
		// "123 Bob".
		nameText.setText(product.getName());

		String smsPhoneNumber = "";
		smsPhoneNumber = product.getPhone();
		// A null name is treated as "" so the "09XXX" check and the concatenation below cannot
		// fail.
		if (smsPhoneNumber == null)
			smsPhoneNumber = "";
		// Cleared first, so a recycled row shows no earlier entry's content.
		phoneNumber.setText("");
		if (smsPhoneNumber.equalsIgnoreCase("09XXX")) {
			String smsContactName = product.getContent();
			if (smsContactName != null)
				phoneNumber.setText(smsContactName);
			imgPhoto.setImageResource(R.drawable.new_ic_block_content_small);	
		} else {
			String smsContactName = product.getContent();
			if (smsContactName != null && !smsContactName.equalsIgnoreCase(""))
				phoneNumber.setText(smsContactName);
			imgPhoto.setImageResource(R.drawable.new_ic_contact);

		}

		if (product.getName() != null) {
			nameText.setText(product.getName() + " " + smsPhoneNumber);
		} else {
			nameText.setText(smsPhoneNumber);
		}

		tvTime.setText(product.getDate());

		int smsUnreadValue = product.getUnread();
		// A count of 0 hides the badge, and any other value shows it as text.
		if (smsUnreadValue != 0) {
			String strSmsNum = String.valueOf(product.getUnread());
			imgBtnUnreadInbox.setText(strSmsNum);
			imgBtnUnreadInbox.setVisibility(View.VISIBLE);
		} else
			imgBtnUnreadInbox.setVisibility(View.GONE);

		btnDelete.setOnClickListener(new View.OnClickListener() {

			@Override

			public void onClick(View v) {

				// Every history entry of the row's phone is deleted, and the row is then removed
				// from the list at the position bound here.
				product.setData(0);
				BlockStoreHolder.getInstance(context).getStore()
						.deleteHistoryByPhone(product);

				items.remove(position);
				notifyDataSetChanged();

			}
		});

		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				HomeTabLayoutActivity.isHomeActive = false;
				Intent startAddContactActivity = new Intent(context,
						MessagerActitvity.class);
				Bundle b = new Bundle();

				b.putSerializable("contactsms", product);
				startAddContactActivity.putExtra("SMS", b);
				// Starting an activity from a context that is not an Activity requires
				// FLAG_ACTIVITY_NEW_TASK.
				startAddContactActivity
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				context.startActivity(startAddContactActivity);
			}
		});

		return v;
	}

}
