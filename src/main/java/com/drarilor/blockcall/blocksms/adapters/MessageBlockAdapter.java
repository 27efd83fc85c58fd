/*
 * Shows block history records as rows with a title, message, time and an icon picked by the kind
 * of block. A long press opens a chooser built on IconChoiceAdapter with two actions. Delete asks
 * for confirmation, removes the record through BlockDatabase and, on success, drops it from the
 * shared list, refreshes and calls Utils.sendUpdateBroadcast. Copy puts the record's content on
 * the clipboard.
 */
package com.drarilor.blockcall.blocksms.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.ClipboardManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarilor.blockcall.blocksms.R;
import com.drarilor.blockcall.blocksms.content.BlockRecord;
import com.drarilor.blockcall.blocksms.d.BlockDatabase;
import com.drarilor.blockcall.blocksms.utils.settings.Utils;

import java.util.ArrayList;

public final class MessageBlockAdapter extends ArrayAdapter<BlockRecord> {
	Context context = null;
	ArrayList<BlockRecord> items = null;
	Activity activity;
	int layoutId;

	public MessageBlockAdapter(Context context, Activity activity,
			ArrayList<BlockRecord> items) {
		super(context, R.layout.custom_mesagerblock, items);
		this.activity = activity;
		this.context = context;
		this.layoutId = R.layout.custom_mesagerblock;

		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		// Every call inflates a fresh row, so text, visibility and icons set for an earlier record
		// never carry over.
		v = activity.getLayoutInflater().inflate(layoutId, null);

		if (this.items.size() > 0 && position >= 0) {
			TextView title = (TextView) v
					.findViewById(R.id.tv_display_title);

			TextView messageText = (TextView) v
					.findViewById(R.id.tv_display_message);
			TextView timeView = (TextView) v
					.findViewById(R.id.tv_display_time);

			ImageView messagerTypeImg = (ImageView) v
					.findViewById(R.id.img_messager);

			// record is final so the listeners below act on the record bound to this row.
			final BlockRecord record = items.get(position);

			timeView.setText(record.getDate());
			messageText.setVisibility(View.VISIBLE);
			String phone = record.getPhone();
			// A null phone becomes "" so the equalsIgnoreCase check below cannot throw.
			if (phone == null)
				phone = "";
			// A content rule is either the "09XXX" phone or marked == 1; either way the content is
			// shown as the message.
			if (phone.equalsIgnoreCase("09XXX")
					|| record.getMarked() == 1) {
				title.setText(context.getString(R.string.history_contentblock));
				messageText.setText(record.getContent());
				messagerTypeImg
						.setImageResource(R.drawable.new_ic_block_content_small);
			} else {

				// Worked example: blockSms 1 with blockCall 0 shows the SMS title and content.
				// When both are 0, no title, message or icon is set, leaving what the layout
				// defines.
				if (record.getBlockSms() == 1) {

					title.setText(context
							.getString(R.string.history_smsblock));
					messageText.setText(record.getContent());
					messagerTypeImg
							.setImageResource(R.drawable.new_icon_block_sms_small);
				}
				// blockCall 1 overrides the SMS title set above and hides the message line.
				if (record.getBlockCall() == 1) {

					title.setText(context
							.getText(R.string.history_callblock1));
					messageText.setText(null);

					messageText.setVisibility(View.GONE);
					messagerTypeImg
							.setImageResource(R.drawable.new_icon_block_call_small);

				}
			}

			v.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(final View v) {

					// The order of these two arrays fixes the item indices tested below, 0 for
					// delete and 1 for copy, and both need the same length.
					final String[] itemlist = new String[] {
							context.getString(R.string.delete), context
									.getString(R.string.upload_copy_toClipboard) };
					final Integer[] imagelist = new Integer[] {
							R.drawable.delete_icon_white_48,
							R.drawable.copy_48_white };
					final IconChoiceAdapter iconAdapter = new IconChoiceAdapter(
							context, itemlist, imagelist);

					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
					dialogBuilder.setTitle(context.getResources().getString(
							R.string.menu_choose_action_title));

					dialogBuilder.setAdapter(iconAdapter,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int item) {

									if (item == 0) {

										AlertDialog.Builder builder = new AlertDialog.Builder(
												context);
										builder.setTitle(R.string.delete);
										builder.setMessage(R.string.delete_confirm);
										builder.setIcon(android.R.drawable.ic_input_delete);
										builder.setNegativeButton(
												android.R.string.no,
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.cancel();

													}
												});
										builder.setPositiveButton(
												android.R.string.yes,
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														// A new BlockDatabase is made for each delete. The
														// record is marked seen whatever the result, but the
														// list removal, the refresh and the broadcast follow
														// only when at least one row was deleted.
														int deleted = new BlockDatabase(
																context)
																.deleteHistory(record);
														record.setSeen(1);
														if (deleted > 0) {
															items.remove(record);
															notifyDataSetChanged();
															Utils.sendUpdateBroadcast(context);

														}

													}
												});
										builder.show();

									} else if (item == 1) {
										// This is the text-only android.text clipboard service;
										// setText replaces whatever it held.
										ClipboardManager clipboard = (ClipboardManager) context
												.getSystemService(Context.CLIPBOARD_SERVICE);

										clipboard.setText(record.getContent());
									}

								}
							});

					AlertDialog alert = dialogBuilder.create();
					alert.show();

					// Returning false leaves the long press unconsumed, so the view still handles
					// the release as an ordinary click.
					return false;
				}
			});
		}
		return v;
	}
}
