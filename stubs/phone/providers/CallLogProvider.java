// Host stand-in for the phone's call log provider (authority call_log), which the host
// (Robolectric) lacks; not part of the app. call_log/calls holds each call's number, cached name
// and date, newest first when no order is given.
package phone.providers;

import android.net.Uri;

public final class CallLogProvider extends TableProvider {

    @Override
    protected String[] schema() {
        // Only number, name and date; the real calls table also has type, duration and more.
        return new String[] {
                "CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, name TEXT, date INTEGER)" };
    }

    @Override
    protected String table(Uri uri) {
        return "calls";
    }

    @Override
    protected String defaultOrder() {
        return "date DESC";
    }
}
