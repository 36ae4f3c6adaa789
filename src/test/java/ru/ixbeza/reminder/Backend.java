/*
 * Runs a local BackendServer around each test as a JUnit rule. `before` starts the server and
 * points the `reminder.api.url` system property at it, and `after` stops it and clears the
 * property. The helpers register a user through the app's own NewUser request. SignedInUser also
 * writes that id into the app's SQLite database, so screens that read the stored id find it.
 */
package ru.ixbeza.reminder;

import android.content.Context;

import java.nio.file.Path;

import org.junit.rules.ExternalResource;

import backend.BackendServer;
import ru.ixbeza.reminder.API.Insert.NewUser;
import ru.ixbeza.reminder.SQLLite.DBSQLLite;

/**
 * Starts the back-end stand-in on 127.0.0.1 for one test and points the app's base-URL setting at it.
 */
public class Backend extends ExternalResource {

    public BackendServer Server;

    @Override
    protected void before() throws Throwable {
        Server = new BackendServer(0, Path.of("stubs/backend/prices.csv"));
        Server.Start();
        // The base URL is read only after Start, so the property names the running server. App
        // requests made during the test go there until `after` clears it.
        System.setProperty("reminder.api.url", Server.GetBaseUrl());
    }

    /** Registers a user through the app's own request and returns the id. */
    public int NewUser() {
        NewUser user = new NewUser("android_id_test", "RU", "BRAND: x MANUFACTURER: y MODEL: z PRODUCT: w");
        user.Save();
        return user.ResultID;
    }

    /** A registered user whose id the app keeps, as after its start screen. */
    public int SignedInUser(Context context) {
        int id = NewUser();
        DBSQLLite db = new DBSQLLite(context, "ru.ixbeza.reminder", null, 26);
        db.ConnectDB();
        db.UpdateIDUser(id);
        db.CloseDB();
        return id;
    }

    @Override
    protected void after() {
        Server.Stop();
        System.clearProperty("reminder.api.url");
    }
}
