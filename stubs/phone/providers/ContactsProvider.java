// Host stand-in for the phone's contacts provider (authority com.android.contacts), which the host
// (Robolectric) lacks; not part of the app. contacts holds each contact's _id and display_name,
// data its rows by contact_id and mimetype (a phone's number in data1), data/phones the phone rows,
// and phone_lookup/<number> the contact one of whose numbers is that number.
package phone.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberUtils;

public final class ContactsProvider extends TableProvider {

    @Override
    protected String[] schema() {
        // Data rows point straight at a contact here; in the real provider they belong to raw
        // contacts.
        return new String[] {
                "CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT)",
                "CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, mimetype TEXT,"
                        + " data1 TEXT)" };
    }

    @Override
    protected String table(Uri uri) {
        return uri.getPathSegments().get(0).equals("data") ? "data" : "contacts";
    }

    @Override
    protected String[] where(Uri uri) {
        if (uri.getPathSegments().size() < 2) {
            return null;
        }
        if (table(uri).equals("data")) {
            return new String[] { "mimetype = ?", Phone.CONTENT_ITEM_TYPE };
        }
        return new String[] { "_id = ?", uri.getPathSegments().get(1) };
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        if (!uri.getPathSegments().get(0).equals("phone_lookup")) {
            return super.query(uri, projection, selection, selectionArgs, sortOrder);
        }
        // Stops at the first matching phone, so one contact at most; the real phone lookup can
        // return several.
        long contactId = -1;
        Cursor phones = super.query(Phone.CONTENT_URI, new String[] { "contact_id", "data1" }, null, null, null);
        while (contactId < 0 && phones.moveToNext()) {
            if (PhoneNumberUtils.compare(uri.getLastPathSegment(), phones.getString(1))) {
                contactId = phones.getLong(0);
            }
        }
        phones.close();
        return db.query("contacts", projection, "_id = ?", new String[] { String.valueOf(contactId) }, null,
                null, null);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        if (where(uri) != null && table(uri).equals("data")) {
            row.put("mimetype", Phone.CONTENT_ITEM_TYPE);
        }
        return super.insert(uri, row);
    }
}
