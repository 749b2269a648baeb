/*
 * Implements the abstract bool-setting DAO on top of a RoomDatabase, turning each DAO method into
 * SQL on the bool_settings table. The constructor builds reusable insert, delete and cleanup
 * statements. Write methods run each statement inside a transaction, and read methods map cursor
 * rows back into BoolSettingDB objects with their ids set. The insert methods return -1 for a row
 * that was ignored, which the parent class's insert replaces by looking up the existing row
 * through _getBoolSetting.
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

import com.rentaVel.customLauncher.data.model.db.BoolSettingDB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BoolSettingDao_Impl extends BoolSettingDao {
  // Every statement, query and transaction in this class goes through this one database handle.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<BoolSettingDB> __insertionAdapterOfBoolSettingDB;

  private final EntityDeletionOrUpdateAdapter<BoolSettingDB> __deletionAdapterOfBoolSettingDB;

  private final SharedSQLiteStatement __preparedStmtOfDeleteNotRequiredSettings;

  public BoolSettingDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBoolSettingDB = new EntityInsertionAdapter<BoolSettingDB>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE makes a conflicting row return -1 instead of throwing, and nullif turns an id
        // of 0 into NULL, so an object that has not been stored yet does not insert 0 as its id.
        return "INSERT OR IGNORE INTO `bool_settings` (`id`,`identifier`,`value`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BoolSettingDB value) {
        stmt.bindLong(1, value.getId());
        // A null key is bound as SQL NULL rather than passed to bindString; the boolean is then
        // stored as 1 or 0, so true gives 1.
        if (value.getKey() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getKey());
        }
        final int _tmp;
        _tmp = value.getValue() ? 1 : 0;
        stmt.bindLong(3, _tmp);
      }
    };
    this.__deletionAdapterOfBoolSettingDB = new EntityDeletionOrUpdateAdapter<BoolSettingDB>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched by id alone, so the key and value of the passed object play no part in
        // which row is removed.
        return "DELETE FROM `bool_settings` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BoolSettingDB value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__preparedStmtOfDeleteNotRequiredSettings = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The LEFT JOIN keeps settings with no join row and gives them a NULL userId, so only
        // settings that no user references are deleted; for example, a setting with id 3 that has
        // no join row goes.
        final String _query = "DELETE FROM bool_settings WHERE id IN (SELECT id FROM bool_settings LEFT JOIN user_bool_setting_join ON id=settingId WHERE userId IS NULL)";
        return _query;
      }
    };
  }

  @Override
  protected long _insert(final BoolSettingDB element) {
    // endTransaction in the finally block commits only when setTransactionSuccessful was reached,
    // so an exception from the insert rolls it back and leaves the table unchanged.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfBoolSettingDB.insertAndReturnId(element);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  protected List<Long> _insert(final List<BoolSettingDB> elements) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Ids come back in the order of the input list, with -1 for each ignored row, which lets the
      // caller match each -1 back to its element by index.
      List<Long> _result = __insertionAdapterOfBoolSettingDB.insertAndReturnIdsList(elements);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final BoolSettingDB boolSetting) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns how many rows were removed, so an object whose id is not stored yields 0.
      _total +=__deletionAdapterOfBoolSettingDB.handle(boolSetting);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteNotRequiredSettings() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired outside the transaction and released only after
    // endTransaction, so it can be reused by a later call even if execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteNotRequiredSettings.acquire();
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteNotRequiredSettings.release(_stmt);
    }
  }

  @Override
  public LiveData<List<BoolSettingDB>> getBoolSettingList() {
    final String _sql = "SELECT * FROM bool_settings";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The query is run again whenever bool_settings changes, so observers get a fresh list; the
    // statement is kept for these reruns rather than released after each run.
    return __db.getInvalidationTracker().createLiveData(new String[]{"bool_settings"}, false, new Callable<List<BoolSettingDB>>() {
      @Override
      public List<BoolSettingDB> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
          final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
          // The list is sized to the row count up front; an empty table gives an empty list, not
          // null.
          final List<BoolSettingDB> _result = new ArrayList<BoolSettingDB>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final String _tmpKey;
            if (_cursor.isNull(_cursorIndexOfKey)) {
              _tmpKey = null;
            } else {
              _tmpKey = _cursor.getString(_cursorIndexOfKey);
            }
            final boolean _tmpValue;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfValue);
            // Any nonzero stored value is read back as true, so a stored 1 becomes true and 0
            // becomes false.
            _tmpValue = _tmp != 0;
            // The id is not a constructor argument, so it is set on the object after it is built.
            final BoolSettingDB _item = new BoolSettingDB(_tmpKey,_tmpValue);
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
        // The statement can only be released once the callable itself is collected, because each
        // rerun binds the same statement again.
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<BoolSettingDB> getBoolSettingById(final long id) {
    final String _sql = "SELECT *  "
            + "FROM bool_settings "
            + "WHERE id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    return __db.getInvalidationTracker().createLiveData(new String[]{"bool_settings"}, false, new Callable<BoolSettingDB>() {
      @Override
      public BoolSettingDB call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
          final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
          final BoolSettingDB _result;
          // When no row has the id, the LiveData holds null.
          if(_cursor.moveToFirst()) {
            final String _tmpKey;
            if (_cursor.isNull(_cursorIndexOfKey)) {
              _tmpKey = null;
            } else {
              _tmpKey = _cursor.getString(_cursorIndexOfKey);
            }
            final boolean _tmpValue;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfValue);
            _tmpValue = _tmp != 0;
            _result = new BoolSettingDB(_tmpKey,_tmpValue);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _result.setId(_tmpId);
          } else {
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

  // Runs at once on the calling thread instead of through LiveData, since the parent class's
  // insert needs the existing id right away after an insert returns -1.
  @Override
  BoolSettingDB _getBoolSetting(final String key, final boolean value) {
    final String _sql = "SELECT * FROM bool_settings WHERE identifier=? AND value=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null key is bound as SQL NULL, which the = comparison never matches, so such a lookup
    // finds no row and returns null.
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    _argIndex = 2;
    final int _tmp;
    _tmp = value ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final BoolSettingDB _result;
      // Only the first matching row is read; if several rows share the key and value, the others
      // are ignored.
      if(_cursor.moveToFirst()) {
        final String _tmpKey;
        if (_cursor.isNull(_cursorIndexOfKey)) {
          _tmpKey = null;
        } else {
          _tmpKey = _cursor.getString(_cursorIndexOfKey);
        }
        final boolean _tmpValue;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfValue);
        _tmpValue = _tmp_1 != 0;
        _result = new BoolSettingDB(_tmpKey,_tmpValue);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // This statement is used only once, so unlike the LiveData queries it is released as soon as
      // the cursor is closed.
      _statement.release();
    }
  }

  // The list is empty because every stored field is a long, String or boolean that needs no type
  // converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
