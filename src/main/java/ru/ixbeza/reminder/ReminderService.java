/*
 * Runs reminders from an accessibility service that subscribes to no accessibility events. Once a
 * second a Handler runnable scans the enabled tasks loaded from SQLite, and when a task's UTC time
 * has passed it shows an overlay window or a sticker, posts a notification, plays a sound,
 * vibrates or turns the screen on. Other components steer the service through the
 * "REMINDER.TO_REMINDER_SERVICE" broadcast, whose mode extra picks a task reload, a view restore
 * or an action on one reminder's overlays. Overlay views are tracked in mVisibleViews under random
 * view ids, which are also saved on the reminder, and sticker slots 1..10 are kept in
 * SharedPreferences. onServiceConnected must run first, because it sets mContext, mSettings, the
 * sound pool and the receiver.
 */
package ru.ixbeza.reminder;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import ru.ixbeza.reminder.Lib.Lib;
import ru.ixbeza.reminder.Lib.LoadFromSQLLite;
import ru.ixbeza.reminder.Reminders.REMINDER;
import ru.ixbeza.reminder.Reminders.ReminderActivity;
import ru.ixbeza.reminder.SQLLite.DBSQLLite;
import ru.ixbeza.reminder.Settings.CheckSettings;
import ru.ixbeza.reminder.Tasks.Task;

import static ru.ixbeza.reminder.Lib.Lib.CurrentTime;
import static ru.ixbeza.reminder.Lib.Lib.RandomString6;
import static ru.ixbeza.reminder.Lib.Lib.RingReminder;
import static ru.ixbeza.reminder.Lib.Lib.ScreenON;
import static ru.ixbeza.reminder.Lib.Lib.SecondsToStrTimeWithoutSeconds;
import static ru.ixbeza.reminder.Lib.Lib.VibroReminder;


public class ReminderService extends AccessibilityService {
    /**
     * Created lazily by StartHandler on the thread that first calls it; mRunnable reposts itself
     * on this handler to form the one-second polling loop.
     */
    public Handler  mHandlerControlTimeTask;
    /**
     * Set by StartPrepareAlarmTasks; the next run of mRunnable consumes it and starts a reload, so
     * reloads always begin from the polling loop.
     */
    public boolean  mFlagNeedUpdateAlarmTasks = false;
    /**
     * Marks a scan of mAlarmTasks in progress; mRunnable returns at once while it is set and
     * clears it when the scan finishes.
     */
    public boolean  mFlagCheckTimeTasks = false;
    /**
     * True from the moment a PrepareAlarmTasks reload is started until its LoadPostExecute
     * publishes the result; meanwhile mRunnable only reschedules itself and StartPrepareAlarmTasks
     * drops requests.
     */
    public boolean  mFlagPrepareAlarmTasks = false;
    /**
     * Tasks still waiting to fire. LoadPostExecute replaces the whole list, and mRunnable removes
     * each task as it fires.
     */
    public ArrayList<Task>  mAlarmTasks = new ArrayList<>();

    /**
     * Overlay roots this service has added to WindowManager. Each view's id equals the IDWindow or
     * IDSticker saved on its reminder, which is how broadcasts and listeners find it again.
     */
    private ArrayList<RelativeLayout>   mVisibleViews = new ArrayList<>();
    /**
     * This flag and the two below are true while a sticker, a window or a notification is being
     * built; WaitFinish spins until all three are false.
     */
    private boolean                     mFlagCreateSticker = false;
    private boolean                     mFlagCreateReminderWindow = false;
    private boolean                     mFlagCreateNotification = false;

    /**
     * True between onServiceConnected and onUnbind. onStartCommand uses it to initialise only
     * once, and onUnbind uses it to unregister the receiver only when it was registered.
     */
    public boolean mFlagConnected = false;
    private Context mContext;
    private Typeface mFontLCD;
    private SharedPreferences mSettings;
    private SoundPool mSoundPool;
    private Vibrator mVibrator;
    /**
     * Pointer position captured on ACTION_DOWN over a sticker; ACTION_MOVE measures the drag from
     * this point.
     */
    private int mOldTouchX;
    private int mOldTouchY;

    /**
     * Each run either waits for a reload in progress, or fires every due task and then starts a
     * reload if one was requested. The self-repost inside the scan branch only happens while
     * mAlarmTasks is non-empty, so with an empty list the chain ends until StartHandler posts
     * again, for example from LoadPostExecute or StartPrepareAlarmTasks.
     */
    public Runnable mRunnable = new Runnable() {
        public void run() {
            // mAlarmTasks is about to be replaced, so the scan is deferred by one second rather
            // than skipped.
            if (mFlagPrepareAlarmTasks) {
                mHandlerControlTimeTask.postDelayed(mRunnable, 1000);
                return;
            }

            if (mFlagCheckTimeTasks)
                return;

            ArrayList<Task> BeingExecuted = new ArrayList<Task>();
            mFlagCheckTimeTasks = true;
            if ((mAlarmTasks != null) && (mAlarmTasks.size() > 0)) {
                // Iterates from the end so that remove(i) only shifts entries that have already
                // been visited.
                for (int i = mAlarmTasks.size() - 1; i >= 0; i--) {
                    Task task = mAlarmTasks.get(i);
                    // A task fires when its UTC_Time is strictly earlier than CurrentTime(0); for
                    // example, a UTC_Time of 1000 with a current time of 1001 fires, and 1001 with
                    // 1001 waits for the next run.
                    if (task.UTC_Time.compareTo(CurrentTime(0)) < 0) {
                        ExecuteTask(task);
                        mAlarmTasks.remove(i);
                        // The in-memory status is changed only after ExecuteTask has run, and the
                        // changed copies are handed on below.
                        task.Status = 2;
                        BeingExecuted.add(task);
                    }
                }

                // All tasks that fired in this scan go to REMINDER.ContinueAlarmReminder in one
                // batch, and only when at least one fired.
                if (BeingExecuted.size() > 0)
                    REMINDER.ContinueAlarmReminder(mContext, BeingExecuted);

                mFlagCheckTimeTasks = false;
                // This is the only place where a scan reschedules itself, one second later.
                mHandlerControlTimeTask.postDelayed(mRunnable, 1000);
            }

            // The reload is started here rather than by callers, so it never overlaps a scan. The
            // flags are set before execute(), so a second request made meanwhile is ignored by
            // StartPrepareAlarmTasks.
            if (mFlagNeedUpdateAlarmTasks) {
                if (!mFlagPrepareAlarmTasks) {
                    mFlagNeedUpdateAlarmTasks=false;
                    mFlagPrepareAlarmTasks = true;
                    new PrepareAlarmTasks(mContext).execute();
                }
            }

            // Cleared again so the next posted run can scan, including in the path where
            // mAlarmTasks was empty.
            mFlagCheckTimeTasks = false;
        }
    };

    /**
     * Reloads alarm tasks through the LoadFromSQLLite hooks. LoadInBackground reads the tasks,
     * attaches each enabled task's reminder and finds the earliest due time; LoadPostExecute
     * publishes the list into the service and restarts polling when the earliest task is near.
     */
    private class PrepareAlarmTasks extends LoadFromSQLLite
    {
        Context mContext;
        ArrayList<Task> mPrepareAlarmTasks = new ArrayList<>();
        /**
         * Earliest UTC_Time among the enabled tasks; it stays null when none are enabled, and then
         * polling is not restarted.
         */
        Long mMinTimeExecuteTask = null;

        public PrepareAlarmTasks(Context context) {
            super(context);
            mContext = context;
        }

        @Override
        public void LoadPreExecute() {}

        @Override
        public void LoadInBackground() {
            DBSQLLite dbProvider = new DBSQLLite(mContext, "ru.ixbeza.reminder", null, MainActivity.VERSION_SQLLITE);
            dbProvider.ConnectDB();
            // GetAlarmTasks may return null; the loop below is skipped in that case and
            // mAlarmTasks becomes null, which mRunnable treats as empty.
            mPrepareAlarmTasks = dbProvider.GetAlarmTasks();
            dbProvider.CloseDB();

            if (mPrepareAlarmTasks != null) {
                for (int i = 0; i < mPrepareAlarmTasks.size(); i++) {
                    Task task = mPrepareAlarmTasks.get(i);
                    // Only enabled tasks get their parent reminder loaded and count toward the
                    // minimum; the other tasks stay in the list as they were read.
                    if (task.Status == MainActivity.STATUS_TASK_ON) {
                        task.ParentReminder = new REMINDER(task.IDReminder);
                        task.ParentReminder.Get(mContext);
                        mPrepareAlarmTasks.set(i, task);

                        // Keeps a running minimum; for due times 5000, 3000 and 4000 the value
                        // goes 5000, then 3000, and stays at 3000.
                        if (mMinTimeExecuteTask == null) {
                            mMinTimeExecuteTask = task.UTC_Time;
                        } else if (task.UTC_Time.compareTo(mMinTimeExecuteTask) < 0) {
                            mMinTimeExecuteTask = task.UTC_Time;
                        }
                    }
                }
            }
        }

        @Override
        public void LoadPostExecute() {
            mAlarmTasks = mPrepareAlarmTasks;
            // Clearing the flag lets mRunnable scan again. The restart below uses 1000*60*10 =
            // 600,000 ms: with the earliest task due at 12:00:00, StartHandler runs only if the
            // time is already past 11:50:00.
            mFlagPrepareAlarmTasks = false;

            //Запускаем обработчик если приближается срок исполнения задачи
            if ((mMinTimeExecuteTask != null) &&
                    CurrentTime(0).compareTo(mMinTimeExecuteTask - (1000*60*10)) > 0)
                StartHandler();
        }
    }

    /**
     * Dispatches on the "REMINDER.MODE_SERVICE" extra. The three check modes need no reminder and
     * are handled first; every other mode needs a "REMINDER.IDREMINDER" of at least 1 and works on
     * that reminder freshly loaded from storage.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            int ModeService = intent.getIntExtra("REMINDER.MODE_SERVICE", 0);
            // A missing mode extra reads as 0 and is ignored.
            if (ModeService < 1)
                return;

            if (ModeService == MainActivity.MODE_SERVICE_CHECK_VIEWS) {
                RetryShowViews();
                return;
            }

            if (ModeService == MainActivity.MODE_SERVICE_CHECK_TASKS) {
                StartPrepareAlarmTasks();
                return;
            }

            // Full resync: alarms are re-armed, lost overlays are restored, then the task list is
            // reloaded.
            if (ModeService == MainActivity.MODE_SERVICE_CHECK_ALARM_REMINDERS) {
                RetryAlarmReminders();
                RetryShowViews();
                StartPrepareAlarmTasks();
                return;
            }

            // A missing reminder id reads as 0, so the broadcast is ignored.
            int IDReminder = intent.getIntExtra("REMINDER.IDREMINDER", 0);
            if (IDReminder < 1)
                return;

            REMINDER reminder = new REMINDER(IDReminder);
            // Get fills the reminder's fields from storage by ID; the IDWindow and IDSticker read
            // below come from there.
            reminder.Get(mContext);
            switch (ModeService) {
                case MainActivity.MODE_SERVICE_ADD_WINDOW:
                    // The true argument makes a newly added window shake its icon.
                    ShowReminder(mContext, reminder, true);
                    break;
                case MainActivity.MODE_SERVICE_ADD_STICKER:
                    ShowSticker(mContext, reminder);
                    break;
                case MainActivity.MODE_SERVICE_REMOVE_WINDOW:
                    RemoveOverlayWindow(reminder.IDWindow, MainActivity.TYPE_TASK_WINDOW);
                    break;
                case MainActivity.MODE_SERVICE_REMOVE_STICKER:
                    RemoveOverlayWindow(reminder.IDSticker, MainActivity.TYPE_TASK_STICKER);
                    break;
                case MainActivity.MODE_SERVICE_CANCEL_REMINDER:
                    reminder.CancelReminder(mContext, mSoundPool, mVibrator, true, true);
                    break;
                // Redraws only the overlays the reminder currently has ids for; ShowSticker and
                // ShowReminder reuse a view that is still in mVisibleViews and otherwise create a
                // new one.
                case MainActivity.MODE_SERVICE_UPDATE_VIEWS_BY_REMINDER:
                    if (reminder.IDSticker > 0)
                        ShowSticker(mContext, reminder);
                    if (reminder.IDWindow > 0)
                        ShowReminder(mContext, reminder, true);
                    break;
                // After the notification and both overlays are removed, the task list is reloaded
                // so mAlarmTasks matches storage.
                case MainActivity.MODE_SERVICE_REMOVE_VISIBLE_OBJECTS:
                    RemoveNotification(reminder);
                    RemoveOverlayWindow(reminder.IDWindow, MainActivity.TYPE_TASK_WINDOW);
                    RemoveOverlayWindow(reminder.IDSticker, MainActivity.TYPE_TASK_STICKER);
                    StartPrepareAlarmTasks();
                    break;
                // Overlays and notification are removed before the row is deleted, while their ids
                // can still be read from the loaded reminder.
                case MainActivity.MODE_SERVICE_DELETE_REMINDER:
                    RemoveObjects(reminder);
                    reminder.Delete(mContext);
                    break;

                default:
                    break;
            }
        }
    };


    /**
     * Initialises the whole service; the order matters. mContext must be set before anything uses
     * it, and mSettings must be set before the Retry calls at the end, because placing a sticker
     * reads the slot preferences.
     */
    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();

        mFlagConnected = true;
        mContext = this;

        // A pool left from an earlier connection is released before it is replaced; any error
        // while releasing is ignored.
        if (mSoundPool != null) {
            try {
                mSoundPool.release();
            } catch (Exception e) {

            }
        }
        mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);


        // Any vibration from an earlier connection is cancelled before the service fetches the
        // vibrator again.
        if (mVibrator != null) {
            try {
                mVibrator.cancel();
            } catch (Exception e) {

            }
        }
        mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        new Lib.UpgrateDB(mContext).execute();

        mFontLCD = Typeface.createFromAsset(mContext.getAssets(), "font/lcd.ttf");

        // Android 13 and later take an export flag; RECEIVER_NOT_EXPORTED accepts broadcasts only
        // from this app.
        IntentFilter messageFilter = new IntentFilter("REMINDER.TO_REMINDER_SERVICE");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(mMessageReceiver, messageFilter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(mMessageReceiver,messageFilter);

        // Registers for no event types, which is why onAccessibilityEvent and onInterrupt are
        // empty.
        setDisableEvents();

        mSettings = mContext.getSharedPreferences("ReminderSettings", Context.MODE_PRIVATE);

        // Starts the polling loop, re-arms alarms of enabled reminders, restores overlays and
        // finally requests a task reload.
        StartHandler();
        RetryAlarmReminders();
        RetryShowViews();
        StartPrepareAlarmTasks();
    }

    /**
     * When the service is started before the system connects it, the flag makes it initialise once
     * here; START_REDELIVER_INTENT asks the system to restart the service and deliver the intent
     * again if the process is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if (!mFlagConnected)
            onServiceConnected();

        return START_REDELIVER_INTENT;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {

    }

    @Override
    public void onInterrupt() {

    }

    @Override
    public boolean onUnbind(Intent intent) {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the flag guards it.
        if (mFlagConnected)
            unregisterReceiver(mMessageReceiver);
        mFlagConnected = false;
        return super.onUnbind(intent);
    }


    /**
     * Handler() without a Looper binds to the calling thread's looper. Each call posts one more
     * immediate run of mRunnable.
     */
    private void StartHandler() {
        if (mHandlerControlTimeTask == null)
            mHandlerControlTimeTask = new Handler();

        mHandlerControlTimeTask.postDelayed(mRunnable, 0);
    }

    /**
     * While a reload is running the request is dropped, since its result is about to be published;
     * otherwise the flag is set and the loop is woken so its next run starts the reload.
     */
    private void StartPrepareAlarmTasks() {
        if (mFlagPrepareAlarmTasks)
            return;

        mFlagNeedUpdateAlarmTasks = true;
        StartHandler();
    }

    /**
     * Creates or refreshes the centred reminder window. It waits for other overlay work, reloads
     * the reminder, reuses the tracked view whose id matches IDWindow or inflates a new one, fills
     * the texts, wires the hide, drag and complete handlers, and then either updates the existing
     * window or adds a new one under a fresh random id that is saved on the reminder.
     */
    public void ShowReminder(Context context, REMINDER reminder, Boolean FlagBlink) {
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        WindowManager.LayoutParams params;
        RelativeLayout mViewOverlay;

        if (reminder == null)
            return;

        // Nothing is shown when CheckSettings.CheckEnableOverlay reports that overlays cannot be
        // used.
        if (!CheckSettings.CheckEnableOverlay(false, context))
            return;

        // Blocks until no other sticker, window or notification is being built, and gives up after
        // 30 minutes.
        if (!WaitFinish()) {
            return;
        }

        mFlagCreateReminderWindow = true;
        // Reloads the reminder so the texts and IDWindow are current rather than taken from the
        // caller's copy.
        reminder.Get(mContext);

        // API 26 and later require TYPE_APPLICATION_OVERLAY for app overlays, and older versions
        // use TYPE_PHONE; FLAG_NOT_FOCUSABLE leaves key input to the app underneath.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params = new WindowManager.LayoutParams((int) mContext.getResources().getDimension(R.dimen.width_reminder_window),
                    (int) mContext.getResources().getDimension(R.dimen.height_reminder_window),
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        } else {
            params = new WindowManager.LayoutParams((int) mContext.getResources().getDimension(R.dimen.width_reminder_window),
                    (int) mContext.getResources().getDimension(R.dimen.height_reminder_window),
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        }
        params.gravity = Gravity.CENTER;


        // An id above 1 counts as an existing window. If it is no longer tracked, for example
        // after the service restarted, a fresh view is inflated and the saved id is reset to 0, so
        // the add branch below runs.
        if (reminder.IDWindow > 1) {
            mViewOverlay = GetViewOverlayByID(reminder.IDWindow);
            if (mViewOverlay == null) {
                mViewOverlay = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.reminder_window, null);
                reminder.IDWindow = 0;
                REMINDER.SaveIDWindow(mViewOverlay.getContext(), reminder.ID, reminder.IDWindow);
            }
        } else {
            mViewOverlay = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.reminder_window, null);
        }

        if (mViewOverlay == null) {
            mFlagCreateReminderWindow = false;
            return;
        }

        if (reminder.Name != null) {
            TextView ReminderTitle = mViewOverlay.findViewById(R.id.ReminderTitle);
            ReminderTitle.setText(reminder.Name);
        }
        if (reminder.UTC_Time != null) {
            TextView ReminderTime = mViewOverlay.findViewById(R.id.ReminderTime);
            ReminderTime.setText(SecondsToStrTimeWithoutSeconds(reminder.UTC_Time));
            ReminderTime.setTypeface(mFontLCD);
        }
        if (reminder.Comment != null) {
            TextView ReminderComment = mViewOverlay.findViewById(R.id.ReminderComment);
            ReminderComment.setText(reminder.Comment);
        }

        // The hidden text holds the reminder ID so listeners can recover the reminder from the
        // view alone.
        TextView IDReminder = mViewOverlay.findViewById(R.id.IDReminder);
        IDReminder.setText(Integer.toString(reminder.ID));

        ImageView HideWindow = mViewOverlay.findViewById(R.id.HideWindow);
        // The hide icon's parent is the root, whose id is the window id; only the window is
        // removed, and the reminder stays active.
        HideWindow.setOnClickListener(new View.OnClickListener() {
                                               public void onClick(View v) {
                                                   RelativeLayout buttonHide = (RelativeLayout) v.getParent();
                                                   RemoveOverlayWindow(buttonHide.getId(), MainActivity.TYPE_TASK_WINDOW);
                                               }
                                           });


        // Any drag on the window closes it; returning true consumes every touch on the root.
        mViewOverlay.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_MOVE:
                        RelativeLayout MainContainer = (RelativeLayout) v;
                        RemoveOverlayWindow(MainContainer.getId(), MainActivity.TYPE_TASK_WINDOW);
                        break;

                    default:
                        break;
                }

                return true;
            }
        });


        // The Complete button sits two levels below the root. It reads the reminder ID from the
        // hidden text, removes the window, then cancels the reminder, passing the service's
        // SoundPool and Vibrator.
        Button ReminderComplete = mViewOverlay.findViewById(R.id.ReminderComplete);
        ReminderComplete.setOnClickListener(new View.OnClickListener() {
                                          public void onClick(View v) {
                                              RelativeLayout MainContainer = ((RelativeLayout) v.getParent().getParent());
                                              TextView TV_IDReminder = MainContainer.findViewById(R.id.IDReminder);

                                              Integer IDReminder = Integer.parseInt(TV_IDReminder.getText().toString());

                                              RemoveOverlayWindow(MainContainer.getId(), MainActivity.TYPE_TASK_WINDOW);

                                              REMINDER reminder = new REMINDER(IDReminder);
                                              reminder.CancelReminder(v.getContext(), mSoundPool, mVibrator, true, true);
                                          }
                                      });

        // A reused view only gets the new layout. A new view is added first and then given its id,
        // and that same id is saved as IDWindow and used for tracking.
        if (reminder.IDWindow > 1) {
            wm.updateViewLayout(mViewOverlay, params);
        } else {
            wm.addView(mViewOverlay, params);

            // The random string is parsed as an int and becomes the view id; broadcasts and the
            // listeners later find the view in mVisibleViews by this number.
            mViewOverlay.setId(Integer.parseInt(RandomString6()));
            reminder.IDWindow = mViewOverlay.getId();
            REMINDER.SaveIDWindow(mViewOverlay.getContext(), reminder.ID, reminder.IDWindow);
            mVisibleViews.add(mViewOverlay);

            // The shake plays only when the window is first added, never on a refresh.
            if (FlagBlink) {
                Animation anim = AnimationUtils.loadAnimation(mViewOverlay.getContext(), R.anim.shake);
                ImageView icon_reminder = mViewOverlay.findViewById(R.id.icon_reminder);
                icon_reminder.startAnimation(anim);
            }
        }

        // Clearing the flag releases any caller blocked in WaitFinish.
        mFlagCreateReminderWindow = false;
    }

    /**
     * Creates or refreshes the small sticker overlay, placed in one of ten fixed slots and
     * draggable. A tap expands it to show the hide, open-window and settings buttons, which
     * collapse again after 10 seconds without another tap.
     */
    private void ShowSticker(Context context, REMINDER reminder) {
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        WindowManager.LayoutParams params;
        RelativeLayout mViewOverlay;

        if (reminder == null)
            return;

        if (!CheckSettings.CheckEnableOverlay(false, context))
            return;

        if (!WaitFinish()) {
            return;
        }

        mFlagCreateSticker = true;
        reminder.Get(mContext);

        int IDSticker = 0;
        // The local IDSticker holds the id the view will get. A tracked view keeps its id;
        // otherwise a new random id is drawn and reminder.IDSticker is reset to 0, so the add
        // branch at the end runs.
        if (reminder.IDSticker > 1) {
            mViewOverlay = GetViewOverlayByID(reminder.IDSticker);
            IDSticker = reminder.IDSticker;
            if (mViewOverlay == null) {
                mViewOverlay = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.sticker_window, null);
                IDSticker = Integer.parseInt(RandomString6());
                reminder.IDSticker = 0;
            }
        } else {
            mViewOverlay = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.sticker_window, null);
            IDSticker = Integer.parseInt(RandomString6());
        }

        if (mViewOverlay == null) {
            mFlagCreateSticker = false;
            return;
        }

        // A reused sticker gives up its slot first, so ChooseStickerPlace picks again; because it
        // takes the lowest free slot, a sticker in slot 3 with slots 1 and 2 taken lands in slot 3
        // again.
        if (reminder.IDSticker > 1)
            VacateStickerPlace(mViewOverlay);
        // For a non-null view ChooseStickerPlace never returns null; when all ten slots are taken
        // it returns the default position.
        params = ChooseStickerPlace(mViewOverlay, IDSticker);
        if (params == null) {
            mFlagCreateSticker = false;
            return;
        }

        if (reminder.Name != null) {
            TextView ReminderTitle = mViewOverlay.findViewById(R.id.ReminderTitle);
            ReminderTitle.setText(reminder.Name);
        }
        if (reminder.UTC_Time != null) {
            TextView ReminderTime = mViewOverlay.findViewById(R.id.ReminderTime);
            ReminderTime.setText(SecondsToStrTimeWithoutSeconds(reminder.UTC_Time));
            ReminderTime.setTypeface(mFontLCD);
        }

        TextView IDReminder = mViewOverlay.findViewById(R.id.IDReminder);
        IDReminder.setText(Integer.toString(reminder.ID));


        // The hide icon is two levels below the root; removing the root through
        // RemoveOverlayWindow also frees the sticker's slot.
        ImageView PlaceSticker = mViewOverlay.findViewById(R.id.HideSticker);
        PlaceSticker.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RelativeLayout MainContainer = null;
                try {
                    MainContainer = (RelativeLayout)v.getParent().getParent();
                    if (MainContainer == null)
                        return;
                } catch (Exception e) {
                    return;
                }

                RemoveOverlayWindow(MainContainer.getId(), MainActivity.TYPE_TASK_STICKER);
            }
        });

        ImageView OpenWindow = mViewOverlay.findViewById(R.id.OpenWindow);
        // Hides the button row, then opens the full window for this reminder with no shake, unless
        // the reminder already has a window id.
        OpenWindow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LinearLayout ContainerButtonsSticker = (LinearLayout)v.getParent();
                if (ContainerButtonsSticker == null)
                    return;
                ContainerButtonsSticker.setVisibility(View.GONE);

                RelativeLayout MainContainer;
                try {
                    MainContainer = (RelativeLayout)v.getParent().getParent();
                    if (MainContainer == null)
                        return;
                } catch (Exception e) {
                    return;
                }

                TextView TV_IDReminder = MainContainer.findViewById(R.id.IDReminder);
                REMINDER reminder = new REMINDER(Integer.parseInt(TV_IDReminder.getText().toString()));
                reminder.Get(v.getContext());

                // A null or non-positive IDWindow means no window is currently open for the
                // reminder.
                if ((reminder.IDWindow == null) || (reminder.IDWindow < 1))
                    ShowReminder(v.getContext(), reminder, false);
            }
        });

        ImageView SettingsAlarm = mViewOverlay.findViewById(R.id.SettingsAlarm);
        // Opens ReminderActivity in change mode for this reminder; FLAG_ACTIVITY_NEW_TASK is
        // required when an activity is started from a non-activity context such as a service.
        SettingsAlarm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LinearLayout ContainerButtonsSticker = (LinearLayout)v.getParent();
                if (ContainerButtonsSticker == null)
                    return;
                ContainerButtonsSticker.setVisibility(View.GONE);

                RelativeLayout MainContainer;
                try {
                    MainContainer = (RelativeLayout)v.getParent().getParent();
                    if (MainContainer == null)
                        return;
                } catch (Exception e) {
                    return;
                }

                TextView TV_IDReminder = MainContainer.findViewById(R.id.IDReminder);
                int IDReminder = Integer.parseInt(TV_IDReminder.getText().toString());

                Intent intent = new Intent(MainContainer.getContext(), ReminderActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("REMINDER.MODE_REMINDER_ACTIVITY", MainActivity.MODE_CHANGE_REMINDER_ACTIVITY);
                intent.putExtra("REMINDER.IDREMINDER", IDReminder);
                startActivity(intent);
            }
        });

        // Each move event shifts the sticker by one tenth of the pointer offset from the
        // ACTION_DOWN point; a down at x=100 and a move to x=160 add 6 to params.x. The integer
        // division happens before Math.round, so offsets under 10 px add nothing.
        mViewOverlay.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        mOldTouchX = (int) event.getX();
                        mOldTouchY = (int) event.getY();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        LayoutParams updatedParameters = (LayoutParams) v.getLayoutParams();
                        int x = (int) event.getX();
                        int y = (int) event.getY();

                        updatedParameters.x += Math.round((x - mOldTouchX)/10);
                        updatedParameters.y += Math.round((y - mOldTouchY)/10);

                        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                        wm.updateViewLayout(v, updatedParameters);
                        break;

                    default:
                        break;
                }

                // Returning false passes the event on, so a plain tap still reaches the click
                // listener below.
                return false;
            }
        });

        // These locals are captured by the click listener and its collapse runnable.
        LinearLayout ContainerButtonsSticker = mViewOverlay.findViewById(R.id.ContainerButtonsSticker);
        RelativeLayout StickerView = mViewOverlay;


        mViewOverlay.setOnClickListener(new View.OnClickListener() {
            // Runs 10 s after a tap. It does nothing if the buttons are already hidden or if the
            // deadline stored in TimeHide is still ahead because a later tap pushed it back;
            // otherwise it hides the buttons and shrinks the sticker to the default overlay size.
            private Runnable mHideContainerButtons = new Runnable() {
                    public void run() {
                        if (ContainerButtonsSticker == null)
                            return;
                        if (!ContainerButtonsSticker.isShown())
                            return;
                        // TimeHide holds the deadline in ms as text. A tap at 50,000 stores 60,000
                        // and a second tap at 55,000 stores 65,000, so the run at 60,000 returns
                        // early and the run at 65,000 collapses the sticker.
                        Long TimeHide = Long.parseLong(((TextView)ContainerButtonsSticker.findViewById(R.id.TimeHide)).getText().toString());
                        if (TimeHide.compareTo(CurrentTime(0)) > 0)
                            return;

                        ContainerButtonsSticker.setVisibility(View.GONE);
                        RelativeLayout MainContainer = (RelativeLayout) ContainerButtonsSticker.getParent();
                        LayoutParams updatedParameters = (LayoutParams) MainContainer.getLayoutParams();
                        updatedParameters.width = Math.round(MainContainer.getContext().getResources().getDimension(R.dimen.default_size_overlay));
                        updatedParameters.height = Math.round(MainContainer.getContext().getResources().getDimension(R.dimen.default_size_overlay));

                        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                        wm.updateViewLayout(MainContainer, updatedParameters);
                    }
                };

                // A tap shows the buttons, enlarges the sticker to a fixed 350 by 400 px, stores a
                // deadline 10,000 ms ahead and schedules the collapse for the same moment.
                public void onClick(View v) {
                    RelativeLayout MainContainer = (RelativeLayout) v;
                    LinearLayout ContainerButtonsSticker = StickerView.findViewById(R.id.ContainerButtonsSticker);
                    ContainerButtonsSticker.setVisibility(View.VISIBLE);
                    LayoutParams updatedParameters = (LayoutParams) MainContainer.getLayoutParams();
                    updatedParameters.width = 350;
                    updatedParameters.height = 400;

                    WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                    wm.updateViewLayout(MainContainer, updatedParameters);

                    TextView TimeHide = ContainerButtonsSticker.findViewById(R.id.TimeHide);
                    TimeHide.setText(Long.toString(CurrentTime(0)+ (10000)));
                    new Handler().postDelayed(mHideContainerButtons, (10000));
                }
            });

        // For a reused view the id is set again before its layout is updated; a new view is added,
        // given its id, saved through SaveIDStiker and tracked.
        if (reminder.IDSticker > 1) {
            mViewOverlay.setId(IDSticker);
            wm.updateViewLayout(mViewOverlay, params);
        } else {
            wm.addView(mViewOverlay, params);
            mViewOverlay.setId(IDSticker);
            reminder.IDSticker = mViewOverlay.getId();
            REMINDER.SaveIDStiker(mViewOverlay.getContext(), reminder.ID, reminder.IDSticker);
            mVisibleViews.add(mViewOverlay);
        }

        mFlagCreateSticker = false;
    }


    /**
     * Finds the tracked root by id, stops tracking it, removes it from WindowManager if it is
     * shown (freeing the slot for stickers) and clears the reminder's saved id of the given type.
     * An unknown id changes nothing, including the saved ids.
     */
    private void RemoveOverlayWindow(int IDMainContainer, Integer TypeObjectOverlay) {
        RelativeLayout MainContainer;
        Integer IDReminder;
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);

        if (mVisibleViews == null)
            return;

        MainContainer = null;
        // MainContainer is reset on every non-matching entry, so a null after the loop means no
        // match was found.
        for (int i = 0; i < mVisibleViews.size(); i++) {
            MainContainer = mVisibleViews.get(i);
            if (MainContainer.getId() == IDMainContainer) {
                mVisibleViews.remove(i);
                break;
            }

            MainContainer = null;
        }

        if (MainContainer == null)
            return;

        // The reminder ID is read from the hidden text before the view is detached.
        IDReminder = Integer.parseInt(((TextView)MainContainer.findViewById(R.id.IDReminder)).getText().toString());

        try {
            // Only shown views are removed; any exception from WindowManager is swallowed so that
            // the saved id is still cleared below.
            if (MainContainer.isShown()) {
                if (TypeObjectOverlay == MainActivity.TYPE_TASK_STICKER)
                    VacateStickerPlace(MainContainer);
                wm.removeView(MainContainer);
            }
        } catch (Exception e) {

        }

        // The saved id is cleared to null only for the sticker and window types; any other type
        // leaves the reminder's ids as they are.
        if ((IDReminder != null) && (TypeObjectOverlay != null)) {
            switch (TypeObjectOverlay) {
                case MainActivity.TYPE_TASK_STICKER:
                    REMINDER.SaveIDStiker(MainContainer.getContext(), IDReminder, null);
                    break;
                case MainActivity.TYPE_TASK_WINDOW:
                    REMINDER.SaveIDWindow(MainContainer.getContext(), IDReminder, null);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Restores overlays after views were lost. It returns early when CheckViews reports every
     * tracked view as shown; otherwise it reloads every reminder that has a saved view id and
     * shows its overlay again if the reminder is enabled.
     */
    private void RetryShowViews() {
        if (CheckViews())
            return;

        if (!WaitFinish()) {
            return;
        }

        DBSQLLite dbProvider = new DBSQLLite(mContext, "ru.ixbeza.reminder", null, MainActivity.VERSION_SQLLITE);
        dbProvider.ConnectDB();
        ArrayList<REMINDER> ListReminder = dbProvider.GetReminderByNotNullIDView();
        dbProvider.CloseDB();
        if (ListReminder == null)
            return;

        REMINDER reminder;
        for (int i = 0; i < ListReminder.size(); i++) {
            reminder = ListReminder.get(i);
            if (reminder == null)
                continue;
            if (reminder.Status != MainActivity.STATUS_REMINDER_ON)
                continue;

            // Shows one overlay per reminder: the window when IDWindow is positive, else the
            // sticker. Because the saved id is no longer tracked, ShowReminder and ShowSticker
            // create fresh views.
            if (reminder.IDWindow > 0) {
                ShowReminder(mContext, reminder, true);
            } else if (reminder.IDSticker > 0) {
                ShowSticker(mContext, reminder);
            }
        }
    }

    /**
     * Returns true only when the list is non-empty and every view in it is shown. It drops views
     * that are no longer shown and resets their sticker slots; an empty list returns false, so
     * RetryShowViews reloads from storage.
     */
    private Boolean CheckViews() {
        if (mVisibleViews == null)
            return false;

        if (mVisibleViews.size() < 1)
            return false;

        RelativeLayout mViewOverlay;
        Boolean FlagExistsViews = true;
        for (int i = 0; i < mVisibleViews.size(); i++) {
            mViewOverlay = mVisibleViews.get(i);
            if (mViewOverlay == null)
                continue;

            // The i-- after remove keeps the index on the element that shifted into this position.
            if (!mViewOverlay.isShown()) {
                mVisibleViews.remove(i);
                i--;
                FlagExistsViews = false;

                // Any exception, including a view without a parseable slot number, leaves
                // NumberPlaceSticker null, and then no slot is reset.
                TextView TV_NumberPlaceSticker = mViewOverlay.findViewById(R.id.PlaceSticker);
                Integer NumberPlaceSticker = null;
                try {
                    NumberPlaceSticker = Integer.parseInt(TV_NumberPlaceSticker.getText().toString());
                } catch (Exception e) {
                }

                if (NumberPlaceSticker != null)
                    ResetPlaceSticker(NumberPlaceSticker);
            }
        }

        return FlagExistsViews;
    }

    /**
     * Re-arms the alarm of every enabled reminder. When the query returns null, all tracking state
     * is reset instead: tracked views are forgotten, all ten slots are emptied and the create
     * flags are cleared.
     */
    private void RetryAlarmReminders() {
        ArrayList<REMINDER> ListReminder = new ArrayList<REMINDER>();

        DBSQLLite dbProvider = new DBSQLLite(mContext, "ru.ixbeza.reminder", null, MainActivity.VERSION_SQLLITE);
        dbProvider.ConnectDB();
        ListReminder = dbProvider.GetReminders(false, false, MainActivity.STATUS_REMINDER_ON);
        dbProvider.CloseDB();
        if (ListReminder == null) {
            mVisibleViews.clear();
            ResetAllPlacesSticker();
            mFlagCreateSticker = false;
            mFlagCreateReminderWindow = false;

            return;
        }

        REMINDER reminder;
        for (int i = 0; i < ListReminder.size(); i++) {
            reminder = ListReminder.get(i);
            if (reminder == null)
                continue;

            reminder.SetAlarm(mContext);
        }
    }


    /**
     * Sets eventTypes to 0 so the service receives no accessibility events, with generic feedback;
     * the flags field is set only on API 16 and later.
     */
    private void setDisableEvents() {
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        info.eventTypes = 0;
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
            info.flags = AccessibilityServiceInfo.DEFAULT;

        setServiceInfo(info);
    }

    /**
     * Linear search of mVisibleViews by view id; returns null for a null id or when no tracked
     * view matches.
     */
    private RelativeLayout GetViewOverlayByID(Integer IDMainContainer) {
        if (IDMainContainer == null)
            return null;

        RelativeLayout mViewOverlay = null;
        for (int i = 0; i < mVisibleViews.size(); i++) {
            mViewOverlay = mVisibleViews.get(i);
            if (mViewOverlay.getId() == IDMainContainer)
                break;
            mViewOverlay = null;
        }

        return mViewOverlay;

    }

    /**
     * Checks run in order. A disabled reminder has its alarm id cleared and the task is left as it
     * is; a task that is not enabled, or not yet due, is skipped. Otherwise the action for
     * TypeTask runs, the task is stored as complete, the reminder's alarm id is cleared and the UI
     * gets a refresh broadcast.
     */
    private void ExecuteTask(Task task) {
        if (task.ParentReminder.Status != MainActivity.STATUS_REMINDER_ON) {
            task.ParentReminder.ClearIDAlarm(mContext);
            return;
        }
        if (task.Status != MainActivity.STATUS_TASK_ON)
            return;
        if (task.UTC_Time.compareTo(CurrentTime(0)) > 0)
            return;

        switch (task.TypeTask) {
            case MainActivity.TYPE_TASK_WINDOW:

                ShowReminder(mContext, task.ParentReminder, true);

                break;

            case MainActivity.TYPE_TASK_STICKER:

                ShowSticker(mContext, task.ParentReminder);

                break;

            case MainActivity.TYPE_TASK_NOTIFICATION:

                // The notification path waits for other overlay work too and sets its own flag
                // while it posts.
                if (!WaitFinish()) {
                    break;
                }

                mFlagCreateNotification = true;
                task.ParentReminder.SendNotification(mContext);
                mFlagCreateNotification = false;

                break;

            case MainActivity.TYPE_TASK_SOUND:

                // Each sound task gets a new single-stream SoundPool; the previous pool is
                // released first, and errors while releasing are ignored.
                if (mSoundPool != null) {
                    try {
                        mSoundPool.release();
                    } catch (Exception e) {

                    }
                }

                mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

                // A TYPE_BEFORE task rings once; any other task rings CountSound times. Vibration
                // below follows the same rule with CountVibro.
                if (task.Type == MainActivity.TYPE_BEFORE)
                    RingReminder(mContext, mSoundPool, task.ParentReminder.TypeSound, 1);
                else
                    RingReminder(mContext, mSoundPool, task.ParentReminder.TypeSound, task.ParentReminder.CountSound);

                break;

            case MainActivity.TYPE_TASK_VIBRO:

                if (mVibrator == null)
                    mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

                if (task.Type == MainActivity.TYPE_BEFORE)
                    VibroReminder(mContext, mVibrator, 1);
                else
                    VibroReminder(mContext, mVibrator, task.ParentReminder.CountVibro);

                break;

            case MainActivity.TYPE_TASK_SCREEN_ON:

                ScreenON(mContext);

                break;

            default:
                break;
        }

        // The completion is written to storage here; mRunnable separately changes the in-memory
        // copy after this method returns.
        task.SetStatus(mContext, MainActivity.STATUS_TASK_COMPLETE);

        if (task.ParentReminder != null)
            task.ParentReminder.ClearIDAlarm(mContext);


        // Sends the "REMINDER.NEW_PAGE_TO_ACTIVITY" broadcast with the refresh extra set to true.
        Intent intent = new Intent("REMINDER.NEW_PAGE_TO_ACTIVITY");
        intent.putExtra("REMINDER.REFRESH_PAGE_NOW", true);

        mContext.sendBroadcast(intent);
    }

    /**
     * Claims the lowest free slot for the sticker. It writes IDSticker under that slot's
     * preference key, takes the position from the MainActivity constants for that slot and records
     * the slot number in the view's PlaceSticker text so it can be freed later. With all slots
     * taken, the number is 11: nothing is written and the default position is used.
     */
    private LayoutParams ChooseStickerPlace(RelativeLayout mViewOverlay, int IDSticker) {
        LayoutParams params;

        if (mViewOverlay == null)
            return null;

        SharedPreferences.Editor editor = mSettings.edit();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params = new LayoutParams((int) mContext.getResources().getDimension(R.dimen.default_size_overlay),
                    (int) mContext.getResources().getDimension(R.dimen.default_size_overlay),
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        } else {
            params = new LayoutParams((int) mContext.getResources().getDimension(R.dimen.default_size_overlay),
                    (int) mContext.getResources().getDimension(R.dimen.default_size_overlay),
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        }

        // LEFT|TOP gravity makes params.x and params.y offsets from the top-left corner.
        params.gravity = Gravity.LEFT | Gravity.TOP;

        TextView PlaceSticker = mViewOverlay.findViewById(R.id.PlaceSticker);
        int NextPlace = GetNextFreePlaceBySticker();
        PlaceSticker.setText(Integer.toString(NextPlace));
            switch (NextPlace) {
                case 1:
                    editor.putString("ReminderSettingsStickerPlace1", Integer.toString(IDSticker));
                    params.x = MainActivity.PLACE1_LEFT_OVERLAY;
                    params.y = MainActivity.PLACE1_TOP_OVERLAY;
                    break;
                case 2:
                    editor.putString("ReminderSettingsStickerPlace2", Integer.toString(IDSticker));
                    params.x = MainActivity.PLACE2_LEFT_OVERLAY;
                    params.y = MainActivity.PLACE2_TOP_OVERLAY;
                    break;
                case 3:
                    editor.putString("ReminderSettingsStickerPlace3", Integer.toString(IDSticker));
                    params.x = MainActivity.PLACE3_LEFT_OVERLAY;
                    params.y = MainActivity.PLACE3_TOP_OVERLAY;
                    break;
                case 4:
                    editor.putString("ReminderSettingsStickerPlace4", Integer.toString(IDSticker));
                    params.x = MainActivity.PLACE4_LEFT_OVERLAY;
                    params.y = MainActivity.PLACE4_TOP_OVERLAY;
                    break;
                case 5:
                    editor.putString("ReminderSettingsStickerPlace5", Integer.toString(IDSticker));
                    params.x = MainActivity.PLACE5_LEFT_OVERLAY;
                    params.y = MainActivity.PLACE5_TOP_OVERLAY;
                    break;
                case 6:
                    editor.putString("ReminderSettingsStickerPlace6", Integer.toString(IDSticker));
                    params.x = MainActivity.PLACE6_LEFT_OVERLAY;
                    params.y = MainActivity.PLACE6_TOP_OVERLAY;
                    break;
                case 7:
                    editor.putString("ReminderSettingsStickerPlace7", Integer.toString(IDSticker));
                    params.x = MainActivity.PLACE7_LEFT_OVERLAY;
                    params.y = MainActivity.PLACE7_TOP_OVERLAY;
                    break;
                case 8:
                    editor.putString("ReminderSettingsStickerPlace8", Integer.toString(IDSticker));
                    params.x = MainActivity.PLACE8_LEFT_OVERLAY;
                    params.y = MainActivity.PLACE8_TOP_OVERLAY;
                    break;
                case 9:
                    editor.putString("ReminderSettingsStickerPlace9", Integer.toString(IDSticker));
                    params.x = MainActivity.PLACE9_LEFT_OVERLAY;
                    params.y = MainActivity.PLACE9_TOP_OVERLAY;
                    break;
                case 10:
                    editor.putString("ReminderSettingsStickerPlace10", Integer.toString(IDSticker));
                    params.x = MainActivity.PLACE10_LEFT_OVERLAY;
                    params.y = MainActivity.PLACE10_TOP_OVERLAY;
                    break;
                default:
                    params.x = MainActivity.DEFAULT_LEFT_OVERLAY;
                    params.y = MainActivity.DEFAULT_TOP_OVERLAY;
                    break;
            }

        // apply() updates the in-memory preferences at once and writes to disk asynchronously, so
        // the next GetNextFreePlaceBySticker already sees the slot as taken.
        editor.apply();

        return params;
    }

    /**
     * Frees the slot recorded in the view's PlaceSticker text. Passing null to putString removes
     * the key, which GetNextFreePlaceBySticker treats as free. It returns false only when the text
     * cannot be parsed; a number outside 1..10, such as 11, frees nothing.
     */
    private Boolean VacateStickerPlace(RelativeLayout mViewOverlay) {
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        SharedPreferences.Editor editor = mSettings.edit();

        TextView PlaceSticker = mViewOverlay.findViewById(R.id.PlaceSticker);
        Integer NumberPlace;
        try {
            NumberPlace = Integer.parseInt(PlaceSticker.getText().toString());
        } catch (Exception e) {
            return false;
        }
        switch (NumberPlace) {
            case 1:
                editor.putString("ReminderSettingsStickerPlace1", null);
                break;
            case 2:
                editor.putString("ReminderSettingsStickerPlace2", null);
                break;
            case 3:
                editor.putString("ReminderSettingsStickerPlace3", null);
                break;
            case 4:
                editor.putString("ReminderSettingsStickerPlace4", null);
                break;
            case 5:
                editor.putString("ReminderSettingsStickerPlace5", null);
                break;
            case 6:
                editor.putString("ReminderSettingsStickerPlace6", null);
                break;
            case 7:
                editor.putString("ReminderSettingsStickerPlace7", null);
                break;
            case 8:
                editor.putString("ReminderSettingsStickerPlace8", null);
                break;
            case 9:
                editor.putString("ReminderSettingsStickerPlace9", null);
                break;
            case 10:
                editor.putString("ReminderSettingsStickerPlace10", null);
                break;
            default:
                break;
        }

        editor.apply();

        return true;
    }

    /**
     * Marks a slot free by storing an empty string instead of removing the key;
     * GetNextFreePlaceBySticker treats an empty value and a missing key alike as free.
     */
    private void ResetPlaceSticker(int NumberPlace) {
        SharedPreferences.Editor editor = mSettings.edit();

        switch (NumberPlace) {
            case 1:
                editor.putString("ReminderSettingsStickerPlace1", "");
                break;
            case 2:
                editor.putString("ReminderSettingsStickerPlace2", "");
                break;
            case 3:
                editor.putString("ReminderSettingsStickerPlace3", "");
                break;
            case 4:
                editor.putString("ReminderSettingsStickerPlace4", "");
                break;
            case 5:
                editor.putString("ReminderSettingsStickerPlace5", "");
                break;
            case 6:
                editor.putString("ReminderSettingsStickerPlace6", "");
                break;
            case 7:
                editor.putString("ReminderSettingsStickerPlace7", "");
                break;
            case 8:
                editor.putString("ReminderSettingsStickerPlace8", "");
                break;
            case 9:
                editor.putString("ReminderSettingsStickerPlace9", "");
                break;
            case 10:
                editor.putString("ReminderSettingsStickerPlace10", "");
                break;
            default:
                break;
        }

        editor.apply();
    }

    private void ResetAllPlacesSticker() {
        for (int i = 1; i <= 10; i++) {
            ResetPlaceSticker(i);
        }
    }

    // Returns the first place (1..10) that is missing or empty; 11 when all places are taken
    private int GetNextFreePlaceBySticker() {
        // Each slot is checked twice: a missing key, or a value matching the empty pattern, which
        // only the empty string does. With slot 1 holding an id and slot 2 removed, the result is
        // 2.
        if (!mSettings.contains("ReminderSettingsStickerPlace1"))
            return 1;
        if (mSettings.getString("ReminderSettingsStickerPlace1", "").matches(""))
            return 1;

        if (!mSettings.contains("ReminderSettingsStickerPlace2"))
            return 2;
        if (mSettings.getString("ReminderSettingsStickerPlace2", "").matches(""))
            return 2;

        if (!mSettings.contains("ReminderSettingsStickerPlace3"))
            return 3;
        if (mSettings.getString("ReminderSettingsStickerPlace3", "").matches(""))
            return 3;

        if (!mSettings.contains("ReminderSettingsStickerPlace4"))
            return 4;
        if (mSettings.getString("ReminderSettingsStickerPlace4", "").matches(""))
            return 4;

        if (!mSettings.contains("ReminderSettingsStickerPlace5"))
            return 5;
        if (mSettings.getString("ReminderSettingsStickerPlace5", "").matches(""))
            return 5;

        if (!mSettings.contains("ReminderSettingsStickerPlace6"))
            return 6;
        if (mSettings.getString("ReminderSettingsStickerPlace6", "").matches(""))
            return 6;

        if (!mSettings.contains("ReminderSettingsStickerPlace7"))
            return 7;
        if (mSettings.getString("ReminderSettingsStickerPlace7", "").matches(""))
            return 7;

        if (!mSettings.contains("ReminderSettingsStickerPlace8"))
            return 8;
        if (mSettings.getString("ReminderSettingsStickerPlace8", "").matches(""))
            return 8;

        if (!mSettings.contains("ReminderSettingsStickerPlace9"))
            return 9;
        if (mSettings.getString("ReminderSettingsStickerPlace9", "").matches(""))
            return 9;

        if (!mSettings.contains("ReminderSettingsStickerPlace10"))
            return 10;
        if (mSettings.getString("ReminderSettingsStickerPlace10", "").matches(""))
            return 10;

        return 11;
    }


    /**
     * Cancels the posted notification only when IDNotification is above 1, then saves 0 as the
     * reminder's notification id.
     */
    private void RemoveNotification(REMINDER reminder) {
        if (reminder == null)
            return;

        if ((reminder.IDNotification != null) && (reminder.IDNotification > 1)) {
            NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(reminder.IDNotification);

            REMINDER.SaveIDNotification(mContext, reminder.ID, 0);
        }
    }

    /**
     * Removes the notification, the window and the sticker, each only when its saved id is above
     * 1. The literal type codes passed here decide, through the switch in RemoveOverlayWindow,
     * whether a slot is freed and which saved id is cleared.
     */
    private void RemoveObjects(REMINDER reminder) {
        if (reminder == null)
            return;

        RemoveNotification(reminder);
        if ((reminder.IDWindow != null) && (reminder.IDWindow > 1))
            RemoveOverlayWindow(reminder.IDWindow, 5);
        if ((reminder.IDSticker != null) && (reminder.IDSticker > 1))
            RemoveOverlayWindow(reminder.IDSticker, 1);
    }

    /**
     * Busy-waits on the calling thread until no sticker, window or notification is being built,
     * and returns true at once when none is. With 1000*60*30 = 1,800,000 ms, a wait that began at
     * time T returns false once the current time exceeds T + 1,800,000.
     */
    private boolean WaitFinish() {
        Long BeginTime = CurrentTime(0);
        while (true) {
            if (!mFlagCreateSticker && !mFlagCreateReminderWindow && !mFlagCreateNotification)
                break;

            // выходим по таймауту если что то пошло не так
            // 30м
            if (BeginTime.compareTo(CurrentTime(0) - (1000 * 60 * 30)) < 0)
                return false;
        }

        return true;
    }
}
