/*
 * Declares the Room database with one accessor per DAO and keeps a single process-wide instance in
 * a static field. The Companion's getDatabase builds that instance on first use and returns the
 * stored one on later calls. setInstance can replace the stored instance or clear it with null,
 * and the next getDatabase then builds again.
 */
package com.elterel.whatsfake.persistence;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.elterel.whatsfake.persistence.dao.CallDao;
import com.elterel.whatsfake.persistence.dao.ChatDao;
import com.elterel.whatsfake.persistence.dao.MessageDao;
import com.elterel.whatsfake.persistence.dao.StatusDao;

public abstract class FakeChatDbManager extends RoomDatabase {

    public static final Companion Companion = new Companion(null);
    private static FakeChatDbManager instance;

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        public final FakeChatDbManager getInstance() {
            return FakeChatDbManager.instance;
        }

        public final FakeChatDbManager getDatabase(Context context) {
            kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(context, "context");
            // The database is built only while the field is null. The builder is given the
            // application context, not the context passed in, and allowMainThreadQueries lets the
            // DAOs be called from the UI thread.
            if (getInstance() == null) {
                RoomDatabase.Builder builder = Room.databaseBuilder(context.getApplicationContext(), FakeChatDbManager.class, FakeChatDbManager.DATABASE_NAME);
                builder.allowMainThreadQueries();
                setInstance((FakeChatDbManager) builder.build());
            }
            return getInstance();
        }

        public final void setInstance(FakeChatDbManager fakeChatDbManager) {
            FakeChatDbManager.instance = fakeChatDbManager;
        }
    }

    /**
     * The companion's getDatabase as a static call, for Kotlin callers.
     */
    public static FakeChatDbManager getInstance(Context context) {
        return Companion.getDatabase(context);
    }

    public static final String DATABASE_NAME = "whatsfake-database";

    public abstract StatusDao getStatusDao();

    public abstract ChatDao getChatDao();

    public abstract MessageDao getMessageDao();

    public abstract CallDao getCallDao();
}
