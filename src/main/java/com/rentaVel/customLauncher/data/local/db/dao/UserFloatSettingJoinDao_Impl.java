/*
 * Backs the table that links users to float settings. The constructor builds one adapter for
 * inserts and one for deletes, both keyed by the userId and settingId pair, and each write runs in
 * its own transaction. Both reads join float_settings to the link table on settingId, filter by
 * user and identifier, and use only the first matching row. The LiveData read returns only the
 * value and watches both tables, while the blocking read returns the whole FloatSettingDB.
 */
package com.rentaVel.customLauncher.data.local.db.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.rentaVel.customLauncher.data.model.db.FloatSettingDB;
import com.rentaVel.customLauncher.data.model.db.UserFloatSettingJoinDB;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room implementation of the DAO: each write runs in its own transaction, LiveData queries re-run
 * when their listed tables change, and the blocking queries run once on the calling thread.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class UserFloatSettingJoinDao_Impl extends UserFloatSettingJoinDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<UserFloatSettingJoinDB> __insertionAdapterOfUserFloatSettingJoinDB;

  private final EntityDeletionOrUpdateAdapter<UserFloatSettingJoinDB> __deletionAdapterOfUserFloatSettingJoinDB;

  public UserFloatSettingJoinDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserFloatSettingJoinDB = new EntityInsertionAdapter<UserFloatSettingJoinDB>(__db) {
      @Override
      public String createQuery() {
        // Unlike the users insert, a conflicting pair throws here instead of being skipped, and no
        // row id is returned.
        return "INSERT OR FAIL INTO `user_float_setting_join` (`userId`,`settingId`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserFloatSettingJoinDB value) {
        stmt.bindLong(1, value.getUserId());
        stmt.bindLong(2, value.getSettingId());
      }
    };
    this.__deletionAdapterOfUserFloatSettingJoinDB = new EntityDeletionOrUpdateAdapter<UserFloatSettingJoinDB>(__db) {
      @Override
      public String createQuery() {
        // Both columns must match, so only the link between exactly this user and this setting is
        // removed; the user's other settings stay.
        return "DELETE FROM `user_float_setting_join` WHERE `userId` = ? AND `settingId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserFloatSettingJoinDB value) {
        stmt.bindLong(1, value.getUserId());
        stmt.bindLong(2, value.getSettingId());
      }
    };
  }

  @Override
  public void insert(final UserFloatSettingJoinDB userFloatSettingJoinDB) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // When the insert throws, setTransactionSuccessful is skipped, and endTransaction rolls the
      // write back before the exception leaves the method.
      __insertionAdapterOfUserFloatSettingJoinDB.insert(userFloatSettingJoinDB);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final UserFloatSettingJoinDB userFloatSettingJoinDB) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle returns the number of rows it removed, so the total is 0 when no stored link
      // matches the pair.
      _total +=__deletionAdapterOfUserFloatSettingJoinDB.handle(userFloatSettingJoinDB);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  protected LiveData<Float> _getFloatSetting(final long userId, final String key) {
    final String _sql = "SELECT value FROM float_settings INNER JOIN user_float_setting_join ON id=settingId WHERE userId=? AND identifier=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    // Both tables are listed, so the value is sent again when a link is swapped or when the
    // setting row itself changes.
    return __db.getInvalidationTracker().createLiveData(new String[]{"float_settings","user_float_setting_join"}, false, new Callable<Float>() {
      @Override
      public Float call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Float _result;
          if(_cursor.moveToFirst()) {
            // A missing row and a NULL value both give null, so observers cannot tell the two
            // cases apart.
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getFloat(0);
            }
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
        // Released only when the callable is garbage-collected, because every run of the LiveData
        // reuses this bound statement.
        _statement.release();
      }
    });
  }

  @Override
  public FloatSettingDB getFloatSettingByUserAndKey(final long userId, final String key) {
    // The columns are listed explicitly, so the indices below are fixed at 0, 1 and 2 rather than
    // looked up by name.
    final String _sql = "SELECT float_settings.id,float_settings.identifier,float_settings.value FROM float_settings INNER JOIN user_float_setting_join ON id=settingId WHERE userId=? AND identifier=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = 0;
      final int _cursorIndexOfKey = 1;
      final int _cursorIndexOfValue = 2;
      final FloatSettingDB _result;
      if(_cursor.moveToFirst()) {
        final String _tmpKey;
        if (_cursor.isNull(_cursorIndexOfKey)) {
          _tmpKey = null;
        } else {
          _tmpKey = _cursor.getString(_cursorIndexOfKey);
        }
        final float _tmpValue;
        _tmpValue = _cursor.getFloat(_cursorIndexOfValue);
        // The id is not a constructor argument, so it is set after the object is built.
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

  // Every column maps to long, String or float, so no type converter is needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
