/*
 * Shows the SMS conversation with one phone number and lets the user send, delete, copy and call
 * from it. onCreate takes the number from a SENDTO or VIEW URI or from the "number" extra, and
 * wires the views, click handlers and local broadcast receivers. Messages are read from the SMS
 * content provider on a background AsyncTask into the shared smsList, which is then handed to the
 * adapter on the UI thread. Sending writes a row into the sent box, starts a refresh and passes
 * the text to SmsManager. Deletes and resumes send an update broadcast, which comes back through
 * smsReceiver as another refresh.
 */
package com.drarilor.blockcall.blocksms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.gsm.SmsManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.banana.lib.FeatureGate;
import com.drarilor.blockcall.blocksms.adapters.IconChoiceAdapter;
import com.drarilor.blockcall.blocksms.adapters.SmsListAdapter;
import com.drarilor.blockcall.blocksms.content.SmsMessage2;
import com.drarilor.blockcall.blocksms.c.NotificationHelper;
import com.drarilor.blockcall.blocksms.utils.settings.PhoneNumberFormatter;
import com.drarilor.blockcall.blocksms.utils.settings.UiActions;
import com.drarilor.blockcall.blocksms.utils.settings.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * smsList is shared by LoadSmsTask, RefreshSmsTask, refreshReceiver and the long-click handler,
 * and each task swaps in a new list rather than editing the adapter's copy.
 */
public class ListSmsManager extends Activity {

    Context context;
    /**
     * Used as the action of the send and delivery PendingIntents; sentAction is also the filter
     * resultReceiver is registered with.
     */
    static String sentAction = "SMS_SENT";
    static String deliveredAction = "SMS_DELIVERED";

    /**
     * Holds the open conversation's number while this screen is resumed, and is reset to empty in
     * onPause.
     */
    public static String currentNumber="";

    /**
     * Stays null if the intent has neither a usable URI nor extras; the send handler checks for
     * this before sending.
     */
    String number;
    TextView numberView;
    TextView personView;
    ListView smsListView;
    ArrayList<SmsMessage2> smsList = new ArrayList<SmsMessage2>();
    StringBuilder buffer = null;
    SmsListAdapter adapter;
    ImageView recycleBinButton;
    ProgressDialog progressDialog;
    Button sendButton;
    EditText messageInput;
    String bodyText = "";
    ImageView callButton;
    AdView adView;
    NotificationHelper helper;
    /**
     * True only between onResume and the end of onPause.
     */
    boolean resumed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.list_sms_manager);
        context = this;
        numberView = (TextView) findViewById(R.id.txtNumberSms);
        personView = (TextView) findViewById(R.id.txtPeronSms);

        smsListView = (ListView) findViewById(R.id.lvBodySMS);
        sendButton = (Button) findViewById(R.id.btnSend);
        messageInput = (EditText) findViewById(R.id.editTextSendBodySMS);
        helper = new NotificationHelper(this);
        callButton = (ImageView) findViewById(R.id.img_call);

        Bundle b = getIntent().getExtras();
        Intent intent = getIntent();
        String action = intent.getAction();
        // For SENDTO and VIEW, the number is the URI's scheme-specific part, so "smsto:5551234"
        // gives "5551234"; any other action falls back to the "number" extra.
        if(Intent.ACTION_SENDTO.equals(action) || Intent.ACTION_VIEW.equals(action)){
            Uri uri = intent.getData();
            if (uri != null) {
                number = uri.getSchemeSpecificPart();
            }
        } else if (b != null) {
            number = b.getString("number");
        }

        // The stored contact name wins; the "person" extra is used only when the lookup returns
        // null, and a single space is shown when both are missing.
        String name = Utils.getContactName(ListSmsManager.this, number);
        if (name == null) {
            if (b != null) {
                name = b.getString("person");
            }
        }
        if (name == null) {
            personView.setText(" ");
        } else {
            personView.setText(" " + name);
        }
        numberView.setText(" " + number);

        // The adapter starts on the empty list and is filled when LoadSmsTask finishes.
        adapter = new SmsListAdapter(this, smsList);
        smsListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();


        // Both receivers are removed in onDestroy; an UPDATE_UI_ACTION broadcast makes smsReceiver
        // reload the list.
        LocalBroadcastManager.getInstance(this).registerReceiver(smsReceiver, new IntentFilter(UiActions.UPDATE_UI_ACTION));
        LocalBroadcastManager.getInstance(this).registerReceiver(resultReceiver, new IntentFilter(sentAction));


        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The number is checked before the body, so with neither set only the number
                    // toast appears.
                    if (number == null || number.equals("")) {
                        Toast.makeText(ListSmsManager.this, R.string.insert_bunber, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String body = messageInput.getText().toString();
                    if (body == null || body.equals("")) {
                        Toast.makeText(ListSmsManager.this, context.getString(R.string.insert_failed), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    String addr = number;
                    bodyText = messageInput.getText().toString();
                    // This one timestamp is stored in the row and also becomes the PendingIntent
                    // request code below.
                    long dateMillis = Calendar.getInstance().getTimeInMillis();
                    ContentValues values = new ContentValues();
                    values.put("address", number);
                    values.put("body", bodyText);
                    values.put("type", 6);
                    values.put("date_sent", dateMillis);
                    // The row is written before sending so the refresh started next can already
                    // show the message.
                    getContentResolver().insert(
                            Uri.parse("content://sms/sent/"), values);

                    // The refresh runs in the background while the send continues on this thread,
                    // so the list may be redrawn before the send call returns.
                    new RefreshSmsTask().execute(number);
                    Intent sentIntent = new Intent(sentAction);
                    sentIntent.putExtra("senddate", dateMillis);
                    sentIntent.putExtra("sentbody", bodyText);

                    // The send time, cast to int, doubles as the request code, so each send gets
                    // its own PendingIntent and keeps its own "senddate" and "sentbody" extras.
                    // The cast keeps only the low 32 bits of the millisecond value.
                    // Neither is one-shot, as every part of a long message reports through them.
                    PendingIntent sentPI = PendingIntent.getBroadcast(ListSmsManager.this, (int) dateMillis, sentIntent, 0);

                    // This reuses the request code, but its different action keeps it a separate
                    // PendingIntent from sentPI.
                    PendingIntent deliverPI = PendingIntent.getBroadcast(ListSmsManager.this, (int) dateMillis, new Intent(deliveredAction), 0);
                    SmsManager sm = SmsManager.getDefault();
                    // A body that fits one message (160 GSM characters, 70 in other scripts) goes
                    // out as one. Longer ones are split by divideMessage.
                    if (sm.divideMessage(bodyText).size() == 1) {
                        Log.d("SMSTest", "Sending single message: " + bodyText);
                        sm.sendTextMessage(addr, null, bodyText, sentPI, deliverPI);
                    } else {
                        Log.d("SMSTest", "Sending '" + bodyText + "' in multiple parts.");
                        ArrayList<String> parts = sm.divideMessage(bodyText);
                        Log.d("SMSTest", "" + parts.size() + " parts:");
                        for (String part : parts) {
                            Log.d("SMSTest", part);
                        }
                        // Every part gets the same two PendingIntents, so the report for each part
                        // carries the same send date and body extras.
                        ArrayList<PendingIntent> sentPIs = new ArrayList<PendingIntent>();
                        ArrayList<PendingIntent> deliverPIs = new ArrayList<PendingIntent>();
                        for (int i = 0; i < parts.size(); i++) {
                            sentPIs.add(sentPI);
                            deliverPIs.add(deliverPI);
                        }
                        sm.sendMultipartTextMessage(addr, null, parts, sentPIs, deliverPIs);
                    }
                    // The input is cleared and the keyboard hidden only when the send calls return
                    // without throwing; on an exception the text stays and a failure toast is
                    // shown.
                    messageInput.setText("");
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
                } catch (Exception e) {
                    Log.e("ERROR", e.toString());
                    Toast.makeText(ListSmsManager.this, R.string.send_failed, Toast.LENGTH_SHORT).show();
                }

            }
        });

        recycleBinButton = (ImageView) findViewById(R.id.imgRecyclebin);
        recycleBinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(ListSmsManager.this);
                alert.setTitle(R.string.delete);
                alert.setMessage(R.string.delete_all_confirm);

                alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                            // deleteConversation already sends an update broadcast, so a positive
                            // count sends a second one here.
                            long deleted = deleteConversation(number);
                            if (deleted > 0) {
                                Utils.sendUpdateBroadcast(context);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(ListSmsManager.this, R.string.delete_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                alert.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                        dialog.dismiss();
                    }
                });

                AlertDialog confirmDialog = alert.create();
                confirmDialog.show();
            }
        });

        smsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Label and icon order fixes the meaning of "which" below: 0 is delete, 1 is copy.
                String[] labels = new String[]{context.getString(R.string.delete), context.getString(R.string.upload_copy_toClipboard)};
                Integer[] icons = new Integer[]{R.drawable.delete_icon_white_48, R.drawable.copy_48_white};

                IconChoiceAdapter adapter = new IconChoiceAdapter(context, labels, icons);

                new AlertDialog.Builder(context, R.style.CustomDialog)
                        .setTitle(context.getResources().getString(R.string.menu_choose_action_title))
                        .setAdapter(adapter,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The list position is counted from the end of smsList;
                                        // with 10 messages, position 0 maps to index 9 and
                                        // position 9 to index 0.
                                        final int index = smsList.size() - position - 1;
                                        if (which == 0) {
                                            AlertDialog.Builder alert = new AlertDialog.Builder(ListSmsManager.this);
                                            alert.setTitle(R.string.delete);
                                            alert.setMessage(R.string.delete_confirm);
                                            alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    try {
                                                        // A negative index, from a position beyond the list
                                                        // size, skips the delete without an error.
                                                        if (index >= 0) {
                                                            long deleted = deleteSms(smsList.get(index).getId());
                                                            if (deleted > 0) {
                                                                Utils.sendUpdateBroadcast(context);
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        Toast.makeText(ListSmsManager.this, R.string.delete_failed, Toast.LENGTH_SHORT).show();
                                                    }
                                                }

                                            });
                                            alert.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    dialog.dismiss();
                                                }
                                            });
                                            AlertDialog confirmDialog = alert.create();
                                            confirmDialog.show();
                                        } else if (which == 1) {
                                            // Copies the body of the chosen row.
                                            String text = smsList.get(index).getBody();
                                            // Below API 11 only the text-only clipboard service
                                            // exists; newer levels take a ClipData with an empty
                                            // label.
                                            if (Build.VERSION.SDK_INT < 11) {
                                                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                                clipboard.setText(text);
                                            } else {
                                                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                                android.content.ClipData clip = android.content.ClipData
                                                        .newPlainText("", text);
                                                clipboard.setPrimaryClip(clip);
                                            }
                                        }
                                    }
                                })
                        .show();

                // Returning false leaves the long press unconsumed, so normal item handling can
                // still run.
                return false;
            }
        });

        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Placing the call needs the call permission; if starting the activity throws,
                    // the error is only logged and nothing is shown to the user.
                    final Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + number));
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The banner loads only when the app-wide ads flag and the feature gate both allow it, and
        // it stays hidden until onAdLoaded makes it visible.
        if (HomeTabLayoutActivity.adsEnabled) {
            if (FeatureGate.isEnabled(this, "KEY_NUMBER_UNLOCK_PATTERN_APPEAR", "2016-3-30T09:27:37Z")) {
                adView = (AdView) findViewById(R.id.adView);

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
        // The first load runs after every view and receiver is set up, and the unread notification
        // is refreshed alongside it.
        new LoadSmsTask().execute(number);
        helper.refreshUnreadSmsNotification();
    }

    private long deleteSms(int smsId) {

        long deleteRow = 0;
        try {
            deleteRow = getContentResolver().delete(
                    Uri.parse("content://sms/" + smsId), null, null);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        Utils.sendUpdateBroadcast(context);
        return deleteRow;
    }

    /**
     * Scans every SMS row and deletes the whole conversation of each row whose address matches the
     * number.
     */
    private long deleteConversation(String number) {

        long deleteRow = 0;
        Uri uriSms = Uri.parse("content://sms/");
        Cursor c = getContentResolver().query(uriSms, null, null, null, null);
        while (c.moveToNext()) {

            System.out.println("Inside if loop");
            try {
                // Relies on column 2 of the unfiltered query holding the address and column 1
                // holding the id appended to the conversations URI.
                String address = c.getString(2); // Get phone number

                // Delete the whole conversation thread of this message
                String _number = number.trim();
                String _address = address.trim();
                // The match is exact after trimming, unlike the LIKE query in the load tasks, so
                // "+15551234" and "5551234" count as different numbers here.
                if (_address.equals(_number)) {
                    String uri = "content://sms/conversations/"
                            + c.getString(1);
                    // deleteRow is overwritten on each match, so the method returns the count from
                    // the last delete call made, not a total.
                    deleteRow = getContentResolver().delete(
                            Uri.parse(uri), null, null);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        }
        c.close();
        Utils.sendUpdateBroadcast(context);
        return deleteRow;

    }

    @Override
    protected void onPause() {
        // Clearing currentNumber marks that no conversation is in the foreground; paused stops
        // LoadSmsTask from opening or dismissing its progress dialog.
        currentNumber = "";
        paused = true;
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // pausedWithinApp ends up true unless the back key cleared appInForeground before this
        // pause.
        if (HomeTabLayoutActivity.appInForeground) {
            HomeTabLayoutActivity.pausedWithinApp = true;
        } else {
            HomeTabLayoutActivity.pausedWithinApp = false;
        }
        if(adView!=null)
            adView.pause();
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onStart() {
        HomeTabLayoutActivity.appInForeground = true;
        super.onStart();
    }

    /**
     * Runs for each UPDATE_UI_ACTION local broadcast, including those this screen sends after
     * deletes and on resume.
     */
    private final BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            new RefreshSmsTask().execute(number);
        }
    };

    @Override
    protected void onResume() {
        // Set before super.onResume so currentNumber names this conversation for the whole resumed
        // period.
        currentNumber = number;
        super.onResume();

        if(adView!=null)
            adView.resume();

        resumed = true;

        // Every resume sends an update broadcast, which returns through smsReceiver and reloads
        // the list.
        Utils.sendUpdateBroadcast(context);

    }

    /**
     * Set true in onPause; LoadSmsTask reads it to decide whether to touch its progress dialog.
     */
    private boolean paused = false;

    /**
     * Does the same query as RefreshSmsTask but also shows a cancelable "Loading SMS" dialog while
     * it runs.
     */
    private final class LoadSmsTask extends AsyncTask<String, Integer, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // With paused set, no dialog is shown and onPostExecute leaves progressDialog
                // alone.
                if (!paused) {
                    progressDialog = ProgressDialog
                            .show(ListSmsManager.this, null, "Loading SMS",
                                    true, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected Void doInBackground(String... params) {
            String number = params[0];

            smsList.clear();
            smsList = new ArrayList<SmsMessage2>();
            Uri uriSms = Uri.parse("content://sms/");
            // The LIKE pattern wraps the normalized number in %, so any address containing it
            // matches, including forms with a country prefix.
            Cursor c = getContentResolver().query(uriSms, null,
                    "address LIKE ?",
                    new String[]{"%" + PhoneNumberFormatter.normalizePhoneNumber(number) + "%"},
                    null);

            if (c != null && c.moveToFirst()) {
                do {
                    // _id and date are read as strings and parsed; a non-numeric value throws and
                    // ends the background work.
                    int id = Integer.parseInt(c
                            .getString(c.getColumnIndexOrThrow("_id")));
                    String _number = c.getString(c
                            .getColumnIndexOrThrow("address"));
                    String body = c.getString(c.getColumnIndexOrThrow("body"));
                    Long date = Long.parseLong(c
                            .getString(c.getColumnIndexOrThrow("date")));

                    String type = c.getString(c.getColumnIndex("type"));

                    // Each timestamp is formatted as hour:minute then day/month/year, with the US
                    // locale so digits do not change with the device language.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm dd/MM/yyyy", Locale.US);
                    String strDate = dateFormat.format(date);

                    SmsMessage2 smsMessage = new SmsMessage2(id, _number, body,
                            "", strDate, type);

                    smsList.add(smsMessage);
                } while (c.moveToNext());
            }
            if (c != null)
                c.close();

            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                if (!paused) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The adapter is updated under the activity's lock, the same one RefreshSmsTask and
            // refreshReceiver use, so their updates do not interleave.
            synchronized (ListSmsManager.this) {
                adapter.setItems(smsList);
                adapter.notifyDataSetChanged();
            }

            super.onPostExecute(result);
        }

    }

    /**
     * Used after a send and on update broadcasts; it reloads the list without a progress dialog.
     */
    final class RefreshSmsTask extends AsyncTask<String, Integer, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            String number = params[0];

            // Clearing first empties the list the adapter still holds; the new list replaces it
            // only in onPostExecute.
            smsList.clear();
            smsList = new ArrayList<SmsMessage2>();

            Uri uriSms = Uri.parse("content://sms/");
            Cursor c = getContentResolver().query(uriSms, null,
                    "address LIKE ?",
                    new String[]{"%" + PhoneNumberFormatter.normalizePhoneNumber(number) + "%"},
                    null);
            if (c != null && c.moveToFirst()) {
                do {
                    int id = Integer.parseInt(c
                            .getString(c.getColumnIndexOrThrow("_id")));
                    String _number = c.getString(c
                            .getColumnIndexOrThrow("address"));
                    String body = c.getString(c.getColumnIndexOrThrow("body"));
                    Long date = Long.parseLong(c
                            .getString(c.getColumnIndexOrThrow("date")));

                    String type = c.getString(c.getColumnIndex("type"));

                    SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm dd/MM/yyyy", Locale.US);
                    String strDate = dateFormat.format(date);

                    SmsMessage2 smsMessage = new SmsMessage2(id, _number, body,
                            "", strDate, type);

                    smsList.add(smsMessage);
                } while (c.moveToNext());
            }
            if (c != null)
                c.close();

            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            synchronized (ListSmsManager.this) {
                adapter.setItems(smsList);
                adapter.notifyDataSetChanged();
            }
            super.onPostExecute(result);
        }

    }

    /**
     * Unregisters all three receivers and destroys the ad before the activity goes away.
     */
    @Override
    public void onDestroy() {
        //Stop receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(smsReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(resultReceiver);
        if(adView!=null)
            adView.destroy();
        super.onDestroy();

    }

    /**
     * Re-applies the current smsList to the adapter without querying the provider again.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            try {
                synchronized (ListSmsManager.this) {
                    adapter.setItems(smsList);
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Home sets a flag and opens the launcher itself; back marks the conversation read and
        // finishes.
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            HomeTabLayoutActivity.homePressed = true;
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            HomeTabLayoutActivity.appInForeground = false;

            // Only inbox rows whose address equals the number exactly are marked read, then an
            // update broadcast lets other screens redraw.
            ContentValues values = new ContentValues();
            values.put("read", true);
            getContentResolver().update(Uri.parse("content://sms/inbox"), values, "address=?", new String[]{number});
            Utils.sendUpdateBroadcast(context);
            finish();
        }
        // Returning false for every key leaves the event unconsumed, so default key handling still
        // runs after this.
        return false;
    }

    /**
     * Adds nothing to the default; the read marking happens in onKeyDown.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Registered in onCreate for sentAction, the action carried by the send PendingIntents.
     */
    BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            getResultCode();
        }
    };
}
