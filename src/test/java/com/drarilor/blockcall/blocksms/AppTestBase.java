/*
 * Base class for Robolectric tests of the app. Before each test it resets static singletons and
 * HomeTabLayoutActivity's lock fields, runs AsyncTask work inline and calls
 * PhoneHost.registerProviders; after each test it restores the default time zone. Its helpers
 * drive the UI by clicking and idling the main looper and reading list rows and text. They also
 * open the screens the app asked for, seed contacts, the call log and SMS folders, and simulate a
 * ringing call or an SMS arriving as a raw PDU. setClock changes local time only by swapping the
 * default time zone.
 */
package com.drarilor.blockcall.blocksms;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.telephony.GsmAlphabet;
import com.drarilor.blockcall.blocksms.content.BlockRecord;
import com.drarilor.blockcall.blocksms.d.BlockDatabase;
import com.drarilor.blockcall.blocksms.service.IncomingCallService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the phone's providers stood in, the app's shared state reset, and the
 * steps a user or the phone takes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;
    /**
     * The time zone from before the test, so restoreClock can undo setClock.
     */
    private TimeZone zone;
    /**
     * Built on the first ring. JUnit makes a new test object for each test, so each test gets at
     * most one service and one registered listener.
     */
    private IncomingCallService callService;

    @Before
    public void setUpPhone() throws Exception {
        app = RuntimeEnvironment.getApplication();
        zone = TimeZone.getDefault();
        PhoneHost.registerProviders();
        // Singletons outlive a test: each test starts with its own.
        clear(BlockStoreHolder.class, "instance");
        clear(LocalBroadcastManager.class, "mInstance");
        // These fields are static and survive from test to test in the process; reset, they keep a
        // lock left by one test from sending the next home screen to the pattern login.
        HomeTabLayoutActivity.passwordEnabled = false;
        HomeTabLayoutActivity.loginRequired = true;
        HomeTabLayoutActivity.appLocked = false;
        HomeTabLayoutActivity.currentMode = 0;
        ListSmsManager.currentNumber = "";
        // The phone's own messaging app is the default one.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.messaging");
        ((AudioManager) app.getSystemService(AudioManager.class)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        // AsyncTask background work then runs on the calling thread, so idle() delivers the
        // results before the asserts.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        // The phone's SIM: SMS go out on subscription 1.
        ReflectionHelpers.setField(SmsManager.getDefault(), "mSubId", 1);
    }

    private static void clear(Class<?> type, String field) throws Exception {
        // getDeclaredField throws if the name is missing, which fails setup; set(null, null) works
        // only on static fields.
        Field instance = type.getDeclaredField(field);
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void restoreClock() {
        TimeZone.setDefault(zone);
    }

    protected static void idle() {
        // Runs every task queued on the main looper that is due now, such as listener callbacks
        // and posted UI updates.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(View view) {
        view.performClick();
        idle();
    }

    protected static View row(ListView list, int position) {
        // Builds a fresh view with no convertView, so it shows the adapter's data as it is now,
        // not an on-screen child.
        return list.getAdapter().getView(position, null, list);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Waits for the dialog that holds the given view, filled on a worker thread. */
    protected static Dialog awaitDialog(int viewId) throws InterruptedException {
        // Up to 500 rounds with a 10 ms sleep each, about five seconds plus idle time. Each round
        // idles first, so results posted from the worker can reach and show the dialog.
        for (int i = 0; i < 500; i++) {
            idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && dialog.findViewById(viewId) != null) {
                return dialog;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no dialog holds the view");
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, post-create and resume and makes it
        // visible.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The screen that the app asked to open last, now opened. */
    protected <T extends Activity> T follow(Class<T> type) {
        // getNextStartedActivity removes the intent from the queue; if nothing was started it
        // returns null and getComponent throws.
        Intent intent = nextStarted();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    protected SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, 0);
    }

    protected BlockDatabase store() {
        // A new BlockDatabase on each call, so every read and insert here opens its own instance.
        return new BlockDatabase(app);
    }

    /** A rule as the add-number screen stores it. */
    protected BlockRecord addRule(String displayName, String phone, int blockCall, int blockSms, int notify) {
        BlockRecord rule = new BlockRecord();
        rule.setName(displayName);
        rule.setPhone(phone);
        rule.setBlockCall(blockCall);
        rule.setBlockSms(blockSms);
        rule.setNotify(notify);
        store().insertContact(rule);
        return rule;
    }

    protected long addContact(String name, String... numbers) {
        // One contact row, then one phone row per number in the order given; empty numbers are
        // stored as well.
        ContentValues contact = new ContentValues();
        contact.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        // The new contact's id is the last path segment of the returned uri.
        long id = ContentUris.parseId(app.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, contact));
        for (String number : numbers) {
            ContentValues phone = new ContentValues();
            phone.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, id);
            phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
            app.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phone);
        }
        return id;
    }

    protected void addCall(String number, String name, long date) {
        ContentValues call = new ContentValues();
        call.put("number", number);
        call.put("name", name);
        call.put("date", date);
        app.getContentResolver().insert(Uri.parse("content://call_log/calls"), call);
    }

    protected void addSms(String folder, String address, String body, long date) {
        ContentValues sms = new ContentValues();
        sms.put("address", address);
        sms.put("body", body);
        sms.put("date", date);
        // The folder becomes the last path segment, for example "inbox" or "sent".
        app.getContentResolver().insert(Uri.parse("content://sms/" + folder), sms);
    }

    protected List<String> smsBodies(String folder) {
        List<String> bodies = new ArrayList<String>();
        // No projection, selection or sort order: all rows in the provider's own order.
        Cursor cursor = app.getContentResolver().query(Uri.parse("content://sms/" + folder), null, null, null, null);
        while (cursor.moveToNext()) {
            bodies.add(cursor.getString(cursor.getColumnIndex("body")));
        }
        cursor.close();
        return bodies;
    }

    /** The phone rings: the service that the app starts listens, as on a phone. */
    protected void ring(String number) {
        if (callService == null) {
            // create() runs onCreate, which registers the listener; startCommand delivers one
            // start.
            callService = Robolectric.buildService(IncomingCallService.class).create().startCommand(0, 1).get();
        }
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        // Setting the state notifies listeners registered for call state, passing the number; idle
        // runs whatever they post.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        idle();
    }

    /** An SMS arrives while another app is the default one: it is in the inbox when the app hears of it. */
    protected void receiveSms(String from, String body) throws Exception {
        // The row is written before the broadcast, stamped with the current time.
        addSms("inbox", from, body, System.currentTimeMillis());
        deliverSms(from, body);
    }

    /** The phone sends the ordered broadcast of an arrived SMS. */
    protected void deliverSms(String from, String body) throws Exception {
        Intent received = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        received.putExtra("pdus", new Object[] { deliverPdu(from, body) });
        // An ordered broadcast reaches receivers one at a time by priority, and any of them may
        // abort it; the null means no permission is required.
        app.sendOrderedBroadcast(received, null);
        idle();
    }

    /** A GSM SMS-DELIVER PDU in 7-bit text, sent on 2020-01-01. */
    private static byte[] deliverPdu(String from, String body) throws Exception {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);
        pdu.write(0x04);
        // The address length counts digits, not bytes: "5550001" gives 7.
        pdu.write(from.length());
        pdu.write(0x81);
        // Digits are packed two to a byte with the later digit in the high nibble, and an odd
        // count fills the last high nibble with 0xF. "5550001" becomes 0x55, 0x05, 0x00, 0xF1. The
        // address must be digits only.
        for (int i = 0; i < from.length(); i += 2) {
            int high = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF;
            pdu.write((high << 4) | (from.charAt(i) - '0'));
        }
        pdu.write(0x00);
        pdu.write(0x00);
        pdu.write(new byte[] { 0x02, 0x10, 0x10, 0, 0, 0, 0 });
        // Only one PDU is built, so the body must fit a single SMS in the GSM 7-bit alphabet.
        pdu.write(GsmAlphabet.stringToGsm7BitPacked(body));
        return pdu.toByteArray();
    }

    /** Moves the local time of day to hour:minute. */
    protected static void setClock(int hour, int minute) {
        long now = System.currentTimeMillis();
        long wanted = (hour * 60L + minute) * 60000L;
        // Finds the zone offset that makes the local time of day equal to wanted, bounded to plus
        // or minus twelve hours. At 15:00 UTC with a wanted 9:30: 34200000 - 54000000 + 43200000 =
        // 23400000, floorMod leaves it, and minus 43200000 gives -19800000, a zone of UTC-5:30
        // where it is 9:30.
        long offset = Math.floorMod(wanted - now % 86400000L + 43200000L, 86400000L) - 43200000L;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "clock"));
        // Only the hour is checked; the local time starts exactly at hour:minute and moves on with
        // the clock.
        assertEquals(hour, Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
    }

    protected static void setWindow(SharedPreferences window, int hourBegin, int minuteBegin, int hourEnd, int minuteEnd) {
        // commit writes synchronously, so the values are stored before the screen or receiver
        // under test reads them.
        window.edit().putInt("hourBegin", hourBegin).putInt("minuteBegin", minuteBegin)
                .putInt("hourEnd", hourEnd).putInt("minuteEnd", minuteEnd).commit();
    }
}
