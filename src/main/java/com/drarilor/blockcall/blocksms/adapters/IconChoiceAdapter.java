/*
 * Reuses the platform select_dialog_item row built by the superclass and only adds, in getView, a
 * left drawable taken from iconIds at the item's own index.
 */
package com.drarilor.blockcall.blocksms.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

/**
 * Shows dialog items with a left icon; iconIds must have at least one entry per item name, or
 * get(position) throws.
 */
public final class IconChoiceAdapter extends ArrayAdapter<String> {

	private List<Integer> iconIds;

	public IconChoiceAdapter(Context context, String[] itemNames,
			Integer[] iconIds) {
		super(context, android.R.layout.select_dialog_item, itemNames);

		// Arrays.asList wraps the caller's array rather than copying it, so index i of iconIds
		// pairs with itemNames[i].
		this.iconIds = Arrays.asList(iconIds);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);

		TextView textView = (TextView) view.findViewById(android.R.id.text1);
		textView.setCompoundDrawablesWithIntrinsicBounds(iconIds.get(position),
				0, 0, 0);
		// The 12 dp gap is turned into pixels for this display, for example 24 px at density 2.
		textView.setCompoundDrawablePadding((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 12, getContext().getResources()
						.getDisplayMetrics()));

		return view;
	}
}
