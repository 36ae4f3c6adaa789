/*
 * Pins the reminder scheduling rules under a clock the test controls. Each test runs with the
 * default zone forced to UTC, and SystemClock.setCurrentTimeMillis sets "now"; instrumenting the
 * Lib package lets that setting reach the app's clock. NextTime builds a reminder, sets now, calls
 * New and returns where New moved the reminder. The other tests check task times from
 * SetUTC_TimeTasks, the alarm that New or Save schedules, and rebuilding the database after its
 * tables are dropped.
 */
package ru.ixbeza.reminder.Reminders;

import static org.junit.Assert.assertEquals;

import android.app.AlarmManager;
import android.content.Context;
import android.database.DatabaseUtils;
import android.os.SystemClock;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.ixbeza.reminder.Device;
import ru.ixbeza.reminder.ReminderServiceTest;
import ru.ixbeza.reminder.SQLLite.DBSQLLite;
import ru.ixbeza.reminder.Tasks.Task;

/**
 * The rules the reminders rest on, with the app's clock (Lib.CurrentTime) set by the test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "ru.ixbeza.reminder.Lib")
public class REMINDERTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private TimeZone mTimeZone;

    @Before
    public void SetUp() {
        mTimeZone = TimeZone.getDefault();
        // UTC makes At's strings equal to the wall times the app computes with. The Berlin case
        // switches zone itself, and TearDown restores the original zone either way.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void TearDown() {
        TimeZone.setDefault(mTimeZone);
    }

    /** A reminder saved after its time moves to its next time by its repeat type; a one-time one goes off. */
    @Test
    public void PastReminderMovesToItsNextTimeByType() {
        // Every day, on Monday (2) and Friday (6) only: from Friday to Monday
        assertEquals(At("2021-01-04T09:00"), NextTime(3, "2021-01-01T09:00", "2021-01-01T10:00", Arrays.asList(2, 6), 0));
        // Every hour: 08:00 at 10:30 steps through 09:00 and 10:00 to 11:00
        assertEquals(At("2021-01-01T11:00"), NextTime(2, "2021-01-01T08:00", "2021-01-01T10:30", null, 0));
        // Every week: at 10:00 on Tuesday the 5th, 09:00 is past, so the reminder moves seven days
        // to the 12th.
        assertEquals(At("2021-01-12T09:00"), NextTime(4, "2021-01-05T09:00", "2021-01-05T10:00", null, 0));
        // Every month: 31 January becomes the last day of February, 31 March becomes 30 April
        assertEquals(At("2021-02-28T09:00"), NextTime(5, "2021-01-31T09:00", "2021-01-31T10:00", null, 0));
        assertEquals(At("2021-04-30T09:00"), NextTime(5, "2021-03-31T09:00", "2021-03-31T10:00", null, 0));
        // Every month, on the last day of the month
        assertEquals(At("2021-05-31T09:00"), NextTime(5, "2021-04-30T09:00", "2021-04-30T10:00", null, 1));
        // Every quarter: 30 November goes to the end of February of the next year
        assertEquals(At("2022-02-28T09:00"), NextTime(6, "2021-11-30T09:00", "2021-11-30T10:00", null, 0));
        // In a leap year, 31 January moves to the 29th, the last day of February.
        assertEquals(At("2024-02-29T09:00"), NextTime(5, "2024-01-31T09:00", "2024-01-31T10:00", null, 0));
        // Every year: 29 February goes to 28 February
        assertEquals(At("2025-02-28T09:00"), NextTime(7, "2024-02-29T09:00", "2024-02-29T10:00", null, 0));

        // Type 1 is the one-time kind. Saved an hour late, it keeps its time and gets status 0
        // instead of moving.
        REMINDER once = Reminder(1, "2025-03-01T09:00", null, 0);
        SystemClock.setCurrentTimeMillis(At("2025-03-01T10:00"));
        once.New(mContext);
        assertEquals(0, once.Status);
        assertEquals(At("2025-03-01T09:00"), (long) once.UTC_Time);

        // Every day and every week keep 09:00 in Berlin across the change to summer time
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        // Berlin is UTC+1 before the change and UTC+2 after it. So 09:00 local is 08:00 UTC on the
        // 29th and 07:00 UTC on the 30th; a plain 24-hour step would give 10:00 local.
        assertEquals(At("2025-03-30T07:00"), NextTime(3, "2025-03-29T08:00", "2025-03-29T09:00", null, 0));
        // Weekly from Monday the 24th at 08:00 UTC (09:00 local) with now on the 29th: the next
        // Monday at 09:00 summer time is 07:00 UTC on the 31st.
        assertEquals(At("2025-03-31T07:00"), NextTime(4, "2025-03-24T08:00", "2025-03-29T10:00", null, 0));
    }

    /** Tasks before and after take their times from the reminder's; the alarm goes to the earliest active one still ahead. */
    @Test
    public void AlarmGoesToTheEarliestActiveTaskAhead() {
        SystemClock.setCurrentTimeMillis(At("2026-01-01T12:00"));
        REMINDER reminder = Reminder(1, "2026-01-01T13:00", null, 0);
        reminder.TasksList = new ArrayList<>(List.of(Task(5, 0, 1)));
        reminder.TasksListBefore = new ArrayList<>(List.of(Task(1, 120, 1), Task(2, 30, 1), Task(4, 5, 0)));
        reminder.TasksListAfter = new ArrayList<>(List.of(Task(5, 10, 1)));

        // The reminder is at 13:00. The 120-minute before task lands at 13:00 − 120 min = 11:00,
        // and the 10-minute after task at 13:10.
        reminder.SetUTC_TimeTasks(false);
        assertEquals(At("2026-01-01T11:00"), (long) reminder.TasksListBefore.get(0).UTC_Time);
        assertEquals(At("2026-01-01T13:10"), (long) reminder.TasksListAfter.get(0).UTC_Time);

        reminder.New(mContext);
        // New sets the alarm in the background, and IDAlarm leaves "0" once the alarm is set.
        Device.IdleUntil(() -> !"0".equals(reminder.IDAlarm));
        AlarmManager alarms = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // At 12:00 the 11:00 task is past and the 12:55 task is inactive (status 0). The earliest
        // active task ahead is therefore the 30-minute one at 12:30.
        assertEquals(At("2026-01-01T12:30"), alarms.getNextAlarmClock().getTriggerTime());
    }

    /** A monthly reminder on the last day moves there with its tasks, when added and when changed; the alarm follows. */
    @Test
    public void LastDayOfMonthMovesTasksAndAlarm() {
        SystemClock.setCurrentTimeMillis(At("2026-01-01T12:00"));
        // Monthly with InLastDayOfMonth 1: the time on the 5th moves to 09:00 on 31 January, and
        // the 60-minute before task moves with it to 08:00.
        REMINDER reminder = Reminder(5, "2026-01-05T09:00", null, 1);
        reminder.TasksListBefore = new ArrayList<>(List.of(Task(1, 60, 1)));
        reminder.SetUTC_TimeTasks(false);
        reminder.New(mContext);
        Device.IdleUntil(() -> !"0".equals(reminder.IDAlarm));
        AlarmManager alarms = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        assertEquals(At("2026-01-31T08:00"), (long) reminder.TasksListBefore.get(0).UTC_Time);
        assertEquals(At("2026-01-31T08:00"), alarms.getNextAlarmClock().getTriggerTime());

        // Id 1 is the first reminder in this test's database.
        REMINDER stored = ReminderServiceTest.Stored(mContext, 1);
        // A new date on 3 February still lands on the month's last day, the 28th. Save must move
        // both the task and the alarm there.
        stored.UTC_Time = At("2026-02-03T09:00");
        stored.SetUTC_TimeTasks(false);
        stored.Save(mContext);
        // The old alarm stays until Save's background work replaces it, so the wait is for any
        // other trigger time.
        Device.IdleUntil(() -> alarms.getNextAlarmClock().getTriggerTime() != At("2026-01-31T08:00"));
        assertEquals(At("2026-02-28T08:00"), alarms.getNextAlarmClock().getTriggerTime());
        assertEquals(At("2026-02-28T08:00"), (long) ReminderServiceTest.Stored(mContext, 1).TasksListBefore.get(0).UTC_Time);
    }

    /** Dropping every table leaves a database that the next connection builds again from nothing. */
    @Test
    public void DroppedTablesAreBuiltAgain() {
        DBSQLLite db = new DBSQLLite(mContext, "ru.ixbeza.reminder", null, 26);
        db.ConnectDB();
        db.UpdateIDUser(7);
        // The same object stays usable after the drop: calling ConnectDB again recreates the
        // schema.
        db.DropAllTables();
        db.ConnectDB();
        // The user id stored before the drop is gone, while default_tasks is refilled with its 15
        // rows.
        assertEquals(0, DatabaseUtils.queryNumEntries(db.mDB, "user"));
        assertEquals(15, DatabaseUtils.queryNumEntries(db.mDB, "default_tasks"));
        db.CloseDB();
    }

    private long NextTime(int type, String from, String now, List<Integer> days, int lastDay) {
        REMINDER reminder = Reminder(type, from, days, lastDay);
        SystemClock.setCurrentTimeMillis(At(now));
        reminder.New(mContext);
        // Every case passed through here must stay active; the one-time case that goes off is
        // tested separately.
        assertEquals(1, reminder.Status);
        return reminder.UTC_Time;
    }

    private static REMINDER Reminder(int type, String time, List<Integer> days, int lastDay) {
        REMINDER reminder = new REMINDER(0);
        reminder.Name = "Test";
        reminder.Type = type;
        reminder.Status = 1;
        reminder.UTC_Time = At(time);
        reminder.DaysOfWeek = days;
        reminder.InLastDayOfMonth = lastDay;
        return reminder;
    }

    private static Task Task(int typeTask, int minute, int status) {
        Task task = new Task(0);
        task.TypeTask = typeTask;
        task.Minute = minute;
        task.Status = status;
        return task;
    }

    private static long At(String time) {
        // The string is read as UTC whatever the default zone, so expected values do not shift
        // when a test switches to Berlin.
        return LocalDateTime.parse(time).toInstant(ZoneOffset.UTC).toEpochMilli();
    }
}
