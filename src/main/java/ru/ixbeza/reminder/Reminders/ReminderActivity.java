/*
 * Runs the screen for creating or editing one reminder. onCreate reads the mode and reminder id
 * from the launching Intent and loads default sound and vibration settings. It then builds a new
 * reminder or loads a stored one, wires the views in the Init methods, fills them in the SetValues
 * methods, and starts LoadTasks to fill the task switches and apply the paid-function limits. The
 * pickers and the date dialog write into mReminderDateTime. The save button copies that time, the
 * text fields, the radio buttons and the switches into mReminder, stores it with New or Save, and
 * returns a result code to the caller.
 */
package ru.ixbeza.reminder.Reminders;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import ru.ixbeza.reminder.API.Insert.NewError;
import ru.ixbeza.reminder.Lib.Lib;
import ru.ixbeza.reminder.Lib.LoadFromSQLLite;
import ru.ixbeza.reminder.MainActivity;
import ru.ixbeza.reminder.PaidFunc.PurchaseActivity;
import ru.ixbeza.reminder.R;
import ru.ixbeza.reminder.SQLLite.DBSQLLite;
import ru.ixbeza.reminder.Tasks.Task;

/**
 * Implements OnDateSetListener so that the DatePickerDialog built in InitViewsTime reports the
 * picked date to onDateSet on this activity.
 */
public class ReminderActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    /**
     * The reminder being edited: loaded by id, or replaced with a fresh REMINDER(0) in add mode.
     * Click listeners change it directly, but nothing is stored until the save button calls New or
     * Save.
     */
    public REMINDER mReminder;
    // 1 - new reminder, 2 - edit existing reminder
    private int mMode;
    private TextView mViewComment;
    private TextView mViewName;
    private TextView mViewDate;
    private NumberPicker mViewHour;
    private TextView mViewValueHour;
    private NumberPicker mViewMinute;
    private TextView mViewValueMinute;
    private NumberPicker mViewDayOfWeek;
    private TextView mViewValueDayOfWeek;
    private CheckBox mCheckBoxEveryMonthInLastDayOfMonth;
    private CheckBox mCheckBoxEveryQuarterInLastDayOfMonth;
    private LinearLayout mContainerEveryMonthInLastDayOfMonth;
    private LinearLayout mContainerEveryQuarterInLastDayOfMonth;
    private RadioButton mRadioButtonOneTime;
    private RadioButton mRadioButtonEveryHour;
    private RadioButton mRadioButtonEveryDay;
    private RadioButton mRadioButtonEveryWeek;
    private RadioButton mRadioButtonEveryMonth;
    private RadioButton mRadioButtonEveryQuarter;
    private RadioButton mRadioButtonEveryYear;
    private RadioButton mRadioButtonSound1;
    private RadioButton mRadioButtonSound2;
    private RadioButton mRadioButtonSound3;
    private RadioButton mRadioButtonSound4;
    private RadioButton mRadioButtonSound5;
    private RadioButton mRadioButtonSound6;
    private RadioButton mRadioButtonSound7;
    private RadioButton mRadioButtonSound8;
    private RadioButton mRadioButtonSound9;
    private RadioButton mRadioButtonSound10;
    private RadioButton mRadioButtonSound11;
    private RadioButton mRadioButtonSound12;
    private RadioButton mRadioButtonSound13;
    private RadioButton mRadioButtonSound14;
    private RadioButton mRadioButtonSound15;
    private RadioButton mRadioButtonSound16;
    private RadioButton mRadioButtonSound17;
    private RadioButton mRadioButtonSound18;
    private TextView mViewDaysOfWeek;
    private LinearLayout mContainerDaysOfWeek;
    private SwitchCompat mSwitchWindow;
    private SwitchCompat mSwitchScreenOn;
    private SwitchCompat mSwitchNotification;
    private SwitchCompat mSwitchSound;
    private SwitchCompat mSwitchVibro;
    private TextView mViewCountSound;
    private SeekBar mSeekBarCountSound;
    private TextView mViewCountVibro;
    private SeekBar mSeekBarCountVibro;
    /**
     * The editable date and time in the device time zone. The hour and minute pickers change only
     * this calendar, and its millis are copied into mReminder.UTC_Time on save, by onDateSet and
     * by the weekday picker.
     */
    private Calendar mReminderDateTime = new GregorianCalendar(TimeZone.getDefault());
    /**
     * Preview player for the chosen sound. The play button replaces it each time, and StopSound
     * releases it.
     */
    private SoundPool mSoundPool;
    private Vibrator mVibrator;
    private Context mContext;
    private ReminderActivity mActivity;
    /**
     * Weekday labels ordered Sunday first, so a picker index plus one equals the
     * Calendar.DAY_OF_WEEK constant (Calendar.SUNDAY is 1, Calendar.SATURDAY is 7).
     */
    private String[] mValuesDayOfWeek = new String[7];
    /**
     * Status as loaded in edit mode. It stays null in add mode. SetStatusTaskOn compares it with
     * the saved status to detect a reminder being turned back on.
     */
    private Integer mOldStatusReminder;
    /**
     * Defaults read by GetSettings. Each is 0 when its preference key is absent, and they are used
     * for new reminders and whenever a paid function is not enabled.
     */
    private int mDefaultSound;
    private int mDefaultCountSound;
    private int mDefaultCountVibro;
    /**
     * Purchase buttons. LoadPostExecute hides them when the matching paid function is enabled and
     * shows them otherwise.
     */
    private Button mButtonBuySound;
    private Button mButtonBuyVibro;
    private SwitchCompat mSwitchStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.reminder_activity);
        // The screen is locked to portrait, so the activity is not recreated by rotation while the
        // task lists load.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Intent intent = getIntent();
        // When the extra is missing the mode is 0, and the switch below then does neither the add
        // nor the edit setup.
        mMode = intent.getIntExtra("REMINDER.MODE_REMINDER_ACTIVITY", 0);
        // An id of 0 or less means no stored reminder is loaded; any positive id is loaded
        // whatever the mode.
        int IDReminder = intent.getIntExtra("REMINDER.IDREMINDER", 0);

        mContext = this;
        mActivity = this;
        // The same vibrator serves the vibration preview and the short tick played when a picker
        // scrolls.
        mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        // Must run before the mode switch, because both the new-reminder setup and the
        // paid-function fallback copy these defaults.
        GetSettings();

        if (IDReminder > 0) {
            mReminder = new REMINDER(IDReminder);
            mReminder.Get(mContext);
        }

        switch (mMode) {
            case MainActivity.MODE_ADD_REMINDER_ACTIVITY:
                // Start time for a new reminder: the current time with seconds and milliseconds
                // cleared, plus 15 minutes. For example 10:07:42.500 becomes 10:07:00.000 and then
                // 10:22:00.000.
                mReminderDateTime.setTimeInMillis(Lib.CurrentTime(0));
                mReminderDateTime.set(Calendar.SECOND, 0);
                mReminderDateTime.set(Calendar.MILLISECOND, 0);
                mReminderDateTime.setTimeInMillis(mReminderDateTime.getTimeInMillis() + DateUtils.MINUTE_IN_MILLIS * 15);

                // Fresh reminder with id 0. Its three task lists are filled later by LoadTasks,
                // and its sound and counts come from the stored defaults.
                mReminder = new REMINDER(0);
                mReminder.UTC_Time = mReminderDateTime.getTimeInMillis();
                mReminder.Status = MainActivity.STATUS_REMINDER_ON;
                mReminder.Type = MainActivity.TYPE_REMINDER_ONETIME;
                mReminder.TypeSound = mDefaultSound;
                mReminder.CountSound = mDefaultCountSound;
                mReminder.CountVibro = mDefaultCountVibro;
                break;
            case MainActivity.MODE_CHANGE_REMINDER_ACTIVITY:
                // Edit mode depends on the reminder loaded by id above. Without one the activity
                // is finished.
                if (mReminder == null) finish();

                // Without the paid sound function, the stored sound and count are replaced in
                // memory by the defaults, so a save writes the defaults back.
                if (!Lib.isEnablePaidFuncChooseSound(mContext)) {
                    mReminder.TypeSound = mDefaultSound;
                    mReminder.CountSound = mDefaultCountSound;
                }

                if (!Lib.isEnablePaidFuncVibro(mContext))
                    mReminder.CountVibro = mDefaultCountVibro;

                // Kept so that SetStatusTaskOn can tell whether this edit switches the reminder
                // from a non-on status to on.
                mOldStatusReminder = mReminder.Status;
                mReminderDateTime.setTimeInMillis(mReminder.UTC_Time);
                break;
        }

        // Looked up here because the Init methods do not fetch it, and its checked state is set
        // once mReminder exists.
        mSwitchStatus = findViewById(R.id.ReminderStatus);

        // The Init methods assign the view fields that the SetValues methods and LoadTasks write
        // to, so this order is required. InitContainerParameters, InitContainerSound and
        // InitContainerVibro also read mReminder, which must already be set.
        InitViewsName();
        InitViewsTime();
        InitContainerParameters();
        InitContainerBeforeParameters();
        InitContainerAfterParamemeters();
        InitContainerSound();
        InitContainerVibro();
        InitToolBarButtons();

        // The switch is only ever set to checked here. For any other status it keeps the state
        // given by the layout.
        if (mReminder.Status == MainActivity.STATUS_REMINDER_ON) mSwitchStatus.setChecked(true);

        SetValuesViewsName();
        SetValuesViewsTime();
        SetValuesSound();
        SetValuesParameters();

        // Started last because LoadPostExecute writes to the task switches, sound radio buttons,
        // seek bars and buy buttons, all of which must already be initialised.
        LoadTasks loadTasks = new LoadTasks();
        loadTasks.execute();
    }

    @Override
    protected void onDestroy() {
        // Stops any sound or vibration preview still running before the activity is torn down.
        StopSound();
        StopVibro();

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Stops the previews whenever the screen leaves the foreground, so a preview does not keep
        // playing behind another screen.
        StopSound();
        StopVibro();

        super.onPause();
    }

    /**
     * autoPause pauses every active stream in the pool, and release then frees it. The play button
     * builds a new pool before each preview.
     */
    private void StopSound() {
        if (mSoundPool != null) {
            mSoundPool.autoPause();
            mSoundPool.release();
        }
    }

    private void StopVibro() {
        // cancel stops whatever vibration is running, including a preview pattern or a picker
        // tick.
        mVibrator.cancel();
    }

    /**
     * Loads the default task lists for a new reminder, then syncs the five task switches with
     * TasksList and applies the paid-function limits to the views and lists.
     */
    private class LoadTasks extends LoadFromSQLLite {

        public LoadTasks() {
            super(mContext);
        }

        @Override
        public void LoadPreExecute() {
        }

        @Override
        public void LoadInBackground() {
            // Only add mode reads from the database. In edit mode the task lists are whatever the
            // loaded reminder already holds.
            if (mMode == MainActivity.MODE_ADD_REMINDER_ACTIVITY) {
                // Opens the local database with the package name and the app's schema version,
                // reads the three default task lists, and closes it again.
                DBSQLLite db = new DBSQLLite(mContext, "ru.ixbeza.reminder", null, MainActivity.VERSION_SQLLITE);
                db.ConnectDB();

                mReminder.TasksList = db.GetDefaultTasks(MainActivity.TYPE_REMINDER_TASKS);
                mReminder.TasksListBefore = db.GetDefaultTasks(MainActivity.TYPE_BEFORE);
                mReminder.TasksListAfter = db.GetDefaultTasks(MainActivity.TYPE_AFTER);

                db.CloseDB();

                // The time is copied again so that SetUTC_TimeTasks derives the task times from
                // the reminder's current start time.
                mReminder.UTC_Time = mReminderDateTime.getTimeInMillis();

                mReminder.SetUTC_TimeTasks(false);
            }

        }

        @Override
        public void LoadPostExecute() {
            // All switches are reset first, so any task type missing from TasksList shows as off.
            mSwitchWindow.setChecked(false);
            mSwitchScreenOn.setChecked(false);
            mSwitchNotification.setChecked(false);
            mSwitchSound.setChecked(false);
            mSwitchVibro.setChecked(false);

            if (mReminder == null) return;

            // Each task type maps to one switch. If the list holds two tasks of the same type, the
            // later one decides the switch state.
            if (mReminder.TasksList != null) {
                for (int i = 0; i < mReminder.TasksList.size(); i++) {
                    Task task = mReminder.TasksList.get(i);
                    switch (task.TypeTask) {
                        case MainActivity.TYPE_TASK_WINDOW:
                            if (task.Status == MainActivity.STATUS_TASK_ON) {
                                mSwitchWindow.setChecked(true);
                            } else {
                                mSwitchWindow.setChecked(false);
                            }
                            break;
                        case MainActivity.TYPE_TASK_SCREEN_ON:
                            if (task.Status == MainActivity.STATUS_TASK_ON) {
                                mSwitchScreenOn.setChecked(true);
                            } else {
                                mSwitchScreenOn.setChecked(false);
                            }
                            break;
                        case MainActivity.TYPE_TASK_NOTIFICATION:
                            if (task.Status == MainActivity.STATUS_TASK_ON) {
                                mSwitchNotification.setChecked(true);
                            } else {
                                mSwitchNotification.setChecked(false);
                            }
                            break;
                        case MainActivity.TYPE_TASK_SOUND:
                            if (task.Status == MainActivity.STATUS_TASK_ON) {
                                mSwitchSound.setChecked(true);
                            } else {
                                mSwitchSound.setChecked(false);
                            }
                            break;
                        case MainActivity.TYPE_TASK_VIBRO:
                            if (task.Status == MainActivity.STATUS_TASK_ON) {
                                mSwitchVibro.setChecked(true);
                            } else {
                                mSwitchVibro.setChecked(false);
                            }
                            break;
                    }
                }
            }

            // Without the paid vibration function the switch is forced off and disabled. On save,
            // any vibration task in TasksList is then stored with STATUS_TASK_OFF because the
            // switch reads unchecked.
            if (!Lib.isEnablePaidFuncVibro(mContext)) {
                mSwitchVibro.setChecked(false);
                mSwitchVibro.setEnabled(false);

                // Without the paid function, vibration tasks are dropped
                if (mReminder.TasksListBefore != null) {
                    // The index is stepped back after each removal so the element that shifts into
                    // slot i is also checked. For [A, V, V, B], i=1 removes the first V, i goes
                    // back to 0 and then 1, the second V is removed, and B is kept.
                    for (int i = 0; i < mReminder.TasksListBefore.size(); i++) {
                        Task task = mReminder.TasksListBefore.get(i);
                        if (task.TypeTask == MainActivity.TYPE_TASK_VIBRO) {
                            mReminder.TasksListBefore.remove(i);
                            i--;
                        }
                    }
                }

                // The same removal for the after list, with the same index step-back.
                if (mReminder.TasksListAfter != null) {
                    for (int i = 0; i < mReminder.TasksListAfter.size(); i++) {
                        Task task = mReminder.TasksListAfter.get(i);
                        if (task.TypeTask == MainActivity.TYPE_TASK_VIBRO) {
                            mReminder.TasksListAfter.remove(i);
                            i--;
                        }
                    }
                }
            }

            // Each task list gets its own fragment and transaction, replacing whatever fragment
            // already sits in its container.
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager != null) {

                ListTasks listTasksBefore = new ListTasks(mActivity, null, MainActivity.TYPE_BEFORE);
                FragmentTransaction fragmentTransactionBefore = fragmentManager.beginTransaction();
                fragmentTransactionBefore.replace(R.id.list_before, listTasksBefore);

                // The commit is skipped if the fragment manager is already destroyed. Any
                // exception during the commit is recorded through NewError with the device id, and
                // the screen is closed.
                try {
                    if (!fragmentManager.isDestroyed()) {
                        fragmentTransactionBefore.commit();
                    }
                } catch (Exception e) {
                    NewError error = new NewError(0, Lib.DeviceID(mContext), "ReminderActivity:" + e.toString());
                    error.Save();
                    finish();
                }

                // Same steps for the after-task list in its own container, with the same error
                // handling.
                ListTasks listTasksAfter = new ListTasks(mActivity, null, MainActivity.TYPE_AFTER);
                FragmentTransaction fragmentTransactionAfter = fragmentManager.beginTransaction();
                fragmentTransactionAfter.replace(R.id.list_after, listTasksAfter);

                try {
                    if (!fragmentManager.isDestroyed()) {
                        fragmentTransactionAfter.commit();
                    }
                } catch (Exception e) {
                    NewError error = new NewError(0, Lib.DeviceID(mContext), "ReminderActivity:" + e.toString());
                    error.Save();
                    finish();
                }
            }

            // The sound count and all eighteen sound choices are editable only with the paid sound
            // function. Otherwise they are locked, and the purchase button is shown instead.
            if (Lib.isEnablePaidFuncChooseSound(mContext)) {
                mSeekBarCountSound.setEnabled(true);
                mRadioButtonSound1.setEnabled(true);
                mRadioButtonSound2.setEnabled(true);
                mRadioButtonSound3.setEnabled(true);
                mRadioButtonSound4.setEnabled(true);
                mRadioButtonSound5.setEnabled(true);
                mRadioButtonSound6.setEnabled(true);
                mRadioButtonSound7.setEnabled(true);
                mRadioButtonSound8.setEnabled(true);
                mRadioButtonSound9.setEnabled(true);
                mRadioButtonSound10.setEnabled(true);
                mRadioButtonSound11.setEnabled(true);
                mRadioButtonSound12.setEnabled(true);
                mRadioButtonSound13.setEnabled(true);
                mRadioButtonSound14.setEnabled(true);
                mRadioButtonSound15.setEnabled(true);
                mRadioButtonSound16.setEnabled(true);
                mRadioButtonSound17.setEnabled(true);
                mRadioButtonSound18.setEnabled(true);

                mButtonBuySound.setVisibility(View.GONE);
            } else {
                mSeekBarCountSound.setEnabled(false);
                mRadioButtonSound1.setEnabled(false);
                mRadioButtonSound2.setEnabled(false);
                mRadioButtonSound3.setEnabled(false);
                mRadioButtonSound4.setEnabled(false);
                mRadioButtonSound5.setEnabled(false);
                mRadioButtonSound6.setEnabled(false);
                mRadioButtonSound7.setEnabled(false);
                mRadioButtonSound8.setEnabled(false);
                mRadioButtonSound9.setEnabled(false);
                mRadioButtonSound10.setEnabled(false);
                mRadioButtonSound11.setEnabled(false);
                mRadioButtonSound12.setEnabled(false);
                mRadioButtonSound13.setEnabled(false);
                mRadioButtonSound14.setEnabled(false);
                mRadioButtonSound15.setEnabled(false);
                mRadioButtonSound16.setEnabled(false);
                mRadioButtonSound17.setEnabled(false);
                mRadioButtonSound18.setEnabled(false);

                mButtonBuySound.setVisibility(View.VISIBLE);
            }

            // The vibration count follows the same rule as the sound count, using the paid
            // vibration function.
            if (Lib.isEnablePaidFuncVibro(mContext)) {
                mSeekBarCountVibro.setEnabled(true);

                mButtonBuyVibro.setVisibility(View.GONE);
            } else {
                mSeekBarCountVibro.setEnabled(false);
                mButtonBuyVibro.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Maps the sound seek bar to mReminder.CountSound and updates its label. With a default of 3:
     * progress 0 gives 3, progress 10 gives 0 and shows the "off" text, and progress 5 gives 5. A
     * null CountSound is left unchanged and the label is not updated.
     */
    private void SetCountSound() {
        if (mReminder == null) return;
        if (mReminder.CountSound == null) return;

        // Progress 0 means default, maximum (10) means off
        Integer CountSound = mSeekBarCountSound.getProgress();
        if (CountSound == null || CountSound == 0) {
            mReminder.CountSound = mDefaultCountSound;
        } else if (CountSound == 10) {
            mReminder.CountSound = 0;
        } else {
            mReminder.CountSound = CountSound;
        }

        // A count of 0 shows the "off" string, including when progress 0 falls back to a default
        // of 0.
        if (mReminder.CountSound == 0) {
            mViewCountSound.setText(mContext.getResources().getString(R.string.reminder_activity_before_off));
        } else {
            mViewCountSound.setText(Integer.toString(mReminder.CountSound));
        }

    }

    /**
     * Maps the vibration seek bar to mReminder.CountVibro in the same way, with 20 as the off
     * position. With a default of 2: progress 0 gives 2, progress 20 gives 0, and progress 7 gives
     * 7.
     */
    private void SetCountVibro() {
        if (mReminder == null) return;
        if (mReminder.CountVibro == null) return;

        // Progress 0 means default, maximum (20) means off
        Integer CountVibro = mSeekBarCountVibro.getProgress();

        if (CountVibro == null || CountVibro == 0) {
            mReminder.CountVibro = mDefaultCountVibro;
        } else if (CountVibro == 20) {
            mReminder.CountVibro = 0;
        } else {
            mReminder.CountVibro = CountVibro;
        }

        if (mReminder.CountVibro == 0) {
            mViewCountVibro.setText(mContext.getResources().getString(R.string.reminder_activity_before_off));
        } else {
            mViewCountVibro.setText(Integer.toString(mReminder.CountVibro));
        }

    }

    /**
     * Changes only the date part of mReminderDateTime and keeps the chosen hour and minute. The
     * month is zero-based, as in both DatePicker and Calendar.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {

        mReminderDateTime.set(Calendar.YEAR, year);
        mReminderDateTime.set(Calendar.MONTH, month);
        mReminderDateTime.set(Calendar.DATE, day);

        // The reminder time is updated at once so that GetStrDate and GetStrDayOfWeek below read
        // the new date.
        mReminder.UTC_Time = mReminderDateTime.getTimeInMillis();

        mViewDate.setText(mReminder.GetStrDate(view.getContext()));

        // Moves the weekday picker to the new date. For example Wednesday is DAY_OF_WEEK 4, which
        // is picker index 3. setValue does not fire the picker's listener, so the date is not
        // moved again.
        mViewDayOfWeek.setValue(mReminderDateTime.get(Calendar.DAY_OF_WEEK) - 1);
        mViewValueDayOfWeek.setText(mReminder.GetStrDayOfWeek(mContext));
    }

    /**
     * Sets every before and after task back to on when an edited reminder goes from a non-on
     * status to on. It does nothing in add mode, when no old status was recorded, or when the
     * reminder was already on. It is called just before Save.
     */
    private void SetStatusTaskOn() {
        if (mMode != MainActivity.MODE_CHANGE_REMINDER_ACTIVITY) return;
        if (mOldStatusReminder == null) return;
        if (mOldStatusReminder == MainActivity.STATUS_REMINDER_ON) return;

        // Reached only when the old status was not on, so this checks that the new status, taken
        // from mSwitchStatus during save, is on.
        if (mReminder.Status == MainActivity.STATUS_REMINDER_ON) {
            if (mReminder.TasksListBefore != null) {
                for (int i = 0; i < mReminder.TasksListBefore.size(); i++) {
                    Task task = mReminder.TasksListBefore.get(i);
                    task.Status = MainActivity.STATUS_TASK_ON;
                    // The same task object is written back at the same index, so list order and
                    // size are unchanged.
                    mReminder.TasksListBefore.set(i, task);
                }
            }

            if (mReminder.TasksListAfter != null) {
                for (int i = 0; i < mReminder.TasksListAfter.size(); i++) {
                    Task task = mReminder.TasksListAfter.get(i);
                    task.Status = MainActivity.STATUS_TASK_ON;
                    mReminder.TasksListAfter.set(i, task);
                }
            }

        }

    }


    /**
     * Finds the next date, counting from Lib.TimeBeginDay(), whose DAY_OF_WEEK equals the
     * argument, then applies the current hour and minute. For example, on a Thursday (5) a request
     * for Monday (2) steps Fri 6, Sat 7, Sun 1, Mon 2, which is four days ahead. The argument must
     * be 1 to 7, which the caller ensures by passing picker index 0 to 6 plus one.
     */
    private Long GetDateTimeByDayOfWeek(int DayOfWeek) {
        Calendar CalendarDayOfWeek = new GregorianCalendar(TimeZone.getDefault());
        Long TimeDayOfWeek = Lib.TimeBeginDay();

        CalendarDayOfWeek.setTimeInMillis(TimeDayOfWeek);
        while (CalendarDayOfWeek.get(Calendar.DAY_OF_WEEK) != DayOfWeek) {
            // Steps a whole day at a time, so the result is today or one of the next six days.
            TimeDayOfWeek = TimeDayOfWeek + DateUtils.DAY_IN_MILLIS;
            CalendarDayOfWeek.setTimeInMillis(TimeDayOfWeek);
        }

        // The hour and minute come from mReminderDateTime, so a weekday change keeps the chosen
        // time of day. Seconds and milliseconds are cleared.
        CalendarDayOfWeek.set(Calendar.HOUR_OF_DAY, mReminderDateTime.get(Calendar.HOUR_OF_DAY));
        CalendarDayOfWeek.set(Calendar.MINUTE, mReminderDateTime.get(Calendar.MINUTE));
        CalendarDayOfWeek.set(Calendar.SECOND, 0);
        CalendarDayOfWeek.set(Calendar.MILLISECOND, 0);

        return CalendarDayOfWeek.getTimeInMillis();
    }

    /**
     * Binds the name and comment fields. Their check icons only hide the keyboard; the text itself
     * is read from the fields when the reminder is saved.
     */
    private void InitViewsName() {
        mViewName = findViewById(R.id.ReminderName);
        mViewComment = findViewById(R.id.ReminderComment);

        ImageView imageOkName = findViewById(R.id.OkName);
        imageOkName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Lib.InvisibleKeyboard(mContext, mViewName);
            }
        });

        ImageView imageOkComment = findViewById(R.id.OkComment);
        imageOkComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Lib.InvisibleKeyboard(mContext, mViewComment);
            }
        });

    }

    /**
     * Sets up the hour, minute and weekday pickers and the date dialog. Each picker writes into
     * mReminderDateTime, and its text label mirrors the picked value.
     */
    private void InitViewsTime() {
        ImageView imageButtonDate;
        mViewDate = findViewById(R.id.TextDate);

        mViewHour = findViewById(R.id.ReminderHour);
        mViewHour.setMinValue(0);
        mViewHour.setMaxValue(23);

        mViewValueHour = findViewById(R.id.ReminderValueHour);

        // Two-digit display, so 7 is shown as "07" in the picker and in the label next to it.
        mViewHour.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int i) {
                return String.format("%02d", i);
            }
        });

        // Changing the hour sets only the calendar field. mReminder.UTC_Time and the date label
        // are refreshed later, on save or on a date or weekday change.
        mViewHour.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                ScrollVibrate(mVibrator);

                mReminderDateTime.set(Calendar.HOUR_OF_DAY, newVal);

                mViewValueHour.setText(String.format("%02d", newVal));
            }
        });

        mViewMinute = findViewById(R.id.ReminderMinute);
        mViewMinute.setMinValue(0);
        mViewMinute.setMaxValue(59);

        mViewValueMinute = findViewById(R.id.ReminderValueMinute);

        mViewMinute.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int i) {
                return String.format("%02d", i);
            }
        });

        // The minute picker behaves like the hour picker: it plays a tick, sets only the calendar
        // field, and updates its two-digit label.
        mViewMinute.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                ScrollVibrate(mVibrator);

                mReminderDateTime.set(Calendar.MINUTE, newVal);

                mViewValueMinute.setText(String.format("%02d", newVal));
            }
        });

        // The order must stay Sunday to Saturday, because the weekday listener turns an index into
        // a Calendar constant by adding one.
        mValuesDayOfWeek[0] = getResources().getString(R.string.reminder_activity_sunday);
        mValuesDayOfWeek[1] = getResources().getString(R.string.reminder_activity_monday);
        mValuesDayOfWeek[2] = getResources().getString(R.string.reminder_activity_tuesday);
        mValuesDayOfWeek[3] = getResources().getString(R.string.reminder_activity_wednesday);
        mValuesDayOfWeek[4] = getResources().getString(R.string.reminder_activity_thursday);
        mValuesDayOfWeek[5] = getResources().getString(R.string.reminder_activity_friday);
        mValuesDayOfWeek[6] = getResources().getString(R.string.reminder_activity_saturday);

        mViewDayOfWeek = findViewById(R.id.ReminderDayOfWeek);
        mViewDayOfWeek.setMinValue(0);
        mViewDayOfWeek.setMaxValue(mValuesDayOfWeek.length - 1);
        // Displayed values make the picker show weekday names instead of the numbers 0 to 6.
        mViewDayOfWeek.setDisplayedValues(mValuesDayOfWeek);

        mViewValueDayOfWeek = findViewById(R.id.ReminderValueDayOfWeek);

        mViewDayOfWeek.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                ScrollVibrate(mVibrator);

                // Choosing a weekday replaces the whole date with that weekday's next occurrence
                // from today, dropping any date picked earlier. For example, index 1 (Monday)
                // gives DAY_OF_WEEK 2.
                mReminderDateTime.setTimeInMillis(GetDateTimeByDayOfWeek(newVal + 1));
                mReminder.UTC_Time = mReminderDateTime.getTimeInMillis();

                mViewDate.setText(mReminder.GetStrDate(picker.getContext()));

                mViewValueDayOfWeek.setText(mReminder.GetStrDayOfWeek(picker.getContext()));
            }
        });

        // Built once, so its initial selection is the date held when the views are set up: the new
        // start time in add mode, or the stored time in edit mode.
        final DatePickerDialog mDialogDate = new DatePickerDialog(mContext, this, mReminderDateTime.get(Calendar.YEAR),
                mReminderDateTime.get(Calendar.MONTH),
                mReminderDateTime.get(Calendar.DAY_OF_MONTH));

        imageButtonDate = findViewById(R.id.ButtonDate);

        imageButtonDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogDate.show();
            }
        });

    }

    /**
     * Wires the save, delete, back and sticker buttons. Each of the first three stops the previews
     * and then finishes the activity.
     */
    private void InitToolBarButtons() {
        ImageButton buttonSaveReminder = findViewById(R.id.SaveReminder);

        buttonSaveReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save order: stop the previews, hide the keyboard, clear seconds, copy the time
                // into the reminder and its tasks, read every input, then call New or Save and
                // finish.
                StopSound();
                StopVibro();

                Lib.InvisibleKeyboard(mContext, v);

                // Seconds and milliseconds are cleared again because onDateSet and the pickers
                // keep whatever seconds the calendar already held.
                mReminderDateTime.set(Calendar.SECOND, 0);
                mReminderDateTime.set(Calendar.MILLISECOND, 0);

                mReminder.UTC_Time = mReminderDateTime.getTimeInMillis();
                mReminder.SetUTC_TimeTasks(false);

                mReminder.Name = mViewName.getText().toString();
                mReminder.Comment = mViewComment.getText().toString();

                // The seek bars are read again so the counts match what is shown, whatever the
                // listeners stored before.
                SetCountSound();
                SetCountVibro();

                // If no type radio button is checked, Type keeps its previous value.
                if (mRadioButtonOneTime.isChecked()) {
                    mReminder.Type = MainActivity.TYPE_REMINDER_ONETIME;
                } else if (mRadioButtonEveryHour.isChecked()) {
                    mReminder.Type = MainActivity.TYPE_REMINDER_EVERYHOUR;
                } else if (mRadioButtonEveryDay.isChecked()) {
                    mReminder.Type = MainActivity.TYPE_REMINDER_EVERYDAY;
                } else if (mRadioButtonEveryWeek.isChecked()) {
                    mReminder.Type = MainActivity.TYPE_REMINDER_EVERYWEEK;
                } else if (mRadioButtonEveryMonth.isChecked()) {
                    mReminder.Type = MainActivity.TYPE_REMINDER_EVERYMONTH;
                } else if (mRadioButtonEveryQuarter.isChecked()) {
                    mReminder.Type = MainActivity.TYPE_REMINDER_EVERYQUARTER;
                } else if (mRadioButtonEveryYear.isChecked()) {
                    mReminder.Type = MainActivity.TYPE_REMINDER_EVERYYEAR;
                }

                // Reset first, so the last-day option is stored only for a monthly or quarterly
                // type whose own checkbox is ticked, and is cleared for every other type.
                mReminder.InLastDayOfMonth = 0;

                switch (mReminder.Type) {
                    case MainActivity.TYPE_REMINDER_EVERYMONTH:
                        if (mCheckBoxEveryMonthInLastDayOfMonth.isChecked()) {
                            mReminder.InLastDayOfMonth = MainActivity.SEND_REMINDER_IN_LAST_DAY_OF_MONTH;
                        }
                        break;
                    case MainActivity.TYPE_REMINDER_EVERYQUARTER:
                        if (mCheckBoxEveryQuarterInLastDayOfMonth.isChecked()) {
                            mReminder.InLastDayOfMonth = MainActivity.SEND_REMINDER_IN_LAST_DAY_OF_MONTH;
                        }
                        break;
                }

                // The chosen days of the week are kept only for the every-day type and cleared for
                // all others.
                if (mReminder.Type != MainActivity.TYPE_REMINDER_EVERYDAY) {
                    mReminder.DaysOfWeek = null;
                }

                // The checked radio button decides TypeSound from 1 to 18. With none checked it
                // becomes 0.
                if (mRadioButtonSound1.isChecked()) mReminder.TypeSound = 1;
                else if (mRadioButtonSound2.isChecked()) mReminder.TypeSound = 2;
                else if (mRadioButtonSound3.isChecked()) mReminder.TypeSound = 3;
                else if (mRadioButtonSound4.isChecked()) mReminder.TypeSound = 4;
                else if (mRadioButtonSound5.isChecked()) mReminder.TypeSound = 5;
                else if (mRadioButtonSound6.isChecked()) mReminder.TypeSound = 6;
                else if (mRadioButtonSound7.isChecked()) mReminder.TypeSound = 7;
                else if (mRadioButtonSound8.isChecked()) mReminder.TypeSound = 8;
                else if (mRadioButtonSound9.isChecked()) mReminder.TypeSound = 9;
                else if (mRadioButtonSound10.isChecked()) mReminder.TypeSound = 10;
                else if (mRadioButtonSound11.isChecked()) mReminder.TypeSound = 11;
                else if (mRadioButtonSound12.isChecked()) mReminder.TypeSound = 12;
                else if (mRadioButtonSound13.isChecked()) mReminder.TypeSound = 13;
                else if (mRadioButtonSound14.isChecked()) mReminder.TypeSound = 14;
                else if (mRadioButtonSound15.isChecked()) mReminder.TypeSound = 15;
                else if (mRadioButtonSound16.isChecked()) mReminder.TypeSound = 16;
                else if (mRadioButtonSound17.isChecked()) mReminder.TypeSound = 17;
                else if (mRadioButtonSound18.isChecked()) mReminder.TypeSound = 18;
                else mReminder.TypeSound = 0;

                if (mSwitchStatus.isChecked()) mReminder.Status = MainActivity.STATUS_REMINDER_ON;
                else mReminder.Status = MainActivity.STATUS_REMINDER_OFF;

                // Each task in TasksList takes its on or off status from the switch for its type.
                // Tasks of other types keep their status.
                if (mReminder.TasksList != null) {
                    for (int i = 0; i < mReminder.TasksList.size(); i++) {
                        Task task = mReminder.TasksList.get(i);
                        switch (task.TypeTask) {
                            case MainActivity.TYPE_TASK_WINDOW:
                                if (mSwitchWindow.isChecked()) {
                                    task.Status = MainActivity.STATUS_TASK_ON;
                                } else {
                                    task.Status = MainActivity.STATUS_TASK_OFF;
                                }
                                break;
                            case MainActivity.TYPE_TASK_SCREEN_ON:
                                if (mSwitchScreenOn.isChecked()) {
                                    task.Status = MainActivity.STATUS_TASK_ON;
                                } else {
                                    task.Status = MainActivity.STATUS_TASK_OFF;
                                }
                                break;
                            case MainActivity.TYPE_TASK_NOTIFICATION:
                                if (mSwitchNotification.isChecked()) {
                                    task.Status = MainActivity.STATUS_TASK_ON;
                                } else {
                                    task.Status = MainActivity.STATUS_TASK_OFF;
                                }
                                break;
                            case MainActivity.TYPE_TASK_SOUND:
                                if (mSwitchSound.isChecked()) {
                                    task.Status = MainActivity.STATUS_TASK_ON;
                                } else {
                                    task.Status = MainActivity.STATUS_TASK_OFF;
                                }
                                break;
                            case MainActivity.TYPE_TASK_VIBRO:
                                if (mSwitchVibro.isChecked()) {
                                    task.Status = MainActivity.STATUS_TASK_ON;
                                } else {
                                    task.Status = MainActivity.STATUS_TASK_OFF;
                                }
                                break;
                        }
                        mReminder.TasksList.set(i, task);
                    }
                }

                // Add mode creates the reminder with New and edit mode stores it with Save. The
                // result code tells the caller which one happened, and the result Intents carry no
                // data.
                switch (mMode) {
                    case MainActivity.MODE_ADD_REMINDER_ACTIVITY:
                        mReminder.New(mContext);

                        Intent intentResultNew = new Intent();

                        setResult(MainActivity.RESULT_ADD_REMINDER, intentResultNew);
                        break;
                    case MainActivity.MODE_CHANGE_REMINDER_ACTIVITY:
                        SetStatusTaskOn();
                        mReminder.Save(mContext);

                        Intent intentResult = new Intent();
                        setResult(MainActivity.RESULT_CHANGE_REMINDER, intentResult);
                        break;
                }

                finish();
            }
        });

        // Delete does not remove anything here. It broadcasts a delete request carrying the
        // reminder id, sets RESULT_DELETE_REMINDER and closes.
        ImageButton buttonDeleteReminder = findViewById(R.id.DeleteReminder);

        buttonDeleteReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StopSound();
                StopVibro();

                Intent intent = new Intent("REMINDER.TO_REMINDER_SERVICE");
                intent.putExtra("REMINDER.MODE_SERVICE", MainActivity.MODE_SERVICE_DELETE_REMINDER);
                intent.putExtra("REMINDER.IDREMINDER", mReminder.ID);
                mContext.sendBroadcast(intent);

                Intent intentResult = new Intent();
                setResult(MainActivity.RESULT_DELETE_REMINDER, intentResult);

                finish();
            }
        });

        // Back sets no result, so the caller receives the default cancelled result and every edit
        // is dropped.
        ImageButton buttonBackReminder = findViewById(R.id.BackReminder);

        buttonBackReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StopSound();
                StopVibro();

                finish();
            }
        });

        // The sticker button is wired and made visible only in edit mode.
        if (mMode == MainActivity.MODE_CHANGE_REMINDER_ACTIVITY) {
            ImageButton buttonShowSticker = findViewById(R.id.ShowSticker);

            buttonShowSticker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ShowSticker is called only when the reminder has no sticker id, or one below
                    // 1.
                    if (mReminder.IDSticker == null || mReminder.IDSticker < 1) {
                        mReminder.ShowSticker(mContext);
                    }
                }
            });

            buttonShowSticker.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Sets up the collapsible parameters section, the repeat-type radio buttons and the five task
     * switches. Each type button sets mReminder.Type at once and shows only the extra option that
     * belongs to it.
     */
    private void InitContainerParameters() {

        final LinearLayout containerParameters = findViewById(R.id.ContainerParameters);
        ImageView imageView = findViewById(R.id.ButtonDownParameters);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (containerParameters.getVisibility() == View.GONE) {
                    containerParameters.setVisibility(View.VISIBLE);
                } else {
                    containerParameters.setVisibility(View.GONE);
                }
            }
        });

        mContainerDaysOfWeek = findViewById(R.id.ContainerDaysOfWeek);
        mContainerEveryMonthInLastDayOfMonth = findViewById(R.id.ContainerEveryMonthInLastDayOfWeek);
        mContainerEveryQuarterInLastDayOfMonth = findViewById(R.id.ContainerEveryQuarterInLastDayOfWeek);

        mCheckBoxEveryMonthInLastDayOfMonth = findViewById(R.id.CheckBoxEveryMonthInLastDayOfWeek);
        mCheckBoxEveryQuarterInLastDayOfMonth = findViewById(R.id.CheckBoxEveryQuarterInLastDayOfWeek);

        mViewDaysOfWeek = findViewById(R.id.DaysOfWeek);
        // Needs mReminder, which onCreate sets up before this method runs.
        mReminder.SetViewDaysOfWeek(mViewDaysOfWeek);

        mRadioButtonOneTime = findViewById(R.id.TypeOneTime);

        mRadioButtonOneTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mReminder.Type = MainActivity.TYPE_REMINDER_ONETIME;

                mContainerDaysOfWeek.setVisibility(View.GONE);
                mContainerEveryMonthInLastDayOfMonth.setVisibility(View.GONE);
                mContainerEveryQuarterInLastDayOfMonth.setVisibility(View.GONE);
            }
        });

        mRadioButtonEveryHour = findViewById(R.id.TypeEveryHour);

        mRadioButtonEveryHour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mReminder.Type = MainActivity.TYPE_REMINDER_EVERYHOUR;

                mContainerDaysOfWeek.setVisibility(View.GONE);
                mContainerEveryMonthInLastDayOfMonth.setVisibility(View.GONE);
                mContainerEveryQuarterInLastDayOfMonth.setVisibility(View.GONE);
            }
        });

        mRadioButtonEveryDay = findViewById(R.id.TypeEveryDay);

        mRadioButtonEveryDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mReminder.Type = MainActivity.TYPE_REMINDER_EVERYDAY;

                // The every-day type is the only one that shows the day-of-week chooser, matching
                // save, which keeps DaysOfWeek only for that type.
                mContainerDaysOfWeek.setVisibility(View.VISIBLE);
                mContainerEveryMonthInLastDayOfMonth.setVisibility(View.GONE);
                mContainerEveryQuarterInLastDayOfMonth.setVisibility(View.GONE);
            }
        });

        ImageView imageAnswerDaysOfWeek = findViewById(R.id.ChangeDaysOfWeek);

        imageAnswerDaysOfWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The day-of-week chooser is opened through the reminder, which receives the text
                // view that shows the chosen days.
                mReminder.AnswerDaysOfWeek(v.getContext(), mViewDaysOfWeek);
            }
        });

        mRadioButtonEveryWeek = findViewById(R.id.TypeEveryWeek);

        mRadioButtonEveryWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mReminder.Type = MainActivity.TYPE_REMINDER_EVERYWEEK;

                mContainerDaysOfWeek.setVisibility(View.GONE);
                mContainerEveryMonthInLastDayOfMonth.setVisibility(View.GONE);
                mContainerEveryQuarterInLastDayOfMonth.setVisibility(View.GONE);
            }
        });

        mRadioButtonEveryMonth = findViewById(R.id.TypeEveryMonth);

        mRadioButtonEveryMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mReminder.Type = MainActivity.TYPE_REMINDER_EVERYMONTH;

                mContainerDaysOfWeek.setVisibility(View.GONE);
                // The monthly and quarterly types each show their own last-day checkbox; the other
                // types hide both.
                mContainerEveryMonthInLastDayOfMonth.setVisibility(View.VISIBLE);
                mContainerEveryQuarterInLastDayOfMonth.setVisibility(View.GONE);
            }
        });

        mRadioButtonEveryQuarter = findViewById(R.id.TypeEveryQuarter);

        mRadioButtonEveryQuarter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mReminder.Type = MainActivity.TYPE_REMINDER_EVERYQUARTER;

                mContainerDaysOfWeek.setVisibility(View.GONE);
                mContainerEveryMonthInLastDayOfMonth.setVisibility(View.GONE);
                mContainerEveryQuarterInLastDayOfMonth.setVisibility(View.VISIBLE);
            }
        });

        mRadioButtonEveryYear = findViewById(R.id.TypeEveryYear);

        mRadioButtonEveryYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mReminder.Type = MainActivity.TYPE_REMINDER_EVERYYEAR;

                mContainerDaysOfWeek.setVisibility(View.GONE);
                mContainerEveryMonthInLastDayOfMonth.setVisibility(View.GONE);
                mContainerEveryQuarterInLastDayOfMonth.setVisibility(View.GONE);
            }
        });

        // The switches are only found here. Their checked state is set in LoadPostExecute and read
        // back on save.
        mSwitchWindow = findViewById(R.id.ReminderWindow);
        mSwitchScreenOn = findViewById(R.id.ReminderScreenOn);
        mSwitchNotification = findViewById(R.id.ReminderNotification);
        mSwitchSound = findViewById(R.id.ReminderSound);
        mSwitchVibro = findViewById(R.id.ReminderVibro);

    }

    /**
     * A tap on the arrow toggles the before-parameters section between gone and visible.
     */
    private void InitContainerBeforeParameters() {

        final LinearLayout containerBeforeParameters = findViewById(R.id.ContainerBeforeParameters);
        ImageView imageView = findViewById(R.id.ButtonDownBeforeParameters);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (containerBeforeParameters.getVisibility() == View.GONE) {
                    containerBeforeParameters.setVisibility(View.VISIBLE);
                } else {
                    containerBeforeParameters.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * A tap on the arrow toggles the after-parameters section between gone and visible.
     */
    private void InitContainerAfterParamemeters() {

        final LinearLayout containerAfterParameters = findViewById(R.id.ContainerAfterParameters);
        ImageView imageView = findViewById(R.id.ButtonDownAfterParameters);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (containerAfterParameters.getVisibility() == View.GONE) {
                    containerAfterParameters.setVisibility(View.VISIBLE);
                } else {
                    containerAfterParameters.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Sets up the sound section: eighteen sound choices, play and stop preview buttons, the
     * repeat-count seek bar and the purchase button.
     */
    private void InitContainerSound() {

        final LinearLayout containerSound = findViewById(R.id.ContainerSound);
        ImageView imageView = findViewById(R.id.ButtonDownSound);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (containerSound.getVisibility() == View.GONE) {
                    containerSound.setVisibility(View.VISIBLE);
                } else {
                    containerSound.setVisibility(View.GONE);
                }
            }
        });

        // Each sound button sets TypeSound at once, so the play preview uses the latest choice.
        // Save reads the buttons again anyway.
        mRadioButtonSound1 = findViewById(R.id.TypeSound1);

        mRadioButtonSound1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mReminder.TypeSound = 1;
            }
        });

        mRadioButtonSound2 = findViewById(R.id.TypeSound2);

        mRadioButtonSound2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mReminder.TypeSound = 2;
            }
        });

        mRadioButtonSound3 = findViewById(R.id.TypeSound3);

        mRadioButtonSound3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mReminder.TypeSound = 3;
            }
        });

        mRadioButtonSound4 = findViewById(R.id.TypeSound4);

        mRadioButtonSound4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mReminder.TypeSound = 4;
            }
        });

        mRadioButtonSound5 = findViewById(R.id.TypeSound5);

        mRadioButtonSound5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mReminder.TypeSound = 5;
            }
        });

        mRadioButtonSound6 = findViewById(R.id.TypeSound6);

        mRadioButtonSound6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mReminder.TypeSound = 6;
            }
        });

        mRadioButtonSound7 = findViewById(R.id.TypeSound7);

        mRadioButtonSound7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mReminder.TypeSound = 7;
            }
        });

        mRadioButtonSound8 = findViewById(R.id.TypeSound8);

        mRadioButtonSound8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mReminder.TypeSound = 8;
            }
        });

        mRadioButtonSound9 = findViewById(R.id.TypeSound9);

        mRadioButtonSound9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mReminder.TypeSound = 9;
            }
        });

        mRadioButtonSound10 = findViewById(R.id.TypeSound10);

        mRadioButtonSound10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mReminder.TypeSound = 10;
            }
        });

        mRadioButtonSound11 = findViewById(R.id.TypeSound11);

        mRadioButtonSound11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mReminder.TypeSound = 11;
            }
        });

        mRadioButtonSound12 = findViewById(R.id.TypeSound12);

        mRadioButtonSound12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mReminder.TypeSound = 12;
            }
        });

        mRadioButtonSound13 = findViewById(R.id.TypeSound13);

        mRadioButtonSound13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mReminder.TypeSound = 13;
            }
        });

        mRadioButtonSound14 = findViewById(R.id.TypeSound14);

        mRadioButtonSound14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mReminder.TypeSound = 14;
            }
        });

        mRadioButtonSound15 = findViewById(R.id.TypeSound15);

        mRadioButtonSound15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mReminder.TypeSound = 15;
            }
        });

        mRadioButtonSound16 = findViewById(R.id.TypeSound16);

        mRadioButtonSound16.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mReminder.TypeSound = 16;
            }
        });

        mRadioButtonSound17 = findViewById(R.id.TypeSound17);

        mRadioButtonSound17.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mReminder.TypeSound = 17;
            }
        });

        mRadioButtonSound18 = findViewById(R.id.TypeSound18);

        mRadioButtonSound18.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mReminder.TypeSound = 18;
            }
        });

        // The pool plays at most one stream at a time on the music stream. Because StopSound
        // releases it, the play handler builds a new one for each preview.
        mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

        ImageView imageView_play = findViewById(R.id.button_play);

        imageView_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each play releases the previous pool and creates a fresh one, so only one
                // preview plays. It uses the current TypeSound and CountSound.
                mSoundPool.release();

                mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
                Lib.RingReminder(mContext, mSoundPool, mReminder.TypeSound, mReminder.CountSound);
            }
        });

        ImageView imageView_stop = findViewById(R.id.button_stop);

        imageView_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does the same as StopSound: pauses the streams and releases the pool.
                if (mSoundPool != null) {
                    mSoundPool.autoPause();
                    mSoundPool.release();
                }
            }
        });

        mSeekBarCountSound = findViewById(R.id.SeekBarCountSound);
        mViewCountSound = findViewById(R.id.CountSound);

        // A count of 0, meaning off, is shown at progress 10; any other count is shown as itself,
        // so 4 becomes progress 4. The label is then filled by calling SetCountSound directly,
        // before the listener is attached.
        if (mReminder.CountSound == 0) {
            mSeekBarCountSound.setProgress(10);
        } else {
            mSeekBarCountSound.setProgress(mReminder.CountSound);
        }

        SetCountSound();

        // Every progress change passes through SetCountSound, so CountSound and its label always
        // match the bar.
        mSeekBarCountSound.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                SetCountSound();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Opens the purchase screen for the sound function and closes this one, dropping unsaved
        // edits.
        mButtonBuySound = findViewById(R.id.SoundBuy);

        mButtonBuySound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), PurchaseActivity.class);
                intent.putExtra("REMINDER.ID_FUNCTION", MainActivity.ID_PAID_FUNC_CHOOSE_SOUND);
                startActivity(intent);

                finish();
            }
        });

    }

    /**
     * Sets up the vibration section like the sound section: play and stop buttons, the count seek
     * bar and the purchase button.
     */
    private void InitContainerVibro() {

        final LinearLayout containerVibro = findViewById(R.id.ContainerVibro);
        ImageView imageView = findViewById(R.id.ButtonDownVibro);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (containerVibro.getVisibility() == View.GONE) {
                    containerVibro.setVisibility(View.VISIBLE);
                } else {
                    containerVibro.setVisibility(View.GONE);
                }
            }
        });

        ImageView imageView_play_vibro = findViewById(R.id.button_play_vibro);

        imageView_play_vibro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any running vibration is cancelled first, then a preview starts with the current
                // CountVibro.
                if (mVibrator != null) {
                    mVibrator.cancel();
                    Lib.VibroReminder(v.getContext(), mVibrator, mReminder.CountVibro);
                }
            }
        });

        ImageView imageView_stop_vibro = findViewById(R.id.button_stop_vibro);

        imageView_stop_vibro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVibrator != null) {
                    mVibrator.cancel();
                }
            }
        });

        mSeekBarCountVibro = findViewById(R.id.SeekBarCountVibro);
        mViewCountVibro = findViewById(R.id.CountVibro);

        // A count of 0 is shown at progress 20, the off position that SetCountVibro maps back to
        // 0. Other counts are used as the progress directly.
        if (mReminder.CountVibro == 0) {
            mSeekBarCountVibro.setProgress(20);
        } else {
            mSeekBarCountVibro.setProgress(mReminder.CountVibro);
        }

        SetCountVibro();

        mSeekBarCountVibro.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                SetCountVibro();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Opens the purchase screen for the vibration function and closes this one, dropping
        // unsaved edits.
        mButtonBuyVibro = findViewById(R.id.VibroBuy);

        mButtonBuyVibro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), PurchaseActivity.class);
                intent.putExtra("REMINDER.ID_FUNCTION", MainActivity.ID_PAID_FUNC_VIBRO);
                startActivity(intent);

                finish();
            }
        });

    }

    /**
     * Copies the name and comment into the fields. A null value leaves the field as the layout
     * defines it.
     */
    private void SetValuesViewsName() {

        if (mReminder.Name != null) {
            mViewName.setText(mReminder.Name);
        }

        if (mReminder.Comment != null) {
            mViewComment.setText(mReminder.Comment);
        }

    }

    /**
     * Shows the reminder's date and weekday texts and moves the pickers to the calendar time.
     * setValue does not fire a NumberPicker's change listener, so no tick plays and no date is
     * changed.
     */
    private void SetValuesViewsTime() {

        if (mReminder != null) {
            mViewDate.setText(mReminder.GetStrDate(mContext));
            mViewValueDayOfWeek.setText(mReminder.GetStrDayOfWeek(mContext));
        }

        if (mReminderDateTime != null) {

            mViewHour.setValue(mReminderDateTime.get(Calendar.HOUR_OF_DAY));
            mViewValueHour.setText(String.format("%02d", mReminderDateTime.get(Calendar.HOUR_OF_DAY)));

            mViewMinute.setValue(mReminderDateTime.get(Calendar.MINUTE));
            mViewValueMinute.setText(String.format("%02d", mReminderDateTime.get(Calendar.MINUTE)));

            // Calendar weekdays run from 1 to 7 and picker indexes from 0 to 6, hence the minus
            // one.
            mViewDayOfWeek.setValue(mReminderDateTime.get(Calendar.DAY_OF_WEEK) - 1);

        }

    }

    /**
     * Selects the repeat-type radio button and the last-day checkboxes. The extra option
     * containers are opened only in edit mode, for the stored type.
     */
    private void SetValuesParameters() {

        if (mMode == MainActivity.MODE_CHANGE_REMINDER_ACTIVITY) {
            if (mReminder != null) {
                switch (mReminder.Type) {
                    case MainActivity.TYPE_REMINDER_EVERYDAY:
                        mContainerDaysOfWeek.setVisibility(View.VISIBLE);
                        break;
                    case MainActivity.TYPE_REMINDER_EVERYMONTH:
                        mContainerEveryMonthInLastDayOfMonth.setVisibility(View.VISIBLE);
                        break;
                    case MainActivity.TYPE_REMINDER_EVERYQUARTER:
                        mContainerEveryQuarterInLastDayOfMonth.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }

        if (mReminder != null) {
            // Both checkboxes mirror the one stored flag. On save, only the checkbox for the
            // chosen type is read.
            if (mReminder.InLastDayOfMonth == null) {
                mCheckBoxEveryMonthInLastDayOfMonth.setChecked(false);
                mCheckBoxEveryQuarterInLastDayOfMonth.setChecked(false);
            } else if (mReminder.InLastDayOfMonth == MainActivity.SEND_REMINDER_IN_LAST_DAY_OF_MONTH) {
                mCheckBoxEveryMonthInLastDayOfMonth.setChecked(true);
                mCheckBoxEveryQuarterInLastDayOfMonth.setChecked(true);
            } else {
                mCheckBoxEveryMonthInLastDayOfMonth.setChecked(false);
                mCheckBoxEveryQuarterInLastDayOfMonth.setChecked(false);
            }

            // A Type outside the seven known values leaves every type radio button unchecked.
            switch (mReminder.Type) {
                case MainActivity.TYPE_REMINDER_ONETIME:
                    mRadioButtonOneTime.setChecked(true);
                    break;
                case MainActivity.TYPE_REMINDER_EVERYHOUR:
                    mRadioButtonEveryHour.setChecked(true);
                    break;
                case MainActivity.TYPE_REMINDER_EVERYDAY:
                    mRadioButtonEveryDay.setChecked(true);
                    break;
                case MainActivity.TYPE_REMINDER_EVERYWEEK:
                    mRadioButtonEveryWeek.setChecked(true);
                    break;
                case MainActivity.TYPE_REMINDER_EVERYMONTH:
                    mRadioButtonEveryMonth.setChecked(true);
                    break;
                case MainActivity.TYPE_REMINDER_EVERYQUARTER:
                    mRadioButtonEveryQuarter.setChecked(true);
                    break;
                case MainActivity.TYPE_REMINDER_EVERYYEAR:
                    mRadioButtonEveryYear.setChecked(true);
                    break;
            }
        }

    }

    /**
     * Checks the radio button matching TypeSound 1 to 18. A value of 0, or any other value, leaves
     * the buttons as the layout set them.
     */
    private void SetValuesSound() {
        if (mReminder == null) return;

        switch (mReminder.TypeSound) {
            case 1:
                mRadioButtonSound1.setChecked(true);
                break;
            case 2:
                mRadioButtonSound2.setChecked(true);
                break;
            case 3:
                mRadioButtonSound3.setChecked(true);
                break;
            case 4:
                mRadioButtonSound4.setChecked(true);
                break;
            case 5:
                mRadioButtonSound5.setChecked(true);
                break;
            case 6:
                mRadioButtonSound6.setChecked(true);
                break;
            case 7:
                mRadioButtonSound7.setChecked(true);
                break;
            case 8:
                mRadioButtonSound8.setChecked(true);
                break;
            case 9:
                mRadioButtonSound9.setChecked(true);
                break;
            case 10:
                mRadioButtonSound10.setChecked(true);
                break;
            case 11:
                mRadioButtonSound11.setChecked(true);
                break;
            case 12:
                mRadioButtonSound12.setChecked(true);
                break;
            case 13:
                mRadioButtonSound13.setChecked(true);
                break;
            case 14:
                mRadioButtonSound14.setChecked(true);
                break;
            case 15:
                mRadioButtonSound15.setChecked(true);
                break;
            case 16:
                mRadioButtonSound16.setChecked(true);
                break;
            case 17:
                mRadioButtonSound17.setChecked(true);
                break;
            case 18:
                mRadioButtonSound18.setChecked(true);
                break;
        }
    }

    /**
     * Reads the default sound, sound count and vibration count from the "ReminderSettings"
     * preferences. Any missing key gives 0.
     */
    private void GetSettings() {
        SharedPreferences prefs = mContext.getSharedPreferences("ReminderSettings", Context.MODE_PRIVATE);

        if (prefs.contains("DefauultSoundReminderSettings")) {
            mDefaultSound = prefs.getInt("DefauultSoundReminderSettings", 0);
        } else {
            mDefaultSound = 0;
        }

        if (prefs.contains("DefaultCountSoundReminderSettings")) {
            mDefaultCountSound = prefs.getInt("DefaultCountSoundReminderSettings", 0);
        } else {
            mDefaultCountSound = 0;
        }

        if (prefs.contains("DefaultCountVibroReminderSettings")) {
            mDefaultCountVibro = prefs.getInt("DefaultCountVibroReminderSettings", 0);
        } else {
            mDefaultCountVibro = 0;
        }
    }

    /**
     * Plays a 20 ms tick when a picker scrolls. From Android O it uses a one-shot VibrationEffect
     * at default strength, and on older versions the plain duration call. Devices with no vibrator
     * skip it.
     */
    private void ScrollVibrate(Vibrator vibrator) {

        if (vibrator.hasVibrator()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(20, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(20);
            }

        }

    }

}
