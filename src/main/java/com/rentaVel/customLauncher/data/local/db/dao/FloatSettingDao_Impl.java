/*
 * Implements the float-setting DAO on one RoomDatabase. The single insert and the list insert
 * share one INSERT OR IGNORE statement, and each call runs in its own transaction. The lookup by
 * key and value turns the first matching row back into a FloatSettingDB. FloatSettingDao.insert
 * calls the single insert first and, on -1, uses the lookup to get the id of the stored row.
 */
package com.rentaVel.customLauncher.data.local.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.rentaVel.customLauncher.data.model.db.FloatSettingDB;

import java.util.Collections;
import java.util.List;

/**
 * Room implementation of the DAO: each write runs in its own transaction, LiveData queries re-run
 * when their listed tables change, and the blocking queries run once on the calling thread.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class FloatSettingDao_Impl extends FloatSettingDao {
  private final RoomDatabase __db;

  // Shared by both _insert overloads, so they write with the same SQL and binding.
  private final EntityInsertionAdapter<FloatSettingDB> __insertionAdapterOfFloatSettingDB;

  public FloatSettingDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFloatSettingDB = new EntityInsertionAdapter<FloatSettingDB>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE makes a conflict return -1 instead of throwing, which the DAO's insert
        // relies on. nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next id.
        return "INSERT OR IGNORE INTO `float_settings` (`id`,`identifier`,`value`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FloatSettingDB value) {
        stmt.bindLong(1, value.getId());
        if (value.getKey() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getKey());
        }
        // The float is widened to double for binding. _getFloatSetting binds its value the same
        // way, so its value=? comparison sees the same widened number.
        stmt.bindDouble(3, value.getValue());
      }
    };
  }

  @Override
  protected long _insert(final FloatSettingDB element) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new row id, or -1 when OR IGNORE skipped the row; FloatSettingDao.insert
      // branches on that -1.
      final long _result = __insertionAdapterOfFloatSettingDB.insertAndReturnId(element);
      __db.setTransactionSuccessful();
      // Commits only if the insert did not throw; otherwise endTransaction rolls it back.
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  protected List<Long> _insert(final List<FloatSettingDB> elements) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Gives one id per element in list order, with -1 for each skipped element, all within the
      // same transaction.
      final List<Long> _result = __insertionAdapterOfFloatSettingDB.insertAndReturnIdsList(elements);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  FloatSettingDB _getFloatSetting(final String key, final float value) {
    final String _sql = "SELECT * FROM float_settings WHERE identifier=? AND value=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null key binds NULL. In SQL, identifier=NULL is never true, so such a lookup finds no row
    // and returns null.
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    _argIndex = 2;
    _statement.bindDouble(_argIndex, value);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // SELECT * gives no fixed column order, so each index is looked up by name; a missing column
      // throws.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final FloatSettingDB _result;
      // Only the first matching row is read, and no match returns null.
      if(_cursor.moveToFirst()) {
        final String _tmpKey;
        if (_cursor.isNull(_cursorIndexOfKey)) {
          _tmpKey = null;
        } else {
          _tmpKey = _cursor.getString(_cursorIndexOfKey);
        }
        final float _tmpValue;
        _tmpValue = _cursor.getFloat(_cursorIndexOfValue);
        // The id is set after construction because the constructor takes only the key and the
        // value.
        _result = new FloatSettingDB(_tmpKey,_tmpValue);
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

  // Returns an empty list because no type converters are used.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
