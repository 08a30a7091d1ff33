package com.elterel.whatsfake;

import android.app.Application;

import com.elterel.whatsfake.persistence.FakeChatDbManager;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.ios.IosEmojiProvider;

/**
 * Both registrations run once per process, before any activity is created.
 */
public final class FakeApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        EmojiManager.install(new IosEmojiProvider());
        EmojiManager.install(new com.vanniktech.emoji.google.GoogleEmojiProvider());
        // Screens that Android recreates first open the database in their field initialisers.
        FakeChatDbManager.getInstance(this);
    }

}
