/*
 * Manages the links between users and bool settings, and reads a user's bool value by user id or
 * user name for the abstract UserBoolSettingJoinDao. The join table holds userId and settingId
 * pairs. Single links are inserted or deleted by that pair, while setSettingForAllUsers rewrites
 * the links of every user for one key in a single transaction. Values are read by joining
 * bool_settings with the join table, plus users when looking up by name. The result is either a
 * LiveData that updates when those tables change, or a one-time read on the caller's thread.
 */
package com.rentaVel.customLauncher.data.local.db.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.rentaVel.customLauncher.data.model.db.BoolSettingDB;
import com.rentaVel.customLauncher.data.model.db.UserBoolSettingJoinDB;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room implementation of the DAO: each write runs in its own transaction, LiveData queries re-run
 * when their listed tables change, and the blocking queries run once on the calling thread.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class UserBoolSettingJoinDao_Impl extends UserBoolSettingJoinDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<UserBoolSettingJoinDB> __insertionAdapterOfUserBoolSettingJoinDB;

  private final EntityDeletionOrUpdateAdapter<UserBoolSettingJoinDB> __deletionAdapterOfUserBoolSettingJoinDB;

  // These two shared statements are compiled once and reused across calls. Each call acquires them
  // and must release them afterwards.
  private final SharedSQLiteStatement __preparedStmtOfDeleteSettingForAllUsers;

  private final SharedSQLiteStatement __preparedStmtOfInsertSettingForAllUsers;

  public UserBoolSettingJoinDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserBoolSettingJoinDB = new EntityInsertionAdapter<UserBoolSettingJoinDB>(__db) {
      @Override
      public String createQuery() {
        // On a duplicate pair, OR FAIL throws. Because the transaction is then never marked
        // successful, nothing is kept.
        return "INSERT OR FAIL INTO `user_bool_setting_join` (`userId`,`settingId`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserBoolSettingJoinDB value) {
        stmt.bindLong(1, value.getUserId());
        stmt.bindLong(2, value.getSettingId());
      }
    };
    this.__deletionAdapterOfUserBoolSettingJoinDB = new EntityDeletionOrUpdateAdapter<UserBoolSettingJoinDB>(__db) {
      @Override
      public String createQuery() {
        // Both ids must match. If either differs, no row is removed and 0 is returned.
        return "DELETE FROM `user_bool_setting_join` WHERE `userId` = ? AND `settingId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserBoolSettingJoinDB value) {
        stmt.bindLong(1, value.getUserId());
        stmt.bindLong(2, value.getSettingId());
      }
    };
    this.__preparedStmtOfDeleteSettingForAllUsers = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes the links of every user to every setting with this key, not only the links to
        // the setting being assigned.
        final String _query = "DELETE FROM user_bool_setting_join WHERE settingId IN (SELECT id FROM bool_settings WHERE identifier=?)";
        return _query;
      }
    };
    this.__preparedStmtOfInsertSettingForAllUsers = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Creates one link per user row. The single placeholder binds the same settingId for each
        // of them.
        final String _query = "INSERT INTO user_bool_setting_join (userId, settingId) SELECT id, ? FROM users";
        return _query;
      }
    };
  }

  @Override
  public void insert(final UserBoolSettingJoinDB userBoolSettingJoinDB) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfUserBoolSettingJoinDB.insert(userBoolSettingJoinDB);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final UserBoolSettingJoinDB userBoolSettingJoinDB) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__deletionAdapterOfUserBoolSettingJoinDB.handle(userBoolSettingJoinDB);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  protected LiveData<Boolean> _getBoolSetting(final long userId, final String key) {
    final String _sql = "SELECT value FROM bool_settings INNER JOIN user_bool_setting_join ON id=settingId WHERE userId=? AND identifier=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    // Only the two joined tables are observed, so changes to users do not re-run this query.
    return __db.getInvalidationTracker().createLiveData(new String[]{"bool_settings","user_bool_setting_join"}, false, new Callable<Boolean>() {
      @Override
      public Boolean call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Boolean _result;
          // Only the first matching row is read. When the user has no link for the key, the result
          // is null.
          if(_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            // A stored 0 reads as false and any other number as true; no row gives null.
            _result = _tmp == null ? null : _tmp != 0;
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

  @Override
  public BoolSettingDB getBoolSettingByUserAndKey(final long userId, final String key) {
    // The SELECT lists its columns in a fixed order, so their positions are fixed at 0, 1 and 2
    // instead of being looked up by name.
    final String _sql = "SELECT bool_settings.id,bool_settings.identifier,bool_settings.value FROM bool_settings INNER JOIN user_bool_setting_join ON id=settingId WHERE userId=? AND identifier=?";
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
      final BoolSettingDB _result;
      if(_cursor.moveToFirst()) {
        final String _tmpKey;
        if (_cursor.isNull(_cursorIndexOfKey)) {
          _tmpKey = null;
        } else {
          _tmpKey = _cursor.getString(_cursorIndexOfKey);
        }
        final boolean _tmpValue;
        final int _tmp;
        // The value is read as a primitive int, so this method never yields a null Boolean for it:
        // 0 becomes false and any other number becomes true.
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
      _statement.release();
    }
  }

  @Override
  protected LiveData<Boolean> _getBoolSetting(final String userName, final String key) {
    final String _sql = "SELECT bool_settings.value FROM bool_settings INNER JOIN user_bool_setting_join ON bool_settings.id=settingId INNER JOIN users ON userId=users.id WHERE users.name=? AND identifier=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (userName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userName);
    }
    _argIndex = 2;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    // The users table is observed here too, because the query matches on users.name and renaming a
    // user can change the result.
    return __db.getInvalidationTracker().createLiveData(new String[]{"bool_settings","user_bool_setting_join","users"}, false, new Callable<Boolean>() {
      @Override
      public Boolean call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Boolean _result;
          if(_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            // A stored 0 reads as false and any other number as true; no row gives null.
            _result = _tmp == null ? null : _tmp != 0;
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

  @Override
  public Boolean getBoolSettingValueSync(final String userName, final String key) {
    final String _sql = "SELECT bool_settings.value FROM bool_settings INNER JOIN user_bool_setting_join ON bool_settings.id=settingId INNER JOIN users ON userId=users.id WHERE users.name=? AND identifier=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (userName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userName);
    }
    _argIndex = 2;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Boolean _result;
      if(_cursor.moveToFirst()) {
        final Integer _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(0);
        }
        // A stored 0 reads as false and any other number as true; no row gives null.
        _result = _tmp == null ? null : _tmp != 0;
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
  public void setSettingForAllUsers(final long settingId, final String key) {
    __db.assertNotSuspendingTransaction();
    // Both statements are acquired and bound before the transaction starts. The delete's key is
    // bound as NULL when null, and identifier = NULL then matches no setting.
    final SupportSQLiteStatement _stmtDelete = __preparedStmtOfDeleteSettingForAllUsers.acquire();
    if (key == null) {
      _stmtDelete.bindNull(1);
    } else {
      _stmtDelete.bindString(1, key);
    }
    final SupportSQLiteStatement _stmtInsert = __preparedStmtOfInsertSettingForAllUsers.acquire();
    _stmtInsert.bindLong(1, settingId);
    // Both statements run in one transaction: every link to a setting with this key goes,
    // then each user is linked to the given setting, so no user is left with two values or
    // none.
    __db.beginTransaction();
    try {
      // For example, users 1 and 2 are linked to settings 5 and 6, both with key "k". A call with
      // (6, "k") first removes both links, then inserts (1, 6) and (2, 6).
      _stmtDelete.executeUpdateDelete();
      _stmtInsert.executeInsert();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statements go back to their shared holders only after the transaction ends, so the
      // next call can reuse them.
      __preparedStmtOfDeleteSettingForAllUsers.release(_stmtDelete);
      __preparedStmtOfInsertSettingForAllUsers.release(_stmtInsert);
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    // No type converters are needed, because every column is a long, a string or a number read as
    // a boolean.
    return Collections.emptyList();
  }
}
