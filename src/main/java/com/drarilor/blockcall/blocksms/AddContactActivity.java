/*
 * Lets the user create or edit one blocking record (a name, a phone number and three 0/1 flags for
 * blocking calls, blocking SMS and notifying) and save it through BlockStoreHolder's store.
 * onCreate wires the form and, when the launching intent carries a record under the "DATA2"
 * bundle, fills the form from it so that saving updates the record instead of inserting one. The
 * picker icon opens a menu whose three choices fill the name and number fields from the system
 * contact picker (answered in onActivityResult), the call log or the SMS provider. Static fields
 * on HomeTabLayoutActivity are shared state: currentTab and blockType hide flag rows, while
 * screenActive, pausedExternally and homeKeyPressed are set around pause, resume, key presses and
 * exits.
 */
package com.drarilor.blockcall.blocksms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.banana.lib.AdGate;
import com.drarilor.blockcall.blocksms.adapters.ContactAdapter;
import com.drarilor.blockcall.blocksms.adapters.IconDialogAdapter;
import com.drarilor.blockcall.blocksms.content.BlockRecord;
import com.drarilor.blockcall.blocksms.content.StringPair;
import com.drarilor.blockcall.blocksms.utils.settings.ActivityRequestCodes;
import com.drarilor.blockcall.blocksms.utils.settings.MyTextView;
import com.drarilor.blockcall.blocksms.utils.settings.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

/**
 * Form widgets are package-visible instance fields so the static dialog helpers, which receive the
 * activity, can write the chosen name and number straight into displayNameInput and phoneInput.
 */
public class AddContactActivity extends Activity {

    /**
     * Copied from a loaded record's id; the add button's insert-or-update choice reads
     * contact.getId() instead.
     */
    int contactId;
    Context context;
    /**
     * Assigned by showSmsLogDialog just before its worker thread inflates the list layout with it.
     */
    LayoutInflater inflater;
    /**
     * Shown by showSmsLogDialog while the SMS list is built, then dismissed on the UI thread once
     * the list dialog is shown.
     */
    ProgressDialog loadingDialog;
    EditText displayNameInput, phoneInput;
    TextView displayNameView, phoneView;
    CheckBox blockCallCheck, blockSmsCheck, notifyCheck;
    Button addButton, sendButton, deleteButton;
    /**
     * Replaced by the record from the intent when editing; otherwise it stays this fresh instance,
     * and its id decides insert versus update on save.
     */
    BlockRecord contact = new BlockRecord();
    ImageView contactPickerIcon;
    AdView adView;

    /**
     * Set only from a contact-picker result and copied onto newly inserted records; the update
     * path never writes it.
     */
    String photoUri = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, and the custom title layout can
        // only be set after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        setContentView(R.layout.add_layout);

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.actionbar_layout3);

        MyTextView txtLbl = (MyTextView) findViewById(R.id.txtlabel);
        txtLbl.setText(R.string.add_contact_ac_title);

        context = this;
        LinearLayout layoutBlockCall = (LinearLayout) findViewById(R.id.layout_block_call);
        LinearLayout layoutBlockSms = (LinearLayout) findViewById(R.id.layout_block_sms);
        displayNameView = (TextView) findViewById(R.id.tv_display_name);
        phoneView = (TextView) findViewById(R.id.tv_phone);

        contactPickerIcon = (ImageView) findViewById(R.id.img_show_contact_list);

        displayNameInput = (EditText) findViewById(R.id.eidt_display_name);

        phoneInput = (EditText) findViewById(R.id.edt_display_phone);
        phoneInput.requestFocus();

        blockCallCheck = (CheckBox) findViewById(R.id.ck_block_call);
        blockSmsCheck = (CheckBox) findViewById(R.id.ck_block_sms);
        notifyCheck = (CheckBox) findViewById(R.id.ck_notifile);
        deleteButton = (Button) findViewById(R.id.btn_delete);
        addButton = (Button) findViewById(R.id.btn_add);
        sendButton = (Button) findViewById(R.id.btn_send);

        // On the SMS tab only the SMS flag row stays visible, on the call tab only the call row;
        // any other tab keeps both.
        if (HomeTabLayoutActivity.currentTab == HomeTabLayoutActivity.smsTab) {
            layoutBlockCall.setVisibility(View.GONE);
        } else if (HomeTabLayoutActivity.currentTab == HomeTabLayoutActivity.callTab) {
            layoutBlockSms.setVisibility(View.GONE);
        }

        contactPickerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddOptionsDialog(AddContactActivity.this);
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears only the two text fields; the checkboxes and photoUri keep their state.
                displayNameInput.setText("");
                phoneInput.setText("");
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The raw text read here is the only value the empty check below tests.
                String number = phoneInput.getText().toString();
                contact.setName(displayNameInput.getText().toString());
                contact.setPhone(phoneInput.getText().toString());

                PhoneNumberUtils.formatNumber(number);
                PhoneNumberUtils.formatNumber(displayNameInput.getText().toString());

                // Only an exactly empty string is refused; a number made of spaces passes and is
                // saved.
                if (number.equalsIgnoreCase("")) {
                    Toast.makeText(context,
                            getString(R.string.str_empty_input_number),
                            Toast.LENGTH_LONG).show();
                } else {
                    // A nonzero id marks a record loaded for editing, so the store updates it;
                    // zero means a fresh record, and a new one is inserted.
                    if (contact.getId() != 0) {
                        // Fields and flags are copied from the form into the loaded record, so its
                        // id and photo stay as they were loaded.
                        contact.setName(displayNameInput.getText().toString());
                        contact.setPhone(phoneInput.getText().toString());
                        // Each flag is 1 when its box is checked and 0 otherwise.
                        if (notifyCheck.isChecked()) {
                            contact.setNotify(1);
                        } else {
                            contact.setNotify(0);
                        }

                        if (blockCallCheck.isChecked()) {
                            contact.setBlockCall(1);
                        } else {
                            contact.setBlockCall(0);
                        }

                        if (blockSmsCheck.isChecked()) {
                            contact.setBlockSms(1);
                        } else {
                            contact.setBlockSms(0);
                        }

                        BlockStoreHolder.getInstance(context).getStore().updateContact(contact);
                    } else {
                        // A separate record is built for insertion, so the shared contact field is
                        // left holding only the name and phone set above.
                        BlockRecord newContact = new BlockRecord();

                        final String phoneNumber = phoneInput.getText().toString();

                        newContact.setName(displayNameInput.getText().toString());
                        newContact.setPhone(phoneNumber);

                        newContact.setPhotoUri(photoUri);

                        // Each flag is 1 when its box is checked and 0 otherwise, as in the update
                        // path.
                        if (blockCallCheck.isChecked()) {
                            newContact.setBlockCall(1);
                        } else {
                            newContact.setBlockCall(0);
                        }

                        if (blockSmsCheck.isChecked()) {
                            newContact.setBlockSms(1);
                        } else {
                            newContact.setBlockSms(0);
                        }

                        if (notifyCheck.isChecked()) {
                            newContact.setNotify(1);
                        } else {
                            newContact.setNotify(0);
                        }

                        BlockStoreHolder.getInstance(context).getStore().insertContact(newContact);
                    }

                    // Clearing screenActive before finish makes onPause record pausedExternally as
                    // false, so leaving through this button is not treated as an outside
                    // interruption.
                    HomeTabLayoutActivity.screenActive = false;
                    finish();
                }
            }
        });

        // Saves nothing; it leaves the screen the same way a successful save does.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeTabLayoutActivity.screenActive = false;
                finish();
            }
        });

        // Runs after the tab checks, so blockType can hide a second row; the hidden box is also
        // unchecked, so a call-only record saves blockSms as 0 and an SMS-only one saves blockCall
        // as 0.
        if (HomeTabLayoutActivity.blockType == 1) {
            layoutBlockSms.setVisibility(View.GONE);
            blockSmsCheck.setChecked(false);
        }

        if (HomeTabLayoutActivity.blockType == 2) {
            layoutBlockCall.setVisibility(View.GONE);
            blockCallCheck.setChecked(false);
        }

        // Any failure while reading or casting the extras is logged and the form stays as built
        // above.
        try {
            Bundle bundle = getIntent().getBundleExtra("DATA2");
            if (bundle != null) {
                contact = (BlockRecord) bundle.getSerializable("CONTACT2");
                if (contact != null) {
                    // The platform OK label replaces the add text to show the screen is editing an
                    // existing record.
                    addButton.setText(android.R.string.ok);

                    // A nonzero id later switches the add button to update.
                    contactId = contact.getId();

                    displayNameInput.setText(contact.getName());
                    phoneInput.setText(contact.getPhone());
                    // Only a stored value of 1 checks a box; 0 or any other value leaves it
                    // unchecked, matching the 1/0 that saving writes.
                    if (contact.getBlockCall() == 1) {
                        blockCallCheck.setChecked(true);
                    } else {
                        blockCallCheck.setChecked(false);
                    }

                    if (contact.getBlockSms() == 1) {
                        blockSmsCheck.setChecked(true);
                    } else {
                        blockSmsCheck.setChecked(false);
                    }

                    if (contact.getNotify() == 1) {
                        notifyCheck.setChecked(true);
                    } else {
                        notifyCheck.setChecked(false);
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Ads load only when the home screen allows them and AdGate.canShow approves for the given
        // key.
        if (HomeTabLayoutActivity.showAds) {
            boolean firstOpen = AdGate.canShow(AddContactActivity.this, "KEY_NUMBER_UNLOCK_PATTERN_APPEAR",
                    "2016-06-30T09:27:37Z");
            if (firstOpen) {
                // Look up the AdView as a resource and load a request.
                adView = (AdView) this.findViewById(R.id.adView);
                // The banner stays hidden until the listener's onAdLoaded reveals it, so a load
                // that never succeeds shows nothing.
                adView.setVisibility(View.GONE);

                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        adView.setVisibility(View.VISIBLE);
                        super.onAdLoaded();
                    }
                });

                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPause() {

        // screenActive is still true only when the screen is paused without leaving through its
        // own exits, e.g. another app comes in front; that case sets pausedExternally to true,
        // while exits that cleared screenActive set it false.
        if (HomeTabLayoutActivity.screenActive) {
            HomeTabLayoutActivity.pausedExternally = true;
        } else {
            HomeTabLayoutActivity.pausedExternally = false;
        }

        // adView stays null when ads were not set up, so each lifecycle call on it is guarded.
        if (adView != null) {
            adView.pause();
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void onResume() {

        if (adView != null) {
            adView.resume();
        }

        // Set on every resume and cleared by the screen's own exit paths before they call finish.
        HomeTabLayoutActivity.screenActive = true;
        super.onResume();
    }

    @Override
    public void finish() {
        // Overriding finish makes every exit that ends in finish, including save, the send button
        // and the back key, send the update broadcast before the activity closes.
        Utils.sendUpdateBroadcast(context);
        super.finish();
    }

    /**
     * Handles the contact picker: reads the picked contact's row, its id, first phone number,
     * display name and photo URI, then puts name and number into the form.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        ContentResolver cr = getContentResolver();
        Uri uri;
        Cursor cursor;
        String number ;
        String name ;
        {
            if (reqCode == ActivityRequestCodes.REQUEST_CODE_ADD_CONTACT
                    || reqCode == ActivityRequestCodes.REQUEST_CODE_ADD_CONTENT) {
                // Returning from the picker was expected, so the flag set by onPause while the
                // picker was in front is cleared.
                HomeTabLayoutActivity.pausedExternally = false;

                if (resultCode == Activity.RESULT_OK) {
                    uri = data.getData();

                    cursor = getContentResolver().query(uri, null, null, null, null);
                    number = "";
                    name = "";
                    // When the picked URI yields no row, name and number stay "" and both fields
                    // are cleared.
                    if (cursor.moveToFirst()) {

                    // column index of the contact name
                    int nameColumn = cursor
                            .getColumnIndex(Phone.DISPLAY_NAME);
                    // The contact's id filters the phone table so only that contact's numbers are
                    // read.
                    String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    Cursor phones = cr.query(Phone.CONTENT_URI, null,
                            Phone.CONTACT_ID + " = " + id, null,
                            null);
                    // keep the first phone number of the contact
                    while (phones.moveToNext()) {
                        String phoneNumber = phones.getString(phones.getColumnIndex(Phone.NUMBER));
                        // The first row sets number; the next row sees it non-empty and breaks.
                        // For rows A then B, A is kept. If A is an empty string, B is taken
                        // instead.
                        if (number.length() > 0) {
                            break;
                        }
                        number = phoneNumber;
                    }
                    phones.close();

                    name = cursor.getString(nameColumn);


                    photoUri = null;
                    try {
                        // With no photo row the helper returns null and toString throws. photoUri
                        // then stays cleared, so no earlier contact's photo is kept.
                        photoUri  = getContactPhotoUri(this, id).toString();
                    } catch(NullPointerException e) {

                    }

                    }
                    // Both the contact cursor and the phone cursor are closed before the fields
                    // are filled.
                    cursor.close();
                    displayNameInput.setText(name);
                    phoneInput.setText(number);

                }
            } else if (resultCode == 4) {
                // Reached for request codes other than the two picker codes; the record comes from
                // the activity's own launching intent under "DATA1", not from the result data, and
                // notify is only ever checked here, never unchecked.
                Bundle bundle = getIntent().getBundleExtra("DATA1");
                BlockRecord contact1 = (BlockRecord) bundle.getSerializable("contact1");
                displayNameInput.setText(contact1.getName());
                phoneInput.setText(contact1.getPhone());
                if (contact1.getNotify() == 1) {
                    notifyCheck.setChecked(true);
                }
            }
        }
    }

    private static Uri getContactPhotoUri(Context context, String contactId) {
        boolean hasPhoto;
        try {
            Cursor cursor = context.getContentResolver().query(
                        ContactsContract.Data.CONTENT_URI,
                        null,
                            ContactsContract.Data.CONTACT_ID + "=" + contactId + " AND "
                                    + ContactsContract.Data.MIMETYPE + "='"
                                    + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'",
                        null, null);

            if (cursor == null) {
                return null;
            }
            // Only the presence of a row matters, so the cursor is closed right after the check.
            hasPhoto = cursor.moveToFirst();
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (!hasPhoto) {
            return null;
        }
        return Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
                Long.parseLong(contactId)), ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
    }

    /**
     * Shows a titled list of three icon rows; tapping one starts the contact picker, the call-log
     * list or the SMS list and closes this menu.
     */
    static void showAddOptionsDialog(final AddContactActivity activity) {
        final String[] options = new String[] {activity.getString(R.string.add_contact_ac_from_contact),
                activity.getString(R.string.add_contact_ac_from_call_log),
                activity.getString(R.string.add_contact_ac_from_sms_log)};

        // Icons are matched to options by index, so both arrays must keep the same order and
        // length.
        Integer[] icons = {R.drawable.contacts, R.drawable.call_log,
                R.drawable.message};

        IconDialogAdapter adapter = new IconDialogAdapter(activity, options, icons);

        new AlertDialog.Builder(activity).setTitle(R.string.add_contact_ac_title)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0: {
                                Intent i = new Intent(Intent.ACTION_PICK,
                                        ContactsContract.Contacts.CONTENT_URI);
                                // The literal 1 comes back as reqCode in onActivityResult, which
                                // treats it as a pick only when it matches one of the
                                // ActivityRequestCodes constants checked there.
                                activity.startActivityForResult(i, 1);
                                dialog.cancel();
                            }
                            break;
                            case 1: {
                                showCallLogDialog(activity);
                                dialog.cancel();
                            }
                            break;

                            case 2: {
                                showSmsLogDialog(activity);
                                dialog.cancel();
                            }
                            break;

                            default:
                                break;
                        }
                    }
                }).show();
    }

    /**
     * Lists call-log entries newest first, one per number, and a tap copies that entry's cached
     * name and number into the form.
     */
    static void showCallLogDialog(final AddContactActivity activity) {
        final Dialog dialog = new Dialog(activity,
                R.style.MyDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        final View view = LayoutInflater.from(activity).inflate(R.layout.add_contact_from_log,
                null);
        final TextView txtTitle = (TextView) view
                .findViewById(R.id.txtTitleAddfrom);
        txtTitle.setText(activity.getText(R.string.add_contact_ac_add_from_call_dialog_title));

        dialog.setContentView(view);
        dialog.show();
        final ListView callLogList = (ListView) view.findViewById(R.id.lv_contact_from_log);

        ArrayList<StringPair> contacts = new ArrayList<StringPair>();
        // managedQuery ties the cursor to the activity's lifecycle, so it is not closed here.
        Cursor cursor = activity.managedQuery(CallLog.Calls.CONTENT_URI, null,
                null, null, CallLog.Calls.DATE + " DESC");
        int numberIndex = cursor.getColumnIndex(CallLog.Calls.NUMBER);

        int nameIndex = cursor.getColumnIndex(CallLog.Calls.CACHED_NAME);

        while (cursor.moveToNext()) {
            String name = cursor.getString(nameIndex);
            String phonenumber = cursor.getString(numberIndex);
            StringPair contact = new StringPair(name, phonenumber);
            // skip numbers that are already in the list
            boolean validNumber = true;
            for (int i = 0; i < contacts.size(); i++) {
                String currentPhoneNumber = contacts.get(i).getSecond();
                // Rows with a null number never match, so each is added; for two calls from the
                // same number only the newer row, seen first, is kept with its cached name.
                if (phonenumber != null && currentPhoneNumber != null) {
                    if (currentPhoneNumber.equals(phonenumber)) {
                        validNumber = false;
                        break;
                    }
                }
            }

            if (validNumber) {
                contacts.add(contact);
            }

        }

        ContactAdapter adapter = new ContactAdapter(activity.context,
                contacts);
        callLogList.setAdapter(adapter);
        callLogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> arg0,
                                    View arg1, int position, long arg3) {

                // The tapped pair's first value goes to the name field and its second to the phone
                // field before the dialog closes.
                StringPair contact = (StringPair) callLogList.getItemAtPosition(position);
                activity.displayNameInput.setText(contact.getFirst());
                activity.phoneInput.setText(contact.getSecond());
                dialog.cancel();
            }
        });
    }

    /**
     * Shows a progress dialog, builds the per-address SMS list on a new thread, then shows the
     * list dialog and dismisses the progress dialog on the UI thread.
     */
    static void showSmsLogDialog(final AddContactActivity activity) {
        final Dialog dialog = new Dialog(activity,
                R.style.MyDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        activity.inflater = LayoutInflater.from(activity);

        activity.loadingDialog = ProgressDialog.show(activity,
                "Please wait", "Loading contact from SMS log", true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final View view = activity.inflater.inflate(R.layout.add_contact_from_log,
                        null);
                dialog.setContentView(view);

                final TextView txtTitle = (TextView) view
                        .findViewById(R.id.txtTitleAddfrom);
                txtTitle.setText(activity.getText(R.string.add_contact_ac_add_from_sms_dialog_title));
                final ListView callLogList = (ListView) view.findViewById(R.id.lv_contact_from_log);

                ArrayList<StringPair> smsLogList = new ArrayList<StringPair>();
                Uri numbers = Uri.parse("content://sms/");
                // one row per distinct sender address, newest first
                Cursor cursor = activity.getContentResolver().query(numbers,
                        new String[]{"DISTINCT address", "body", "date",
                                "type"},
                        "address IS NOT NULL) GROUP BY (address", null,
                        "date DESC");
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        try {
                            String number = cursor.getString(cursor
                                    .getColumnIndexOrThrow("address"));


                            // getContactName returns null when no contact matches the address.
                            String name = getContactName(activity.getApplicationContext(), cursor.getString(cursor.getColumnIndexOrThrow("address")));
                            // With a null name, calling equals on it throws and the catch falls
                            // back to the number, so each entry shows either a contact name or its
                            // own address.
                            try {
                                if (name.equals(null)) {
                                    name = number;
                                }
                            } catch (Exception e) {
                                name = number;
                            }

                            StringPair contact = new StringPair(name, number);
                            smsLogList.add(contact);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } while (cursor.moveToNext());
                }
                if (cursor != null)
                    cursor.close();

                ContactAdapter adapter = new ContactAdapter(activity.context,
                        smsLogList);
                callLogList.setAdapter(adapter);
                callLogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(
                            android.widget.AdapterView<?> arg0, View arg1,
                            int position, long arg3) {

                        StringPair contact = (StringPair) callLogList.getItemAtPosition(position);
                        activity.displayNameInput.setText(contact
                                .getFirst());
                        activity.phoneInput.setText(contact
                                .getSecond());
                        dialog.cancel();
                    }
                });

                // Showing the dialog and dismissing the progress dialog are posted to the UI
                // thread only after the list and its click handler are in place.
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        dialog.show();
                        activity.loadingDialog.dismiss();
                    }
                });
            }
        }).start();
    }

    /**
     * Looks up the number through the PhoneLookup filter URI, with the number URI-encoded, and
     * returns the first match's display name; it returns null when the provider gives no cursor or
     * no contact matches.
     */
    static String getContactName(Context context, String phoneNumber) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor cursor = cr.query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (cursor == null) {
            return null;
        }
        String contactName = null;
        if (cursor.moveToFirst()) {
            contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
        }

        // The cursor is known non-null here; the check only avoids closing it twice.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return contactName;
    }

    /**
     * Returns false for every key, reporting it as not consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            // Home sets homeKeyPressed and starts the launcher's main activity itself.
            HomeTabLayoutActivity.homeKeyPressed = true;
            Intent startMain = new Intent();

            startMain.setAction("android.intent.action.MAIN").addCategory(
                    "android.intent.category.HOME"
            );

            startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(startMain);
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back clears screenActive before finish, as the screen's buttons do, so onPause does
            // not count the exit as external.
            HomeTabLayoutActivity.screenActive = false;
            finish();
        }
        return false;
    }
}
