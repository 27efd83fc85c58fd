/*
 * Covers the pattern lock and the typed password prompt. The tests set a pattern from
 * SettingPasswordActivity, change it after confirming the old one, and unlock the login screen
 * that HomeTabLayoutActivity raises when the lock is on. Patterns are drawn as real touch streams
 * on PatternView, and the stored value is read back from the "password" preference file.
 * openPattern both checks which intent was started and launches it, so each call must directly
 * follow the action that should have opened the pattern screen.
 */
package com.drarilor.blockcall.blocksms;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PasswordTest extends AppTestBase {

    /** Draws through the given dots, numbered row * 3 + column, with one finger. */
    private static void draw(Activity screen, int... dots) {
        PatternView view = (PatternView) screen.findViewById(R.id.patternView);
        float cellWidth = view.getWidth() / 3f;
        float cellHeight = view.getHeight() / 3f;
        long time = SystemClock.uptimeMillis();
        float x = 0;
        float y = 0;
        for (int i = 0; i < dots.length; i++) {
            // Centre of the dot's cell: dot 5 is column 5 % 3 = 2 and row 5 / 3 = 1, so x is 2.5
            // cell widths and y is 1.5 cell heights.
            x = (dots[i] % 3 + 0.5f) * cellWidth;
            y = (dots[i] / 3 + 0.5f) * cellHeight;
            // All events share one down time and step the event time by 1 ms. The first event is
            // DOWN and the rest are MOVE, so the finger never lifts between dots.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // UP at the last dot's position ends the stroke; idle then runs whatever was posted in
        // response.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + dots.length, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * Builds the stored form the assertions compare against: one char per dot, with a code equal
     * to the dot index, so pattern(0, 1, 2) has three chars with codes 0, 1 and 2.
     */
    private static String pattern(int... dots) {
        StringBuilder pattern = new StringBuilder();
        for (int dot : dots) {
            pattern.append((char) dot);
        }
        return pattern.toString();
    }

    private static String state(Activity screen) {
        return ((TextView) screen.findViewById(R.id.tv_pattern_state)).getText().toString();
    }

    /**
     * Asserts that the pattern screen was the next activity started, with the expected "action"
     * extra, then launches it from that same intent.
     */
    private PatternChangePassActivity openPattern(String action) {
        Intent intent = nextStarted();
        assertEquals(PatternChangePassActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(action, intent.getStringExtra("action"));
        return start(PatternChangePassActivity.class, intent);
    }

    private String saved() {
        // Gives the empty string when no pattern has been saved.
        return prefs("password").getString("password", "");
    }

    /**
     * Runs home through a full stop and restart, then asserts that no lock screen was started and
     * that the pager is on view.
     */
    private void reopeningTheAppDoesNotAsk() {
        ActivityController<HomeTabLayoutActivity> home = Robolectric.buildActivity(HomeTabLayoutActivity.class).setup();
        home.pause().stop().restart().start().resume();
        assertNull(nextStarted());
        assertTrue(home.get().findViewById(R.id.pager).isShown());
    }

    @Test
    public void enablingWithoutPatternSetsOne() {
        SettingPasswordActivity settings = start(SettingPasswordActivity.class, new Intent());
        click(settings.findViewById(R.id.cb_pass));
        assertTrue(prefs("password").getBoolean("enabled", false));
        PatternChangePassActivity screen = openPattern("ACTION_NEW_PIN");

        // A first drawing followed by a different second one: the confirm step fails with
        // not_match and nothing is saved.
        draw(screen, 0, 1, 2, 5);
        click(screen.findViewById(R.id.pattern_btn_next));
        draw(screen, 0, 1, 2, 4);
        click(screen.findViewById(R.id.pattern_btn_next));
        assertEquals(screen.getString(R.string.unlock_pattern_hint_not_match), state(screen));
        assertEquals("", saved());

        // A third drawing equal to the first is accepted as the confirmation.
        draw(screen, 0, 1, 2, 5);
        click(screen.findViewById(R.id.pattern_btn_next));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Decoding the saved string must give the cells in drawing order, with row = dot / 3 and
        // column = dot % 3; for example, dot 5 is row 1, column 2.
        List<PatternView.Cell> cells = PatternCodec.patternToCells(saved());
        int[] drawn = { 0, 1, 2, 5 };
        assertEquals(drawn.length, cells.size());
        for (int i = 0; i < drawn.length; i++) {
            assertEquals(drawn[i] / 3, cells.get(i).row);
            assertEquals(drawn[i] % 3, cells.get(i).column);
        }
    }

    @Test
    public void enablingWithoutDrawingLeavesTheAppOpen() {
        SettingPasswordActivity settings = start(SettingPasswordActivity.class, new Intent());
        click(settings.findViewById(R.id.cb_pass));
        PatternChangePassActivity screen = openPattern("ACTION_NEW_PIN");
        // Cancelling the new-pattern screen must undo the enable; its result is handed back to the
        // settings screen by hand below.
        click(screen.findViewById(R.id.pattern_btn_cancel));
        assertTrue(screen.isFinishing());
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent,
                shadowOf(screen).getResultCode(), null);
        assertFalse(prefs("password").getBoolean("enabled", true));
        assertFalse(((CheckBox) settings.findViewById(R.id.cb_pass)).isChecked());

        reopeningTheAppDoesNotAsk();
    }

    @Test
    public void changingAsksForTheOldPatternFirst() {
        // Seeds the old pattern 0, 1, 2 in the stored char form.
        prefs("password").edit().putString("password", pattern(0, 1, 2)).commit();
        SettingPasswordActivity settings = start(SettingPasswordActivity.class, new Intent());
        click(settings.findViewById(R.id.layout_editpass));
        PatternChangePassActivity screen = openPattern("ACTION_CHANGE_PIN");

        // Change mode first checks against the old pattern, and a wrong one is rejected with
        // pl_wrong_pattern.
        draw(screen, 3, 4, 5);
        click(screen.findViewById(R.id.pattern_btn_next));
        assertEquals(screen.getString(R.string.pl_wrong_pattern), state(screen));

        draw(screen, 0, 1, 2);
        click(screen.findViewById(R.id.pattern_btn_next));
        assertEquals(screen.getString(R.string.pl_pattern_confirmed), state(screen));
        // The new pattern 6, 4, 2 is drawn twice and then saved in place of the old one.
        draw(screen, 6, 4, 2);
        click(screen.findViewById(R.id.pattern_btn_next));
        draw(screen, 6, 4, 2);
        click(screen.findViewById(R.id.pattern_btn_next));
        assertTrue(screen.isFinishing());
        assertEquals(pattern(6, 4, 2), saved());
    }

    @Test
    public void openingTheAppAsksForThePattern() {
        // Lock on with pattern 0, 4, 8; home must keep its pager hidden until the pattern is
        // drawn.
        prefs("password").edit().putBoolean("enabled", true).putString("password", pattern(0, 4, 8)).commit();
        ActivityController<HomeTabLayoutActivity> home = Robolectric.buildActivity(HomeTabLayoutActivity.class).setup();
        idle();
        assertFalse(home.get().findViewById(R.id.pager).isShown());
        home.pause();
        PatternChangePassActivity login = openPattern("ACTION_LOGIN_APP");

        // The login screen checks the pattern on finger-up, with no Next click: a wrong pattern
        // keeps it open and the right one finishes it.
        draw(login, 0, 1, 2);
        assertEquals(login.getString(R.string.pl_wrong_pattern), state(login));
        assertFalse(login.isFinishing());
        draw(login, 0, 4, 8);
        assertTrue(login.isFinishing());

        home.resume();
        assertTrue(home.get().findViewById(R.id.pager).isShown());
        assertNull(nextStarted());

        // The app's own screens do not ask again.
        click(home.get().findViewById(R.id.add_new_number));
        // Consumes the intent of the app's own add-number screen, so it is not mistaken for a lock
        // screen below.
        nextStarted();
        home.pause().stop().restart().start().resume();
        assertNull(nextStarted());

        // Leaving the app from the home screen does.
        home.pause().stop().restart().start().resume();
        openPattern("ACTION_LOGIN_APP");
    }

    @Test
    public void nothingAsksWhenThePasswordIsOff() {
        // A stored pattern alone is not enough: without the enabled flag, no lock screen starts.
        prefs("password").edit().putString("password", pattern(0, 4, 8)).commit();
        reopeningTheAppDoesNotAsk();
    }

    @Test
    public void typedPasswordPrompt() {
        prefs("password").edit().putString("password", "1234").commit();
        LockActivity lock = start(LockActivity.class, new Intent());
        EditText input = (EditText) lock.findViewById(R.id.ed_inputPassAc);

        // A wrong typed password shows a toast, clears the field and keeps the screen open.
        input.setText("9999");
        click(lock.findViewById(R.id.btn_ok));
        assertEquals("Input password wong", toast());
        assertEquals("", input.getText().toString());
        assertFalse(lock.isFinishing());
        input.setText("1234");
        click(lock.findViewById(R.id.btn_ok));
        assertTrue(lock.isFinishing());

        LockActivity cancelled = start(LockActivity.class, new Intent());
        // Cancel sends the user to the home screen instead of into the app.
        click(cancelled.findViewById(R.id.btn_CancelAcs));
        assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(cancelled.isFinishing());
    }
}
