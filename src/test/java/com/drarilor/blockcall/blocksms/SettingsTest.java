/*
 * Checks the settings screens against the "password" preference file. It covers the main settings
 * list and its check marks in each display mode, the call and SMS blocking screens with their mode
 * and time-window checkboxes, and the time-window pickers that write begin and end times into
 * per-mode preference files. Tests drive the UI through rows, checkboxes and picker dialogs, then
 * read back both the stored values and the text on screen. When a screen starts a window picker
 * for a result, Robolectric does not deliver that result itself, so the tests hand it back with
 * receiveResult.
 */
package com.drarilor.blockcall.blocksms;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.drarilor.blockcall.blocksms.blockTime.SetTimeBlockActivity;
import com.drarilor.blockcall.blocksms.blockTime.SetTimeBlockSMSActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {

    private static CheckBox box(Activity screen, int id) {
        return (CheckBox) screen.findViewById(id);
    }

    /**
     * Returns the resource id the row's check image was created from, so it can be compared with
     * img_check, img_uncheck or ic_tranferent.
     */
    private static int checkMark(ListView list, int position) {
        ImageView check = (ImageView) row(list, position).findViewById(R.id.cbSetting);
        return shadowOf(check.getDrawable()).getCreatedFromResId();
    }

    private static void tap(ListView list, int position) {
        // Performs an item click with position and id both set to the row index; idle lets posted
        // work finish before the asserts run.
        list.performItemClick(row(list, position), position, position);
        idle();
    }

    /** Picks a time in the picker dialog that a time row opens. */
    private static void pick(Activity screen, int rowId, int hour, int minute) {
        click(screen.findViewById(rowId));
        Dialog dialog = ShadowDialog.getLatestDialog();
        TimePicker picker = (TimePicker) dialog.findViewById(R.id.timePicker1);
        // Sets the hour and minute on the picker as a user would, before pressing Done.
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        click(dialog.findViewById(R.id.btnSetTimePickerDone));
    }

    /** Taps the picker's own "+" on the hour and "−" on the minute, then Done. */
    private static void nudge(Activity screen, int rowId) {
        click(screen.findViewById(rowId));
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(spinnerButton(dialog, "hour", "increment"));
        click(spinnerButton(dialog, "minute", "decrement"));
        click(dialog.findViewById(R.id.btnSetTimePickerDone));
    }

    /**
     * Finds the platform's own NumberPicker views by their ids in the "android" package, so the
     * test presses the same buttons a user would instead of setting values directly.
     */
    private static View spinnerButton(Dialog dialog, String spinner, String button) {
        Resources system = Resources.getSystem();
        View picker = dialog.findViewById(system.getIdentifier(spinner, "id", "android"));
        return picker.findViewById(system.getIdentifier(button, "id", "android"));
    }

    @Test
    public void settingsListFollowsTheStoredModes() {
        prefs("password").edit().putBoolean("allcall_enabled", true).putBoolean("allSms_enabled", true).commit();
        SettingActivity settings = start(SettingActivity.class, new Intent());
        ListView list = (ListView) settings.findViewById(R.id.lv_setting);

        // Full mode lists six rows in this order, and the asserts below address rows by these
        // positions.
        int[] titles = { R.string.add_check_block_call, R.string.add_check_block_sms, R.string.pass_setting_name,
                R.string.common_more_apps, R.string.about, R.string.str_gift };
        assertEquals(titles.length, list.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(settings.getString(titles[i]), ((TextView) row(list, i).findViewById(R.id.titleSetting)).getText());
        }
        // Rows 0 and 1 follow allcall_enabled and allSms_enabled, row 2 follows the password
        // "enabled" flag, and row 3 has no check state.
        assertEquals(R.drawable.img_check, checkMark(list, 0));
        assertEquals(R.drawable.img_check, checkMark(list, 1));
        assertEquals(R.drawable.img_uncheck, checkMark(list, 2));
        assertEquals(R.drawable.ic_tranferent, checkMark(list, 3));

        // The password row opens SettingPasswordActivity for a result; after the flag is set and
        // RESULT_OK comes back, row 2 must be redrawn as checked.
        tap(list, 2);
        ShadowActivity.IntentForResult password = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(SettingPasswordActivity.class.getName(), password.intent.getComponent().getClassName());
        prefs("password").edit().putBoolean("enabled", true).commit();
        shadowOf(settings).receiveResult(password.intent, Activity.RESULT_OK, null);
        assertEquals(R.drawable.img_check, checkMark(list, 2));

        tap(list, 0);
        assertEquals(SettingBlockCallActivity.class.getName(), nextStarted().getComponent().getClassName());
        tap(list, 1);
        assertEquals(SettingBlockSMSActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void reducedVersionsListAndOpenTheirOwnRows() {
        prefs("password").edit().putBoolean("allSms_enabled", true).commit();
        // currentMode is a static field, so it governs every SettingActivity started after it.
        HomeTabLayoutActivity.currentMode = HomeTabLayoutActivity.MODE_MINIMAL;
        SettingActivity sms = start(SettingActivity.class, new Intent());
        ListView list = (ListView) sms.findViewById(R.id.lv_setting);
        // In minimal mode the first row reflects allSms_enabled and opens the SMS settings, and
        // row 4 opens a view intent.
        assertEquals(R.drawable.img_check, checkMark(list, 0));
        assertEquals(R.drawable.img_uncheck, checkMark(list, 1));
        assertEquals(R.drawable.ic_tranferent, checkMark(list, 2));
        tap(list, 0);
        assertEquals(SettingBlockSMSActivity.class.getName(), nextStarted().getComponent().getClassName());
        tap(list, 4);
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());

        // In limited mode, row 1 opens the password screen and row 3 opens About.
        HomeTabLayoutActivity.currentMode = HomeTabLayoutActivity.MODE_LIMITED;
        list = (ListView) start(SettingActivity.class, new Intent()).findViewById(R.id.lv_setting);
        assertEquals(R.drawable.img_uncheck, checkMark(list, 0));
        tap(list, 1);
        assertEquals(SettingPasswordActivity.class.getName(), nextStarted().getComponent().getClassName());
        tap(list, 3);
        assertEquals(AboutActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void storeLinksAndAbout() {
        SettingActivity settings = start(SettingActivity.class, new Intent());
        ListView list = (ListView) settings.findViewById(R.id.lv_setting);
        // Rows 3 and 5 both open the store page for this app's package.
        for (int storeRow : new int[] { 3, 5 }) {
            tap(list, storeRow);
            Intent store = nextStarted();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        }

        tap(list, 4);
        AboutActivity about = follow(AboutActivity.class);
        assertEquals(app.getString(R.string.app_name), text(about, R.id.about_name));
        // The version label is expected to read exactly "Version 1.0".
        assertEquals("Version 1.0", text(about, R.id.about_version));
    }

    @Test
    public void callBlockingSettings() {
        SettingBlockCallActivity call = start(SettingBlockCallActivity.class, new Intent());
        // The time checkboxes stay unclickable until the mode they belong to is turned on.
        assertFalse(box(call, R.id.ck_seting_time).isClickable());
        assertFalse(box(call, R.id.ck_seting_all_time).isClickable());

        click(box(call, R.id.ck_unknow_number));
        assertTrue(prefs("password").getBoolean("KEY_ENABLED_BLOCK_ALL_CALL_EXCEPT_CONTACTS", false));
        assertTrue(box(call, R.id.ck_seting_time).isClickable());
        click(box(call, R.id.ck_seting_time));
        // Request code 6 is both the activity request code and the "requestCode" extra; the window
        // screen uses that extra to choose which preference file to edit.
        ShadowActivity.IntentForResult unknownTime = shadowOf(call).getNextStartedActivityForResult();
        assertEquals(6, unknownTime.requestCode);
        assertEquals(6, unknownTime.intent.getIntExtra("requestCode", 0));

        // Block-all and unknown-number modes exclude each other: turning on block-all unchecks and
        // clears the unknown-number mode and disables its time checkbox.
        click(box(call, R.id.ck_blocl_all));
        assertTrue(prefs("password").getBoolean("allcall_enabled", false));
        assertFalse(box(call, R.id.ck_unknow_number).isChecked());
        assertFalse(prefs("password").getBoolean("KEY_ENABLED_BLOCK_ALL_CALL_EXCEPT_CONTACTS", true));
        assertFalse(box(call, R.id.ck_seting_time).isClickable());
        click(box(call, R.id.ck_enable_nnotifiaction));
        assertTrue(prefs("password").getBoolean("KEY_NOTIFICATION_BLOCK_ALL_CALL", false));

        // Request code 7 is the all-calls window, which is stored in setimeAllCall.
        click(box(call, R.id.ck_seting_all_time));
        ShadowActivity.IntentForResult allTime = shadowOf(call).getNextStartedActivityForResult();
        assertEquals(7, allTime.requestCode);
        SetTimeBlockActivity window = start(SetTimeBlockActivity.class, allTime.intent);
        pick(window, R.id.layout_time_begin, 8, 15);
        pick(window, R.id.layout_time_end, 17, 45);
        click(window.findViewById(R.id.btnSetTimeDone));
        assertEquals(8, prefs("setimeAllCall").getInt("hourBegin", 0));
        assertEquals(45, prefs("setimeAllCall").getInt("minuteEnd", 0));
        // The picker's result is relayed back by hand, after which the label shows both times
        // zero-padded as HH:mm - HH:mm.
        shadowOf(call).receiveResult(allTime.intent, shadowOf(window).getResultCode(), shadowOf(window).getResultIntent());
        assertEquals("08:15 - 17:45", text(call, R.id.tv_all_call_time_result));

        SettingBlockCallActivity reopened = start(SettingBlockCallActivity.class, new Intent());
        assertTrue(box(reopened, R.id.ck_blocl_all).isChecked());
        assertFalse(box(reopened, R.id.ck_unknow_number).isChecked());
        assertTrue(box(reopened, R.id.ck_enable_nnotifiaction).isChecked());
        assertTrue(box(reopened, R.id.ck_seting_all_time).isChecked());
        assertEquals("08:15 - 17:45", text(reopened, R.id.tv_all_call_time_result));
        // Restoring checked boxes on reopen must not start a picker again.
        assertNull(shadowOf(reopened).getNextStartedActivityForResult());
    }

    @Test
    public void smsBlockingSettings() {
        SettingBlockSMSActivity sms = start(SettingBlockSMSActivity.class, new Intent());
        assertEquals(sms.getString(R.string.all_sms_setting_name), text(sms, R.id.txtlabel_all));
        assertEquals(sms.getString(R.string.all_sms_enabled), text(sms, R.id.tv_block_all));

        // The SMS screen mirrors the call screen, with request codes 8 for unknown senders and 9
        // for all SMS; checking a time box stores its flag at once.
        click(box(sms, R.id.ck_unknow_number));
        assertTrue(prefs("password").getBoolean("KEY_ENABLED_BLOCK_ALL_SMS_EXCEPT_CONTACTS", false));
        click(box(sms, R.id.ck_seting_time));
        assertEquals(8, shadowOf(sms).getNextStartedActivityForResult().requestCode);
        assertTrue(prefs("password").getBoolean("setimeUnknowSms", false));

        // As for calls, block-all clears the unknown-senders mode and switches the description
        // text.
        click(box(sms, R.id.ck_blocl_all));
        assertTrue(prefs("password").getBoolean("allSms_enabled", false));
        assertFalse(prefs("password").getBoolean("KEY_ENABLED_BLOCK_ALL_SMS_EXCEPT_CONTACTS", true));
        assertEquals(sms.getString(R.string.all_sms_description_enabled), text(sms, R.id.tv_enable));
        click(box(sms, R.id.ck_enable_nnotifiaction));
        assertTrue(prefs("password").getBoolean("KEY_NOTIFICATION_BLOCK_ALL_SMS", false));
        click(box(sms, R.id.ck_seting_all_time));
        assertEquals(9, shadowOf(sms).getNextStartedActivityForResult().requestCode);

        SettingBlockSMSActivity reopened = start(SettingBlockSMSActivity.class, new Intent());
        assertTrue(box(reopened, R.id.ck_blocl_all).isChecked());
        assertTrue(box(reopened, R.id.ck_seting_all_time).isChecked());
        assertNull(shadowOf(reopened).getNextStartedActivityForResult());
    }

    @Test
    public void timeWindowKeepsBeginBeforeEnd() {
        // Seeds 08:00–09:20 in setimeUnknowSms; request code 8 makes the window screen load and
        // edit that file.
        setWindow(prefs("setimeUnknowSms"), 8, 0, 9, 20);
        SetTimeBlockActivity window = start(SetTimeBlockActivity.class,
                new Intent(app, SetTimeBlockActivity.class).putExtra("requestCode", 8));
        assertEquals("08:00", text(window, R.id.txtTimeDegin));

        // 09:30 is after the end time of 09:20, so the new begin is refused with a toast and stays
        // 08:00.
        pick(window, R.id.layout_time_begin, 9, 30);
        assertEquals(window.getString(R.string.set_time_block_begin_error), toast());
        assertEquals("08:00", text(window, R.id.txtTimeDegin));
        // 07:00 is before the begin time of 08:00, so the new end is refused and stays 09:20.
        pick(window, R.id.layout_time_end, 7, 0);
        assertEquals(window.getString(R.string.set_time_block_end_error), toast());
        assertEquals("09:20", text(window, R.id.txtTimeEnd));
        // The picker opens at 09:20; hour + 1 and minute − 1 give 10:19, which is after the begin
        // and is accepted.
        nudge(window, R.id.layout_time_end);
        assertEquals("10:19", text(window, R.id.txtTimeEnd));
        // Cancel discards the edit: the result is RESULT_CANCELED and the stored end hour is still
        // 9.
        click(window.findViewById(R.id.btnSetTimeCancel));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(window).getResultCode());
        assertEquals(9, prefs("setimeUnknowSms").getInt("hourEnd", 0));

        // Uses the 24-hour system format, so the picker's hour runs from 0 to 23 and 22 + 1 gives
        // 23 with no AM/PM step.
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
        // Without a requestCode extra, this SMS window screen edits setimeAllSms.
        SetTimeBlockSMSActivity smsWindow = start(SetTimeBlockSMSActivity.class, new Intent());
        pick(smsWindow, R.id.layout_time_begin_SMS, 22, 10);
        // 22:10 after the nudge becomes 23:09.
        nudge(smsWindow, R.id.layout_time_begin_SMS);
        assertEquals("23:09", text(smsWindow, R.id.txtTimeDeginSMS));
        // An end of 06:00, earlier than the 23:09 begin, is saved, unlike in SetTimeBlockActivity
        // above, which refused an end before its begin.
        pick(smsWindow, R.id.layout_time_endSMS, 6, 0);
        click(smsWindow.findViewById(R.id.btnSetTimeDoneSMS));
        assertEquals(6, prefs("setimeAllSms").getInt("hourEnd", 0));
        assertEquals(23, prefs("setimeAllSms").getInt("hourBegin", 0));
        assertEquals(9, prefs("setimeAllSms").getInt("minuteBegin", 0));
    }
}
