package ru.ixbeza.reminder.Reminders;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.ixbeza.reminder.Lib.Lib;
import ru.ixbeza.reminder.MainActivity;

/**
 * Target of every alarm set in this class. Extras tell the kinds apart: FLAG_REPEAT_ALARM 1 marks
 * the repeating alarm, and TIME_ALARM_EVENT carries the event time of the main and control alarms.
 */
public class Alarm extends BroadcastReceiver {

    /**
     * Null until SetRepeat runs or a repeating alarm is handled. It holds milliseconds from
     * Lib.CurrentTime(0).
     */
    Long mLastTimeRefreshAlarms;

    //Вызов из системы будильника
    @Override
    public void onReceive(Context context, Intent intent) {

        int FlagRepeat = intent.getIntExtra("REMINDER.FLAG_REPEAT_ALARM", 0);
        // The pre-check alarm and the repeating alarm carry no time extra, so for them this is 0
        // and no control alarm is set.
        Long TimeAlarm = intent.getLongExtra("REMINDER.TIME_ALARM_EVENT", 0);

            //До Marshmallow будим устройство вручную
            if(android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.M){
                Lib.WakeUP(context);
            }
            //Начиная с Lollipop ставим контрольный будильник через 30 секунд после ещё не наступившего события
            if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.LOLLIPOP) {
                // Only for a future event. A control alarm carries its own fire time, which has
                // passed by the time it fires, so it does not schedule another one.
                if(TimeAlarm.compareTo(Lib.CurrentTime(0))>0) {
                    // Example: an event at 12:00:00 gets a control alarm at 12:00:30.
                    SetControlRepeart(context, TimeAlarm + 30 * MainActivity.SECOND);
                }
            }

            //Запускаем сервис
            Lib.StartService(context, 3);

            // Only the PendingIntent built in SetRepeat sets this flag to 1.
            if(FlagRepeat==MainActivity.REPEAT_ALARM) {

                //Если время пустое, задаём минимальное значение
                if(mLastTimeRefreshAlarms==null) mLastTimeRefreshAlarms=1L;
                //Если версия выше или равно Android 5
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    // getNextAlarmClock is null when no alarm clock is pending, so every alarm set
                    // with setAlarmClock here has already fired or been cancelled.
                    AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                    //Проверка установлен ли будильник
                    AlarmManager.AlarmClockInfo info = alarmManager.getNextAlarmClock();
                    //Если будильник не установлен то
                    if(info==null){
                        //Обновляем все напоминалки
                        Intent broadcastIntent = new Intent("REMINDER.TO_REMINDER_SERVICE");
                        broadcastIntent.putExtra("REMINDER.MODE_SERVICE",MainActivity.MODE_SERVICE_CHECK_ALARM_REMINDERS);
                        context.sendBroadcast(broadcastIntent);
                        //Устанавливаем время обновления
                        mLastTimeRefreshAlarms = Lib.CurrentTime(0);
                    }
                    else{
                        //Обновляем только уведомления
                        Intent broadcastIntent = new Intent("REMINDER.TO_REMINDER_SERVICE");
                        broadcastIntent.putExtra("REMINDER.MODE_SERVICE",MainActivity.MODE_SERVICE_CHECK_TASKS);
                        context.sendBroadcast(broadcastIntent);
                    }
                } else {
                    //До Lollipop проверяем время последнего обновления будильников
                    if(mLastTimeRefreshAlarms.compareTo(Lib.CurrentTime(0)-MainActivity.MIN_TIME_REPEAT_TIME)<0) {
                        //Обновляем все ReminderNotification и Alarm
                        Intent broadcastIntent = new Intent("REMINDER.TO_REMINDER_SERVICE");
                        // Reached when the last refresh is over 25200000 ms (7 h) old, which is
                        // shorter than the 8 h repeat interval. A field that started as null holds
                        // 1 here and always takes this branch.
                        broadcastIntent.putExtra("REMINDER.MODE_SERVICE", MainActivity.MODE_SERVICE_CHECK_ALARM_REMINDERS);
                        context.sendBroadcast(broadcastIntent);
                        //Устанавливаем время обновления
                        mLastTimeRefreshAlarms = Lib.CurrentTime(0);
                    }
                    else {
                        //Обновляем только ивенты для уведомлений
                        Intent broadcastIntent = new Intent("REMINDER.TO_REMINDER_SERVICE");
                        broadcastIntent.putExtra("REMINDER.MODE_SERVICE", MainActivity.MODE_SERVICE_CHECK_TASKS);
                        context.sendBroadcast(broadcastIntent);
                    }
                }
                // Set after either branch, so a mode 7 run also restarts the 7-hour count.
                mLastTimeRefreshAlarms = Lib.CurrentTime(0);
            }
            //Если это не повторяющийся будильник
            else {
                // Event, pre-check and control alarms only ask the service for mode 7.
                Intent broadcastIntent = new Intent("REMINDER.TO_REMINDER_SERVICE");
                broadcastIntent.putExtra("REMINDER.MODE_SERVICE", MainActivity.MODE_SERVICE_CHECK_TASKS);
                context.sendBroadcast(broadcastIntent);
            }
    }

    /*
    Устанавливает будильник на указанное время и возвращает его идентификатор
     */
    public String Set(Context context, Long UTC_Time){

        // A null time becomes 0. That time is in the past, so the alarms are due at once.
        if(UTC_Time==null)
            UTC_Time=0L;

        //Установим повторяющийся будильник
        SetRepeat(context);

        //Получаем системный будильник
        AlarmManager mAlarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        //Создание идентификатора для будильника из системы
        String ID = Lib.RandomString6();

        //Создаём Intent для будильника
        Intent intent = new Intent(context, Alarm.class);
        // Only the request code and the Alarm component identify this PendingIntent. Extras and
        // flags do not take part in matching, which is what lets Cancel find it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //Отправляем время события
        intent.putExtra("REMINDER.TIME_ALARM_EVENT",UTC_Time.longValue());
        //Получаем PendingIntent для начала процесса
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, Integer.parseInt(ID), intent, 0);
        Intent intentPreCheck = new Intent(context, Alarm.class);
        intentPreCheck.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Pre-check request code is ID + 10000000 and must match Cancel. It fires at UTC_Time -
        // 300000 + 1000, e.g. 11:55:01 for a 12:00:00 event. Its intent has no extras, so
        // onReceive treats it as mode 7 with time 0.
        PendingIntent alarmIntentPreCheck = PendingIntent.getBroadcast(context, Integer.parseInt(ID)+10000000, intentPreCheck, 0);

        //В зависимости от версии устанавливаем будильник
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            //Предварительная проверка за 5 мин до события
            mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, UTC_Time-MainActivity.SOON_REMINDER_TIME+MainActivity.SECOND, alarmIntentPreCheck);
            //Пробуем установить настоящий будильник, после предварительного
            mAlarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(UTC_Time, alarmIntent), alarmIntent);
        }
        else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            //Если ниже Marshmallow
            mAlarmManager.setWindow(AlarmManager.RTC_WAKEUP, UTC_Time-MainActivity.SOON_REMINDER_TIME+MainActivity.SECOND, 0, alarmIntentPreCheck);
            // alarmIntent is both the show intent and the operation, and it keeps
            // getNextAlarmClock non-null until it fires.
            mAlarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(UTC_Time, alarmIntent), alarmIntent);
        }
        //Если Начиная с KITKAT устанавливаем будильник через setWindow
        else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            //Если ниже Lollipop
            mAlarmManager.setWindow(AlarmManager.RTC_WAKEUP, UTC_Time-MainActivity.SOON_REMINDER_TIME+MainActivity.SECOND, 0, alarmIntentPreCheck);
            // From KitKat, set() may be deferred. A window of length 0 asks for delivery at the
            // exact time.
            mAlarmManager.setWindow(AlarmManager.RTC_WAKEUP, UTC_Time, 0, alarmIntent);
        }
        else {
            mAlarmManager.set(AlarmManager.RTC_WAKEUP, UTC_Time-MainActivity.SOON_REMINDER_TIME+MainActivity.SECOND, alarmIntentPreCheck);
            mAlarmManager.set(AlarmManager.RTC_WAKEUP, UTC_Time, alarmIntent);
        }
        // Cancel needs this ID to rebuild both PendingIntents. It must parse as an int, or
        // Integer.parseInt throws.
        return ID;
    }

    /*
    Устанавливает контрольный будильник
    */
    public  void SetControlRepeart(Context context, Long UTC_Time){

        if(UTC_Time==null)
            UTC_Time=0L;

        //Начиная с Lollipop
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            //Получаем системный будильник
            AlarmManager mAlarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            //Создаём Intent для будильника
            Intent intent = new Intent(context, Alarm.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //Отправляем время события
            intent.putExtra("REMINDER.TIME_ALARM_EVENT",UTC_Time.longValue());
            //Получаем PendingIntent для начала процесса
            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, Integer.parseInt(Lib.RandomString6()), intent, 0);
            // The random request code is not returned, so Cancel cannot reach this control alarm.
            mAlarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(UTC_Time, alarmIntent), alarmIntent);
        }
    }

    /*
    Устанавливает контрольный repeating будильник
    Он нужен для контроля перезапуска службы, тем самым обновляет будильники и события
     */
    public void SetRepeat(Context context){
        // A fixed request code, ID_REPEART_ALARM, with FLAG_UPDATE_CURRENT makes each call replace
        // the same repeating alarm instead of adding another.
        Intent intent = new Intent(context, Alarm.class);
        //Указываем, то, что переданы параметры
        intent.putExtra("REMINDER.FLAG_REPEAT_ALARM", MainActivity.REPEAT_ALARM);
        //Получаем PendingIntent для начала процесса
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, MainActivity.ID_REPEART_ALARM, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager mAlarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // First run is now, then about every 28800000 ms (8 h). Being inexact, the system may
        // shift each run.
        mAlarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, Lib.CurrentTime(0), MainActivity.REPEAT_TIME_IF_NOT_SOON_REMINDER, alarmIntent);

        // Starts the 7-hour count used by onReceive on devices before Lollipop.
        mLastTimeRefreshAlarms = Lib.CurrentTime(0);
    }

    /*
    Отменяет уже установленный будильник по ID
    */
    public void Cancel(Context context, String ID){

        // A bare intent matches the one from Set because extras and flags are not compared.
        Intent intent1 = new Intent(context, Alarm.class);
        PendingIntent pendingIntent1 = PendingIntent.getBroadcast(
                context,
                Integer.parseInt(ID),
                intent1,
                PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager mAlarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        mAlarmManager.cancel(pendingIntent1);

        //Теперь будем удалять другие контрольные будильники
        Intent intentPreCheck = new Intent(context, Alarm.class);

        // The offset must equal the + 10000000 used in Set.
        PendingIntent pendingIntentPreCheck = PendingIntent.getBroadcast(
                context,
                Integer.parseInt(ID)+10000000,
                intentPreCheck,
                PendingIntent.FLAG_UPDATE_CURRENT);
        mAlarmManager.cancel(pendingIntentPreCheck);
    }

    /*
    Отменяет повторяющийся будильник
     */
    public void CancelRepeat(Context context){
        // Request code ID_REPEART_ALARM must match SetRepeat.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, MainActivity.ID_REPEART_ALARM,
                new Intent(context, Alarm.class),
                PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager mAlarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        mAlarmManager.cancel(alarmIntent);
    }
}
