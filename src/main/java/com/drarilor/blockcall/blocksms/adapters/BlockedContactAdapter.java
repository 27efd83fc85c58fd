/*
 * Fills the blocked-list rows from the caller's list of BlockRecord. A record with phone "09XXX"
 * is shown as a content rule with its content as the title, and any other record as a contact with
 * name and number; each row gets an avatar and an icon for what is blocked. The delete button
 * confirms in a DeleteConfirmDialog, deletes the record through BlockStoreHolder's store, removes
 * it from the shared list and refreshes. Tapping the row opens AddContentActivity or
 * AddContactActivity, chosen by the same "09XXX" check, with the record put into a bundle.
 */
package com.drarilor.blockcall.blocksms.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarilor.blockcall.blocksms.AddContactActivity;
import com.drarilor.blockcall.blocksms.AddContentActivity;
import com.drarilor.blockcall.blocksms.BlockStoreHolder;
import com.drarilor.blockcall.blocksms.HomeTabLayoutActivity;
import com.drarilor.blockcall.blocksms.R;
import com.drarilor.blockcall.blocksms.content.BlockRecord;
import com.drarilor.blockcall.blocksms.utils.settings.DeleteConfirmDialog;
import com.conversation.messaging.sms.mms.utils.ImageUtils;

import java.util.ArrayList;

public final class BlockedContactAdapter extends ArrayAdapter<BlockRecord> {
	Context context = null;
	/**
	 * The superclass keeps this same list, so the removal done by the delete button also changes
	 * the count and rows the adapter reports.
	 */
	ArrayList<BlockRecord> items = null;
	/**
	 * activity supplies the layout inflater and starts the edit screens, while context serves
	 * resources, the delete dialog and the store lookup.
	 */
	Activity activity;
	int layoutId;

	public BlockedContactAdapter(Context context, Activity activity,
			ArrayList<BlockRecord> items) {
		super(context, R.layout.custom_blog_layout, items);
		this.activity = activity;
		this.context = context;
		this.layoutId = R.layout.custom_blog_layout;

		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		// A new row is inflated on every call, so no view or listener from an earlier record
		// carries over. With a null parent, the root's layout params from the XML are not applied.
		v = activity.getLayoutInflater().inflate(layoutId, null);

		// If the list is empty or position is negative, the bare inflated layout is returned with
		// nothing bound.
		if (this.items.size() > 0 && position >= 0) {
			TextView titleText = (TextView) v
					.findViewById(R.id.tv_display_name1);

			TextView phoneText = (TextView) v
					.findViewById(R.id.tv_display_phone_number1);

			ImageView contactImage = (ImageView) v
					.findViewById(R.id.img_user_photo1);

			ImageView smsBlockTypeIdImg = (ImageView) v
					.findViewById(R.id.img_call_sms_cs);

			// getPhone() must not be null, because equalsIgnoreCase is called on it here and in
			// both listeners.
			final BlockRecord record = items.get(position);

			// "09XXX" marks a content rule instead of a phone number
			if (record.getPhone().equalsIgnoreCase("09XXX")) {
				titleText.setText(record.getContent());
				phoneText.setVisibility(View.GONE);
				contactImage
						.setImageResource(R.drawable.new_ic_avatar_block_content);

			} else {
				titleText.setText(record.getName());
				phoneText.setVisibility(View.VISIBLE);
				phoneText.setText(record.getPhone());
				contactImage.setImageResource(R.drawable.new_ic_contact);

			}
			// A non-null photo URI replaces either default avatar; if
			// nothing loads, the contact icon is shown.
			if (record.getPhotoUri() != null) {
				contactImage.setImageURI(Uri.parse(record.getPhotoUri()));
				if (contactImage.getDrawable() != null) {
					// Update contact image
					BitmapDrawable drawableAvatar = (BitmapDrawable) contactImage
							.getDrawable();
					if (drawableAvatar.getBitmap() != null) {
						Bitmap bitmapAvatar = ImageUtils.toAvatarBitmap(drawableAvatar.getBitmap());
						drawableAvatar = new BitmapDrawable(
								context.getResources(), bitmapAvatar);
						contactImage.setImageDrawable(drawableAvatar);
					} else
						contactImage.setImageResource(R.drawable.new_ic_contact);
				} else
					contactImage.setImageResource(R.drawable.new_ic_contact);
			}
			// Icon by blockCall and blockSms: both 1 shows call+SMS, blockCall 1 alone shows call,
			// and blockSms 1 alone shows SMS. Any other pair shows SMS if there is content,
			// otherwise the unlock icon.
			if (record.getBlockCall() == 1 && record.getBlockSms() == 1) {

				Resources res = this.getContext().getResources();
				BitmapFactory.Options opt = new BitmapFactory.Options();
				// This case decodes the drawable itself with inSampleSize 1, meaning no
				// downsampling, and sets the bitmap; the other cases call setImageResource
				// directly.
				opt.inSampleSize = 1;
				Bitmap icon = BitmapFactory
						.decodeResource(
								res,
								R.drawable.new_icon_block_call_sms_small, opt);
				smsBlockTypeIdImg.setImageBitmap(icon);

			} else if (record.getBlockCall() == 1 && record.getBlockSms() == 0) {
				smsBlockTypeIdImg
						.setImageResource(R.drawable.new_icon_block_call_small);
			} else if (record.getBlockCall() == 0 && record.getBlockSms() == 1) {

				smsBlockTypeIdImg
						.setImageResource(R.drawable.new_icon_block_sms_small);
			} else {
				// Values other than 0 and 1 also land here; for example, blockCall 1 with blockSms
				// 2 shows the SMS icon when content is set.
				if (record.getContent() != null) {
					smsBlockTypeIdImg
							.setImageResource(R.drawable.new_icon_block_sms_small);
				} else {
					smsBlockTypeIdImg.setImageResource(R.drawable.new_ic_unlock);
				}

			}

			Button deleteButton = (Button) v.findViewById(R.id.btn_delete);
			deleteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A new dialog is built on every tap of the delete button, using the adapter's
					// context.
					DeleteConfirmDialog dialog = new DeleteConfirmDialog(
							BlockedContactAdapter.this.context);
					dialog.setBarText(context
							.getResources().getString(R.string.delete));
					// The message is built as markup with <br>, <b> and <i>, and the record's
					// name, phone or content is put in escaped, so it shows as typed.
					if (!record.getPhone().equalsIgnoreCase("09XXX") && record.getName() != null) {
						// Worked example: name "Sam" with phone "555" gives the delete-contact
						// string, then <br><b>Sam</b> <br><i>555</i>.
						dialog.setMessage(context
								.getText(R.string.str_delete_contact_from_blcak_lisk)
								+ "<br>" + "<b>" + TextUtils.htmlEncode(record.getName())+"</b>"+ " <br>" + "<i>" + TextUtils.htmlEncode(record.getPhone()) + "</i>");
					} 
					else if (!record.getPhone().equalsIgnoreCase("09XXX") && record.getName() == null) {
						dialog.setMessage(context
								.getText(R.string.str_delete_contact_from_blcak_lisk)
								+ "<br>" + "<b>" + TextUtils.htmlEncode(record.getPhone())+"</b>");
					}
					else {
						// Every "09XXX" record lands here whatever its name, and its content
						// follows the bold add_content_sms label.
						dialog.setMessage(context
								.getText(R.string.str_delete_content_from_blcak_lisk)
								+ "<br>" + "<b>" + context.getText(R.string.add_content_sms) + ": " + "</b>"+ "<i>" + TextUtils.htmlEncode(record.getContent()) + "</i>");
					}

					dialog.setBarIcon();
					dialog.setCancelButton(context.getResources().getString(
							android.R.string.no), new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Cancelling only dismisses; neither the store nor the list is
							// touched.
							dialog.dismiss();

						}
					});

					dialog.setOkButton(context.getResources().getString(
							android.R.string.yes), new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The record is deleted from the store first, then dropped from the
							// shared list at its row (equals would match any keyword rule), and the
							// change is notified so the row disappears.
							BlockStoreHolder.getInstance(context).getStore()
							.deleteContact(record);

							// notifyDataSetChanged makes the list view call getView again, so the
							// remaining rows get listeners bound to their new positions.
							items.remove(position);
							notifyDataSetChanged(); 
							dialog.dismiss();

						}
					});

					dialog.show();
				}
			});

			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The static flag on HomeTabLayoutActivity is cleared before the edit screen
					// opens.
					HomeTabLayoutActivity.isHomeActive = false;
					if (record.getPhone().equalsIgnoreCase("09XXX")) {
						Intent edit = new Intent(context,
								AddContentActivity.class);
						Bundle b = new Bundle();
						// The record travels under key "CONTENT" inside the bundle extra "DATA3";
						// AddContentActivity has to read the same two keys.
						b.putSerializable("CONTENT", record);
						edit.putExtra("DATA3", b);
						activity.startActivity(edit);
					} else {

						Intent edit = new Intent(context,
								AddContactActivity.class);
						Bundle b = new Bundle();
						// Contacts use key "CONTACT2" inside extra "DATA2" instead.
						b.putSerializable("CONTACT2", record);
						edit.putExtra("DATA2", b);
						activity.startActivity(edit);
					}

				}
			});
		}
		return v;
	}
}
