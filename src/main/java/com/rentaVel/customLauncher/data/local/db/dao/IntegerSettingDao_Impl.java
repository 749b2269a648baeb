/*
 * Runs the SQL behind IntegerSettingDao against the integer_settings table, all through the one
 * RoomDatabase given to the constructor. An insertion adapter writes a setting and hands back its
 * row id, a shared prepared statement deletes settings that no user row in the join table points
 * to, and a one-shot query finds a setting by identifier and value. The abstract insert calls
 * _insert first and, when that yields -1, calls _getIntegerSetting to fetch the stored row's id.
 */
package com.rentaVel.customLauncher.data.local.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.rentaVel.customLauncher.data.model.db.IntegerSettingDB;

import java.util.Collections;
import java.util.List;

/**
 * Room implementation of the DAO: each write runs in its own transaction, LiveData queries re-run
 * when their listed tables change, and the blocking queries run once on the calling thread.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class IntegerSettingDao_Impl extends IntegerSettingDao {
  private final RoomDatabase __db;

  // Used by both _insert overloads; bind fills the placeholders in column order: 1 id, 2
  // identifier, 3 value.
  private final EntityInsertionAdapter<IntegerSettingDB> __insertionAdapterOfIntegerSettingDB;

  // Compiled once and reused across calls, so each acquire must be matched by a release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteNotRequiredSettings;

  public IntegerSettingDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfIntegerSettingDB = new EntityInsertionAdapter<IntegerSettingDB>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE makes a conflict return -1 instead of throwing, which the DAO's insert
        // relies on. nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next id.
        return "INSERT OR IGNORE INTO `integer_settings` (`id`,`identifier`,`value`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, IntegerSettingDB value) {
        stmt.bindLong(1, value.getId());
        // A null key is bound as SQL NULL through bindNull rather than bindString.
        if (value.getKey() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getKey());
        }
        stmt.bindLong(3, value.getValue());
      }
    };
    this.__preparedStmtOfDeleteNotRequiredSettings = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM integer_settings WHERE id IN (SELECT id FROM integer_settings LEFT JOIN user_integer_setting_join ON id=settingId WHERE userId IS NULL)";
        return _query;
      }
    };
  }

  @Override
  protected long _insert(final IntegerSettingDB element) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new row id, or -1 when OR IGNORE skipped the row; if it throws,
      // setTransactionSuccessful is never reached and endTransaction rolls back.
      final long _result = __insertionAdapterOfIntegerSettingDB.insertAndReturnId(element);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  protected List<Long> _insert(final List<IntegerSettingDB> elements) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Ids come back in list order, one per element; all elements share one transaction, so one
      // throwing element undoes the whole batch.
      final List<Long> _result = __insertionAdapterOfIntegerSettingDB.insertAndReturnIdsList(elements);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteNotRequiredSettings() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released only after endTransaction, in the finally
    // block, so the shared statement is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteNotRequiredSettings.acquire();
    __db.beginTransaction();
    try {
      // Number of settings removed; 0 when every setting is still linked to some user.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteNotRequiredSettings.release(_stmt);
    }
  }

  @Override
  IntegerSettingDB _getIntegerSetting(final String key, final int value) {
    final String _sql = "SELECT * FROM integer_settings WHERE identifier=? AND value=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // SQL treats identifier=NULL as unknown, never true, so a null key finds no row and the method
    // returns null.
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, value);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final IntegerSettingDB _result;
      // Only the first matching row is read.
      if(_cursor.moveToFirst()) {
        final String _tmpKey;
        if (_cursor.isNull(_cursorIndexOfKey)) {
          _tmpKey = null;
        } else {
          _tmpKey = _cursor.getString(_cursorIndexOfKey);
        }
        final int _tmpValue;
        _tmpValue = _cursor.getInt(_cursorIndexOfValue);
        _result = new IntegerSettingDB(_tmpKey,_tmpValue);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Both are freed on every path, including a throw from the column lookups.
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
