package com.drarilor.blockcall.blocksms.slidingtabs.thridparty;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.drarilor.blockcall.blocksms.R;
import com.drarilor.blockcall.blocksms.adapters.HistoryAdapter;
import com.drarilor.blockcall.blocksms.c.NotificationHelper;
import com.drarilor.blockcall.blocksms.content.BlockRecord;
import com.drarilor.blockcall.blocksms.d.BlockDatabase;
import com.drarilor.blockcall.blocksms.utils.settings.UiActions;

import java.util.ArrayList;
import java.util.List;

/**
 * History tab showing the records from BlockDatabase.getHistory(). It reloads them on resume and
 * on every UI-update broadcast.
 */
public final class BlockedContactFragment extends Fragment {

    private Context context;
    /**
     * True only between onResume and onPause. The receiver uses it to decide whether to clear
     * notifications.
     */
    private boolean resumed;

    private View rootView;
    private ListView listView;
    private List<BlockRecord> blockedContacts = new ArrayList<>();
    private HistoryAdapter adapter;

    public BlockedContactFragment() {
        resumed = false;
    }

    public BlockedContactFragment(Context c) {
        resumed = false;
        // Store instance variables
        this.context = c;
    }

    /**
     * A new adapter is needed because loadBlockedContacts replaces the list object, and the old
     * adapter would keep showing the previous list.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public synchronized void onReceive(Context c, Intent i) {
            loadBlockedContacts();

            adapter = new HistoryAdapter(c, blockedContacts);
            listView.setAdapter(adapter);

            // Notifications are cleared only while the tab is resumed, so updates that arrive in
            // the background leave them showing.
            if (resumed) {
                NotificationHelper.cancelReportNotification(c);
                NotificationManager notificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(NotificationHelper.blockedNotificationId);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity, also when the system made this tab through the empty constructor.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.videos_layout, null);
        listView = (ListView) rootView.findViewById(R.id.lvExp);

        // The list starts empty here and is filled from the database in onResume.
        LocalBroadcastManager.getInstance(context).registerReceiver(updateReceiver, new IntentFilter(UiActions.UPDATE_UI_ACTION));

        adapter = new HistoryAdapter(context, blockedContacts);
        listView.setAdapter(adapter);


        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        loadBlockedContacts();

        adapter = new HistoryAdapter(context, blockedContacts);

        listView.setAdapter(adapter);
        resumed = true;

        // Exceptions from the helper are printed and dropped so that resume still completes.
        try {
            NotificationHelper.cancelReportNotification(context);
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    private void loadBlockedContacts() {
        BlockDatabase database = new BlockDatabase(context);
        blockedContacts = database.getHistory();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(updateReceiver);
        super.onDestroy();
    }
}
