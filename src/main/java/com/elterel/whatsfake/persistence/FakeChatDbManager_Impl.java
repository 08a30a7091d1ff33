package com.elterel.whatsfake.persistence;

import androidx.room.i;
import androidx.room.l;
import androidx.room.n;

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

/**
 * The DDL strings, the column checks in the validation method and the hash pair must change
 * together, or that check reports a mismatch.
 */
public final class FakeChatDbManager_Impl extends FakeChatDbManager {
    /**
     * Volatile so a DAO published by one thread is seen fully built by others on the unlocked fast
     * path.
     */
    private volatile CallDao callDao;

    private volatile ChatDao chatDao;

    private volatile MessageDao messageDao;

    private volatile StatusDao statusDao;


    @Override
    protected a.p.a.c_2 a(androidx.room.c_2 databaseConfiguration) {
        // The first string passed after this callback is the same hash written into
        // room_master_table below; keep them identical.
        n openHelper = new n(databaseConfiguration, new n.a_2(1) {
            @Override
            public void a(a.p.a.b_2 _db) {
                // Each NOT NULL here must agree with the notNull flag for that column in the check
                // below, e.g. imagePath is NOT NULL and flagged true.
                _db.a("CREATE TABLE IF NOT EXISTS `chat` (`chatId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `imagePath` TEXT NOT NULL, `isOnline` INTEGER NOT NULL, `isTyping` INTEGER NOT NULL, `chatStatus` TEXT, `isReaded` INTEGER NOT NULL, `releaseDate` TEXT, `releaseTime` TEXT, `lastMessageId` INTEGER NOT NULL, `conversationInfo` TEXT)");
                _db.a("CREATE TABLE IF NOT EXISTS `call` (`callId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `imagePath` TEXT NOT NULL, `callDescription` TEXT, `callType` INTEGER NOT NULL, `callStatus` INTEGER NOT NULL)");
                _db.a("CREATE TABLE IF NOT EXISTS `status` (`statusId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `imagePath` TEXT NOT NULL, `statusDescription` TEXT, `isViewed` INTEGER NOT NULL)");
                _db.a("CREATE TABLE IF NOT EXISTS `message` (`messageId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER, `messageText` TEXT, `messageTime` TEXT, `messageStatus` INTEGER, `messageType` INTEGER, `messageSender` INTEGER, `messageImagePath` TEXT NOT NULL, `voiceMessageDistance` TEXT, `myVoiceImagePath` TEXT NOT NULL)");
                // Not dropped with the data tables, so the stored hash survives a drop.
                _db.a("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE on a fixed id keeps a single row; running creation again
                // overwrites instead of duplicating.
                _db.a("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8642a31306503b34f18b224935011e31')");
            }

            @Override
            public void b(a.p.a.b_2 _db) {
                // Only the four data tables are dropped; room_master_table stays.
                _db.a("DROP TABLE IF EXISTS `chat`");
                _db.a("DROP TABLE IF EXISTS `call`");
                _db.a("DROP TABLE IF EXISTS `status`");
                _db.a("DROP TABLE IF EXISTS `message`");
                // h may be null, in which case the loop is skipped; the size is read once before
                // looping.
                if (FakeChatDbManager_Impl.this.h != null) {
                    int _size = FakeChatDbManager_Impl.this.h.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((l.b_2) FakeChatDbManager_Impl.this.h.get(_i)).b(_db);
                    }
                }
            }

            @Override
            protected void c(a.p.a.b_2 _db) {
                if (FakeChatDbManager_Impl.this.h != null) {
                    int _size = FakeChatDbManager_Impl.this.h.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((l.b_2) FakeChatDbManager_Impl.this.h.get(_i)).a(_db);
                    }
                }
            }

            @Override
            public void d(a.p.a.b_2 _db) {
                // Stored before a(_db) and the loop run, so anything they trigger already sees
                // this handle.
                FakeChatDbManager_Impl.this.a_5 = _db;
                FakeChatDbManager_Impl.this.a(_db);
                if (FakeChatDbManager_Impl.this.h != null) {
                    int _size = FakeChatDbManager_Impl.this.h.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((l.b_2) FakeChatDbManager_Impl.this.h.get(_i)).c(_db);
                    }
                }
            }

            @Override
            public void e(a.p.a.b_2 _db) {
            }

            @Override
            public void f(a.p.a.b_2 _db) {
                androidx.room.u.c_2.a(_db);
            }

            @Override
            protected n.b_2 g(a.p.a.b_2 _db) {
                // Capacity 11 matches the 11 chat columns; call, status and message use 6, 5 and
                // 10.
                HashMap<String, androidx.room.u.e_2.a_2> _columnsChat = new HashMap<>(11);
                // Fourth argument is the primary-key position: 1 for the id column, 0 for all
                // others. Third is true exactly where the DDL says NOT NULL.
                _columnsChat.put("chatId", new androidx.room.u.e_2.a_2("chatId", "INTEGER", true, 1, null, 1));
                _columnsChat.put("name", new androidx.room.u.e_2.a_2("name", "TEXT", false, 0, null, 1));
                _columnsChat.put("imagePath", new androidx.room.u.e_2.a_2("imagePath", "TEXT", true, 0, null, 1));
                _columnsChat.put("isOnline", new androidx.room.u.e_2.a_2("isOnline", "INTEGER", true, 0, null, 1));
                _columnsChat.put("isTyping", new androidx.room.u.e_2.a_2("isTyping", "INTEGER", true, 0, null, 1));
                _columnsChat.put("chatStatus", new androidx.room.u.e_2.a_2("chatStatus", "TEXT", false, 0, null, 1));
                _columnsChat.put("isReaded", new androidx.room.u.e_2.a_2("isReaded", "INTEGER", true, 0, null, 1));
                _columnsChat.put("releaseDate", new androidx.room.u.e_2.a_2("releaseDate", "TEXT", false, 0, null, 1));
                _columnsChat.put("releaseTime", new androidx.room.u.e_2.a_2("releaseTime", "TEXT", false, 0, null, 1));
                _columnsChat.put("lastMessageId", new androidx.room.u.e_2.a_2("lastMessageId", "INTEGER", true, 0, null, 1));
                _columnsChat.put("conversationInfo", new androidx.room.u.e_2.a_2("conversationInfo", "TEXT", false, 0, null, 1));
                // Empty sets: the DDL declares no foreign keys or indices, and the comparison
                // expects none.
                HashSet<androidx.room.u.e_2.b_2> _foreignKeysChat = new HashSet<>(0);
                HashSet<androidx.room.u.e_2.d_2> _indicesChat = new HashSet<>(0);
                androidx.room.u.e_2 _infoChat = new androidx.room.u.e_2("chat", _columnsChat, _foreignKeysChat, _indicesChat);
                androidx.room.u.e_2 _existingChat = androidx.room.u.e_2.a(_db, "chat");
                // Stops at the first mismatching table, so later tables go unchecked; the message
                // shows expected and found layouts.
                if (!_infoChat.equals(_existingChat)) {
                    return new n.b_2(false, "chat(com.elterel.whatsfake.persistence.entity.Chat).\n Expected:\n" + _infoChat + "\n" + " Found:\n" + _existingChat);
                }
                HashMap<String, androidx.room.u.e_2.a_2> _columnsCall = new HashMap<>(6);
                _columnsCall.put("callId", new androidx.room.u.e_2.a_2("callId", "INTEGER", true, 1, null, 1));
                _columnsCall.put("name", new androidx.room.u.e_2.a_2("name", "TEXT", false, 0, null, 1));
                _columnsCall.put("imagePath", new androidx.room.u.e_2.a_2("imagePath", "TEXT", true, 0, null, 1));
                _columnsCall.put("callDescription", new androidx.room.u.e_2.a_2("callDescription", "TEXT", false, 0, null, 1));
                _columnsCall.put("callType", new androidx.room.u.e_2.a_2("callType", "INTEGER", true, 0, null, 1));
                _columnsCall.put("callStatus", new androidx.room.u.e_2.a_2("callStatus", "INTEGER", true, 0, null, 1));
                HashSet<androidx.room.u.e_2.b_2> _foreignKeysCall = new HashSet<>(0);
                HashSet<androidx.room.u.e_2.d_2> _indicesCall = new HashSet<>(0);
                androidx.room.u.e_2 _infoCall = new androidx.room.u.e_2("call", _columnsCall, _foreignKeysCall, _indicesCall);
                androidx.room.u.e_2 _existingCall = androidx.room.u.e_2.a(_db, "call");
                if (!_infoCall.equals(_existingCall)) {
                    return new n.b_2(false, "call(com.elterel.whatsfake.persistence.entity.Call).\n Expected:\n" + _infoCall + "\n" + " Found:\n" + _existingCall);
                }
                HashMap<String, androidx.room.u.e_2.a_2> _columnsStatus = new HashMap<>(5);
                _columnsStatus.put("statusId", new androidx.room.u.e_2.a_2("statusId", "INTEGER", true, 1, null, 1));
                _columnsStatus.put("name", new androidx.room.u.e_2.a_2("name", "TEXT", false, 0, null, 1));
                _columnsStatus.put("imagePath", new androidx.room.u.e_2.a_2("imagePath", "TEXT", true, 0, null, 1));
                _columnsStatus.put("statusDescription", new androidx.room.u.e_2.a_2("statusDescription", "TEXT", false, 0, null, 1));
                _columnsStatus.put("isViewed", new androidx.room.u.e_2.a_2("isViewed", "INTEGER", true, 0, null, 1));
                HashSet<androidx.room.u.e_2.b_2> _foreignKeysStatus = new HashSet<>(0);
                HashSet<androidx.room.u.e_2.d_2> _indicesStatus = new HashSet<>(0);
                androidx.room.u.e_2 _infoStatus = new androidx.room.u.e_2("status", _columnsStatus, _foreignKeysStatus, _indicesStatus);
                androidx.room.u.e_2 _existingStatus = androidx.room.u.e_2.a(_db, "status");
                if (!_infoStatus.equals(_existingStatus)) {
                    return new n.b_2(false, "status(com.elterel.whatsfake.persistence.entity.Status).\n Expected:\n" + _infoStatus + "\n" + " Found:\n" + _existingStatus);
                }
                HashMap<String, androidx.room.u.e_2.a_2> _columnsMessage = new HashMap<>(10);
                _columnsMessage.put("messageId", new androidx.room.u.e_2.a_2("messageId", "INTEGER", true, 1, null, 1));
                // userId and the message status, type and sender columns are nullable, unlike the
                // integer columns of chat and call.
                _columnsMessage.put("userId", new androidx.room.u.e_2.a_2("userId", "INTEGER", false, 0, null, 1));
                _columnsMessage.put("messageText", new androidx.room.u.e_2.a_2("messageText", "TEXT", false, 0, null, 1));
                _columnsMessage.put("messageTime", new androidx.room.u.e_2.a_2("messageTime", "TEXT", false, 0, null, 1));
                _columnsMessage.put("messageStatus", new androidx.room.u.e_2.a_2("messageStatus", "INTEGER", false, 0, null, 1));
                _columnsMessage.put("messageType", new androidx.room.u.e_2.a_2("messageType", "INTEGER", false, 0, null, 1));
                _columnsMessage.put("messageSender", new androidx.room.u.e_2.a_2("messageSender", "INTEGER", false, 0, null, 1));
                _columnsMessage.put("messageImagePath", new androidx.room.u.e_2.a_2("messageImagePath", "TEXT", true, 0, null, 1));
                _columnsMessage.put("voiceMessageDistance", new androidx.room.u.e_2.a_2("voiceMessageDistance", "TEXT", false, 0, null, 1));
                _columnsMessage.put("myVoiceImagePath", new androidx.room.u.e_2.a_2("myVoiceImagePath", "TEXT", true, 0, null, 1));
                HashSet<androidx.room.u.e_2.b_2> _foreignKeysMessage = new HashSet<>(0);
                HashSet<androidx.room.u.e_2.d_2> _indicesMessage = new HashSet<>(0);
                androidx.room.u.e_2 _infoMessage = new androidx.room.u.e_2("message", _columnsMessage, _foreignKeysMessage, _indicesMessage);
                androidx.room.u.e_2 _existingMessage = androidx.room.u.e_2.a(_db, "message");
                if (!_infoMessage.equals(_existingMessage)) {
                    return new n.b_2(false, "message(com.elterel.whatsfake.persistence.entity.Message).\n Expected:\n" + _infoMessage + "\n" + " Found:\n" + _existingMessage);
                }
                // Reached only when all four tables match.
                return new n.b_2(true, null);
            }
        }, "8642a31306503b34f18b224935011e31", "bfa3239e05da70c1bf0220b75d8d036a");
        a.p.a.c_2.b_2.a_2 builder = a.p.a.c_2.b_2.a(databaseConfiguration.b);
        builder.a(databaseConfiguration.c);
        builder.a(openHelper);
        return databaseConfiguration.a.a(builder.a());
    }

    @Override
    protected i d() {
        // These four names must match the tables created above; the two maps are empty.
        return new i(this, new HashMap(0), new HashMap(0), "chat", "call", "status", "message");
    }

    /**
     * Double-checked lazy init: the fast path skips the lock, and the recheck inside it ensures
     * one StatusDaoImpl per database object.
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
            statusDao = this.statusDao;
        }
        return statusDao;
    }

    /**
     * Same pattern as getStatusDao; copying the field into a local inside the lock returns exactly
     * what was seen there.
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
     * Same lazy, locked creation: at most one CallDaoImpl per instance.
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
     * Same lazy, locked creation: at most one MessageDaoImpl per instance.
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
