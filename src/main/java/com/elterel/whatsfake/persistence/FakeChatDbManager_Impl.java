/*
 * Implements the database declared in FakeChatDbManager for schema version 1 with the tables chat,
 * call, status and message. createOpenHelper hands Room a delegate that creates, drops and
 * validates those tables, then wraps it in the SQLite helper made by the configuration's factory.
 * The invalidation tracker watches the same four tables. Each DAO getter builds its implementation
 * on first use, passing it this database, and caches it in a volatile field. clearAllTables
 * empties every table in one transaction and then compacts the file.
 */
package com.elterel.whatsfake.persistence;

import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;

import com.elterel.whatsfake.persistence.dao.CallDao;
import com.elterel.whatsfake.persistence.dao.CallDaoImpl;
import com.elterel.whatsfake.persistence.dao.ChatDao;
import com.elterel.whatsfake.persistence.dao.ChatDaoImpl;
import com.elterel.whatsfake.persistence.dao.MessageDao;
import com.elterel.whatsfake.persistence.dao.MessageDaoImpl;
import com.elterel.whatsfake.persistence.dao.StatusDao;
import com.elterel.whatsfake.persistence.dao.StatusDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

public final class FakeChatDbManager_Impl extends FakeChatDbManager {
    /**
     * The four DAO fields are volatile, so the unlocked null check in each getter sees a DAO that
     * another thread published inside the synchronized block.
     */
    private volatile CallDao callDao;

    private volatile ChatDao chatDao;

    private volatile MessageDao messageDao;

    private volatile StatusDao statusDao;


    @Override
    protected androidx.sqlite.db.SupportSQLiteOpenHelper createOpenHelper(androidx.room.DatabaseConfiguration databaseConfiguration) {
        // The 1 passed to Delegate is the schema version. The first of the two trailing strings is
        // the same identity hash that createAllTables inserts into room_master_table, and
        // RoomOpenHelper compares the two when it opens the file.
        RoomOpenHelper openHelper = new RoomOpenHelper(databaseConfiguration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                // Nullability in these statements must match onValidateSchema. For example,
                // imagePath is TEXT NOT NULL here and notNull true there, while name is nullable
                // in both.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `chat` (`chatId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `imagePath` TEXT NOT NULL, `isOnline` INTEGER NOT NULL, `isTyping` INTEGER NOT NULL, `chatStatus` TEXT, `isReaded` INTEGER NOT NULL, `releaseDate` TEXT, `releaseTime` TEXT, `lastMessageId` INTEGER NOT NULL, `conversationInfo` TEXT)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `call` (`callId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `imagePath` TEXT NOT NULL, `callDescription` TEXT, `callType` INTEGER NOT NULL, `callStatus` INTEGER NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `status` (`statusId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `imagePath` TEXT NOT NULL, `statusDescription` TEXT, `isViewed` INTEGER NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `message` (`messageId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER, `messageText` TEXT, `messageTime` TEXT, `messageStatus` INTEGER, `messageType` INTEGER, `messageSender` INTEGER, `messageImagePath` TEXT NOT NULL, `voiceMessageDistance` TEXT, `myVoiceImagePath` TEXT NOT NULL)");
                // INSERT OR REPLACE on a fixed primary key keeps room_master_table at a single
                // row, even if creation runs again.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8642a31306503b34f18b224935011e31')");
            }

            @Override
            public void dropAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                // Only the four entity tables are dropped; room_master_table stays. Callbacks hear
                // of the destructive migration only after all four drops have run.
                _db.execSQL("DROP TABLE IF EXISTS `chat`");
                _db.execSQL("DROP TABLE IF EXISTS `call`");
                _db.execSQL("DROP TABLE IF EXISTS `status`");
                _db.execSQL("DROP TABLE IF EXISTS `message`");
                // mCallbacks may be null, in which case the loop is skipped; the size is read once
                // before looping.
                if (FakeChatDbManager_Impl.this.mCallbacks != null) {
                    int _size = FakeChatDbManager_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) FakeChatDbManager_Impl.this.mCallbacks.get(_i)).onDestructiveMigration(_db);
                    }
                }
            }

            // This method only notifies the registered callbacks; creating the tables is left to
            // createAllTables.
            @Override
            protected void onCreate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                if (FakeChatDbManager_Impl.this.mCallbacks != null) {
                    int _size = FakeChatDbManager_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) FakeChatDbManager_Impl.this.mCallbacks.get(_i)).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                // Stored before internalInitInvalidationTracker(_db) and the loop run, so anything
                // they trigger already sees this handle.
                FakeChatDbManager_Impl.this.mDatabase = _db;
                FakeChatDbManager_Impl.this.internalInitInvalidationTracker(_db);
                if (FakeChatDbManager_Impl.this.mCallbacks != null) {
                    int _size = FakeChatDbManager_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) FakeChatDbManager_Impl.this.mCallbacks.get(_i)).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPostMigrate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
            }

            @Override
            public void onPreMigrate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                // Room's FTS sync triggers are removed before any migration step runs.
                androidx.room.util.DBUtil.dropFtsSyncTriggers(_db);
            }

            // Builds the expected TableInfo for each table and compares it with what
            // TableInfo.read finds in the file. Tables are checked in the order chat, call,
            // status, message, and the first mismatch returns an invalid result whose text shows
            // both forms. The result is valid only when all four tables match.
            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                HashMap<String, androidx.room.util.TableInfo.Column> _columnsChat = new HashMap<>(11);
                // The Column arguments are the name, the SQL type, notNull, the column's position
                // in the primary key (1 for the id, 0 elsewhere) and a default value, which is
                // null here.
                _columnsChat.put("chatId", new androidx.room.util.TableInfo.Column("chatId", "INTEGER", true, 1, null, 1));
                _columnsChat.put("name", new androidx.room.util.TableInfo.Column("name", "TEXT", false, 0, null, 1));
                _columnsChat.put("imagePath", new androidx.room.util.TableInfo.Column("imagePath", "TEXT", true, 0, null, 1));
                _columnsChat.put("isOnline", new androidx.room.util.TableInfo.Column("isOnline", "INTEGER", true, 0, null, 1));
                _columnsChat.put("isTyping", new androidx.room.util.TableInfo.Column("isTyping", "INTEGER", true, 0, null, 1));
                _columnsChat.put("chatStatus", new androidx.room.util.TableInfo.Column("chatStatus", "TEXT", false, 0, null, 1));
                _columnsChat.put("isReaded", new androidx.room.util.TableInfo.Column("isReaded", "INTEGER", true, 0, null, 1));
                _columnsChat.put("releaseDate", new androidx.room.util.TableInfo.Column("releaseDate", "TEXT", false, 0, null, 1));
                _columnsChat.put("releaseTime", new androidx.room.util.TableInfo.Column("releaseTime", "TEXT", false, 0, null, 1));
                _columnsChat.put("lastMessageId", new androidx.room.util.TableInfo.Column("lastMessageId", "INTEGER", true, 0, null, 1));
                _columnsChat.put("conversationInfo", new androidx.room.util.TableInfo.Column("conversationInfo", "TEXT", false, 0, null, 1));
                // These sets are empty because none of the tables declares foreign keys or
                // indices.
                HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysChat = new HashSet<>(0);
                HashSet<androidx.room.util.TableInfo.Index> _indicesChat = new HashSet<>(0);
                androidx.room.util.TableInfo _infoChat = new androidx.room.util.TableInfo("chat", _columnsChat, _foreignKeysChat, _indicesChat);
                androidx.room.util.TableInfo _existingChat = androidx.room.util.TableInfo.read(_db, "chat");
                // A column stored with different nullability, such as a nullable imagePath, makes
                // equals false and stops validation at this table.
                if (!_infoChat.equals(_existingChat)) {
                    return new RoomOpenHelper.ValidationResult(false, "chat(com.elterel.whatsfake.persistence.entity.Chat).\n Expected:\n" + _infoChat + "\n" + " Found:\n" + _existingChat);
                }
                HashMap<String, androidx.room.util.TableInfo.Column> _columnsCall = new HashMap<>(6);
                _columnsCall.put("callId", new androidx.room.util.TableInfo.Column("callId", "INTEGER", true, 1, null, 1));
                _columnsCall.put("name", new androidx.room.util.TableInfo.Column("name", "TEXT", false, 0, null, 1));
                _columnsCall.put("imagePath", new androidx.room.util.TableInfo.Column("imagePath", "TEXT", true, 0, null, 1));
                _columnsCall.put("callDescription", new androidx.room.util.TableInfo.Column("callDescription", "TEXT", false, 0, null, 1));
                _columnsCall.put("callType", new androidx.room.util.TableInfo.Column("callType", "INTEGER", true, 0, null, 1));
                _columnsCall.put("callStatus", new androidx.room.util.TableInfo.Column("callStatus", "INTEGER", true, 0, null, 1));
                HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysCall = new HashSet<>(0);
                HashSet<androidx.room.util.TableInfo.Index> _indicesCall = new HashSet<>(0);
                androidx.room.util.TableInfo _infoCall = new androidx.room.util.TableInfo("call", _columnsCall, _foreignKeysCall, _indicesCall);
                androidx.room.util.TableInfo _existingCall = androidx.room.util.TableInfo.read(_db, "call");
                if (!_infoCall.equals(_existingCall)) {
                    return new RoomOpenHelper.ValidationResult(false, "call(com.elterel.whatsfake.persistence.entity.Call).\n Expected:\n" + _infoCall + "\n" + " Found:\n" + _existingCall);
                }
                HashMap<String, androidx.room.util.TableInfo.Column> _columnsStatus = new HashMap<>(5);
                _columnsStatus.put("statusId", new androidx.room.util.TableInfo.Column("statusId", "INTEGER", true, 1, null, 1));
                _columnsStatus.put("name", new androidx.room.util.TableInfo.Column("name", "TEXT", false, 0, null, 1));
                _columnsStatus.put("imagePath", new androidx.room.util.TableInfo.Column("imagePath", "TEXT", true, 0, null, 1));
                _columnsStatus.put("statusDescription", new androidx.room.util.TableInfo.Column("statusDescription", "TEXT", false, 0, null, 1));
                _columnsStatus.put("isViewed", new androidx.room.util.TableInfo.Column("isViewed", "INTEGER", true, 0, null, 1));
                HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysStatus = new HashSet<>(0);
                HashSet<androidx.room.util.TableInfo.Index> _indicesStatus = new HashSet<>(0);
                androidx.room.util.TableInfo _infoStatus = new androidx.room.util.TableInfo("status", _columnsStatus, _foreignKeysStatus, _indicesStatus);
                androidx.room.util.TableInfo _existingStatus = androidx.room.util.TableInfo.read(_db, "status");
                if (!_infoStatus.equals(_existingStatus)) {
                    return new RoomOpenHelper.ValidationResult(false, "status(com.elterel.whatsfake.persistence.entity.Status).\n Expected:\n" + _infoStatus + "\n" + " Found:\n" + _existingStatus);
                }
                // In message, every INTEGER column except messageId is nullable, unlike the
                // INTEGER flag columns of chat, call and status, which are all NOT NULL.
                HashMap<String, androidx.room.util.TableInfo.Column> _columnsMessage = new HashMap<>(10);
                _columnsMessage.put("messageId", new androidx.room.util.TableInfo.Column("messageId", "INTEGER", true, 1, null, 1));
                _columnsMessage.put("userId", new androidx.room.util.TableInfo.Column("userId", "INTEGER", false, 0, null, 1));
                _columnsMessage.put("messageText", new androidx.room.util.TableInfo.Column("messageText", "TEXT", false, 0, null, 1));
                _columnsMessage.put("messageTime", new androidx.room.util.TableInfo.Column("messageTime", "TEXT", false, 0, null, 1));
                _columnsMessage.put("messageStatus", new androidx.room.util.TableInfo.Column("messageStatus", "INTEGER", false, 0, null, 1));
                _columnsMessage.put("messageType", new androidx.room.util.TableInfo.Column("messageType", "INTEGER", false, 0, null, 1));
                _columnsMessage.put("messageSender", new androidx.room.util.TableInfo.Column("messageSender", "INTEGER", false, 0, null, 1));
                _columnsMessage.put("messageImagePath", new androidx.room.util.TableInfo.Column("messageImagePath", "TEXT", true, 0, null, 1));
                _columnsMessage.put("voiceMessageDistance", new androidx.room.util.TableInfo.Column("voiceMessageDistance", "TEXT", false, 0, null, 1));
                _columnsMessage.put("myVoiceImagePath", new androidx.room.util.TableInfo.Column("myVoiceImagePath", "TEXT", true, 0, null, 1));
                HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysMessage = new HashSet<>(0);
                HashSet<androidx.room.util.TableInfo.Index> _indicesMessage = new HashSet<>(0);
                androidx.room.util.TableInfo _infoMessage = new androidx.room.util.TableInfo("message", _columnsMessage, _foreignKeysMessage, _indicesMessage);
                androidx.room.util.TableInfo _existingMessage = androidx.room.util.TableInfo.read(_db, "message");
                if (!_infoMessage.equals(_existingMessage)) {
                    return new RoomOpenHelper.ValidationResult(false, "message(com.elterel.whatsfake.persistence.entity.Message).\n Expected:\n" + _infoMessage + "\n" + " Found:\n" + _existingMessage);
                }
                // Reached only after all four comparisons pass; the message is null because
                // nothing differs.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "8642a31306503b34f18b224935011e31", "bfa3239e05da70c1bf0220b75d8d036a");
        // The RoomOpenHelper becomes the helper's callback, so create, migrate and open all pass
        // through the delegate above. The file name comes from the configuration, which
        // getDatabase builds with DATABASE_NAME.
        androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.Builder builder = androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.builder(databaseConfiguration.context);
        builder.name(databaseConfiguration.name);
        builder.callback(openHelper);
        return databaseConfiguration.sqliteOpenHelperFactory.create(builder.build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // The empty maps mean there are no shadow tables and no views. The four names are the
        // tables whose changes are reported to observers.
        return new InvalidationTracker(this, new HashMap(0), new HashMap(0), "chat", "call", "status", "message");
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, even though the builder allows main-thread
        // queries for the DAOs.
        super.assertNotMainThread();
        final androidx.sqlite.db.SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The four deletes commit together. If one throws, setTransactionSuccessful is never
            // reached, and endTransaction in the finally block rolls all of them back.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `chat`");
            _db.execSQL("DELETE FROM `call`");
            _db.execSQL("DELETE FROM `status`");
            _db.execSQL("DELETE FROM `message`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // After the transaction ends, a full WAL checkpoint moves pending pages into the main
            // file. VACUUM runs only when no enclosing transaction is open, because SQLite refuses
            // to VACUUM inside one.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    /**
     * Double-checked creation: once the DAO exists, the unlocked read returns it without locking.
     * Only early callers lock on this, and the second null check inside the lock stops two racing
     * threads from building two instances.
     */
    @Override
    public StatusDao getStatusDao() {
        StatusDao statusDao;
        if (this.statusDao != null) {
            return this.statusDao;
        }
        synchronized (this) {
            if (this.statusDao == null) {
                this.statusDao = new StatusDaoImpl(this);
            }
            // The field is copied into a local inside the lock, so the method returns the value
            // seen under the lock.
            statusDao = this.statusDao;
        }
        return statusDao;
    }

    /**
     * Same double-checked, cached creation as getStatusDao, for the chat DAO.
     */
    @Override
    public ChatDao getChatDao() {
        ChatDao chatDao;
        if (this.chatDao != null) {
            return this.chatDao;
        }
        synchronized (this) {
            if (this.chatDao == null) {
                this.chatDao = new ChatDaoImpl(this);
            }
            chatDao = this.chatDao;
        }
        return chatDao;
    }

    /**
     * Same double-checked, cached creation as getStatusDao, for the call DAO.
     */
    @Override
    public CallDao getCallDao() {
        CallDao callDao;
        if (this.callDao != null) {
            return this.callDao;
        }
        synchronized (this) {
            if (this.callDao == null) {
                this.callDao = new CallDaoImpl(this);
            }
            callDao = this.callDao;
        }
        return callDao;
    }

    /**
     * Same double-checked, cached creation as getStatusDao, for the message DAO.
     */
    @Override
    public MessageDao getMessageDao() {
        MessageDao messageDao;
        if (this.messageDao != null) {
            return this.messageDao;
        }
        synchronized (this) {
            if (this.messageDao == null) {
                this.messageDao = new MessageDaoImpl(this);
            }
            messageDao = this.messageDao;
        }
        return messageDao;
    }
}
