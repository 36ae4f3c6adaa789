/*
 * Drives the reminder editing screen end to end under Robolectric, starting from the main screen
 * built before each test. Each test reaches ReminderActivity the way the app does, through the
 * intent MainActivity starts for a result. It builds the screen from that intent, acts on its
 * views, and then checks the reminder row read back from the database, the alarm held by
 * AlarmManager and the list on the pager. Screens fill their tasks in the background, so every
 * step that needs loaded data first waits on a condition through Device.IdleUntil. Both tests
 * expect the first stored reminder to get id 1.
 */
package ru.ixbeza.reminder.Reminders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.ixbeza.reminder.Device;
import ru.ixbeza.reminder.Lib.Lib;
import ru.ixbeza.reminder.MainActivity;
import ru.ixbeza.reminder.MainActivityTest;
import ru.ixbeza.reminder.R;
import ru.ixbeza.reminder.ReminderService;
import ru.ixbeza.reminder.ReminderServiceTest;
import ru.ixbeza.reminder.SQLLite.DBSQLLite;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReminderActivityTest {

    /**
     * Application context shared with the database helpers and the AlarmManager lookups, so the
     * test reads the same storage the activities write.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();
    private MainActivity mMain;
    private ViewPager mPager;

    @Before
    public void OpenMainScreen() {
        // The last full-version offer is stamped with the current time before MainActivity is
        // built, so that value is already stored when the main screen starts.
        Lib.PutLastOfferFullVersion(mContext, Lib.CurrentTime(0));
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Pager holding the reminder list pages; Page and OpenFromList read its fragments by
        // position.
        mPager = mMain.findViewById(R.id.view_pager);
    }

    /** The FAB opens a new reminder; Save stores it with its tasks and alarm, and the list shows it. */
    @Test
    public void FabAddsAReminderThatTheListShows() {
        Page(0).getView().findViewById(R.id.RemindersButtonAdd).performClick();
        ShadowActivity.IntentForResult request = shadowOf(mMain).getNextStartedActivityForResult();
        assertEquals(MainActivity.MODE_ADD_REMINDER_ACTIVITY, request.intent.getIntExtra(MainActivity.MODE_REMINDER_ACTIVITY, 0));
        // The add screen is built from the very intent MainActivity started, so it gets the same
        // mode extra; its default tasks arrive later, hence the wait for a non-empty after-list
        // before any view is touched.
        ReminderActivity screen = Robolectric.buildActivity(ReminderActivity.class, request.intent).setup().get();
        Device.IdleUntil(() -> !screen.mReminder.TasksListAfter.isEmpty());

        ((EditText) screen.findViewById(R.id.ReminderName)).setText("Call mom");
        ((EditText) screen.findViewById(R.id.ReminderComment)).setText("About Sunday");
        NumberPicker minute = screen.findViewById(R.id.ReminderMinute);
        // Calling the picker's change listener directly with a new value of 0 sets the minute as a
        // scroll would; the stored time is later checked to fall on minute 0.
        shadowOf(minute).getOnValueChangeListener().onValueChange(minute, minute.getValue(), 0);

        // Every day, on Monday and Friday
        screen.findViewById(R.id.TypeEveryDay).performClick();
        screen.findViewById(R.id.ChangeDaysOfWeek).performClick();
        AlertDialog days = ShadowAlertDialog.getLatestAlertDialog();
        Device.Idle(0);
        // Dialog items 1 and 5 show as "Mon,Fri" and are stored as [2, 6], one more than their
        // positions in the dialog.
        shadowOf(days).clickOnItem(1);
        shadowOf(days).clickOnItem(5);
        days.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.Idle(0);
        assertEquals("Mon,Fri", ((TextView) screen.findViewById(R.id.DaysOfWeek)).getText().toString());

        // One more task after the time (a notification), and the first task before it removed
        int before = screen.mReminder.TasksListBefore.size();
        int after = screen.mReminder.TasksListAfter.size();
        screen.findViewById(R.id.ButtonDownAfterParameters).performClick();
        screen.findViewById(R.id.ButtonDownBeforeParameters).performClick();
        // The add button opens a dialog of task kinds, and choosing its item 1 grows the
        // after-list by one.
        screen.findViewById(R.id.list_after).findViewById(R.id.button_add).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        RecyclerView beforeList = screen.findViewById(R.id.list_before).findViewById(R.id.recyclerViewList);
        // The before-list is expanded first, and its RecyclerView must lay out all rows before row
        // 0 can be found and its delete button pressed.
        Device.IdleUntil(() -> beforeList.getChildCount() == before);
        beforeList.getChildAt(0).findViewById(R.id.button_delete).performClick();

        screen.findViewById(R.id.SaveReminder).performClick();
        // The result code is set as soon as Save is pressed, while the database write and the
        // alarm finish later, hence the wait that follows.
        assertEquals(MainActivity.RESULT_ADD_REMINDER, shadowOf(screen).getResultCode());
        Device.IdleUntil(() -> Stored(1) != null && Stored(1).MinTimeAlarm > MainActivity.NULL_VALUE_MIN_TIME_ALARM);

        REMINDER stored = Stored(1);
        assertEquals("Call mom", stored.Name);
        assertEquals("About Sunday", stored.Comment);
        assertEquals(3, (int) stored.Type);
        assertEquals("[2, 6]", stored.DaysOfWeek.toString());
        assertEquals(before - 1, stored.TasksListBefore.size());
        assertEquals(after + 1, stored.TasksListAfter.size());
        // UTC_Time is in milliseconds: dividing by 60000 gives whole minutes since the epoch, and
        // the remainder by 60 the minute within the hour, which must be the 0 set on the picker.
        assertEquals(0, (stored.UTC_Time / 60000) % 60);
        AlarmManager alarms = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // The reminder's earliest alarm must be exactly what AlarmManager holds as its next alarm
        // clock.
        assertEquals((long) stored.MinTimeAlarm, alarms.getNextAlarmClock().getTriggerTime());

        // The result is delivered to MainActivity explicitly with the intent it started; only then
        // does the main screen show its snackbar and list the new reminder.
        shadowOf(mMain).receiveResult(request.intent, MainActivity.RESULT_ADD_REMINDER, new Intent());
        Device.IdleUntil(() -> mContext.getString(R.string.add_reminder).equals(SnackbarText()));
        Device.IdleUntil(() -> "Call mom".equals(MainActivityTest.Names(mPager, mPager.getCurrentItem())));
    }

    /** A tap opens the reminder; it is changed, shown as a sticker, switched off and deleted. */
    @Test
    public void TapEditsShowsStickerSwitchesOffAndDeletes() {
        Device.GrantAll();
        // Permissions are granted and the reminder service created and started before the reminder
        // is stored, so the service is running for the alarm and sticker steps below.
        Robolectric.buildService(ReminderService.class).create().startCommand(0, 1);
        // Three hours ahead, 3 × 3600000 = 10800000 ms, keeps the reminder in the future so an
        // alarm is set for it.
        long time = Lib.CurrentTime(0) + 3 * 3600000L;
        AddReminder("Pay rent", time);
        // The new reminder appears on page 1, the page the test then opens it from.
        mPager.setCurrentItem(1);
        Device.IdleUntil(() -> "Pay rent".equals(MainActivityTest.Names(mPager, 1)));

        ReminderActivity screen = OpenFromList(1);
        assertEquals("Pay rent", ((EditText) screen.findViewById(R.id.ReminderName)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ShowSticker).getVisibility());
        // Recreated by the system, as after the process was restored, the screen loads the reminder again
        ActivityController<ReminderActivity> controller = Robolectric.buildActivity(ReminderActivity.class, screen.getIntent()).setup();
        Device.IdleUntil(() -> controller.get().mReminder.TasksListAfter != null && !controller.get().mReminder.TasksListAfter.isEmpty());
        ReminderActivity recreated = controller.recreate().get();
        Device.IdleUntil(() -> recreated.mReminder.TasksListAfter != null && !recreated.mReminder.TasksListAfter.isEmpty());
        // The top bar holds all five controls on a 360 dp wide screen
        assertTrue(screen.findViewById(R.id.SaveReminder).getWidth() > 0);
        assertTrue(screen.findViewById(R.id.ReminderStatus).getWidth() > 0);
        ((EditText) screen.findViewById(R.id.ReminderName)).setText("Pay the rent");
        // The alarm id is kept before saving so the wait below can see that Save replaced it with
        // a new one.
        String firstAlarm = Stored(1).IDAlarm;
        screen.findViewById(R.id.SaveReminder).performClick();
        assertEquals(MainActivity.RESULT_CHANGE_REMINDER, shadowOf(screen).getResultCode());
        // Saving sets the alarm again
        Device.IdleUntil(() -> "Pay the rent".equals(Stored(1).Name) && !firstAlarm.equals(Stored(1).IDAlarm));

        screen = OpenFromList(mPager.getCurrentItem());
        screen.findViewById(R.id.ShowSticker).performClick();
        // Pressing the sticker button stores a sticker id above 1 in the reminder row.
        Device.IdleUntil(() -> Stored(1).IDSticker > 1);

        screen.<androidx.appcompat.widget.SwitchCompat>findViewById(R.id.ReminderStatus).setChecked(false);
        screen.findViewById(R.id.SaveReminder).performClick();
        // Switching the status off and saving clears the alarm: the row holds status 0 and alarm
        // id "0", and AlarmManager has no next alarm clock left.
        Device.IdleUntil(() -> Stored(1).Status == 0 && "0".equals(Stored(1).IDAlarm));
        assertNull(((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE)).getNextAlarmClock());
        // The switched-off reminder moves to page 2, and the pager shows that page.
        Device.IdleUntil(() -> mPager.getCurrentItem() == 2 && "Pay the rent".equals(MainActivityTest.Names(mPager, 2)));

        screen = OpenFromList(2);
        screen.findViewById(R.id.DeleteReminder).performClick();
        assertEquals(MainActivity.RESULT_DELETE_REMINDER, shadowOf(screen).getResultCode());
        // After deletion no row with id 1 is left, so Stored returns null.
        Device.IdleUntil(() -> Stored(1) == null);
    }

    /**
     * Stores a reminder straight through the model instead of the screen: id 0 for a new row,
     * status 1, type 1, and default tasks read from the database, type 3 for TasksList, 1 for
     * before and 2 for after. SetUTC_TimeTasks(false) is called after the lists are filled and
     * before New saves the reminder. Returns only once row 1 has an alarm time set.
     */
    private void AddReminder(String name, long time) {
        REMINDER reminder = new REMINDER(0);
        reminder.Name = name;
        reminder.UTC_Time = time;
        reminder.Status = 1;
        reminder.Type = 1;
        reminder.TypeSound = 8;
        reminder.CountSound = 1;
        reminder.CountVibro = 1;
        // Same database name and version 26 as every other helper these tests open, so it reads
        // the tables the screens write.
        DBSQLLite db = new DBSQLLite(mContext, "ru.ixbeza.reminder", null, 26);
        db.ConnectDB();
        reminder.TasksList = db.GetDefaultTasks(3);
        reminder.TasksListBefore = db.GetDefaultTasks(1);
        reminder.TasksListAfter = db.GetDefaultTasks(2);
        db.CloseDB();
        reminder.SetUTC_TimeTasks(false);
        reminder.New(mContext);
        Device.IdleUntil(() -> Stored(1) != null && Stored(1).MinTimeAlarm > MainActivity.NULL_VALUE_MIN_TIME_ALARM);
    }

    /** Taps the first reminder of the page and opens the screen it asks for. */
    private ReminderActivity OpenFromList(int page) {
        ListView list = Page(page).getView().findViewById(R.id.listReminders);
        shadowOf(list).performItemClick(0);
        // Tapping a list item must start ReminderActivity for a result in change mode; the screen
        // is built from that intent and returned after its after-list has loaded.
        ShadowActivity.IntentForResult request = shadowOf(mMain).getNextStartedActivityForResult();
        assertEquals(MainActivity.MODE_CHANGE_REMINDER_ACTIVITY, request.intent.getIntExtra(MainActivity.MODE_REMINDER_ACTIVITY, 0));
        ReminderActivity screen = Robolectric.buildActivity(ReminderActivity.class, request.intent).setup().get();
        Device.IdleUntil(() -> screen.mReminder.TasksListAfter != null && !screen.mReminder.TasksListAfter.isEmpty());
        return screen;
    }

    private Fragment Page(int page) {
        // Asks the pager's adapter for the fragment at that position; callers use its view, so the
        // page must already be created.
        return (Fragment) mPager.getAdapter().instantiateItem(mPager, page);
    }


    private String SnackbarText() {
        // Looks for the Material snackbar text in the main window; null when no snackbar is shown.
        TextView text = mMain.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    private REMINDER Stored(int id) {
        // Reads the reminder row by id through ReminderServiceTest's helper; the delete test
        // relies on it being null once the row is gone.
        return ReminderServiceTest.Stored(mContext, id);
    }
}
