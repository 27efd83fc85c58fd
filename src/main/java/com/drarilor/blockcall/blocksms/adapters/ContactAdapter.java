/*
 * Shows name and number pairs, inflating item_add_contact only when no recycled row is given, then
 * writing the pair's first value to the name view and its second to the number view.
 */
package com.drarilor.blockcall.blocksms.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drarilor.blockcall.blocksms.R;
import com.drarilor.blockcall.blocksms.content.StringPair;

import java.util.ArrayList;
import java.util.List;

public final class ContactAdapter extends ArrayAdapter<StringPair> {
	Context context = null;
	ArrayList<StringPair> items = null;

	public ContactAdapter(Context context, List<StringPair> data) {
		super(context, 0, data);
		this.context = context;
		// The caller has to pass an ArrayList, or this cast throws ClassCastException.
		items = (ArrayList<StringPair>) data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// attachToRoot false takes the parent's layout params while leaving the adding of the
			// row to the list view.
			v = vi.inflate(R.layout.item_add_contact, parent, false);
		}
		StringPair item = items.get(position);
		if (item != null) {
			TextView fullnameContact = (TextView) v
					.findViewById(R.id.item_add_name);
			TextView phoneNumberText = (TextView) v
					.findViewById(R.id.item_add_num);

			fullnameContact.setText(item.getFirst());
			phoneNumberText.setText(item.getSecond());
		}
		return v;
	}

}
