/*
 * Stores, reads and deletes system library rows in the system_libs table through Room, for the
 * abstract SystemLibDao. Single and list inserts share one insertion adapter, and the DAO's insert
 * uses the -1 that an ignored conflict returns to switch to _update. Update and delete match the
 * stored row by id alone. The two LiveData queries keep their bound statement for as long as the
 * LiveData lives and re-read the table whenever Room's invalidation tracker reports a change. The
 * by-id and by-path lookups read a single row on the caller's thread and then give the statement
 * back to Room's pool.
 */
package com.rentaVel.customLauncher.data.local.db.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.rentaVel.customLauncher.data.model.db.SystemLibDB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room implementation of the DAO: each write runs in its own transaction, LiveData queries re-run
 * when their listed tables change, and the blocking queries run once on the calling thread.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SystemLibDao_Impl extends SystemLibDao {
  // Every adapter and query below runs against this database, which supplies the transactions and
  // the invalidation tracker that the LiveData results depend on.
  private final RoomDatabase __db;

  // A single insertion adapter serves both _insert overloads, so a list insert follows the same
  // conflict rule as a single insert.
  private final EntityInsertionAdapter<SystemLibDB> __insertionAdapterOfSystemLibDB;

  // Matches rows by id alone, so the other fields of the object passed in have no effect on which
  // row is deleted.
  private final EntityDeletionOrUpdateAdapter<SystemLibDB> __deletionAdapterOfSystemLibDB;

  // Finds the row by id and overwrites every other column from the object, including writing NULL
  // for any field that is null.
  private final EntityDeletionOrUpdateAdapter<SystemLibDB> __updateAdapterOfSystemLibDB;

  public SystemLibDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSystemLibDB = new EntityInsertionAdapter<SystemLibDB>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE makes a conflict return -1 instead of throwing, which the DAO's insert
        // relies on. nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next id.
        return "INSERT OR IGNORE INTO `system_libs` (`id`,`name`,`version`,`checksum`,`relativePath`,`path`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SystemLibDB value) {
        // The id goes through nullif(?, 0): id 0 becomes NULL and SQLite picks a new id, while id
        // 7 is inserted as 7 and is ignored, returning -1, if row 7 already exists.
        stmt.bindLong(1, value.getId());
        // Android's bindString rejects a null value, so each nullable string column is bound as an
        // explicit NULL instead.
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getVersion() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getVersion());
        }
        if (value.getChecksum() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getChecksum());
        }
        if (value.getRelativePath() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getRelativePath());
        }
        if (value.getPath() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPath());
        }
      }
    };
    this.__deletionAdapterOfSystemLibDB = new EntityDeletionOrUpdateAdapter<SystemLibDB>(__db) {
      @Override
      public String createQuery() {
        // An object whose id is still 0 matches no row here, so the delete affects 0 rows and
        // returns 0.
        return "DELETE FROM `system_libs` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SystemLibDB value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfSystemLibDB = new EntityDeletionOrUpdateAdapter<SystemLibDB>(__db) {
      @Override
      public String createQuery() {
        // The same id fills both the SET and the WHERE, so the row keeps its key. OR ABORT makes a
        // constraint violation throw and undoes this statement's changes.
        return "UPDATE OR ABORT `system_libs` SET `id` = ?,`name` = ?,`version` = ?,`checksum` = ?,`relativePath` = ?,`path` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SystemLibDB value) {
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getVersion() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getVersion());
        }
        if (value.getChecksum() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getChecksum());
        }
        if (value.getRelativePath() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getRelativePath());
        }
        if (value.getPath() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPath());
        }
        // The seventh placeholder is the WHERE id, bound to the same value as the first.
        stmt.bindLong(7, value.getId());
      }
    };
  }

  @Override
  protected long _insert(final SystemLibDB element) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new row id, or -1 when OR IGNORE skips the row because of a conflict.
      final long _result = __insertionAdapterOfSystemLibDB.insertAndReturnId(element);
      // The transaction is marked successful only after the insert returns, so an exception skips
      // this line and endTransaction in the finally block rolls the insert back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  protected List<Long> _insert(final List<SystemLibDB> elements) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each element is inserted with the same statement and gets its own id, or -1 if it
      // conflicts. Because everything runs in one transaction, an exception on any element also
      // undoes the elements inserted before it.
      final List<Long> _result = __insertionAdapterOfSystemLibDB.insertAndReturnIdsList(elements);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  int _update(final SystemLibDB systemLib) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed: 1 when a row with that id exists and 0 when
      // none does, in which case nothing is written.
      _total +=__updateAdapterOfSystemLibDB.handle(systemLib);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final SystemLibDB systemLib) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // Returns 0 when no row has this id. The transaction still commits because there was nothing
      // to undo.
      _total +=__deletionAdapterOfSystemLibDB.handle(systemLib);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<SystemLibDB>> getLiveDataSystemLibList() {
    final String _sql = "SELECT * FROM system_libs";
    // The statement has no arguments. It is acquired once here and reused every time the LiveData
    // re-runs the query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The false flag means each run does not open a transaction of its own. The callable runs
    // while the LiveData is observed, and runs again after each write to system_libs.
    return __db.getInvalidationTracker().createLiveData(new String[]{"system_libs"}, false, new Callable<List<SystemLibDB>>() {
      @Override
      public List<SystemLibDB> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name on every run. A missing column throws here
          // instead of returning wrong data.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfChecksum = CursorUtil.getColumnIndexOrThrow(_cursor, "checksum");
          final int _cursorIndexOfRelativePath = CursorUtil.getColumnIndexOrThrow(_cursor, "relativePath");
          final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
          // The list is sized from the row count, and an empty table gives an empty list, never
          // null.
          final List<SystemLibDB> _result = new ArrayList<SystemLibDB>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SystemLibDB _item;
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpVersion;
            if (_cursor.isNull(_cursorIndexOfVersion)) {
              _tmpVersion = null;
            } else {
              _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
            }
            final String _tmpChecksum;
            if (_cursor.isNull(_cursorIndexOfChecksum)) {
              _tmpChecksum = null;
            } else {
              _tmpChecksum = _cursor.getString(_cursorIndexOfChecksum);
            }
            final String _tmpRelativePath;
            if (_cursor.isNull(_cursorIndexOfRelativePath)) {
              _tmpRelativePath = null;
            } else {
              _tmpRelativePath = _cursor.getString(_cursorIndexOfRelativePath);
            }
            final String _tmpPath;
            if (_cursor.isNull(_cursorIndexOfPath)) {
              _tmpPath = null;
            } else {
              _tmpPath = _cursor.getString(_cursorIndexOfPath);
            }
            // The id is not a constructor argument, so it is read and set on the object after
            // construction.
            _item = new SystemLibDB(_tmpName,_tmpVersion,_tmpChecksum,_tmpRelativePath,_tmpPath);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed after each run. The statement stays open because later runs
          // still need it.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement is released only when the callable is finalized, because the LiveData may
        // run the query again at any time until then.
        _statement.release();
      }
    });
  }

  // business_apps is observed too, so deleting the last app that points at a library lists it.
  @Override
  public LiveData<List<SystemLibDB>> getLiveDataNotRequiredSystemLibraries() {
    // The IS NOT NULL filter matters: in SQL, a NULL inside the NOT IN list makes the test NULL
    // for every id. A single app with a NULL systemLibId would then empty the result.
    final String _sql = "SELECT * FROM system_libs WHERE id NOT IN (SELECT systemLibId FROM business_apps WHERE systemLibId IS NOT NULL)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"system_libs","business_apps"}, false, new Callable<List<SystemLibDB>>() {
      @Override
      public List<SystemLibDB> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfChecksum = CursorUtil.getColumnIndexOrThrow(_cursor, "checksum");
          final int _cursorIndexOfRelativePath = CursorUtil.getColumnIndexOrThrow(_cursor, "relativePath");
          final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
          final List<SystemLibDB> _result = new ArrayList<SystemLibDB>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SystemLibDB _item;
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpVersion;
            if (_cursor.isNull(_cursorIndexOfVersion)) {
              _tmpVersion = null;
            } else {
              _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
            }
            final String _tmpChecksum;
            if (_cursor.isNull(_cursorIndexOfChecksum)) {
              _tmpChecksum = null;
            } else {
              _tmpChecksum = _cursor.getString(_cursorIndexOfChecksum);
            }
            final String _tmpRelativePath;
            if (_cursor.isNull(_cursorIndexOfRelativePath)) {
              _tmpRelativePath = null;
            } else {
              _tmpRelativePath = _cursor.getString(_cursorIndexOfRelativePath);
            }
            final String _tmpPath;
            if (_cursor.isNull(_cursorIndexOfPath)) {
              _tmpPath = null;
            } else {
              _tmpPath = _cursor.getString(_cursorIndexOfPath);
            }
            _item = new SystemLibDB(_tmpName,_tmpVersion,_tmpChecksum,_tmpRelativePath,_tmpPath);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public SystemLibDB getSystemLibById(final long id) {
    final String _sql = "SELECT * FROM system_libs WHERE id=?";
    // Only one argument is bound, the id, so no null handling is needed for it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfChecksum = CursorUtil.getColumnIndexOrThrow(_cursor, "checksum");
      final int _cursorIndexOfRelativePath = CursorUtil.getColumnIndexOrThrow(_cursor, "relativePath");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final SystemLibDB _result;
      // Only the first row is read. An empty cursor gives null instead of throwing.
      if(_cursor.moveToFirst()) {
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpVersion;
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _tmpVersion = null;
        } else {
          _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        }
        final String _tmpChecksum;
        if (_cursor.isNull(_cursorIndexOfChecksum)) {
          _tmpChecksum = null;
        } else {
          _tmpChecksum = _cursor.getString(_cursorIndexOfChecksum);
        }
        final String _tmpRelativePath;
        if (_cursor.isNull(_cursorIndexOfRelativePath)) {
          _tmpRelativePath = null;
        } else {
          _tmpRelativePath = _cursor.getString(_cursorIndexOfRelativePath);
        }
        final String _tmpPath;
        if (_cursor.isNull(_cursorIndexOfPath)) {
          _tmpPath = null;
        } else {
          _tmpPath = _cursor.getString(_cursorIndexOfPath);
        }
        _result = new SystemLibDB(_tmpName,_tmpVersion,_tmpChecksum,_tmpRelativePath,_tmpPath);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // This statement is used once, so the cursor is closed and the statement returned to the
      // pool, whether a row was found or not.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public SystemLibDB getSystemLibByRelativePath(final String relativePath) {
    final String _sql = "SELECT * FROM system_libs WHERE relativePath=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null path is bound as NULL, but relativePath = NULL is never true in SQL. A null argument
    // therefore always gives null, even when stored rows have a NULL path.
    if (relativePath == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, relativePath);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfChecksum = CursorUtil.getColumnIndexOrThrow(_cursor, "checksum");
      final int _cursorIndexOfRelativePath = CursorUtil.getColumnIndexOrThrow(_cursor, "relativePath");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final SystemLibDB _result;
      if(_cursor.moveToFirst()) {
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpVersion;
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _tmpVersion = null;
        } else {
          _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        }
        final String _tmpChecksum;
        if (_cursor.isNull(_cursorIndexOfChecksum)) {
          _tmpChecksum = null;
        } else {
          _tmpChecksum = _cursor.getString(_cursorIndexOfChecksum);
        }
        final String _tmpRelativePath;
        if (_cursor.isNull(_cursorIndexOfRelativePath)) {
          _tmpRelativePath = null;
        } else {
          _tmpRelativePath = _cursor.getString(_cursorIndexOfRelativePath);
        }
        final String _tmpPath;
        if (_cursor.isNull(_cursorIndexOfPath)) {
          _tmpPath = null;
        } else {
          _tmpPath = _cursor.getString(_cursorIndexOfPath);
        }
        _result = new SystemLibDB(_tmpName,_tmpVersion,_tmpChecksum,_tmpRelativePath,_tmpPath);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    // No type converters are needed, because every column maps directly to a string or a long.
    return Collections.emptyList();
  }
}
