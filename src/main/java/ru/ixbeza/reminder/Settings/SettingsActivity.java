/*
 * Edits and stores the default settings for new reminders: which delivery tasks (window, screen
 * on, notification, sound, vibration) are on, the sound choice, the repeat counts for sound and
 * vibration, the date format and the advertising switch. onCreate builds a scratch REMINDER and
 * wires every control, then starts LoadTasks. LoadTasks reads the default task lists through
 * DBSQLLite, sets the switches, places two ListTasks fragments, gates the paid controls and fills
 * the rest from the "ReminderSettings" preferences. The Save button copies the controls back into
 * the reminder, and the Save task writes both the preferences and the task rows before closing
 * with RESULT_SHOW_AD_AFTER_SETTINGS. SetDefaultSettings resets the database rows and preferences,
 * then reruns LoadTasks; sound and vibration previews share mSoundPool and mVibrator, which are
 * stopped on back, save, pause and destroy.
 */
package ru.ixbeza.reminder.Settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.ixbeza.reminder.API.Insert.NewError;
import ru.ixbeza.reminder.Lib.Lib;
import ru.ixbeza.reminder.Lib.LoadFromSQLLite;
import ru.ixbeza.reminder.MainActivity;
import ru.ixbeza.reminder.PaidFunc.PurchaseActivity;
import ru.ixbeza.reminder.R;
import ru.ixbeza.reminder.Reminders.ListTasks;
import ru.ixbeza.reminder.Reminders.REMINDER;
import ru.ixbeza.reminder.SQLLite.DBSQLLite;
import ru.ixbeza.reminder.Tasks.Task;

/**
 * All view fields stay null until onCreate assigns them after setContentView, so any helper that
 * touches views (SetValueElements, SetCountSound, the Enabled methods) may only run once onCreate
 * has reached its findViewById calls.
 */
public class SettingsActivity extends AppCompatActivity {
    private Vibrator mVibrator = null;
    private SoundPool mSoundPool = null;

    /**
     * Scratch reminder that only carries default values. Its task lists come from the database,
     * its TypeSound, CountSound and CountVibro come from preferences and the controls, and the
     * Save task hands it to UpdateDefaultTasks.
     */
    public REMINDER mReminder = null;

    /**
     * Both mContext and mActivity point at this activity; the anonymous listeners and inner task
     * classes use them instead of a qualified this.
     */
    private Context mContext = null;
    private SettingsActivity mActivity = null;

    /**
     * Preferences file "ReminderSettings" that SetValueElements reads; the Save task opens the
     * same file by name to write it, so the name must match in both places.
     */
    private SharedPreferences mSettings = null;

    private SwitchCompat mSwitchWindow = null;
    private SwitchCompat mSwitchScreenOn = null;
    private SwitchCompat mSwitchNotification = null;
    private SwitchCompat mSwitchSound = null;
    private SwitchCompat mSwitchVibro = null;

    /**
     * The seek bar position is translated into CountSound by SetCountSound; its last position
     * means "off" and is stored as 0.
     */
    private SeekBar mSeekBarCountSound = null;
    private TextView mViewCountSound = null;

    /**
     * The seek bar position is translated into CountVibro by SetCountVibro; position 20 means
     * "off" and is stored as 0.
     */
    private SeekBar mSeekBarCountVibro = null;
    private TextView mViewCountVibro = null;

    /**
     * Preview of the current time in the selected date format, refreshed when a format button is
     * clicked and when SetValueElements runs.
     */
    private TextView mSimpleFormatDate = null;

    /**
     * Button n corresponds to TypeSound n (1 to 18). The same mapping is repeated in the click
     * listeners, the Save chain, the SetValueElements switch and EnabledChooseSound, so adding a
     * sound means changing all four.
     */
    private RadioButton mRadioButtonSound1 = null;
    private RadioButton mRadioButtonSound2 = null;
    private RadioButton mRadioButtonSound3 = null;
    private RadioButton mRadioButtonSound4 = null;
    private RadioButton mRadioButtonSound5 = null;
    private RadioButton mRadioButtonSound6 = null;
    private RadioButton mRadioButtonSound7 = null;
    private RadioButton mRadioButtonSound8 = null;
    private RadioButton mRadioButtonSound9 = null;
    private RadioButton mRadioButtonSound10 = null;
    private RadioButton mRadioButtonSound11 = null;
    private RadioButton mRadioButtonSound12 = null;
    private RadioButton mRadioButtonSound13 = null;
    private RadioButton mRadioButtonSound14 = null;
    private RadioButton mRadioButtonSound15 = null;
    private RadioButton mRadioButtonSound16 = null;
    private RadioButton mRadioButtonSound17 = null;
    private RadioButton mRadioButtonSound18 = null;

    /**
     * Button n corresponds to date format code n (1 to 9), which is passed to Lib.GetStrDate for
     * the preview and saved under "ReminderSettingsFormatDate".
     */
    private RadioButton mRadioButtonFormatDate1 = null;
    private RadioButton mRadioButtonFormatDate2 = null;
    private RadioButton mRadioButtonFormatDate3 = null;
    private RadioButton mRadioButtonFormatDate4 = null;
    private RadioButton mRadioButtonFormatDate5 = null;
    private RadioButton mRadioButtonFormatDate6 = null;
    private RadioButton mRadioButtonFormatDate7 = null;
    private RadioButton mRadioButtonFormatDate8 = null;
    private RadioButton mRadioButtonFormatDate9 = null;

    /**
     * Each buy button is shown only while its paid function is disabled; the Enabled methods
     * toggle it.
     */
    private Button mButtonBuySound = null;
    private Button mButtonBuyVibro = null;
    private Button mButtonBuyDisableAd = null;

    private Button mButtonSetDefaultSettings = null;
    private SwitchCompat mSwitchAdvertising = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mContext = this;
        mActivity = this;

        // Type and UTC_Time are filled so the scratch reminder holds values. This class never
        // reads them back; only the task lists and the sound and vibration fields matter here.
        mReminder = new REMINDER(0);
        mReminder.Type = MainActivity.TYPE_REMINDER_ONETIME;
        mReminder.UTC_Time = Lib.CurrentTime(0);

        mSettings = mContext.getSharedPreferences("ReminderSettings", MODE_PRIVATE);

        // getSystemService can return null, which is why StopVibro and the stop button check
        // mVibrator before cancelling.
        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // Each arrow toggles its section between GONE and VISIBLE. A section in any other state,
        // such as INVISIBLE, is treated as not GONE and becomes GONE on the first tap.
        final LinearLayout mContainerNewReminder = findViewById(R.id.ContainerNewReminder);
        ImageView mButtonDownNewReminder = findViewById(R.id.ButtonDownNewReminder);
        mButtonDownNewReminder.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mContainerNewReminder.getVisibility() == View.GONE) {
                    mContainerNewReminder.setVisibility(View.VISIBLE);
                } else {
                    mContainerNewReminder.setVisibility(View.GONE);
                }
            }
        });
        final LinearLayout mContainerParameters = findViewById(R.id.ContainerParameters);
        ImageView mButtonDownParameters = findViewById(R.id.ButtonDownParameters);
        mButtonDownParameters.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mContainerParameters.getVisibility() == View.GONE) {
                    mContainerParameters.setVisibility(View.VISIBLE);
                } else {
                    mContainerParameters.setVisibility(View.GONE);
                }
            }
        });
        final LinearLayout mContainerBeforeParameters = findViewById(R.id.ContainerBeforeParameters);
        ImageView mButtonDownBeforeParameters = findViewById(R.id.ButtonDownBeforeParameters);
        mButtonDownBeforeParameters.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mContainerBeforeParameters.getVisibility() == View.GONE) {
                    mContainerBeforeParameters.setVisibility(View.VISIBLE);
                } else {
                    mContainerBeforeParameters.setVisibility(View.GONE);
                }
            }
        });
        final LinearLayout mContainerAfterParameters = findViewById(R.id.ContainerAfterParameters);
        ImageView mButtonDownAfterParameters = findViewById(R.id.ButtonDownAfterParameters);
        mButtonDownAfterParameters.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mContainerAfterParameters.getVisibility() == View.GONE) {
                    mContainerAfterParameters.setVisibility(View.VISIBLE);
                } else {
                    mContainerAfterParameters.setVisibility(View.GONE);
                }
            }
        });
        final LinearLayout mContainerSound = findViewById(R.id.ContainerSound);
        ImageView mButtonDownSound = findViewById(R.id.ButtonDownSound);
        mButtonDownSound.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mContainerSound.getVisibility() == View.GONE) {
                    mContainerSound.setVisibility(View.VISIBLE);
                } else {
                    mContainerSound.setVisibility(View.GONE);
                }
            }
        });
        final LinearLayout mContainerVibro = findViewById(R.id.ContainerVibro);
        ImageView mButtonDownVibro = findViewById(R.id.ButtonDownVibro);
        mButtonDownVibro.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mContainerVibro.getVisibility() == View.GONE) {
                    mContainerVibro.setVisibility(View.VISIBLE);
                } else {
                    mContainerVibro.setVisibility(View.GONE);
                }
            }
        });
        final LinearLayout mContainerFormatDate = findViewById(R.id.ContainerFormatDate);
        ImageView mButtonDownFormatDate = findViewById(R.id.ButtonDownFormatDate);
        mButtonDownFormatDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mContainerFormatDate.getVisibility() == View.GONE) {
                    mContainerFormatDate.setVisibility(View.VISIBLE);
                } else {
                    mContainerFormatDate.setVisibility(View.GONE);
                }
            }
        });

        // Stops the previews, then finishes with the same result code used by onBackPressed and
        // the Save task, so the caller sees one code whether or not the user saved.
        ImageButton mButtonBack = findViewById(R.id.Back);
        mButtonBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StopSound();
                StopVibro();

                Intent intent = new Intent();
                setResult(MainActivity.RESULT_SHOW_AD_AFTER_SETTINGS, intent);
                finish();
            }
        });
        // Builds the final default values from the current state of the controls, then hands them
        // to the Save task, which writes them and closes the screen.
        ImageButton mButtonSave = findViewById(R.id.Save);
        mButtonSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StopSound();
                StopVibro();

                Lib.InvisibleKeyboard(mContext, v);

                // mReminder is set at the start of onCreate, so this return only guards against a
                // cleared field; nothing is saved in that case.
                if (mReminder == null) {
                    return;
                }

                // Re-reading both bars makes the counts match the visible positions even if no
                // progress event fired; for example, sound bar at 10 gives CountSound 0.
                SetCountSound();
                SetCountVibro();

                // The checked state decides TypeSound here, overriding whatever the click
                // listeners set. The first checked button in order 1 to 18 wins, and with none
                // checked the value becomes 0.
                if (mRadioButtonSound1.isChecked()) {
                    mReminder.TypeSound = 1;
                } else if (mRadioButtonSound2.isChecked()) {
                    mReminder.TypeSound = 2;
                } else if (mRadioButtonSound3.isChecked()) {
                    mReminder.TypeSound = 3;
                } else if (mRadioButtonSound4.isChecked()) {
                    mReminder.TypeSound = 4;
                } else if (mRadioButtonSound5.isChecked()) {
                    mReminder.TypeSound = 5;
                } else if (mRadioButtonSound6.isChecked()) {
                    mReminder.TypeSound = 6;
                } else if (mRadioButtonSound7.isChecked()) {
                    mReminder.TypeSound = 7;
                } else if (mRadioButtonSound8.isChecked()) {
                    mReminder.TypeSound = 8;
                } else if (mRadioButtonSound9.isChecked()) {
                    mReminder.TypeSound = 9;
                } else if (mRadioButtonSound10.isChecked()) {
                    mReminder.TypeSound = 10;
                } else if (mRadioButtonSound11.isChecked()) {
                    mReminder.TypeSound = 11;
                } else if (mRadioButtonSound12.isChecked()) {
                    mReminder.TypeSound = 12;
                } else if (mRadioButtonSound13.isChecked()) {
                    mReminder.TypeSound = 13;
                } else if (mRadioButtonSound14.isChecked()) {
                    mReminder.TypeSound = 14;
                } else if (mRadioButtonSound15.isChecked()) {
                    mReminder.TypeSound = 15;
                } else if (mRadioButtonSound16.isChecked()) {
                    mReminder.TypeSound = 16;
                } else if (mRadioButtonSound17.isChecked()) {
                    mReminder.TypeSound = 17;
                } else if (mRadioButtonSound18.isChecked()) {
                    mReminder.TypeSound = 18;
                } else {
                    mReminder.TypeSound = 0;
                }

                // Only TasksList is changed here. Each task of one of the five switch types takes
                // ON or OFF from its switch, tasks of any other type keep their status, and a null
                // list skips the step entirely.
                if (mReminder.TasksList != null) {
                    for (int i = 0; i < mReminder.TasksList.size(); i++) {
                        Task task = mReminder.TasksList.get(i);
                        // task types: 2 notification, 3 sound, 4 screen on, 5 window, 6 vibration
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
                        // The same object is stored back at the same index, so the list size never
                        // changes during the index loop.
                        mReminder.TasksList.set(i, task);
                    }
                }

                // Format 1 is used when no format button is checked.
                int FormatDate = 1;
                if (mRadioButtonFormatDate1.isChecked()) {
                    FormatDate = 1;
                } else
                if (mRadioButtonFormatDate2.isChecked()) {
                    FormatDate = 2;
                } else
                if (mRadioButtonFormatDate3.isChecked()) {
                    FormatDate = 3;
                } else
                if (mRadioButtonFormatDate4.isChecked()) {
                    FormatDate = 4;
                } else
                if (mRadioButtonFormatDate5.isChecked()) {
                    FormatDate = 5;
                } else
                if (mRadioButtonFormatDate6.isChecked()) {
                    FormatDate = 6;
                } else
                if (mRadioButtonFormatDate7.isChecked()) {
                    FormatDate = 7;
                } else
                if (mRadioButtonFormatDate8.isChecked()) {
                    FormatDate = 8;
                } else
                if (mRadioButtonFormatDate9.isChecked()) {
                    FormatDate = 9;
                }

                // The switch is read even when EnabledAdOff has disabled it. In that case it still
                // holds the value SetValueElements loaded, which defaults to true.
                boolean mAd = mSwitchAdvertising.isChecked();
                // FormatDate and the advertising flag are copied into the task by value, while
                // mReminder is passed by reference, so the task sees the reminder as it stands.
                new Save(mReminder, mAd, FormatDate).execute();
            }
        });

        // These switches are assigned after the Save listener is registered; that is fine only
        // because the listener cannot run before onCreate returns.
        mSwitchWindow = findViewById(R.id.ReminderWindow);
        mSwitchScreenOn = findViewById(R.id.ReminderScreenOn);
        mSwitchNotification = findViewById(R.id.ReminderNotification);
        mSwitchSound = findViewById(R.id.ReminderSound);
        mSwitchVibro = findViewById(R.id.ReminderVibro);

        // Each click sets TypeSound at once so the play button previews the chosen sound before
        // anything is saved.
        mRadioButtonSound1 = findViewById(R.id.TypeSound1);
        mRadioButtonSound1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mReminder.TypeSound = 1;
            }
        });
        mRadioButtonSound2 = findViewById(R.id.TypeSound2);
        mRadioButtonSound2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mReminder.TypeSound = 2;
            }
        });
        mRadioButtonSound3 = findViewById(R.id.TypeSound3);
        mRadioButtonSound3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mReminder.TypeSound = 3;
            }
        });
        mRadioButtonSound4 = findViewById(R.id.TypeSound4);
        mRadioButtonSound4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mReminder.TypeSound = 4;
            }
        });
        mRadioButtonSound5 = findViewById(R.id.TypeSound5);
        mRadioButtonSound5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mReminder.TypeSound = 5;
            }
        });
        mRadioButtonSound6 = findViewById(R.id.TypeSound6);
        mRadioButtonSound6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mReminder.TypeSound = 6;
            }
        });
        mRadioButtonSound7 = findViewById(R.id.TypeSound7);
        mRadioButtonSound7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mReminder.TypeSound = 7;
            }
        });
        mRadioButtonSound8 = findViewById(R.id.TypeSound8);
        mRadioButtonSound8.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mReminder.TypeSound = 8;
            }
        });
        mRadioButtonSound9 = findViewById(R.id.TypeSound9);
        mRadioButtonSound9.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mReminder.TypeSound = 9;
            }
        });
        mRadioButtonSound10 = findViewById(R.id.TypeSound10);
        mRadioButtonSound10.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mReminder.TypeSound = 10;
            }
        });
        mRadioButtonSound11 = findViewById(R.id.TypeSound11);
        mRadioButtonSound11.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mReminder.TypeSound = 11;
            }
        });
        mRadioButtonSound12 = findViewById(R.id.TypeSound12);
        mRadioButtonSound12.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mReminder.TypeSound = 12;
            }
        });
        mRadioButtonSound13 = findViewById(R.id.TypeSound13);
        mRadioButtonSound13.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mReminder.TypeSound = 13;
            }
        });
        mRadioButtonSound14 = findViewById(R.id.TypeSound14);
        mRadioButtonSound14.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mReminder.TypeSound = 14;
            }
        });
        mRadioButtonSound15 = findViewById(R.id.TypeSound15);
        mRadioButtonSound15.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mReminder.TypeSound = 15;
            }
        });
        mRadioButtonSound16 = findViewById(R.id.TypeSound16);
        mRadioButtonSound16.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mReminder.TypeSound = 16;
            }
        });
        mRadioButtonSound17 = findViewById(R.id.TypeSound17);
        mRadioButtonSound17.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mReminder.TypeSound = 17;
            }
        });
        mRadioButtonSound18 = findViewById(R.id.TypeSound18);
        mRadioButtonSound18.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mReminder.TypeSound = 18;
            }
        });

        mSimpleFormatDate = findViewById(R.id.SimpleFormatDate);

        // Format clicks only refresh the preview; the chosen format is taken from the checked
        // button when Save is pressed.
        mRadioButtonFormatDate1 = findViewById(R.id.TypeDate1);
        mRadioButtonFormatDate1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mSimpleFormatDate.setText(Lib.GetStrDate(v.getContext(), Lib.CurrentTime(0), 1));
            }
        });
        mRadioButtonFormatDate2 = findViewById(R.id.TypeDate2);
        mRadioButtonFormatDate2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mSimpleFormatDate.setText(Lib.GetStrDate(v.getContext(), Lib.CurrentTime(0), 2));
            }
        });
        mRadioButtonFormatDate3 = findViewById(R.id.TypeDate3);
        mRadioButtonFormatDate3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mSimpleFormatDate.setText(Lib.GetStrDate(v.getContext(), Lib.CurrentTime(0), 3));
            }
        });
        mRadioButtonFormatDate4 = findViewById(R.id.TypeDate4);
        mRadioButtonFormatDate4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mSimpleFormatDate.setText(Lib.GetStrDate(v.getContext(), Lib.CurrentTime(0), 4));
            }
        });
        mRadioButtonFormatDate5 = findViewById(R.id.TypeDate5);
        mRadioButtonFormatDate5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mSimpleFormatDate.setText(Lib.GetStrDate(v.getContext(), Lib.CurrentTime(0), 5));
            }
        });
        mRadioButtonFormatDate6 = findViewById(R.id.TypeDate6);
        mRadioButtonFormatDate6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mSimpleFormatDate.setText(Lib.GetStrDate(v.getContext(), Lib.CurrentTime(0), 6));
            }
        });
        mRadioButtonFormatDate7 = findViewById(R.id.TypeDate7);
        mRadioButtonFormatDate7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mSimpleFormatDate.setText(Lib.GetStrDate(v.getContext(), Lib.CurrentTime(0), 7));
            }
        });
        mRadioButtonFormatDate8 = findViewById(R.id.TypeDate8);
        mRadioButtonFormatDate8.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mSimpleFormatDate.setText(Lib.GetStrDate(v.getContext(), Lib.CurrentTime(0), 8));
            }
        });
        mRadioButtonFormatDate9 = findViewById(R.id.TypeDate9);
        mRadioButtonFormatDate9.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mSimpleFormatDate.setText(Lib.GetStrDate(v.getContext(), Lib.CurrentTime(0), 9));
            }
        });

        // The pool allows one stream at a time on the music stream; the third argument is the
        // unused source quality, 0 by convention.
        mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

        ImageView play_button = findViewById(R.id.button_play);
        play_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The pool may already have been released by StopSound or the stop button, so each
                // preview releases it and builds a fresh one before ringing with the current
                // TypeSound and CountSound.
                mSoundPool.release();
                mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

                Lib.RingReminder(mContext, mSoundPool, mReminder.TypeSound, mReminder.CountSound);
            }
        });
        ImageView stop_button = findViewById(R.id.button_stop);
        stop_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pauses active streams, then releases the pool. The field keeps pointing at the
                // released pool until the play button replaces it.
                if (mSoundPool != null) {
                    mSoundPool.autoPause();
                    mSoundPool.release();
                }
            }
        });
        mSeekBarCountSound = findViewById(R.id.SeekBarCountSound);
        mViewCountSound = findViewById(R.id.CountSound);
        // Every position change, whether by user or by setProgress, recomputes CountSound and its
        // label through SetCountSound.
        mSeekBarCountSound.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { SetCountSound(); }
            public void onStartTrackingTouch(SeekBar seekBar) { ; }
            public void onStopTrackingTouch(SeekBar seekBar) { ; }
        });
        // Opens the purchase screen with the function id under extra "REMINDER.ID_FUNCTION", then
        // finishes without setResult. The caller therefore gets the default RESULT_CANCELED, and
        // unsaved edits are dropped.
        mButtonBuySound = findViewById(R.id.SoundBuy);
        mButtonBuySound.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent mIntent = new Intent(v.getContext(), PurchaseActivity.class);
                mIntent.putExtra("REMINDER.ID_FUNCTION", MainActivity.ID_PAID_FUNC_CHOOSE_SOUND);
                startActivity(mIntent);

                finish();
            }
        });

        ImageView play_vibro_button = findViewById(R.id.button_play_vibro);
        play_vibro_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancelling first keeps a new preview from overlapping one still running; the
                // preview uses the current CountVibro.
                mVibrator.cancel();
                Lib.VibroReminder(v.getContext(), mVibrator, mReminder.CountVibro);
            }
        });
        ImageView stop_vibro_button = findViewById(R.id.button_stop_vibro);
        stop_vibro_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mVibrator != null) {
                    mVibrator.cancel();
                }
            }
        });
        // Same handling as the sound bar, but SetCountVibro treats position 20 as "off".
        mSeekBarCountVibro = findViewById(R.id.SeekBarCountVibro);
        mViewCountVibro = findViewById(R.id.CountVibro);
        mSeekBarCountVibro.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { SetCountVibro(); }
            public void onStartTrackingTouch(SeekBar seekBar) { ; }
            public void onStopTrackingTouch(SeekBar seekBar) { ; }
        });
        // Same flow as the sound buy button, with the vibration function id.
        mButtonBuyVibro = findViewById(R.id.VibroBuy);
        mButtonBuyVibro.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent mIntent = new Intent(v.getContext(), PurchaseActivity.class);
                mIntent.putExtra("REMINDER.ID_FUNCTION", MainActivity.ID_PAID_FUNC_VIBRO);
                startActivity(mIntent);

                finish();
            }
        });
        mSwitchAdvertising = findViewById(R.id.Advertising);
        mSwitchAdvertising.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
        // Same flow as the sound buy button, with the ad-off function id.
        mButtonBuyDisableAd = findViewById(R.id.AdBuy);
        mButtonBuyDisableAd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent mIntent = new Intent(v.getContext(), PurchaseActivity.class);
                mIntent.putExtra("REMINDER.ID_FUNCTION", MainActivity.ID_PAID_FUNC_AD_OFF);
                startActivity(mIntent);

                finish();
            }
        });

        mButtonSetDefaultSettings = findViewById(R.id.DefaultSettings);
        mButtonSetDefaultSettings.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Runs the reset task; its post step starts a fresh LoadTasks, which rebuilds
                // every control from the reset data.
                new SetDefaultSettings().execute();
            }
        });

        // Started last, so every view field is assigned before LoadPostExecute touches it.
        new LoadTasks().execute();
    }

    @Override
    protected void onDestroy() {
        // Stops previews when the activity is torn down; both helpers tolerate null fields.
        StopSound();
        StopVibro();

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Stops previews whenever the screen leaves the foreground, including when a buy button
        // opens the purchase screen.
        StopSound();
        StopVibro();

        super.onPause();
    }

    @Override
    public void onBackPressed() {
        StopSound();
        StopVibro();

        Intent intent = new Intent();
        // The result is set before super.onBackPressed finishes the activity, so it is the one
        // delivered to the caller.
        setResult(MainActivity.RESULT_SHOW_AD_AFTER_SETTINGS, intent);
        super.onBackPressed();
    }

    /**
     * Loads the default task lists, then builds the whole screen state from them and from
     * preferences. It is run at startup and again after a reset.
     */
    private class LoadTasks extends LoadFromSQLLite {
        public LoadTasks() {
            super(mContext);
        }

        @Override
        public void LoadInBackground() {
            // A helper is opened and closed inside each operation, so no connection outlives a
            // single task run.
            DBSQLLite mBaseHelper = new DBSQLLite(mContext, "ru.ixbeza.reminder", null, MainActivity.VERSION_SQLLITE);
            mBaseHelper.ConnectDB();
            // Three separate default lists are read, one per type: the reminder's own delivery
            // tasks, the "before" tasks and the "after" tasks.
            mReminder.TasksList = mBaseHelper.GetDefaultTasks(MainActivity.TYPE_REMINDER_TASKS);
            mReminder.TasksListBefore = mBaseHelper.GetDefaultTasks(MainActivity.TYPE_BEFORE);
            mReminder.TasksListAfter = mBaseHelper.GetDefaultTasks(MainActivity.TYPE_AFTER);
            mBaseHelper.CloseDB();
        }

        @Override
        public void LoadPostExecute() {
            // If the user left before loading finished, views and fragments are not touched.
            if (mActivity.isFinishing()) {
                return;
            }
            // Switches are cleared first so any task type missing from TasksList shows as off; for
            // example, a list with no vibration task leaves the vibration switch unchecked.
            mSwitchWindow.setChecked(false);
            mSwitchScreenOn.setChecked(false);
            mSwitchNotification.setChecked(false);
            mSwitchSound.setChecked(false);
            mSwitchVibro.setChecked(false);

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

            // Without the paid vibration function the switch is forced off and locked, whatever
            // the stored status. Saving then writes the vibration task as OFF.
            if (!Lib.isEnablePaidFuncVibro(mContext)) {
                mSwitchVibro.setChecked(false);
                mSwitchVibro.setEnabled(false);
            }

            // replace rather than add means a second run after a reset swaps the "before" fragment
            // instead of stacking another one.
            ListTasks mListTasks = new ListTasks(null, mActivity, MainActivity.TYPE_BEFORE);
            FragmentManager mFM = null;
            try {
                mFM = getSupportFragmentManager();
                FragmentTransaction mFT = mFM.beginTransaction();
                mFT.replace(R.id.list_before, mListTasks);
                // When the manager is already destroyed the commit is skipped, the case is logged
                // through NewError and the screen closes.
                if (!mFM.isDestroyed()) {
                    mFT.commit();
                } else {
                    NewError mError = new NewError(0, "", "SettingsActivity.mFM.isDestroyed()");
                    mError.Save();
                    finish();
                }
            } catch (Exception e) {
                NewError mError = new NewError(0, "", "SettingsActivity:" + e.toString());
                mError.Save();
                finish();
            }
            // finish does not stop this method, so these checks keep the second transaction from
            // running on a missing or destroyed manager.
            if (mFM == null) {
                return;
            }
            if (mFM.isDestroyed()) {
                return;
            }
            // Same pattern for the "after" list in R.id.list_after, with its own commit guarded by
            // a try.
            ListTasks mListTasksAfter = new ListTasks(null, mActivity, MainActivity.TYPE_AFTER);
            FragmentTransaction ft = mFM.beginTransaction();

            ft.replace(R.id.list_after, mListTasksAfter);
            try {
                ft.commit();
            } catch (Exception e) {
                NewError mError = new NewError(0, "", "SettingsActivity:" + e.toString());
                mError.Save();
                finish();
            }

            // Gating only changes enabled state and buy-button visibility. It runs before
            // SetValueElements, and setProgress and setChecked still apply to disabled controls.
            EnabledChooseSound();
            EnabledVibro();
            EnabledAdOff();

            SetValueElements();
        }

        @Override
        public void LoadPreExecute() {
        }
    }

    /**
     * Restores the default task rows and preferences, then reloads the screen from them.
     */
    private class SetDefaultSettings extends LoadFromSQLLite {
        public SetDefaultSettings() {
            super(mContext);
        }

        @Override
        public void LoadInBackground() {
            DBSQLLite mBaseHelper = new DBSQLLite(mContext, "ru.ixbeza.reminder", null, MainActivity.VERSION_SQLLITE);
            mBaseHelper.ConnectDB();
            // Task rows are reset first and preferences second, and only then does the post step
            // reload, so the reloaded screen reflects both.
            mBaseHelper.InsertDefaultTasks();
            mBaseHelper.CloseDB();
            Lib.ResetPreferences(mContext);
        }

        @Override
        public void LoadPostExecute() {
            // A new LoadTasks replaces all three task lists in mReminder and reruns the full post
            // step, including the fragment replacement.
            new LoadTasks().execute();
        }

        @Override
        public void LoadPreExecute() {
        }
    }

    /**
     * Copies stored defaults into mReminder and the controls. Absent keys fall back to sound 8,
     * counts of 1 and advertising on.
     */
    private void SetValueElements() {
        if (mSettings.contains("DefauultSoundReminderSettings")) {
            mReminder.TypeSound = mSettings.getInt("DefauultSoundReminderSettings", 0);
        } else {
            mReminder.TypeSound = 8;
        }
        if (mSettings.contains("DefaultCountSoundReminderSettings")) {
            mReminder.CountSound = mSettings.getInt("DefaultCountSoundReminderSettings", 0);
        } else {
            mReminder.CountSound = 1;
        }
        if (mSettings.contains("DefaultCountVibroReminderSettings")) {
            mReminder.CountVibro = mSettings.getInt("DefaultCountVibroReminderSettings", 0);
        } else {
            mReminder.CountVibro = 1;
        }

        // A TypeSound outside 1 to 18, such as 0, checks no button and leaves any earlier check in
        // place.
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

        // A stored 0 means "off" and maps to the bar's last position (10 for sound, 20 for
        // vibration); any other value is used as the position. SetCountSound then maps back:
        // stored 3 gives position 3, CountSound 3 and label "3"; stored 0 gives position 10,
        // CountSound 0 and the off label.
        if (mReminder.CountSound.intValue() == 0) {
            mSeekBarCountSound.setProgress(10);
        } else {
            mSeekBarCountSound.setProgress(mReminder.CountSound.intValue());
        }
        SetCountSound();

        if (mReminder.CountVibro.intValue() == 0) {
            mSeekBarCountVibro.setProgress(20);
        } else {
            mSeekBarCountVibro.setProgress(mReminder.CountVibro.intValue());
        }
        SetCountVibro();

        // Advertising defaults to on when the key has never been saved.
        boolean show_ad = true;
        if (mSettings.contains("ReminderSettingsAdvertising")) {
            show_ad = mSettings.getBoolean("ReminderSettingsAdvertising", false);
        }
        mSwitchAdvertising.setChecked(show_ad);

        // The preview uses the raw format value, while values outside 1 to 9 fall to the default
        // branch and check format 1.
        int FormatDate = Lib.GetFormatDate(mContext);
        mSimpleFormatDate.setText(Lib.GetStrDate(mContext, Lib.CurrentTime(0), FormatDate));
        switch (FormatDate) {
            case 1:
                mRadioButtonFormatDate1.setChecked(true);
                break;
            case 2:
                mRadioButtonFormatDate2.setChecked(true);
                break;
            case 3:
                mRadioButtonFormatDate3.setChecked(true);
                break;
            case 4:
                mRadioButtonFormatDate4.setChecked(true);
                break;
            case 5:
                mRadioButtonFormatDate5.setChecked(true);
                break;
            case 6:
                mRadioButtonFormatDate6.setChecked(true);
                break;
            case 7:
                mRadioButtonFormatDate7.setChecked(true);
                break;
            case 8:
                mRadioButtonFormatDate8.setChecked(true);
                break;
            case 9:
                mRadioButtonFormatDate9.setChecked(true);
                break;
            default:
                mRadioButtonFormatDate1.setChecked(true);
                break;
        }
    }

    /**
     * Shared by the back paths, onPause and onDestroy. It leaves mSoundPool pointing at a released
     * pool, and the play button replaces it before the next preview.
     */
    private void StopSound() {
        if (mSoundPool != null) {
            mSoundPool.autoPause();
            mSoundPool.release();
        }
    }
    /**
     * Cancels any vibration preview; a null vibrator is skipped.
     */
    private void StopVibro() {
        if (mVibrator != null) {
            mVibrator.cancel();
        }
    }

    /**
     * Derives CountSound from the bar position and updates its label. Position 0 becomes 1,
     * position 10 becomes 0 (off), and any other position is used as is; for example, 5 gives
     * CountSound 5 and label "5".
     */
    private void SetCountSound() {
        if (mReminder == null) {
            return;
        }
        // While CountSound is still null the bar is not read. SetValueElements assigns CountSound
        // before it calls setProgress, so from then on the listener does update it.
        if (mReminder.CountSound == null) {
            return;
        }
        Integer Progress = mSeekBarCountSound.getProgress();
        // the last position of the bar (10) stands for "off", stored as 0
        if ((Progress == null) || (Progress == 0)) {
            mReminder.CountSound = 1;
        } else if (Progress == 10) {
            mReminder.CountSound = 0;
        } else {
            mReminder.CountSound = Progress;
        }
        if (mReminder.CountSound == 0) {
            mViewCountSound.setText(mContext.getResources().getString(R.string.reminder_activity_before_off));
        } else {
            mViewCountSound.setText(Integer.toString(mReminder.CountSound));
        }
    }
    /**
     * Same mapping as SetCountSound over a range of 20: position 0 becomes 1, position 20 becomes
     * 0 (off) and, for example, 12 stays 12.
     */
    private void SetCountVibro() {
        if (mReminder == null) {
            return;
        }
        if (mReminder.CountVibro == null) {
            return;
        }
        Integer Progress = mSeekBarCountVibro.getProgress();
        // the last position of the bar (20) stands for "off", stored as 0
        if ((Progress == null) || (Progress == 0)) {
            mReminder.CountVibro = 1;
        } else if (Progress == 20) {
            mReminder.CountVibro = 0;
        } else {
            mReminder.CountVibro = Progress;
        }
        if (mReminder.CountVibro == 0) {
            mViewCountVibro.setText(mContext.getResources().getString(R.string.reminder_activity_before_off));
        } else {
            mViewCountVibro.setText(Integer.toString(mReminder.CountVibro));
        }
    }

    /**
     * The choose-sound function gates both the sound radios and the sound count bar. When it is
     * disabled, TypeSound and CountSound keep their loaded values and the buy button is shown.
     */
    private void EnabledChooseSound() {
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
    }
    /**
     * Only the count bar and the buy button are gated here; the vibration switch itself is locked
     * in LoadPostExecute.
     */
    private void EnabledVibro() {
        if (Lib.isEnablePaidFuncVibro(mContext)) {
            mSeekBarCountVibro.setEnabled(true);

            mButtonBuyVibro.setVisibility(View.GONE);
        } else {
            mSeekBarCountVibro.setEnabled(false);

            mButtonBuyVibro.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Without the ad-off function the advertising switch is locked at its loaded value, so Save
     * writes that value back unchanged.
     */
    private void EnabledAdOff() {
        if (Lib.isEnablePaidFuncDisableAd(mContext)) {
            mSwitchAdvertising.setEnabled(true);

            mButtonBuyDisableAd.setVisibility(View.GONE);
        } else {
            mSwitchAdvertising.setEnabled(false);

            mButtonBuyDisableAd.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds its own copies of the values taken at click time; its mReminder field shadows the
     * activity's field but refers to the object passed in.
     */
    private class Save extends LoadFromSQLLite {
        REMINDER mReminder = null;
        boolean mAd = false;
        int mFormatDate = 0;

        public Save(REMINDER reminder, boolean ad, int FormatDate) {
            super(mContext);
            mReminder = reminder;
            mAd = ad;
            mFormatDate = FormatDate;
        }

        @Override
        public void LoadInBackground() {
            // The key strings must match the ones SetValueElements reads, character for character.
            // apply updates the in-memory preferences at once and writes to disk asynchronously.
            SharedPreferences mSettings = mContext.getSharedPreferences("ReminderSettings", MODE_PRIVATE);
            SharedPreferences.Editor mEditor = mSettings.edit();

            mEditor.putInt("DefauultSoundReminderSettings", mReminder.TypeSound);
            // CountSound and CountVibro are Integer values unboxed by putInt, so they must be
            // non-null at this point.
            mEditor.putInt("DefaultCountSoundReminderSettings", mReminder.CountSound);
            mEditor.putInt("DefaultCountVibroReminderSettings", mReminder.CountVibro);
            mEditor.putBoolean("ReminderSettingsAdvertising", mAd);
            mEditor.putInt("ReminderSettingsFormatDate", mFormatDate);

            mEditor.apply();

            DBSQLLite mBaseHelper = new DBSQLLite(mContext, "ru.ixbeza.reminder", null, MainActivity.VERSION_SQLLITE);
            mBaseHelper.ConnectDB();
            // The whole reminder is passed, so the task statuses set by the Save button reach the
            // database here.
            mBaseHelper.UpdateDefaultTasks(mReminder);
            mBaseHelper.CloseDB();
        }

        @Override
        public void LoadPostExecute() {
            // The screen closes only after preferences and task rows have been written, with the
            // same result code as the back paths.
            Intent intent = new Intent();
            setResult(MainActivity.RESULT_SHOW_AD_AFTER_SETTINGS, intent);
            finish();
        }

        @Override
        public void LoadPreExecute() {
        }
    }
}
