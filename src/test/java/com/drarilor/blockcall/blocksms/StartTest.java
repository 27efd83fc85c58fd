/*
 * Drives the home activity end to end under Robolectric: each test seeds rules or history through
 * AppTestBase's helpers, opens the home as the launcher would, then checks what the views,
 * adapters, store or shadow application record. idle is called after each step whose effects are
 * checked next, so posted work has run before the assertions.
 */
package com.drarilor.blockcall.blocksms;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import com.drarilor.blockcall.blocksms.c.NotificationHelper;
import com.drarilor.blockcall.blocksms.content.BlockRecord;
import com.drarilor.blockcall.blocksms.service.IncomingCallService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    /**
     * Only the extras of the argument are copied, not its action or component, so an empty Intent
     * gives a plain launch and a notification's intent opens the home with just its extras.
     */
    private ActivityController<HomeTabLayoutActivity> launch(Intent extras) {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        Intent intent = new Intent(launcher).putExtras(extras)
                .setComponent(app.getPackageManager().resolveActivity(launcher, 0).activityInfo.getComponentName());
        ActivityController<HomeTabLayoutActivity> home = Robolectric.buildActivity(HomeTabLayoutActivity.class, intent).setup();
        idle();
        return home;
    }

    private static ViewPager pager(HomeTabLayoutActivity home) {
        return (ViewPager) home.findViewById(R.id.pager);
    }

    private Configuration landscape() {
        // Copying the current configuration keeps every other field, so the orientation is the
        // only change the activity sees.
        Configuration turned = new Configuration(app.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        return turned;
    }

    @Test
    public void launchShowsTheBlockListAndTheHistory() {
        // One rule and one history row, so each list is expected to show exactly one item.
        addRule("Spam", "5550001", 1, 0, 0);
        BlockRecord blocked = new BlockRecord();
        blocked.setPhone("5550002");
        blocked.setBlockCall(1);
        blocked.setDate("2026/12/01 10:00:00");
        store().insertHistory(blocked);

        ActivityController<HomeTabLayoutActivity> launched = launch(new Intent());
        // Turning the phone builds the home anew.
        HomeTabLayoutActivity home = launched.configurationChange(landscape()).visible().get();
        idle();

        assertEquals(2, pager(home).getAdapter().getCount());
        ListView rules = (ListView) home.findViewById(R.id.lv_blog);
        assertEquals(1, rules.getAdapter().getCount());
        // Passing null as the old view asks the adapter for a fresh row rather than a recycled
        // one.
        TextView ruleName = (TextView) rules.getAdapter().getView(0, null, rules).findViewById(R.id.tv_display_name1);
        assertEquals("Spam", ruleName.getText().toString());

        click(home.findViewById(R.id.tab_history));
        assertEquals(1, pager(home).getCurrentItem());
        ListView history = (ListView) home.findViewById(R.id.lvExp);
        assertEquals(1, history.getAdapter().getCount());
        TextView phone = (TextView) history.getAdapter().getView(0, null, history).findViewById(R.id.tv_display_name);
        assertTrue(phone.getText().toString().contains("5550002"));
    }

    @Test
    public void launchStartsTheServiceThatScreensCalls() {
        // The rule's number matches the ringing call below, which is what should put that call in
        // the history.
        addRule("Spam", "5550001", 1, 0, 0);
        launch(new Intent());

        // Robolectric records started services without running them, so the service is taken from
        // the queue and built by hand below; null here means the launch started none.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(IncomingCallService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(IncomingCallService.class, service).create().startCommand(0, 1);
        // Must follow the service's create and start: setting the state notifies only listeners
        // already registered with the TelephonyManager.
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550001");
        idle();

        List<BlockRecord> history = store().getHistory();
        assertEquals(1, history.size());
        assertEquals("5550001", history.get(0).getPhone());
        assertEquals(1, history.get(0).getBlockCall());
    }

    @Test
    public void bootAndUpdateStartTheService() {
        // Each broadcast must start a service of its own, since every pass takes the next recorded
        // start.
        for (String action : new String[] { Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_MY_PACKAGE_REPLACED }) {
            app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()));
            idle();
            Intent service = shadowOf(app).getNextStartedService();
            // The action is the assertion message, so a failure names the broadcast.
            assertEquals(action, IncomingCallService.class.getName(), service.getComponent().getClassName());
        }
    }

    @Test
    public void blockedNotificationOpensTheHistoryTab() {
        new NotificationHelper(app).notifyCallBlocked("5550001", "Spam");
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // getSavedIntent reads the intent inside the PendingIntent without sending it.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();

        // Cold start: launch copies only the extras, so the extras alone must select the history
        // tab.
        assertEquals(1, pager(launch(opened).get()).getCurrentItem());

        ActivityController<HomeTabLayoutActivity> running = launch(new Intent());
        assertEquals(0, pager(running.get()).getCurrentItem());
        // A home already on the first tab gets the same intent through onNewIntent and must switch
        // too.
        running.newIntent(opened);
        assertEquals(1, pager(running.get()).getCurrentItem());
    }

    @Test
    public void controlsOpenSettingsAndNewMessage() {
        HomeTabLayoutActivity home = launch(new Intent()).get();
        // Clears activities recorded during launch, so nextStarted returns those the clicks start.
        shadowOf(app).clearNextStartedActivities();

        click(home.findViewById(R.id.btn_setting));
        assertEquals(SettingActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(home.findViewById(R.id.btn_new_message));
        assertEquals(NewMessagerActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
