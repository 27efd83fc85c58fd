// Host stand-in, not part of the app: the base of the stand-ins for the phone's own content
// providers (SMS, contacts, call log), which the host (Robolectric) lacks. Each keeps its tables in
// an in-memory SQLite database. Tests and the start runner register them; the manifest does not.
package phone.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class TableProvider extends ContentProvider {
    protected SQLiteDatabase db;

    /** The CREATE TABLE statements. */
    protected abstract String[] schema();

    /** The table that a URI names. */
    protected abstract String table(Uri uri);

    /** The constraint that a URI adds to the selection, then the values of its "?"; null for none. */
    protected String[] where(Uri uri) {
        return null;
    }

    /** The order of rows when the caller gives none. */
    protected String defaultOrder() {
        return null;
    }

    @Override
    public boolean onCreate() {
        // Tables live in an in-memory database, so rows vanish whenever the provider is created
        // again, unlike the phone's own SMS, contacts and call-log providers, which keep theirs on
        // disk.
        db = SQLiteDatabase.create(null);
        for (String sql : schema()) {
            db.execSQL(sql);
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(table(uri));
        String[] where = where(uri);
        if (where != null) {
            builder.appendWhere(where[0]);
        }
        return builder.query(db, projection, selection, args(where, selectionArgs), null, null,
                sortOrder == null ? defaultOrder() : sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] where = where(uri);
        return db.update(table(uri), values, and(where, selection), args(where, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] where = where(uri);
        return db.delete(table(uri), and(where, selection), args(where, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        // Every URI gets null here, whereas the phone's own providers answer with a MIME type for
        // the URIs they serve.
        return null;
    }

    private static String and(String[] where, String selection) {
        if (where == null) {
            return selection;
        }
        return selection == null ? where[0] : where[0] + " AND (" + selection + ")";
    }

    private static String[] args(String[] where, String[] selectionArgs) {
        List<String> args = new ArrayList<String>();
        if (where != null) {
            args.addAll(Arrays.asList(where).subList(1, where.length));
        }
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return args.toArray(new String[0]);
    }
}
