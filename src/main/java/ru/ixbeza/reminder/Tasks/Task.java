package ru.ixbeza.reminder.Tasks;

import android.content.Context;

import ru.ixbeza.reminder.MainActivity;
import ru.ixbeza.reminder.Reminders.REMINDER;
import ru.ixbeza.reminder.SQLLite.DBSQLLite;

/**
 * One task of a reminder; Type says whether it belongs before or after it.
 */
public class Task {

    // Reminder
    public REMINDER ParentReminder;

    // Id Reminder
    public Integer IDReminder;

    // Name task
    public String Name;

    // ID task
    public Integer ID;

    // Type before or after reminder
    public int Type;

    // Status
    public Integer Status;

    // Timer for notification
    public Integer Minute;

    // Measure time in UTC
    public Long UTC_Time;

    // Type task from specification
    public int TypeTask;

    // Constructor
    public Task(Integer ID) {
        // Status starts at 0. Name, Minute, UTC_Time and IDReminder stay null until the caller
        // sets them.
        this.ParentReminder = null;
        this.Status = 0;
        this.ID = ID;
    }

    // Set Status for task
    public void SetStatus(Context context, int Status) {

        // The field changes before the database write, so it keeps the new value even if the write
        // throws.
        this.Status = Status;

        // Save new status in Db
        DBSQLLite dbSQLLiteTask = new DBSQLLite(context, "ru.ixbeza.reminder", null, MainActivity.VERSION_SQLLITE);
        // A fresh connection is opened for this single update and closed right after.
        dbSQLLiteTask.ConnectDB();
        dbSQLLiteTask.UpdateStatusTask(this.ID, Status);
        dbSQLLiteTask.CloseDB();
    }
}
