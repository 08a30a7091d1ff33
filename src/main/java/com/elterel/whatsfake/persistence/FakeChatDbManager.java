package com.elterel.whatsfake.persistence;

import android.content.Context;

import androidx.room.k;
import androidx.room.l;

import com.elterel.whatsfake.persistence.dao.CallDao;
import com.elterel.whatsfake.persistence.dao.ChatDao;
import com.elterel.whatsfake.persistence.dao.MessageDao;
import com.elterel.whatsfake.persistence.dao.StatusDao;

public abstract class FakeChatDbManager extends l {

    public static final Companion companion = new Companion(null);
    private static FakeChatDbManager instance;

    public static final class Companion {
        private Companion() {
        }

        /**
         * The marker argument only picks this constructor; its value is never read.
         */
        public Companion(e.x.d.e_2 marker) {
            this();
        }

        public final FakeChatDbManager getInstance() {
            return FakeChatDbManager.instance;
        }

        /**
         * Creates the database on the first call and returns the same instance afterwards.
         */
        public final FakeChatDbManager getDatabase(Context context) {
            e.x.d.g.b(context, "context");
            if (getInstance() == null) {
                // The application context keeps the long-lived instance from holding an Activity.
                l.a_2 builder = k.a(context.getApplicationContext(), FakeChatDbManager.class, FakeChatDbManager.DATABASE_NAME);
                builder.a();
                setInstance((FakeChatDbManager) builder.b());
            }
            return getInstance();
        }

        public final void setInstance(FakeChatDbManager fakeChatDbManager) {
            FakeChatDbManager.instance = fakeChatDbManager;
        }
    }

    /**
     * Renaming this opens a different file, leaving earlier data behind.
     */
    public static final String DATABASE_NAME = "whatsfake-database";

    public abstract StatusDao getStatusDao();

    public abstract ChatDao getChatDao();

    public abstract MessageDao getMessageDao();

    public abstract CallDao getCallDao();
}
