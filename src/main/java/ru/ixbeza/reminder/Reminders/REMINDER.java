package ru.ixbeza.reminder.Reminders;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Vibrator;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import ru.ixbeza.reminder.Lib.Lib;
import ru.ixbeza.reminder.Lib.LoadFromSQLLite;
import ru.ixbeza.reminder.MainActivity;
import ru.ixbeza.reminder.R;
import ru.ixbeza.reminder.SQLLite.DBSQLLite;
import ru.ixbeza.reminder.Tasks.Task;

/**
 * Holds one reminder with its main, before and after task lists. The methods edit it through
 * dialogs, persist it with DBSQLLite and keep one alarm at the earliest active task time.
 */
public class REMINDER {
//Структура напоминания
    public int ID;//локальное уникальное id напоминания в программе
    public Integer IDSticker;//ID стикера
    public Integer IDWindow;//ID плашки на экране
    public Integer IDNotification;//ID уведомлиния
    public String Name;//Наименование напоминание
    public String Comment;//Комментарий к напоминанию
    /**
     * Epoch milliseconds. NULL_VALUE_UTC_TIME marks an unset time, which stops periodic rolling.
     */
    public Long UTC_Time = MainActivity.NULL_VALUE_UTC_TIME;//Время срабатывания напоминания
    /**
     * "0" means no alarm is set.
     */
    public String IDAlarm = MainActivity.NULL_VALUE_ID_ALARM;//ID установленного будильника (Long преобразованный в строку)
    public Long MinTimeAlarm = MainActivity.NULL_VALUE_MIN_TIME_ALARM;//Минимальное время из всех задач напоминания для срабатывания AlarmReminder
    public Integer Type;//1 - Бнз повтора; 2 - Каждый час; 3 - Каждый день; 4 - Каждую неделю; 5 - Каждый месяц; 6 - Каждые 3 месяца; 7 - Каждый год
    public Integer TypeSound;//тип звукового сигнала
    public Integer CountSound;//количество раз для звука
    public Integer CountVibro;//количество раз для вибро
    /**
     * Only read for Type 3. Null or empty means every day.
     */
    public List<Integer> DaysOfWeek = new ArrayList<>();//1 - воскресенье, 2 - понедельник, 3 - вторник, 4 - среда, 5 - четверг, 6 - пятница, 7 - суббота
    /**
     * When 1, every computed time is moved with Lib.GetLastDateOfMonth.
     */
    public Integer InLastDayOfMonth;//1 - напоминание в последний день месяца
    /**
     * Values used in this class are 0 for off, 1 for active and 2 for completed.
     */
    public int Status;//Статус напоминания, 1 - Активно
    public int CountActiveTasks = 0;//кол-во активных задач
    public List<Task> TasksList = new ArrayList<>();//Основной список задач как массив <Task>
    public List<Task> TasksListBefore = new ArrayList<>();//Список задач перед Напоминанием как массив <Task>
    public List<Task> TasksListAfter = new ArrayList<>();//Список задач после Напоминания как массив <Task>

//Конструктор
    public REMINDER(int mID) {
            ID = mID;
    }//public REMINDER(int mID)-----------------------------------------------------------------------------

//Ответ на минуты для TasksListBefore и TasksListAfter-------------------------------------------------
    public void AnswerMinute(Context mContext, Integer mSelectedMinute, final TextView mViewMinute, final int mType,final int mPositionTask){

        String mMinute = " "+mContext.getString(R.string.minute);
        String mHour = " "+mContext.getString(R.string.hour);
        final String[] mMinuteStringArray = new String[]{
                "1"+mMinute,
                "2"+mMinute,
                "5"+mMinute,
                "10"+mMinute,
                "15"+mMinute,
                "20"+mMinute,
                "30"+mMinute,
                "1"+mHour,
                "10"+mHour
        };

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext);
        mBuilder.setTitle(mContext.getString(R.string.alert_dialog_minute));
        mBuilder.setNeutralButton(mContext.getString(R.string.Cancel),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface mDialog, int which) {
                mDialog.cancel();
            }
        });

        // Maps a stored minute value to its row in mMinuteStringArray. A value not in the list
        // leaves row 0 (1 minute) preselected. This switch, the array and the reverse switch in
        // onClick must list the same nine values in the same order.
        int mItemSelected = 0;
        if(mSelectedMinute != null) {
            switch (mSelectedMinute) {
                case 1:
                    mItemSelected = 0;
                    break;

                case 2:
                    mItemSelected = 1;
                    break;

                case 5:
                    mItemSelected = 2;
                    break;

                case 10:
                    mItemSelected = 3;
                    break;

                case 15:
                    mItemSelected = 4;
                    break;

                case 20:
                    mItemSelected = 5;
                    break;

                case 30:
                    mItemSelected = 6;
                    break;

                case 60:
                    mItemSelected = 7;
                    break;

                case 600:
                    mItemSelected = 8;
                    break;
            }
        }

        final REMINDER mReminder = this;

        mBuilder.setSingleChoiceItems(mMinuteStringArray, mItemSelected, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int mChoiceMinute = 0;
                switch (which){
                    case 0:
                        mChoiceMinute = 1;
                        break;

                    case 1:
                        mChoiceMinute = 2;
                        break;

                    case 2:
                        mChoiceMinute = 5;
                        break;

                    case 3:
                        mChoiceMinute = 10;
                        break;

                    case 4:
                        mChoiceMinute = 15;
                        break;

                    case 5:
                        mChoiceMinute = 20;
                        break;

                    case 6:
                        mChoiceMinute = 30;
                        break;

                    case 7:
                        mChoiceMinute = 60;
                        break;

                    case 8:
                        mChoiceMinute = 600;
                        break;
                }

                // The text view always shows plain minutes, so 10 hours shows as 600.
                mViewMinute.setText(Integer.toString(mChoiceMinute));

                // mType 1 edits TasksListBefore and mType 2 edits TasksListAfter; any other value
                // only updates the text. mPositionTask must be a valid index in that list.
                switch (mType){
                    case MainActivity.TYPE_BEFORE:
                        Task newTaskBefore = mReminder.TasksListBefore.get(mPositionTask);
                        // Before tasks run Minute minutes ahead of the reminder: 5 minutes gives
                        // UTC_Time minus 300,000 ms. The 1000L makes the last multiplication long.
                        newTaskBefore.Minute = mChoiceMinute;
                        //Пересчитываем время для задачи
                        newTaskBefore.UTC_Time = mReminder.UTC_Time - newTaskBefore.Minute*60*1000L;
                        mReminder.TasksListBefore.set(mPositionTask,newTaskBefore);
                        break;

                    case MainActivity.TYPE_AFTER:
                        Task newTaskAfter = mReminder.TasksListAfter.get(mPositionTask);
                        // After tasks run Minute minutes past the reminder time; 600 minutes adds
                        // 36,000,000 ms.
                        newTaskAfter.Minute = mChoiceMinute;
                        //Пересчитываем время для задачи
                        newTaskAfter.UTC_Time = mReminder.UTC_Time + (newTaskAfter.Minute)*60*1000L;
                        mReminder.TasksListAfter.set(mPositionTask,newTaskAfter);
                        break;
                }

                // A tap applies the value and closes the dialog at once; there is no confirm
                // button.
                dialog.cancel();

            }//public void onClick(DialogInterface dialog, int which) {
        });


        AlertDialog mAlertDialog = mBuilder.create();
        // A touch outside the dialog does not close it.
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.show();



    }//public void AnswerMinute(Context mContext, Integer mSelectedMinute, final TextView mViewMinute, final int mType,final int mPositionTask){------------

//Ответ на дни недели для DaysOfWeek--------------------------------------------------------------------
    public void AnswerDaysOfWeek(Context mContext, final TextView mViewDaysOfWeek){

        // The order must stay Sunday to Saturday, because index + 1 is stored as the day number.
        final String[] mDaysOfWeekStringArray = new String[]{
            mContext.getResources().getString(R.string.reminder_activity_sunday_full),
            mContext.getResources().getString(R.string.reminder_activity_monday_full),
            mContext.getResources().getString(R.string.reminder_activity_tuesday_full),
            mContext.getResources().getString(R.string.reminder_activity_wednesday_full),
            mContext.getResources().getString(R.string.reminder_activity_thursday_full),
            mContext.getResources().getString(R.string.reminder_activity_friday_full),
            mContext.getResources().getString(R.string.reminder_activity_saturday_full)
        };

        final boolean[] mCheckedItemsArray = new boolean[]{
            false,
            false,
            false,
            false,
            false,
            false,
            false
        };

        //Отображение уже выбранных значений
        if(DaysOfWeek != null){
            for (int i=0; i < DaysOfWeek.size(); i++){
                Integer mIDDay = DaysOfWeek.get(i);
                // DaysOfWeek values 1 to 7 map to checkbox indexes 0 to 6, Sunday first, the same
                // numbering as Calendar.DAY_OF_WEEK. A value outside that range throws here; null
                // entries are skipped.
                if(mIDDay != null)mCheckedItemsArray[mIDDay - 1] = true;
            }//for (int i=0; i < DaysOfWeek.size(); i++){
        }//if(DaysOfWeek != null){

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext);
        mBuilder.setTitle(mContext.getString(R.string.alert_dialog_daysofweek));
        mBuilder.setNeutralButton(mContext.getString(R.string.Cancel),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface mDialog, int which) {
                mDialog.cancel();
            }
        });

         final REMINDER mReminder = this;

        mBuilder.setPositiveButton(mContext.getString(R.string.Choose), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                //Сохраняем выбранные настройки в список DaysOfWeek
                if(mReminder.DaysOfWeek == null)mReminder.DaysOfWeek = new ArrayList();
                // The list is rebuilt from the checkboxes in index order, so it is always sorted 1
                // to 7 with no duplicates. Cancel never reaches this code, so cancelling leaves
                // DaysOfWeek unchanged.
                mReminder.DaysOfWeek.clear();

                     for (int i=0; i < mCheckedItemsArray.length; i++ ){
                         if(mCheckedItemsArray[i]){
                             Integer IDDay = i+1;
                             mReminder.DaysOfWeek.add(IDDay);
                         }//if(mCheckedItemsArray[i]){
                     }//for (int i=0; i < mCheckedItemsArray.length; i++ ){

                mReminder.SetViewDaysOfWeek(mViewDaysOfWeek);

                dialog.cancel();
            }
        });


        mBuilder.setMultiChoiceItems(mDaysOfWeekStringArray, mCheckedItemsArray, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean choice) {
                // Keeps the array in step with the checkboxes. It is copied into DaysOfWeek only
                // by the Choose button.
                mCheckedItemsArray[which] = choice;
            }
        });


        AlertDialog mAlertDialog = mBuilder.create();
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.show();

    }//public void AnswerDaysOfWeek(Context mContext, final TextView mViewDaysOfWeek){--------------------------


    public void SetViewDaysOfWeek(TextView mViewDaysOfWeek){

        //Формируем строку выбранных дней недели
        Context mContext = mViewDaysOfWeek.getContext();
        // A null or empty DaysOfWeek is shown as EveryDay, matching GetNextAlarmTime, which then
        // repeats daily on any weekday.
        String mStrDays = "";
        if(DaysOfWeek == null){
            mStrDays = mContext.getResources().getString(R.string.EveryDay);
        }else if(DaysOfWeek.size()<1){
            mStrDays = mContext.getResources().getString(R.string.EveryDay);
        }else{
            for (int i=0; i<DaysOfWeek.size(); i++) {
                switch (DaysOfWeek.get(i)) {
                    case 1:
                        mStrDays += mContext.getResources().getString(R.string.reminder_activity_sunday)+",";
                        break;
                    case 2:
                        mStrDays += mContext.getResources().getString(R.string.reminder_activity_monday)+",";
                        break;
                    case 3:
                        mStrDays += mContext.getResources().getString(R.string.reminder_activity_tuesday)+",";
                        break;
                    case 4:
                        mStrDays += mContext.getResources().getString(R.string.reminder_activity_wednesday)+",";
                        break;
                    case 5:
                        mStrDays += mContext.getResources().getString(R.string.reminder_activity_thursday)+",";
                        break;
                    case 6:
                        mStrDays += mContext.getResources().getString(R.string.reminder_activity_friday)+",";
                        break;
                    case 7:
                        mStrDays += mContext.getResources().getString(R.string.reminder_activity_saturday)+",";
                        break;
                }//switch (DaysOfWeek.get(i)){
            }//for (int i=0; i<DaysOfWeek.size(); i++){

            // Drops the trailing comma, so "Mon,Fri," becomes "Mon,Fri". Entries outside 1 to 7
            // add nothing, and each entry must be a non-null Integer for the switch.
            if (mStrDays.length()>0) mStrDays = mStrDays.substring(0, mStrDays.length()-1);

        }//if(DaysOfWeek.size()<1){


        mViewDaysOfWeek.setText(mStrDays);
    }//public void SetViewDaysOfWeek(TextView mViewDaysOfWeek){---------------------------------------


//Удаление задачи перед напоминанием-------------------------------------------------------------------
    public void RemoveTaskBefore(int mPosition){
        if(TasksListBefore == null) return;
        // Positions past the end are ignored.
        if(TasksListBefore.size() - 1 < mPosition) return;
        TasksListBefore.remove(mPosition);
    }//public void RemoveTaskBefore(int mPosition){-------------------------------------------------------

//Удаление задачи после напоминания--------------------------------------------------------------------
    public void RemoveTaskAfter(int mPosition){
        if(TasksListAfter == null) return;
        if(TasksListAfter.size() - 1 < mPosition) return;
        TasksListAfter.remove(mPosition);
    }//public void RemoveTaskAfter(int mPosition){--------------------------------------------------------


//Добавление новой задачи в TasksListBefore или TasksListAfter-----------------------------------------
    public void AddNewTask(Context mContext, final int mType, final RecyclerView mRecyclerView){

        final String mNameTask_1 = mContext.getString(R.string.reminder_activity_sticker);
        final String mNameTask_2 = mContext.getString(R.string.reminder_activity_before_notification);
        final String mNameTask_3 = mContext.getString(R.string.reminder_activity_before_sound);
        final String mNameTask_4 = mContext.getString(R.string.reminder_activity_screen_on);
        final String mNameTask_5 = mContext.getString(R.string.reminder_activity_window);
        final String mNameTask_6 = mContext.getString(R.string.reminder_activity_vibro);

        //Вибро доступно только при включенной платной функции
        final String[] mTaskStringArray;
        // The vibro entry is appended last, so rows 0 to 4 mean the same in both arrays. Row 5
        // (task type 6) is offered only when the paid feature is on.
        if(Lib.isEnablePaidFuncVibro(mContext)){
            mTaskStringArray = new String[]{mNameTask_1, mNameTask_2, mNameTask_3, mNameTask_4, mNameTask_5, mNameTask_6};
        }else{
            mTaskStringArray = new String[]{mNameTask_1, mNameTask_2, mNameTask_3, mNameTask_4, mNameTask_5};
        }

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext);
        mBuilder.setTitle(mContext.getString(R.string.alert_dialog_task));
        mBuilder.setNeutralButton(mContext.getString(R.string.Cancel),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface mDialog, int which) {
                mDialog.cancel();
            }
        });

        final REMINDER mReminder = this;

        mBuilder.setSingleChoiceItems(mTaskStringArray, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String mNameTask = "";
                int mTypeTask = 0;
                switch (which){
                    case 0:
                        mNameTask = mNameTask_1;
                        mTypeTask = MainActivity.TYPE_TASK_STICKER;
                        break;

                    case 1:
                        mNameTask = mNameTask_2;
                        mTypeTask = MainActivity.TYPE_TASK_NOTIFICATION;
                        break;

                    case 2:
                        mNameTask = mNameTask_3;
                        mTypeTask = MainActivity.TYPE_TASK_SOUND;
                        break;

                    case 3:
                        mNameTask = mNameTask_4;
                        mTypeTask = MainActivity.TYPE_TASK_SCREEN_ON;
                        break;

                    case 4:
                        mNameTask = mNameTask_5;
                        mTypeTask = MainActivity.TYPE_TASK_WINDOW;
                        break;

                    case 5:
                        mNameTask = mNameTask_6;
                        mTypeTask = MainActivity.TYPE_TASK_VIBRO;
                        break;
                }

                // New tasks start active with a 5-minute offset. UTC_Time is not set here;
                // SetUTC_TimeTasks or AnswerMinute derives it from Minute.
                Task mNewTask = new Task(0);
                mNewTask.TypeTask = mTypeTask;
                mNewTask.Name = mNameTask;
                mNewTask.Minute = MainActivity.DEFAULT_MINUTE;
                mNewTask.Status = MainActivity.STATUS_TASK_ON;

                switch (mType){
                    case MainActivity.TYPE_BEFORE:
                        if(mReminder != null){
                            if(mReminder.TasksListBefore == null) mReminder.TasksListBefore = new ArrayList();
                            mReminder.TasksListBefore.add(mNewTask);
                        }
                        break;

                    case MainActivity.TYPE_AFTER:
                        if(mReminder != null){
                            if(mReminder.TasksListAfter == null) mReminder.TasksListAfter = new ArrayList();
                            mReminder.TasksListAfter.add(mNewTask);
                        }
                        break;
                }

                dialog.cancel();
                // Notified after the list changes so the new row appears. The RecyclerView must
                // already have an adapter.
                mRecyclerView.getAdapter().notifyDataSetChanged();
            }//public void onClick(DialogInterface dialog, int which) {
        });


        AlertDialog mAlertDialog = mBuilder.create();
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.show();

    }//public void AddNewTask(Context mContext, final int mType, final RecyclerView mRecyclerView){---------------



//Загрузка напоминания----------------------------------------------------------------------------------
    public void Get(Context mContext){
        DBSQLLite mDB = new DBSQLLite(mContext, "ru.ixbeza.reminder",null,MainActivity.VERSION_SQLLITE);
        mDB.ConnectDB();
        REMINDER mReminder = mDB.GetReminder(ID);
        mDB.CloseDB();

        // When no row exists for ID, this object keeps its current field values.
        if (mReminder == null) return;

        this.Name = mReminder.Name;
        this.Comment = mReminder.Comment;
        this.UTC_Time = mReminder.UTC_Time;
        this.IDAlarm = mReminder.IDAlarm;
        this.MinTimeAlarm = mReminder.MinTimeAlarm;
        this.IDSticker = mReminder.IDSticker;
        this.IDWindow = mReminder.IDWindow;
        this.IDNotification = mReminder.IDNotification;
        this.Type = mReminder.Type;
        this.TypeSound = mReminder.TypeSound;
        this.CountSound = mReminder.CountSound;
        this.CountVibro = mReminder.CountVibro;
        this.Status = mReminder.Status;
        // The task lists and DaysOfWeek are taken over by reference from the loaded object.
        this.TasksList = mReminder.TasksList;
        this.TasksListBefore = mReminder.TasksListBefore;
        this.TasksListAfter = mReminder.TasksListAfter;
        this.DaysOfWeek = mReminder.DaysOfWeek;
        this.InLastDayOfMonth = mReminder.InLastDayOfMonth;
        // CountActiveTasks is not copied; it is recounted from the loaded lists.
        CalcCountActiveTasks();
    }//public void Get(Context mContext){-----------------------------------------------------------------------------------



//Новое напоминание в фоновом режиме--------------------------------------------------------------------
    public void New(Context mContext){

        // Before inserting, an active reminder whose time has passed is rolled to its next
        // occurrence. It is turned off (Status 0) if it is one-shot or cannot roll. A future time
        // with the last-day flag is moved by Lib.GetLastDateOfMonth here, its tasks with it, while
        // the past branch gets that move inside GetNextAlarmTime. UTC_Time must be non-null whenever Status is 1.
        if(Status == MainActivity.STATUS_REMINDER_ON){
            if(UTC_Time.compareTo(Lib.CurrentTime(0)) < 0){
                if(!SetNextAlarmTimeNotLossCurrentTime())Status = MainActivity.STATUS_REMINDER_OFF;
            }else{
                if(InLastDayOfMonth != null){
                    if(InLastDayOfMonth == MainActivity.SEND_REMINDER_IN_LAST_DAY_OF_MONTH){
                        UTC_Time = Lib.GetLastDateOfMonth(UTC_Time);
                        SetUTC_TimeTasks(false);
                    }
                }
            }
        }

        // The alarm is set from New.LoadPostExecute, not here.
        new New(mContext, this).execute();
    }//public void New(Context mContext){------------------------------------


//Сохранение информации для напоминании в фоновом режиме------------------------------------------------
    public void Save(Context mContext){

        // Same normalisation as New, applied before the update is written.
        if(Status == MainActivity.STATUS_REMINDER_ON){
            if(UTC_Time.compareTo(Lib.CurrentTime(0)) < 0){
                if(!SetNextAlarmTimeNotLossCurrentTime())Status = MainActivity.STATUS_REMINDER_OFF;
            }else{
                if(InLastDayOfMonth != null){
                    if(InLastDayOfMonth == MainActivity.SEND_REMINDER_IN_LAST_DAY_OF_MONTH){
                        UTC_Time = Lib.GetLastDateOfMonth(UTC_Time);
                        SetUTC_TimeTasks(false);
                    }
                }
            }
        }

        new Save(mContext, this).execute();
    }//public void Save(Context mContext){---------------------------------------------------------------


//Переключаемся на новую страницу MainActivity----------------------------------------------------------
    public void SwitchToNewPage(Context mContext, REMINDER mReminder){
        int keyPage = 1;

        if (mReminder.Status == MainActivity.STATUS_REMINDER_ON) {
            // One day (MILLISECONDS_IN_DAY) past Lib.TimeBeginDay(). Active reminders
            // earlier than that go to page 0 and later ones to page 1. Any status other than 1
            // goes to page 2.
            if(mReminder.UTC_Time.compareTo(Lib.TimeBeginDay() + MainActivity.MILLISECONDS_IN_DAY) < 0){
                keyPage = 0;
            }else{
                keyPage = 1;
            }
        }else{
            keyPage = 2;
        }

        Intent mIntent = new Intent("REMINDER.NEW_PAGE_TO_ACTIVITY");
        mIntent.putExtra("REMINDER.NEW_ACTIVE_PAGE",keyPage);
        mContext.sendBroadcast(mIntent);
    }//public void SwitchToNewPage(Context mContext, REMINDER mReminder){----------------------------------------------------------


//Удаляем напоминание в фоновом режиме------------------------------------------------------------------
    public void Delete(Context mContext){
        new Delete(mContext, this).execute();
    }//public void Delete(Context mContext){----------------------------------------------


    public String GetStrDate(Context mContext){
        return Lib.GetStrDate(mContext,UTC_Time,0);
    }

    public String GetStrTime(){
        Calendar mCurrentDay = new GregorianCalendar(TimeZone.getDefault());
        mCurrentDay.setTimeInMillis(UTC_Time);
        int mHour = mCurrentDay.get(Calendar.HOUR_OF_DAY);
        int mMinute = mCurrentDay.get(Calendar.MINUTE);
        // Uses the local time zone and two-digit fields, so 9:05 becomes "09:05".
        String strTime =  String.format("%02d",mHour) +":"+String.format("%02d",mMinute);
        return strTime;
    }

    public String GetStrDayOfWeek(Context mContext){
        //Преобразуем время UTC_Time в читаемый вид
        Calendar mCurrentDay = new GregorianCalendar(TimeZone.getDefault());
        mCurrentDay.setTimeInMillis(UTC_Time);

        String TextDayOfWeek = "";
        int DayOfWeek = mCurrentDay.get(Calendar.DAY_OF_WEEK);//1-sunday, 2-monday, 3-tuesday, 4-wednesday; 5-thursday; 6-friday; 7-saturday
        switch (DayOfWeek){
            case Calendar.SUNDAY:
                TextDayOfWeek = mContext.getResources().getString(R.string.reminder_activity_sunday);
                break;
            case Calendar.MONDAY:
                TextDayOfWeek = mContext.getResources().getString(R.string.reminder_activity_monday);
                break;
            case Calendar.TUESDAY:
                TextDayOfWeek = mContext.getResources().getString(R.string.reminder_activity_tuesday);
                break;
            case Calendar.WEDNESDAY:
                TextDayOfWeek = mContext.getResources().getString(R.string.reminder_activity_wednesday);
                break;
            case Calendar.THURSDAY:
                TextDayOfWeek = mContext.getResources().getString(R.string.reminder_activity_thursday);
                break;
            case Calendar.FRIDAY:
                TextDayOfWeek = mContext.getResources().getString(R.string.reminder_activity_friday);
                break;
            case Calendar.SATURDAY:
                TextDayOfWeek = mContext.getResources().getString(R.string.reminder_activity_saturday);
                break;
        }//switch(DayOfWeek){
        return TextDayOfWeek;
    }//public String GetStrDayOfWeek(Context mContext){---------------------------------------------------------------------------------------------

//Установка будильника----------------------------------------------------------------------------------
    public void SetAlarm(Context mContext){

        if(Status != MainActivity.STATUS_REMINDER_ON)return;//Если напоминание не включено

        // Any alarm recorded for this reminder is cancelled and cleared first, so a reminder never
        // holds more than one alarm.
        if(IDAlarm != null) {
            if (!IDAlarm.equals(MainActivity.NULL_VALUE_ID_ALARM)){
                CancelAlarm(mContext);//если еще остался зафиксированный в SQLLite будильник
                IDAlarm = MainActivity.NULL_VALUE_ID_ALARM;
                MinTimeAlarm = MainActivity.NULL_VALUE_MIN_TIME_ALARM;
                SaveIDAlarm(mContext);
            }
        }

        Long mNextMinTime = null;

        //Обрабатываем все задачи
        if (TasksList != null) {
            for (int i = 0; i < TasksList.size(); i++) {
                Task nextTask = TasksList.get(i);

                if(nextTask.Status == MainActivity.STATUS_TASK_ON){
                    // The first active task found sets the minimum whatever its time, even a past
                    // one. Later tasks replace it only when they are both earlier and still in the
                    // future. The before and after loops below follow the same rule and are
                    // scanned after TasksList, in that order.
                    if (mNextMinTime == null) {
                        mNextMinTime = nextTask.UTC_Time;
                    } else {
                        if (nextTask.UTC_Time.compareTo(mNextMinTime) < 0) {
                            if (nextTask.UTC_Time.compareTo(Lib.CurrentTime(0)) > 0)
                                mNextMinTime = nextTask.UTC_Time;
                        }
                    }
                }//if(nextTask.Status == MainActivity.STATUS_TASK_ON){
            }//for (int i = 0; i < TasksList.size(); i++) {
        }//if (TasksList != null) {

        //Обрабатываем все задачи перед напоминанием
        if(TasksListBefore != null) {
            for (int i = 0; i < TasksListBefore.size(); i++) {
                Task mNextTaskBefore = TasksListBefore.get(i);
                if(mNextTaskBefore.Status == MainActivity.STATUS_TASK_ON){
                    if (mNextMinTime == null) {
                        mNextMinTime = mNextTaskBefore.UTC_Time;
                    } else {
                        if (mNextTaskBefore.UTC_Time.compareTo(mNextMinTime) < 0) {
                            if (mNextTaskBefore.UTC_Time.compareTo(Lib.CurrentTime(0)) > 0)
                                mNextMinTime = mNextTaskBefore.UTC_Time;
                        }
                    }
                }//if(mNextTaskBefore.Status == MainActivity.STATUS_TASK_ON)
            }//for (int i = 0; i < TasksListBefore.size(); i++) {
        }//if(TasksListBefore != null)

        //Обрабатываем все задачи, которые после напоминания
        if(TasksListAfter != null) {
            for (int i = 0; i < TasksListAfter.size(); i++) {
                Task mNextTaskAfter = TasksListAfter.get(i);
                if(mNextTaskAfter.Status == MainActivity.STATUS_TASK_ON){
                    if (mNextMinTime == null) {
                        mNextMinTime = mNextTaskAfter.UTC_Time;
                    } else {
                        if (mNextTaskAfter.UTC_Time.compareTo(mNextMinTime) < 0){
                            if(mNextTaskAfter.UTC_Time.compareTo(Lib.CurrentTime(0)) > 0) mNextMinTime = mNextTaskAfter.UTC_Time;
                        } //if (mNextTaskAfter.UTC_Time.compareTo(mNextMinTime) < 0){
                    }
               }//if(mNextTaskAfter.Status == MainActivity.STATUS_TASK_ON)
            }//for (int i = 0; i < TasksListAfter.size(); i++) {
        }//if(TasksListAfter != null)

        //Если нет задач для будильника
        if(mNextMinTime == null)return;

        // Reaching here means at least one active task was found; with none, the method returned
        // above, leaving IDAlarm at "0".
        Alarm alarm = new Alarm();
        String mIDAlarm = alarm.Set(mContext,mNextMinTime);
        IDAlarm = mIDAlarm;
        // IDAlarm and MinTimeAlarm are written to the database so that CancelAlarm and
        // ContinueAlarmReminder can find the alarm after the reminder is reloaded with Get.
        MinTimeAlarm = mNextMinTime;
        //Число будильника сохраняем в БД
        SaveIDAlarm(mContext);
    }//public void SetAlarm(Context mContext){----------------------------------------------------------------------------------------


//Отмена ранее установленного будильника----------------------------------------------------------------
    public void CancelAlarm(Context mContext) {
        // "0" is the no-alarm marker.
        if(IDAlarm != null && IDAlarm.equals(MainActivity.NULL_VALUE_ID_ALARM)) return;//будильник не установлен

        Alarm alarm = new Alarm();//выключаем будильник
        alarm.Cancel(mContext,IDAlarm);
        //В класе REMINDER убираем число будильника, MinTimeAlarm ставим нулевое
        IDAlarm = MainActivity.NULL_VALUE_ID_ALARM;
        MinTimeAlarm = MainActivity.NULL_VALUE_MIN_TIME_ALARM;
        ClearIDAlarm(mContext);
    }//public void CancelAlarm(Context mContext) {-------------------------------------------------------


//Сохраняем в БД СУБД SQLLite ID будильника напоминаний------------------------------------------------
    public void SaveIDAlarm(Context mContext){
        DBSQLLite mDBSQLLite = new DBSQLLite(mContext, "ru.ixbeza.reminder",null,MainActivity.VERSION_SQLLITE);
        mDBSQLLite.ConnectDB();
        mDBSQLLite.UpdateIDAlarmReminder(this.ID,this.IDAlarm,this.MinTimeAlarm);
        mDBSQLLite.CloseDB();
    }//public void SaveIDAlarm(Context mContext){-----------------------------------------------------


//Сохраняем в БД ID стикера, открытого снежего окна, уведмоления----------------------------------
    public static void SaveIDStiker(Context mContext, int _IDReminder, Integer IDStiker){
        DBSQLLite mDBSQLLite = new DBSQLLite(mContext, "ru.ixbeza.reminder",null,MainActivity.VERSION_SQLLITE);
        mDBSQLLite.ConnectDB();
        mDBSQLLite.UpdateIDStickerReminder(_IDReminder,IDStiker);
        mDBSQLLite.CloseDB();
    }//public static void SaveIDStiker(Context mContext, int _IDReminder, Integer IDStiker){----------------

    public static void SaveIDWindow(Context mContext, int _IDReminder, Integer IDWindow){
        DBSQLLite mDBSQLLite = new DBSQLLite(mContext, "ru.ixbeza.reminder",null,MainActivity.VERSION_SQLLITE);
        mDBSQLLite.ConnectDB();
        mDBSQLLite.UpdateIDWindowReminder(_IDReminder,IDWindow);
        mDBSQLLite.CloseDB();
    }//public static void SaveIDWindow(Context mContext, int _IDReminder, Integer IDWindow){----------------

    public static void SaveIDNotification(Context mContext, int _IDReminder, Integer IDNotification){
        DBSQLLite mDBSQLLite = new DBSQLLite(mContext, "ru.ixbeza.reminder",null,MainActivity.VERSION_SQLLITE);
        mDBSQLLite.ConnectDB();
        mDBSQLLite.UpdateIDNotificationReminder(_IDReminder,IDNotification);
        mDBSQLLite.CloseDB();
    }//public static void SaveIDNotification(Context mContext, int _IDReminder, Integer IDNotification){----------------


//Удяляем ID установленного будильника------------------------------------------------------------------
    public void ClearIDAlarm(Context mContext){
        IDAlarm = MainActivity.NULL_VALUE_ID_ALARM;
        MinTimeAlarm = MainActivity.NULL_VALUE_MIN_TIME_ALARM;
        DBSQLLite mDBSQLLite = new DBSQLLite(mContext, "ru.ixbeza.reminder",null,MainActivity.VERSION_SQLLITE);
        mDBSQLLite.ConnectDB();
        mDBSQLLite.UpdateIDAlarmReminder(this.ID,this.IDAlarm,this.MinTimeAlarm);
        mDBSQLLite.CloseDB();
    }//public void ClearIDAlarm(Context mContext){-----------------------------------------------------------


//Востанавливаем время для всех задач "TasksList", "TasksListBefore", "TasksListAfter"------------------
    public void SetUTC_TimeTasks(Boolean ResetStatusTaks){

        //Обрабатываем все задачи
        if (TasksList != null) {
            for (int i = 0; i < TasksList.size(); i++) {
                Task nextTask = TasksList.get(i);
                nextTask.UTC_Time = UTC_Time;
                if (ResetStatusTaks) nextTask.Status = MainActivity.STATUS_TASK_ON;
                TasksList.set(i, nextTask);
            }//for (int i = 0; i < TasksList.size(); i++) {
        }//if (TasksList != null) {

        //Обрабатываем все задачи перед напоминанием
        if(TasksListBefore != null) {
            for (int i = 0; i < TasksListBefore.size(); i++) {
                Task mNextTaskBefore = TasksListBefore.get(i);
                mNextTaskBefore.UTC_Time = UTC_Time - mNextTaskBefore.Minute*60*1000L;
                if (ResetStatusTaks) mNextTaskBefore.Status = MainActivity.STATUS_TASK_ON;
                TasksListBefore.set(i,mNextTaskBefore);
            }//for (int i = 0; i < TasksListBefore.size(); i++) {
        }//if(TasksListBefore != null)

        //Обрабатываем все задачи после напоминания
        if(TasksListAfter != null) {
            for (int i = 0; i < TasksListAfter.size(); i++) {
                Task mNextTaskAfter = TasksListAfter.get(i);
                mNextTaskAfter.UTC_Time = UTC_Time + mNextTaskAfter.Minute*60*1000L;
                if (ResetStatusTaks) mNextTaskAfter.Status = MainActivity.STATUS_TASK_ON;
                TasksListAfter.set(i,mNextTaskAfter);
            }//for (int i = 0; i < TasksListAfter.size(); i++) {
        }//if(TasksListAfter != null)

    }//public void SetUTC_TimeTasks(Boolean ResetStatusTaks){--------------------------------------------------------------------------------------------


//Задачи будильника для активных напоминаний------------------------------------------------------------
    public static void ContinueAlarmReminder(Context mContext, ArrayList<Task> RunTasks){
        //преобразуем список задач RunTasks в список рапоминаний ArrayListREMINDER
        ArrayList ArrayListREMINDER = new ArrayList();

        if(RunTasks == null){
            return;
        }

        // RunTasks may hold several tasks of one reminder. Each reminder is loaded only once,
        // matched on IDReminder.
        for (int i=0; i < RunTasks.size(); i++ ){
            Task mNextTask =  RunTasks.get(i);
            Boolean mNextIsRunTask = false;

            if(ArrayListREMINDER.size()>0){
                for (int k=0; k < ArrayListREMINDER.size(); k++ ){
                    REMINDER Reminder = (REMINDER) ArrayListREMINDER.get(k);
                    if(Reminder.ID == mNextTask.IDReminder)mNextIsRunTask = true;
                }//for (int k=0; k < ArrayListREMINDER.size(); k++ ){
            }//if(ArrayListREMINDER.size()>0){

            if(!mNextIsRunTask){
                REMINDER mRunReminder = new REMINDER(mNextTask.IDReminder);
                mRunReminder.Get(mContext);
                ArrayListREMINDER.add(mRunReminder);
            }//if(!mNextIsRunTask){

        }//for (int i=0; i < RunTasks.size(); i++ ){

        for (int i=0; i < ArrayListREMINDER.size(); i++ ){
            REMINDER mRunReminder = (REMINDER)ArrayListREMINDER.get(i);

            mRunReminder.SetAlarm(mContext);//устанавливаем новый будильник

            //Проверяем является ли напоминание - разовое, в этом случае логика проще
            mRunReminder.CalcCountActiveTasks();
            // SetAlarm above has already cancelled the old alarm and, with no active task, set no
            // new one. A one-shot reminder is then marked completed (Status 2). An active periodic
            // one is rolled forward and saved, and Save arms the next alarm.
            if(mRunReminder.CountActiveTasks < 1) {
                if (mRunReminder.Type == MainActivity.TYPE_REMINDER_ONETIME) {
                    mRunReminder.CompleteReminderWithoutActiveTask(mContext);//установка в статус завершено, если все задачи выполнены
                }else{
                    // If the roll fails, Save repeats the past-time check and sets Status to 0.
                    if(mRunReminder.Status == MainActivity.STATUS_REMINDER_ON){
                        //если у периодического напоминания все задачи выполнены, переносим его на следующее время
                        mRunReminder.SetNextAlarmTimeNotLossCurrentTime();
                        mRunReminder.Save(mContext);
                    }//if(mRunReminder.Status == MainActivity.STATUS_REMINDER_ON){
                }//if (mRunReminder.Type == MainActivity.TYPE_REMINDER_ONETIME) {
            }else{
                //Для ежечасного напоминания: если будильник стоит на час и более позже времени напоминания,
                //переносим напоминание на следующее время
                if(mRunReminder.Type == MainActivity.TYPE_REMINDER_EVERYHOUR){
                    // Hourly reminders that still have active tasks move to the next hour when the
                    // next alarm is at least 3,600,000 ms after UTC_Time. For example, a 10:00
                    // reminder with a 60-minute after task has its alarm at 11:00, so it rolls
                    // forward instead of waiting for that alarm.
                    if(mRunReminder.MinTimeAlarm !=null){
                        if(!mRunReminder.MinTimeAlarm.equals(MainActivity.NULL_VALUE_MIN_TIME_ALARM)){
                            if(mRunReminder.MinTimeAlarm.compareTo((mRunReminder.UTC_Time + MainActivity.MILLISECONDS_IN_HOUR)) >= 0) {
                                mRunReminder.SetNextAlarmTimeNotLossCurrentTime();
                                mRunReminder.Save(mContext);
                            }//if(mRunReminder.MinTimeAlarm.compareTo((mRunReminder.UTC_Time + MainActivity.MILLISECONDS_IN_HOUR)) >= 0) {
                        }//if(!mRunReminder.MinTimeAlarm.equals(MainActivity.NULL_VALUE_MIN_TIME_ALARM)){
                    }//if(mRunReminder.MinTimeAlarm !=null){
                }//if(mRunReminder.Type == MainActivity.TYPE_REMINDER_EVERYHOUR){
            }//if(mRunReminder.CountActiveTasks < 1) {
        }//for (int i=0; i < ArrayListREMINDER.size(); i++ ){

    }//public static void ContinueAlarmReminder(Context mContext, ArrayList<Task> RunTasks){


//Установка в статус завершено, если все задачи выполнены-----------------------------------------
    public void CompleteReminderWithoutActiveTask(Context mContext){
        // Status 2 marks a finished reminder; SwitchToNewPage puts it on page 2 together with
        // switched-off ones.
        if(CountActiveTasks < 1){
            SetStatus(mContext,MainActivity.STATUS_REMINDER_COMPLETE);
        }//if(CountActiveTasks < 1){
    }//public void CompleteReminderWithoutActiveTask(Context mContext){---------------------------------------------------------


//Напоминание срабатывает----------------------------------------------------------------------------
    public void ShowReminder(Context mContext){
        // This class sends REMINDER.TO_REMINDER_SERVICE with these MODE_SERVICE values: 1 to show
        // the reminder, 2 for the sticker, 6 for the notification button, 7 after a new or
        // continued reminder, 9 when changed and 10 when cancelled. Mode 7 carries no IDREMINDER.
        Intent mIntent = new Intent("REMINDER.TO_REMINDER_SERVICE");
        mIntent.putExtra("REMINDER.MODE_SERVICE",MainActivity.MODE_SERVICE_ADD_WINDOW);
        mIntent.putExtra("REMINDER.IDREMINDER", this.ID);
        mContext.sendBroadcast(mIntent);
    }//public void ShowReminder(Context mContext){------------------------------------------------------------------------

//Поазать стикер-------------------------------------------------------------------------------------
    public void ShowSticker(Context mContext){
        Intent mIntent = new Intent("REMINDER.TO_REMINDER_SERVICE");
        mIntent.putExtra("REMINDER.MODE_SERVICE",MainActivity.MODE_SERVICE_ADD_STICKER);
        mIntent.putExtra("REMINDER.IDREMINDER", this.ID);
        mContext.sendBroadcast(mIntent);
    }//public void ShowSticker(Context mContext){------------------------------------------------------------------------

//Отправка уведомления в шторку------------------------------------------------------------------
    public void SendNotification(Context mContext) {
        // Reloads from the database, so unsaved field edits on this object are replaced.
        Get(mContext);//загружаем все данные

        //генерация IDNotification, если он еще не задан
        if (IDNotification <= 1) {
            // Values of 1 or less count as unset. parseInt requires RandomString6 to return digits
            // only. The ID is stored so later notifications for this reminder reuse it.
            IDNotification = Integer.parseInt(Lib.RandomString6());
        }//if (IDNotification <= 1) {

        //Сохраняем сгенерированный ID для нотификации
        SaveIDNotification(mContext, this.ID, this.IDNotification);

        Intent mIntent = new Intent("REMINDER.TO_REMINDER_SERVICE");
        mIntent.putExtra("REMINDER.MODE_SERVICE", MainActivity.MODE_SERVICE_CANCEL_REMINDER);
        mIntent.putExtra("REMINDER.IDREMINDER", this.ID);

        // Android ignores extras when matching PendingIntents, so the reminder's ID is the request
        // code: FLAG_CANCEL_CURRENT then replaces only this reminder's earlier PendingIntent.
        PendingIntent mPendingIntent = PendingIntent.getBroadcast(mContext, this.ID, mIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        Lib.SendNotification(mContext, null, GetStrTime()+" "+this.Name, this.Comment, this.IDNotification, mContext.getString(R.string.Shutdown), mPendingIntent);

    }//public void SendNotification(Context mContext) {--------------------------------------------------------------


//Отмена напоминания----------------------------------------------------------------------------------
    public void CancelReminder(Context mContext, SoundPool mSoundPool, Vibrator mVibrator, Boolean LoadInBackground, Boolean ContinuePeriodicRemider){
        // The cancel task is started first. Errors from releasing the SoundPool and cancelling the
        // vibrator are swallowed, so a failure in one does not stop the other.
        new CancelReminder(mContext, this, LoadInBackground, ContinuePeriodicRemider).execute();
        if(mSoundPool != null){
            try{
                mSoundPool.release();
            }catch (Exception e){

            }
        }

        if(mVibrator != null) {
            try {
                mVibrator.cancel();
            }catch (Exception e){

            }
        }
    }//public void CancelReminder(Context mContext, SoundPool mSoundPool, Vibrator mVibrator, Boolean LoadInBackground, Boolean ContinuePeriodicRemider){--------------------------------------


//Устанавливаем статус напоминания--------------------------------------------------------------------
    public void SetStatus(Context mContext, int _Status){
        // Status changes in memory at once; SetStatus writes only the status column.
        Status = _Status;
        new SetStatus(mContext, this).execute();
    }//public void SetStatus(Context mContext, int _Status){--------------------------------------------------------------------


//Кол-во активных задач в напоминании-----------------------------------------------------------------
    public void CalcCountActiveTasks(){
        // Counts tasks with Status 1 across all three lists; 0 means no task is active.
        this.CountActiveTasks = 0;

        //кол-во активных задач в напоминании
        if (TasksList!= null) {
            for (int i = 0; i < TasksList.size(); i++) {
                Task nextTask = TasksList.get(i);
                if (nextTask.Status == MainActivity.STATUS_TASK_ON) this.CountActiveTasks++;
            }//for (int i = 0; i < TasksList.size(); i++) {
        }//if (TasksList != null) {

        //кол-во активных задач перед напоминанием
        if(TasksListBefore!= null) {
            for (int i = 0; i < TasksListBefore.size(); i++) {
                Task mNextTaskBefore = TasksListBefore.get(i);
                if (mNextTaskBefore.Status == MainActivity.STATUS_TASK_ON) this.CountActiveTasks++;
            }//for (int i = 0; i < TasksListBefore.size(); i++) {
        }//if(TasksListBefore != null) {

        //кол-во активных задач в напоминании после
        if(TasksListAfter != null) {
            for (int i = 0; i < TasksListAfter.size(); i++) {
                Task mNextTaskAfter = TasksListAfter.get(i);
                if (mNextTaskAfter.Status == MainActivity.STATUS_TASK_ON) this.CountActiveTasks++;
            }//for (int i = 0; i < TasksListAfter.size(); i++) {
        }//if(TasksListAfter != null) {
    }//public void CalcCountActiveTasks(){-------------------------------------------------------------------

//Определение следующего времени срабатывания для напоминания АВТОМАТИЧЕСКИ, если время прошло-------

    private Boolean SetNextAlarmTimeNotLossCurrentTime(){

        // One-shot reminders (Type 1), and reminders whose time is still the NULL_VALUE_UTC_TIME
        // marker, are never rolled forward. Returning false makes New and Save set Status to 0.
        if(Type == MainActivity.TYPE_REMINDER_ONETIME) return false;
        if(UTC_Time != null){
            if(UTC_Time.equals(MainActivity.NULL_VALUE_UTC_TIME)) return false;
        }

        // Rolls the time forward one repeat period at a time until it is no longer before the
        // current time. For example, hourly at 08:00 with now at 10:30 steps through 09:00, 10:00
        // and 11:00, and stops at 11:00. Type must be 2 to 7 here. For any other type
        // GetNextAlarmTime returns its input unchanged, unless the last-day flag moves it, so the
        // loop would not advance.
        Long NextTimeAlarm = UTC_Time;

        //Сдвигаем время по периоду повторения, пока оно не станет будущим
        while (NextTimeAlarm.compareTo(Lib.CurrentTime(0)) < 0)NextTimeAlarm = GetNextAlarmTime(NextTimeAlarm);

        if (NextTimeAlarm.compareTo(Lib.CurrentTime(0)) < 0) return false;

        UTC_Time = NextTimeAlarm;
        // Passing true reactivates every task, so the new occurrence runs all of them again. Their
        // times are rebuilt from the new UTC_Time.
        SetUTC_TimeTasks(true);//востанавливаем время всех задач

        return true;

    }//private Boolean SetNextAlarmTimeNotLossCurrentTime(){---------------------------------------------------------


//Вычисляем ВРЕМЯ следующего периодического напоминания-------------------------------
    private Long GetNextAlarmTime(Long FromUTC_Time){

        Long NextStampTime = FromUTC_Time;
        Calendar mCalendar = new GregorianCalendar(TimeZone.getDefault());

        switch (Type){
            case MainActivity.TYPE_REMINDER_EVERYHOUR:
                // Тип "Каждый час"
                NextStampTime = NextStampTime + MainActivity.MILLISECONDS_IN_HOUR;//следующее напоминани через 60 минут
                break;
            case MainActivity.TYPE_REMINDER_EVERYDAY:
                // Тип "Каждый день"
                if(DaysOfWeek != null){
                    // With chosen weekdays the time steps a whole day at a time until its
                    // DAY_OF_WEEK is in the list. With Monday (2) and Friday (6), starting from
                    // Friday 09:00 it tries Saturday, Sunday and then Monday, and stops at Monday
                    // 09:00. Entries must be 1 to 7, or no day ever matches.
                    if(DaysOfWeek.size()>0){
                        Boolean SetNextDayOK = false;
                        do {
                            // Steps a calendar day, so the wall-clock time holds across a
                            // daylight-saving change. The weekly step does the same.
                            mCalendar.setTimeInMillis(NextStampTime);
                            mCalendar.add(Calendar.DAY_OF_MONTH, 1);
                            NextStampTime = mCalendar.getTimeInMillis();//следующий день напоминания через 24 часа
                            //проверяем не попали ли мы в правильный день недели
                            for(int j=0; j < DaysOfWeek.size(); j++){
                                mCalendar.setTimeInMillis(NextStampTime);
                                Integer DayOfWeek = DaysOfWeek.get(j);
                                if(mCalendar.get(Calendar.DAY_OF_WEEK) == DayOfWeek) SetNextDayOK = true;
                            }//for(int j=0; j < DaysOfWeek.size(); j++){
                        }while (!SetNextDayOK);
                    }else{
                        mCalendar.setTimeInMillis(NextStampTime);
                        mCalendar.add(Calendar.DAY_OF_MONTH, 1);
                        NextStampTime = mCalendar.getTimeInMillis();//следующий день напоминания через 24 часа
                    }
                }else{
                    mCalendar.setTimeInMillis(NextStampTime);
                    mCalendar.add(Calendar.DAY_OF_MONTH, 1);
                    NextStampTime = mCalendar.getTimeInMillis();//следующий день напоминания через 24 часа
                }

                break;
            case MainActivity.TYPE_REMINDER_EVERYWEEK:
                // Тип "Каждую неделю"
                mCalendar.setTimeInMillis(NextStampTime);
                mCalendar.add(Calendar.DAY_OF_MONTH, 7);
                NextStampTime = mCalendar.getTimeInMillis();//следующая неделя
                break;
            // Monthly: December wraps to January of the next year and keeps its day. Other months
            // have the day clamped for the shorter next month, then MONTH + 1.
            case MainActivity.TYPE_REMINDER_EVERYMONTH:
                // Тип "Каждый месяц"
                mCalendar.setTimeInMillis(NextStampTime);

                //у разных месяцов разное количество дней
                if(mCalendar.get(Calendar.MONTH) == Calendar.DECEMBER) {//если декабрь
                    //меняем декабрь на январь
                    mCalendar.set(Calendar.MONTH, Calendar.JANUARY);
                    //увеличиваем год
                    mCalendar.set(Calendar.YEAR, mCalendar.get(Calendar.YEAR) + 1);
                }else{//если не декабрь
                    //переходим в февраль, а был день больше 28
                    if(mCalendar.get(Calendar.MONTH) == Calendar.JANUARY && mCalendar.get(Calendar.DAY_OF_MONTH)>28){
                        // Days 29 to 31 of January are lowered before the month is incremented: to
                        // 29 when February of that year has one, otherwise to 28.
                        if(((GregorianCalendar) mCalendar).isLeapYear(mCalendar.get(Calendar.YEAR))){
                            mCalendar.set(Calendar.DAY_OF_MONTH,29);
                        }else{
                            mCalendar.set(Calendar.DAY_OF_MONTH,28);
                        }
                    }
                    //если был день 31, а следующий месяц из 30 дней
                    if(mCalendar.get(Calendar.MONTH) == Calendar.MARCH
                            || mCalendar.get(Calendar.MONTH) == Calendar.MAY
                            || mCalendar.get(Calendar.MONTH) == Calendar.AUGUST
                            || mCalendar.get(Calendar.MONTH) == Calendar.OCTOBER
                    ){
                        // March, May, August and October are followed by 30-day months, so day 31
                        // is clamped first: 31 March becomes 30 April.
                        if(mCalendar.get(Calendar.DAY_OF_MONTH)>30)mCalendar.set(Calendar.DAY_OF_MONTH,30);
                    }

                    mCalendar.set(Calendar.MONTH, mCalendar.get(Calendar.MONTH) + 1);//увеличиваем месяц
                }
                NextStampTime = mCalendar.getTimeInMillis();
                break;
            // Quarterly adds three months. October, November and December wrap to January,
            // February and March of the next year; all others get MONTH + 3.
            case MainActivity.TYPE_REMINDER_EVERYQUARTER:
                // Тип "Каждые 3 месяца"
                mCalendar.setTimeInMillis(NextStampTime);
                //у разных месяцов разное количество дней

                //переходим в февраль, а был день больше 28
                if(mCalendar.get(Calendar.MONTH) == Calendar.NOVEMBER
                        && mCalendar.get(Calendar.DAY_OF_MONTH)>28){
                    // November 29 to 31 lead into February of the next year, so the day is lowered
                    // before the month changes.
                    if(((GregorianCalendar) mCalendar).isLeapYear(mCalendar.get(Calendar.YEAR) + 1)){
                        mCalendar.set(Calendar.DAY_OF_MONTH,29);
                    }else{
                        mCalendar.set(Calendar.DAY_OF_MONTH,28);
                    }
                }

                //если был день 31
                if(mCalendar.get(Calendar.MONTH) == Calendar.JANUARY
                        || mCalendar.get(Calendar.MONTH) == Calendar.MARCH
                        || mCalendar.get(Calendar.MONTH) == Calendar.AUGUST
                        ){
                    // January, March and August land on April, June and November, which have 30
                    // days, so 31 August becomes 30 November.
                    if(mCalendar.get(Calendar.DAY_OF_MONTH)>30)mCalendar.set(Calendar.DAY_OF_MONTH,30);
                }

                //есть переход через декабрь к январю
                if(mCalendar.get(Calendar.MONTH) > Calendar.SEPTEMBER){
                    // MONTH is October, November or December here.
                    int nextMonth;
                    switch (mCalendar.get(Calendar.MONTH)){
                        case Calendar.OCTOBER:
                            nextMonth = Calendar.JANUARY;
                            break;
                        case Calendar.NOVEMBER:
                            nextMonth = Calendar.FEBRUARY;
                            break;
                        case Calendar.DECEMBER:
                            nextMonth = Calendar.MARCH;
                            break;
                        default:
                            nextMonth = Calendar.JANUARY;
                            break;
                    }
                    mCalendar.set(Calendar.MONTH,nextMonth);
                    mCalendar.set(Calendar.YEAR, mCalendar.get(Calendar.YEAR) + 1);//увеличиваем год на 1
                }else{
                    mCalendar.set(Calendar.MONTH, mCalendar.get(Calendar.MONTH) + 3);//увеличиваем месяц на 3
                }
                NextStampTime = mCalendar.getTimeInMillis();


                break;
            case MainActivity.TYPE_REMINDER_EVERYYEAR:
                // Тип "Каждый год"
                mCalendar.setTimeInMillis(NextStampTime);

                //29 февраля переносим на 28
                if(mCalendar.get(Calendar.MONTH) == Calendar.FEBRUARY && mCalendar.get(Calendar.DAY_OF_MONTH)==29) mCalendar.set(Calendar.DAY_OF_MONTH,28);
                // 29 February is moved to the 28th first, so the next year's date stays in
                // February when that year has no 29th.
                mCalendar.set(Calendar.YEAR, mCalendar.get(Calendar.YEAR) + 1);//увеличиваем год

                NextStampTime = mCalendar.getTimeInMillis();
                break;

        }//switch (Type){


        //проверка для всех если стоит признак напоминание в последний день месяца
        if (InLastDayOfMonth != null) {
            // The last-day flag applies to every type. The stepped time is passed through
            // Lib.GetLastDateOfMonth after the switch.
            if (InLastDayOfMonth == MainActivity.SEND_REMINDER_IN_LAST_DAY_OF_MONTH) {
                NextStampTime = Lib.GetLastDateOfMonth(NextStampTime);
            }//if(InLastDayOfMonth ==1){
        }//if(InLastDayOfMonth != null){

        return NextStampTime;

    }//private Long GetNextAlarmTime(Long FromUTC_Time){-------------------------------------------------------------------------------------------


//Класс создания нового напоминания в фоновом режиме---------------------------------------------------------------------
    private class New extends LoadFromSQLLite {

        Context mContext;
        REMINDER mReminder;
        int IDReminder;

        public New(Context context, REMINDER Reminder) {
            super(context);
            mContext = context;
            mReminder = Reminder;
        }

        @Override
        public void LoadPreExecute() {

        }

        @Override
        public void LoadInBackground() {
            // Recounted before the insert so that NewReminder gets the current count.
            mReminder.CalcCountActiveTasks();
            DBSQLLite mDBSQLLite = new DBSQLLite(mContext, "ru.ixbeza.reminder",null,MainActivity.VERSION_SQLLITE);
            mDBSQLLite.ConnectDB();
            IDReminder = mDBSQLLite.NewReminder(mReminder);
            mDBSQLLite.CloseDB();
        }

        @Override
        public void LoadPostExecute() {
            SwitchToNewPage(mContext, mReminder);
            mReminder.SetAlarm(mContext);

            //сообщаем сервису напоминаний
            Intent mIntent = new Intent("REMINDER.TO_REMINDER_SERVICE");
            mIntent.putExtra("REMINDER.MODE_SERVICE",MainActivity.MODE_SERVICE_CHECK_TASKS);
            mContext.sendBroadcast(mIntent);
        }
    }//private class New extends LoadFromSQLLite{

//Класс для сохранения напоминания в фоновом режиме-----------------------------------------------------------
    private class Save extends LoadFromSQLLite {

        REMINDER mReminder;
        Context mContext;

        public Save(Context context, REMINDER Reminder) {
            super(context);
            mContext = context;
            mReminder = Reminder;
        }

        @Override
        public void LoadPreExecute() {
        }

        @Override
        public void LoadInBackground() {
            DBSQLLite mDBSQLLite = new DBSQLLite(mContext, "ru.ixbeza.reminder",null,MainActivity.VERSION_SQLLITE);
            mDBSQLLite.ConnectDB();
            mDBSQLLite.UpdateReminder(mReminder);
            mDBSQLLite.CloseDB();
        }

        @Override
        public void LoadPostExecute() {

            // Save branches on the status after the update. Status 1 rearms the alarm and sends
            // mode 9. Status 0 runs CancelReminder with no reload and no continuation. Status 2
            // does neither. The page switch below happens in every case.
            if(mReminder.Status == MainActivity.STATUS_REMINDER_ON) {
               mReminder.SetAlarm(mContext);//создаем будильник для сохраненного напоминании

            //говорим сервису,что напоминание изменилось      
                Intent mIntent = new Intent("REMINDER.TO_REMINDER_SERVICE");
                mIntent.putExtra("REMINDER.MODE_SERVICE",MainActivity.MODE_SERVICE_UPDATE_VIEWS_BY_REMINDER);
                mIntent.putExtra("REMINDER.IDREMINDER", mReminder.ID);
                mContext.sendBroadcast(mIntent);
            }

            //если напоминание переключили в состояние выполнено, то отменяем его
            if(mReminder.Status == MainActivity.STATUS_REMINDER_OFF) mReminder.CancelReminder(mContext,null,null,false,false);

            SwitchToNewPage(mContext, mReminder);
        }
    }//private class Save extends LoadFromSQLLite{

    //Класс для удаления напоминаний в фоновом режиме---------------------------------------------------------------------
    private class Delete extends LoadFromSQLLite {
        Context mContext;
        REMINDER mReminder;

        public Delete(Context context, REMINDER Reminder) {
            super(context);
            mContext = context;
            mReminder = Reminder;
        }

        @Override
        public void LoadPreExecute() {

        }

        @Override
        public void LoadInBackground() {
            if(mReminder != null){
                DBSQLLite mDBSQLLite = new DBSQLLite(mContext, "ru.ixbeza.reminder",null,MainActivity.VERSION_SQLLITE);
                mDBSQLLite.ConnectDB();
                // Only the database row is removed here.
                mDBSQLLite.DeleteReminder(mReminder.ID);
                mDBSQLLite.CloseDB();
            }//if(mReminder != null){
        }

        @Override
        public void LoadPostExecute() {

        }//public void LoadPostExecute() {
    }//private class Delete extends LoadFromSQLLite{



//Класс для отмены напоминаний в фоновом режиме---------------------------------------------------------------------
    private class CancelReminder extends LoadFromSQLLite {
    Context mContext;
    REMINDER mReminder;
    Boolean mLoadInBackground;
    Boolean mContinuePeriodicRemider;

        public CancelReminder(Context context, REMINDER Reminder, Boolean LoadInBackground, Boolean ContinuePeriodicRemider) {
            super(context);
            mContext = context;
            mReminder = Reminder;
            mLoadInBackground = LoadInBackground;
            mContinuePeriodicRemider = ContinuePeriodicRemider;
        }//public CancelReminder(Context context, REMINDER Reminder, Boolean LoadInBackground, Boolean ContinuePeriodicRemider) {------------------------------------------------------------------


        @Override
        public void LoadPreExecute() {

        }//public void LoadPreExecute() {------------------------------------------------------------------

        @Override
        public void LoadInBackground() {
            if(mLoadInBackground){
                //загрузка напоминание
                if (mReminder != null) {
                    // With mLoadInBackground set, the reminder is refreshed from the database
                    // first, so CancelAlarm sees the stored IDAlarm.
                    mReminder.Get(mContext);
                }//if (mReminder != null) {
            }//if(mLoadInBackground){
        }//public void LoadInBackground() {------------------------------------------------------------------

        @Override
        public void LoadPostExecute() {
            if(mReminder == null)return;

            mReminder.CancelAlarm(mContext);//Отменить будильник
            // One-shot reminders are always deactivated, even when continuing was requested. A
            // status other than 1, such as 2 for completed, is left as it is.
            if(!mContinuePeriodicRemider || mReminder.Type==MainActivity.TYPE_REMINDER_ONETIME){
                if(mReminder.Status == MainActivity.STATUS_REMINDER_ON){//снимаем статус активности, если напоминние еще активно
                    mReminder.SetStatus(mContext,MainActivity.STATUS_REMINDER_OFF);
                }
            }

            //говорим сервису,что напоминание отменено
            Intent mIntent = new Intent("REMINDER.TO_REMINDER_SERVICE");
            mIntent.putExtra("REMINDER.MODE_SERVICE",MainActivity.MODE_SERVICE_REMOVE_VISIBLE_OBJECTS);
            mIntent.putExtra("REMINDER.IDREMINDER", mReminder.ID);
            mContext.sendBroadcast(mIntent);

            if(mContinuePeriodicRemider && mReminder.Type!=MainActivity.TYPE_REMINDER_ONETIME){//продолжаем только для периодических напоминаний
                //Переводим напоминание на следующее время срабатывания
                mReminder.SetNextAlarmTimeNotLossCurrentTime();
                // Status stays 1 here. Save writes the new time and arms the alarm, or sets Status
                // 0 if the time could not be moved into the future.
                mReminder.Save(mContext);

                Intent mCheckTasksIntent = new Intent("REMINDER.TO_REMINDER_SERVICE");
                mCheckTasksIntent.putExtra("REMINDER.MODE_SERVICE",MainActivity.MODE_SERVICE_CHECK_TASKS);
                mContext.sendBroadcast(mCheckTasksIntent);
            }else{
                SwitchToNewPage(mContext, mReminder);//переключаемся на новую страничку

            }

        }//public void LoadPostExecute() {------------------------------------------------------------------

    }//private class CancelReminder extends LoadFromSQLLite{



//Класс для сохранения статуса напоминаний в фоновом режиме---------------------------------------------------------------------
    private class SetStatus extends LoadFromSQLLite {
        Context mContext;
        REMINDER mReminder;

        public SetStatus(Context context, REMINDER Reminder) {
            super(context);
            mContext = context;
            mReminder = Reminder;
        }//public SetStatus(Context context, REMINDER Reminder) {------------------------------------------------------------------


        @Override
        public void LoadPreExecute() {

        }//public void LoadPreExecute() {------------------------------------------------------------------

        @Override
        public void LoadInBackground() {
            DBSQLLite mDBSQLLite = new DBSQLLite(mContext, "ru.ixbeza.reminder",null,MainActivity.VERSION_SQLLITE);
            mDBSQLLite.ConnectDB();
            mDBSQLLite.UpdateStatusReminder(mReminder.ID, mReminder.Status);
            mDBSQLLite.CloseDB();
        }//public void LoadInBackground() {------------------------------------------------------------------

        @Override
        public void LoadPostExecute() {

        }//public void LoadPostExecute() {------------------------------------------------------------------

    }//private class SetStatus extends LoadFromSQLLite{


}//public class REMINDER {--------------------------------------------------------------------------
