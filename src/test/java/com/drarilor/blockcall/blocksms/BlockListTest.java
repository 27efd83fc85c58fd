/*
 * Tests the block list and history tabs of the home screen end to end. They cover adding, editing
 * and deleting number and keyword rules, filling a number from contacts, the call log or the SMS
 * log, and the history grouped by phone with its per-phone screen. Each test seeds the store or
 * the phone's providers and opens screens through the activity the app asked to start. It then
 * checks both the views and what BlockDatabase holds.
 */
package com.drarilor.blockcall.blocksms;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.drarilor.blockcall.blocksms.content.BlockRecord;
import com.drarilor.blockcall.blocksms.content.StringPair;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BlockListTest extends AppTestBase {

    private HomeTabLayoutActivity home() {
        // Activities started while home opens are cleared, so the next follow() sees only the
        // screen opened by the test's own click.
        HomeTabLayoutActivity home = start(HomeTabLayoutActivity.class, new Intent());
        shadowOf(app).clearNextStartedActivities();
        return home;
    }

    private List<BlockRecord> rules() {
        return store().getContacts();
    }

    @Test
    public void addABlockedNumber() {
        HomeTabLayoutActivity home = home();
        click(home.findViewById(R.id.add_new_number));
        AddContactActivity add = follow(AddContactActivity.class);

        // An empty form is refused with a toast and nothing is stored.
        click(add.findViewById(R.id.btn_add));
        assertEquals(add.getString(R.string.str_empty_input_number), toast());
        assertTrue(rules().isEmpty());

        type(add, R.id.eidt_display_name, "Spam");
        type(add, R.id.edt_display_phone, "5550001");
        // Both boxes start unchecked, as the saved flags show: the clicked ones save 1, the
        // untouched SMS box saves 0.
        click(add.findViewById(R.id.ck_block_call));
        click(add.findViewById(R.id.ck_notifile));
        click(add.findViewById(R.id.btn_add));

        BlockRecord rule = rules().get(0);
        assertEquals("5550001", rule.getPhone());
        assertEquals("Spam", rule.getName());
        assertEquals(1, rule.getBlockCall());
        assertEquals(0, rule.getBlockSms());
        assertEquals(1, rule.getNotify());
        // Home is not reopened, so the stored rule must already show in its list.
        ListView list = (ListView) home.findViewById(R.id.lv_blog);
        assertEquals(1, list.getAdapter().getCount());
        ImageView kind = (ImageView) row(list, 0).findViewById(R.id.img_call_sms_cs);
        // A rule that blocks only calls shows the call-only icon.
        assertEquals(R.drawable.new_icon_block_call_small, shadowOf(kind.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void pickTheNumberFromContactsCallLogOrSmsLog() throws Exception {
        // Ann's first number is empty; the phone filled in below shows that it is passed over for
        // the next one.
        long ann = addContact("Ann", "", "5550070", "5550071");
        // 5550080 appears twice and 5550081 once, and 5550081 has the latest date.
        addCall("5550080", "Bob", 1000);
        addCall("5550081", null, 3000);
        addCall("5550080", "Bob", 2000);
        addContact("Carl", "5550091");
        addSms("inbox", "5550090", "a", 1000);
        addSms("sent", "5550090", "b", 2000);
        addSms("inbox", "5550091", "c", 3000);
        AddContactActivity add = start(AddContactActivity.class, new Intent());
        EditText name = (EditText) add.findViewById(R.id.eidt_display_name);
        EditText phone = (EditText) add.findViewById(R.id.edt_display_phone);

        click(add.findViewById(R.id.img_show_contact_list));
        // Item 0 of the source chooser starts a contact pick, and the result is fed back as if the
        // user had chosen Ann.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = nextStarted();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, ann)));
        assertEquals("Ann", name.getText().toString());
        assertEquals("5550070", phone.getText().toString());

        click(add.findViewById(R.id.img_show_contact_list));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ListView calls = (ListView) awaitDialog(R.id.lv_contact_from_log).findViewById(R.id.lv_contact_from_log);
        // Two rows for three calls: each number is listed once, newest call first, so 5550081 at
        // 3000 leads.
        assertEquals(2, calls.getAdapter().getCount());
        assertEquals("5550081", ((StringPair) calls.getAdapter().getItem(0)).getSecond());
        // Position 1 is Bob's number; both the name and the phone come from that call-log row.
        calls.performItemClick(null, 1, 1);
        assertEquals("Bob", name.getText().toString());
        assertEquals("5550080", phone.getText().toString());

        click(add.findViewById(R.id.img_show_contact_list));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // Item 2 lists SMS senders from inbox and sent alike; 5550090 is in both folders but
        // listed once.
        Dialog smsLog = awaitDialog(R.id.lv_contact_from_log);
        ListView senders = (ListView) smsLog.findViewById(R.id.lv_contact_from_log);
        assertEquals(2, senders.getAdapter().getCount());
        // The order of the two senders is not asserted, so the row is found by its number.
        for (int i = 0; i < 2; i++) {
            if (((StringPair) senders.getAdapter().getItem(i)).getSecond().equals("5550091")) {
                senders.performItemClick(null, i, i);
            }
        }
        // The SMS has no name, so Carl comes from the contact who holds 5550091.
        assertEquals("Carl", name.getText().toString());
        assertEquals("5550091", phone.getText().toString());
    }

    @Test
    public void editABlockedNumber() {
        addRule("Spam", "5550001", 1, 0, 0);
        HomeTabLayoutActivity home = home();
        // Clicking a row opens the add screen filled from that rule.
        row((ListView) home.findViewById(R.id.lv_blog), 0).performClick();
        AddContactActivity edit = follow(AddContactActivity.class);
        assertEquals("Spam", text(edit, R.id.eidt_display_name));
        assertEquals("5550001", text(edit, R.id.edt_display_phone));
        assertTrue(((CheckBox) edit.findViewById(R.id.ck_block_call)).isChecked());

        type(edit, R.id.eidt_display_name, "Spam Co");
        click(edit.findViewById(R.id.ck_block_sms));
        click(edit.findViewById(R.id.btn_add));
        // Saving an opened rule updates it in place: there is still one rule, now with the new
        // name and SMS blocking set.
        assertEquals(1, rules().size());
        assertEquals("Spam Co", rules().get(0).getName());
        assertEquals(1, rules().get(0).getBlockSms());
    }

    @Test
    public void addAndEditABlockedKeyword() {
        HomeTabLayoutActivity home = home();
        click(home.findViewById(R.id.add_new_content));
        AddContentActivity add = follow(AddContentActivity.class);
        // Empty and whitespace-only keywords are both refused with the same toast.
        for (String empty : new String[] { "", " " }) {
            type(add, R.id.edit_display_content_sms, empty);
            click(add.findViewById(R.id.btn_add_content));
            assertEquals("Enter your content", toast());
        }
        assertTrue(rules().isEmpty());
        type(add, R.id.edit_display_content_sms, "promo");
        click(add.findViewById(R.id.btn_add_content));
        ListView list = (ListView) home.findViewById(R.id.lv_blog);
        assertEquals("promo", text(row(list, 0), R.id.tv_display_name1));

        row(list, 0).performClick();
        AddContentActivity edit = follow(AddContentActivity.class);
        assertEquals("promo", text(edit, R.id.edit_display_content_sms));
        type(edit, R.id.edit_display_content_sms, "sale");
        click(edit.findViewById(R.id.btn_add_content));
        assertEquals(1, rules().size());
        assertEquals("sale", rules().get(0).getContent());
        // Keyword rules are stored with the phone "09XXX", the value the delete test also uses
        // when it inserts keyword rules directly.
        assertEquals("09XXX", rules().get(0).getPhone());
    }

    @Test
    public void deleteARuleAfterConfirmingOrByLongPress() {
        addRule("Spam", "5550001", 1, 0, 0);
        // The list keeps insertion order: Spam at 0, then promo, sale and win.
        for (String keyword : new String[] { "promo", "sale", "win" }) {
            BlockRecord rule = new BlockRecord();
            rule.setPhone("09XXX");
            rule.setContent(keyword);
            store().insertContact(rule);
        }
        HomeTabLayoutActivity home = home();
        ListView list = (ListView) home.findViewById(R.id.lv_blog);

        // The row view is kept and its delete button clicked twice: the first dialog is cancelled,
        // the second confirmed.
        View sale = row(list, 2);
        click(sale.findViewById(R.id.btn_delete));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel));
        assertEquals(4, rules().size());
        click(sale.findViewById(R.id.btn_delete));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        assertEquals(3, rules().size());
        assertEquals("promo", text(row(list, 1), R.id.tv_display_name1));

        // After the delete, row 2 is win. A long press alone only opens the context menu; the rule
        // goes when item1 is chosen.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 2), 2, 2);
        assertEquals(3, rules().size());
        // Choosing item1 is simulated through the activity's menu callback.
        home.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(R.id.item1));
        assertEquals(2, rules().size());
        assertEquals("promo", rules().get(1).getContent());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("promo", text(row(list, 1), R.id.tv_display_name1));
    }

    private void addHistory(int id, String phone, int call, String text, String time) {
        BlockRecord entry = new BlockRecord();
        entry.setHistoryId(id);
        entry.setPhone(phone);
        entry.setBlockCall(call);
        // Each entry is either a blocked call (1, 0) or a blocked SMS (0, 1).
        entry.setBlockSms(1 - call);
        entry.setContent(text);
        entry.setDate(time);
        store().insertHistory(entry);
    }

    @Test
    public void historyShowsEachPhoneAndOpensItsEntries() {
        // Two SMS for 5550100 and one call for 5550101.
        addHistory(1001, "5550100", 0, "one", "2026/12/01 10:00:00");
        addHistory(1002, "5550100", 0, "two", "2026/12/01 11:00:00");
        addHistory(1003, "5550101", 1, null, "2026/12/01 09:00:00");
        HomeTabLayoutActivity home = home();
        ListView history = (ListView) home.findViewById(R.id.lvExp);
        // History is grouped by phone: three entries give two rows.
        assertEquals(2, history.getAdapter().getCount());
        View row = row(history, 0);
        // Row 0 is 5550100, shown by its newest entry, two at 11:00, with its date and an unread
        // count of 2.
        assertEquals("two", text(row, R.id.tv_phone_number));
        // Row 1 is built into row 0's view; the call entry has no text, so the reused field must
        // be emptied, not left showing two.
        assertEquals("", text(history.getAdapter().getView(1, row, history), R.id.tv_phone_number));
        row = row(history, 0);
        assertEquals("2026/12/01 11:00:00", text(row, R.id.tv_date));
        assertEquals("2", text(row, R.id.img_inbox));

        row.performClick();
        MessagerActitvity messages = follow(MessagerActitvity.class);
        ListView entries = (ListView) messages.findViewById(R.id.lvmessagerblocker);
        assertEquals(2, entries.getAdapter().getCount());
        // Opening a phone's entries hides its unread count on the history row.
        assertEquals(View.GONE, row(history, 0).findViewById(R.id.img_inbox).getVisibility());

        click(messages.findViewById(R.id.button_call));
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550100", dial.getDataString());
        click(messages.findViewById(R.id.button_send));
        // The send button opens the messaging conversation for the phone's thread id.
        long thread = Telephony.Threads.getOrCreateThreadId(app, "5550100");
        assertEquals("content://mms-sms/conversations/" + thread, nextStarted().getDataString());

        // Entries are listed oldest first, so child 0 is one. Long-press item 1 copies its text;
        // item 0 deletes it after confirmation.
        entries.getChildAt(0).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        assertEquals("one", clipboard.getText().toString());
        entries.getChildAt(0).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(1, entries.getAdapter().getCount());

        // Delete all clears this phone's entries from the screen and the store, but the other
        // phone's call entry stays.
        click(messages.findViewById(R.id.button_delete));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        assertEquals(0, entries.getAdapter().getCount());
        assertEquals(1, store().getHistory().size());
    }

    @Test
    public void historyDeleteButtonRemovesThePhoneForGood() {
        addHistory(1001, "5550100", 0, "one", "2026/12/01 10:00:00");
        addHistory(1002, "5550100", 1, null, "2026/12/01 11:00:00");
        HomeTabLayoutActivity home = home();
        ListView history = (ListView) home.findViewById(R.id.lvExp);
        // The row's own delete removes every entry for the phone, calls and SMS alike, with no
        // confirmation step.
        click(row(history, 0).findViewById(R.id.btn_del));
        assertEquals(0, history.getAdapter().getCount());
        assertTrue(store().getHistory().isEmpty());
    }

    @Test
    public void logPickerScreensAreDeclaredAndOpen() throws Exception {
        for (Class<?> screen : new Class<?>[] { AddNumberFromSMSBlock.class, AddNumberFromCallLog.class }) {
            // getActivityInfo throws if a screen is missing from the manifest, which fails the
            // test.
            app.getPackageManager().getActivityInfo(new ComponentName(app, screen), 0);
        }
        AddNumberFromSMSBlock fromSms = start(AddNumberFromSMSBlock.class, new Intent());
        // The SMS picker's content view holds exactly one child.
        assertEquals(1, ((ViewGroup) fromSms.findViewById(android.R.id.content)).getChildCount());
        assertTrue(start(AddNumberFromCallLog.class, new Intent()).getWindow().getDecorView().isShown());
    }
}
