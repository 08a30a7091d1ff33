/*
 * Stores Status records in the `status` table through Room, in the same shape as MessageDaoImpl.
 * Insert, update and delete adapters are built once in the constructor and bind a Status to SQL,
 * and each write runs in its own transaction. observeStatuses returns a coroutine Flow that
 * re-reads the whole table, highest statusId first, whenever `status` changes. The boolean
 * isViewed is written as 1 or 0 and read back as true for any nonzero value.
 */
package com.elterel.whatsfake.persistence.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import com.elterel.whatsfake.persistence.entity.Status;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

@SuppressWarnings("unchecked")
public final class StatusDaoImpl implements StatusDao {
  private final RoomDatabase __db;

  private final androidx.room.EntityInsertionAdapter<Status> __insertionAdapterOfStatus;

  private final EntityDeletionOrUpdateAdapter<Status> __deletionAdapterOfStatus;

  private final EntityDeletionOrUpdateAdapter<Status> __updateAdapterOfStatus;

  public StatusDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStatus = new androidx.room.EntityInsertionAdapter<Status>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a statusId of 0 into NULL so the key column can assign one, and OR
        // ABORT makes a constraint clash throw instead of replacing the existing row.
        return "INSERT OR ABORT INTO `status` (`statusId`,`name`,`imagePath`,`statusDescription`,`isViewed`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, Status value) {
        // statusId is bound without a null check, while the three string fields bind SQL NULL when
        // absent; positions 1 to 5 follow the INSERT column list.
        stmt.bindLong(1, value.getStatusId());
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
        if (value.getStatusDescription() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getStatusDescription());
        }
        final int _tmp;
        // SQLite has no boolean type, so true becomes 1 and false becomes 0 before binding.
        _tmp = value.isViewed() ? 1 : 0;
        stmt.bindLong(5, _tmp);
      }
    };
    this.__deletionAdapterOfStatus = new EntityDeletionOrUpdateAdapter<Status>(__db) {
      @Override
      public String createQuery() {
        // Only statusId is used to find the row, so the other fields of the passed Status have no
        // effect on deletion.
        return "DELETE FROM `status` WHERE `statusId` = ?";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, Status value) {
        stmt.bindLong(1, value.getStatusId());
      }
    };
    this.__updateAdapterOfStatus = new EntityDeletionOrUpdateAdapter<Status>(__db) {
      @Override
      public String createQuery() {
        // Every column, including statusId, is rewritten, and the row is located by the same id
        // bound again as parameter 6, so an update keeps the row's id.
        return "UPDATE OR ABORT `status` SET `statusId` = ?,`name` = ?,`imagePath` = ?,`statusDescription` = ?,`isViewed` = ? WHERE `statusId` = ?";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, Status value) {
        stmt.bindLong(1, value.getStatusId());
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
        if (value.getStatusDescription() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getStatusDescription());
        }
        final int _tmp;
        _tmp = value.isViewed() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        // Parameter 6 repeats statusId for the WHERE clause; a Status whose id has no row updates
        // nothing.
        stmt.bindLong(6, value.getStatusId());
      }
    };
  }

  @Override
  public void insertStatus(Status status) {
    // endTransaction() runs in finally even if the adapter throws, while setTransactionSuccessful()
    // runs only after the adapter returns normally.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A constraint failure under OR ABORT throws here, and the finally block then ends the
      // transaction without marking it successful, so nothing is kept.
      __insertionAdapterOfStatus.insert(status);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateStatus(Status status) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The affected-row count returned by handle is discarded, so updating or deleting a missing
      // status gives no signal to the caller.
      __updateAdapterOfStatus.handle(status);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteStatus(Status status) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfStatus.handle(status);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Flow<List<Status>> observeStatuses() {
    // DESC puts the largest statusId first: stored ids 1, 2 and 3 come back as 3, 2, 1.
    final String _sql = "SELECT * FROM status ORDER BY statusId DESC";
    // The query has no placeholders, so the argument count is 0 and nothing is bound.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Listing the "status" table makes Room re-run the callable after each write to that table, so
    // the Flow emits a new full list each time; false means no transaction wraps the read.
    return androidx.room.CoroutinesRoom.createFlow(__db, false, new String[]{"status"}, new Callable<List<Status>>() {
      @Override
      public List<Status> call() throws Exception {
        final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are resolved by name once per run, and a missing column throws
          // instead of yielding misplaced values.
          final int _cursorIndexOfStatusId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "statusId");
          final int _cursorIndexOfName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfImagePath = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "imagePath");
          final int _cursorIndexOfStatusDescription = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "statusDescription");
          final int _cursorIndexOfIsViewed = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isViewed");
          // The list is sized from the row count, so an empty table produces an empty list rather
          // than null.
          final List<Status> _result = new ArrayList<Status>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Status _item;
            final int _tmpStatusId;
            _tmpStatusId = _cursor.getInt(_cursorIndexOfStatusId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpImagePath;
            _tmpImagePath = _cursor.getString(_cursorIndexOfImagePath);
            final String _tmpStatusDescription;
            _tmpStatusDescription = _cursor.getString(_cursorIndexOfStatusDescription);
            final boolean _tmpIsViewed;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsViewed);
            // The test is != 0 rather than == 1, so any nonzero integer reads as viewed; a stored
            // 2 would also give true.
            _tmpIsViewed = _tmp != 0;
            _item = new Status(_tmpStatusId,_tmpName,_tmpImagePath,_tmpStatusDescription,_tmpIsViewed);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here; the statement stays alive for the Flow's later
          // re-runs.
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
