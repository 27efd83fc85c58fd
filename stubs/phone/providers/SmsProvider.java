// Host stand-in for the phone's SMS provider (authorities sms and mms-sms), which the host
// (Robolectric) lacks; not part of the app. content://sms holds every message, sms/inbox and
// sms/sent the messages of type 1 and 2, sms/<id> one message and sms/conversations/<thread_id>
// one thread; mms-sms/threadID?recipient=... gives the thread of a recipient, one per recipient.
// Rows come newest first when no order is given.
package phone.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;

public final class SmsProvider extends TableProvider {
    /**
     * Only inbox and sent are folders here; the real provider also has draft, outbox, failed and
     * queued, which this code reads as message ids.
     */
    private static final List<String> FOLDERS = Arrays.asList("", "inbox", "sent");

    @Override
    protected String[] schema() {
        // Far fewer columns than the real sms table, which also has status, seen, service_center
        // and others.
        return new String[] {
                "CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT,"
                        + " person TEXT, date INTEGER, date_sent INTEGER, body TEXT, type INTEGER,"
                        + " read INTEGER DEFAULT 0)",
                "CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, recipient TEXT UNIQUE)" };
    }

    @Override
    protected String table(Uri uri) {
        return "sms";
    }

    @Override
    protected String[] where(Uri uri) {
        List<String> path = uri.getPathSegments();
        if (folder(uri) > 0) {
            return new String[] { "type = ?", String.valueOf(folder(uri)) };
        }
        if (path.isEmpty()) {
            return null;
        }
        if (path.get(0).equals("conversations")) {
            return new String[] { "thread_id = ?", path.get(1) };
        }
        return new String[] { "_id = ?", path.get(0) };
    }

    @Override
    protected String defaultOrder() {
        return "date DESC";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        if (uri.getAuthority().equals("mms-sms")) {
            MatrixCursor thread = new MatrixCursor(new String[] { "_id" });
            thread.addRow(new Object[] { threadId(uri.getQueryParameter("recipient")) });
            return thread;
        }
        return super.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    /** A message joins its folder's type, the thread of its address, and is dated now unless dated. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        if (folder(uri) > 0) {
            row.put("type", folder(uri));
        }
        if (!row.containsKey("date")) {
            row.put("date", System.currentTimeMillis());
        }
        row.put("thread_id", threadId(row.getAsString("address")));
        return super.insert(uri, row);
    }

    /** The message type that the folder in the URI holds, 0 for none. */
    private static int folder(Uri uri) {
        List<String> path = uri.getPathSegments();
        return path.isEmpty() ? 0 : Math.max(0, FOLDERS.indexOf(path.get(0)));
    }

    private long threadId(String recipient) {
        Cursor thread = db.query("threads", new String[] { "_id" }, "recipient = ?", new String[] { recipient },
                null, null, null);
        try {
            if (thread.moveToFirst()) {
                return thread.getLong(0);
            }
        } finally {
            thread.close();
        }
        ContentValues row = new ContentValues();
        row.put("recipient", recipient);
        return db.insert("threads", null, row);
    }
}
