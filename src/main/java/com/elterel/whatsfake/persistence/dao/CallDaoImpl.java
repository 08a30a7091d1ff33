/*
 * Implements CallDao on Room with four prebuilt statements that are reused on every call: one
 * insert, one update and one delete adapter, plus a query for the observed list. Each write
 * follows the same order: it asserts that it is not inside a suspending transaction, begins a
 * transaction, runs the adapter, marks the transaction successful, and ends it in finally. A
 * statement that throws therefore skips setTransactionSuccessful, and its transaction rolls back.
 * observeCalls wraps a callable in a Room Flow, and the callable maps each cursor row to a new
 * CallEntity.
 */
package com.elterel.whatsfake.persistence.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elterel.whatsfake.persistence.entity.CallEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

/**
 * Same shape as the status DAO. Parameters are bound by position, so bind indexes must track the
 * column lists in the SQL strings.
 */
@SuppressWarnings("unchecked")
public final class CallDaoImpl implements CallDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CallEntity> __insertionAdapterOfCallEntity;

  private final EntityDeletionOrUpdateAdapter<CallEntity> __deletionAdapterOfCallEntity;

  private final EntityDeletionOrUpdateAdapter<CallEntity> __updateAdapterOfCallEntity;

  public CallDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCallEntity = new EntityInsertionAdapter<CallEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a callId of 0 into NULL, so SQLite picks the next id, while a nonzero
        // id is stored as given. In CallsTest, two inserts with 0 get ids 1 and 2, and an insert
        // with 7 keeps 7.
        return "INSERT OR ABORT INTO `call` (`callId`,`name`,`imagePath`,`callDescription`,`callType`,`callStatus`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CallEntity value) {
        stmt.bindLong(1, value.getCallId());
        // Nullable strings go through bindNull, because bindString is not given a null value; a
        // null name is stored as SQL NULL.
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
        if (value.getCallDescription() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCallDescription());
        }
        // callType and callStatus are plain ints, so 0 is stored as 0, never as NULL.
        stmt.bindLong(5, value.getCallType());
        stmt.bindLong(6, value.getCallStatus());
      }
    };
    this.__deletionAdapterOfCallEntity = new EntityDeletionOrUpdateAdapter<CallEntity>(__db) {
      @Override
      public String createQuery() {
        // Only the key is bound, so the other fields of the entity passed to deleteCall are
        // ignored. An id that is not in the table deletes nothing and raises no error.
        return "DELETE FROM `call` WHERE `callId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CallEntity value) {
        stmt.bindLong(1, value.getCallId());
      }
    };
    this.__updateAdapterOfCallEntity = new EntityDeletionOrUpdateAdapter<CallEntity>(__db) {
      @Override
      public String createQuery() {
        // Every column is overwritten from the entity, so a caller must pass a complete row: a
        // null name here clears the stored name. callId is set to the same value that the WHERE
        // clause matches, so the key never changes.
        return "UPDATE OR ABORT `call` SET `callId` = ?,`name` = ?,`imagePath` = ?,`callDescription` = ?,`callType` = ?,`callStatus` = ? WHERE `callId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CallEntity value) {
        stmt.bindLong(1, value.getCallId());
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
        if (value.getCallDescription() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCallDescription());
        }
        stmt.bindLong(5, value.getCallType());
        stmt.bindLong(6, value.getCallStatus());
        // Parameter 7 is the WHERE key. It repeats getCallId() because parameter 1 only feeds the
        // SET list.
        stmt.bindLong(7, value.getCallId());
      }
    };
  }

  @Override
  public void insertCall(CallEntity call) {
    // Room throws here if this blocking call is made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCallEntity.insert(call);
      // This is reached only if the adapter did not throw; without it, endTransaction would roll
      // the write back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateCall(CallEntity call) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the affected-row count, which is discarded, so updating a missing id (99 in
      // CallsTest) silently changes nothing.
      __updateAdapterOfCallEntity.handle(call);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteCall(CallEntity call) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfCallEntity.handle(call);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Flow<List<CallEntity>> observeCalls() {
    // Highest callId, the latest added, comes first; re-run on every change to the "call" table.
    final String _sql = "SELECT * FROM call ORDER BY callId DESC";
    // The query has 0 bind arguments. The statement comes from Room's pool and is only returned by
    // finalize below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // inTransaction is false and the tables list is just "call", so only writes to that table
    // trigger a re-query.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"call"}, new Callable<List<CallEntity>>() {
      @Override
      public List<CallEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up once by name, so the column order of SELECT * does not
          // matter. A missing column throws before any row is read.
          final int _cursorIndexOfCallId = CursorUtil.getColumnIndexOrThrow(_cursor, "callId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "imagePath");
          final int _cursorIndexOfCallDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "callDescription");
          final int _cursorIndexOfCallType = CursorUtil.getColumnIndexOrThrow(_cursor, "callType");
          final int _cursorIndexOfCallStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "callStatus");
          // The list is presized to the row count; an empty table yields an empty list, not null.
          final List<CallEntity> _result = new ArrayList<CallEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final CallEntity _item;
            final int _tmpCallId;
            // A NULL integer column reads as 0 and a NULL text column reads as null, so a stored
            // null description comes back as null.
            _tmpCallId = _cursor.getInt(_cursorIndexOfCallId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpImagePath;
            _tmpImagePath = _cursor.getString(_cursorIndexOfImagePath);
            final String _tmpCallDescription;
            _tmpCallDescription = _cursor.getString(_cursorIndexOfCallDescription);
            final int _tmpCallType;
            _tmpCallType = _cursor.getInt(_cursorIndexOfCallType);
            final int _tmpCallStatus;
            _tmpCallStatus = _cursor.getInt(_cursorIndexOfCallStatus);
            // The argument order must match the CallEntity constructor's parameter order, since
            // the values are passed by position.
            _item = new CallEntity(_tmpCallId,_tmpName,_tmpImagePath,_tmpCallDescription,_tmpCallType,_tmpCallStatus);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed even when a column lookup or a row mapping throws.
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
