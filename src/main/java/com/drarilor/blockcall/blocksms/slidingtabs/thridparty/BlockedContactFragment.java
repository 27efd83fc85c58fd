/*
 * Shows the blocking-history tab: BlockRecord entries from BlockDatabase.getHistory. The list is
 * reloaded on each resume and whenever a local UiActions.UPDATE_UI_ACTION broadcast arrives. The
 * resumed flag, set in onResume and cleared in onPause, tells the receiver whether the tab is in
 * the foreground, and only then does it cancel the report notification and the one with
 * NotificationHelper.blockedNotificationId. The receiver is registered in onCreateView and
 * unregistered in onDestroy.
 */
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

public final class BlockedContactFragment extends Fragment {

    private Context context;
    /**
     * True only between onResume and onPause.
     */
    private boolean resumed;

    private View rootView;
    private ListView listView;
    /**
     * Starts empty, so the adapter made in onCreateView shows no rows until onResume loads the
     * history.
     */
    private List<BlockRecord> history = new ArrayList<>();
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
     * A new adapter is needed because loadHistory replaces the list object, and the old
     * adapter would keep showing the previous list.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public synchronized void onReceive(Context c, Intent i) {
            loadHistory();

            adapter = new HistoryAdapter(c, history);
            listView.setAdapter(adapter);

            // Notifications are cleared only while the tab is in the foreground. A broadcast that
            // arrives in the background leaves them in place.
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

        LocalBroadcastManager.getInstance(context).registerReceiver(updateReceiver, new IntentFilter(UiActions.UPDATE_UI_ACTION));

        adapter = new HistoryAdapter(context, history);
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

        // Reloads before building the adapter, as the receiver does, so coming back to the tab
        // shows entries recorded while it was paused.
        loadHistory();

        adapter = new HistoryAdapter(context, history);

        listView.setAdapter(adapter);
        resumed = true;

        // Any exception from cancelling the report notification is printed and ignored, and the
        // tab stays shown.
        try {
            NotificationHelper.cancelReportNotification(context);
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Opens a new BlockDatabase on each call and replaces history with the list it returns.
     */
    private void loadHistory() {
        BlockDatabase database = new BlockDatabase(context);
        history = database.getHistory();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(updateReceiver);
        super.onDestroy();
    }
}
