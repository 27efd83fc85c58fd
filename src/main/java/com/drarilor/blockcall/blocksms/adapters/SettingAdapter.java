/*
 * Renders settings rows from SettingItem objects, reusing a recycled row when the list view
 * supplies one. Each row gets the item's title, its icon and a second image set from getCheckIcon.
 */
package com.drarilor.blockcall.blocksms.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarilor.blockcall.blocksms.R;
import com.drarilor.blockcall.blocksms.content.SettingItem;

import java.util.ArrayList;
import java.util.List;

public final class SettingAdapter extends ArrayAdapter<SettingItem> {
	Context context = null;
	ArrayList<SettingItem> items = null;

	public SettingAdapter(Context context, List<SettingItem> data) {
		super(context, 0, data);
		this.context = context;
		// The caller has to pass an ArrayList, or this cast throws ClassCastException; the
		// superclass keeps the same list.
		items = (ArrayList<SettingItem>) data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// attachToRoot false lets the parent's layout params apply without adding the row,
			// which the list view does itself.
			v = vi.inflate(R.layout.item_setting_layout, parent, false);
		}
		SettingItem item = items.get(position);
		if (item != null) {
			TextView titleText = (TextView) v
					.findViewById(R.id.titleSetting);

			ImageView icSetting = (ImageView) v.findViewById(R.id.icon_setting);
			titleText.setText(item.getTitle());
			icSetting.setImageResource(item.getIcon());

			ImageView check = (ImageView) v.findViewById(R.id.cbSetting);
			check.setImageResource(item.getCheckIcon());

		}
		return v;
	}

}
