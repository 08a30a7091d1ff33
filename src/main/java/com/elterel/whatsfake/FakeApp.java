package com.elterel.whatsfake;

import android.app.Application;

import com.vanniktech.emoji.a_2;
import com.vanniktech.emoji.m.b_2;

/**
 * Both registrations run once per process, before any activity is created.
 */
public final class FakeApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        a_2.a(new b_2());
        a_2.a(new com.vanniktech.emoji.l.b_2());
    }

}
