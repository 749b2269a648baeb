/*
 * Implements the instance DAO on one RoomDatabase. It inserts instances, lists all urls as
 * LiveData, and looks up one instance by id or by url. The single and list inserts share one
 * INSERT OR IGNORE statement, and each call runs in its own transaction. InstanceDao.insert relies
 * on the single insert returning -1 for a skipped row and then asks _getInstanceByUrl for the
 * stored row's id. The lookups build an InstanceDB from the url and then set its id.
 */
package com.rentaVel.customLauncher.data.local.db.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.rentaVel.customLauncher.data.model.db.InstanceDB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room implementation of the DAO: each write runs in its own transaction, LiveData queries re-run
 * when their listed tables change, and the blocking queries run once on the calling thread.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class InstanceDao_Impl extends InstanceDao {
  private final RoomDatabase __db;

  // Reused by both _insert overloads, so single and list inserts bind rows the same way.
  private final EntityInsertionAdapter<InstanceDB> __insertionAdapterOfInstanceDB;

  public InstanceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfInstanceDB = new EntityInsertionAdapter<InstanceDB>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE makes a conflict return -1 instead of throwing, which the DAO's insert
        // relies on. nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next id.
        return "INSERT OR IGNORE INTO `instances` (`id`,`url`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, InstanceDB value) {
        stmt.bindLong(1, value.getId());
        // A null url binds NULL.
        if (value.getUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUrl());
        }
      }
    };
  }

  @Override
  protected long _insert(final InstanceDB element) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new row id, or -1 when the row was skipped; InstanceDao.insert then fetches
      // the stored id by url.
      final long _result = __insertionAdapterOfInstanceDB.insertAndReturnId(element);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  protected List<Long> _insert(final List<InstanceDB> elements) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Gives one id per element in list order, with -1 for each skipped element; the whole list
      // commits or rolls back together.
      final List<Long> _result = __insertionAdapterOfInstanceDB.insertAndReturnIdsList(elements);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<String>> getLiveDataInstanceUrlList() {
    final String _sql = "SELECT url FROM instances";
    // The statement takes no arguments. It is acquired once and kept for the LiveData's lifetime,
    // because the callable below runs again on every change to instances.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Only changes to the instances table trigger a re-run. The false flag means the query does
    // not run inside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"instances"}, false, new Callable<List<String>>() {
      @Override
      public List<String> call() throws Exception {
        // Each run opens a fresh cursor and closes it in the finally block, but the statement is
        // kept for the next run.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final String _item;
            // Column 0 is url, the only selected column. A NULL url is added as a null entry, so
            // the list keeps one entry per row.
            if (_cursor.isNull(0)) {
              _item = null;
            } else {
              _item = _cursor.getString(0);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releases the shared statement only when the callable is collected, since every re-run
      // still needs it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public InstanceDB getInstanceById(final long id) {
    final String _sql = "SELECT * FROM instances WHERE id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    // Runs on the calling thread and blocks until the query ends.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // SELECT * gives no fixed column order, so indexes are found by name; a missing column
      // throws.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final InstanceDB _result;
      // An unknown id has no row, so null is returned.
      if(_cursor.moveToFirst()) {
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        // The id is not a constructor argument and is set on the built object afterwards.
        _result = new InstanceDB(_tmpUrl);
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

  @Override
  InstanceDB _getInstanceByUrl(final String url) {
    final String _sql = "SELECT * FROM instances WHERE url=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null url binds NULL. url=NULL is never true in SQL, so no row matches and the method
    // returns null.
    if (url == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, url);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final InstanceDB _result;
      // Only the first matching row is read, and no match gives null.
      if(_cursor.moveToFirst()) {
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        _result = new InstanceDB(_tmpUrl);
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

  // Returns an empty list because no type converters are needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
