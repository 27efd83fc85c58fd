/*
 * Drives call and SMS blocking end to end under Robolectric. Each test first stores block rules,
 * contacts or preference flags. It then simulates an incoming call or message through the
 * inherited helpers and checks three outcomes together: the rows in the block history store, the
 * notifications posted, and what is left in the SMS inbox. Time-window cases store a begin and end
 * in a named preference file and move the clock before each event, so the order of setWindow,
 * setClock and ring or receiveSms decides the outcome.
 */
package com.drarilor.blockcall.blocksms;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.widget.ListView;

import com.drarilor.blockcall.blocksms.c.NotificationHelper;
import com.drarilor.blockcall.blocksms.content.BlockRecord;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowTelephony;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BlockingTest extends AppTestBase {

    /**
     * Shadow of the platform NotificationManager, so notifications can be read back by their
     * NotificationHelper ids.
     */
    private ShadowNotificationManager notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class));
    }

    /**
     * Called anew for each assertion; the count grows only when an event was blocked.
     */
    private List<BlockRecord> history() {
        return store().getHistory();
    }

    /**
     * All blocking mode flags live in the preference file named "password", the same file the
     * password screens use.
     */
    private SharedPreferences settings() {
        return prefs("password");
    }

    @Test
    public void callFromABlockedNumberIsEndedAndRecorded() {
        // The meaning of the three numeric flags comes from the assertions below: 1, 0, 1 is
        // expected to end the call, record it and post the blocked notification.
        addRule("Spam", "5550001", 1, 0, 1);
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream err = System.err;
        // stderr is captured because an "endCall" line printed there is the only sign this test
        // checks that the call was hung up; autoflush keeps the text from waiting in a buffer.
        System.setErr(new PrintStream(printed, true));
        try {
            ring("5550001");
        } finally {
            // Restored in finally so that a failing ring cannot leave later tests writing into the
            // captured stream.
            System.setErr(err);
        }

        assertEquals(1, history().size());
        assertEquals("5550001", history().get(0).getPhone());
        assertEquals(1, history().get(0).getBlockCall());
        assertNotNull(notifications().getNotification(NotificationHelper.blockedNotificationId));
        assertTrue(printed.toString().contains("endCall"));

        // Friend (0, 1, 1) is expected to let calls through, and Quiet (1, 0, 0) to block them
        // without any notification.
        addRule("Friend", "5550002", 0, 1, 1);
        addRule("Quiet", "5550003", 1, 0, 0);
        // Clears the notification from the first ring, so the empty check at the end sees only
        // what the next three calls post.
        app.getSystemService(NotificationManager.class).cancelAll();
        // No rule matches 5550009, so, like 5550002, it must leave the history at 1; only 5550003
        // takes it to 2.
        ring("5550009");
        ring("5550002");
        assertEquals(1, history().size());
        ring("5550003");
        assertEquals(2, history().size());
        assertTrue(notifications().getAllNotifications().isEmpty());
    }

    @Test
    public void tabsRefreshWhenACallIsBlocked() {
        // Home is built before the call, so the test checks that lists already on screen refresh,
        // not that a fresh screen loads the data.
        HomeTabLayoutActivity home = Robolectric.buildActivity(HomeTabLayoutActivity.class).setup().get();
        addRule("Spam", "5550001", 1, 0, 1);
        ring("5550001");

        assertEquals(1, ((ListView) home.findViewById(R.id.lv_blog)).getAdapter().getCount());
        assertEquals(1, ((ListView) home.findViewById(R.id.lvExp)).getAdapter().getCount());
        // The history on screen takes the place of the notification.
        assertNull(notifications().getNotification(NotificationHelper.blockedNotificationId));
    }

    @Test
    public void blockAllCallsKeepsToItsWindow() {
        // With the mode on and no window flag set, a call is blocked at any hour.
        settings().edit().putBoolean("allcall_enabled", true).commit();
        ring("5550010");
        assertEquals(1, history().size());

        settings().edit().putBoolean("setimeAllCall", true).commit();
        // Window 09:00–17:00: 12:00 falls inside and is blocked, 18:00 is outside and passes, so
        // the count goes from 1 to 2.
        setWindow(prefs("setimeAllCall"), 9, 0, 17, 0);
        setClock(12, 0);
        ring("5550011");
        setClock(18, 0);
        ring("5550012");
        assertEquals(2, history().size());

        // An end earlier than the begin wraps past midnight: 23:10 and 05:40 are inside, while
        // 22:15 is fifteen minutes before the start, so the count is 2 + 2 = 4.
        setWindow(prefs("setimeAllCall"), 22, 30, 6, 0);
        setClock(23, 10);
        ring("5550013");
        setClock(5, 40);
        ring("5550014");
        setClock(22, 15);
        ring("5550015");
        assertEquals(4, history().size());

        // Within a single hour the minutes decide: 12:50 is after 12:40 and 12:05 is before 12:10,
        // so both pass; only 12:25 is blocked, giving 5.
        setWindow(prefs("setimeAllCall"), 12, 10, 12, 40);
        setClock(12, 50);
        ring("5550016");
        setClock(12, 5);
        ring("5550017");
        assertEquals(4, history().size());
        setClock(12, 25);
        ring("5550018");
        assertEquals(5, history().size());
    }

    @Test
    public void unknownCallersAreBlockedAndContactsRingOn() {
        // In this mode contacts ring through and everyone else is blocked, silently until the
        // notification flag below is set.
        settings().edit().putBoolean("KEY_ENABLED_BLOCK_ALL_CALL_EXCEPT_CONTACTS", true).commit();
        addContact("Mom", "5550020");
        ring("5550020");
        assertEquals(0, history().size());
        ring("5550021");
        assertEquals(1, history().size());
        assertTrue(notifications().getAllNotifications().isEmpty());

        settings().edit().putBoolean("KEY_NOTIFICATION_BLOCK_ALL_CALL", true).commit();
        ring("5550022");
        assertEquals(2, history().size());
        // This mode posts under the report id, not under the blocked id used for rule matches.
        assertNotNull(notifications().getNotification(NotificationHelper.reportNotificationId));

        settings().edit().putBoolean("setimeUnknowCall", true).commit();
        // 01:00–02:00 does not include noon, so with the window flag on the unknown caller gets
        // through and the count stays at 2.
        setWindow(prefs("setimeUnknowCall"), 1, 0, 2, 0);
        setClock(12, 0);
        ring("5550023");
        assertEquals(2, history().size());
    }

    @Test
    public void smsFromABlockedNumberOrWithAKeywordIsRemovedAndRecorded() throws Exception {
        // Flags 0, 1, 1: SMS from this number is blocked and a notification is posted.
        addRule("Spam", "5550001", 0, 1, 1);
        // Inserted through the store's insertContact. The test expects its content to act as a
        // keyword without regard to case, since "Big PROMO today" is caught by "promo".
        BlockRecord keyword = new BlockRecord();
        keyword.setPhone("09XXX");
        keyword.setContent("promo");
        store().insertContact(keyword);

        receiveSms("5550001", "Buy now");
        assertFalse(smsBodies("inbox").contains("Buy now"));
        // Read while the history holds only this one row, before the later messages arrive.
        assertEquals("Buy now", history().get(0).getContent());
        assertNotNull(notifications().getNotification(NotificationHelper.blockedNotificationId));

        // Neither sender has a rule: the first is caught by the keyword alone and the second
        // passes, so the history ends at 2.
        receiveSms("5550030", "Big PROMO today");
        receiveSms("5550031", "Hello there");
        assertEquals(2, history().size());
        assertFalse(smsBodies("inbox").contains("Big PROMO today"));
        assertTrue(smsBodies("inbox").contains("Hello there"));
    }

    @Test
    public void blockAllSmsKeepsToItsWindow() throws Exception {
        // With no window flag set, every SMS is blocked.
        settings().edit().putBoolean("allSms_enabled", true).commit();
        receiveSms("5550040", "one");
        assertEquals(1, history().size());

        settings().edit().putBoolean("setimeAllSms", true).commit();
        // Wrapping window 22:30–06:00: "two" at noon reaches the inbox, and "three" at 23:00 is
        // removed.
        setWindow(prefs("setimeAllSms"), 22, 30, 6, 0);
        setClock(12, 0);
        receiveSms("5550041", "two");
        setClock(23, 0);
        receiveSms("5550042", "three");
        assertEquals(2, history().size());
        assertEquals(List.of("two"), smsBodies("inbox"));

        // 12:55 is past 12:40, so "four" is kept; 12:25 is inside, so "five" is blocked and only
        // "four" and "two" remain in the inbox.
        setWindow(prefs("setimeAllSms"), 12, 10, 12, 40);
        setClock(12, 55);
        receiveSms("5550043", "four");
        setClock(12, 25);
        receiveSms("5550044", "five");
        assertEquals(3, history().size());
        assertEquals(List.of("four", "two"), smsBodies("inbox"));
    }

    @Test
    public void unknownSendersAreBlockedAndContactsGetThrough() throws Exception {
        // Contacts pass and every other sender is blocked, so only "from nobody" reaches the
        // history.
        settings().edit().putBoolean("KEY_ENABLED_BLOCK_ALL_SMS_EXCEPT_CONTACTS", true).commit();
        addContact("Mom", "5550050");
        receiveSms("5550050", "from mom");
        receiveSms("5550051", "from nobody");
        assertEquals(1, history().size());
        assertEquals("from nobody", history().get(0).getContent());

        settings().edit().putBoolean("setimeUnknowSms", true).commit();
        // Same window check as for calls: noon is outside 01:00–02:00, so the message is not
        // blocked.
        setWindow(prefs("setimeUnknowSms"), 1, 0, 2, 0);
        setClock(12, 0);
        receiveSms("5550052", "at noon");
        assertEquals(1, history().size());
    }

    @Test
    public void asTheDefaultSmsAppItKeepsWhatItDoesNotBlock() throws Exception {
        // With this app as the default SMS package, the test expects kept messages to land in the
        // inbox and raise the new-message notification, while the blocked one is dropped.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        // Last flag 0: the blocked SMS must post no blocked notification.
        addRule("Spam", "5550001", 0, 1, 0);
        deliverSms("5550060", "See you");
        deliverSms("5550001", "Buy now");

        assertEquals(List.of("See you"), smsBodies("inbox"));
        assertNotNull(notifications().getNotification(NotificationHelper.newSmsNotificationId));
        assertNull(notifications().getNotification(NotificationHelper.blockedNotificationId));

        deliverSms("5550061", "Lunch?");
        deliverSms("5550062", "Call me");
        Notification posted = notifications().getNotification(NotificationHelper.newSmsNotificationId);
        // Three messages were kept (See you, Lunch?, Call me), so the single new-message
        // notification carries the count 3 in its title.
        assertEquals("3 " + app.getString(R.string.sms_new_message), posted.extras.getString(Notification.EXTRA_TITLE));
    }
}
