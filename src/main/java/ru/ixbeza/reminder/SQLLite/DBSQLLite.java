/*
 * Stores a reminder app's data in SQLite: reminders, the timed tasks attached to each reminder
 * (grouped by type as parameter, before and after tasks), the weekdays a reminder repeats on, a
 * template set of default tasks, a single user row and ad-view records. ConnectDB opens the
 * database and builds the whole schema when the "user" table is missing. UpgrateDB then applies
 * numbered schema steps, recording progress as a counter in SharedPreferences rather than through
 * the helper's version. Read methods turn cursor rows into REMINDER, Task and LookAd objects and
 * return null instead of an empty list when nothing matches. Most methods use the shared mDB
 * field, so ConnectDB, or a method that calls it, has to run first.
 */
package ru.ixbeza.reminder.SQLLite;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import ru.ixbeza.reminder.Ad.LookAd;
import ru.ixbeza.reminder.Lib.Lib;
import ru.ixbeza.reminder.MainActivity;
import ru.ixbeza.reminder.Reminders.REMINDER;
import ru.ixbeza.reminder.Tasks.Task;

/**
 * Uses SQLiteOpenHelper only for getWritableDatabase and close; onCreate and onUpgrade are left
 * empty, so schema creation and migration happen in ConnectDB and UpgrateDB instead.
 */
public class DBSQLLite extends SQLiteOpenHelper {

    /**
     * Kept for the SharedPreferences writes in the upgrade steps and for the Lib.GetNameTask and
     * Lib.EncStringMD5 calls that need a Context.
     */
    private Context mContext;
    /**
     * The shared handle every query uses; it is set only by ConnectDB, and several read methods
     * call ConnectDB partway through, which reassigns it to the database returned by
     * getWritableDatabase.
     */
    public SQLiteDatabase mDB;

    /**
     * Only configures the helper; no database is opened here, so mDB stays null until ConnectDB
     * runs.
     */
    public DBSQLLite(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        mContext = context;
    }

    /**
     * Opens the database for writing and makes sure the schema exists before returning the handle
     * that is also kept in mDB.
     */
    public SQLiteDatabase ConnectDB()
    {
        mDB = this.getWritableDatabase();

        // The "user" table is the marker for a built schema; if it is absent, as in a new file or
        // after DropAllTables, every table is created. CreateTables makes "user" first, so the
        // nested ConnectDB calls inside InsertDefaultTasks and the upgrade steps find it and do
        // not start a second build.
        if (!TableExists("user"))
        {
            CreateTables();
        }

        return mDB;
    }

    /**
     * Runs each schema step whose number is above the stored counter, in ascending order, and each
     * successful step stores its own number. For example, a stored counter of 2 runs steps 3, 4
     * and 5. A missing key counts as 0, so all five steps run.
     */
    public void UpgrateDB(Context context)
    {
        int vUpgrate = 0;
        // The counter is read through the passed context, while the steps write it through
        // mContext; both use the same "ReminderSettings" preferences name.
        SharedPreferences mPrefs = context.getSharedPreferences("ReminderSettings", Context.MODE_PRIVATE);
        if (mPrefs.contains("UpgrateDBReminderSettings"))
        {
            vUpgrate =  mPrefs.getInt("UpgrateDBReminderSettings", 0);
        }

        if (vUpgrate < 1) {UpgrateDBTypeSound();}
        if (vUpgrate < 2) {UpgrateDBTypeRepeateReminder();}
        if (vUpgrate < 3) {UpgrateDBTransactions();}
        if (vUpgrate < 4) {UpgrateDBLookAd();}
        if (vUpgrate < 5) {UpgrateDBVibro();}
    }

    /**
     * Step 1 adds the sound columns to reminders. Existing rows receive 1 in both columns through
     * the DEFAULT clause.
     */
    private void UpgrateDBTypeSound()
    {
        mDB = ConnectDB();

        try
        {
            mDB.execSQL("ALTER TABLE reminders ADD COLUMN TypeSound INTEGER DEFAULT 1");
            mDB.execSQL("ALTER TABLE reminders ADD COLUMN CountSound INTEGER DEFAULT 1");

            // The counter is written only after both ALTER statements succeed. If either one
            // throws, the empty catch leaves the counter unchanged, so UpgrateDB will run this
            // step again.
            SharedPreferences mPrefs = mContext.getSharedPreferences("ReminderSettings", Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = mPrefs.edit();
            ed.putInt("UpgrateDBReminderSettings", 1);
            ed.apply();
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Step 5 adds CountVibro, with default 1, to reminders and adds one extra template row to
     * default_tasks.
     */
    private void UpgrateDBVibro()
    {
        mDB = ConnectDB();

        try
        {
            mDB.execSQL("ALTER TABLE reminders ADD COLUMN CountVibro INTEGER DEFAULT 1");
            SharedPreferences mPrefs = mContext.getSharedPreferences("ReminderSettings", Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = mPrefs.edit();
            // The counter is stored before the template row is inserted, so the counter reaches 5
            // even if that insert does not store a row.
            ed.putInt("UpgrateDBReminderSettings", 5);
            ed.apply();

            // Adds a TYPE_REMINDER_TASKS vibration template with status off, which
            // GetDefaultTasks(TYPE_REMINDER_TASKS) returns along with InsertDefaultTasks' rows. A
            // later InsertDefaultTasks or UpdateDefaultTasks call empties default_tasks first and
            // therefore removes this row.
            ContentValues cvDefaultTasks = new ContentValues();

            // Параметры
            cvDefaultTasks.put("type", MainActivity.TYPE_REMINDER_TASKS);
            cvDefaultTasks.put("type_task", MainActivity.TYPE_TASK_VIBRO);
            cvDefaultTasks.put("minute", 0);
            cvDefaultTasks.put("status", MainActivity.STATUS_TASK_OFF);

            mDB.insert("default_tasks", null, cvDefaultTasks);
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Step 2 adds the repeat fields, with Type defaulting to 1 and InLastDayOfMonth to 0, and
     * creates the weekday table.
     */
    private void UpgrateDBTypeRepeateReminder()
    {
        mDB = ConnectDB();

        try
        {
            mDB.execSQL("ALTER TABLE reminders ADD COLUMN Type INTEGER DEFAULT 1");
            mDB.execSQL("ALTER TABLE reminders ADD COLUMN InLastDayOfMonth INTEGER DEFAULT 0");

            // The column is declared as IDReminder, while every other method here uses
            // "idreminder"; SQLite matches column names case-insensitively. There is no key or
            // unique constraint, so duplicate day rows can be stored.
            mDB.execSQL("CREATE TABLE daysofweek(IDReminder INTEGER , dayofweek_ INTEGER);");

            SharedPreferences mPrefs = mContext.getSharedPreferences("ReminderSettings", Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = mPrefs.edit();
            ed.putInt("UpgrateDBReminderSettings", 2);
            ed.apply();
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Step 3 only removes a transactions table. On a database that never had one, it just advances
     * the counter to 3.
     */
    private void UpgrateDBTransactions()
    {
        mDB = ConnectDB();

        try
        {
            if (TableExists("transactions"))
            {
                mDB.execSQL("DROP TABLE transactions");
            }
            SharedPreferences mPrefs = mContext.getSharedPreferences("ReminderSettings", Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = mPrefs.edit();
            ed.putInt("UpgrateDBReminderSettings", 3);
            ed.apply();
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Step 4 creates lookad. Its id is a plain INTEGER, not a primary key, so InsertLookAd assigns
     * ids itself from MAX(id)+1. The LONG type name gives UTC_Time numeric affinity under SQLite's
     * type rules.
     */
    private void UpgrateDBLookAd()
    {
        mDB = ConnectDB();

        try
        {
            mDB.execSQL("CREATE TABLE lookad(id INTEGER , controlid TEXT , amount INTEGER DEFAULT 0, " +
                    "status INTEGER DEFAULT 0, UTC_Time LONG);");

            SharedPreferences mPrefs = mContext.getSharedPreferences("ReminderSettings", Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = mPrefs.edit();
            ed.putInt("UpgrateDBReminderSettings", 4);
            ed.apply();
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Builds the schema in an order the nested calls depend on: user first, so that reentrant
     * ConnectDB calls see it, then default_tasks with its template rows, then reminders, then the
     * upgrade steps that alter reminders, and tasks last.
     */
    private void CreateTables()
    {
        mDB.execSQL("CREATE TABLE user(id INTEGER PRIMARY KEY,id_user INTEGER ,controlline TEXT);");

        // default_tasks has to exist before InsertDefaultTasks runs on the next line and before
        // UpgrateDBVibro inserts into it.
        mDB.execSQL("CREATE TABLE default_tasks(type INTEGER ,type_task INTEGER ,minute INTEGER ,status INTEGER);");

        InsertDefaultTasks();

        // Only the original columns are created here; Type, InLastDayOfMonth, TypeSound,
        // CountSound and CountVibro come from the upgrade steps below, which read and write them
        // as part of the same schema.
        mDB.execSQL("CREATE TABLE reminders(id INTEGER PRIMARY KEY,Name TEXT ,Comment TEXT ," +
                "IDAlarm TEXT ,Min_Time_Alarm INTEGER ," +
                "IDSticker INTEGER ,IDWindow INTEGER ,IDNotification INTEGER ," +
                "Status INTEGER ,UTC_Time INTEGER ," +
                "UTC_create INTEGER);");

        // The steps are called directly rather than through the counter. Each one stores its
        // number, so on a new install the counter ends at 5 and a following UpgrateDB skips all of
        // them. They must follow the CREATE TABLE reminders statement because they ALTER that
        // table.
        UpgrateDBTypeSound();
        UpgrateDBTypeRepeateReminder();
        UpgrateDBTransactions();
        UpgrateDBLookAd();
        UpgrateDBVibro();

        // tasks is not touched by any upgrade step, so creating it after them makes no difference
        // to its columns.
        mDB.execSQL("CREATE TABLE tasks(id INTEGER PRIMARY KEY," +
                "idreminder INTEGER ,type INTEGER ,type_task INTEGER ," +
                "minute INTEGER ,UTC_Time INTEGER ," +
                "status INTEGER);");
    }

    /**
     * Closes the helper's database. mDB still refers to the closed handle until ConnectDB is
     * called again.
     */
    public void CloseDB()
    {
        this.close();
    }

    /**
     * Counts sqlite_master entries of type "table" with the given name, passing both values as
     * bound parameters. COUNT always yields one row, so the result comes from the count, and only
     * a count of exactly 1 means true.
     */
    public boolean TableExists(String tableName)
    {
        Cursor cursor = mDB.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?", new String[]{"table", tableName});
        if (!cursor.moveToFirst()) {
            cursor.close();
            return false;
        }
        int count = cursor.getInt(0);
        cursor.close();
        return count == 1;
    }

    /**
     * IF EXISTS means dropping an absent table raises no error. The name is concatenated because
     * SQLite cannot bind a table name as a parameter.
     */
    public void DropTable(String TableName)
    {
        mDB.execSQL("DROP TABLE IF EXISTS " + TableName);
    }

    /**
     * Drops every table CreateTables builds, so the next ConnectDB finds no "user" and builds them
     * all again.
     */
    public void DropAllTables()
    {
        DropTable("user");
        DropTable("default_tasks");
        DropTable("reminders");
        // daysofweek and lookad are created by upgrade steps rather than directly by CreateTables,
        // but CreateTables always runs those steps, so they belong in the full drop.
        DropTable("daysofweek");
        DropTable("lookad");
        DropTable("tasks");
    }

    /**
     * Replaces the whole default_tasks table with 14 template rows: four TYPE_REMINDER_TASKS rows
     * at minute 0, with notification off; four TYPE_BEFORE rows at 60, 60, 15 and 5 minutes; and
     * two TYPE_AFTER batches of window, screen-on and sound at 5 and 10 minutes.
     */
    public void InsertDefaultTasks()
    {
        // Connect to the database
        mDB = ConnectDB();

        // Clear old default tasks
        mDB.delete("default_tasks", null, null);

        ContentValues cvDefaultTasks = new ContentValues();

        // Параметры
        cvDefaultTasks.put("type", MainActivity.TYPE_REMINDER_TASKS);
        cvDefaultTasks.put("type_task", MainActivity.TYPE_TASK_WINDOW);
        cvDefaultTasks.put("minute", 0);
        cvDefaultTasks.put("status", MainActivity.STATUS_TASK_ON);
        mDB.insert("default_tasks", null, cvDefaultTasks);

        // One ContentValues object is reused for every row; clearing it before each row keeps the
        // four columns explicit, since each row sets all of them again.
        cvDefaultTasks.clear();
        cvDefaultTasks.put("type", MainActivity.TYPE_REMINDER_TASKS);
        cvDefaultTasks.put("type_task", MainActivity.TYPE_TASK_SCREEN_ON);
        cvDefaultTasks.put("minute", 0);
        cvDefaultTasks.put("status", MainActivity.STATUS_TASK_ON);
        mDB.insert("default_tasks", null, cvDefaultTasks);

        cvDefaultTasks.clear();
        cvDefaultTasks.put("type", MainActivity.TYPE_REMINDER_TASKS);
        cvDefaultTasks.put("type_task", MainActivity.TYPE_TASK_NOTIFICATION);
        cvDefaultTasks.put("minute", 0);
        cvDefaultTasks.put("status", MainActivity.STATUS_TASK_OFF);
        mDB.insert("default_tasks", null, cvDefaultTasks);

        cvDefaultTasks.clear();
        cvDefaultTasks.put("type", MainActivity.TYPE_REMINDER_TASKS);
        cvDefaultTasks.put("type_task", MainActivity.TYPE_TASK_SOUND);
        cvDefaultTasks.put("minute", 0);
        cvDefaultTasks.put("status", MainActivity.STATUS_TASK_ON);
        mDB.insert("default_tasks", null, cvDefaultTasks);

        // Перед таймаутом
        cvDefaultTasks.clear();
        cvDefaultTasks.put("type", MainActivity.TYPE_BEFORE);
        cvDefaultTasks.put("type_task", MainActivity.TYPE_TASK_STICKER);
        cvDefaultTasks.put("minute", 60);
        cvDefaultTasks.put("status", MainActivity.STATUS_TASK_ON);
        mDB.insert("default_tasks", null, cvDefaultTasks);

        cvDefaultTasks.clear();
        cvDefaultTasks.put("type", MainActivity.TYPE_BEFORE);
        cvDefaultTasks.put("type_task", MainActivity.TYPE_TASK_SCREEN_ON);
        cvDefaultTasks.put("minute", 60);
        cvDefaultTasks.put("status", MainActivity.STATUS_TASK_ON);
        mDB.insert("default_tasks", null, cvDefaultTasks);

        cvDefaultTasks.clear();
        cvDefaultTasks.put("type", MainActivity.TYPE_BEFORE);
        cvDefaultTasks.put("type_task", MainActivity.TYPE_TASK_NOTIFICATION);
        cvDefaultTasks.put("minute", 15);
        cvDefaultTasks.put("status", MainActivity.STATUS_TASK_ON);
        mDB.insert("default_tasks", null, cvDefaultTasks);

        cvDefaultTasks.clear();
        cvDefaultTasks.put("type", MainActivity.TYPE_BEFORE);
        cvDefaultTasks.put("type_task", MainActivity.TYPE_TASK_VIBRO);
        cvDefaultTasks.put("minute", 5);
        cvDefaultTasks.put("status", MainActivity.STATUS_TASK_ON);
        mDB.insert("default_tasks", null, cvDefaultTasks);

        // После таймаута, через 5 минут
        cvDefaultTasks.clear();
        cvDefaultTasks.put("type", MainActivity.TYPE_AFTER);
        cvDefaultTasks.put("type_task", MainActivity.TYPE_TASK_WINDOW);
        cvDefaultTasks.put("minute", 5);
        cvDefaultTasks.put("status", MainActivity.STATUS_TASK_ON);
        mDB.insert("default_tasks", null, cvDefaultTasks);

        cvDefaultTasks.clear();
        cvDefaultTasks.put("type", MainActivity.TYPE_AFTER);
        cvDefaultTasks.put("type_task", MainActivity.TYPE_TASK_SCREEN_ON);
        cvDefaultTasks.put("minute", 5);
        cvDefaultTasks.put("status", MainActivity.STATUS_TASK_ON);
        mDB.insert("default_tasks", null, cvDefaultTasks);

        cvDefaultTasks.clear();
        cvDefaultTasks.put("type", MainActivity.TYPE_AFTER);
        cvDefaultTasks.put("type_task", MainActivity.TYPE_TASK_SOUND);
        cvDefaultTasks.put("minute", 5);
        cvDefaultTasks.put("status", MainActivity.STATUS_TASK_ON);
        mDB.insert("default_tasks", null, cvDefaultTasks);

        // После таймаута, через 10 минут
        cvDefaultTasks.clear();
        cvDefaultTasks.put("type", MainActivity.TYPE_AFTER);
        cvDefaultTasks.put("type_task", MainActivity.TYPE_TASK_WINDOW);
        cvDefaultTasks.put("minute", 10);
        cvDefaultTasks.put("status", MainActivity.STATUS_TASK_ON);
        mDB.insert("default_tasks", null, cvDefaultTasks);

        cvDefaultTasks.clear();
        cvDefaultTasks.put("type", MainActivity.TYPE_AFTER);
        cvDefaultTasks.put("type_task", MainActivity.TYPE_TASK_SCREEN_ON);
        cvDefaultTasks.put("minute", 10);
        cvDefaultTasks.put("status", MainActivity.STATUS_TASK_ON);
        mDB.insert("default_tasks", null, cvDefaultTasks);

        cvDefaultTasks.clear();
        cvDefaultTasks.put("type", MainActivity.TYPE_AFTER);
        cvDefaultTasks.put("type_task", MainActivity.TYPE_TASK_SOUND);
        cvDefaultTasks.put("minute", 10);
        cvDefaultTasks.put("status", MainActivity.STATUS_TASK_ON);
        mDB.insert("default_tasks", null, cvDefaultTasks);
    }

    /**
     * Returns the template tasks of one type sorted by minute, or null when there are none. Each
     * Task gets id 0, because template rows have no id column, and its Name comes from
     * Lib.GetNameTask. This method uses mDB without connecting, so an earlier ConnectDB is
     * required.
     */
    public ArrayList<Task> GetDefaultTasks(int TypeDefault)
    {
        ArrayList<Task> tasks = new ArrayList<Task>();
        Task task;
        Cursor c = mDB.query("default_tasks", new String[]{"type", "type_task",
                        "minute", "status"}, "type = ?",
                new String[]{Integer.toString(TypeDefault)}, null, null, "minute");

        if (!c.moveToFirst()) {
            c.close();
            return null;
        }

        do
        {
            task = new Task(0);

            task.Minute = c.getInt(c.getColumnIndex("minute"));
            task.Type = c.getInt(c.getColumnIndex("type"));
            task.TypeTask = c.getInt(c.getColumnIndex("type_task"));
            task.Status = c.getInt(c.getColumnIndex("status"));
            task.Name = Lib.GetNameTask(mContext, task.TypeTask);

            tasks.add(task);

            // Move to next {Minute, Type, TypeTask, Status} row
            if (!c.isLast())
            {
                c.moveToNext();
            }
            else
            {
                break;
            }

        } while (true);

        c.close();

        return tasks;
    }

    /**
     * Reads id_user from the first row of user, or returns 0 when the table is empty. InsertLookAd
     * and GetLookAds treat any value below 1 as having no user.
     */
    public int GetIDUser()
    {
        int IDUser = 0;
        Cursor c = mDB.query("user", new String[]{"id_user"}, null, null, null, null, null);

        if (!c.moveToFirst()) {
            c.close();
            return IDUser;
        }
        IDUser = c.getInt(c.getColumnIndex("id_user"));

        c.close();

        return IDUser;
    }

    /**
     * Returns "-1" when no user row exists; otherwise it returns the stored controlline exactly as
     * UpdateIDUser wrote it.
     */
    public String GetControlLine()
    {
        String ControlLine = "-1";
        Cursor c = mDB.query("user", new String[]{"controlline"}, null, null, null, null, null);

        if (!c.moveToFirst()) {
            c.close();
            return ControlLine;
        }
        ControlLine = c.getString(c.getColumnIndex("controlline"));

        c.close();

        return ControlLine;
    }

    /**
     * Keeps exactly one user row with id 1. The controlline is Lib.EncryptString applied to the
     * decimal text of IDUser * 212. For example, user 5 gives "1060". The int product wraps for
     * ids above 10,129,639.
     */
    public void UpdateIDUser(int IDUser)
    {
        // Connect to the database
        mDB = ConnectDB();

        ContentValues cvUser = new ContentValues();

        int val = 212;
        int ID = IDUser;

        int result = ID * val;

        // All existing rows are deleted first. Without this, inserting a second row with primary
        // key 1 would conflict and the new user would not be stored.
        mDB.delete("user", null, null);

        String Line = Integer.toString(result);
        String controlID = Lib.EncryptString(Line);

        cvUser.put("id", 1);
        cvUser.put("id_user", IDUser);
        cvUser.put("controlline", controlID);

        mDB.insert("user", null, cvUser);
    }

    /**
     * Inserts a reminder and its tasks and weekdays, then returns its id; a null reminder returns
     * -1.
     */
    public int NewReminder(REMINDER reminder)
    {
        if (reminder == null) {return -1;}
        int MAXID = 1;

        // An id below 1 means the reminder has no id yet, so it gets MAX(ID)+1. For example,
        // existing ids 3 and 8 give 9. The new id is written back into the passed object, so the
        // caller sees it.
        if (reminder.ID < 1) {
            Cursor c = mDB.query("reminders", new String[]{"MAX(ID) AS MAXID"}, null, null, null, null, null);

            if (!c.moveToFirst()) {
                MAXID = 1;
            } else {
                MAXID = c.getInt(c.getColumnIndex("MAXID"));
                MAXID++;
            }

            c.close();
            reminder.ID = MAXID;
        }

        ContentValues cv = new ContentValues();

        // заполним поля для вставки
        cv.put("id", reminder.ID);
        cv.put("Name", reminder.Name);
        cv.put("Comment", reminder.Comment);
        cv.put("Type", reminder.Type);
        cv.put("InLastDayOfMonth", reminder.InLastDayOfMonth);
        cv.put("TypeSound", reminder.TypeSound);
        cv.put("CountSound", reminder.CountSound);
        cv.put("CountVibro", reminder.CountVibro);
        cv.put("status", reminder.Status);
        cv.put("UTC_Time", reminder.UTC_Time);
        // UTC_create always comes from the current time, never from the object. IDAlarm,
        // Min_Time_Alarm, IDSticker, IDWindow and IDNotification are not written here and stay
        // NULL until the Update*Reminder methods set them.
        cv.put("UTC_create", Lib.CurrentTime(0));

        // вставляем запись
        mDB.insert("reminders", null, cv);

        // Children are inserted after the id is settled, because both helpers copy reminder.ID
        // into their rows.
        InsertTasksToReminder(reminder);
        InsertDaysOfWeekToReminder(reminder);

        return reminder.ID;
    }

    /**
     * Inserts every task of the three lists with ids continuing from MAX(id)+1 in the order
     * parameter, before, after. For example, with MAX 10 and list sizes 2, 1 and 3, the ids are 11
     * and 12, then 13, then 14 to 16. The stored type comes from the list a task is in, not from
     * task.Type. A null list is skipped.
     */
    public void InsertTasksToReminder(REMINDER reminder)
    {
        if (reminder == null) {return;}
        int MAXID = 1;

        Cursor c = mDB.query("tasks", new String[]{"MAX(ID) AS MAXID"}, null, null, null, null, null);

        if (!c.moveToFirst()) {
            MAXID = 1;
        } else {
            MAXID = c.getInt(c.getColumnIndex("MAXID"));
            MAXID++;
        }

        c.close();

        // Параметры
        if (reminder.TasksList != null) {
            for (int i=0; i<reminder.TasksList.size(); i++)
            {
                ContentValues cvAlarm = new ContentValues();
                Task task = reminder.TasksList.get(i);

                cvAlarm.put("id", MAXID);
                cvAlarm.put("idreminder", reminder.ID);
                cvAlarm.put("type", MainActivity.TYPE_REMINDER_TASKS);
                cvAlarm.put("type_task", task.TypeTask);
                cvAlarm.put("minute", task.Minute);
                cvAlarm.put("status", task.Status);
                cvAlarm.put("UTC_Time", task.UTC_Time);

                MAXID++;

                mDB.insert("tasks", null, cvAlarm);
            }
        }

        // Перед таймаутом
        if (reminder.TasksListBefore != null) {
            for (int i=0; i<reminder.TasksListBefore.size(); i++)
            {
                ContentValues cvAlarm = new ContentValues();
                Task task = reminder.TasksListBefore.get(i);

                cvAlarm.put("id", MAXID);
                cvAlarm.put("idreminder", reminder.ID);
                cvAlarm.put("type", MainActivity.TYPE_BEFORE);
                cvAlarm.put("type_task", task.TypeTask);
                cvAlarm.put("minute", task.Minute);
                cvAlarm.put("status", task.Status);
                cvAlarm.put("UTC_Time", task.UTC_Time);

                MAXID++;

                mDB.insert("tasks", null, cvAlarm);
            }
        }

        // После таймаута
        if (reminder.TasksListAfter != null) {
            for (int i=0; i<reminder.TasksListAfter.size(); i++)
            {
                ContentValues cvAlarm = new ContentValues();
                Task task = reminder.TasksListAfter.get(i);

                cvAlarm.put("id", MAXID);
                cvAlarm.put("idreminder", reminder.ID);
                cvAlarm.put("type", MainActivity.TYPE_AFTER);
                cvAlarm.put("type_task", task.TypeTask);
                cvAlarm.put("minute", task.Minute);
                cvAlarm.put("status", task.Status);
                cvAlarm.put("UTC_Time", task.UTC_Time);

                MAXID++;

                mDB.insert("tasks", null, cvAlarm);
            }
        }
    }

    /**
     * Records a pending ad view for the stored user and returns it as a LookAd, or returns null
     * when no user id of 1 or more is stored.
     */
    public LookAd InsertLookAd(int TheNumberViews)
    {
        LookAd lookAd = null;

        int IDUser = GetIDUser();
        if (IDUser < 1) {return lookAd;}

        int MAXID = 1;

        Cursor c = mDB.query("lookad", new String[]{"MAX(id) AS MAXID"}, null, null, null, null, null);

        if (!c.moveToFirst()) {
            MAXID = 1;
        } else {
            MAXID = c.getInt(c.getColumnIndex("MAXID"));
            MAXID++;
        }
        c.close();

        long UTC_Time = Lib.CurrentTime(0);
        // IDExt joins the user id, the new row id, the time and the view count. For example, user
        // 7, id 3, time 1000 and 2 views give "7_3_1000_2". Only its Lib.EncStringMD5 result is
        // stored as controlid.
        String IDExt = GetControlID(IDUser, MAXID, UTC_Time, TheNumberViews);
        String ControlID = Lib.EncStringMD5(mContext, IDExt);

        ContentValues cv = new ContentValues();

        // заполним поля для вставки
        cv.put("id", MAXID);
        cv.put("controlid", ControlID);
        // Rows are stored with status 0, so GetLookAds(0) returns them until UpdateStatusLookAd
        // changes their status.
        cv.put("status", 0);
        cv.put("amount", TheNumberViews);
        cv.put("UTC_Time", UTC_Time);

        // вставляем запись
        mDB.insert("lookad", null, cv);

        lookAd = new LookAd(MAXID);
        lookAd.IDExt = IDExt;
        lookAd.ControlID = ControlID;
        lookAd.Status = MainActivity.STATUS_LOOK_AD_NEW;
        lookAd.Amount = TheNumberViews;
        lookAd.UTC_Time = UTC_Time;

        return lookAd;
    }

    /**
     * GetLookAds rebuilds IDExt from the stored row through this same method, so the field order
     * and the underscore separators must stay identical for the rebuilt value to match the one
     * created at insert.
     */
    private String GetControlID(int IDUser, int IDTransactions, long UTC_Time, int TheNumberViews)
    {
        return Integer.toString(IDUser) + "_" + Integer.toString(IDTransactions) + "_" + Long.toString(UTC_Time) + "_" + Integer.toString(TheNumberViews);
    }

    /**
     * Appends one daysofweek row per list entry without clearing existing ones or skipping
     * duplicates. UpdateReminder deletes the old rows before calling this.
     */
    public void InsertDaysOfWeekToReminder(REMINDER reminder)
    {
        ContentValues cv;

        if (reminder == null) {return;}

        mDB = ConnectDB();

        if (reminder.DaysOfWeek != null)
        {
            for (int i=0; i<reminder.DaysOfWeek.size(); i++)
            {
                Integer DayOfWeek = reminder.DaysOfWeek.get(i);

                cv = new ContentValues();
                cv.put("idreminder", reminder.ID);
                cv.put("dayofweek_", DayOfWeek);

                // вставляем запись
                mDB.insert("daysofweek", null, cv);
            }
        }
    }

    /**
     * Loads one reminder by id together with its four child lists, or returns null when no row
     * matches. Each child list is null, not empty, when it has no rows. The reminder cursor is
     * closed only after the child queries, which open their own cursors.
     */
    public REMINDER GetReminder(int IDReminder)
    {
        REMINDER reminder;
        Cursor c = mDB.query("reminders",
                new String[]{"id", "Name", "Comment",
                        "IDAlarm", "Min_Time_Alarm", "IDSticker",
                        "IDWindow", "IDNotification", "Type", "InLastDayOfMonth",
                        "TypeSound", "CountSound", "CountVibro", "Status", "UTC_Time", "UTC_create"},
                "id = ?",
                new String[]{Integer.toString(IDReminder)}, null, null, null);

        if (!c.moveToFirst()) {
            c.close();
            return null;
        }

        // определяем номера столбцов по имени в выборке
        int reminderID = c.getInt(c.getColumnIndex("id"));

        // создаем объект reminder
        reminder = new REMINDER(reminderID);
        reminder.Name = c.getString(c.getColumnIndex("Name"));
        reminder.Comment = c.getString(c.getColumnIndex("Comment"));
        reminder.IDAlarm = c.getString(c.getColumnIndex("IDAlarm"));
        reminder.MinTimeAlarm = c.getLong(c.getColumnIndex("Min_Time_Alarm"));
        reminder.IDSticker = c.getInt(c.getColumnIndex("IDSticker"));
        reminder.IDWindow = c.getInt(c.getColumnIndex("IDWindow"));
        reminder.IDNotification = c.getInt(c.getColumnIndex("IDNotification"));
        reminder.Type = c.getInt(c.getColumnIndex("Type"));
        reminder.InLastDayOfMonth = c.getInt(c.getColumnIndex("InLastDayOfMonth"));
        reminder.TypeSound = c.getInt(c.getColumnIndex("TypeSound"));
        reminder.CountSound = c.getInt(c.getColumnIndex("CountSound"));
        reminder.CountVibro = c.getInt(c.getColumnIndex("CountVibro"));
        reminder.Status = c.getInt(c.getColumnIndex("Status"));
        reminder.UTC_Time = c.getLong(c.getColumnIndex("UTC_Time"));

        List Tasks = GetParameterTasks(reminder);
        reminder.TasksList = (ArrayList<Task>) Tasks;

        Tasks = GetBeforeTasks(reminder);
        reminder.TasksListBefore = (ArrayList<Task>) Tasks;

        Tasks = GetAfterTasks(reminder);
        reminder.TasksListAfter = (ArrayList<Task>) Tasks;

        Tasks = GetDaysOfWeek(reminder);
        reminder.DaysOfWeek = (List<Integer>) Tasks;

        c.close();

        return reminder;
    }

    /**
     * Finds the reminder whose IDSticker or IDWindow equals the given view id. With no ORDER BY,
     * if several rows match, the first row SQLite returns is used. Children are loaded as in
     * GetReminder.
     */
    public REMINDER GetReminderByIDView(int IDView)
    {
        REMINDER reminder;
        Cursor c = mDB.query("reminders",
                new String[]{"id", "Name", "Comment",
                        "IDAlarm", "Min_Time_Alarm", "IDSticker",
                        "IDWindow", "IDNotification", "Type", "InLastDayOfMonth",
                        "TypeSound", "CountSound", "CountVibro", "Status", "UTC_Time", "UTC_create"},
                "idsticker = ? or idwindow = ?",
                new String[]{Integer.toString(IDView), Integer.toString(IDView)}, null, null, null);

        if (!c.moveToFirst()) {
            c.close();
            return null;
        }

        // определяем номера столбцов по имени в выборке
        int reminderID = c.getInt(c.getColumnIndex("id"));

        // создаем объект reminder
        reminder = new REMINDER(reminderID);
        reminder.Name = c.getString(c.getColumnIndex("Name"));
        reminder.Comment = c.getString(c.getColumnIndex("Comment"));
        reminder.IDAlarm = c.getString(c.getColumnIndex("IDAlarm"));
        reminder.MinTimeAlarm = c.getLong(c.getColumnIndex("Min_Time_Alarm"));
        reminder.IDSticker = c.getInt(c.getColumnIndex("IDSticker"));
        reminder.IDWindow = c.getInt(c.getColumnIndex("IDWindow"));
        reminder.IDNotification = c.getInt(c.getColumnIndex("IDNotification"));
        reminder.Type = c.getInt(c.getColumnIndex("Type"));
        reminder.InLastDayOfMonth = c.getInt(c.getColumnIndex("InLastDayOfMonth"));
        reminder.TypeSound = c.getInt(c.getColumnIndex("TypeSound"));
        reminder.CountSound = c.getInt(c.getColumnIndex("CountSound"));
        reminder.CountVibro = c.getInt(c.getColumnIndex("CountVibro"));
        reminder.Status = c.getInt(c.getColumnIndex("Status"));
        reminder.UTC_Time = c.getLong(c.getColumnIndex("UTC_Time"));

        List Tasks = GetParameterTasks(reminder);
        reminder.TasksList = (ArrayList<Task>) Tasks;

        Tasks = GetBeforeTasks(reminder);
        reminder.TasksListBefore = (ArrayList<Task>) Tasks;

        Tasks = GetAfterTasks(reminder);
        reminder.TasksListAfter = (ArrayList<Task>) Tasks;

        Tasks = GetDaysOfWeek(reminder);
        reminder.DaysOfWeek = (List<Integer>) Tasks;

        c.close();

        return reminder;
    }

    /**
     * Lists enabled reminders with a sticker or window id above 1, sorted by UTC_Time, or returns
     * null when none match. A NULL IDSticker or IDWindow makes its comparison false, so reminders
     * that never received a view id are left out.
     */
    public ArrayList<REMINDER> GetReminderByNotNullIDView()
    {
        REMINDER reminder;
        ArrayList<REMINDER> reminders = new ArrayList<REMINDER>();
        Cursor c = mDB.query("reminders",
                new String[]{"id", "Name", "Comment",
                        "IDAlarm", "Min_Time_Alarm", "IDSticker",
                        "IDWindow", "IDNotification", "Type", "InLastDayOfMonth",
                        "TypeSound", "CountSound", "CountVibro", "Status", "UTC_Time", "UTC_create"},
                "status = ? and (idsticker > 1 or idwindow > 1)",
                new String[]{Integer.toString(MainActivity.STATUS_REMINDER_ON)}, null, null, "UTC_Time");

        if (!c.moveToFirst()) {
            c.close();
            return null;
        }

        do
        {
            // определяем номера столбцов по имени в выборке
            int reminderID = c.getInt(c.getColumnIndex("id"));

            // создаем объект reminder
            reminder = new REMINDER(reminderID);
            reminder.Name = c.getString(c.getColumnIndex("Name"));
            reminder.Comment = c.getString(c.getColumnIndex("Comment"));
            reminder.IDAlarm = c.getString(c.getColumnIndex("IDAlarm"));
            reminder.MinTimeAlarm = c.getLong(c.getColumnIndex("Min_Time_Alarm"));
            reminder.IDSticker = c.getInt(c.getColumnIndex("IDSticker"));
            reminder.IDWindow = c.getInt(c.getColumnIndex("IDWindow"));
            reminder.IDNotification = c.getInt(c.getColumnIndex("IDNotification"));
            reminder.Type = c.getInt(c.getColumnIndex("Type"));
            reminder.InLastDayOfMonth = c.getInt(c.getColumnIndex("InLastDayOfMonth"));
            reminder.TypeSound = c.getInt(c.getColumnIndex("TypeSound"));
            reminder.CountSound = c.getInt(c.getColumnIndex("CountSound"));
            reminder.CountVibro = c.getInt(c.getColumnIndex("CountVibro"));
            reminder.Status = c.getInt(c.getColumnIndex("Status"));
            reminder.UTC_Time = c.getLong(c.getColumnIndex("UTC_Time"));

            List Tasks = GetParameterTasks(reminder);
            reminder.TasksList = (ArrayList<Task>) Tasks;

            Tasks = GetBeforeTasks(reminder);
            reminder.TasksListBefore = (ArrayList<Task>) Tasks;

            Tasks = GetAfterTasks(reminder);
            reminder.TasksListAfter = (ArrayList<Task>) Tasks;

            Tasks = GetDaysOfWeek(reminder);
            reminder.DaysOfWeek = (List<Integer>) Tasks;

            reminders.add(reminder);

            // Move to next row
            if (!c.isLast())
            {
                c.moveToNext();
            }
            else
            {
                break;
            }

        } while (true);

        c.close();

        return reminders;
    }

    /**
     * Returns the smallest Min_Time_Alarm among enabled reminders. MIN ignores rows where the
     * value is NULL, such as reminders that UpdateIDAlarmReminder has not yet set.
     */
    public Long GetMinTimeAlarm()
    {
        Long MinTimeAlarm;
        Cursor c = mDB.query("reminders",
                new String[]{"MIN(Min_Time_Alarm) AS MINTIME"},
                "status = ?", new String[]{Integer.toString(MainActivity.STATUS_REMINDER_ON)}, null, null, null);

        if (!c.moveToFirst()) {
            c.close();
            return null;
        }

        MinTimeAlarm = c.getLong(c.getColumnIndex("MINTIME"));

        c.close();

        return MinTimeAlarm;
    }

    /**
     * Lists ad-view rows with the given status, oldest first. It returns null when Status is null,
     * when no user is stored, or when no rows match.
     */
    public ArrayList<LookAd> GetLookAds(Integer Status)
    {
        LookAd lookAd;
        ArrayList<LookAd> lookAds = new ArrayList<LookAd>();

        if (Status == null) {return null;}

        mDB = ConnectDB();

        int IDUser = GetIDUser();
        if (IDUser < 1) {return null;}

        Cursor c = mDB.query("lookad", new String[]{"id", "controlid", "amount",
                        "status", "UTC_Time"},
                "status = ?",
                new String[]{Integer.toString(Status)}, null, null, "UTC_Time");

        if (!c.moveToFirst()) {
            c.close();
            return null;
        }

        do
        {
            // создаем объект lookAd
            lookAd = new LookAd(c.getInt(c.getColumnIndex("id")));
            lookAd.ControlID = c.getString(c.getColumnIndex("controlid"));
            lookAd.Status = c.getInt(c.getColumnIndex("status"));
            lookAd.Amount = c.getInt(c.getColumnIndex("amount"));
            lookAd.UTC_Time = c.getLong(c.getColumnIndex("UTC_Time"));

            if ((IDUser > 0) && (lookAd.ID != null) && (lookAd.UTC_Time != null))
            {
                // IDExt is rebuilt with the currently stored user id, so it equals the value from
                // InsertLookAd only while that user id is unchanged.
                lookAd.IDExt = GetControlID(IDUser, lookAd.ID, lookAd.UTC_Time, lookAd.Amount);
            }

            lookAds.add(lookAd);

            // Move to next row
            if (!c.isLast())
            {
                c.moveToNext();
            }
            else
            {
                break;
            }

        } while (true);

        c.close();

        return lookAds;
    }

    /**
     * Lists reminders sorted by UTC_Time, with the filter picked from the arguments, and returns
     * null when none match.
     */
    public ArrayList<REMINDER> GetReminders(Boolean WithOutON, Boolean TodayOnly, Integer Status)
    {
        REMINDER reminder;
        ArrayList<REMINDER> reminders = new ArrayList<REMINDER>();
        String SQLString = "status = ?";
        String[] SQLParams = new String[]{};

        // With Status null, the two flags choose one of four filters: enabled reminders, enabled
        // reminders due today, all other statuses, or all other statuses due today. The flags are
        // unboxed here, so both must be non-null in this case.
        if (Status == null)
        {
            if ((!WithOutON) && (!TodayOnly)) {
                SQLParams = new String[]{Integer.toString(MainActivity.STATUS_REMINDER_ON)};
            }

            if ((!WithOutON) && (TodayOnly)) {
                SQLString = "status = ? and UTC_Time >= ? and UTC_Time < ?";
                // "Today" is the half-open range from Lib.TimeBeginDay() to that value plus
                // MILLISECONDS_IN_DAY. For example, with a day start B, times from B up to, but
                // not including, B + MILLISECONDS_IN_DAY match.
                SQLParams = new String[]{Integer.toString(MainActivity.STATUS_REMINDER_ON), Long.toString(Lib.TimeBeginDay()), Long.toString(Lib.TimeBeginDay() + MainActivity.MILLISECONDS_IN_DAY)};
            }

            if ((WithOutON) && (!TodayOnly)) {
                SQLString = "status <> ?";
                SQLParams = new String[]{Integer.toString(MainActivity.STATUS_REMINDER_ON)};
            }

            if ((WithOutON) && (TodayOnly)) {
                SQLString = "(status <> ?) and UTC_Time >= ? and UTC_Time < ?";
                SQLParams = new String[]{Integer.toString(MainActivity.STATUS_REMINDER_ON), Long.toString(Lib.TimeBeginDay()), Long.toString(Lib.TimeBeginDay() + MainActivity.MILLISECONDS_IN_DAY)};
            }
        }
        else
        {
            // A given Status keeps the default "status = ?" filter and ignores both flags.
            SQLParams = new String[]{Integer.toString(Status)};
        }

        Cursor c = mDB.query("reminders",
                new String[]{"id", "Name", "Comment",
                        "IDAlarm", "Min_Time_Alarm", "IDSticker",
                        "IDWindow", "IDNotification", "Type", "InLastDayOfMonth",
                        "TypeSound", "CountSound", "CountVibro", "Status", "UTC_Time", "UTC_create"},
                SQLString,
                SQLParams, null, null, "UTC_Time");

        if (!c.moveToFirst()) {
            c.close();
            return null;
        }

        do
        {
            // определяем номера столбцов по имени в выборке
            int reminderID = c.getInt(c.getColumnIndex("id"));

            // создаем объект reminder
            reminder = new REMINDER(reminderID);
            reminder.Name = c.getString(c.getColumnIndex("Name"));
            reminder.Comment = c.getString(c.getColumnIndex("Comment"));
            reminder.IDAlarm = c.getString(c.getColumnIndex("IDAlarm"));
            reminder.MinTimeAlarm = c.getLong(c.getColumnIndex("Min_Time_Alarm"));
            reminder.IDSticker = c.getInt(c.getColumnIndex("IDSticker"));
            reminder.IDWindow = c.getInt(c.getColumnIndex("IDWindow"));
            reminder.IDNotification = c.getInt(c.getColumnIndex("IDNotification"));
            reminder.Type = c.getInt(c.getColumnIndex("Type"));
            reminder.InLastDayOfMonth = c.getInt(c.getColumnIndex("InLastDayOfMonth"));
            reminder.TypeSound = c.getInt(c.getColumnIndex("TypeSound"));
            reminder.CountSound = c.getInt(c.getColumnIndex("CountSound"));
            reminder.CountVibro = c.getInt(c.getColumnIndex("CountVibro"));
            reminder.Status = c.getInt(c.getColumnIndex("Status"));
            reminder.UTC_Time = c.getLong(c.getColumnIndex("UTC_Time"));

            List Tasks = GetParameterTasks(reminder);
            reminder.TasksList = (ArrayList<Task>) Tasks;

            Tasks = GetBeforeTasks(reminder);
            reminder.TasksListBefore = (ArrayList<Task>) Tasks;

            Tasks = GetAfterTasks(reminder);
            reminder.TasksListAfter = (ArrayList<Task>) Tasks;

            Tasks = GetDaysOfWeek(reminder);
            reminder.DaysOfWeek = (List<Integer>) Tasks;

            reminders.add(reminder);

            // Move to next row
            if (!c.isLast()) {
                c.moveToNext();
            } else {
                break;
            }

        } while (true);

        c.close();

        return reminders;
    }

    /**
     * Returns the TYPE_REMINDER_TASKS rows of one reminder sorted by UTC_Time, or null when there
     * are none. Unlike the before and after readers, it uses mDB without calling ConnectDB first.
     */
    private ArrayList<Task> GetParameterTasks(REMINDER reminder)
    {
        ArrayList<Task> tasks = new ArrayList<Task>();
        Task task;

        String StatusStr = "type = ? and idreminder = ?";
        Cursor c = mDB.query("tasks", new String[]{"id", "idreminder", "type",
                        "type_task", "minute", "UTC_Time", "status"},
                StatusStr, new String[]{Integer.toString(MainActivity.TYPE_REMINDER_TASKS), Integer.toString(reminder.ID)},
                null, null, "UTC_Time");

        if (!c.moveToFirst()) {
            c.close();
            return null;
        }

        do
        {
            // определяем номера столбцов по имени в выборке
            int taskID = c.getInt(c.getColumnIndex("id"));

            // создаем объект task
            task = new Task(taskID);
            task.IDReminder = c.getInt(c.getColumnIndex("idreminder"));
            task.Minute = c.getInt(c.getColumnIndex("minute"));
            task.Type = c.getInt(c.getColumnIndex("type"));
            task.TypeTask = c.getInt(c.getColumnIndex("type_task"));
            task.Status = c.getInt(c.getColumnIndex("status"));
            task.UTC_Time = c.getLong(c.getColumnIndex("UTC_Time"));
            task.Name = Lib.GetNameTask(mContext, task.TypeTask);
            tasks.add(task);

            // Move to next row
            if (!c.isLast()) {
                c.moveToNext();
            } else {
                break;
            }

        } while (true);

        c.close();

        return tasks;
    }

    /**
     * Returns the reminder's weekday numbers in ascending order, or null when the reminder is null
     * or has no rows. It returns a raw List of Integer values, which callers cast.
     */
    private List GetDaysOfWeek(REMINDER reminder)
    {
        List DaysOfWeek = new ArrayList();

        if (reminder == null) {return null;}

        mDB = ConnectDB();

        String StatusStr = "idreminder = ?";
        Cursor c = mDB.query("daysofweek", new String[]{"idreminder", "dayofweek_"},
                StatusStr, new String[]{Integer.toString(reminder.ID)},
                null, null, "dayofweek_");

        if (!c.moveToFirst()) {
            c.close();
            return null;
        }

        do
        {
            // определяем номера столбцов по имени в выборке
            int Start = c.getInt(c.getColumnIndex("dayofweek_"));
            DaysOfWeek.add(Integer.valueOf(Start));

            // Move to next row
            if (!c.isLast()) {
                c.moveToNext();
            } else {
                break;
            }

        } while (true);

        c.close();

        return DaysOfWeek;
    }

    /**
     * Same query shape as GetParameterTasks, but for TYPE_BEFORE. reminder.ID is read without a
     * null check, so the reminder must be non-null.
     */
    private ArrayList<Task> GetBeforeTasks(REMINDER reminder)
    {
        ArrayList<Task> tasks = new ArrayList<Task>();
        Task task;

        mDB = ConnectDB();

        String StatusStr = "type = ? and idreminder = ?";
        Cursor c = mDB.query("tasks", new String[]{"id", "idreminder",
                        "type", "type_task", "minute", "UTC_Time", "status"},
                StatusStr, new String[]{Integer.toString(MainActivity.TYPE_BEFORE), Integer.toString(reminder.ID)},
                null, null, "UTC_Time");

        if (!c.moveToFirst()) {
            c.close();
            return null;
        }

        do
        {
            // определяем номера столбцов по имени в выборке
            int taskID = c.getInt(c.getColumnIndex("id"));

            // создаем объект task
            task = new Task(taskID);
            task.IDReminder = c.getInt(c.getColumnIndex("idreminder"));
            task.Minute = c.getInt(c.getColumnIndex("minute"));
            task.Type = c.getInt(c.getColumnIndex("type"));
            task.TypeTask = c.getInt(c.getColumnIndex("type_task"));
            task.UTC_Time = c.getLong(c.getColumnIndex("UTC_Time"));
            task.Status = c.getInt(c.getColumnIndex("status"));
            task.Name = Lib.GetNameTask(mContext, task.TypeTask);
            tasks.add(task);

            // Move to next row
            if (!c.isLast())
            {
                c.moveToNext();
            }
            else
            {
                break;
            }

        } while (true);

        c.close();

        return tasks;
    }

    /**
     * Same query shape as GetBeforeTasks, but for TYPE_AFTER rows.
     */
    private ArrayList<Task> GetAfterTasks(REMINDER reminder)
    {
        ArrayList<Task> tasks = new ArrayList<Task>();
        Task task;
        mDB = ConnectDB();

        String StatusStr = "type = ? and idreminder = ?";
        Cursor c = mDB.query("tasks", new String[]{"id", "idreminder",
                        "type", "type_task", "minute", "UTC_Time", "status"},
                StatusStr, new String[]{Integer.toString(MainActivity.TYPE_AFTER), Integer.toString(reminder.ID)},
                null, null, "UTC_Time");

        if (!c.moveToFirst()) {
            c.close();
            return null;
        }

        do
        {
            // определяем номера столбцов по имени в выборке
            int taskID = c.getInt(c.getColumnIndex("id"));

            // создаем объект task
            task = new Task(taskID);
            task.IDReminder = c.getInt(c.getColumnIndex("idreminder"));
            task.Minute = c.getInt(c.getColumnIndex("minute"));
            task.Type = c.getInt(c.getColumnIndex("type"));
            task.TypeTask = c.getInt(c.getColumnIndex("type_task"));
            task.UTC_Time = c.getLong(c.getColumnIndex("UTC_Time"));
            task.Status = c.getInt(c.getColumnIndex("status"));
            task.Name = Lib.GetNameTask(mContext, task.TypeTask);
            tasks.add(task);

            // Move to next row
            if (!c.isLast())
            {
                c.moveToNext();
            }
            else
            {
                break;
            }

        } while (true);

        c.close();

        return tasks;
    }

    /**
     * Replaces the template tasks with the reminder's three lists, and the stored type again comes
     * from the list a task is in. The delete runs before the null check, so a null reminder leaves
     * default_tasks empty, and GetDefaultTasks then returns null for every type. UTC_Time is not
     * copied into the templates.
     */
    public void UpdateDefaultTasks(REMINDER reminder)
    {
        // Clear old default tasks
        mDB.delete("default_tasks", null, null);

        if (reminder == null) {return;}

        // Параметры
        if (reminder.TasksList != null) {
            for (int i=0; i<reminder.TasksList.size(); i++)
            {
                ContentValues cvDefaultTasks = new ContentValues();
                Task task = reminder.TasksList.get(i);

                cvDefaultTasks.put("type", MainActivity.TYPE_REMINDER_TASKS);
                cvDefaultTasks.put("type_task", task.TypeTask);
                cvDefaultTasks.put("minute", task.Minute);
                cvDefaultTasks.put("status", task.Status);

                mDB.insert("default_tasks", null, cvDefaultTasks);
            }
        }

        // Перед таймаутом
        if (reminder.TasksListBefore != null) {
            for (int i=0; i<reminder.TasksListBefore.size(); i++)
            {
                ContentValues cvDefaultTasks = new ContentValues();
                Task task = reminder.TasksListBefore.get(i);

                cvDefaultTasks.put("type", MainActivity.TYPE_BEFORE);
                cvDefaultTasks.put("type_task", task.TypeTask);
                cvDefaultTasks.put("minute", task.Minute);
                cvDefaultTasks.put("status", task.Status);

                mDB.insert("default_tasks", null, cvDefaultTasks);
            }
        }

        // После таймаута
        if (reminder.TasksListAfter != null) {
            for (int i=0; i<reminder.TasksListAfter.size(); i++)
            {
                ContentValues cvDefaultTasks = new ContentValues();
                Task task = reminder.TasksListAfter.get(i);

                cvDefaultTasks.put("type", MainActivity.TYPE_AFTER);
                cvDefaultTasks.put("type_task", task.TypeTask);
                cvDefaultTasks.put("minute", task.Minute);
                cvDefaultTasks.put("status", task.Status);

                mDB.insert("default_tasks", null, cvDefaultTasks);
            }
        }
    }

    /**
     * Replaces the children and the editable fields of an existing reminder. Tasks are deleted and
     * inserted again, so they get new ids from MAX(id)+1 and earlier task ids stop existing.
     * IDAlarm, Min_Time_Alarm, the view ids and UTC_create are left unchanged. The reminder must
     * be non-null.
     */
    public void UpdateReminder(REMINDER reminder)
    {
        //Clear old reminder tasks
        DeleteTasksReminder(reminder.ID);
        //Create new reminder tasks
        InsertTasksToReminder(reminder);

        //Clear old week days
        DeleteDaysOfWeekReminder(reminder.ID);
        //Create new week days
        InsertDaysOfWeekToReminder(reminder);

        ContentValues cvReminder = new ContentValues();
        cvReminder.put("Name", reminder.Name);
        cvReminder.put("Comment", reminder.Comment);

        cvReminder.put("Type", reminder.Type);
        cvReminder.put("InLastDayOfMonth", reminder.InLastDayOfMonth);

        cvReminder.put("TypeSound", reminder.TypeSound);
        cvReminder.put("CountSound", reminder.CountSound);
        cvReminder.put("CountVibro", reminder.CountVibro);
        cvReminder.put("status", reminder.Status);
        cvReminder.put("UTC_Time", reminder.UTC_Time);

        mDB.update("reminders", cvReminder, "id = ?", new String[]{Integer.toString(reminder.ID)});
    }

    /**
     * Removes a reminder together with its tasks and weekday rows, so no child rows remain for
     * that id.
     */
    public void DeleteReminder(int IDReminder)
    {
        ContentValues cvDeleteReminder = new ContentValues();
        mDB.delete("reminders", "id = ?", new String[]{Integer.toString(IDReminder)});
        mDB.delete("tasks", "idreminder = ?", new String[]{Integer.toString(IDReminder)});
        mDB.delete("daysofweek", "idreminder = ?", new String[]{Integer.toString(IDReminder)});
    }

    /**
     * Used by UpdateReminder so that the following InsertDaysOfWeekToReminder call does not add to
     * the old days.
     */
    public void DeleteDaysOfWeekReminder(int IDReminder)
    {
        ContentValues cvDeleteReminder = new ContentValues();
        mDB.delete("daysofweek", "idreminder = ?", new String[]{Integer.toString(IDReminder)});
    }

    /**
     * Removes every task of the reminder, across all three types.
     */
    public void DeleteTasksReminder(int IDReminder)
    {
        ContentValues cvDeleteReminder = new ContentValues();
        mDB.delete("tasks", "idreminder = ?", new String[]{Integer.toString(IDReminder)});
    }

    public void DeleteLookAd(int IDLookAd)
    {
        ContentValues cvDeleteRenewal = new ContentValues();
        mDB.delete("lookad", "id = ?", new String[]{Integer.toString(IDLookAd)});
    }

    /**
     * The lowercase keys reach IDAlarm and Min_Time_Alarm because SQLite column names are
     * case-insensitive. A null MinTimeAlarm stores NULL, which leaves this reminder out of
     * GetMinTimeAlarm.
     */
    public void UpdateIDAlarmReminder(int IDReminder, String IDAlarm, Long MinTimeAlarm)
    {
        ContentValues cvReminder = new ContentValues();
        cvReminder.put("idalarm", IDAlarm);
        cvReminder.put("min_time_alarm", MinTimeAlarm);

        mDB.update("reminders", cvReminder, "id = ?", new String[]{Integer.toString(IDReminder)});
    }

    /**
     * A null IDSticker stores NULL, which fails the "idsticker > 1" test in
     * GetReminderByNotNullIDView.
     */
    public void UpdateIDStickerReminder(int IDReminder, Integer IDSticker)
    {
        ContentValues cvReminder = new ContentValues();
        cvReminder.put("idsticker", IDSticker);

        mDB.update("reminders", cvReminder, "id = ?", new String[]{Integer.toString(IDReminder)});
    }

    /**
     * As with the sticker id, a null or small value here keeps the reminder out of
     * GetReminderByNotNullIDView unless its sticker id qualifies.
     */
    public void UpdateIDWindowReminder(int IDReminder, Integer IDWindow)
    {
        ContentValues cvReminder = new ContentValues();
        cvReminder.put("idwindow", IDWindow);

        mDB.update("reminders", cvReminder, "id = ?", new String[]{Integer.toString(IDReminder)});
    }

    /**
     * IDNotification is stored but not used by any filter in this class.
     */
    public void UpdateIDNotificationReminder(int IDReminder, Integer IDNotification)
    {
        ContentValues cvReminder = new ContentValues();
        cvReminder.put("idnotification", IDNotification);

        mDB.update("reminders", cvReminder, "id = ?", new String[]{Integer.toString(IDReminder)});
    }

    /**
     * The status is passed as text. The column's INTEGER affinity stores numeric text as an
     * integer, so later "status = ?" comparisons still match.
     */
    public void UpdateStatusTask(int IDTask, int Status)
    {
        ContentValues cvTask = new ContentValues();
        cvTask.put("status", Integer.toString(Status));

        mDB.update("tasks", cvTask, "id = ?", new String[]{Integer.toString(IDTask)});
    }

    // Обновление статус напоминания
    public void UpdateStatusReminder(int IDReminder, int Status)
    {
        // Changing a reminder's status moves it in or out of the enabled filters in GetReminders,
        // GetMinTimeAlarm and GetAlarmTasks.
        ContentValues cvReminder = new ContentValues();
        cvReminder.put("status", Integer.toString(Status));
        mDB.update("reminders", cvReminder, "id = ?", new String[]{Integer.toString(IDReminder)});
    }

    /**
     * Moves an ad-view row into another status group for GetLookAds; the same numeric-text storage
     * as UpdateStatusTask applies.
     */
    public void UpdateStatusLookAd(int IDRenewal, int Status)
    {
        ContentValues cvRenewal = new ContentValues();
        cvRenewal.put("status", Integer.toString(Status));

        mDB.update("lookad", cvRenewal, "id = ?", new String[]{Integer.toString(IDRenewal)});
    }

    /**
     * Returns enabled tasks of enabled reminders whose time is before now plus ten minutes,
     * including tasks that are already overdue, earliest first. It returns null when none match.
     */
    public ArrayList<Task> GetAlarmTasks()
    {
        // Задачи включенных напоминаний, срок которых наступает в ближайшие 10 минут
        String SQL_GET_REMINDER_TASKS =
                "SELECT " +
                        " tasks.id as id,  " +
                        "tasks.idreminder as idreminder, " +
                        "tasks.type as type, " +
                        "tasks.type_task as type_task, " +
                        "tasks.minute as minute, " +
                        "tasks.UTC_Time as UTC_Time, " +
                        "tasks.status as status " +
                        " FROM tasks as tasks " +
                        " INNER JOIN reminders as reminders " +
                        " ON reminders.id = tasks.idreminder " +
                        " WHERE reminders.status = ? and tasks.status = ? and tasks.UTC_Time < ?" +
                        " ORDER BY tasks.UTC_Time ASC";

        ArrayList<Task> AlarmTasks = new ArrayList<Task>();
        Task task;

        // 600000 ms is ten minutes. For example, with a current time of 2,000,000, the cutoff is
        // 2,600,000, so a task at 1,500,000 is included and one at exactly 2,600,000 is not.
        Long TimeAlarm = Lib.CurrentTime(0) + 600000L;
        Cursor c = mDB.rawQuery(SQL_GET_REMINDER_TASKS, new String[]{Integer.toString(MainActivity.STATUS_REMINDER_ON), Integer.toString(MainActivity.STATUS_TASK_ON), Long.toString(TimeAlarm)});

        if (!c.moveToFirst()) {
            c.close();
            return null;
        }

        do
        {
            // определяем номера столбцов по имени в выборке
            int taskID = c.getInt(c.getColumnIndex("id"));

            // создаем объект task
            task = new Task(taskID);
            task.IDReminder = c.getInt(c.getColumnIndex("idreminder"));
            task.Minute = c.getInt(c.getColumnIndex("minute"));
            task.Type = c.getInt(c.getColumnIndex("type"));
            task.TypeTask = c.getInt(c.getColumnIndex("type_task"));
            task.Status = c.getInt(c.getColumnIndex("status"));
            task.UTC_Time = c.getLong(c.getColumnIndex("UTC_Time"));
            task.Name = Lib.GetNameTask(mContext, task.TypeTask);
            AlarmTasks.add(task);

            // Move to next row
            if (!c.isLast())
            {
                c.moveToNext();
            }
            else
            {
                break;
            }

        } while (true);

        c.close();

        return AlarmTasks;
    }

    /**
     * Left empty because ConnectDB creates every table on first connection, after
     * getWritableDatabase has returned an empty database.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {}

    /**
     * Left empty, so changing the helper version does nothing. Schema changes go through the
     * UpgrateDB steps and their SharedPreferences counter.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {}
}
