/*
 * Exercises the messaging screens under Robolectric. NewMessagerActivity composes a message and
 * can take its recipient from contacts, the call log or the SMS log. ListSmsManager shows the
 * conversation for one number and handles reply, copy, delete, call and marking messages read on
 * back. Outgoing texts are read back from Robolectric's shadow of the default SmsManager, which
 * keeps the parameters of the last single-part and multipart send. Stored messages are checked
 * through the SMS provider with smsBodies, and each test seeds its contacts, calls and messages
 * before starting the screen.
 */
package com.drarilor.blockcall.blocksms;

import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.drarilor.blockcall.blocksms.c.NotificationHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConversationTest extends AppTestBase {

    /**
     * Each send replaces the stored last-sent parameters, so every check must follow the send it
     * is about.
     */
    private static ShadowSmsManager sent() {
        return shadowOf(SmsManager.getDefault());
    }

    /**
     * Clicks an item, by position, in the most recent AlertDialog, which here is the
     * recipient-source chooser.
     */
    private static void pickFromDialog(int option) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
    }

    @Test
    public void writeANewMessage() {
        NewMessagerActivity compose = start(NewMessagerActivity.class, new Intent());
        // First click with both fields empty: the address is checked first, which gives the
        // insert_bunber toast.
        click(compose.findViewById(R.id.btnSendMessage));
        assertEquals(compose.getString(R.string.insert_bunber), toast());
        type(compose, R.id.edittextAddressMessage, "5550200");
        // Address filled but body empty: insert_failed is shown and nothing reaches the
        // SmsManager.
        click(compose.findViewById(R.id.btnSendMessage));
        assertEquals(compose.getString(R.string.insert_failed), toast());
        assertNull(sent().getLastSentTextMessageParams());

        type(compose, R.id.edittextMessage, "Hello");
        click(compose.findViewById(R.id.btnSendMessage));
        assertEquals("5550200", sent().getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("Hello", sent().getLastSentTextMessageParams().getText());
        // A successful send is also written to the sent box.
        assertEquals(List.of("Hello"), smsBodies("sent"));
        // After sending, the compose screen opens the conversation for that number, passing it in
        // the "number" extra.
        Intent conversation = nextStarted();
        assertEquals(ListSmsManager.class.getName(), conversation.getComponent().getClassName());
        assertEquals("5550200", conversation.getStringExtra("number"));

        NewMessagerActivity longer = start(NewMessagerActivity.class, new Intent());
        type(longer, R.id.edittextAddressMessage, "5550200");
        // 200 GSM characters exceed the 160 that fit in one SMS, so the text goes out as a
        // multipart send.
        type(longer, R.id.edittextMessage, "x".repeat(200));
        click(longer.findViewById(R.id.btnSendMessage));
        assertTrue(sent().getLastSentMultipartTextMessageParams().getParts().size() > 1);

        NewMessagerActivity cyrillic = start(NewMessagerActivity.class, new Intent());
        type(cyrillic, R.id.edittextAddressMessage, "5550200");
        // Cyrillic forces UCS-2 encoding, which allows 70 characters per single SMS, so 100 of
        // them are split; joining the parts must give back the exact text, with nothing lost at
        // the split.
        type(cyrillic, R.id.edittextMessage, "я".repeat(100));
        click(cyrillic.findViewById(R.id.btnSendMessage));
        assertEquals("я".repeat(100), String.join("", sent().getLastSentMultipartTextMessageParams().getParts()));
    }

    @Test
    public void pickTheAddressFromContactsCallLogOrSmsLog() throws Exception {
        // Ann has two numbers; picking her must put both into the address field, joined by ", ".
        long ann = addContact("Ann", "5550070", "5550071");
        addCall("5550080", "Bob", 1000);
        addSms("inbox", "5550090", "a", 1000);
        NewMessagerActivity compose = start(NewMessagerActivity.class, new Intent());

        click(compose.findViewById(R.id.img_show_contact_list_sms));
        // Option 0 in the chooser is the system contact picker; its result is fed back by hand
        // with Ann's contact URI.
        pickFromDialog(0);
        Intent pick = nextStarted();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(compose).receiveResult(pick, android.app.Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, ann)));
        assertEquals("5550070, 5550071", text(compose, R.id.edittextAddressMessage));

        click(compose.findViewById(R.id.img_show_contact_list_sms));
        // Option 1 lists the call log in a dialog; tapping row 0 puts that number in the field,
        // replacing what was there.
        pickFromDialog(1);
        ((ListView) awaitDialog(R.id.lv_contact_from_log).findViewById(R.id.lv_contact_from_log)).performItemClick(null, 0, 0);
        assertEquals("5550080", text(compose, R.id.edittextAddressMessage));

        click(compose.findViewById(R.id.img_show_contact_list_sms));
        // Option 2 does the same from the SMS log.
        pickFromDialog(2);
        ((ListView) awaitDialog(R.id.lv_contact_from_log).findViewById(R.id.lv_contact_from_log)).performItemClick(null, 0, 0);
        assertEquals("5550090", text(compose, R.id.edittextAddressMessage));
    }

    @Test
    public void conversationListsTheNumbersMessages() {
        addContact("Dana", "5550300");
        addSms("inbox", "5550300", "Hi there", 1000);
        addSms("sent", "5550300", "Hello back", 2000);
        addSms("inbox", "5550301", "Someone else", 3000);
        Intent sendTo = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:5550300"));
        // Resolves the smsto: intent against the installed manifest and sets the match as the
        // component, as the system would when delivering the intent.
        sendTo.setComponent(app.getPackageManager().resolveActivity(sendTo, 0).activityInfo.getComponentName());

        ListSmsManager conversation = start(ListSmsManager.class, sendTo);
        // The header shows the contact name found for the number, with a leading space.
        assertEquals(" Dana", text(conversation, R.id.txtPeronSms));
        ListView messages = (ListView) conversation.findViewById(R.id.lvBodySMS);
        // Only the two messages of 5550300 are listed, oldest first; received rows use the rsms
        // background and sent rows use ssms.
        assertEquals(2, messages.getAdapter().getCount());
        View received = row(messages, 0);
        View mine = row(messages, 1);
        assertEquals("Hi there", text(received, R.id.SmsNumber));
        assertEquals(R.drawable.rsms, shadowOf(received.getBackground()).getCreatedFromResId());
        assertEquals("Hello back", text(mine, R.id.SmsNumber));
        assertEquals(R.drawable.ssms, shadowOf(mine.getBackground()).getCreatedFromResId());
        // The test expects a new-message notification to be present once the conversation is open,
        // with a title that starts with the count 2.
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(NotificationHelper.newSmsNotificationId)
                .extras.getCharSequence("android.title").toString().startsWith("2 "));
    }

    @Test
    public void replyFromTheConversation() {
        addSms("inbox", "5550300", "Hi there", 1000);
        ListSmsManager conversation = start(ListSmsManager.class, new Intent().putExtra("number", "5550300"));
        // Sending with an empty body shows insert_failed and sends nothing.
        click(conversation.findViewById(R.id.btnSend));
        assertEquals(conversation.getString(R.string.insert_failed), toast());

        type(conversation, R.id.editTextSendBodySMS, "Thanks");
        click(conversation.findViewById(R.id.btnSend));
        assertEquals("Thanks", sent().getLastSentTextMessageParams().getText());
        // A sent reply clears the input and is added to the list as its last row.
        assertEquals("", text(conversation, R.id.editTextSendBodySMS));
        ListView messages = (ListView) conversation.findViewById(R.id.lvBodySMS);
        assertEquals(2, messages.getAdapter().getCount());
        assertEquals("Thanks", text(row(messages, 1), R.id.SmsNumber));

        type(conversation, R.id.editTextSendBodySMS, "я".repeat(100));
        click(conversation.findViewById(R.id.btnSend));
        assertEquals("я".repeat(100), String.join("", sent().getLastSentMultipartTextMessageParams().getParts()));
    }

    @Test
    public void deleteCopyAndCallFromTheConversation() {
        addSms("inbox", "5550300", "Hi there", 1000);
        addSms("inbox", "5550300", "Call me", 2000);
        addSms("inbox", "5550301", "Someone else", 3000);
        ListSmsManager conversation = start(ListSmsManager.class, new Intent().putExtra("number", "5550300"));
        ListView messages = (ListView) conversation.findViewById(R.id.lvBodySMS);

        // Long-press row 1 ("Call me", the later message) and choose option 1, which copies its
        // text to the clipboard.
        messages.getOnItemLongClickListener().onItemLongClick(messages, messages.getChildAt(1), 1, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Call me", app.getSystemService(ClipboardManager.class).getText().toString());
        // Long-press row 0 and choose option 0, then confirm, so that only "Hi there" is deleted.
        messages.getOnItemLongClickListener().onItemLongClick(messages, messages.getChildAt(0), 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // An empty box name reads across all boxes; the other number's message is left untouched.
        assertEquals(List.of("Someone else", "Call me"), smsBodies(""));
        assertEquals(1, messages.getAdapter().getCount());

        // The call icon starts ACTION_CALL with a tel: URI for the conversation's number.
        click(conversation.findViewById(R.id.img_call));
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550300", call.getDataString());

        // The recycle bin, once confirmed, deletes every remaining message of this number and
        // empties the list.
        click(conversation.findViewById(R.id.imgRecyclebin));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(List.of("Someone else"), smsBodies(""));
        assertEquals(0, messages.getAdapter().getCount());
    }

    @Test
    public void backMarksTheNumbersMessagesRead() {
        addSms("inbox", "5550300", "Hi there", 1000);
        addSms("inbox", "5550301", "Someone else", 3000);
        ListSmsManager conversation = start(ListSmsManager.class, new Intent().putExtra("number", "5550300"));
        // Back marks this number's inbox messages read and then finishes the screen; the other
        // number's message must stay unread.
        conversation.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        Cursor unread = app.getContentResolver().query(Uri.parse("content://sms/inbox"), new String[] { "address" },
                "read = 0", null, null);
        assertEquals(1, unread.getCount());
        unread.moveToFirst();
        assertEquals("5550301", unread.getString(0));
        unread.close();
        assertTrue(conversation.isFinishing());
    }
}
