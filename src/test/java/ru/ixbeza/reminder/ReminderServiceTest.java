/*
 * Follows a reminder from its alarm through ReminderService. The test fires the scheduled
 * PendingIntent by hand, builds the service that the receiver asked to start, and runs the looper
 * forward a second per step until the stored tasks are done. It then checks the overlay window,
 * notification, vibration pattern and wake lock, and that Complete moves the reminder a day ahead.
 * Further tests cover per-reminder notification actions, the boot receiver, sticker placement and
 * the control alarm. Reminder, Tasks, Store and Stored build reminders and move them through the
 * app's SQLite database.
 */
package ru.ixbeza.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import ru.ixbeza.reminder.Lib.Lib;
import ru.ixbeza.reminder.Reminders.REMINDER;
import ru.ixbeza.reminder.SQLLite.DBSQLLite;
import ru.ixbeza.reminder.Tasks.Task;

@RunWith(RobolectricTestRunner.class)
public class ReminderServiceTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * The alarm reaches Reminders.Alarm, which starts the service; it runs the due tasks by
     * type, and Complete in the window moves the daily reminder to its next time.
     */
    @Test
    public void AlarmStartsTheServiceWhichRunsTheTasksUntilComplete() throws Exception {
        Device.GrantAll();
        // The back end has told the app that vibration is paid for
        mContext.getSharedPreferences("ReminderSettings", Context.MODE_PRIVATE).edit().putBoolean("ReminderSettingsPaidFuncVibro", true).commit();
        // Thirty seconds in the past, so the reminder is already due when its alarm is fired.
        long time = Lib.CurrentTime(0) - 30000L;
        REMINDER reminder = Reminder("Take pills", 3, time);
        // A before task is placed Minute minutes before the reminder and an after task Minute
        // minutes after it. Here the before task is at time − 60000 and the after task at time +
        // 600000.
        reminder.TasksList = Tasks(new int[][]{{5, 0}, {2, 0}, {3, 0}, {4, 0}, {6, 0}});
        reminder.TasksListBefore = Tasks(new int[][]{{1, 1}});
        reminder.TasksListAfter = Tasks(new int[][]{{2, 10}});
        // Store computes absolute task times before inserting, so the service reads ready times
        // from the database.
        Store(reminder);
        reminder.SetAlarm(mContext);

        // The system fires the alarm
        AlarmManager alarms = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        for (ShadowAlarmManager.ScheduledAlarm scheduled : shadowOf(alarms).getScheduledAlarms())
            if (scheduled.getTriggerAtMs() == time)
                alarm = scheduled;
        // Sending the operation delivers the broadcast as the system would. Idling lets
        // Reminders.Alarm run and request the service.
        alarm.operation.send();
        Device.Idle(0);
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ReminderService.class.getName(), start.getComponent().getClassName());
        // Robolectric only records the start request, so the test builds the service from that
        // intent and calls startCommand itself.
        Robolectric.buildService(ReminderService.class, start).create().startCommand(0, 1);
        // Once the main tasks reach status 2, the earliest active task still ahead is the after
        // task. MinTimeAlarm must then equal time + 10 × 60000.
        RunUntil(() -> Stored(reminder.ID).TasksList.stream().allMatch(task -> task.Status == 2)
                && Stored(reminder.ID).MinTimeAlarm == time + 600000L);

        View window = Overlay(R.id.ReminderComplete);
        assertEquals("Take pills", ((TextView) window.findViewById(R.id.ReminderTitle)).getText().toString());
        // The clock text must use the bundled LCD font, checked through the typeface shadow.
        assertEquals("font/lcd.ttf", shadowOf(((TextView) window.findViewById(R.id.ReminderTime)).getTypeface()).getFontDescription().getFamilyName());
        assertNotNull(Overlay(R.id.ContainerButtonsSticker));
        List<Notification> notifications = shadowOf((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, notifications.size());
        assertTrue(notifications.get(0).extras.getString(Notification.EXTRA_TITLE).endsWith("Take pills"));
        // A vibration pattern lists the delay first and then the time on, so this is one 1000 ms
        // buzz with no delay.
        assertEquals("[0, 1000]", java.util.Arrays.toString(shadowOf((Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE)).getPattern()));
        assertNotNull(ShadowPowerManager.getLatestWakeLock());

        // Complete on this type-3 reminder moves UTC_Time one day ahead, by 86400000 ms. The next
        // alarm then goes to the before task a minute earlier, at time + 86400000 − 60000, and all
        // tasks become active again.
        window.findViewById(R.id.ReminderComplete).performClick();
        RunUntil(() -> Stored(reminder.ID).UTC_Time == time + 86400000L && Stored(reminder.ID).MinTimeAlarm == time + 86400000L - 60000L);
        REMINDER next = Stored(reminder.ID);
        assertEquals(1, next.Status);
        assertTrue(next.TasksListAfter.get(0).Status == 1 && next.TasksList.get(0).Status == 1);
        assertNull(Overlay(R.id.ReminderComplete));
    }

    /** Each reminder's notification keeps a Shutdown button of its own. */
    @Test
    public void EachNotificationShutsDownItsOwnReminder() {
        REMINDER one = Reminder("One", 1, Lib.CurrentTime(0));
        REMINDER two = Reminder("Two", 1, Lib.CurrentTime(0));
        Store(one);
        Store(two);
        // Both reminders are posted back to back, so the second post must not disturb the first
        // reminder's action.
        one.SendNotification(mContext);
        two.SendNotification(mContext);
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        for (REMINDER reminder : new REMINDER[]{one, two}) {
            // actions[0] is the Shutdown action. It must stay live and carry its own reminder's
            // id; a PendingIntent shared with the second post would be cancelled or carry the
            // other id.
            android.app.PendingIntent shutdown = shadowOf(manager).getNotification(reminder.IDNotification).actions[0].actionIntent;
            assertFalse(shadowOf(shutdown).isCanceled());
            assertEquals(reminder.ID, shadowOf(shutdown).getSavedIntent().getIntExtra("REMINDER.IDREMINDER", 0));
        }
    }

    /** After a boot the service is started, or notification 4000 asks to turn it on. */
    @Test
    public void BootStartsTheServiceOrAsksToTurnItOn() {
        // While the accessibility service is not enabled, the boot receiver starts nothing and
        // posts notification 4000 titled with the Settings menu label.
        mContext.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Device.Idle(0);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        Notification notification = shadowOf((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(4000);
        assertEquals(mContext.getString(R.string.menu_Settings), notification.extras.getString(Notification.EXTRA_TITLE));

        // Enabling the service in secure settings alone turns the receiver's choice into starting
        // ReminderService.
        Device.EnableAccessibilityService();
        mContext.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Device.Idle(0);
        assertEquals(ReminderService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    /** Stickers take the first free place from the top; hiding one frees its place for the next. */
    @Test
    public void StickerTakesTheFirstFreePlace() {
        // The grants include the overlay permission that sticker windows need.
        Device.GrantAll();
        long time = Lib.CurrentTime(0) + 3600000L;
        List<REMINDER> reminders = new ArrayList<>();
        for (String name : new String[]{"One", "Two", "Three"}) {
            reminders.add(Reminder(name, 1, time));
            Store(reminders.get(reminders.size() - 1));
        }
        Robolectric.buildService(ReminderService.class).create().startCommand(0, 1);
        for (REMINDER reminder : reminders) {
            if (reminder.Name.equals("Three"))
                Overlay(R.id.ContainerButtonsSticker).findViewById(R.id.HideSticker).performClick();
            reminder.ShowSticker(mContext);
            Device.Idle(0);
        }
        // Places start at y 80 from the top, and the next one is 150 lower, at 230.
        assertEquals(Integer.valueOf(80), StickerY("Three"));
        assertEquals(Integer.valueOf(230), StickerY("Two"));
        assertNull(StickerY("One"));
    }

    /** An alarm for an event still ahead sets a control alarm 30 s after it. */
    @Test
    public void AlarmAheadOfItsEventSetsAControlAlarm() {
        // The event is an hour ahead, so the receiver sees it still to come.
        long event = Lib.CurrentTime(0) + 3600000L;
        new ru.ixbeza.reminder.Reminders.Alarm().onReceive(mContext,
                new Intent(mContext, ru.ixbeza.reminder.Reminders.Alarm.class).putExtra(MainActivity.TIME_ALARM_EVENT, event));
        AlarmManager alarms = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // getNextAlarmClock reports only alarms set as alarm clocks, so this also shows how the
        // control alarm is scheduled.
        assertEquals(event + 30000L, alarms.getNextAlarmClock().getTriggerTime());
    }

    /**
     * Reads the y offset from the sticker window's layout parameters. Returns null when no sticker
     * shows that title, as after hiding.
     */
    private static Integer StickerY(String name) {
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))).getViews())
            if (view.findViewById(R.id.ContainerButtonsSticker) != null
                    && name.equals(((TextView) view.findViewById(R.id.ReminderTitle)).getText().toString()))
                return ((android.view.WindowManager.LayoutParams) view.getLayoutParams()).y;
        return null;
    }

    /** Runs the app's handlers on the main looper, one second of its time per step. */
    static void RunUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Device.Idle(20);
        }
    }

    /** The overlay window holding the view, or null. */
    static View Overlay(int id) {
        // Scans every window the window manager holds; the first window containing the id is
        // returned.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))).getViews())
            if (view.findViewById(id) != null)
                return view;
        return null;
    }

    static REMINDER Reminder(String name, int type, long time) {
        REMINDER reminder = new REMINDER(0);
        reminder.Name = name;
        reminder.Type = type;
        reminder.Status = 1;
        reminder.UTC_Time = time;
        reminder.TypeSound = 8;
        reminder.CountSound = 1;
        reminder.CountVibro = 1;
        return reminder;
    }

    /** Active tasks of {type of task, minutes}. */
    static List<Task> Tasks(int[][] tasks) {
        List<Task> list = new ArrayList<>();
        for (int[] t : tasks) {
            Task task = new Task(0);
            task.TypeTask = t[0];
            task.Minute = t[1];
            // Status 1 means active. The tests expect 2 after a task has run and 1 again after the
            // reminder moves to its next time.
            task.Status = 1;
            list.add(task);
        }
        return list;
    }

    void Store(REMINDER reminder) {
        // Task times must be derived before the insert, so stored tasks carry absolute times for
        // the service and the alarm.
        reminder.SetUTC_TimeTasks(false);
        DBSQLLite db = new DBSQLLite(mContext, "ru.ixbeza.reminder", null, 26);
        db.ConnectDB();
        db.NewReminder(reminder);
        db.CloseDB();
    }

    REMINDER Stored(int id) {
        return Stored(mContext, id);
    }

    /**
     * Each read opens a fresh connection, so polling in RunUntil sees what the service has saved.
     */
    public static REMINDER Stored(Context context, int id) {
        DBSQLLite db = new DBSQLLite(context, "ru.ixbeza.reminder", null, 26);
        db.ConnectDB();
        REMINDER reminder = db.GetReminder(id);
        db.CloseDB();
        return reminder;
    }
}
