/*
 * Shows the blocked-records tab: a list of BlockRecord entries read from the store held by
 * BlockStoreHolder, with buttons that open AddContactActivity or AddContentActivity for a result.
 * Records that come back through onActivityResult are added to or removed from the shown list in
 * place. A long-press followed by the context menu's delete removes a record from both the store
 * and the list. A local UiActions.UPDATE_UI_ACTION broadcast reloads the whole list from the
 * store; the receiver is registered in onCreateView and unregistered in onDestroy, and onCreate
 * sets context before either runs.
 */
package com.drarilor.blockcall.blocksms.slidingtabs.thridparty;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.drarilor.blockcall.blocksms.AddContactActivity;
import com.drarilor.blockcall.blocksms.AddContentActivity;
import com.drarilor.blockcall.blocksms.BlockStoreHolder;
import com.drarilor.blockcall.blocksms.HomeTabLayoutActivity;
import com.drarilor.blockcall.blocksms.R;
import com.drarilor.blockcall.blocksms.adapters.BlockedContactAdapter;
import com.drarilor.blockcall.blocksms.content.BlockRecord;
import com.drarilor.blockcall.blocksms.utils.settings.ActivityRequestCodes;
import com.drarilor.blockcall.blocksms.utils.settings.UiActions;

import java.util.ArrayList;
import java.util.Iterator;

public final class BlackListFragment extends Fragment {

    private Activity activity;
    private View rootView;
    Context context;
    private ListView listView;
    private Button addNumberButton;
    private Button addContentButton;
    /**
     * The list object the adapter currently shows. The broadcast receiver swaps in a new one from
     * the store together with a new adapter, so onActivityResult and the delete always edit the
     * pair that was loaded last.
     */
    ArrayList<BlockRecord> blockedContacts;
    BlockedContactAdapter adapter;
    /**
     * Written by the long-press listener and read by onContextItemSelected. Both fields keep the
     * last long-pressed row until the next long-press.
     */
    BlockRecord pendingContact;
    int pendingPosition;
    private View childView;
    private LinearLayout bottomBodyLayout;
    private BlockRecord selectedContact;

    /**
     * c must be an Activity, or the cast below throws ClassCastException.
     */
    public BlackListFragment(Context c) {
        // Store instance variables
        this.context = c;
        activity = (Activity) this.context;
    }

    public BlackListFragment() {
        activity = (Activity) context;
    }

    /**
     * Builds a fresh adapter around the list the store returns now, so the rows match the store
     * after another screen changes it.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {

        @Override
        public synchronized void onReceive(Context c, Intent i) {
            blockedContacts = BlockStoreHolder.getInstance(context).getStore().getContacts();
            adapter = new BlockedContactAdapter(context, activity, blockedContacts);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity, also when the system made this tab through the empty constructor.
        context = activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so layout parameters from container are not applied to the
        // root.
        rootView = inflater.inflate(R.layout.black_list_layout, null);

        LinearLayout layout_add_content = (LinearLayout) rootView.findViewById(R.id.layout_add_content);
        View viewSpace = rootView.findViewById(R.id.viewSpace);

        bottomBodyLayout = (LinearLayout) rootView.findViewById(R.id.rl_add_bottom_body);
        addNumberButton = (Button) rootView.findViewById(R.id.add_new_number);
        addContentButton = (Button) rootView.findViewById(R.id.add_new_content);
        listView = (ListView) rootView.findViewById(R.id.lv_blog);

        // child_list_file is inflated separately and added into rl_add_bottom_body at runtime.
        childView = inflater.inflate(R.layout.child_list_file, null);
        bottomBodyLayout.addView(childView);


        // First load. Later reloads come only from updateReceiver; results and deletes edit this
        // list in place.
        blockedContacts = BlockStoreHolder.getInstance(context).getStore().getContacts();

        adapter = new BlockedContactAdapter(context, activity, blockedContacts);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();


        addNumberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared as the tab hands off to AddContactActivity.
                HomeTabLayoutActivity.listScreenActive = false;
                Intent addNumberIntent = new Intent(context, AddContactActivity.class);

                // The result comes back to this fragment's onActivityResult, which does not look
                // at requestCode.
                startActivityForResult(addNumberIntent, ActivityRequestCodes.REQUEST_CODE_DEFAULT);

            }
        });

        addContentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeTabLayoutActivity.listScreenActive = false;
                Intent addContentIntent = new Intent(context, AddContentActivity.class);

                startActivityForResult(addContentIntent, ActivityRequestCodes.REQUEST_CODE_DEFAULT);

            }

        });


        // A long-press picks the record that the context menu's delete acts on. Returning false
        // leaves the event unconsumed, so the context menu registered below can open.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                pendingContact = blockedContacts.get(position);
                pendingPosition = position;
                return false;
            }
        });

        registerForContextMenu(listView);

        // Any sender of UiActions.UPDATE_UI_ACTION through LocalBroadcastManager reaches this
        // receiver, including Utils.sendUpdateBroadcast.
        LocalBroadcastManager.getInstance(context).registerReceiver(updateReceiver, new IntentFilter(UiActions.UPDATE_UI_ACTION));

        // When HomeTabLayoutActivity.reducedVersion is 1, only the add-number button is shown, with
        // its own background.
        if(HomeTabLayoutActivity.reducedVersion==1){
            layout_add_content.setVisibility(View.GONE);
            viewSpace.setVisibility(View.GONE);
            addNumberButton.setBackgroundResource(R.drawable.background_button_addlistblock);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Uses the same context the receiver was registered with in onCreateView.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(updateReceiver);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only resultCode 1 is handled. The record is read from the "contact" entry of the Bundle
        // extra named "data".
        if (resultCode == 1) {

            Bundle bundle = data.getBundleExtra("data");
            this.selectedContact = (BlockRecord) bundle.getSerializable("contact");

            // A non-zero id removes every shown record with that same id, and id 0 appends
            // the returned record. Neither branch writes to the store.
            if (this.selectedContact.getId() != 0) {
                // For example, an id of 5 drops every row whose id is 5 and keeps the other rows
                // in their order.
                int i = this.selectedContact.getId();

                Iterator<BlockRecord> iterator = this.blockedContacts.iterator();
                while (iterator.hasNext()) {
                    BlockRecord j = iterator.next();
                    if(j.getId() == i){
                        iterator.remove();
                    }
                    this.adapter.notifyDataSetChanged();
                }

            } else {
                // Appended at the end, so the new record shows as the last row.
                this.blockedContacts.add(this.selectedContact);
                this.adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Inflates menulv from the host activity's MenuInflater into the menu the framework passes
        // in. item1 is the delete handled in onContextItemSelected.
        MenuInflater inflater = ((Activity)context).getMenuInflater();
        inflater.inflate(R.menu.menulv, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.item1:
                // Deletes pendingContact, the record picked by the last long-press, from the store
                // first, then from its row of the shown list (equals would match any keyword rule).
                BlockStoreHolder.getInstance(context).getStore().deleteContact(pendingContact);
                blockedContacts.remove(pendingPosition);
                adapter.notifyDataSetChanged();

        }
        // The super call's result is returned for every item, including item1 after its delete.
        return super.onContextItemSelected(item);
    }
}
