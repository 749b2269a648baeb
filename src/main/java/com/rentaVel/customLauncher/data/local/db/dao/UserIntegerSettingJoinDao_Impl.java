/*
 * Backs the table that links users to integer settings. It has the same insert, delete and
 * single-setting reads as the float links, plus three list queries and a bulk reassignment. Two
 * SharedSQLiteStatement fields hold compiled statements that setSettingForAllUsers binds and runs
 * together. The first removes every link to any setting with a given identifier, and the second
 * links every user to one setting id. The list queries return LiveData that runs again on table
 * changes and maps the rows in cursor order into a new ArrayList, which is empty when nothing
 * matches.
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

import com.rentaVel.customLauncher.data.model.db.IntegerSettingDB;
import com.rentaVel.customLauncher.data.model.db.UserDB;
import com.rentaVel.customLauncher.data.model.db.UserIntegerSettingJoinDB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room implementation of the DAO: each write runs in its own transaction, LiveData queries re-run
 * when their listed tables change, and the blocking queries run once on the calling thread.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class UserIntegerSettingJoinDao_Impl extends UserIntegerSettingJoinDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<UserIntegerSettingJoinDB> __insertionAdapterOfUserIntegerSettingJoinDB;

  private final EntityDeletionOrUpdateAdapter<UserIntegerSettingJoinDB> __deletionAdapterOfUserIntegerSettingJoinDB;

  // Holds one reusable compiled statement that acquire hands out and release takes back; the
  // identifier is bound into it on each call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteSettingForAllUsers;

  private final SharedSQLiteStatement __preparedStmtOfInsertSettingForAllUsers;

  public UserIntegerSettingJoinDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserIntegerSettingJoinDB = new EntityInsertionAdapter<UserIntegerSettingJoinDB>(__db) {
      @Override
      public String createQuery() {
        // As with the float links, a conflicting pair throws, and the insert's transaction is
        // rolled back.
        return "INSERT OR FAIL INTO `user_integer_setting_join` (`userId`,`settingId`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserIntegerSettingJoinDB value) {
        stmt.bindLong(1, value.getUserId());
        stmt.bindLong(2, value.getSettingId());
      }
    };
    this.__deletionAdapterOfUserIntegerSettingJoinDB = new EntityDeletionOrUpdateAdapter<UserIntegerSettingJoinDB>(__db) {
      @Override
      public String createQuery() {
        // Only the link with both this user and this setting id is removed.
        return "DELETE FROM `user_integer_setting_join` WHERE `userId` = ? AND `settingId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserIntegerSettingJoinDB value) {
        stmt.bindLong(1, value.getUserId());
        stmt.bindLong(2, value.getSettingId());
      }
    };
    this.__preparedStmtOfDeleteSettingForAllUsers = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The subquery collects every integer_settings id with the given identifier, so links to
        // all settings sharing that key are removed for every user.
        final String _query = "DELETE FROM user_integer_setting_join WHERE settingId IN (SELECT id FROM integer_settings WHERE identifier=?)";
        return _query;
      }
    };
    this.__preparedStmtOfInsertSettingForAllUsers = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Inserts one row per user, pairing each users.id with the bound setting id; when there
        // are no users it inserts nothing.
        final String _query = "INSERT INTO user_integer_setting_join (userId, settingId) SELECT id, ? FROM users";
        return _query;
      }
    };
  }

  @Override
  public void insert(final UserIntegerSettingJoinDB userIntegerSettingJoinDB) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfUserIntegerSettingJoinDB.insert(userIntegerSettingJoinDB);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final UserIntegerSettingJoinDB userIntegerSettingJoinDB) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // Number of matching links removed, which is 0 when the pair is not stored.
      _total +=__deletionAdapterOfUserIntegerSettingJoinDB.handle(userIntegerSettingJoinDB);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  protected LiveData<Integer> _getIntegerSetting(final long userId, final String key) {
    final String _sql = "SELECT value FROM integer_settings INNER JOIN user_integer_setting_join ON id=settingId WHERE userId=? AND identifier=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    // Listing both tables makes the value update when either a link or a setting row changes.
    return __db.getInvalidationTracker().createLiveData(new String[]{"integer_settings","user_integer_setting_join"}, false, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if(_cursor.moveToFirst()) {
            // A missing row and a NULL value both give null.
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getInt(0);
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
        // Released only on garbage collection, because each run of the LiveData reuses this bound
        // statement.
        _statement.release();
      }
    });
  }

  // Blocking read of the first joined row; a NULL identifier comes back as a null key.
  @Override
  public IntegerSettingDB getIntegerSettingByUserAndKey(final long userId, final String key) {
    final String _sql = "SELECT integer_settings.id,integer_settings.identifier,integer_settings.value FROM integer_settings INNER JOIN user_integer_setting_join ON id=settingId WHERE userId=? AND identifier=?";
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
      // These fixed indices follow the explicit column list in the SELECT above.
      final int _cursorIndexOfId = 0;
      final int _cursorIndexOfKey = 1;
      final int _cursorIndexOfValue = 2;
      final IntegerSettingDB _result;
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
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  protected LiveData<List<UserIntegerSettingJoinDB>> _getUserIntegerSettingJoinList() {
    final String _sql = "SELECT * FROM user_integer_setting_join";
    // The query takes no arguments, so the pooled query has zero slots and nothing is bound.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Only the link table is read, so only changes to it make the query run again.
    return __db.getInvalidationTracker().createLiveData(new String[]{"user_integer_setting_join"}, false, new Callable<List<UserIntegerSettingJoinDB>>() {
      @Override
      public List<UserIntegerSettingJoinDB> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfSettingId = CursorUtil.getColumnIndexOrThrow(_cursor, "settingId");
          // getCount sizes the list up front. The cursor starts before the first row, so
          // moveToNext visits every row, and an empty result gives an empty list.
          final List<UserIntegerSettingJoinDB> _result = new ArrayList<UserIntegerSettingJoinDB>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final UserIntegerSettingJoinDB _item;
            final long _tmpUserId;
            _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
            final long _tmpSettingId;
            _tmpSettingId = _cursor.getLong(_cursorIndexOfSettingId);
            _item = new UserIntegerSettingJoinDB(_tmpUserId,_tmpSettingId);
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
  protected LiveData<List<UserDB>> _getUsersForIntegerSetting(final long settingId) {
    // Returns the users linked to one setting id; each link row adds one entry.
    final String _sql = "SELECT users.id,users.name FROM users INNER JOIN user_integer_setting_join ON users.id=userId WHERE settingId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, settingId);
    // Users is watched along with the link table, so an added or renamed user also makes the query
    // run again.
    return __db.getInvalidationTracker().createLiveData(new String[]{"users","user_integer_setting_join"}, false, new Callable<List<UserDB>>() {
      @Override
      public List<UserDB> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = 0;
          final int _cursorIndexOfName = 1;
          final List<UserDB> _result = new ArrayList<UserDB>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final UserDB _item;
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            // Each row builds a new UserDB and then sets its id, as the single-user reads do.
            _item = new UserDB(_tmpName);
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
  protected LiveData<List<IntegerSettingDB>> _getIntegerSettingsForUser(final long userId) {
    // Lists every integer setting linked to the user, across all identifiers.
    final String _sql = "SELECT integer_settings.id,integer_settings.identifier,integer_settings.value FROM integer_settings INNER JOIN user_integer_setting_join ON integer_settings.id=settingId WHERE userId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    return __db.getInvalidationTracker().createLiveData(new String[]{"integer_settings","user_integer_setting_join"}, false, new Callable<List<IntegerSettingDB>>() {
      @Override
      public List<IntegerSettingDB> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = 0;
          final int _cursorIndexOfKey = 1;
          final int _cursorIndexOfValue = 2;
          final List<IntegerSettingDB> _result = new ArrayList<IntegerSettingDB>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final IntegerSettingDB _item;
            final String _tmpKey;
            if (_cursor.isNull(_cursorIndexOfKey)) {
              _tmpKey = null;
            } else {
              _tmpKey = _cursor.getString(_cursorIndexOfKey);
            }
            final int _tmpValue;
            // A NULL value reads through getInt into the primitive field, since IntegerSettingDB
            // takes an int.
            _tmpValue = _cursor.getInt(_cursorIndexOfValue);
            _item = new IntegerSettingDB(_tmpKey,_tmpValue);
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
  public void setSettingForAllUsers(final long settingId, final String key) {
    // The check runs before either statement is acquired, so if it throws, both shared statements
    // stay free.
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement when it is free; the finally block gives it
    // back.
    final SupportSQLiteStatement _stmtDelete = __preparedStmtOfDeleteSettingForAllUsers.acquire();
    if (key == null) {
      _stmtDelete.bindNull(1);
    } else {
      _stmtDelete.bindString(1, key);
    }
    final SupportSQLiteStatement _stmtInsert = __preparedStmtOfInsertSettingForAllUsers.acquire();
    // The setting id is bound as the constant that is selected next to each users.id.
    _stmtInsert.bindLong(1, settingId);
    // Both statements run in one transaction: every link to a setting with this key goes,
    // then each user is linked to the given setting, so no user is left with two values or
    // none.
    __db.beginTransaction();
    try {
      // Example: key "k" is stored as settings 3 and 7, the users are 1 and 2, and settingId is 9.
      // Links (1,3) and (2,7) are deleted, then (1,9) and (2,9) are inserted.
      _stmtDelete.executeUpdateDelete();
      // executeInsert returns the last inserted row id, and that value is not used here.
      _stmtInsert.executeInsert();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releasing in finally returns both statements to their fields even when a step throws.
      __preparedStmtOfDeleteSettingForAllUsers.release(_stmtDelete);
      __preparedStmtOfInsertSettingForAllUsers.release(_stmtInsert);
    }
  }

  // Every column maps to long, int or String, so no type converter is needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
