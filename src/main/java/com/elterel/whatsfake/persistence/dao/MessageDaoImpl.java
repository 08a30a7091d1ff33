/*
 * Stores and reads Message rows in the SQLite table `message` through Room. The constructor builds
 * three statement adapters once around the shared RoomDatabase; they bind a Message's fields to
 * INSERT, DELETE and UPDATE SQL, and each write method runs one adapter inside its own
 * transaction. Reads take two routes: observeMessagesByUser wraps a query in a coroutine Flow that
 * Room re-runs whenever the `message` table changes, while findMessageById queries once on the
 * calling thread and returns one Message or null. Both read routes rebuild a Message from cursor
 * columns in the same ten-field order that the adapters bind.
 */
package com.elterel.whatsfake.persistence.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import com.elterel.whatsfake.persistence.entity.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

@SuppressWarnings("unchecked")
public final class MessageDaoImpl implements MessageDao {
  /**
   * Shared by every adapter, transaction and cursor in this class, so all writes and reads go to
   * the same database.
   */
  private final RoomDatabase __db;

  private final androidx.room.EntityInsertionAdapter<Message> __insertionAdapterOfMessage;

  /**
   * Deletion and update use the same adapter type and differ only in the SQL text and bindings
   * supplied in the constructor below.
   */
  private final EntityDeletionOrUpdateAdapter<Message> __deletionAdapterOfMessage;

  private final EntityDeletionOrUpdateAdapter<Message> __updateAdapterOfMessage;

  /**
   * All three adapters are created here and kept for the DAO's lifetime, so each write reuses the
   * same SQL text instead of building it per call.
   */
  public MessageDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMessage = new androidx.room.EntityInsertionAdapter<Message>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores a messageId of 0 as NULL, which lets an integer primary key column
        // choose its own value; an id of 42 is inserted as 42, and under OR ABORT a constraint
        // clash makes the statement fail and throw.
        return "INSERT OR ABORT INTO `message` (`messageId`,`userId`,`messageText`,`messageTime`,`messageStatus`,`messageType`,`messageSender`,`messageImagePath`,`voiceMessageDistance`,`myVoiceImagePath`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, Message value) {
        // messageId is bound without a null check, while every field below binds SQL NULL when
        // absent; positions 1 to 10 must stay in the same order as the column list in the INSERT
        // text.
        stmt.bindLong(1, value.getMessageId());
        if (value.getUserId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getUserId());
        }
        if (value.getMessageText() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMessageText());
        }
        if (value.getMessageTime() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMessageTime());
        }
        if (value.getMessageStatus() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getMessageStatus());
        }
        if (value.getMessageType() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getMessageType());
        }
        if (value.getMessageSender() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getMessageSender());
        }
        if (value.getMessageImagePath() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getMessageImagePath());
        }
        if (value.getVoiceMessageDistance() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getVoiceMessageDistance());
        }
        if (value.getMyVoiceImagePath() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getMyVoiceImagePath());
        }
      }
    };
    this.__deletionAdapterOfMessage = new EntityDeletionOrUpdateAdapter<Message>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched on messageId alone, so only the id of the passed Message matters; an id
        // with no row deletes nothing and raises no error.
        return "DELETE FROM `message` WHERE `messageId` = ?";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, Message value) {
        stmt.bindLong(1, value.getMessageId());
      }
    };
    this.__updateAdapterOfMessage = new EntityDeletionOrUpdateAdapter<Message>(__db) {
      @Override
      public String createQuery() {
        // Every column, including messageId, is overwritten from the passed object, and the row is
        // found by the same id bound again as parameter 11, so an update cannot move a row to a
        // different id; no matching row means nothing changes.
        return "UPDATE OR ABORT `message` SET `messageId` = ?,`userId` = ?,`messageText` = ?,`messageTime` = ?,`messageStatus` = ?,`messageType` = ?,`messageSender` = ?,`messageImagePath` = ?,`voiceMessageDistance` = ?,`myVoiceImagePath` = ? WHERE `messageId` = ?";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, Message value) {
        stmt.bindLong(1, value.getMessageId());
        if (value.getUserId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getUserId());
        }
        if (value.getMessageText() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMessageText());
        }
        if (value.getMessageTime() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMessageTime());
        }
        if (value.getMessageStatus() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getMessageStatus());
        }
        if (value.getMessageType() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getMessageType());
        }
        if (value.getMessageSender() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getMessageSender());
        }
        if (value.getMessageImagePath() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getMessageImagePath());
        }
        if (value.getVoiceMessageDistance() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getVoiceMessageDistance());
        }
        if (value.getMyVoiceImagePath() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getMyVoiceImagePath());
        }
        // The WHERE parameter reuses the id: for a Message with id 7, the row whose id is 7 is
        // rewritten and keeps id 7.
        stmt.bindLong(11, value.getMessageId());
      }
    };
  }

  @Override
  public void insertMessage(Message message) {
    // The pattern is the same in all three writers. endTransaction() sits in finally so it runs
    // even when the adapter throws, while setTransactionSuccessful() is reached only if the adapter
    // call returns normally.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // When OR ABORT hits a constraint this throws, setTransactionSuccessful is skipped, and
      // ending the transaction in finally rolls the insert back before the exception reaches the
      // caller.
      __insertionAdapterOfMessage.insert(message);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteMessage(Message message) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows affected, which is discarded here, so a caller cannot
      // tell whether any row was actually deleted.
      __deletionAdapterOfMessage.handle(message);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateMessage(Message message) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // As with deletion, the affected-row count from handle is dropped, so updating a Message
      // whose id is absent returns silently.
      __updateAdapterOfMessage.handle(message);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Flow<List<Message>> observeMessagesByUser(
      int userId) {
    // Rows arrive in ascending messageId order, so the list's order depends only on the ids and
    // not on insertion time or messageTime.
    final String _sql = "SELECT * FROM message Where userId = ? ORDER BY messageId ASC";
    // The 1 passed to acquire is the placeholder count; userId is bound once here, and that same
    // binding is reused each time the Flow re-runs the query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    // Naming the "message" table makes Room re-run the callable after each write that touches it,
    // so every insert, update or delete emits a fresh list; false means the query is not wrapped
    // in a transaction.
    return androidx.room.CoroutinesRoom.createFlow(__db, false, new String[]{"message"}, new Callable<List<Message>>() {
      @Override
      public List<Message> call() throws Exception {
        final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per query rather than once per row, and a
          // missing column throws at once instead of producing wrong values.
          final int _cursorIndexOfMessageId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
          final int _cursorIndexOfUserId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfMessageText = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "messageText");
          final int _cursorIndexOfMessageTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "messageTime");
          final int _cursorIndexOfMessageStatus = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "messageStatus");
          final int _cursorIndexOfMessageType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "messageType");
          final int _cursorIndexOfMessageSender = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "messageSender");
          final int _cursorIndexOfMessageImagePath = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "messageImagePath");
          final int _cursorIndexOfVoiceMessageDistance = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "voiceMessageDistance");
          final int _cursorIndexOfMyVoiceImagePath = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "myVoiceImagePath");
          // The list is sized from the row count up front; a user with no messages yields an empty
          // list, not null.
          final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Message _item;
            final int _tmpMessageId;
            _tmpMessageId = _cursor.getInt(_cursorIndexOfMessageId);
            final Integer _tmpUserId;
            // The Integer fields test isNull before getInt, so a stored NULL reaches the Message
            // as null instead of being read as a number; only messageId skips this check.
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
            }
            final String _tmpMessageText;
            _tmpMessageText = _cursor.getString(_cursorIndexOfMessageText);
            final String _tmpMessageTime;
            _tmpMessageTime = _cursor.getString(_cursorIndexOfMessageTime);
            final Integer _tmpMessageStatus;
            if (_cursor.isNull(_cursorIndexOfMessageStatus)) {
              _tmpMessageStatus = null;
            } else {
              _tmpMessageStatus = _cursor.getInt(_cursorIndexOfMessageStatus);
            }
            final Integer _tmpMessageType;
            if (_cursor.isNull(_cursorIndexOfMessageType)) {
              _tmpMessageType = null;
            } else {
              _tmpMessageType = _cursor.getInt(_cursorIndexOfMessageType);
            }
            final Integer _tmpMessageSender;
            if (_cursor.isNull(_cursorIndexOfMessageSender)) {
              _tmpMessageSender = null;
            } else {
              _tmpMessageSender = _cursor.getInt(_cursorIndexOfMessageSender);
            }
            final String _tmpMessageImagePath;
            _tmpMessageImagePath = _cursor.getString(_cursorIndexOfMessageImagePath);
            final String _tmpVoiceMessageDistance;
            _tmpVoiceMessageDistance = _cursor.getString(_cursorIndexOfVoiceMessageDistance);
            final String _tmpMyVoiceImagePath;
            _tmpMyVoiceImagePath = _cursor.getString(_cursorIndexOfMyVoiceImagePath);
            // Argument order must match the constructor's parameter order; swapping two fields of
            // the same type, such as messageStatus and messageType, would still compile but would
            // put values in the wrong fields.
            _item = new Message(_tmpMessageId,_tmpUserId,_tmpMessageText,_tmpMessageTime,_tmpMessageStatus,_tmpMessageType,_tmpMessageSender,_tmpMessageImagePath,_tmpVoiceMessageDistance,_tmpMyVoiceImagePath);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed even if mapping throws, while the statement stays bound so later
          // re-runs of the Flow can use it.
          _cursor.close();
        }
      }

      // Releases the query statement once the callable is garbage-collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Message findMessageById(int messageId) {
    final String _sql = "SELECT * FROM message Where messageId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, messageId);
    // This read runs synchronously on the caller's thread, so it carries the same assertion as the
    // write methods, which the Flow path does not make.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMessageId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
      final int _cursorIndexOfUserId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfMessageText = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "messageText");
      final int _cursorIndexOfMessageTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "messageTime");
      final int _cursorIndexOfMessageStatus = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "messageStatus");
      final int _cursorIndexOfMessageType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "messageType");
      final int _cursorIndexOfMessageSender = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "messageSender");
      final int _cursorIndexOfMessageImagePath = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "messageImagePath");
      final int _cursorIndexOfVoiceMessageDistance = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "voiceMessageDistance");
      final int _cursorIndexOfMyVoiceImagePath = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "myVoiceImagePath");
      final Message _result;
      // Only the first row is mapped and any further rows are ignored; an id with no row leaves
      // the cursor empty, and the method then returns null rather than throwing.
      if(_cursor.moveToFirst()) {
        final int _tmpMessageId;
        _tmpMessageId = _cursor.getInt(_cursorIndexOfMessageId);
        final Integer _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        }
        final String _tmpMessageText;
        _tmpMessageText = _cursor.getString(_cursorIndexOfMessageText);
        final String _tmpMessageTime;
        _tmpMessageTime = _cursor.getString(_cursorIndexOfMessageTime);
        final Integer _tmpMessageStatus;
        if (_cursor.isNull(_cursorIndexOfMessageStatus)) {
          _tmpMessageStatus = null;
        } else {
          _tmpMessageStatus = _cursor.getInt(_cursorIndexOfMessageStatus);
        }
        final Integer _tmpMessageType;
        if (_cursor.isNull(_cursorIndexOfMessageType)) {
          _tmpMessageType = null;
        } else {
          _tmpMessageType = _cursor.getInt(_cursorIndexOfMessageType);
        }
        final Integer _tmpMessageSender;
        if (_cursor.isNull(_cursorIndexOfMessageSender)) {
          _tmpMessageSender = null;
        } else {
          _tmpMessageSender = _cursor.getInt(_cursorIndexOfMessageSender);
        }
        final String _tmpMessageImagePath;
        _tmpMessageImagePath = _cursor.getString(_cursorIndexOfMessageImagePath);
        final String _tmpVoiceMessageDistance;
        _tmpVoiceMessageDistance = _cursor.getString(_cursorIndexOfVoiceMessageDistance);
        final String _tmpMyVoiceImagePath;
        _tmpMyVoiceImagePath = _cursor.getString(_cursorIndexOfMyVoiceImagePath);
        _result = new Message(_tmpMessageId,_tmpUserId,_tmpMessageText,_tmpMessageTime,_tmpMessageStatus,_tmpMessageType,_tmpMessageSender,_tmpMessageImagePath,_tmpVoiceMessageDistance,_tmpMyVoiceImagePath);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The statement's release() runs here in the same finally, since nothing uses the statement
      // after this call returns.
      _cursor.close();
      _statement.release();
    }
  }
}
