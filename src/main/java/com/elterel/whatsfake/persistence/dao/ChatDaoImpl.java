/*
 * Implements ChatDao on Room with prebuilt adapters for insert, update and delete, and three
 * shared statements that each change one column of one chat. Every write asserts that it is not in
 * a suspending transaction, runs inside its own transaction, and rolls back if its statement
 * throws, because setTransactionSuccessful is then skipped. The single-column updates borrow their
 * compiled statement with acquire, bind it, and give it back in finally. observeChats exposes a
 * Flow that re-runs the query on changes to the chat table and maps each row to a new Chat.
 */
package com.elterel.whatsfake.persistence.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elterel.whatsfake.persistence.entity.Chat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

/**
 * Same shape as the status DAO, plus three single-column updates of one chat. Parameters are
 * bound by position, so bind indexes must track the column lists in the SQL strings.
 */
@SuppressWarnings("unchecked")
public final class ChatDaoImpl implements ChatDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Chat> __insertionAdapterOfChat;

  private final EntityDeletionOrUpdateAdapter<Chat> __deletionAdapterOfChat;

  private final EntityDeletionOrUpdateAdapter<Chat> __updateAdapterOfChat;

  private final SharedSQLiteStatement __preparedStmtOfUpdateReadStatus;

  private final SharedSQLiteStatement __preparedStmtOfUpdateChatStatus;

  private final SharedSQLiteStatement __preparedStmtOfUpdateConversationInfo;

  public ChatDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChat = new EntityInsertionAdapter<Chat>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) lets a chatId of 0 become NULL, so SQLite assigns the id; a nonzero id is
        // stored as given. The three booleans are stored as 1 or 0.
        return "INSERT OR ABORT INTO `chat` (`chatId`,`name`,`imagePath`,`isOnline`,`isTyping`,`chatStatus`,`isReaded`,`releaseDate`,`releaseTime`,`lastMessageId`,`conversationInfo`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Chat value) {
        // Parameter positions follow the column list above: 1 chatId, 2 name, 3 imagePath, 4
        // isOnline, 5 isTyping, 6 chatStatus, 7 isReaded, 8 releaseDate, 9 releaseTime, 10
        // lastMessageId, 11 conversationInfo.
        stmt.bindLong(1, value.getChatId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getImagePath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getImagePath());
        }
        final int _tmp;
        // true is stored as 1 and false as 0; observeChats reads any nonzero value back as true.
        _tmp = value.isOnline() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isTyping() ? 1 : 0;
        stmt.bindLong(5, _tmp_1);
        // Nullable strings are bound with bindNull, because bindString is not given a null value.
        if (value.getChatStatus() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getChatStatus());
        }
        final int _tmp_2;
        _tmp_2 = value.isReaded() ? 1 : 0;
        stmt.bindLong(7, _tmp_2);
        if (value.getReleaseDate() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getReleaseDate());
        }
        if (value.getReleaseTime() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getReleaseTime());
        }
        stmt.bindLong(10, value.getLastMessageId());
        if (value.getConversationInfo() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getConversationInfo());
        }
      }
    };
    this.__deletionAdapterOfChat = new EntityDeletionOrUpdateAdapter<Chat>(__db) {
      @Override
      public String createQuery() {
        // Only chatId is bound, so the other fields of the Chat passed to deleteChat are ignored.
        // A missing id deletes nothing and raises no error.
        return "DELETE FROM `chat` WHERE `chatId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Chat value) {
        stmt.bindLong(1, value.getChatId());
      }
    };
    this.__updateAdapterOfChat = new EntityDeletionOrUpdateAdapter<Chat>(__db) {
      @Override
      public String createQuery() {
        // All eleven columns are rewritten from the object, including isReaded, lastMessageId and
        // conversationInfo. A Chat read before one of the single-column updates below would undo
        // that update when saved here.
        return "UPDATE OR ABORT `chat` SET `chatId` = ?,`name` = ?,`imagePath` = ?,`isOnline` = ?,`isTyping` = ?,`chatStatus` = ?,`isReaded` = ?,`releaseDate` = ?,`releaseTime` = ?,`lastMessageId` = ?,`conversationInfo` = ? WHERE `chatId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Chat value) {
        stmt.bindLong(1, value.getChatId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getImagePath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getImagePath());
        }
        final int _tmp;
        _tmp = value.isOnline() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isTyping() ? 1 : 0;
        stmt.bindLong(5, _tmp_1);
        if (value.getChatStatus() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getChatStatus());
        }
        final int _tmp_2;
        _tmp_2 = value.isReaded() ? 1 : 0;
        stmt.bindLong(7, _tmp_2);
        if (value.getReleaseDate() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getReleaseDate());
        }
        if (value.getReleaseTime() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getReleaseTime());
        }
        stmt.bindLong(10, value.getLastMessageId());
        if (value.getConversationInfo() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getConversationInfo());
        }
        // Parameter 12 is the WHERE key. It repeats getChatId() after the eleven SET values, so
        // the row keeps its id.
        stmt.bindLong(12, value.getChatId());
      }
    };
    // A SharedSQLiteStatement compiles its SQL once and lends it out through acquire. Each caller
    // must call release so that the next caller can reuse it.
    this.__preparedStmtOfUpdateReadStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only isReaded changes; every other column of the chat keeps its value.
        return "UPDATE chat SET isReaded = ? WHERE chatId = ?";
      }
    };
    this.__preparedStmtOfUpdateChatStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Despite the method name updateChatStatus, this writes lastMessageId; the chatStatus
        // column is left untouched.
        return "UPDATE chat SET lastMessageId = ? WHERE chatId = ?";
      }
    };
    this.__preparedStmtOfUpdateConversationInfo = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only conversationInfo changes, and a null info stores NULL.
        return "UPDATE chat SET conversationInfo = ? WHERE chatId = ?";
      }
    };
  }

  @Override
  public void insertChat(Chat chat) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfChat.insert(chat);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateChat(Chat chat) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfChat.handle(chat);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteChat(Chat chat) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfChat.handle(chat);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateReadStatus(int chatId, boolean isReaded) {
    // Room throws here if this blocking call is made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // The statement is bound before the transaction starts. Its bindings replace any earlier ones
    // at the same positions, because each acquire binds both parameters.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateReadStatus.acquire();
    int _argIndex = 1;
    // true becomes 1 and false becomes 0, matching how the insert and update adapters store
    // isReaded.
    final int _tmp = isReaded ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    // chatId goes to position 2 because it fills the WHERE placeholder, which comes after the SET
    // value in the SQL.
    _stmt.bindLong(_argIndex, chatId);
    __db.beginTransaction();
    try {
      // The affected-row count is discarded, so a chatId with no row changes nothing and raises no
      // error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is released after endTransaction and inside finally, so it goes back to the
      // pool even when executeUpdateDelete throws.
      __preparedStmtOfUpdateReadStatus.release(_stmt);
    }
  }

  @Override
  public void updateChatStatus(int chatId, int lastMessageId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateChatStatus.acquire();
    int _argIndex = 1;
    // lastMessageId fills the SET placeholder at position 1 and chatId fills the WHERE placeholder
    // at position 2.
    _stmt.bindLong(_argIndex, lastMessageId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, chatId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateChatStatus.release(_stmt);
    }
  }

  @Override
  public void updateConversationInfo(int chatId, String info) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateConversationInfo.acquire();
    int _argIndex = 1;
    // A null info is bound as NULL, which clears the stored conversationInfo.
    if (info == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, info);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, chatId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is returned to the shared pool whether or not the update succeeded.
      __preparedStmtOfUpdateConversationInfo.release(_stmt);
    }
  }

  @Override
  public Flow<List<Chat>> observeChats() {
    // Highest chatId, the latest added, comes first; re-run on every change to the "chat" table.
    final String _sql = "SELECT * FROM chat ORDER BY chatId DESC";
    // The query has 0 bind arguments. The pooled statement is released by finalize below, not
    // after each run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The tables array lists only "chat", so writes to other tables do not re-run this query.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"chat"}, new Callable<List<Chat>>() {
      @Override
      public List<Chat> call() throws Exception {
        // The cursor is read directly; with maybeCopy set to false, it is not first copied into
        // memory.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indexes are found by column name, so the column order of SELECT * does not matter, and
          // a missing column throws at once.
          final int _cursorIndexOfChatId = CursorUtil.getColumnIndexOrThrow(_cursor, "chatId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "imagePath");
          final int _cursorIndexOfIsOnline = CursorUtil.getColumnIndexOrThrow(_cursor, "isOnline");
          final int _cursorIndexOfIsTyping = CursorUtil.getColumnIndexOrThrow(_cursor, "isTyping");
          final int _cursorIndexOfChatStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "chatStatus");
          final int _cursorIndexOfIsReaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isReaded");
          final int _cursorIndexOfReleaseDate = CursorUtil.getColumnIndexOrThrow(_cursor, "releaseDate");
          final int _cursorIndexOfReleaseTime = CursorUtil.getColumnIndexOrThrow(_cursor, "releaseTime");
          final int _cursorIndexOfLastMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessageId");
          final int _cursorIndexOfConversationInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "conversationInfo");
          // The list is presized to the row count, so an empty table gives an empty list rather
          // than null.
          final List<Chat> _result = new ArrayList<Chat>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Chat _item;
            final int _tmpChatId;
            _tmpChatId = _cursor.getInt(_cursorIndexOfChatId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpImagePath;
            _tmpImagePath = _cursor.getString(_cursorIndexOfImagePath);
            final boolean _tmpIsOnline;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsOnline);
            // Any nonzero stored value means true, so 1 maps to true and 0 (or NULL, which reads
            // as 0) maps to false.
            _tmpIsOnline = _tmp != 0;
            final boolean _tmpIsTyping;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsTyping);
            _tmpIsTyping = _tmp_1 != 0;
            final String _tmpChatStatus;
            _tmpChatStatus = _cursor.getString(_cursorIndexOfChatStatus);
            final boolean _tmpIsReaded;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsReaded);
            _tmpIsReaded = _tmp_2 != 0;
            final String _tmpReleaseDate;
            _tmpReleaseDate = _cursor.getString(_cursorIndexOfReleaseDate);
            final String _tmpReleaseTime;
            _tmpReleaseTime = _cursor.getString(_cursorIndexOfReleaseTime);
            final int _tmpLastMessageId;
            // A NULL lastMessageId would read as 0, since getInt returns 0 for NULL.
            _tmpLastMessageId = _cursor.getInt(_cursorIndexOfLastMessageId);
            final String _tmpConversationInfo;
            _tmpConversationInfo = _cursor.getString(_cursorIndexOfConversationInfo);
            // The eleven arguments are passed by position and must stay in the Chat constructor's
            // parameter order.
            _item = new Chat(_tmpChatId,_tmpName,_tmpImagePath,_tmpIsOnline,_tmpIsTyping,_tmpChatStatus,_tmpIsReaded,_tmpReleaseDate,_tmpReleaseTime,_tmpLastMessageId,_tmpConversationInfo);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed even when mapping a row throws.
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
}
