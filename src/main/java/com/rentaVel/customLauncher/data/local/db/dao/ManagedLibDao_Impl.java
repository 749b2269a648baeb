/*
 * Runs the SQL behind ManagedLibDao against the managed_libs table, all through the one
 * RoomDatabase given to the constructor. Writes go through three pre-built helpers: an insertion
 * adapter that stores all six columns and returns row ids, a deletion adapter keyed on id, and a
 * shared statement that deletes libraries neither join table references. The abstract list insert
 * calls _insert(List) and, for each -1 in the result, looks the row up again with
 * getManagedLibByRelativePath. The three LiveData readers wrap their query in a Callable that the
 * invalidation tracker re-runs, while getManagedLibByRelativePath reads once and returns.
 */
package com.rentaVel.customLauncher.data.local.db.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.rentaVel.customLauncher.data.model.db.ManagedLibDB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room implementation of the DAO: each write runs in its own transaction, LiveData queries re-run
 * when their listed tables change, and the blocking queries run once on the calling thread.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ManagedLibDao_Impl extends ManagedLibDao {
  // Every transaction, query and adapter below goes through this one database.
  private final RoomDatabase __db;

  // Serves both _insert overloads; the statement it builds is reused between calls.
  private final EntityInsertionAdapter<ManagedLibDB> __insertionAdapterOfManagedLibDB;

  // Backs delete; only the entity's id reaches the SQL.
  private final EntityDeletionOrUpdateAdapter<ManagedLibDB> __deletionAdapterOfManagedLibDB;

  // Compiled once and shared, so each acquire must be paired with a release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteNotRequiredManagedLibs;

  // Builds the three write helpers once, all bound to the same database, so later calls reuse
  // them.
  public ManagedLibDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfManagedLibDB = new EntityInsertionAdapter<ManagedLibDB>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE makes a conflict return -1 instead of throwing, which the DAO's insert
        // relies on. nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next id.
        return "INSERT OR IGNORE INTO `managed_libs` (`id`,`name`,`version`,`checksum`,`relativePath`,`path`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ManagedLibDB value) {
        // Placeholders are filled in column order: 1 id, 2 name, 3 version, 4 checksum, 5
        // relativePath, 6 path.
        stmt.bindLong(1, value.getId());
        // Each nullable string goes through bindNull when absent, since bindString is meant for
        // non-null values.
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
        // relativePath is the value the abstract insert uses to find the stored row after an
        // ignored insert.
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
    this.__deletionAdapterOfManagedLibDB = new EntityDeletionOrUpdateAdapter<ManagedLibDB>(__db) {
      @Override
      public String createQuery() {
        // Only the id decides which row goes; the name, version and paths of the passed object are
        // not compared.
        return "DELETE FROM `managed_libs` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ManagedLibDB value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__preparedStmtOfDeleteNotRequiredManagedLibs = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM managed_libs WHERE id NOT IN (SELECT libId FROM business_app_managed_lib_join) AND id NOT IN (SELECT libId FROM module_managed_lib_join)";
        return _query;
      }
    };
  }

  @Override
  protected long _insert(final ManagedLibDB element) {
    // The order of write, setTransactionSuccessful and endTransaction means a throw from
    // insertAndReturnId leaves nothing committed.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // New row id, or -1 when OR IGNORE skipped a conflicting row.
      final long _result = __insertionAdapterOfManagedLibDB.insertAndReturnId(element);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  protected List<Long> _insert(final List<ManagedLibDB> elements) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // One id per element in list order, -1 for each skipped element; the abstract insert relies
      // on that order to match ids back to managedLibs by index. A throw from any element rolls
      // back the whole batch.
      final List<Long> _result = __insertionAdapterOfManagedLibDB.insertAndReturnIdsList(elements);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final ManagedLibDB managedLib) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle runs the DELETE and returns the rows it removed: 1 when a row had that id, 0
      // otherwise, for example after the library was already removed.
      _total +=__deletionAdapterOfManagedLibDB.handle(managedLib);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteNotRequiredManagedLibs() {
    __db.assertNotSuspendingTransaction();
    // Taken before the transaction begins and given back in finally after endTransaction, so it is
    // returned even when the delete fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteNotRequiredManagedLibs.acquire();
    __db.beginTransaction();
    try {
      // Count of libraries removed; 0 when every one is still linked from a business app or a
      // module.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteNotRequiredManagedLibs.release(_stmt);
    }
  }

  @Override
  public LiveData<List<ManagedLibDB>> getLiveDataManagedLibList() {
    final String _sql = "SELECT * FROM managed_libs";
    // No arguments. The statement lives as long as the Callable below, because the LiveData may
    // run the query again at any time; it is released only in finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Only managed_libs is observed; false means the query is not run inside a transaction. Each
    // run of the Callable produces a fresh list for observers.
    return __db.getInvalidationTracker().createLiveData(new String[]{"managed_libs"}, false, new Callable<List<ManagedLibDB>>() {
      @Override
      public List<ManagedLibDB> call() throws Exception {
        // Each run opens a new cursor on the same statement and closes it before returning.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indexes are resolved by column name once per run, before the loop, and throw if a
          // column is missing.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfChecksum = CursorUtil.getColumnIndexOrThrow(_cursor, "checksum");
          final int _cursorIndexOfRelativePath = CursorUtil.getColumnIndexOrThrow(_cursor, "relativePath");
          final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
          // Sized from the row count up front; an empty table yields an empty list, never null.
          final List<ManagedLibDB> _result = new ArrayList<ManagedLibDB>(_cursor.getCount());
          // moveToNext starts before the first row, so each row is visited exactly once.
          while(_cursor.moveToNext()) {
            final ManagedLibDB _item;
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
            // The constructor takes no id, so it is set from the cursor right after.
            _item = new ManagedLibDB(_tmpName,_tmpVersion,_tmpChecksum,_tmpRelativePath,_tmpPath);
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

      // Returns the statement to the pool once the Callable is garbage collected and cannot run
      // the query again.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Both join tables are observed, so a library is listed as soon as its last link goes.
  @Override
  public LiveData<List<ManagedLibDB>> getLiveDataNotRequiredManagedLibraries() {
    // Same condition as deleteNotRequiredManagedLibs, so this lists exactly the rows that delete
    // would remove at that moment.
    final String _sql = "SELECT * FROM managed_libs WHERE id NOT IN (SELECT libId FROM business_app_managed_lib_join) AND id NOT IN (SELECT libId FROM module_managed_lib_join)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // managed_libs is observed as well, so new, deleted or changed libraries also refresh the
    // list.
    return __db.getInvalidationTracker().createLiveData(new String[]{"managed_libs","business_app_managed_lib_join","module_managed_lib_join"}, false, new Callable<List<ManagedLibDB>>() {
      @Override
      public List<ManagedLibDB> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfChecksum = CursorUtil.getColumnIndexOrThrow(_cursor, "checksum");
          final int _cursorIndexOfRelativePath = CursorUtil.getColumnIndexOrThrow(_cursor, "relativePath");
          final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
          // Empty result when every library is linked, never null.
          final List<ManagedLibDB> _result = new ArrayList<ManagedLibDB>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ManagedLibDB _item;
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
            _item = new ManagedLibDB(_tmpName,_tmpVersion,_tmpChecksum,_tmpRelativePath,_tmpPath);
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
  public LiveData<ManagedLibDB> getLiveDataManagedLibByRelativePath(final String relativePath) {
    final String _sql = "SELECT * FROM managed_libs WHERE relativePath=?";
    // One argument, bound once here before the LiveData exists, so every re-run queries the same
    // relativePath.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null path binds NULL, and relativePath=NULL is never true in SQL, so the LiveData then
    // only ever holds null.
    if (relativePath == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, relativePath);
    }
    // Typed to a single ManagedLibDB; the value is null while no row has this path, and switches
    // to the row once one is inserted, since managed_libs is observed.
    return __db.getInvalidationTracker().createLiveData(new String[]{"managed_libs"}, false, new Callable<ManagedLibDB>() {
      @Override
      public ManagedLibDB call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfChecksum = CursorUtil.getColumnIndexOrThrow(_cursor, "checksum");
          final int _cursorIndexOfRelativePath = CursorUtil.getColumnIndexOrThrow(_cursor, "relativePath");
          final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
          final ManagedLibDB _result;
          // Only the first matching row is mapped; any further rows with the same path are
          // skipped.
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
            _result = new ManagedLibDB(_tmpName,_tmpVersion,_tmpChecksum,_tmpRelativePath,_tmpPath);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _result.setId(_tmpId);
          } else {
            // No row with this path: observers receive null rather than an empty value.
            _result = null;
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

  // Blocking lookup the abstract list insert uses after an ignored insert; it runs once on the
  // calling thread and its statement is released before returning.
  @Override
  public ManagedLibDB getManagedLibByRelativePath(final String relativePath) {
    final String _sql = "SELECT * FROM managed_libs WHERE relativePath=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (relativePath == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, relativePath);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once per query and throw if the result lacks a
      // column.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfChecksum = CursorUtil.getColumnIndexOrThrow(_cursor, "checksum");
      final int _cursorIndexOfRelativePath = CursorUtil.getColumnIndexOrThrow(_cursor, "relativePath");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final ManagedLibDB _result;
      // Returns the first row with that path, or null when there is none.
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
        _result = new ManagedLibDB(_tmpName,_tmpVersion,_tmpChecksum,_tmpRelativePath,_tmpPath);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        // The id comes from the row, so the returned object can be handed to delete, which matches
        // on id alone.
        _result.setId(_tmpId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Cursor closed and statement released on every path, including a failed column lookup.
      _cursor.close();
      _statement.release();
    }
  }

  // Empty: none of the mapped fields need a type converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
