package ru.ixbeza.reminder;

import java.nio.file.Path;

import org.junit.rules.ExternalResource;

import backend.BackendServer;

/**
 * Starts the back-end stand-in on 127.0.0.1 for one test and points the app's base-URL setting at it.
 */
public class Backend extends ExternalResource {

    public BackendServer Server;

    @Override
    protected void before() throws Throwable {
        Server = new BackendServer(0, Path.of("stubs/backend/prices.csv"));
        Server.Start();
        System.setProperty("reminder.api.url", Server.GetBaseUrl());
    }

    @Override
    protected void after() {
        Server.Stop();
        System.clearProperty("reminder.api.url");
    }
}
