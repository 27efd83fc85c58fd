/*
 * Keeps one holder per process that opens a BlockDatabase and loads its contact list once, on the
 * first getInstance call. getStore hands out that database, and rebuilds it and reloads the list
 * only when the field is null.
 */
package com.drarilor.blockcall.blocksms;

import android.content.Context;

import com.drarilor.blockcall.blocksms.content.BlockRecord;
import com.drarilor.blockcall.blocksms.d.BlockDatabase;

import java.util.ArrayList;

public final class BlockStoreHolder {
	private static BlockStoreHolder instance = null;

	private Context context;
	private BlockDatabase store;
	private ArrayList<BlockRecord> entries = new ArrayList<BlockRecord>();

	private BlockStoreHolder(Context context) {
		this.context = context;
		store = new BlockDatabase(context);
		entries = store.getContacts();
	}
	
	/**
	 * Returns the shared instance, creating it on first use.
	 */
	public static BlockStoreHolder getInstance(Context context)
	{
		// The context passed on later calls is ignored, because only the first call builds the
		// holder.
		if (instance == null)
			instance = new BlockStoreHolder(context);
		
		return instance;
	}

	public BlockDatabase getStore()
	{
		if (store == null)
		{
			store = new BlockDatabase(context);
			entries = store.getContacts();
		}
		
		return store;
	}
}
